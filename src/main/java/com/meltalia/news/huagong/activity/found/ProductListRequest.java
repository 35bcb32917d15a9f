/*
 * Builds the POST body for one site's product list: the activity's common parameters, then
 * site_id, then a sign value. Volley calls getParams when it sends the request.
 */
package com.meltalia.news.huagong.activity.found;

import com.android.volley.toolbox.StringRequest;
import com.meltalia.news.huagong.InitApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 站点产品列表请求（POST）：通用参数和 site_id，签名放在最后。
 */
class ProductListRequest extends StringRequest {

	private final FoundAndOrderActivity activity;
	private final String siteId;

	ProductListRequest(FoundAndOrderActivity activity, int method, String url,
			ProductResponseListener listener, ProductErrorListener errorListener, String siteId) {
		super(method, url, listener, errorListener);
		this.activity = activity;
		this.siteId = siteId;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = activity.getNetworkRequestHashMap();
		// site_id is put before the signing call, so the map that call receives already holds it;
		// new parameters belong above the sign line too.
		params.put("site_id", siteId);
		params.put("sign", ((InitApp) activity.getApplication()).signProductParams(params));
		return params;
	}
}
