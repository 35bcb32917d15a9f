/*
 * Turns a failed detail-content request into a toast chosen by Volley error type, after hiding the
 * activity's progress bar.
 */
package com.meltalia.news.huagong.activity.search;

import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.meltalia.news.huagong.util.ToastUtils;

/**
 * 搜索详情内容请求失败：隐藏进度条并提示网络错误。
 */
class SearchContentErrorListener implements Response.ErrorListener {

    private final SearchDetailActivity activity;

    SearchContentErrorListener(SearchDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The bar is hidden before the type check, so no kind of failure leaves the spinner
        // running.
        activity.progressBar.setVisibility(View.GONE);
        if (error instanceof NoConnectionError) {
            ToastUtils.show("当前无网络连接，请稍后重试", activity);
        } else if (error instanceof TimeoutError) {
            ToastUtils.show("网络不给力，请稍后重试", activity);
        } else {
            ToastUtils.show("加载失败，请稍后重试", activity);
        }
    }
}
