/*
 * Searches news. On create it requests hot words only. A search from the button, key or list
 * listeners runs doSearch, which switches the label, hides the hot-word grid and retry text, shows
 * the spinner and queues the search request. Results go into resultList through an adapter in
 * search mode, shown in a pull-to-refresh list with 1dp colored dividers. keyword and pageIndex
 * start empty and zero and are package-visible, and nothing in this class changes them after
 * construction.
 */
package com.meltalia.news.commonlib;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meltalia.news.common.MyGridLayout;
import com.meltalia.news.common.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity
{
    PullToRefreshListView listView;
    MessageListAdapter resultAdapter;
    List resultList;
    ProgressBar loadingBar;
    MyGridLayout hotwordGrid;
    TextView emptyView;
    String keyword;
    EditText searchInput;
    int pageIndex;
    private ImageView searchButton;
    private TextView searchLabel;
    private RelativeLayout emptyContainer;
    
    {
        keyword = "";
        pageIndex = 0;
    }
    
    /**
     * The first argument goes to both the success listener and the request, the second only to the
     * request; searchKeyword passes null as the first.
     */
    private void doSearch(String s, String s1)
    {
        searchLabel.setText("\u76F8\u5173\u8D44\u8BAF");
        emptyView.setVisibility(8);
        loadingBar.setVisibility(0);
        // Once a search starts, the hot-word grid stays hidden; nothing here shows it again.
        hotwordGrid.setVisibility(8);
        SearchRequest searchrequest = new SearchRequest(this, 1, "http://mapi.newsapp.example/mobile/2/search", new SearchSuccessListener(this, s), new SearchErrorListener(this), s, s1);
        ((AppApplication)getApplication()).addToRequestQueue(searchrequest);
    }
    
    final void searchKeyword(String s)
    {
        doSearch(null, s);
    }
    
    private void initViews()
    {
        // On this screen the title bar's text ID refers to the editable search box.
        searchInput = (EditText)findViewById(IdRes.title_bar_txt);
        searchButton = (ImageView)findViewById(IdRes.search_btn);
        listView = (PullToRefreshListView)findViewById(IdRes.pull_to_refresh_listview);
        listView.setShowIndicator(false);
        ((ListView)listView.getRefreshableView()).setFooterDividersEnabled(false);
        ((ListView)listView.getRefreshableView()).setHeaderDividersEnabled(false);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        ((ListView)listView.getRefreshableView()).setDivider(new ColorDrawable(Color.parseColor("#a45630")));
        ((ListView)listView.getRefreshableView()).setDividerHeight((int)TypedValue.applyDimension(1, 1F, getResources().getDisplayMetrics()));
        resultList = new ArrayList();
        resultAdapter = new MessageListAdapter(this, resultList);
        // Switches the shared message adapter into its search-result mode.
        resultAdapter.searchMode = true;
        listView.setAdapter(resultAdapter);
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
        // The spinner and the text both start hidden, so before any search the empty container
        // shows nothing.
        emptyView.setVisibility(8);
        loadingBar.setVisibility(8);
        ((ViewGroup)listView.getParent()).addView(emptyContainer);
        listView.setEmptyView(emptyContainer);
        hotwordGrid = (MyGridLayout)findViewById(IdRes.myGrid);
        searchLabel = (TextView)findViewById(IdRes.search_label);
    }
    
    private void bindListeners()
    {
        listView.setOnRefreshListener(new SearchRefreshListener(this));
        listView.setOnItemClickListener(new SearchItemClickListener(this));
        emptyView.setOnClickListener(new SearchEmptyClickListener(this));
        searchButton.setOnClickListener(new SearchButtonClickListener(this));
        searchInput.setOnKeyListener(new SearchKeyListener(this));
    }
    
    private void loadHotwords()
    {
        HotwordRequest hotwordrequest = new HotwordRequest(this, 1, "http://mapi.newsapp.example/mobile/2/hotword", new HotwordSuccessListener(this), new HotwordErrorListener(this));
        ((AppApplication)getApplication()).addToRequestQueue(hotwordrequest);
    }
    
    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutRes.search_activity);
        findViewById(IdRes.title_bar_return).setOnClickListener(new SearchBackListener(this));
        initViews();
        bindListeners();
        // No search runs at start; only the hot words are requested.
        loadHotwords();
    }
}
