/*
 * Click handler for the area below the menu; it only calls the activity's hideMenu.
 */
package com.meltalia.news.huagong.activity.found;

import android.view.View;

/**
 * 点菜单下方的空白处收起菜单。
 */
class MenuHiddenViewListener implements View.OnClickListener {

	private final FoundAndOrderActivity activity;

	MenuHiddenViewListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideMenu();
	}
}
