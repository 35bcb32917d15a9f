/*
 * Title-bar back handler for PublicNewsListActivity. It finishes the activity, then sets the stay
 * / slide-out-right transition for the closing page.
 */
package com.meltalia.news.huagong.activity.account;

import android.view.View;

import com.meltalia.news.huagong.R;

/**
 * 标题栏返回：关闭页面。
 */
class BackClickListener implements View.OnClickListener {

    private final PublicNewsListActivity activity;

    BackClickListener(PublicNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
    }
}
