/*
 * Logs a failed points request under SearchDetailActivity's simple class name when Volley supplies
 * a message. Nothing is shown and nothing is retried, so a lost request just earns no points.
 */
package com.meltalia.news.huagong.activity.search;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltalia.news.huagong.util.Logger;

/**
 * 积分请求失败：只记录日志，不打扰用户。
 */
class AddScoreErrorListener implements Response.ErrorListener {

    private final SearchDetailActivity activity;

    AddScoreErrorListener(SearchDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.getMessage() != null) {
            Logger.error(activity.getClass().getSimpleName(), error.getMessage());
        }
    }
}
