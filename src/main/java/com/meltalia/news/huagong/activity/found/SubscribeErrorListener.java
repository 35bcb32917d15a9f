/*
 * Maps a failed subscribe request to a toast chosen by Volley error type: NoConnectionError,
 * TimeoutError, or any other subtype. It changes no activity state, so the user can press submit
 * again with the same choice.
 */
package com.meltalia.news.huagong.activity.found;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.meltalia.news.huagong.util.ToastUtil;

/**
 * 订阅提交失败：提示网络错误，已选产品保持不变，可再次提交。
 */
class SubscribeErrorListener implements Response.ErrorListener {

	private final ProductOrderActivity activity;

	SubscribeErrorListener(ProductOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error instanceof NoConnectionError) {
			ToastUtil.showCachedToast("没有连接网络", activity);
		} else if (error instanceof TimeoutError) {
			ToastUtil.showCachedToast("网络不给力，请稍后重试", activity);
		} else {
			ToastUtil.showCachedToast("服务器开小差了", activity);
		}
	}
}
