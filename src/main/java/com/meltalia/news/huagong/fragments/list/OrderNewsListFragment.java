/*
 * Shows a paged news list for one product column and lets the user pay for that product from the
 * list. The arguments Bundle holds the query state. The ptr handler's callback reloads the first
 * page, and the load-more handler asks for the page after the last item's newsKey. Item taps
 * branch on login state and currentProduct status. A tap can open the detail screen, show the
 * price dialog (fetching prices first), or point to the pending-payment screen. The price dialog
 * calls back into onSkipped or onItemSelected, which check the account and then chain into
 * addToCart or preOrder.
 */
package com.meltalia.news.huagong.fragments.list;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.adapter.NewsListAdapter2;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.huagong.event.LogoutEvent;
import com.meltalia.news.huagong.event.StringPair;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.model.PriceItem;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.util.DensityUtils;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.StringUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.view.BindPhoneDialog;
import com.meltalia.news.huagong.view.PurchaseChoiceDialog;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.meltalia.news.payproject.agri.common.SignUtils;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.d;
import in.srain.cube.views.ptr.e;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅资讯列表Fragment
 */
public class OrderNewsListFragment extends Fragment implements PurchaseChoiceDialog.PurchaseChoiceListener {
	private static final String TAG = "OrderNewsListFragment";
	/**
	 * Kept as a String because it is sent as a request parameter. It is parsed to the int 20 when
	 * the response decides whether another page may follow.
	 */
	public static final String PAGE_SIZE = "20";

	//参数标记定义
	protected static final String KEY_COLUMN_ID = "COLUMN_ID";
	protected static final String KEY_SITE_ID = "SITE_ID";
	protected static final String KEY_IS_ALL_CHANNEL = "IS_ALL_CHANNEL";
	public static final String KEY_SELECTED_DATE = "SELECTED_DATE";

	//子栏目名称
	public static final String KEY_SUB_COL_NAME = "SUB_COL_NAME";

	//禁止进入详情页
	public static final String KEY_FORBIDDEN_DETAIL = "FORBIDDEN_DETAIL";

	/**
	 * Doubles as the Handler for every delayed post. It is always hidden while errorContainer is
	 * shown, and shown again when errorContainer is hidden.
	 */
	PtrClassicFrameLayout pullRefreshContainer;
	LoadMoreListViewContainer loadMoreContainer;
	private ListView newsListView;
	private FrameLayout rootView;

	/**
	 * The same list instance is given to the adapter in initViews, so every clear or addAll on it
	 * must be followed by notifyDataSetChanged.
	 */
	private List<NewsItem3> newsList;
	private NewsListAdapter2 adapter;

	/**
	 * Read from the host OrderNewsActivity in initViews. Its status picks the tap branch. It is
	 * also changed here: the price response sets hasTried, and the cart dialog sets addedToCart.
	 */
	private Product2 currentProduct;
	private ProgressDialog progressDialog;
	/**
	 * Only ever appended to in this class, so once a price response has filled it, later taps show
	 * the dialog without fetching again.
	 */
	private List<PriceItem> priceList = new ArrayList<PriceItem>();

	/**
	 * Toggled opposite to pullRefreshContainer, so exactly one of the list and the error layout is
	 * visible after each load.
	 */
	private RelativeLayout errorContainer;

	public OrderNewsListFragment() {
		// Required empty public constructor
	}

