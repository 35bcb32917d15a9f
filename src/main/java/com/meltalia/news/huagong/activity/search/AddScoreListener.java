/*
 * Reads a points reply. With code "0" it may toast the add_score value from info, and with
 * 1011/1012 it passes msg to activity.refreshUserInfo; any other code, or malformed JSON, is
 * ignored.
 */
package com.meltalia.news.huagong.activity.search;

import com.android.volley.Response;
import com.meltalia.news.huagong.util.ToastUtils;

import org.json.JSONObject;

/**
 * 积分请求返回：加了积分时提示获得的积分；登录失效（1011/1012）时提示重新登录。
 */
class AddScoreListener implements Response.Listener<String> {

    private final SearchDetailActivity activity;

    AddScoreListener(SearchDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String code = obj.optString("code");
            if ("0".equals(code)) {
                JSONObject info = obj.optJSONObject("info");
                if (info != null) {
                    // optInt yields 0 for a missing or non-numeric add_score, so {code:0, info:{}}
                    // shows nothing; only a positive value such as 5 is announced.
                    int score = info.optInt("add_score");
                    if (score > 0) {
                        ToastUtils.show("今日完成分享资讯任务,获得" + score + "积分", activity);
                    }
                }
            } else if ("1011".equals(code) || "1012".equals(code)) {
                activity.refreshUserInfo(obj.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
