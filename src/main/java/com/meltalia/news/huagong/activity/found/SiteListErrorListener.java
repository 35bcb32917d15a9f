/*
 * Handles a failed site-list request by logging Volley's error message under the activity's simple
 * class name. An error with a null message produces no log line, and the menu is left exactly as
 * it was.
 */
package com.meltalia.news.huagong.activity.found;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltalia.news.huagong.util.Logger;

/**
 * 站点列表请求失败：菜单保持原样，只记日志（产品列表的错误页另有重试）。
 */
class SiteListErrorListener implements Response.ErrorListener {

	private final FoundAndOrderActivity activity;

	SiteListErrorListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error.getMessage() != null) {
			Logger.error(activity.getClass().getSimpleName(), error.getMessage());
		}
	}
}
