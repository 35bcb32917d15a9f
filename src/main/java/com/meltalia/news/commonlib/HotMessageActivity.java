/*
 * Shows a pull-to-refresh list of hot news messages loaded over the network, with a centred
 * loading spinner or a tap-to-retry text serving as the list's empty view. onCreate builds the
 * views, attaches the listeners and then calls refresh, which goes through loadHotNews to queue a
 * request on the application's request queue. The request's success and error listeners are given
 * this activity, so results are handled against it. showEmpty clears the shared message list and
 * switches the empty view from the spinner to the retry text.
 */
package com.meltalia.news.commonlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meltalia.news.common.adapter.MessageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotMessageActivity extends BaseActivity {

	PullToRefreshListView listView;
	MessageListAdapter adapter;

	TextView emptyText;
	ProgressBar loadingBar;
	private RelativeLayout emptyContainer;

	/**
	 * Backing list shared with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, as showEmpty does.
	 */
	List messages;
	
	/**
	 * The same topmsgid goes to both the request and its success listener, and refresh passes
	 * null. Visibility 8 (GONE) hides the retry text and 0 (VISIBLE) shows the spinner, so an
	 * empty list reads as loading while the request is pending.
	 */
	final void loadHotNews(final String topmsgid) {
		this.emptyText.setVisibility(8);
		this.loadingBar.setVisibility(0);
		
		HotNewsRequest hotNewsRequest = new HotNewsRequest(this,
				1, "http://mapi.newsapp.example/mobile/2/getHotNewsList",
				new HotNewsListener(this, topmsgid),
				new HotNewsErrorListener(this), topmsgid);
		((AppApplication) getApplication()).addRequest(hotNewsRequest);
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        listView.setShowIndicator(false);
        ((ListView)listView.getRefreshableView()).setFooterDividersEnabled(false);
        ((ListView)listView.getRefreshableView()).setHeaderDividersEnabled(false);
		// Mode.BOTH allows pulling from both the top and the bottom of the list.
		listView.setMode(Mode.BOTH);


		messages = new ArrayList();
		adapter = new MessageListAdapter(this, messages);
		listView.setAdapter(adapter);

		// One set of centring params is shared by the spinner and the text, so they overlap and
		// are shown one at a time.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		emptyContainer = new RelativeLayout(this);
		loadingBar = new ProgressBar(this);
		loadingBar.setLayoutParams(lp);
		loadingBar.setIndeterminate(true);
		emptyContainer.addView(loadingBar, lp);

		emptyText = new TextView(this);
		emptyText.setText("无网络连接或暂无数据, 点此刷新");
		emptyText.setTextSize(20);
		emptyText.setPadding(0, 20, 0, 20);
		emptyText.setVisibility(8);
		emptyContainer.addView(emptyText, lp);

		((ViewGroup) listView.getParent()).addView(emptyContainer);

		// The container must be in the view tree, via the list's parent, before it can act as the
		// empty view.
		listView.setEmptyView(emptyContainer);
	}

	private void bindListeners() {
		listView.setOnRefreshListener(new PullRefreshListener(this));
		listView.setOnItemClickListener(new HotNewsItemClickListener(this));
		// Depends on initViews having run first, because emptyText and listView are created there.
		emptyText.setOnClickListener(new EmptyViewClickListener(this));
	}

	private void showEmpty() {
		messages.clear();
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(0);
		loadingBar.setVisibility(8);
	}
	
	final void refresh(){
		loadHotNews(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 1030 is handled: RESULT_OK reloads the list, and any other result code
		// clears it and shows the retry text.
		if(requestCode == 1030){
			if(resultCode == RESULT_OK){
				refresh();
			}else{
				showEmpty();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_message_activity);
		
		TextView titleText = (TextView) findViewById(R.id.title_bar_txt);
		// getExtras() must be non-null, so the starting intent has to carry a "title" extra.
		titleText.setText(getIntent().getExtras().getString("title"));
					
		findViewById(R.id.title_bar_return).setOnClickListener(new TitleBarBackListener(this));
		
		initViews();
		bindListeners();
		refresh();
	}

}
