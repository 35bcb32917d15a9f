/*
 * Confirm-button handler for the login-expired dialog in SearchDetailActivity. It dismisses the
 * dialog through InitApp first, then starts LoginActivity, which slides in from the right while
 * the current page stays.
 */
package com.meltalia.news.huagong.activity.search;

import android.content.Intent;
import android.view.View;

import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.login.LoginActivity;

/**
 * 登录失效提示框的按钮：关闭提示框并打开登录页。
 */
class ReLoginClickListener implements View.OnClickListener {

    private final SearchDetailActivity activity;

    ReLoginClickListener(SearchDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InitApp.dismissCurrentDialog();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
    }
}
