/*
 * Builds the POST body for a points request from the stored user preferences plus the action type
 * and content id given by the caller. It then adds a sign value.
 */
package com.meltalia.news.huagong.activity.search;

import com.android.volley.toolbox.StringRequest;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分请求（/integral/addscore）：用户、动作类型 action 和内容 desc，签名放在最后。
 */
class AddScoreRequest extends StringRequest {

    private final SearchDetailActivity activity;
    private final String contentId;
    private final String type;

    AddScoreRequest(SearchDetailActivity activity, int method, String url, AddScoreListener listener,
                    AddScoreErrorListener errorListener, String contentId, String type) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.contentId = contentId;
        this.type = type;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Each PrefUtils lookup falls back to an empty string, so a user with no stored id, name
        // or token still sends all three keys, just empty.
        params.put("user_id", PrefUtils.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        params.put("user_name", PrefUtils.getString(activity, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
        params.put("product_type", "7");
        params.put("access_token", PrefUtils.getString(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        // action and desc take the constructor's type and contentId unchanged; ShareUMListener is
        // one caller path that passes "3" and the shared URL through the activity.
        params.put("action", type);
        params.put("desc", contentId);
        // sign is computed last so that the signing call receives every other field in the map.
        params.put("sign", ((InitApp) activity.getApplication()).signProductParams(params));
        return params;
    }
}
