/*
 * Shows a paged list of deadline messages for a logged-in user, with pull-to-refresh and automatic
 * load-more. onCreateView wires up the list, the refresh header and the load-more footer. A pull
 * calls refresh, which resets the footer and calls loadMessages with null; load-more passes the
 * news id of the last listed item as a paging cursor. loadMessages builds a query from the
 * activity's parameter map plus cached last-viewed markers and queues a request. Its success
 * callback appends parsed items to the shared items list, updates the activity's badge counts and
 * caches the newest publish time. The host activity must be a MessageActivity, since every
 * callback casts to it.
 */
package com.meltalia.news.huagong.fragments.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.a.a.i;
import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.message.DeadlinesNoteActivity;
import com.meltalia.news.huagong.activity.message.MessageActivity;
import com.meltalia.news.huagong.adapter.DeadlineAdapter;
import com.meltalia.news.huagong.model.MessageItem;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListFragment2 extends Fragment {

	private ListView listView = null;
	private DeadlineAdapter adapter = null;
	
	// 其容器中包含文章Item项
	private List<MessageItem> items = new ArrayList<>();
	// 下拉刷新包含层。
	private PtrClassicFrameLayout refreshContainer = null;
	// 加载更多容器
	private LoadMoreListViewContainer loadMoreContainer = null;
	// 根View
	private View rootView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获得布局
		rootView = inflater.inflate(R.layout.fragment_message_list,
				container, false);

		// 为文章列表listView设置对应的适配器
        listView = (ListView) rootView
				.findViewById(android.R.id.list);
        // The adapter is built over the same items list that the callbacks mutate, and each load
        // still calls setItems to push the changes.
        adapter = new DeadlineAdapter(getActivity(), items);
        
        // 加载点击跳转事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		    	// The clicked position is used directly as an index into items, so the adapter
		    	// rows and the items list must stay in the same order.
		    	Intent in = new Intent(getActivity(), DeadlinesNoteActivity.class);
		    	in.putExtra("id", ((MessageItem) items.get(position)).getNewsId());
		    	in.putExtra("type", "deadlines");
		    	startActivity(in);
		    	
		    	// 右滑出进动画
		    	getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        });
		
		// 下拉刷新
		refreshContainer = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.pullRefreshContainer);
		// Keeps the refresh header visible for at least 1000 ms, even when the response comes back
		// sooner.
		refreshContainer.setLoadingMinTime(1000);
		refreshContainer.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refresh();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				// Decides using listView rather than the content argument, so a pull only starts
				// when the list itself is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(
						frame, listView, header);
			}
		});
		// loadMoreListView
		loadMoreContainer = (LoadMoreListViewContainer) rootView
				.findViewById(R.id.loadMoreListViewContainer);
		((MessageActivity) getActivity()).integralUseDefaultHeader(refreshContainer, loadMoreContainer);

		// 加载更多事件
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Load-more needs a last item as its cursor, so on an empty list nothing is
				// requested and only a refresh can fill it.
				if (items.size() != 0) {
                    // For example, if the last listed item has news id 57, the request carries
                    // last_news_id=57 and the server returns the page after it.
                    loadMessages("" + ((MessageItem) items.get(items.size() - 1)).getNewsId());
                }
			}
		});
		// Makes the footer call onLoadMore automatically when the list is scrolled to its end,
		// with no tap needed.
		loadMoreContainer.setAutoLoadMore(true);

		// 为listView设置适配器。
		listView.setAdapter(adapter);

		// 返回创建好的View对象。
		return rootView;
	}

	/**
	 * A null lastNewsId means reload from the first page; any other value appends the page after
	 * that id. When no user id is stored, the only thing done is closing the refresh header.
	 */
	private void loadMessages(final String lastNewsId) {
		
		// 如果为登录状态
		if (!"".equals(SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {

			// The list is cleared before the request is sent, so during a refresh that fails it
			// stays empty.
			if (lastNewsId == null) {	// 刷新，重置新闻列表
				items.clear();
				adapter.setItems(items);
			}

			// 检测网络
			if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
                rootView
                        .findViewById(R.id.errorContainer)
                        .setVisibility(View.VISIBLE);
				refreshContainer.refreshComplete(); // 完成下拉刷新
				((MessageActivity) getActivity()).showErrorLayout(
						rootView.findViewById(R.id.errorContainer),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadMessages(null);
							}
						}, 3);
			} else {
				rootView
					.findViewById(R.id.errorContainer)
					.setVisibility(View.GONE); // 隐藏网络错误提示。

				// 完成url构建。
				HashMap<String, String> networkRequestHashMap = (
						(BaseNewsActivity) getActivity()).getNetworkRequestHashMap();
				// Only load-more adds last_news_id; a refresh omits it, so the server starts from
				// the first page.
				if (lastNewsId != null) {
					networkRequestHashMap.put("last_news_id", lastNewsId);
				}
				// Each last-viewed marker is sent only when a non-empty value is cached; the
				// deadline marker is written after a successful load further below.
				if (!"".equals(SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", ""))) {
					networkRequestHashMap.put("last_viewed_payment_id", SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", ""));
				}
				if (!"".equals(SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_DEADLINE_DT", ""))) {
					networkRequestHashMap.put("last_viewed_deadline_dt", SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_DEADLINE_DT", ""));
				}
				if (!"".equals(SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_ANNOUNCEMENT_DT", ""))) {
					networkRequestHashMap.put("last_viewed_announcement_dt", SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_ANNOUNCEMENT_DT", ""));
				}                
				
				String url = InitApp
						.buildProductUrl(
								"http://api.example/chem/4.3/msgbox/deadlines?",
								networkRequestHashMap,
                                Boolean.valueOf(true));
                                
				// 请求数据。
				PriorityRequest request = new PriorityRequest(
						0,
						url,
						new p.b_2<String>() {
							@Override
							public void a(String response) {
								// The header is closed for every parsed response, including the
								// non-success codes handled below.
								refreshContainer.refreshComplete(); // 完成下拉刷新
								
								try {
                                    JSONObject result = new JSONObject(response);
                                    int pageCount = 0;
                                    
									// Code "0" means success, "1011" and "1012" lead to a re-login
									// prompt, and any other code shows the server's msg in a
									// toast.
									if (result.getString("code").equals("0")) {
										
										listView.setVisibility(View.VISIBLE);
										JSONObject info = result.getJSONObject("info");
										
										if (info != null) {
											JSONArray messages = info
													.getJSONArray("news");

											// An empty page shows the "no orders" hint only when
											// nothing is listed at all; during load-more the
											// existing items stay as they are.
											if (messages == null || messages.length() == 0){
												if (items.size() == 0) {
													// 设置提示
													rootView
														.findViewById(R.id.errorContainerNew)
														.setVisibility(
																View.VISIBLE);
													refreshContainer.refreshComplete(); // 完成下拉刷新 
													
													((MessageActivity) getActivity()).showErrorLayoutNew(
														rootView.findViewById(R.id.errorContainerNew),
														null,
														R.drawable.ic_error_message_null, 
														"暂无到期订单", 
														null);	
												}
											} else {
												// pageCount is the raw array length and decides
												// below whether more pages are expected.
												pageCount = messages.length();
												for (int i = 0; i < messages.length(); ++i) {
													JSONObject uniqueMessage = messages
															.getJSONObject(i);
	
													if (uniqueMessage != null) {
														MessageItem itemShow = new MessageItem();
														itemShow.setTitle(uniqueMessage
																.getString("title"));
	
														itemShow.setPushTime(uniqueMessage
																.getString("push_time"));
														itemShow.setPubTime(uniqueMessage
																.getString("pubtime"));
														itemShow.setNewsId(uniqueMessage
																.getString("news_id"));
	
														// Items are appended in server order, so after a
														// refresh items.get(0) is the first entry of the
														// first page.
														items.add(itemShow);											
													}
												}
											}
											
                                            ((MessageActivity) getActivity()).setDeadlinesCount(
                                                    null);
                                                
                                            ((MessageActivity) getActivity()).setAnnouncementsCount(
                                                    "".equals(SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "")) ? null : "" + info.getInt("num_new_announcements"));
                                            ((MessageActivity) getActivity()).setPaymentsCount(
                                                    "".equals(SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "")) ? null : "" + info.getInt("num_new_payments"));
                                                                                         
										} 
										// Caches the first item's pubtime as
										// LAST_VIEWED_DEADLINE_DT, which the next request sends as
										// last_viewed_deadline_dt.
										if (items.size() > 0) {
	                                        SharedPrefsUtils.putString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_DEADLINE_DT", items.size() > 0 ? "" + ((MessageItem) items.get(0)).getPubTime() : "");
										}
										
									} else if ("1011".equalsIgnoreCase(result
											.getString("code"))
											|| "1012".equalsIgnoreCase(result
													.getString("code"))) {
                                        // The list is hidden and the cached user data cleared. The
                                        // dialog then either opens login or closes the activity.
                                        listView.setVisibility(View.INVISIBLE);
										((MessageActivity) getActivity())
												.clearUserCache(getActivity());
										
										InitApp.showConfirmDialog(
												getActivity(),
												result.getString("msg"),
												"重新登录",
												"取消",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														InitApp.dismissCurrentDialog();
														((MessageActivity) getActivity())
																.openLoginForResult();
													}
												},
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														getActivity().finish();
														getActivity().overridePendingTransition(R.anim.in_from_right, 
																R.anim.stay_screen);
													}
												});
									} else {
										Toast.makeText(
												getActivity(),
												result.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
	
									// The second argument is the has-more flag. A page of 20 or
									// more items keeps load-more active; for example, 7 items stop
									// it. Non-success codes leave pageCount at 0, so they also
									// stop it.
									loadMoreContainer
											.loadMoreFinish(items.isEmpty(),
													pageCount >= 20);
	
								} catch (Exception e) {
									e.printStackTrace();
									// On a parse failure the footer still reports more data, so
									// scrolling to the end tries again; the toast is skipped once
									// the fragment is detached.
									loadMoreContainer.loadMoreFinish(items.isEmpty(), true);
									if (getActivity() != null) {
										Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
									}
									return;
								} finally {
									// This runs even after the catch block returns, so the adapter
									// still receives whatever items were added before the
									// exception.
									adapter.setItems(items);
								}
							}
						}, new p.a_2() {
							@Override
							public void a(u error) {
								// On any request error, the refresh header is closed and the error
								// container is shown before the error type is checked.
								refreshContainer.refreshComplete(); // 完成下拉刷新
		                        rootView
		                                .findViewById(R.id.errorContainer)
		                                .setVisibility(View.VISIBLE);
								refreshContainer.refreshComplete(); // 完成下拉刷新
								
								// Once the fragment is detached there is no activity to cast, so
								// the error layout is not set up.
								if (getActivity() == null) {
									return;
								}
								// Errors of type t use error layout variant 2 and errors of type i
								// use variant 0, both with a retry that reloads from the start.
								// Any other type leaves only the bare error container.
								if (error instanceof t) {
									((MessageActivity) getActivity())
											.showErrorLayout(
													rootView.findViewById(R.id.errorContainer),
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															loadMessages(null);
														}
													}, 2);
								} else if (error instanceof i) {
									((MessageActivity) getActivity())
											.showErrorLayout(
													rootView.findViewById(R.id.errorContainer),
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															loadMessages(null);
														}
													}, 0);
								}
							}
						});
				((InitApp) getActivity().getApplication()).addRequest(request);
			}
		} else {
			// With no logged-in user, the pull is ended without a request, and the list keeps
			// whatever it held.
			refreshContainer.refreshComplete(); // 完成下拉刷新
		}
	}

	/**
	 * The footer is reset to "more available" before reloading, so load-more works again after an
	 * earlier short page had stopped it.
	 */
	public void refresh() {
		// 重置加载更多
		loadMoreContainer
				.loadMoreFinish(items.isEmpty(), true);
		// 加载数据。
		loadMessages(null);
	}
}
