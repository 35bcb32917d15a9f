/*
 * Rebuilds activity.menuItems from a successful site-list reply, encoding each site as
 * "site_name--site_id". MenuListAdapter shows the part before "--", and RetryListener reads the id
 * back out of the part after it.
 */
package com.meltalia.news.huagong.activity.found;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 站点列表返回：code 0 时 info[] {site_id, site_name} 填入菜单（"站点名--站点id"）。
 */
class SiteListResponseListener implements Response.Listener<String> {

	private final FoundAndOrderActivity activity;

	SiteListResponseListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Any code other than "0" leaves the menu untouched and shows the user nothing.
			if ("0".equals(json.optString("code"))) {
				JSONArray info = json.getJSONArray("info");
				activity.menuItems.clear();
				for (int i = 0; i < info.length(); i++) {
					JSONObject site = info.getJSONObject(i);
					// Example: {site_name:"A", site_id:"3"} becomes "A--3".
					activity.menuItems.add(site.getString("site_name") + "--" + site.getString("site_id"));
				}
				activity.menuAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
