/*
 * Shows a news list with pull-to-refresh and automatic load-more, and fetches items from a remote
 * endpoint through the application's request queue. onCreate sets the layout, then initViews wires
 * the list, its adapter and item click handler, the refresh and load-more containers with their
 * handler objects, and a delayed first refresh. The package-private loadNews sends each request: a
 * null article id empties the list first, and a non-null id is passed to both the request and the
 * response listener. With no network it shows the error layout with a retry listener and sends no
 * request.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.adapter.NewsListAdapter;
import com.meltalia.news.huagong.activity.BaseActivity;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.model.NewsItem3;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.d;

import java.util.ArrayList;
import java.util.List;

public class PublicNewsListActivity extends BaseActivity {

    ListView newsListView = null;
    NewsListAdapter newsAdapter = null;
    /**
     * The list handed to the adapter at construction; loadNews clears this same object when called
     * with a null id.
     */
    List<NewsItem3> newsList = new ArrayList<NewsItem3>();
    d pullRefreshContainer = null;
    LoadMoreListViewContainer loadMoreContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choice_news);
        initViews();
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "最新活动";
    }

    private void initViews() {
        newsListView = (ListView)findViewById(android.R.id.list);
        newsAdapter = new NewsListAdapter(this, newsList);

        newsListView.setOnItemClickListener(new NewsItemClickListener(this));

        pullRefreshContainer = (d)findViewById(R.id.pullRefreshContainer);
        // The refresh indicator stays up for at least 1000 ms, even when a response arrives
        // sooner.
        pullRefreshContainer.setLoadingMinTime(1000);
        pullRefreshContainer.setPtrHandler(new PullRefreshHandler(this));
        // DelayedRefreshTask is posted to run 150 ms later instead of running inside onCreate, so
        // it starts only after the rest of this setup finishes.
        pullRefreshContainer.postDelayed(new DelayedRefreshTask(this), 150);

        loadMoreContainer = (LoadMoreListViewContainer)findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler(this));
        loadMoreContainer.setAutoLoadMore(true);

        newsListView.setAdapter(newsAdapter);

        findViewById(R.id.rightImageView).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.titleTextView)).setText("公共信息");
        findViewById(R.id.leftImageView).setOnClickListener(new BackClickListener(this));
    }

    /**
     * A null article_id starts from an empty list, and a non-null id keeps the loaded items.
     * Either way the id goes to NewsRequest and NewsResponseListener unchanged.
     */
    final void loadNews(String article_id) {
        if (article_id == null) {
            newsList.clear();
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);

            NewsRequest request = new NewsRequest(this, 1,
            		"http://api.newsapp.example/chem/1/pushnewslist", new NewsResponseListener(this, article_id),
                    new NewsErrorListener(this), article_id);
            ((InitApp)getApplication()).addToRequestQueue(request);
        } else {
            // When offline the error container replaces the list, and RetryListener is installed
            // so the user can try again.
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            pullRefreshContainer.d();
            showErrorLayout(findViewById(R.id.errorContainer), new RetryListener(this), 3);
        }
    }

}
