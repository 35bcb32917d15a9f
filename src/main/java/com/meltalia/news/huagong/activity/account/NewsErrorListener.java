/*
 * The Volley failure path for a NewsRequest; NewsResponseListener handles the success path.
 */
package com.meltalia.news.huagong.activity.account;

import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.meltalia.news.huagong.R;

/**
 * 公共信息请求失败：结束刷新并显示错误页（可重试）。
 */
class NewsErrorListener implements Response.ErrorListener {

    private final PublicNewsListActivity activity;

    NewsErrorListener(PublicNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Runs first so the pull header closes whatever the failure.
        activity.pullRefreshContainer.refreshComplete();
        // Type 2 is used for a timeout, 3 for no connection and 0 for any other VolleyError; the
        // empty-first-page case in NewsResponseListener uses 1.
        int type = 0;
        if (error instanceof TimeoutError) {
            type = 2;
        } else if (error instanceof NoConnectionError) {
            type = 3;
        }
        View errorContainer = activity.findViewById(R.id.errorContainer);
        errorContainer.setVisibility(View.VISIBLE);
        activity.showErrorLayout(errorContainer, new RetryListener(activity), type);
    }
}
