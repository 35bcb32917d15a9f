/*
 * Finishes SearchDetailActivity whenever the re-login dialog is dismissed, by either button or any
 * other means. It then plays the stay and out-to-right transition.
 */
package com.meltalia.news.huagong.activity.search;

import android.content.DialogInterface;

import com.meltalia.news.huagong.R;

/**
 * 登录失效提示框关闭后，详情页随之关闭。
 */
class ReLoginDismissListener implements DialogInterface.OnDismissListener {

    private final SearchDetailActivity activity;

    ReLoginDismissListener(SearchDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
        activity.overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
    }
}
