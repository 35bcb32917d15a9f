/*
 * Applies a site picked from the popup menu: it sets the title and the adapter highlight, closes
 * the menu, then loads that site's products.
 */
package com.meltalia.news.huagong.activity.found;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择站点（菜单项 "站点名--站点id"）：标题改为站点名，收起菜单，加载该站点的产品。
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {

	private final FoundAndOrderActivity activity;

	MenuItemClickListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item = activity.menuItems.get(position);
		// For example, "A--12" gives the title "A" and loadProducts("12"). An entry without "--"
		// updates the title and highlight but loads nothing.
		String[] parts = item.split("--");
		activity.titleText.setText(parts[0]);
		activity.menuAdapter.setSelectedName(parts[0]);
		activity.menuAdapter.notifyDataSetChanged();
		activity.hideMenu();
		if (parts.length > 1) {
			activity.loadProducts(parts[1]);
		}
	}
}
