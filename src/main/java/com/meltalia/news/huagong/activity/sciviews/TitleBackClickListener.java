/*
 * Closes PointNewsActivity from its title-bar back button. The transition call follows finish so
 * the page leaves with the stay and out-to-right animations.
 */
package com.meltalia.news.huagong.activity.sciviews;

import android.view.View;

import com.meltalia.news.huagong.R;

/**
 * 标题栏左侧返回：关闭页面。
 */
class TitleBackClickListener implements View.OnClickListener {

	private final PointNewsActivity activity;

	TitleBackClickListener(PointNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
	}
}
