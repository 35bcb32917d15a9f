/*
 * Lists public news in a pull-to-refresh list, with an empty view that holds a spinner and a
 * tap-to-retry text. loadNews hides the retry text, shows the spinner and queues a request. Its
 * argument goes both to the request and to the success listener, and the first load passes null.
 * Refresh, item-click and empty-view taps go to listener classes that receive the activity.
 * onCreate builds the views before binding those listeners, then starts the first load.
 */
package com.meltalia.news.commonlib;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meltalia.news.common.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PublicMessageActivity extends BaseActivity
{
    PullToRefreshListView listView;
    MessageListAdapter newsAdapter;
    List newsList;
    ProgressBar loadingBar;
    TextView emptyView;
    private RelativeLayout emptyContainer;
    
    final void loadNews(String s)
    {
        // Visibility 8 is View.GONE and 0 is View.VISIBLE, so while the request is pending the
        // spinner shows instead of the retry text.
        emptyView.setVisibility(8);
        loadingBar.setVisibility(0);
        NewsListRequest newslistrequest = new NewsListRequest(this, 1, "http://mapi.newsapp.example/mobile/2/getPublicNewsList", new NewsListSuccessListener(this, s), new NewsListErrorListener(this), s);
        ((AppApplication)getApplication()).addToRequestQueue(newslistrequest);
    }
    
    private void initViews()
    {
        listView = (PullToRefreshListView)findViewById(IdRes.pull_to_refresh_listview);
        listView.setShowIndicator(false);
        ((ListView)listView.getRefreshableView()).setFooterDividersEnabled(false);
        ((ListView)listView.getRefreshableView()).setHeaderDividersEnabled(false);
        // BOTH enables both the pull-down and the pull-up refresh gestures.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        newsList = new ArrayList();
        newsAdapter = new MessageListAdapter(this, newsList);
        listView.setAdapter(newsAdapter);
        // Empty view holding the loading spinner and the tap-to-retry text
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(13);
        emptyContainer = new RelativeLayout(this);
        loadingBar = new ProgressBar(this);
        loadingBar.setLayoutParams(layoutparams);
        loadingBar.setIndeterminate(true);
        emptyContainer.addView(loadingBar, layoutparams);
        emptyView = new TextView(this);
        emptyView.setText("\u65E0\u7F51\u7EDC\u8FDE\u63A5\u6216\u6682\u65E0\u6570\u636E, \u70B9\u6B64\u5237\u65B0");
        emptyView.setTextSize(20F);
        emptyView.setPadding(0, 20, 0, 20);
        emptyView.setVisibility(8);
        emptyContainer.addView(emptyView, layoutparams);
        ((ViewGroup)listView.getParent()).addView(emptyContainer);
        listView.setEmptyView(emptyContainer);
    }
    
    private void bindListeners()
    {
        listView.setOnRefreshListener(new PublicRefreshListener(this));
        listView.setOnItemClickListener(new PublicItemClickListener(this));
        emptyView.setOnClickListener(new PublicEmptyClickListener(this));
    }
    
    final void loadInitialNews()
    {
        loadNews(null);
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutRes.public_message_activity);
        ((TextView)findViewById(IdRes.title_bar_txt)).setText(getIntent().getExtras().getString("title"));
        findViewById(IdRes.title_bar_return).setOnClickListener(new PublicBackListener(this));
        initViews();
        bindListeners();
        loadInitialNews();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
