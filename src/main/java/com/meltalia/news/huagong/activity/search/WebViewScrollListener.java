/*
 * Fills in ScrollThresholdListener's hide and show callbacks by setting the activity's title bar
 * to GONE or VISIBLE. When each callback fires is decided by the base class.
 */
package com.meltalia.news.huagong.activity.search;

import android.view.View;

import com.meltalia.news.huagong.view.ScrollThresholdListener;

/**
 * 正文向下滚动时隐藏标题栏，向上滚动或回到顶部时再显示。
 */
class WebViewScrollListener extends ScrollThresholdListener {

    private final SearchDetailActivity activity;

    WebViewScrollListener(SearchDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHide() {
        activity.titleBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        activity.titleBarLayout.setVisibility(View.VISIBLE);
    }
}
