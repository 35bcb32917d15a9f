/*
 * A POST StringRequest whose form fields come from getParams, rebuilt from the activity's common
 * map on each call.
 */
package com.meltalia.news.huagong.activity.account;

import com.android.volley.toolbox.StringRequest;
import com.meltalia.news.huagong.InitApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 公共信息列表请求（POST）：通用参数、每页条数，翻页时带上一页最后一条的 article_id，签名放在最后。
 */
class NewsRequest extends StringRequest {

    /**
     * The page size. NewsResponseListener expects more pages only when a reply has at least this
     * many items.
     */
    static final int PAGE_COUNT = 20;

    private final PublicNewsListActivity activity;
    private final String articleId;

    NewsRequest(PublicNewsListActivity activity, int method, String url, NewsResponseListener listener,
                NewsErrorListener errorListener, String articleId) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.articleId = articleId;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = activity.getNetworkRequestHashMap();
        params.put("page_count", PAGE_COUNT + "");
        // A null value marks a first-page request, which sends no article_id.
        if (articleId != null) {
            params.put("article_id", articleId);
        }
        // Signed once page_count and article_id are in the map and before sign itself is added, so
        // the signature covers every other field.
        params.put("sign", ((InitApp) activity.getApplication()).signProductParams(params));
        return params;
    }
}
