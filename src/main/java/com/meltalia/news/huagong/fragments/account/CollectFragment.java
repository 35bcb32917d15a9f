/*
 * Shows a paged list of the user's collected entries and lets the user open or batch-delete them.
 * The hideTime argument picks the kind of entry and the key: entries with price fields keyed by
 * collection id, or news entries keyed by news key. The fragment type picks what a tap opens.
 * loadCollectList fills the shared collectList, which the adapter draws. Pull-to-refresh, the
 * retry buttons, the event handlers and deleteSelected all reload through refresh, which restarts
 * from the first page. In edit mode, taps toggle keys in selectedKeys; the host activity shows the
 * selected count and calls deleteSelected.
 */
package com.meltalia.news.huagong.fragments.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.meltalia.news.huagong.activity.account.AccountCollectActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.adapter.CollectListAdapter;
import com.meltalia.news.huagong.event.CollectChangedEvent;
import com.meltalia.news.huagong.event.FinishEventTag;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.event.RefreshCollectEvent;
import com.meltalia.news.huagong.event.UserDataClearedEvent;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectFragment extends Fragment implements View.OnClickListener {

	private ListView listView = null;
	private CollectListAdapter adapter = null;
	/**
	 * Keys of the rows checked in edit mode, stored as strings (collection id or news key) so they
	 * can be compared with equals and sent joined by commas.
	 */
	private List<String> selectedKeys = new ArrayList<>();
	/**
	 * The same list object is passed to the adapter, so it is only ever cleared or appended to in
	 * place, never replaced.
	 */
	private List<NewsItem3> collectList = new ArrayList<>();
	private static final String HIDE_TIME_KEY = "isHideTime";
	private boolean hideTime = false;
	private boolean editMode = false;
	/**
	 * Chooses tap behaviour: 0 opens a news detail, 2 opens a price detail page, and 1 does
	 * nothing.
	 */
	private int fragmentType = 0;
	private static final String FRAGMENT_TYPE_KEY = "fragmentType";
	private PtrClassicFrameLayout refreshLayout = null;
	private LoadMoreListViewContainer loadMoreContainer = null;
	private AccountCollectActivity activity = null;
	private View rootView = null;

	private LinearLayout allDeleteContainer = null;
	/**
	 * True while the select-all toggle is on; it also becomes true when row-by-row taps have
	 * checked as many keys as there are rows.
	 */
	private boolean allSelected = false;


	/**
	 * Packs the two flags into the arguments Bundle so onCreateView can read them back; the
	 * activity reference set here is replaced there by getActivity().
	 */
	public static CollectFragment newInstance(AccountCollectActivity activity, boolean hideTime, int fragmentType) {
		CollectFragment fragment = new CollectFragment();
		Bundle args = new Bundle();
		args.putBoolean(HIDE_TIME_KEY, hideTime);
		args.putInt(FRAGMENT_TYPE_KEY, fragmentType);
		fragment.setArguments(args);
		fragment.activity = activity;
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes this fragment to b.a.a.c.a().a; any exception from that call is swallowed so
		// creation still completes.
		try {
			b.a.a.c.a().a(this);
		}catch (Exception e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so loadMoreContainer and adapter already exist when refresh
		// uses them.
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hideTime = getArguments().getBoolean(HIDE_TIME_KEY);
		fragmentType = getArguments().getInt(FRAGMENT_TYPE_KEY);
		rootView = inflater.inflate(R.layout.layout_collect, container, false);
		activity = (AccountCollectActivity) getActivity();

		allDeleteContainer = ((LinearLayout) rootView.findViewById(R.id.allDeleteContainer));
		listView = ((ListView) rootView.findViewById(android.R.id.list));
		adapter = new CollectListAdapter(getActivity(), collectList, hideTime, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picks the same kind of key that applySelectAll and deleteSelected use: the
				// collection id for hideTime rows, else the news key as text (e.g. 42 becomes
				// "42").
				String key = hideTime ? collectList.get(position).getCollectionId() : collectList.get(position).getNewsKey() + "";
				if (editMode) {
					// Toggles the tapped key and swaps only this row's icon right away; the
					// adapter update below redraws the rest.
					if (!selectedKeys.contains(key)) {
						selectedKeys.add(key);
						((ImageView) view.findViewById(R.id.deleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_check));
					}
					else {
						selectedKeys.remove(key);
						((ImageView) view.findViewById(R.id.deleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_normal));
					}
					// Count comparison, e.g. 3 keys checked out of 3 rows turns the select-all
					// icon on, and unchecking one turns it off again.
					allSelected = selectedKeys.size() == collectList.size();
					updateAllDeleteIcon(allSelected);
					adapter.updateData(collectList, hideTime, true, selectedKeys);
					activity.setSelectedCount(selectedKeys.size());
				}
				else {
					switch (fragmentType) {
						case 0:
							// Both branches that open something first check login; a logged-out
							// user is sent to LoginActivity instead.
							if (((InitApp)getActivity().getApplication()).isLoggedIn()) {
								Intent intent = new Intent(getActivity(), DetailActivity.class);
								intent.putExtra("title", collectList.get(position).getTitle());
								intent.putExtra("pubTime", collectList.get(position).getPubTime());
								intent.putExtra("newsKey", "" + collectList.get(position).getNewsKey());
								intent.putExtra("type", "6");
								intent.putExtra("baiduFlag", "账户-云收藏详情");
								intent.putExtra("clickSource", "1");
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
							}
							else {
								startActivity(new Intent(getActivity(), LoginActivity.class));
								getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
							}

							break;
						case 1:
							break;
						case 2:
							if (((InitApp) getActivity().getApplication()).isLoggedIn()) {
								String piid = collectList.get(position).getPiid();
								String priceObjName = collectList.get(position).getPriceObjName();
								String model = collectList.get(position).getModel();
								String area = collectList.get(position).getArea();
								String factory = collectList.get(position).getFactory();
								String oClassId = collectList.get(position).getOClassId();
								// The four free-text fields are URL-encoded before going into the
								// query string; if UTF-8 is reported as unsupported, the
								// one-argument encode is used instead.
								try {
									priceObjName = URLEncoder.encode(priceObjName, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									priceObjName = URLEncoder.encode(priceObjName);
								}
								try {
									model = URLEncoder.encode(model, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									model = URLEncoder.encode(model);
								}
								try {
									area = URLEncoder.encode(area, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									area = URLEncoder.encode(area);
								}
								try {
									factory = URLEncoder.encode(factory, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									factory = URLEncoder.encode(factory);
								}
								String token = SharedPrefsUtils.getString2(CollectFragment.this.getActivity(), "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", "");
								String version = InitApp.appVersion;
								// Builds the detail page URL from the row's fields plus the stored
								// user id, access token, device token and app version; missing
								// preferences become empty strings.
								String url = String.format("https://mapi.example/MTD_Common_Static/price_service/price_chem/price_detail.html?piid=%s&price_obj_name=%s&model=%s&area=%s&factory=%s&user_id=%s&product_type=%s&access_token=%s&o_class_id=%s&version=%s&device_type=%s&device_token=%s", piid, priceObjName, model, area, factory, SharedPrefsUtils.getString2(CollectFragment.this.getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""), "7", SharedPrefsUtils.getString2(CollectFragment.this.getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""), oClassId, version, "0", token);

								Intent intent = new Intent(getActivity(), ChemExploreActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", "行情");
								intent.putExtra("flag", "pricedetail");
								intent.putExtra("from", "collect");
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
							}
							else {
								startActivity(new Intent(getActivity(), LoginActivity.class));
								getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
							}
							break;
					}
				}
			}
		});

		refreshLayout = ((PtrClassicFrameLayout) rootView.findViewById(R.id.pullRefreshContainer));
		// Keeps the refresh header showing for at least 1000 ms, even when the response is faster.
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pulling is already blocked in edit mode by checkCanDoRefresh; this branch still
				// ends the refresh at once if one starts anyway.
				if (!editMode) {
					refresh();
				}
				else {
					frame.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				if (editMode) return false;
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
		loadMoreContainer = ((LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer));
		((AccountCollectActivity) getActivity()).integralUseDefaultHeader(refreshLayout, loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Pages by cursor: the last row's collect time is sent as collect_time, e.g. a
				// last row with 1234567 asks for the page that follows it. With no rows there is
				// no cursor, so nothing is requested.
				if (collectList.size() != 0) {
					long collectTime = collectList.get(collectList.size() - 1).getCollectTime();
					loadCollectList(collectTime + "");
				}
			}
		});
		listView.setAdapter(adapter);
		return rootView;
	}

	/**
	 * Resets the load-more footer to "more available" and reloads from the first page. It needs
	 * onCreateView to have run, because it uses loadMoreContainer.
	 */
	public void refresh() {
		loadMoreContainer.loadMoreFinish(collectList.isEmpty(), true);
		loadCollectList(null);
	}


	/**
	 * A null startTime means the first page: the list is cleared and the adapter redrawn first, so
	 * old rows disappear before the response arrives. A non-null value appends the page that
	 * follows that collect time.
	 */
	private void loadCollectList(final String startTime) {
		if (startTime == null) {
			collectList.clear();
			adapter.updateData(collectList, hideTime, editMode, selectedKeys);
		}
		// Offline: the error layout is shown with a retry that reloads from the first page, and no
		// request is made.
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			refreshLayout.refreshComplete();
			((AccountCollectActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadCollectList(null);
				}
			}, 3);
		}
		else {
			rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
			// An empty stored user id is treated as logged out; only the refresh indicator is
			// stopped and the list stays as cleared above.
			if (!"".equals(SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
				// This map only feeds the URL builder; the request body is built separately in
				// getParams below.
				HashMap<String, String> map = ((BaseNewsActivity) getActivity()).getNetworkRequestHashMap();
				map.put("info_type", hideTime ? "4" : "6");
				map.put("page_count", "10");
				if (startTime != null) {
					map.put("collect_time", startTime);
				}
				InitApp app = (InitApp) getActivity().getApplication();
				p.b_2<String> listener = new p.b_2<String>() {

					@Override
					public void a(String response) {
						Logger.error("collectFragment", response);
						refreshLayout.refreshComplete();
						List<NewsItem3> list = new ArrayList<NewsItem3>();
						try {
							JSONObject jObj = new JSONObject(response);
							// Only code "0" fills the list; codes 1011 and 1012 take the dialog
							// branch, and any other code shows the server's msg in a toast.
							if (jObj.getString("code").equals("0")) {
								listView.setVisibility(View.VISIBLE);
								JSONArray info = jObj.getJSONArray("info");
								if (info != null && info.length() != 0) {
									for (int index = 0; index < info.length(); index++) {
										JSONObject item = info.getJSONObject(index);
										if (item != null) {
											NewsItem3 item3 = new NewsItem3();
											// hideTime rows take their price fields and collection
											// id, and their title is price_obj_name, model,
											// factory and area joined by tabs. Other rows take
											// news key, title and times.
											if (hideTime) {
												item3.setPiid(item.optString("piid"));
												item3.setPriceObjName(item.optString("price_obj_name"));
												item3.setModel(item.optString("model"));
												item3.setFactory(item.optString("factory"));
												item3.setArea(item.optString("area"));
												item3.setCollectTime(item.getLong("collect_time"));
												item3.setTitle(item.optString("price_obj_name") + "\t" + item.optString("model") + "\t" + item.optString("factory") + "\t" + item.optString("area"));
												item3.setOClassId(item.optString("o_class_id"));
												item3.setCollectionId(item.optString("collection_id"));
												list.add(item3);

											}
											else {
												item3.setNewsKey(item.getInt("newskey"));
												item3.setTitle(item.getString("title"));
												item3.setPubTime(item.getLong("pubtime"));
												item3.setCollectTime(item.getLong("collect_time"));
												// pubtime is multiplied by 1000 because format
												// treats a Number as milliseconds, e.g. pubtime 60
												// becomes 60000 ms.
												item3.setPubTimeText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.getLong("pubtime") * 1000));
												list.add(item3);
											}
										}
									}
									if (list.size() != 0) {
										if (!hideTime) {
											// Only news rows are also saved to the local database,
											// under type 6.
											new NewsDbHelper(getActivity()).saveNews(list, 6);
										}
										collectList.addAll(list);
									}
								}
								else {
									// An empty page on the first load shows the empty-state
									// layout; an empty later page leaves the rows already shown.
									if (collectList.size() == 0) {
										rootView.findViewById(R.id.errorContainerNew).setVisibility(View.VISIBLE);
										((AccountCollectActivity) getActivity()).showErrorLayoutNew(rootView.findViewById(R.id.errorContainerNew), null, R.drawable.ic_error_collect_null, "您尚未收藏内容", null);
										refreshLayout.refreshComplete();
									}
								}

							}
							else if ("1011".equalsIgnoreCase(jObj.getString("code")) || "1012".equalsIgnoreCase(jObj.getString("code"))) {
								listView.setVisibility(View.INVISIBLE);
								// The relogin dialog appears only when this fragment's tab (1 for
								// hideTime, 0 otherwise) is the one currently shown, so two tabs
								// never both open it.
								if (((AccountCollectActivity) getActivity()).getCurrentIndex() == (hideTime ? 1 : 0))
									InitApp.showConfirmDialog(getActivity(), jObj.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											InitApp.dismissCurrentDialog();
											((AccountCollectActivity) getActivity()).goToLogin();
											((AccountCollectActivity) getActivity()).clearUserCache(getActivity());
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((AccountCollectActivity) getActivity()).clearUserCache(getActivity());
											getActivity().finish();
										}
									});
							}
							else {
								Toast.makeText(getActivity(), jObj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							// hideTime lists always report that no more pages exist. News lists
							// report more only after a full page, e.g. 10 rows means more may
							// follow, 7 rows means the end.
							if (hideTime) {
								loadMoreContainer.loadMoreFinish(collectList.isEmpty(), false);
							}
							else {
								loadMoreContainer.loadMoreFinish(collectList.isEmpty(), !collectList.isEmpty() && list.size() >= 10);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							// Runs on every outcome, parse errors included. In edit mode with
							// select-all on, the keys of rows just loaded are checked too.
							if (editMode) applySelectAll();
							adapter.updateData(collectList, hideTime, editMode, selectedKeys);
						}
					}
				};
				p.a_2 errorListener = new p.a_2() {

					@Override
					public void a(u volleyError) {
						refreshLayout.refreshComplete();
						// Only the error types t and i show the poor-network toast; other errors
						// only stop the refresh indicator.
						if (volleyError instanceof t) {
							ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
						}
						else if (volleyError instanceof i) {
							ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
						}
					}
				};
				PriorityRequest request = new PriorityRequest(0, InitApp.buildProductUrl("http://mapi.example/chem/4.3/get_collect_list?", map, true), listener, errorListener) {
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
						params.put("product_type", "7");
						params.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
						params.put("info_type", hideTime ? "4" : "6");
						params.put("page_count", "10");
						if (startTime != null) {
							params.put("collect_time", startTime);
						}
						// The sign is computed after all the other parameters are in the map, so
						// it covers them, and is then added last.
						params.put("sign", ((InitApp) getActivity().getApplication()).signProductParams(params));
						return params;
					}
				};
				app.addRequest(request);
			}
			else {
				refreshLayout.refreshComplete();
			}
		}
	}


	/**
	 * Reports whether any rows are loaded; callers can use it to decide whether editing makes
	 * sense.
	 */
	public boolean hasItems() {
		return collectList.size() != 0;
	}

	/**
	 * Returns one of two fixed labels: the first for type 0 and the second for every other type.
	 */
	public String getTitle() {
		return fragmentType == 0 ? "资讯" : "价格库";
	}

	/**
	 * Leaving edit mode drops every selection and hides the select-all bar. Entering shows the bar
	 * and wires its click to flip allSelected. The field is set only after this, and then the
	 * adapter redraws with the new mode.
	 */
	public void setEditMode(boolean editMode) {
		if (!editMode) {
			selectedKeys.clear();
			allDeleteContainer.setVisibility(View.GONE);
			allSelected = false;
			updateAllDeleteIcon(allSelected);
		}
		else {
			allDeleteContainer.setVisibility(View.VISIBLE);
			allDeleteContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					allSelected = !allSelected;
					applySelectAll();
				}
			});
		}
		this.editMode = editMode;
		adapter.updateData(collectList, hideTime, editMode, selectedKeys);
	}

	/**
	 * Turning select-all on adds every row's key that is missing, so keys already checked are not
	 * added twice; turning it off clears all keys. The adapter is always told edit mode is on,
	 * since this only runs while editing.
	 */
	private void applySelectAll() {
		if (allSelected) {
			for (NewsItem3 news : collectList) {
				String key = hideTime ? news.getCollectionId() : "" + news.getNewsKey();
				if (!selectedKeys.contains(key)) selectedKeys.add(key);
			}
		}
		else {
			selectedKeys.clear();
		}
		updateAllDeleteIcon(allSelected);
		activity.setSelectedCount(selectedKeys.size());
		adapter.updateData(collectList, hideTime, true, selectedKeys);
	}

	/**
	 * Only the shared select-all icon changes here; row icons are set by the adapter or by the tap
	 * handler.
	 */
	private void updateAllDeleteIcon(boolean selected) {
		if (selected) {
			((ImageView) rootView.findViewById(R.id.allDeleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_check));
		}
		else {
			((ImageView) rootView.findViewById(R.id.allDeleteImageView)).setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_delete_normal));
		}
	}


	@Override
	public void onClick(View v) {
	}


	/**
	 * Handler for RefreshCollectEvent: reloads the list from the first page.
	 */
	public void onEvent(RefreshCollectEvent event) {
		refresh();
	}

	/**
	 * Sends the selected keys for removal. Whatever the outcome, the finally block clears the
	 * selection and reloads the list from the server.
	 */
	public void deleteSelected() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			refreshLayout.refreshComplete();
			((AccountCollectActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelected();
				}
			}, 3);
		}
		else {
			rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
			p.b_2<String> listener = new p.b_2<String>() {
				@Override
				public void a(String s) {
					try {
						Logger.error("delete", s);
						JSONObject jObj = new JSONObject(s);
						if (jObj.getString("code").equals("0")) {
							// On success each selected key is matched against every row, using the
							// same key rule as the tap handler, and matching rows are dropped
							// locally before the reload.
							for (int keyIndex = 0; keyIndex < selectedKeys.size(); keyIndex++) {
								for (int itemIndex = 0; itemIndex < collectList.size(); itemIndex++) {
									NewsItem3 item = collectList.get(itemIndex);
									if (selectedKeys.get(keyIndex).equals(hideTime ? item.getCollectionId() : item.getNewsKey() + "")) {
										collectList.remove(item);
									}
								}
							}
						}
						else if ("1011".equalsIgnoreCase(jObj.getString("code")) || "1012".equalsIgnoreCase(jObj.getString("code"))) {
							InitApp.showConfirmDialog(getActivity(), jObj.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									InitApp.dismissCurrentDialog();
									((AccountCollectActivity) getActivity()).setEditMode(false);
									startActivity(new Intent(getActivity(), LoginActivity.class));
									((AccountCollectActivity) getActivity()).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
									((AccountCollectActivity) getActivity()).clearUserCache(getActivity());
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									((AccountCollectActivity) getActivity()).setEditMode(false);
									((AccountCollectActivity) getActivity()).clearUserCache(getActivity());
									getActivity().finish();
								}
							});
						}
						else {
							Toast.makeText(getActivity(), jObj.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						// The activity is told the count is now 0. The select-all icon is reset
						// only when no rows remain; otherwise refresh rebuilds the list.
						selectedKeys.clear();
						((AccountCollectActivity) getActivity()).setSelectedCount(selectedKeys.size());
						adapter.updateData(collectList, hideTime, true, selectedKeys);
						if (collectList.size() == 0) {
							allSelected = false;
							updateAllDeleteIcon(allSelected);
						}
						refresh();
					}
				}
			};
			p.a_2 errorListener = new p.a_2() {
				@Override
				public void a(u volleyError) {
					// The callback may run after the fragment is detached; with no activity there
					// is nothing to show a toast in.
					if (getActivity() == null) return;
					ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
				}
			};
			PriorityRequest request = new PriorityRequest(1, "http://mapi.example/chem/4.3/batch_cancel", listener, errorListener) {
				@Override
				protected Map<String, String> getParams() {
					// comma-separated list of the selected keys
					StringBuffer key = new StringBuffer();
					for (int index = 0; index < selectedKeys.size(); index++) {
						key.append(selectedKeys.get(index)).append(",");
					}
					HashMap<String, String> params = ((AccountCollectActivity) getActivity()).getNetworkRequestHashMap();
					params.put("info_type", hideTime ? "4" : "6");
					// Drops the trailing comma added by the loop, e.g. keys "3" and "8" build
					// "3,8," and send "3,8".
					params.put("collect_id", key.substring(0, key.length() - 1).toString());
					params.put("sign", ((InitApp) getActivity().getApplication()).signProductParams(params));
					return params;
				}
			};
			((InitApp) getActivity().getApplication()).addRequest(request);
		}
	}

	/**
	 * Handler for NewsLoginEventData: shows a relogin dialog with the event's name as its message.
	 * Both buttons clear the stored user data first, then open login or finish the activity.
	 */
	public void onEvent(NewsLoginEventData event) {
		if (getActivity() != null) {
			InitApp.showConfirmDialog(getActivity(), event.getName(), "重新登录", "取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					InitApp.dismissCurrentDialog();
					clearUserData(getActivity());
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					InitApp.dismissCurrentDialog();
					clearUserData(getActivity());
					getActivity().finish();
				}
			});
		}
	}

	/**
	 * Handler for FinishEventTag: closes the host activity if the fragment is still attached.
	 */
	public void onEvent(FinishEventTag tag) {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Counterpart of the call in onCreate, passing this fragment to d.
		b.a.a.c.a().d(this);
	}

	/**
	 * Blanks the stored contact, user id, user name and access token. An empty user id is what
	 * loadCollectList treats as logged out. Then a new UserDataClearedEvent is passed to e.
	 */
	public void clearUserData(Context context) {
		SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
		SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
		SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
		SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
		b.a.a.c.a().e(new UserDataClearedEvent());
	}

	/**
	 * Handler for CollectChangedEvent: reloads the list from the first page, the same as a
	 * RefreshCollectEvent.
	 */
	public void onEvent(CollectChangedEvent event) {
		refresh();
	}

}
