/*
 * Supplies the POST body for the site list: the activity's common parameters plus a sign value
 * computed from them.
 */
package com.meltalia.news.huagong.activity.found;

import com.android.volley.toolbox.StringRequest;
import com.meltalia.news.huagong.InitApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 站点列表请求（POST）：通用参数，签名放在最后。
 */
class SiteListRequest extends StringRequest {

	private final FoundAndOrderActivity activity;

	SiteListRequest(FoundAndOrderActivity activity, int method, String url,
			SiteListResponseListener listener, SiteListErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.activity = activity;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = activity.getNetworkRequestHashMap();
		// No other parameter is added, so the signing call receives just the common map; anything
		// new must be put above this line to be part of what it sees.
		params.put("sign", ((InitApp) activity.getApplication()).signProductParams(params));
		return params;
	}
}
