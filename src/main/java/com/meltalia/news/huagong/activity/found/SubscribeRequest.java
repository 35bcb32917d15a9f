/*
 * Builds the POST body for a subscription: the activity's common parameters, classname holding the
 * caller's classnames string as given, and a sign value.
 */
package com.meltalia.news.huagong.activity.found;

import com.android.volley.toolbox.StringRequest;
import com.meltalia.news.huagong.InitApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交订阅（POST）：通用参数和逗号分隔的产品名 classname，签名放在最后。
 */
class SubscribeRequest extends StringRequest {

	private final ProductOrderActivity activity;
	private final String classnames;

	SubscribeRequest(ProductOrderActivity activity, int method, String url,
			SubscribeSuccessListener listener, SubscribeErrorListener errorListener, String classnames) {
		super(method, url, listener, errorListener);
		this.activity = activity;
		this.classnames = classnames;
	}

	@Override
	protected Map<String, String> getParams() {
		HashMap<String, String> params = activity.getNetworkRequestHashMap();
		// classname goes in before the signing call so it is part of the map that call receives;
		// an empty string is sent as it is.
		params.put("classname", classnames);
		params.put("sign", ((InitApp) activity.getApplication()).signProductParams(params));
		return params;
	}
}
