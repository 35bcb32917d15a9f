/*
 * A Runnable that starts the pull container's refresh, so the first load takes the same path
 * through PullRefreshHandler as a manual pull.
 */
package com.meltalia.news.huagong.activity.account;

/**
 * 页面打开后的首次自动刷新。
 */
class DelayedRefreshTask implements Runnable {

    private final PublicNewsListActivity activity;

    DelayedRefreshTask(PublicNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pullRefreshContainer.autoRefresh(false);
    }
}