	/**
	 * Detail pages stay allowed with this overload. category and currentProduct are dereferenced
	 * at once, so neither may be null.
	 */
	public static OrderNewsListFragment newInstance(boolean isAllChannel, CategoryInfo category, Product2 currentProduct, String querySelectedDate, String subColName) {
		OrderNewsListFragment fragment = new OrderNewsListFragment();
		Bundle args = new Bundle();
		args.putString(KEY_COLUMN_ID, category.getId());
		args.putString(KEY_SITE_ID, currentProduct.getSiteId());
		args.putBoolean(KEY_IS_ALL_CHANNEL, isAllChannel);
		args.putString(KEY_SELECTED_DATE, querySelectedDate);
		args.putString(KEY_SUB_COL_NAME, subColName);
		args.putBoolean(KEY_FORBIDDEN_DETAIL, false);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same as the other overload, but the caller chooses whether item taps may open the detail
	 * page.
	 */
	public static OrderNewsListFragment newInstance(boolean isAllChannel, CategoryInfo category, Product2 currentProduct, String querySelectedDate, String subColName, boolean isForbiddenDetail) {
		OrderNewsListFragment fragment = new OrderNewsListFragment();
		Bundle args = new Bundle();
		args.putString(KEY_COLUMN_ID, category.getId());
		args.putString(KEY_SITE_ID, currentProduct.getSiteId());
		args.putBoolean(KEY_IS_ALL_CHANNEL, isAllChannel);
		args.putString(KEY_SELECTED_DATE, querySelectedDate);
		args.putString(KEY_SUB_COL_NAME, subColName);
		args.putBoolean(KEY_FORBIDDEN_DETAIL, isForbiddenDetail);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// initViews must run before initListeners, because the listeners use newsListView, adapter
		// and currentProduct, which initViews sets.
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_news_list, null);
		initViews(rootView);
		initListeners();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Matched by the call on the same object in onDestroy, so both happen once per fragment
		// lifetime.
		b.a.a.c.a().a(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		b.a.a.c.a().d(this);
	}


	/**
	 * 子栏目切换事件：栏目匹配时保存子栏目名称并刷新
	 * @param eventString first is the column id, second is the selected sub-column name
	 */
	public void onEvent(final StringPair eventString) {
		// Only the fragment whose column id equals the pair's first value reacts; fragments for
		// other columns ignore the event.
		if (getArguments().getString(KEY_COLUMN_ID).equals(eventString.getFirst())) {
			//复用下拉刷新控件刷新数据
			pullRefreshContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getArguments() != null) {
						// The name has to be stored before the refresh starts, because
						// loadNewsPage reads KEY_SUB_COL_NAME from the arguments when it builds
						// sub_column_name.
						getArguments().putString(KEY_SUB_COL_NAME, eventString.getSecond());
					}
					pullRefreshContainer.autoRefresh(true, 100);
				}
			}, 50);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化Views
	 */
	private void initViews(View rootView) {
		// The host activity must be an OrderNewsActivity, or this cast throws.
		currentProduct = ((OrderNewsActivity)getActivity()).currentProduct;
		errorContainer = (RelativeLayout) rootView.findViewById(R.id.errorContainer);
		//setup the lists
		newsList = new ArrayList<NewsItem3>();
		adapter = new NewsListAdapter2(getActivity(), newsList);
		newsListView = (ListView) rootView.findViewById(R.id.newsListView);
		pullRefreshContainer = (PtrClassicFrameLayout)rootView.findViewById(R.id.pullRefreshContainer);
		pullRefreshContainer.setLoadingMinTime(-1);
		pullRefreshContainer.setPtrHandler(new e() {
			@Override
			public boolean a(d frame, View content, View header) {
				return c_2.b(frame, newsListView, header);
			}

			@Override
			public void a(d frame) {
				// Resets the load-more footer based on whether the list is empty, then reloads
				// page one. The list is only cleared later, when the response arrives.
				loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
				reloadNews();
			}
		});
		pullRefreshContainer.setEnabledNextPtrAtOnce(true);

		loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);

		((OrderNewsActivity)getActivity()).integralUseDefaultHeader(pullRefreshContainer,loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.e() {
			@Override
			public void a(in.srain.cube.views.loadmore.a_2 container) {
				// The newsKey of the last shown item is the page cursor. With keys 50, 49 and 48
				// loaded, the next request sends newskey "48".
				loadNewsPage(newsList.get(newsList.size() - 1).getNewsKey() + "");
			}
		});
		loadMoreContainer.setAutoLoadMore(true);

		newsListView.setAdapter(adapter);

		// The first load goes through the same refresh path as a manual pull, 100 ms after setup,
		// so the header animation and reloadNews both run.
		pullRefreshContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshContainer.autoRefresh(true, 100);
			}
		}, 100);

		// One dialog is shared by the price, cart and pre-order requests. Each chain shows it once
		// and dismisses it in its final callback.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请稍候，正在处理中...");
	}

	/**
	 * 初始化监听
	 */
	private void initListeners() {
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int pos, long id){
				// Login is checked before product status. A logged-out user goes to LoginActivity,
				// and this host activity is finished.
				if(!((InitApp) getActivity().getApplication()).isLoggedIn()){

				    //未登录，跳转登录页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
					getActivity().finish();

				}else if(currentProduct != null && currentProduct.getStatus() == 3){
					if (getArguments() != null && getArguments().getBoolean(KEY_FORBIDDEN_DETAIL, false)) {
						return;
					}
					((NewsItem3)adapter.getItem(pos)).setReadFlag(1);
			        adapter.notifyDataSetChanged();

			        Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("title", ((NewsItem3)adapter.getItem(pos)).getTitle());
					intent.putExtra("pubTime", ((NewsItem3)adapter.getItem(pos)).getPubTime());
					// newsKey is an int on the item; appending an empty string sends it to
					// DetailActivity as a String extra.
					intent.putExtra("newsKey", ((NewsItem3)adapter.getItem(pos)).getNewsKey()+"");
					intent.putExtra("type", "2");
					intent.putExtra("baiduFlag", "简易资讯详情");
					intent.putExtra("clickSource", "1");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);

				}else if(currentProduct != null && (currentProduct.getStatus() == 0 || currentProduct.getStatus() == 1)){
					showPriceDialog();
				}else if(currentProduct != null && currentProduct.getStatus() == 2){
					// Status 2 offers to open NewOrdersActivity with flag "chem". "取消" only closes
					// the dialog.
					InitApp.showTwoButtonDialog(getActivity(), currentProduct.getName()+"已添加至待付款订单", "去付款", "取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(getActivity(), NewOrdersActivity.class);
							intent.putExtra("flag", "chem");
							startActivity(intent);
							InitApp.dismissDialog();
							getActivity().finish();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							InitApp.dismissDialog();
						}
					}, R.layout.news_price_dialog);
				}else{
					// Any other status, including a null currentProduct, behaves like status 3.
					if (getArguments() != null && getArguments().getBoolean(KEY_FORBIDDEN_DETAIL, false)) {
						return;
					}
			        ((NewsItem3)adapter.getItem(pos)).setReadFlag(1);
			        adapter.notifyDataSetChanged();

			        Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("title", ((NewsItem3)adapter.getItem(pos)).getTitle());
					intent.putExtra("pubTime", ((NewsItem3)adapter.getItem(pos)).getPubTime());
					intent.putExtra("newsKey", ((NewsItem3)adapter.getItem(pos)).getNewsKey()+"");
					intent.putExtra("type", "2");
					intent.putExtra("baiduFlag", "简易资讯详情");
					intent.putExtra("clickSource", "1");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
				}
			}

		});


	}

	private void reloadNews(){
		// A null key means the first page: the success handler clears newsList only when newsKey
		// is empty.
		loadNewsPage(null);
	}

	/**
	 * 加载新闻更多分页
	 * @param newsKey The last newsKey, if null, just reload the first page.
	 */
	private void loadNewsPage(final String newsKey){
		//加载数据的时候先要检查网络
		if(getActivity() != null){
			// When offline, the error layout replaces the list. Its retry reloads page one and
			// resets the load-more footer. The last argument to showErrorLayout is 3 here, 1 for
			// an empty result and 0 for a failed request.
			if(!NetworkUtils.isNetworkAvailable(getActivity())){
				errorContainer.setVisibility(View.VISIBLE);
				pullRefreshContainer.setVisibility(View.GONE);
				((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadNewsPage(null);
						loadMoreContainer.loadMoreFinish(false, true);
					}
				}, 3);
				return;
			}else{
				errorContainer.setVisibility(View.GONE);
				pullRefreshContainer.setVisibility(View.VISIBLE);
			}

            HashMap<String,String> params=new HashMap<String, String>();
            Bundle args = getArguments();

            params.put("product_type",  "7");
            // A missing stored user id is sent as "0" rather than as an empty value.
            if (TextUtils.isEmpty(SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                params.put("user_id", "0");
            }else{
                params.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            }
            params.put("site_id", args.getString(KEY_SITE_ID));

            // KEY_IS_ALL_CHANNEL defaults to true. The column id is then sent as class_id with
            // info_type 2; otherwise it is sent as sccid with info_type 3.
            if(args.getBoolean(KEY_IS_ALL_CHANNEL, true)){
            	params.put("class_id", args.getString(KEY_COLUMN_ID));
                params.put("info_type", "2");
            }else{
            	params.put("sccid", args.getString(KEY_COLUMN_ID));
                params.put("info_type", "3");
            }

            if(args.getString(KEY_SELECTED_DATE) != null){
     		   params.put("news_date", args.getString(KEY_SELECTED_DATE));
     	   	}
            // newskey is added only for later pages, so a null or empty key returns the newest
            // page.
            if (!StringUtils.isEmpty(newsKey)) {
                params.put("newskey", newsKey);
            }

            params.put("page_count", PAGE_SIZE);
            // The sub-column name is URL-encoded, and it is left out when it is null or equals
            // "全部". If encoding throws, the parameter is skipped and the request goes ahead.
            if (getArguments().getString(KEY_SUB_COL_NAME) != null && !"全部".equals(getArguments().getString(KEY_SUB_COL_NAME))){
            	try {
					params.put("sub_column_name", URLEncoder.encode(getArguments().getString(KEY_SUB_COL_NAME), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }

			String url = "https://mapi.example/chem/4.3/newslist?";
			url = InitApp.buildProductUrl(url, params, true);
			// The request receives the URL built from params plus success and error callbacks. Its
			// q override builds a second, separately keyed map for the same query.
			t newsRequest = new t(
					0,
					url,
					new p.b_2<String>() {
						@Override
						public void a(String response) {
							// The fragment may have been detached before the reply arrives.
							// Without this check, getActivity-based calls below would fail.
							if (getActivity() == null) {
								return;
							}
							// The refresh header is stopped before parsing, so it also ends when
							// the code is non-zero or parsing throws.
							pullRefreshContainer.refreshComplete();

							try {
								JSONObject json = new JSONObject(response);
								if ("0".equalsIgnoreCase(json.getString("code"))) {

									// For the first page, old items are dropped only now, so the
									// previous list stays visible until new data is in hand.
									if (StringUtils.isEmpty(newsKey)) {
										newsList.clear();
										adapter.notifyDataSetChanged();
									}
									SimpleDateFormat formattor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									JSONArray array = json.optJSONArray("info");
									List<NewsItem3> loadedPageList = new ArrayList<NewsItem3>();
									// A missing "info" array counts as an empty page. That leaves
									// an empty list on a reload, or marks the end on a later page.
									if(array != null){
										for (int i = 0; i < array.length(); i++) {
											json = array.getJSONObject(i);
											NewsItem3 news = new NewsItem3();
											news.setTitle(json.getString("title"));
											news.setNewsKey(json.getInt("newskey"));
											news.setSccid(json.getInt("sccid"));
											news.setClassId(json.getInt("class_id"));
											news.setPubTimestamp(json.getLong("pubtime"));
											// pubtime is in seconds. For example, 90 becomes 90000
											// ms before SimpleDateFormat formats it.
											news.setFormattedPubTime(formattor.format(new Date(json.getLong("pubtime") * 1000)));
											news.setSiteId(json.getInt("site_id"));
											// sub_column_name is optional per item; any other
											// missing field throws, and the whole page is dropped
											// by the catch below.
											if (json.has("sub_column_name")) {
												news.setSubColumnName(json.getString("sub_column_name"));
											}

											loadedPageList.add(news);
										}
									}

									newsList.addAll(loadedPageList);
									// There may be more only if the list is non-empty and this
									// page was full. 20 new items gives true; 12 gives false,
									// which stops further load-more calls.
									loadMoreContainer.loadMoreFinish(newsList.isEmpty(), newsList.isEmpty() || loadedPageList.size() < Integer.parseInt(PAGE_SIZE) ? false : true);
									// An empty result after a reload replaces the list with the
									// error layout, whose retry reloads page one.
									if (newsList.size() > 0) {
										adapter.notifyDataSetChanged();
										errorContainer.setVisibility(View.GONE);
										pullRefreshContainer.setVisibility(View.VISIBLE);
									} else {
										errorContainer.setVisibility(View.VISIBLE);
										pullRefreshContainer.setVisibility(View.GONE);
										((BaseNewsActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												loadNewsPage(null);
												loadMoreContainer.loadMoreFinish(false, true);
											}
										}, 1);
									}
								} else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
									handleLoginExpired(json.getString("msg"));
								} else {
									if (!TextUtils.isEmpty(json.getString("msg")))
										ToastUtil.showCachedToast(json.getString("msg"), getActivity());
								}
							} catch (Exception e) {
								// A parse error is only printed. The list keeps whatever was added
								// before the throw, and the refresh has already been marked
								// complete.
								e.printStackTrace();
							}

						}
					}, new p.a_2() {
						@Override
						public void a(u error) {
							if (getActivity() == null) {
								return;
							}
							pullRefreshContainer.refreshComplete();

							// For these two error types, only a toast is shown and the current
							// list stays. Every other error swaps in the error layout with a
							// retry.
							if (error instanceof com.a.a.t || error instanceof com.a.a.i) {
								ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
							} else {
								errorContainer.setVisibility(View.VISIBLE);
								pullRefreshContainer.setVisibility(View.GONE);
								((BaseNewsActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadNewsPage(null);
										loadMoreContainer.loadMoreFinish(false, true);
									}
								}, 0);
							}
						}
					}) {
				@Override
				protected Map<String, String> q() {
					HashMap<String,String> params=new HashMap<String, String>();
					// When the fragment is detached, the request is cancelled and an empty map is
					// returned, because there is no Context to read the user id from.
					if (getActivity() == null) {
						cancel();
					} else {
						Bundle args = getArguments();

						params.put("producttype", "7");

						if (TextUtils.isEmpty(SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
							params.put("userid", "0");
						}else{
							params.put("userid", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
						}

						params.put("siteid", args.getString(KEY_SITE_ID));

						if (args.getBoolean(KEY_IS_ALL_CHANNEL, true)) {
							params.put("classid", args.getString(KEY_COLUMN_ID));
							params.put("infotype", "2");
						} else {
							params.put("sccid", args.getString(KEY_COLUMN_ID));
							params.put("infotype", "3");
						}

						if (args.getString(KEY_SELECTED_DATE) != null) {
							params.put("newsdate", args.getString(KEY_SELECTED_DATE));
						}

						if (!StringUtils.isEmpty(newsKey)) {
							params.put("newskey", newsKey);
						}

						// This map sends the page size as "pn", and its key names differ from the
						// URL parameters built above.
						params.put("pn", PAGE_SIZE);
						InitApp initApp = (InitApp) getActivity().getApplication();
						// The signature is computed over every entry already in the map, so any
						// parameter added after this line would be unsigned.
						params.put("sign", initApp.signProductParams(params));
					}
					return params;
				}
			};
			((InitApp)getActivity().getApplication()).addRequest(newsRequest);
		}
	}
	//获取产品价格列表
	private void fetchPriceList(){

		// When offline, only a toast is shown, guarded against detachment and any exception from
		// ToastUtil.
		if(!NetworkUtils.isNetworkAvailable(getActivity())) {
			if (getActivity() != null) {
				try{	ToastUtil.showCachedToast("没有连接网络", getActivity());}
				catch(Exception e){}

			}
			return;
		}

		if(progressDialog != null)
		progressDialog.show();

		HashMap<String,String> params=new HashMap<String, String>();
		params.put("product_type",  "7");
		// Unlike loadNewsPage, there is no "0" fallback here: a missing user id is sent as an
		// empty string.
		params.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));

		params.put("pid", currentProduct.getPid());
		params.put("device_token", InitApp.deviceTokenValue);
		params.put("class_id", currentProduct.getClassId());
		String url = "https://mapi.example/chem/4.3/get_product_price?";
		url = InitApp.buildProductUrl(url, params, true);

		t priceRequest=new t(0, url,
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						progressDialog.dismiss();

						try {
							if(getActivity() == null){
								return;
							}
							JSONObject json = new JSONObject(response);
							if ("0".equalsIgnoreCase(json.getString("code"))) {
								JSONObject info = json.optJSONObject("info");
								// has_tried is stored on currentProduct before the dialog opens,
								// because PurchaseChoiceDialog receives currentProduct.
								int has_tried = info.optInt("has_tried");

								currentProduct.setHasTried(has_tried);

								JSONArray array = info.optJSONArray("prices");
								for(int i = 0;i < array.length(); i++){
									JSONObject product = array.optJSONObject(i);
									PriceItem bean = new PriceItem(product.optString("year_name"), product.optString("price"), product.optString("year"));
									priceList.add(bean);
								}
								// Prices are added before showPriceDialog runs, so that call takes
								// its dialog branch and cannot loop back here. An empty price
								// array shows nothing.
								if (!priceList.isEmpty()) {
									showPriceDialog();
								}
							} else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
								handleLoginExpired(json.getString("msg"));
							} else {
								if (!TextUtils.isEmpty(json.getString("msg")))
									ToastUtil.showCachedToast(json.getString("msg"), getActivity());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new p.a_2() {
					@Override
					public void a(u error) {
						progressDialog.dismiss();
						if(getActivity() == null){
							return;
						}
						// Only this error type gets the network toast; every other error gets the
						// generic server message.
						if (error instanceof com.a.a.t) {
							ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
						} else {
							try {
								ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
							} catch (Exception e) {
							}
						}
					}
				});
		((InitApp)getActivity().getApplication()).addRequest(priceRequest);
	}

	/**
	 * Runs the account check. On code 0, addToCart is called with progressDialog still showing,
	 * and addToCart's callbacks dismiss it.
	 */
	@Override
	public void onSkipped() {
		//检查账号，必要时提示绑定手机号，通过后加入购物车
		if(!NetworkUtils.isNetworkAvailable(getActivity())) {
			if (getActivity() != null) {
				try{	ToastUtil.showCachedToast("没有连接网络", getActivity());}
				catch(Exception e){}

			}
			return;
		}

		if(progressDialog != null)
		progressDialog.show();

		HashMap<String,String> params=new HashMap<String, String>();
		params.put("user_id",  SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		params.put("access_token",  SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		params.put("product_type",  "7");
		String url = "https://mapi.example/chem/4.3/cart/check_parent_account?";
		url = InitApp.buildProductUrl(url, params, true);

		t priceRequest=new t(0, url,
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						try {
							if(getActivity() == null){
								return;
							}
							JSONObject json = new JSONObject(response);
							if ("0".equalsIgnoreCase(json.getString("code"))) {
								addToCart();
							} else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
								progressDialog.dismiss();
								handleLoginExpired(json.getString("msg"));
							} else if ("1071".equalsIgnoreCase(json.getString("code"))){
								progressDialog.dismiss();
								BindPhoneDialog dialog = new BindPhoneDialog(getActivity());
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							} else {	progressDialog.dismiss();ToastUtil.showCachedToast(json.optString("msg"), getActivity()); }
						} catch (Exception e) {
							// A throw from addToCart or from parsing would otherwise leave the
							// progress dialog on screen.
							progressDialog.dismiss();
							e.printStackTrace();
						}
					}
				},
				new p.a_2() {
					@Override
					public void a(u error) {
						progressDialog.dismiss();
						if(getActivity() == null){
							return;
						}
						if (error instanceof com.a.a.t) {
							ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
						} else {
							try {
								ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
							} catch (Exception e) {
							}
						}
					}
				});
		((InitApp)getActivity().getApplication()).addRequest(priceRequest);
	}

	//添加到购物车
	public void addToCart(){

		if(!NetworkUtils.isNetworkAvailable(getActivity())) {
			if (getActivity() != null) {
				try{	ToastUtil.showCachedToast("没有连接网络", getActivity());}
				catch(Exception e){}
			}
			return;
		}


		// No query string is built here: the q override supplies the host activity's common map
		// plus pid and site_id, and then signs it.
		t priceRequest=new t(1, "https://mapi.example/chem/4.3/cart/add_product",
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						progressDialog.dismiss();
						try {
							if(getActivity() == null){
								return;
							}
							JSONObject json = new JSONObject(response);
							// Success requires both code 0 and info.success equal to "true"; a
							// missing info object throws into the catch.
							if ("0".equalsIgnoreCase(json.getString("code")) && "true".equals(json.optJSONObject("info").optString("success"))) {
								InitApp.showTwoButtonDialog(getActivity(), currentProduct.getName()+"已添加至购物车", "查看购物车", "确定", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), ShoppingCatActivity.class);
										intent.putExtra("baiduFlag", "简易资讯-购物车");
										startActivity(intent);
										InitApp.dismissDialog();
										getActivity().finish();
									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// "确定" records addedToCart = 1 on currentProduct. "查看购物车"
										// opens ShoppingCatActivity and finishes the host instead.
										currentProduct.setAddedToCart(1);
										InitApp.dismissDialog();
									}
								}, R.layout.news_price_dialog);
							} else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
								handleLoginExpired(json.getString("msg"));
							}else if("1062".equalsIgnoreCase(json.getString("code"))){
								InitApp.showConfirmDialog(getActivity(), json.optString("msg"), "不，谢谢", "拨打电话", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										InitApp.dismissDialog();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										InitApp.dismissDialog();
										Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:400-000-0000"));
										startActivity(intent);
									}
								});

							}else {
								// Any code not matched above also shows the added-to-cart dialog
								// with the same two buttons.
								InitApp.showTwoButtonDialog(getActivity(), currentProduct.getName()+"已添加至购物车", "查看购物车", "确定", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), ShoppingCatActivity.class);
										intent.putExtra("baiduFlag", "简易资讯-购物车");
										startActivity(intent);
										InitApp.dismissDialog();
										getActivity().finish();
									}
								}, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										currentProduct.setAddedToCart(1);
										InitApp.dismissDialog();
									}
								}, R.layout.news_price_dialog);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new p.a_2() {
					@Override
					public void a(u error) {
						progressDialog.dismiss();
						if(getActivity() == null){
							return;
						}
						if (error instanceof com.a.a.t) {
							ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
						} else {
							try {
								ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
							} catch (Exception e) {
							}
						}
					}
				}) {
			@Override
			protected Map<String, String> q() {
				HashMap<String,String> params = new HashMap<String, String>();
				if(getActivity() == null){
					cancel();
				}else {
					// The map comes from the host activity, so the host must extend
					// BaseNewsActivity. pid, site_id and then sign are added to that map.
					params = ((BaseNewsActivity)getActivity()).getNetworkRequestHashMap();
					params.put("pid", currentProduct.getPid());
					params.put("site_id", currentProduct.getSiteId());
					InitApp initApp = (InitApp) getActivity().getApplication();
					params.put("sign", initApp.signProductParams(params));
				}
				return params;
			}
		};

		((InitApp)getActivity().getApplication()).addRequest(priceRequest);
	}


	/**
	 * Runs the same account check as onSkipped. On code 0 it continues to preOrder with the chosen
	 * priceItem, leaving the progress dialog for preOrder to dismiss.
	 */
	@Override
	public void onItemSelected(final PriceItem priceItem) {
		//检查账号，必要时提示绑定手机号，通过后创建预订单
		if(!NetworkUtils.isNetworkAvailable(getActivity())) {
			if (getActivity() != null) {
				try{	ToastUtil.showCachedToast("没有连接网络", getActivity());}
				catch(Exception e){}

			}
			return;
		}

		if(progressDialog != null)
		progressDialog.show();

		HashMap<String,String> params=new HashMap<String, String>();
		params.put("user_id",  SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		params.put("access_token",  SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		params.put("product_type",  "7");
		String url = "https://mapi.example/chem/4.3/cart/check_parent_account?";
		url = InitApp.buildProductUrl(url, params, true);

		t priceRequest=new t(0, url,
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						try {
							if(getActivity() == null){
								return;
							}
							JSONObject json = new JSONObject(response);
							if ("0".equalsIgnoreCase(json.getString("code"))) {
								preOrder(priceItem);
							} else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
								progressDialog.dismiss();
								handleLoginExpired(json.getString("msg"));
							} else if ("1071".equalsIgnoreCase(json.getString("code"))){
								progressDialog.dismiss();
								BindPhoneDialog dialog = new BindPhoneDialog(getActivity());
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							} else{ progressDialog.dismiss();ToastUtil.showCachedToast(json.optString("msg"), getActivity());}
						} catch (Exception e) {
							progressDialog.dismiss();
							e.printStackTrace();
						}
					}
				},
				new p.a_2() {
					@Override
					public void a(u error) {
						progressDialog.dismiss();
						if(getActivity() == null){
							return;
						}
						if (error instanceof com.a.a.t) {
							ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
						} else {
							try {
								ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
							} catch (Exception e) {
							}
						}
					}
				});
		((InitApp)getActivity().getApplication()).addRequest(priceRequest);
	}
	//创建预订单并跳转支付
	public void preOrder(final PriceItem priceItem){

		if(!NetworkUtils.isNetworkAvailable(getActivity())) {
			if (getActivity() != null) {
				try{	ToastUtil.showCachedToast("没有连接网络", getActivity());}
				catch(Exception e){}

			}
			return;
		}


		// The q override supplies the parameters and signs them with SignUtils.sign, not with
		// signProductParams as the other requests do.
		t priceRequest=new t(1, "https://mapi.example/chem/4.3/pre_order",
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						progressDialog.dismiss();
						try {
							if(getActivity() == null){
								return;
							}
							JSONObject json = new JSONObject(response);
							if ("0".equalsIgnoreCase(json.getString("code"))) {
								// The info fields are copied into a PreOrderInfo, which
								// CashPayActivity receives as the "order" extra along with flag
								// "chem".
								PreOrderInfo order = new PreOrderInfo();

								JSONObject info=json.getJSONObject("info");
								order.setShowPayId(info.getString("show_pay_id"));
								order.setPrePayId(info.getString("pre_pay_id"));
								order.setTotalPrice(info.getString("total_price"));
								order.setOrderType(info.getString("order_type"));
								order.setProducts(info.getString("products"));

								// Records a statistics event for a direct purchase before the
								// payment screen opens.
								StatService.onEvent(getActivity(), "Direct_purchase", "直接购买");

								Intent intent = new Intent(getActivity(), CashPayActivity.class);
								intent.putExtra("flag", "chem");
								intent.putExtra("order", order);
								startActivity(intent);
							} else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
								handleLoginExpired(json.getString("msg"));
							}else if("1062".equalsIgnoreCase(json.getString("code"))){
								InitApp.showConfirmDialog(getActivity(), json.optString("msg"), "不，谢谢", "拨打电话", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										InitApp.dismissDialog();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										InitApp.dismissDialog();
										Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:400-000-0000"));
										startActivity(intent);
									}
								});

							}
							else {
								// Any code not handled above only shows "支付失败"; the price dialog
								// is not reopened.
								ToastUtil.showCachedToast("支付失败", getActivity());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new p.a_2() {
					@Override
					public void a(u error) {
						progressDialog.dismiss();
						if(getActivity() == null){
							return;
						}
						if (error instanceof com.a.a.t) {
							ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
						} else {
							try {
								ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
							} catch (Exception e) {
							}
						}
					}
				}) {
			@Override
			protected Map<String, String> q() {
				HashMap<String,String> params=new HashMap<String, String>();
				params.put("product_type", "7");
				params.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				params.put("access_token",  SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
				params.put("pid", currentProduct.getPid());
				params.put("source", "0");
				// A year name containing "试用" sends order_type "trial"; all other names send
				// "formal".
				if(priceItem.getYearName().contains("试用")){
					params.put("order_type", "trial");
				}else{
					params.put("order_type", "formal");
				}

				params.put("year", priceItem.getYear());
				params.put("device_token", InitApp.deviceTokenValue);
				params.put("version", InitApp.appVersion);
				String sign = SignUtils.sign(params);
				params.put("sign",sign);
				return params;
			}
		};

		((InitApp)getActivity().getApplication()).addRequest(priceRequest);
	}


	/**
	 * The dialog is used when prices are cached. Otherwise the prices are fetched, and
	 * fetchPriceList calls back here once it has at least one price.
	 */
	public void showPriceDialog(){
		if(getActivity() == null){
			return;
		}
		if(priceList != null && priceList.size() > 0){
			PurchaseChoiceDialog purchaseChoiceDialog = new PurchaseChoiceDialog(getActivity(), currentProduct, priceList, this);
			Window window = purchaseChoiceDialog.getWindow();
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// The dialog window gets a y offset of minus 40 dp, converted to pixels for the
			// current screen density.
			params.y = -DensityUtils.dpToPx(getActivity(), 40);
			window.setAttributes(params);
			purchaseChoiceDialog.show();
		}else{
			fetchPriceList();
		}
	}

	/**
	 * Clears the cached user data before showing the dialog, so the user is treated as logged out
	 * whichever button is pressed.
	 */
	private void handleLoginExpired(String message) {
		((BaseNewsActivity)getActivity()).clearUserCache(getActivity());
		//广播退出登录事件
    	b.a.a.c.a().e(new LogoutEvent());
    	//重新登录
        InitApp.showConfirmDialog(getActivity(), message, "重新登录", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitApp.dismissDialog();
                // LoginActivity is started for a result with request code 1 from this fragment.
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitApp.dismissDialog();
            }
        });
    }
	
	/**
	 * Can be called from outside; it posts autoRefresh(false) on the refresh container 150 ms
	 * later.
	 */
	public void finishRefresh(){
		pullRefreshContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshContainer.autoRefresh(false);
			}
		}, 150);
	}

}
