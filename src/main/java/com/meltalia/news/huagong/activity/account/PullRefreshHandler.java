/*
 * Links the pull-to-refresh container to the activity: it decides whether a pull may start and
 * what a refresh loads.
 */
package com.meltalia.news.huagong.activity.account;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 下拉刷新：列表在顶部时可下拉，刷新时重置加载更多并从头加载。
 */
class PullRefreshHandler implements PtrHandler {

    private final PublicNewsListActivity activity;

    PullRefreshHandler(PublicNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the activity's list view rather than the content view passed in, so only a list
        // scrolled to its top can be pulled.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, activity.newsListView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // hasMore is reset to true so loading more works again after an earlier short page ended
        // it.
        activity.loadMoreContainer.loadMoreFinish(activity.newsList.isEmpty(), true);
        activity.loadNews(null);
    }
}
