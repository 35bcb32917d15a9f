/*
 * Shows the featured news list, refreshed by pulling down or by an automatic refresh 150 ms after
 * start, and extended page by page as the user scrolls to the bottom. loadNews(null) starts over
 * and clears the list, while loadNews(key) asks for the page after that newsKey. Each server page
 * is saved through NewsDbHelper and then read back with queryNewsPage, so the rows appended to
 * newsList come from the database. Tapping a row marks it read and opens DetailActivity with the
 * row's title, time, key and sccid.
 */
package com.meltalia.news.huagong.activity.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.Response;
import com.a.a.VolleyError;
import com.a.a.i;
import com.a.a.t;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.adapter.NewsListAdapter;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.StringUtils;
import com.meltalia.news.huagong.util.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceNewsListActivity extends BaseNewsActivity {

	private ListView listView = null;
	private NewsListAdapter adapter = null;
	private List<NewsItem3> newsList = new ArrayList<NewsItem3>();
	private PtrFrameLayout refreshContainer = null;

	private LoadMoreListViewContainer loadMoreContainer = null;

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

		return "首页(更多)-精选资讯列表";
	}

	private void initViews() {

		listView = (ListView) findViewById(android.R.id.list);
		adapter = new NewsListAdapter(ChoiceNewsListActivity.this, newsList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long l) {

				// 设置为新闻已读状态
				newsList.get(position).setReadState(1);
				// Handing the list back to the adapter redraws the row with its new read state
				// before the detail screen opens.
				adapter.setItems(newsList);
				Intent intent = new Intent(ChoiceNewsListActivity.this,
						DetailActivity.class);
				intent.putExtra(
						"title",
						newsList.get(position).getTitle());
				intent.putExtra(
						"pubTime",
						newsList.get(position).getPubTime());
				// The int key is turned into a string by appending "", matching how the load-more
				// cursor is sent.
				intent.putExtra(
						"newsKey",
						newsList.get(position).getNewsKey()
								+ "");
				intent.putExtra("type", 1);
				intent.putExtra("baiduFlag", "首页-精选资讯详情");
				intent.putExtra("clickSource", "1");
				intent.putExtra("sccid", newsList.get(position)
						.getSccid());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.stay_screen);
			}
		});
		refreshContainer = (PtrFrameLayout) findViewById(R.id.pullRefreshContainer);
		// Keeps the refresh header shown for at least 1000 ms even when the response comes back
		// sooner.
		refreshContainer.setLoadingMinTime(1000);
		refreshContainer.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				// Resets the load-more footer before a refresh so a previous "no more" state does
				// not block paging afterwards.
				loadMoreContainer.loadMoreFinish(newsList.isEmpty(),
						true);
				loadNews(null);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
											 View header) {

				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}
		});
		// pull to refresh in initial start
		refreshContainer.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The post delay gives the layout time to be measured before the refresh header is
				// pulled down.
				refreshContainer.autoRefresh(false);
			}
		}, 150);

		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
		integralUseDefaultHeader(refreshContainer, loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// With an empty list there is no last key to page from, so scrolling down sends no
				// request.
				if(newsList.size()!=0){
					loadNews(newsList
							.get(newsList.size() - 1).getNewsKey() + "");
				}
			}
		});
		loadMoreContainer.setAutoLoadMore(true);
		listView.setAdapter(adapter);
		findViewById(R.id.rightImageView).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.titleTextView)).setText("精选资讯");
		findViewById(R.id.leftImageView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						finish();
					}
				});
	}

	private void loadNews( final String newskey) {

		// A null key means a refresh: the old rows are dropped before the request, so a failed
		// refresh leaves the list empty.
		if (null == newskey) {
			newsList.clear();
		}

		// Offline, the refresh spinner is stopped and an error layout with a retry that refreshes
		// is shown; no request is sent.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			refreshContainer.refreshComplete();
			// Only load-more calls carry a key, so only they release the load-more footer.
			if (!StringUtils.isEmpty(newskey)) {
				loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
			}
			showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loadNews(null);
				}
			}, 3);
			return;
		}
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		final InitApp app = (InitApp) getApplication();
		HashMap<String, String> params = new HashMap<>();

		params.put("product_type", "7");
		params.put("info_type", "1");
		params.put("page_count", "20");
		// An empty key is treated like null and leaves out the newskey parameter, so the server
		// returns the first page.
		if ((newskey != null) && (!newskey.equals(""))) {
			params.put("newskey", newskey);
		}
		String url = InitApp.buildProductUrl("https://mapi.chem-news.example/chem/4.3/newslist?", params,
				true);
		// method 0 is GET
		PriorityRequest mRequest = new PriorityRequest(0, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// 解析返回的json

						refreshContainer.refreshComplete();
						List<NewsItem3> subList = new ArrayList<>();
						try {
							JSONObject object = new JSONObject(response);
							// Any code other than "0" only shows the server's msg as a toast and
							// adds no rows.
							if (object.getString("code").equals("0")) {
								JSONArray infoData = object.getJSONArray("info");
								if(infoData!=null&&infoData.length()!=0){
									for (int i = 0; i < infoData.length(); i++) {
										JSONObject newsInfo = infoData
												.getJSONObject(i);
										if(newsInfo!=null){
											NewsItem3 newsItem = new NewsItem3();
											newsItem.setSccid(newsInfo.getInt("sccid"));
											newsItem.setClassId(newsInfo
													.getInt("class_id"));
											newsItem.setSiteId(newsInfo.getInt("site_id"));
											newsItem.setTitle(newsInfo.getString("title"));
											newsItem.setNewsKey(newsInfo.getInt("newskey"));
											newsItem.setPubTimestamp(newsInfo
													.getLong("pubtime"));
											// pubtime is in seconds and is multiplied by 1000 for
											// the formatter; a pubtime of 60 becomes 60000 ms.
											newsItem.setPubTime(new SimpleDateFormat(
													"yyyy-MM-dd HH:mm").format(newsInfo
													.getLong("pubtime") * 1000));
											subList.add(newsItem);
										}
									}
									// 保存数据
									new NewsDbHelper(ChoiceNewsListActivity.this)
											.saveNews(subList,
													1);
									//查询数据
									List<NewsItem3> tempList = new NewsDbHelper(
											ChoiceNewsListActivity.this)
											.queryNewsPage(
													1, newskey, "20");
									// The appended rows are the page read back from the database
									// after the key, not subList itself.
									for (int i = 0; i < tempList.size(); i++) {
										newsList.add(tempList.get(i));
									}
								}else{
									// An empty page shows the error layout, with no retry
									// listener, only when the list has no rows at all.
									if(newsList.size()==0){
										findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
										refreshContainer.refreshComplete();
										showErrorLayout(findViewById(R.id.errorContainer), null, 1);
									}
								}

							} else {
								Toast.makeText(ChoiceNewsListActivity.this,
										object.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}

							// More pages are assumed only when the list is not empty and this page
							// held at least 20 items; a page of 20 leaves paging on, a page of 7
							// ends it.
							if (!StringUtils.isEmpty(newskey)) {
								loadMoreContainer
										.loadMoreFinish(newsList
														.isEmpty(),
												!(newsList.isEmpty())
														&& (subList.size() >= 20));
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure still ends the load-more with paging on, so the user
							// can scroll to try again.
							if (!StringUtils.isEmpty(newskey)) {
								loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
							}
						} finally {
							// Runs on success and on failure, so the adapter always shows newsList
							// after a response.
							adapter.setItems(newsList);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {

						refreshContainer.refreshComplete();
						refreshContainer.refreshComplete();
						if (!StringUtils.isEmpty(newskey)) {
							loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
						}
						// Only errors of type t or i show the cached toast; other errors end
						// silently.
						if (e instanceof t) {
							ToastUtil.showCachedToast(
									getResources().getString(
									R.string.net_nogood_text),
									ChoiceNewsListActivity.this);
						} else if (e instanceof i) {
							ToastUtil.showCachedToast(
									getResources().getString(
									R.string.net_nogood_text),
									ChoiceNewsListActivity.this);
						}
					}
				});
		app.addRequest(mRequest);
	}
}
