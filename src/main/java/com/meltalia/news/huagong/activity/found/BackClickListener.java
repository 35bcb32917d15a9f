/*
 * Sends a synthetic BACK key-down to the activity's onKeyDown, so the title button and the
 * hardware back key share one code path.
 */
package com.meltalia.news.huagong.activity.found;

import android.view.KeyEvent;
import android.view.View;

/**
 * 标题栏返回：与返回键相同，保存已选产品后关闭页面。
 */
class BackClickListener implements View.OnClickListener {

	private final FoundAndOrderActivity activity;

	BackClickListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
