/*
 * Retries a failed product load by mapping the menu adapter's selected name back to a site id
 * through the "name--id" menu entries, then reloading that site. It first asks for the site list
 * again if the menu is empty.
 */
package com.meltalia.news.huagong.activity.found;

import android.view.View;

/**
 * 错误页重试：重新加载当前选中站点的产品（未选过站点时为默认站点 "1"），站点菜单为空时一并重新加载。
 */
class RetryListener implements View.OnClickListener {

	private final FoundAndOrderActivity activity;

	RetryListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.menuItems.isEmpty()) {
			activity.loadSiteList();
		}
		// Example: entries "A--3" and "B--7" with B selected give "7"; no match, or an empty menu,
		// keeps "1".
		String siteId = "1";
		String selected = activity.menuAdapter.getSelectedName();
		for (String item : activity.menuItems) {
			String[] parts = item.split("--");
			if (parts.length > 1 && parts[0].equals(selected)) {
				siteId = parts[1];
				break;
			}
		}
		activity.loadProducts(siteId);
	}
}
