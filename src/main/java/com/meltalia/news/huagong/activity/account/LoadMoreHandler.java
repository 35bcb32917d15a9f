/*
 * Pages forward by handing the last loaded item's newskey to loadNews as the cursor.
 */
package com.meltalia.news.huagong.activity.account;

import in.srain.cube.views.loadmore.LoadMoreContainer;

import com.meltalia.news.huagong.model.NewsItem3;

/**
 * 加载更多：以列表最后一条的 newskey 作为 article_id 继续加载。
 */
class LoadMoreHandler implements in.srain.cube.views.loadmore.LoadMoreHandler {

    private final PublicNewsListActivity activity;

    LoadMoreHandler(PublicNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        int count = activity.newsAdapter.getCount();
        // An empty list has no cursor, so no request is made here; first pages come from
        // loadNews(null).
        if (count != 0) {
            NewsItem3 last = (NewsItem3) activity.newsAdapter.getItem(count - 1);
            // For example, a last newskey of 530 becomes loadNews("530").
            activity.loadNews(last.getNewsKey() + "");
        }
    }
}
