/*
 * Runs the app's home screen: a top and a bottom looping image banner, a row of navigation
 * shortcuts, a panel of market index quotes and a child ranking chart. The lifecycle drives the
 * data flow: onCreateView sizes the two banner containers and wires the click handlers,
 * onActivityCreated starts the network loads, and each response is cached in shared preferences
 * and then drawn. A failed or offline load falls back to the last cached copy. Home-key presses
 * set a flag so that the next onResume reloads everything, and the banner auto-play is paused in
 * onPause and resumed in onResume.
 */
package com.meltalia.news.huagong.fragments.callback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.found.FoundActivity;
import com.meltalia.news.huagong.activity.oilpaper.OilNewsActivity;
import com.meltalia.news.huagong.activity.search.SearchAndOrderActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.activity.viewpoint.ViewPointActivity;
import com.meltalia.news.huagong.activity.web.WebviewActivity;
import com.meltalia.news.huagong.activity.web.WebviewInnerViewActivity;
import com.meltalia.news.huagong.event.TopEventTag;
import com.meltalia.news.huagong.model.NewsItem;
import com.meltalia.news.huagong.util.BannerImageLoader;
import com.meltalia.news.huagong.util.HomeKeyWatcher;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.CycleViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements HomeKeyWatcher.HomeKeyListener {
	/**
	 * Both the constructor and newInstance assign this, so it holds whichever HomeFragment was
	 * constructed last.
	 */
	public static HomeFragment instance;
	/**
	 * Banner heights are fractions of screenSize[1]: the top banner gets 300/650 of it and the
	 * bottom banner 120/650.
	 */
	float topAdHeightWeight = 300F;
	float adHeightBase = 650F;
	float bottomAdHeightWeight = 120F;
	private TextView closingDateTv;
	/**
	 * Filled by initTopAd and then read by initBottomAd, so initTopAd has to run first.
	 */
	int[] screenSize = null;
	/**
	 * Banner views for the top pager. They hold one more image at each end than topAdList has
	 * entries (see showTopAds).
	 */
	private LinkedList<ImageView> topImageViews = null;
	private LinkedList<ImageView> bottomImageViews = null;

	private LinearLayout orderProductLayout, foundLayout, viewpointLayout,
			toolLayout;
	private View homeSearchView;

	private OnFragmentInteractionListener listener;
	private View msgIconView;
	private ScrollView scrollView;

	/**
	 * Ad entries shown by the pagers. Each show method clears its list and refills it on every
	 * load.
	 */
	private List<NewsItem> bottomAdList = new ArrayList<NewsItem>();
	private List<NewsItem> topAdList = new ArrayList<NewsItem>();
	/**
	 * Both pagers are looked up through the activity's fragment manager rather than created here,
	 * so the layout must contain fragments with these ids.
	 */
	private CycleViewPager topPager;
	private CycleViewPager bottomPager;
	/**
	 * Set by onHomePressed and consumed and cleared by the next onResume.
	 */
	private boolean needReload = false;

	/**
	 * Records itself in the static instance field as soon as any instance is built, including one
	 * the framework recreates.
	 */
	public HomeFragment() {
		// Required empty public constructor
		instance = this;
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment HomeFragment.
	 */
	public static HomeFragment newInstance(String param1, String param2) {
		// Besides the argument bundle, this also overwrites the static instance with the new
		// fragment.
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		instance = fragment;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them both parameter fields stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View homeView = inflater.inflate(R.layout.fragment_home, container,
				false);
		// 注册事件总线（每次创建视图时；onDestroyView 注销）
		try {
			// Any exception thrown while registering is swallowed, so the view is still created;
			// onDestroyView unregisters.
			b.a.a.c.a().a(this);
		} catch (Exception e) {
		}

		// The order of these init calls matters: initBottomAd reads screenSize, which initTopAd
		// assigns, so swapping them would make initBottomAd fail on a null array.
		initNavButtons(homeView);
		// 初始化顶部广告条
		initTopAd(homeView);
		// 初始化底部的专题与会议区
		initBottomAd(homeView);

		// Kept in a field; the click handler below is attached to the surrounding msgIconLayout
		// rather than to the icon itself.
		msgIconView = homeView.findViewById(R.id.msgIconIv);
		// Opens a fixed help page in the inner web view activity, passing flag as an int 1, and
		// slides the current screen out to the right.
		homeView.findViewById(R.id.msgIconLayout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								WebviewInnerViewActivity.class);
						intent.putExtra("title", "使用帮助");
						intent.putExtra("flag", 1);
						intent.putExtra("url",
								"http://mapi.chemapp.example/MTD_Common_Static/instruction_chem/index.html");
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.stay_screen, R.anim.out_to_right);
					}
				});

		return homeView;
	}

	private void initTopAd(View v) {
		// If the first entry comes back as 0, the size is treated as unknown and replaced by fixed
		// fallback values.
		screenSize = ScreenUtils.getScreenSize(getActivity());
		// Only the first entry is checked, but both entries are overwritten when it is 0.
		if (screenSize[0] == 0) {
			// 手机分辨率获取失败的时候，暂定为一般分辨率
			screenSize[0] = 800;
			screenSize[1] = 480;
		}

		RelativeLayout relativeLayout = (RelativeLayout) v
				.findViewById(R.id.admImageContainer);
		// The topPager field is assigned here; showTopAds and onResume call it without a null
		// check.
		topPager = (CycleViewPager) getActivity().getFragmentManager()
				.findFragmentById(R.id.slideImagePager);
		// Example: with screenSize[1] = 480, the weight is 300/650 ≈ 0.4615, so the container is
		// 221 px tall after the cast truncates 221.5.
		float weight = topAdHeightWeight / adHeightBase;
		float topAdHeight = screenSize[1] * weight;

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) topAdHeight);
		relativeLayout.setLayoutParams(linearParams);

		// A fresh empty list; showTopAds fills it once the ad data arrives.
		topImageViews = new LinkedList<ImageView>();
	}

	private void initNavButtons(View v) {
		// Stored so that onEvent can scroll the page back to the top.
		scrollView = (ScrollView) v.findViewById(R.id.scrollViewId);
		// 顶部搜索桌面
		homeSearchView = v.findViewById(R.id.homeSearchIv);
		// Each shortcut below first logs a StatService event with a key and a label and then
		// starts its target screen.
		homeSearchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "home_search", "首页-搜索");
				Intent intent = new Intent(getActivity(),
						SearchAndOrderActivity.class);
				startActivity(intent);
			}
		});
		// 产品服务
		orderProductLayout = (LinearLayout) v
				.findViewById(R.id.orderProductLayout);
		// This handler logs two events, the shortcut tap and the product-list entry, and passes
		// the shortcut label to the target as baiduFlag.
		orderProductLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "home_order", "首页-产品服务");
				Intent intent = new Intent(getActivity(),
						ProductSubscribeActivity.class);
				intent.putExtra("baiduFlag", "首页-产品服务");
				StatService.onEvent(getActivity(), "Entry_list", "进入商品列表");
				startActivity(intent);
			}
		});
		// 小工具
		toolLayout = (LinearLayout) v.findViewById(R.id.toolLayout);
		// Opens the tools page in the general web view, passing flag and state as the strings "2"
		// and "0".
		toolLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "home_data", "首页-小工具");
				Intent intent = new Intent(getActivity(),
						WebviewActivity.class);
				intent.putExtra("title", "小工具");
				intent.putExtra("flag", "2");
				intent.putExtra("state", "0");
				intent.putExtra("url",
						"http://mapi.chemapp.example/MTD_Common_Static/chem_service/chem_tool.html");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.stay_screen,
						R.anim.out_to_right);
			}
		});
		// 观点
		viewpointLayout = (LinearLayout) v.findViewById(R.id.viewpointLayout);
		// Starts the viewpoint screen with no extras and no custom transition.
		viewpointLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "home_viewpoint", "首页-云石视点");
				Intent intent = new Intent(getActivity(),
						ViewPointActivity.class);
				startActivity(intent);
			}
		});
		// 发现
		foundLayout = (LinearLayout) v.findViewById(R.id.foundLayout);
		// Starts the discovery screen directly, with no extras.
		foundLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(getActivity(), "home_found", "首页-发现");
				startActivity(new Intent(getActivity(), FoundActivity.class));
			}
		});
 
 
		// This shortcut logs no event; it opens the oil news screen with the same slide-out
		// animation as the help page.
		v.findViewById(R.id.indexRelative).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								OilNewsActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.stay_screen, R.anim.out_to_right);
					}
				});
		// Kept in a field, but showMarketIndex finds the same view again by id through the
		// activity.
		closingDateTv = (TextView) v.findViewById(R.id.spjrqTv);
	}

	private void initBottomAd(View v) {
		LinearLayout relativeLayout = (LinearLayout) v
				.findViewById(R.id.bottomImageContainer);
		// Same lookup as the top pager, using the bottom pager's fragment id.
		bottomPager = (CycleViewPager) getActivity().getFragmentManager()
				.findFragmentById(R.id.slideBottomImagePager);
		// Example: with screenSize[1] = 480, the weight is 120/650 ≈ 0.1846, so the bottom
		// container is 88 px tall after truncating 88.6.
		float weight = bottomAdHeightWeight / adHeightBase;
		float bottomAdHeight = screenSize[1] * weight;

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) bottomAdHeight);
		relativeLayout.setLayoutParams(linearParams);

		// A fresh empty list; showBottomAds fills it.
		bottomImageViews = new LinkedList<ImageView>();
	}

	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	/**
	 * A new watcher is created in every onResume and stopped in onPause, so there is at most one
	 * active watcher per resumed period.
	 */
	private HomeKeyWatcher adManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These loads run only once per activity creation here; later reloads happen in onResume
		// after a home-key press.
		loadTopAds(getActivity());
		loadBottomAds(getActivity());
		// 加载行情图表
		showChart();
	}

	private void loadTopAds(final Activity activity) {
		// The query parameters are added to this base URL by InitApp.buildProductUrl below.
		String url = "https://mapi.chemapp.example/chem/4.3/headadv?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_type", "7");
		params.put("device_type", "0");
		// 用户已经登陆，则给后台传递用户信息
		if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(getActivity(),
				"USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
			// The user fields, the version and the device token are sent only when a stored user
			// id exists; an empty id means logged out, and then only product_type and device_type
			// are sent.
			params.put(
					"user_id",
					SharedPrefsUtils.getString2(getActivity(),
							"USER_PRIVATE_DATA", "USER_ID_KEY",
							""));
			params.put(
					"access_token",
					SharedPrefsUtils.getString2(getActivity(),
							"USER_PRIVATE_DATA",
							"ACCESS_TOKEN_KEY", ""));
			params.put("version", InitApp.appVersion);
			params.put(
					"device_token",
					SharedPrefsUtils.getString2(getActivity(),
							"APP_STATIC_PREF",
							"PREF_DEVICE_TOKEN_KEY", ""));
		}
		InitApp app = (InitApp) getActivity().getApplication();
		url = InitApp.buildProductUrl(url, params, true);
		// Builds the request with method code 0, a handler for the response string and a handler
		// for the error object, and overrides getParams.
		PriorityRequest stringRequest = new PriorityRequest(0,
				url, new p.b_2<String>() {
					@Override
					public void a(String response) {
						try {
							// The activity was captured when the request was sent; a null one
							// skips all processing.
							if (activity == null) {
								return;
							}
							Logger.error("debug", response.toString());
							// A response that isn't valid JSON throws here and is caught by the
							// outer block, which prints it, so neither the cache nor the banner
							// changes.
							JSONObject topAdsInfo = new JSONObject(response);
							// 记录顶部广告条的缓存
							try {
								// The raw response is cached before it is displayed, so the error
								// handler can redraw the last good banner later; a failure to
								// cache is ignored.
								SharedPrefsUtils.putString2(activity,
										"USER_PRIVATE_DATA",
										"SLIDE_IMAGE_DATA_KEY",
										topAdsInfo.toString());
							} catch (Exception ee) {
							}
							// 显示轮播广告条
							showTopAds(topAdsInfo, activity);
							// Waits 300 ms after filling the banner and then scrolls the page back
							// to the top. This looks up scrollViewId through the captured
							// activity.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									((ScrollView) activity
											.findViewById(R.id.scrollViewId))
											.scrollTo(0, 0);
								}
							}, 300);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new p.a_2() {
					@Override
					public void a(u error) {
						// On error the cached response is parsed and shown instead. If nothing has
						// been cached yet, the empty default string fails to parse and the
						// exception is silently dropped, leaving the banner empty.
						try {
							// 从缓存加载顶部广告条
							JSONObject cachedAdsInfo = new JSONObject(
									SharedPrefsUtils.getString2(activity,
											"USER_PRIVATE_DATA",
											"SLIDE_IMAGE_DATA_KEY", ""));
							showTopAds(cachedAdsInfo, activity);
						} catch (Exception e1) {
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("product_type", "7");
				params.put("device_type", "0");
				// 用户已经登陆，则给后台传递用户信息
				if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(
						getActivity(), "USER_PRIVATE_DATA",
						"USER_ID_KEY", ""))) {
					params.put("user_id", SharedPrefsUtils.getString2(
							getActivity(), "USER_PRIVATE_DATA",
							"USER_ID_KEY", ""));
					params.put("access_token", SharedPrefsUtils.getString2(
							getActivity(), "USER_PRIVATE_DATA",
							"ACCESS_TOKEN_KEY", ""));
					params.put("version", InitApp.appVersion);
					params.put(
							"device_token",
							SharedPrefsUtils.getString2(getActivity(),
									"APP_STATIC_PREF",
									"PREF_DEVICE_TOKEN_KEY", ""));
				}
				return params;
			};
		};
		// The request is queued through the application object of the captured activity.
		InitApp initApp = (InitApp) activity.getApplication();
		initApp.addRequest(stringRequest);
	}

	/**
	 * 显示顶部滚动广告
	 * 
	 * @param response
	 * 
	 * @param activity
	 * @throws JSONException
	 */
	private void showTopAds(JSONObject response, final Activity activity)
			throws JSONException {
		// getJSONArray throws if "info" is missing, and the exception reaches the caller. The code
		// below also needs at least one entry, because it reads the last and the first element.
		JSONArray jsonArray = response.getJSONArray("info");
		int count = jsonArray.length();
		// Both lists are cleared before refilling, so repeated loads never stack up old entries.
		topImageViews.clear();
		topAdList.clear();
		for (int i = 0; i < count; i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			String linkurl = json.optString("link");
			String imgurl = json.optString("picurl");
			String title = json.optString("title");
			NewsItem item = new NewsItem();
			item.setImageUrl(imgurl);
			item.setLink(linkurl);
			item.setTitle(title);
			item.setState(json.optString("state"));
			topAdList.add(item);
		}
		// Pads the list for looping: the last ad's image goes in front and the first ad's image at
		// the end. Example: ads A, B, C give the views C, A, B, C, A, five views for three ads.
		topImageViews.add(BannerImageLoader.loadBannerImage(activity, topAdList
				.get(topAdList.size() - 1).getImageUrl()));
		for (int i = 0; i < topAdList.size(); i++) {
			topImageViews.add(BannerImageLoader.loadBannerImage(activity,
					topAdList.get(i).getImageUrl()));
		}
		topImageViews.add(BannerImageLoader.loadBannerImage(activity, topAdList
				.get(0).getImageUrl()));
		// Cycle mode must be on; the click handler below only reacts while isCycle() returns true.
		topPager.setCycle(true);
		// 设置圆点指示图标
		topPager.setIndicatorIcons(R.drawable.ic_image_unselected,
				R.drawable.ic_image_selected);
		topPager.setData(topImageViews, topAdList, new CycleViewPager.OnImageClickListener() {
			@Override
			public void onImageClick(NewsItem item, int position, View imageView) {
				if (topPager.isCycle()) {
					// Taps are ignored when the ad has no image URL or only whitespace; the image
					// URL is also passed on as share_web.
					if (item.getImageUrl() != null
							&& !item.getImageUrl().trim().equalsIgnoreCase("")) {
						StatService.onEvent(getActivity(),
								"home_top_picture", "首页-顶部广告栏");
						Intent intent = new Intent(getActivity(),
								WebviewActivity.class);
						intent.putExtra("share_web", item.getImageUrl());
						intent.putExtra("title", item.getTitle());
						intent.putExtra("flag", "1");
						intent.putExtra("state", item.getState());
						String url = item.getLink();
						// Login parameters are appended only when the link's host equals the host
						// of the backend base URL (case-insensitive) and a user id is stored; all
						// other links are passed on unchanged.
						if (url != null
								&& Uri.parse(InitApp.backendUrl("http://mapi.chemapp.example/")).getHost().equalsIgnoreCase(Uri.parse(url).getHost())
								&& !TextUtils.isEmpty(SharedPrefsUtils.getString2(
								getActivity(), "USER_PRIVATE_DATA",
								"USER_ID_KEY", ""))) {
							// Uses "&" when the link already has a query and "?" otherwise.
							// Example: a link ending in /a becomes /a?user_id=…, while /a?x=1
							// becomes /a?x=1&user_id=…, each followed by the token,
							// product_type=7, device_type=0 and the version.
							intent.putExtra("url", url.contains("?") ? url
									+ "&user_id="
									+ SharedPrefsUtils.getString2(
											getActivity(),
											"USER_PRIVATE_DATA",
											"USER_ID_KEY", "")
									+ "&access_token="
									+ SharedPrefsUtils.getString2(
											getActivity(),
											"USER_PRIVATE_DATA",
											"ACCESS_TOKEN_KEY", "")
									+ "&product_type=7&device_type=0&version="
									+ InitApp.appVersion : url
									+ "?user_id="
									+ SharedPrefsUtils.getString2(
											getActivity(),
											"USER_PRIVATE_DATA",
											"USER_ID_KEY", "")
									+ "&access_token="
									+ SharedPrefsUtils.getString2(
											getActivity(),
											"USER_PRIVATE_DATA",
											"ACCESS_TOKEN_KEY", "")
									+ "&product_type=7&device_type=0&version="
									+ InitApp.appVersion);
						} else {
							// A null link ends up here too and is passed to the web view as is.
							intent.putExtra("url", url);
						}
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.in_from_right, R.anim.stay_screen);
					}
				}
			}
		});
		// Advances the banner every 3000 ms.
		topPager.setAutoPlay(true);
		topPager.setInterval(3000);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 当前页为首页时加载行情数据
		if (getActivity() != null
				&& ((MainActivity) getActivity()).viewPager != null
				&& ((MainActivity) getActivity()).viewPager.getCurrentItem() == 0) {
			// Market data is refreshed on resume only while the host's view pager shows page 0.
			// This casts the host to MainActivity, so any other host would throw here.
			loadMarketData(getActivity());
		}

		// The watcher reports home-key and recent-apps presses back to this fragment through the
		// listener methods below.
		adManager = new HomeKeyWatcher(getActivity());
		adManager.setListener(this);
		adManager.startWatch();
		// A home press since the last resume causes a full reload of both banners and the chart.
		if (needReload) {
			loadTopAds(getActivity());
			loadBottomAds(getActivity());
			// 加载行情图表
			showChart();
		}
		// Cleared whether or not a reload ran, so one home press triggers at most one reload.
		needReload = false;
		// Only the top pager gets startPlay; the bottom pager only has auto-play re-enabled.
		topPager.setAutoPlay(true);
		topPager.startPlay();
		bottomPager.setAutoPlay(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unhooks and stops the watcher created in onResume and pauses both banners. This assumes
		// onResume ran first, since adManager is assigned only there.
		adManager.setListener(null);
		adManager.stopWatch();
		topPager.setAutoPlay(false);
		bottomPager.setAutoPlay(false);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Counts consecutive retries of the market request. It is shared across calls and reset on
	 * success or when the code falls back to the cache.
	 */
	private int retryCount = 0;

	/**
	 * 加载行情数据
	 */
	private void loadMarketData(final Activity activity) {
		// setUserVisibleHint can call this before the fragment is attached, when getActivity() is
		// null; that case is a no-op.
		if (activity == null)
			return;
		// 获取行情数据
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			// 加载行情数据
			try {
				// Offline: shows the cached index data without any request; an empty or broken
				// cache throws and is ignored.
				showMarketIndex(SharedPrefsUtils.getString2(activity,
						"USER_PRIVATE_DATA", "INDEX_DATA_KEY",
						""), activity);
			} catch (Exception e1) {

			}
			return;
		}
		// The URL carries product_type and version in its query string directly, with no
		// buildProductUrl step and no user fields.
		t stringRequest = new t(
				0,
				String.format(
						"http://mapi.chemapp.example/chem/4.3/getExponent?product_type=%s&version=%s",
						"7", InitApp.appVersion),
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						try {
							if (activity == null) {
								return;
							}
							// 将新获取的行情指数作为缓存储存起来
							try {
								// Caches the raw response before parsing it, so even a response
								// that later fails to display replaces the cache.
								SharedPrefsUtils.putString2(activity,
										"USER_PRIVATE_DATA",
										"INDEX_DATA_KEY", response);
							} catch (Exception e1) {

							}
							// A success resets the retry budget for the next failure.
							retryCount = 0;

							// 显示行情数据
							showMarketIndex(response, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new p.a_2() {
					@Override
					public void a(u error) {
						try {
							if (activity == null) {
								return;
							}
							// Only errors of type t are retried: up to 2 more attempts 500 ms
							// apart, so at most 3 requests before the cache is used. Other error
							// types go straight to the cache.
							if (error instanceof com.a.a.t) {
								if (retryCount < 2) {
									retryCount++;
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											// The retry uses the fragment's activity at the time
											// it runs, not the captured one; if the fragment is
											// detached by then, loadMarketData returns at once.
											loadMarketData(getActivity());
										}
									}, 500);
									return;
								}
							}
							// Resets the count so that the next cycle of loads gets its full
							// retries again.
							retryCount = 0;
							// 加载缓存数据
							String indexInfo = SharedPrefsUtils.getString2(
									activity, "USER_PRIVATE_DATA",
									"INDEX_DATA_KEY", "");
							// An empty cache fails to parse and is dropped silently by the catch
							// below.
							showMarketIndex(indexInfo, activity);
						} catch (Exception e1) {
						}
					}
				});
		InitApp bidApp = (InitApp) activity.getApplication();
		bidApp.addRequest(stringRequest);
	}

	private void showMarketIndex(String res, Activity activity)
			throws JSONException {
		// Throws JSONException on text that isn't JSON, which every caller catches.
		JSONObject indexObj = new JSONObject(res);
		// yyzb_date is in seconds and is multiplied by 1000 for Date; the label shows month and
		// day with a fixed suffix. A missing field gives 0, which is the epoch date in the
		// device's time zone.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		((TextView) activity.findViewById(R.id.spjrqTv)).setText(format
				.format(new Date(indexObj.optLong("yyzb_date") * 1000))
				+ "收盘价");
		// 获取行情指数信息
		JSONArray indexJsonArray = indexObj.optJSONArray("info");
		// With no info array, or an empty one, only the date label is updated and the index panels
		// keep their old values.
		if (indexJsonArray == null || indexJsonArray.length() <= 0) {
			return;
		}
		JSONObject wtiObj = null;
		JSONObject brentObj = null;
		JSONObject scObj = null;
		JSONObject usdxObj = null;
		JSONObject crbObj = null;
		// Sorts the entries by name into five slots. If a name appears twice, the later entry
		// wins.
		for (int i = 0; i < indexJsonArray.length(); i++) {
			JSONObject indexJson = indexJsonArray.getJSONObject(i);
			// WTI, BRENT, USDX and CRB must match exactly, but SC only has to be contained in the
			// name, and it is tested before USDX and CRB, so any other name containing "SC" also
			// fills the SC slot.
			if ("WTI".equals(indexJson.optString("name"))) {
				// 美原油WTI
				wtiObj = indexJson;
			} else if ("BRENT".equals(indexJson.optString("name"))) {
				// 英原油BRENT
				brentObj = indexJson;
			} else if (indexJson.optString("name").contains("SC")) {
				// 上海原油（SC）
				scObj = indexJson;
			} else if ("USDX".equals(indexJson.optString("name"))) {
				// 美元指数（USDX）
				usdxObj = indexJson;
			} else if ("CRB".equals(indexJson.optString("name"))) {
				// CRB指数（CRB）
				crbObj = indexJson;
			}
		}
		// 显示行情指数信息
		showIndexData(activity, wtiObj, brentObj, scObj);
		// Called with whatever slots were found; an absent USDX or CRB entry leaves a null
		// argument.
		showUsdxCrb(activity, usdxObj, crbObj);
	}

	/**
	 * 显示三种行情指数
	 * 
	 * @param activity
	 * 
	 * @param wtiObj
	 * @param brentObj
	 * @param scObj
	 * @throws JSONException
	 */
	private View showIndexData(Activity activity, JSONObject wtiObj,
			JSONObject brentObj, JSONObject scObj) throws JSONException {
		// 第一个
		View indexView1 = activity.findViewById(R.id.indexDataFirstLayout);
		((TextView) indexView1.findViewById(R.id.changeValueTextView))
				.setText(wtiObj.getString("change"));
		((TextView) indexView1.findViewById(R.id.currentValueTextView))
				.setText(wtiObj.getString("value"));
		((TextView) indexView1.findViewById(R.id.indexNameTextView))
				.setText(wtiObj.getString("name"));
		((TextView) indexView1.findViewById(R.id.changePercentTextView))
				.setText(wtiObj.optString("percent"));
		// Colours follow status. "0" with a change other than "0" gives red with "+" in front of
		// the change and the percent; "1" gives green with "-"; everything else, including status
		// "0" with change "0", gives grey with no sign. Example: status 0, change 1.2 shows "+1.2"
		// in red.
		if ("0".equalsIgnoreCase(wtiObj.getString("status"))
				&& !"0".equals(wtiObj.getString("change"))) {
			((TextView) indexView1.findViewById(R.id.changeValueTextView))
					.setTextColor(Color.parseColor("#E04B49"));
			((TextView) indexView1.findViewById(R.id.currentValueTextView))
					.setTextColor(Color.parseColor("#E04B49"));
			((TextView) indexView1.findViewById(R.id.changePercentTextView))
					.setTextColor(Color.parseColor("#E04B49"));
			((TextView) indexView1.findViewById(R.id.changeValueTextView))
					.setText("+"+wtiObj.getString("change"));
			((TextView) indexView1.findViewById(R.id.changePercentTextView))
					.setText("+"+wtiObj.optString("percent"));
		} else if ("1".equalsIgnoreCase(wtiObj.getString("status"))) {
			((TextView) indexView1.findViewById(R.id.changeValueTextView))
					.setTextColor(Color.parseColor("#259f34"));
			((TextView) indexView1.findViewById(R.id.currentValueTextView))
					.setTextColor(Color.parseColor("#259f34"));
			((TextView) indexView1.findViewById(R.id.changePercentTextView))
					.setTextColor(Color.parseColor("#259f34"));
			((TextView) indexView1.findViewById(R.id.changeValueTextView))
					.setText("-"+wtiObj.getString("change"));
			((TextView) indexView1.findViewById(R.id.changePercentTextView))
					.setText("-"+wtiObj.optString("percent"));

		} else {
			((TextView) indexView1.findViewById(R.id.changeValueTextView))
					.setTextColor(Color.parseColor("#666666"));
			((TextView) indexView1.findViewById(R.id.currentValueTextView))
					.setTextColor(Color.parseColor("#666666"));
			((TextView) indexView1.findViewById(R.id.changePercentTextView))
					.setTextColor(Color.parseColor("#666666"));
		}

		// 第二个
		View indexView2 = activity.findViewById(R.id.indexDataSecondLayout);
		((TextView) indexView2.findViewById(R.id.changeValueSecondTextView))
				.setText(brentObj.getString("change"));
		((TextView) indexView2.findViewById(R.id.currentValueSecondTextView))
				.setText(brentObj.getString("value"));
		((TextView) indexView2.findViewById(R.id.indexNameSecondTextView))
				.setText(brentObj.getString("name"));
		((TextView) indexView2.findViewById(R.id.changePercentSecondTextView))
				.setText(brentObj.optString("percent"));
		// Same status rules as the first panel, applied to the BRENT views.
		if ("0".equalsIgnoreCase(brentObj.getString("status"))
				&& !"0".equals(brentObj.getString("change"))) {
			((TextView) indexView2.findViewById(R.id.changeValueSecondTextView))
					.setTextColor(Color.parseColor("#E04B49"));
			((TextView) indexView2
					.findViewById(R.id.currentValueSecondTextView))
					.setTextColor(Color.parseColor("#E04B49"));
			((TextView) indexView2
					.findViewById(R.id.changePercentSecondTextView))
					.setTextColor(Color.parseColor("#E04B49"));
			((TextView) indexView2.findViewById(R.id.changeValueSecondTextView))
					.setText("+"+brentObj.getString("change"));
			((TextView) indexView2
					.findViewById(R.id.changePercentSecondTextView))
					.setText("+"+brentObj.optString("percent"));
		} else if ("1".equalsIgnoreCase(brentObj.getString("status"))) {
			((TextView) indexView2.findViewById(R.id.changeValueSecondTextView))
					.setTextColor(Color.parseColor("#259f34"));
			((TextView) indexView2
					.findViewById(R.id.currentValueSecondTextView))
					.setTextColor(Color.parseColor("#259f34"));
			((TextView) indexView2
					.findViewById(R.id.changePercentSecondTextView))
					.setTextColor(Color.parseColor("#259f34"));
			((TextView) indexView2.findViewById(R.id.changeValueSecondTextView))
					.setText("-"+brentObj.getString("change"));
			((TextView) indexView2
					.findViewById(R.id.changePercentSecondTextView))
					.setText("-"+brentObj.optString("percent"));
		} else {
			((TextView) indexView2.findViewById(R.id.changeValueSecondTextView))
					.setTextColor(Color.parseColor("#666666"));
			((TextView) indexView2
					.findViewById(R.id.currentValueSecondTextView))
					.setTextColor(Color.parseColor("#666666"));
			((TextView) indexView2
					.findViewById(R.id.changePercentSecondTextView))
					.setTextColor(Color.parseColor("#666666"));
		}

		// 第三个
		View indexView3 = activity.findViewById(R.id.indexDataThreeLayout);
		// The listener is attached again on every refresh and replaces the previous one; it is set
		// even when no SC data exists.
		indexView3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OilNewsActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.stay_screen,
						R.anim.out_to_right);
			}
		});
		// Only this panel tolerates a missing entry; when scObj is null, its views keep their
		// previous text and colour.
		if (scObj != null) {
			((TextView) indexView3.findViewById(R.id.changeValueThreeTextView))
					.setText(scObj.getString("change"));
			((TextView) indexView3.findViewById(R.id.currentValueThreeTextView))
					.setText(scObj.getString("value"));
			((TextView) indexView3.findViewById(R.id.indexNameThreeTextView))
					.setText(scObj.getString("name"));
			((TextView) indexView3
					.findViewById(R.id.changePercentThreeTextView)).setText(scObj
					.optString("percent"));
			// Same status and sign rules as the first two panels.
			if ("0".equalsIgnoreCase(scObj.getString("status"))
					&& !"0".equals(scObj.getString("change"))) {
				((TextView) indexView3.findViewById(R.id.changeValueThreeTextView))
						.setTextColor(Color.parseColor("#E04B49"));
				((TextView) indexView3.findViewById(R.id.currentValueThreeTextView))
						.setTextColor(Color.parseColor("#E04B49"));
				((TextView) indexView3.findViewById(R.id.changePercentThreeTextView))
						.setTextColor(Color.parseColor("#E04B49"));
				((TextView) indexView3.findViewById(R.id.changeValueThreeTextView))
						.setText("+"+scObj.getString("change"));
				((TextView) indexView3
						.findViewById(R.id.changePercentThreeTextView))
						.setText("+"+scObj.optString("percent"));
			} else if ("1".equalsIgnoreCase(scObj.getString("status"))) {
				((TextView) indexView3.findViewById(R.id.changeValueThreeTextView))
						.setTextColor(Color.parseColor("#259f34"));
				((TextView) indexView3.findViewById(R.id.currentValueThreeTextView))
						.setTextColor(Color.parseColor("#259f34"));
				((TextView) indexView3.findViewById(R.id.changePercentThreeTextView))
						.setTextColor(Color.parseColor("#259f34"));
				((TextView) indexView3.findViewById(R.id.changeValueThreeTextView))
						.setText("-"+scObj.getString("change"));
				((TextView) indexView3
						.findViewById(R.id.changePercentThreeTextView))
						.setText("-"+scObj.optString("percent"));
			} else {
				((TextView) indexView3.findViewById(R.id.changeValueThreeTextView))
						.setTextColor(Color.parseColor("#666666"));
				((TextView) indexView3.findViewById(R.id.currentValueThreeTextView))
						.setTextColor(Color.parseColor("#666666"));
				((TextView) indexView3.findViewById(R.id.changePercentThreeTextView))
						.setTextColor(Color.parseColor("#666666"));
			}
		}
		// Always returns null; callers ignore the result.
		return null;
	}

	/**
	 * Fills the USDX and CRB rows. These rows only get colours and never a "+" or "-" prefix, and
	 * they have no percent field.
	 */
	private View showUsdxCrb(Activity activity, JSONObject usdxObj,
			JSONObject crbObj) throws JSONException {
		((TextView) activity.findViewById(R.id.usdxChange)).setText(usdxObj
				.getString("change"));
		((TextView) activity.findViewById(R.id.usdxValue)).setText(usdxObj
				.getString("value"));
		((TextView) activity.findViewById(R.id.usdxId)).setText(usdxObj
				.getString("name"));
		// Status "0" with a non-zero change gives red, "1" gives green, anything else gives grey,
		// the same test as the index panels.
		if ("0".equalsIgnoreCase(usdxObj.getString("status"))
				&& !"0".equals(usdxObj.getString("change"))) {

			((TextView) activity.findViewById(R.id.usdxChange))
					.setTextColor(Color.parseColor("#E04B49"));
			((TextView) activity.findViewById(R.id.usdxValue))
					.setTextColor(Color.parseColor("#E04B49"));
		} else if ("1".equalsIgnoreCase(usdxObj.getString("status"))) {
			((TextView) activity.findViewById(R.id.usdxChange))
					.setTextColor(Color.parseColor("#259f34"));
			((TextView) activity.findViewById(R.id.usdxValue))
					.setTextColor(Color.parseColor("#259f34"));
		} else {
			((TextView) activity.findViewById(R.id.usdxChange))
					.setTextColor(Color.parseColor("#666666"));
			((TextView) activity.findViewById(R.id.usdxValue))
					.setTextColor(Color.parseColor("#666666"));
		}

		((TextView) activity.findViewById(R.id.crbChange)).setText(crbObj
				.getString("change"));
		((TextView) activity.findViewById(R.id.crbValue)).setText(crbObj
				.getString("value"));
		((TextView) activity.findViewById(R.id.crbId)).setText(crbObj
				.getString("name"));
		// The same colour rules again, for the CRB row.
		if ("0".equalsIgnoreCase(crbObj.getString("status"))
				&& !"0".equals(crbObj.getString("change"))) {
			((TextView) activity.findViewById(R.id.crbChange))
					.setTextColor(Color.parseColor("#E04B49"));
			((TextView) activity.findViewById(R.id.crbValue))
					.setTextColor(Color.parseColor("#E04B49"));
		} else if ("1".equalsIgnoreCase(crbObj.getString("status"))) {
			((TextView) activity.findViewById(R.id.crbChange))
					.setTextColor(Color.parseColor("#259f34"));
			((TextView) activity.findViewById(R.id.crbValue))
					.setTextColor(Color.parseColor("#259f34"));
		} else {
			((TextView) activity.findViewById(R.id.crbChange))
					.setTextColor(Color.parseColor("#666666"));
			((TextView) activity.findViewById(R.id.crbValue))
					.setTextColor(Color.parseColor("#666666"));
		}
		// Always returns null, like showIndexData.
		return null;
	}

	private void loadBottomAds(final Activity activity) {
		// Sends only product_type, with no device type or user fields.
		String url = "http://mapi.chemapp.example/chem/4.3/tailadv?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_type", "7");
		InitApp app = (InitApp) activity.getApplication();
		url = InitApp.buildProductUrl(url, params, true);
		// Unlike the top banner, the response is cached as the raw string without parsing it
		// first, and showBottomAds handles its own parse errors.
		PriorityRequest stringRequest = new PriorityRequest(0,
				url, new p.b_2<String>() {
					@Override
					public void a(String response) {
						if (activity != null) {
							// 储存广告位图
							try {
								// Storing before display means an unparsable response still
								// overwrites the last good cache.
								SharedPrefsUtils.putString2(activity,
										"USER_PRIVATE_DATA",
										"BOTTOM_AD_DATA_KEY",
										response);
							} catch (Exception ee) {
							}
							// 显示广告位图
							showBottomAds(response, activity);
						}
					}
				}, new p.a_2() {
					@Override
					public void a(u error) {
						// Falls back to the cached string; showBottomAds catches a parse failure
						// of an empty cache.
						if (activity != null) {
							try {
								// 加载缓存数据
								String contentCache = SharedPrefsUtils
										.getString2(activity,
												"USER_PRIVATE_DATA",
												"BOTTOM_AD_DATA_KEY", "");
								showBottomAds(contentCache, activity);
							} catch (Exception ee) {
							}
						}
					}
				});
		InitApp initApp = (InitApp) activity.getApplication();
		initApp.addRequest(stringRequest);
	}

	/**
	 * 显示底层广告
	 * 
	 * @param activity
	 * 
	 * @param str
	 */
	private void showBottomAds(String str, final Activity activity) {
		// Cleared before parsing, so a response that fails to parse leaves both lists empty.
		bottomImageViews.clear();
		bottomAdList.clear();
		try {
			JSONObject res = new JSONObject(str);
			// Requires both info.meeting and info.zhuanti objects; if either is missing,
			// getJSONObject throws and the catch below only prints the stack trace.
			JSONObject meetingObj = res.getJSONObject("info").getJSONObject(
					"meeting");
			String url1 = meetingObj.optString("imgurl_long");
			String id = meetingObj.optString("id");
			String title = meetingObj.optString("title");

			NewsItem item1 = new NewsItem();
			item1.setImageUrl(url1);// 存入图片url
			item1.setId(id);// 存入唯一id
			item1.setTitle(title);// 存入图片标题
			item1.setState("1");// 跳转需要标识为1

			// 加入到集合中
			bottomAdList.add(item1);

			JSONObject zhuantiObj = res.getJSONObject("info").getJSONObject(
					"zhuanti");
			String url2 = zhuantiObj.optString("imgurl_long");
			String zhuantiId = zhuantiObj.optString("id");
			String zhuantiTitle = zhuantiObj.optString("title");
			// Captured as final so the click handler can attach it to special-topic clicks; "0" if
			// the type key is absent.
			final String zhuantType = zhuantiObj.has("type") ? zhuantiObj
					.optString("type") : "0"; // 专题类型，默认为0

			NewsItem item2 = new NewsItem();
			item2.setImageUrl(url2);// 存入图片url
			item2.setId(zhuantiId);// 存入唯一id
			item2.setTitle(zhuantiTitle);// 存入图片标题
			item2.setState("0");// 跳转需要标识为0

			// 加入到集合中
			bottomAdList.add(item2);

			// Padding for looping with two entries [meeting, zhuanti]: last, all items, first,
			// which gives zhuanti, meeting, zhuanti, meeting.
			bottomImageViews.add(BannerImageLoader.loadBannerImage(activity,
					item2.getImageUrl()));
			bottomImageViews.add(BannerImageLoader.loadBannerImage(activity,
					item1.getImageUrl()));
			bottomImageViews.add(BannerImageLoader.loadBannerImage(activity,
					item2.getImageUrl()));
			bottomImageViews.add(BannerImageLoader.loadBannerImage(activity,
					item1.getImageUrl()));

			bottomPager.setCycle(true);
			bottomPager.setIndicatorIcons(R.drawable.ic_image_unselected2,
					R.drawable.ic_image_selected2);

			// Every click opens the same tail-ad content URL, built from the item id and its state
			// parsed as an int, so meeting items send adv_type 1 and special-topic items send 0.
			bottomPager.setData(bottomImageViews, bottomAdList, new CycleViewPager.OnImageClickListener() {
				@Override
				public void onImageClick(NewsItem item, int position,
						View imageView) {

					// As with the top banner, clicks only act while cycle mode is on.
					if (bottomPager.isCycle()) {
						Intent intent = new Intent(activity,
								WebviewActivity.class);
						// 统一加入标题
						intent.putExtra("title", item.getTitle());
						// 统一加入url
						intent.putExtra(
								"url",
								String.format(
										"http://mapi.chemapp.example/chem/4.3/tailadvcontent?adv_id=%s&adv_type=%s",
										item.getId(),
										Integer.parseInt(item.getState())));
						// 专题广告加入专题类型字段
						if (item.getState().equals("0")) {
							// zhuantType is added only for state "0", the special-topic entry.
							intent.putExtra("zhuantType", zhuantType);
						}
						// Logs the StatService event after starting the activity, not before.
						intent.putExtra("flag", "1");
						// 跳转到指定的WebviewActivity界面
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.in_from_right, R.anim.stay_screen);

						StatService.onEvent(getActivity(),
								"home_bottom_picture", "首页-底部广告栏");
					}

				}
			});
			// Same 3000 ms auto-advance as the top banner.
			bottomPager.setAutoPlay(true);
			bottomPager.setInterval(3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the URI to the host activity only while attached; otherwise it does nothing.
	 */
	public void dispatchInteraction(Uri uri) {
		if (listener != null) {
			listener.onInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host has to implement OnFragmentInteractionListener; otherwise attaching fails
			// with a ClassCastException that names the activity.
			listener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference after detach makes dispatchInteraction a no-op.
		listener = null;
	}

	@Override
	public void onHomePressed() {
		// Only sets the flag; the reload itself waits for the next onResume.
		if (!needReload) {
			needReload = true;
		}
	}

	@Override
	public void onRecentAppsPressed() {
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment.
	 */
	public interface OnFragmentInteractionListener {
		public void onInteraction(Uri uri);
	}

	public void showPermissionDialog() {
		// Delegates to MainActivity only while attached, and casts the host to that type.
		if (getActivity() != null) {
			((MainActivity) getActivity()).showNoPermissionDialog();
		}
	}

	public void onEvent(TopEventTag tag) {
		// Scrolls the page to the top 100 ms after the event; this needs scrollView, which is set
		// in onCreateView.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 100);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible triggers a market refresh; when this runs before attach, loadMarketData
		// sees a null activity and returns.
		if (isVisibleToUser) {
			// 当前Fragment可见，加载首页刷新行情数据
			loadMarketData(getActivity());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 注销事件总线
		b.a.a.c.a().d(this);
	}

	/**
	 * 加载行情图表
	 */
	private void showChart() {
		// 加载Fragment到页面上
		RankingFragment rankingFragment = new RankingFragment();
		// Each call puts a new RankingFragment into chart_content, replacing the one placed by the
		// previous call.
		getChildFragmentManager().beginTransaction()
		.replace(R.id.chart_content, rankingFragment)
		.commit();
	}

}
