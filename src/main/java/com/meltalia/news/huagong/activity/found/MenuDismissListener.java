/*
 * Runs on every dismissal of the popup, whatever closed it, so the title arrow never stays in its
 * open state.
 */
package com.meltalia.news.huagong.activity.found;

import android.widget.PopupWindow;

import com.meltalia.news.huagong.R;

/**
 * 菜单关闭后箭头恢复向下。
 */
class MenuDismissListener implements PopupWindow.OnDismissListener {

	private final FoundAndOrderActivity activity;

	MenuDismissListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.arrowImage.setImageResource(R.drawable.ic_nav_xia);
	}
}
