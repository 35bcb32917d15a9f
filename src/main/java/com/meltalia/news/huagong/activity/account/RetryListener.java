/*
 * Error-page retry: it requests the first page with a null cursor, the same call a pull refresh
 * makes.
 */
package com.meltalia.news.huagong.activity.account;

import android.view.View;

/**
 * 错误页重试：从头重新加载。
 */
class RetryListener implements View.OnClickListener {

    private final PublicNewsListActivity activity;

    RetryListener(PublicNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadNews(null);
    }
}
