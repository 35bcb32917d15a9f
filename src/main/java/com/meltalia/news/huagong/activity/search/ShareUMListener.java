/*
 * Reacts to a finished share: onResult calls activity.addScore with action "3" and the shared URL,
 * but only when a user id is stored. Errors and cancellations do nothing.
 */
package com.meltalia.news.huagong.activity.search;

import android.text.TextUtils;

import com.meltalia.news.huagong.util.PrefUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.c;

/**
 * 分享结果：已登录用户分享成功后提交“分享资讯”积分（action 3，内容为分享链接）。
 */
class ShareUMListener implements UMShareListener {

    private final SearchDetailActivity activity;
    private final String url;

    ShareUMListener(SearchDetailActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResult(c platform) {
        // An empty or missing USER_ID_KEY preference counts as logged out, so no points request is
        // made.
        if (!TextUtils.isEmpty(PrefUtils.getString(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            activity.addScore("3", url);
        }
    }

    @Override
    public void onError(c platform, Throwable throwable) {
    }

    @Override
    public void onCancel(c platform) {
    }
}
