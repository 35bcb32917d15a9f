/*
 * Shows a pull-to-refresh, paged list of gifts for the category passed in the fragment arguments.
 * For the "all" category it also puts a looping, auto-advancing image slider of recommended items
 * above the list. Each resume and each pull reloads the first page through loadAllGifts or
 * loadGiftsByType, and scrolling to the end asks for the page after the last loaded gift id. Both
 * loaders check the stored session and the network first, send the stored user fields, and fill
 * giftList, which GoodsGridAdapter renders. In the "all" reply the recommendation array also
 * rebuilds slideViews for SlideAdapter, and a Handler advances the pager on a delayed message that
 * the page listener and lifecycle methods reschedule or cancel.
 */
package com.meltalia.integral.mymodule.app2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ae;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.g.a.b.c_2;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.adapter.GoodsGridAdapter;
import com.meltalia.integral.mymodule.app2.adapter.ViewPagerAdapter;
import com.meltalia.integral.mymodule.app2.activity.IntegralParadActivity;
import com.meltalia.integral.mymodule.app2.bean.DataHolder;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeCrashActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeInfoActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeObjectActivity;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.ImageLoaderHelper;
import com.meltalia.integral.mymodule.app2.util.LoginLauncher;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.SignUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.view.PtrHTFrameLayout;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment showing a list of gifts. Use the {@link #newInstance} factory
 * method to create an instance of this fragment.
 */
public class GiftListFragment extends BaseFragment {
	/**
	 * Bundle key under which newInstance stores the category that onCreate reads back.
	 */
	private static final String ARG_PARAM1 = "param1";
	/**
	 * Sent as the request type. The value "all" selects the combined reply shape and enables the
	 * slider header; any other value loads only that type.
	 */
	private String category;
	/**
	 * The only message the slide handler posts or removes; each one advances the pager by one
	 * page.
	 */
	private static final int MSG_SLIDE = 1;
	/**
	 * Pager index of the first real slide, because in the looped layout index 0 holds the copy of
	 * the last one.
	 */
	private static final int START_PAGE = 1;
	/**
	 * Static, so it is shared by every instance of this fragment. onStop clears it, onResume sets
	 * it, and the handler moves the pager only while it is true.
	 */
	private static boolean autoSlide = true;
	private View rootView;
	c_2 imageOptions;
	private RelativeLayout headSlideLayout;
	private ViewPager headSlidePager;
	private ListView giftListView;
	private GoodsGridAdapter giftAdapter;
	private PtrHTFrameLayout refreshLayout;
	private LoadMoreListViewContainer loadMoreContainer;
	private RelativeLayout errorLayout;

	/**
	 * Filled from ActivityUtils.getScreenSize in setupSlider; only its first two entries are read.
	 */
	int[] screenSize = null;
	/**
	 * The ratio 300 / 640 = 0.46875 sets the slider height relative to the screen value used in
	 * setupSlider.
	 */
	float designWidth = 300;
	float designHeight = 640 ;
	private ArrayList<View> slideViews = null;
	private ViewPagerAdapter loader = null;
	private static final int SLIDE_DELAY_MS = 2000;
	/**
	 * Created in setupSlider, so it exists only for the "all" category; every use outside the
	 * slider sits behind that same category check or a null check.
	 */
	private Handler slideHandler;
	/**
	 * Index of the real slide the pager should rest on, kept within 1..slideCount by the page
	 * listener.
	 */
	private int currentSlide = START_PAGE;
	private boolean firstLoad = true;
	private SlideAdapter slideAdapter = null;

	/**
	 * Backing list shared with giftAdapter. A first-page reply clears it, a later page appends to
	 * it, and the id of its last element drives paging.
	 */
	private List<DataHolder> giftList = null;
	private List<DataHolder> recommendList = null;
	/**
	 * Number of real slides: the view count minus the two wrap copies when looping, or 1 for a
	 * single slide. It stays 3 until a reply sets it.
	 */
	private int slideCount = 3;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @return A new instance of fragment GiftListFragment.
	 */
	public static GiftListFragment newInstance(String param1) {
		GiftListFragment fragment = new GiftListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		fragment.setArguments(args);
		return fragment;
	}

	public GiftListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the category stays null, so no "all" branch is taken and loads go by
		// type with a null type value.
		if (getArguments() != null) {
			category = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(AppResources.layout.fragment_inter_good, container, false);
		// Looked up before setupViews so the load methods can swap it in when the network is
		// missing or a request fails.
		errorLayout = (RelativeLayout) rootView
				.findViewById(AppResources.id.errorContainer);
		setupViews(rootView);
		return rootView;
	}

	private void setupViews(View rootView) {
		setupList(rootView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView and before onResume starts the first load, so imageOptions is
		// already set when slides are added from a reply.
		ImageLoaderHelper.initImageLoader(getActivity()
				.getApplicationContext());
		imageOptions = new c_2.a_2()
				.b(true).d(true).e(true)
				.a(Bitmap.Config.ARGB_8888).d();
	}

	private void setupSlider(View headerView) {
		screenSize = ActivityUtils.getScreenSize(getActivity());
		// If the helper reports zero for the first entry, both entries fall back to 800 and 480,
		// so the slider height below is never zero.
		if (screenSize[0] == 0) {
			screenSize[0] = 800;
			screenSize[1] = 480;
		}
		headSlidePager = (ViewPager) headerView
				.findViewById(AppResources.id.headSlideImagePager);
		float percent = designWidth / designHeight;
		// For example, with the fallback second entry of 480 this gives 480 * 0.46875 = 225,
		// truncated to 225 pixels in the layout params.
		float slideHeight = screenSize[1] * percent;
		headSlidePager.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) slideHeight));
		slideViews = new ArrayList<View>();
		// The adapter keeps this same list object, so adds and clears on slideViews change what
		// its count and page methods return.
		slideAdapter = new SlideAdapter(slideViews);
		headSlidePager.setAdapter(slideAdapter);
		headSlidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// page selected
			@Override
			public void onPageSelected(int pos) {
				Log.e("eeee", "1111====" + pos);
				// With three real items the views are [C, A, B, C, A] and slideCount is 3.
				// Selecting 4 (the copy of A) maps to 1, selecting 0 (the copy of C) maps to 3,
				// and 1 to 3 stay as they are.
				if (pos > slideCount) {
					currentSlide = 1;
				} else if (pos < START_PAGE) {
					currentSlide = slideCount;
				} else {
					currentSlide = pos;
				}

				// A pending advance is dropped and a single new one is posted 2000 ms later, so a
				// manual swipe restarts the timer instead of stacking a second message. Only a
				// looped list of more than three views auto-advances.
				if (slideHandler.hasMessages(MSG_SLIDE)) {
					slideHandler.removeMessages(MSG_SLIDE);
				}
				if (slideViews.size() > 3) {
					slideHandler.sendEmptyMessageDelayed(MSG_SLIDE,
							SLIDE_DELAY_MS);
				}
			}

			// page scrolled
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// scroll state changed
			@Override
			public void onPageScrollStateChanged(int state) {
				// 0: idle, jump to the real page behind a looping duplicate
				if (state == 0) {
					// The jump uses no animation, so moving from a wrap copy to the real page it
					// mirrors is not seen.
					headSlidePager.setCurrentItem(currentSlide, false);
				}
			}
		});
		// Built with the looper of the calling thread; setupSlider runs from onCreateView, so it
		// is the main thread. The animated advance fires onPageSelected, which posts the next
		// message, so the slider keeps cycling until messages are removed or autoSlide is false.
		slideHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (autoSlide) {
					headSlidePager.setCurrentItem(currentSlide + 1, true);
				}
				// Returning true marks the message as handled.
				return true;
			}
		});
	}

	private void setupList(View rootView) {
		// Fresh lists on every view creation; the adapter created at the end of this method wraps
		// giftList.
		giftList = new ArrayList<DataHolder>();
		recommendList = new ArrayList<DataHolder>();
		giftListView = (ListView) rootView.findViewById(AppResources.id.newsListView);
		// The header is inflated without a parent and added before setAdapter is called below,
		// which older ListView versions require.
		if ("all".equals(category)) {
			View headView = LayoutInflater.from(getActivity()).inflate(
					AppResources.layout.headview_integral, null);
			headSlideLayout = (RelativeLayout) headView
					.findViewById(AppResources.id.slideImagePagerRL);
			giftListView.addHeaderView(headView);
			setupSlider(headView);
		}
		// for Ultra Pull To Refresh
		refreshLayout = (PtrHTFrameLayout) rootView
				.findViewById(AppResources.id.pullRefreshContainer);
		if ("all".equals(category)) {
			// The header pager exists only in the "all" category, so only then is it handed to the
			// refresh container.
			refreshLayout.setViewPager(headSlidePager);
		}
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setLastUpdateTimeKey(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm").format(new Date()));
		refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.e() {

			// whether the content can be pulled down
			@Override
			public boolean a(in.srain.cube.views.ptr.d frame, View content,
					View header) {
				return in.srain.cube.views.ptr.c_2.b(frame,
						giftListView, header);
			}

			// refresh started
			@Override
			public void a(in.srain.cube.views.ptr.d frame) {
				// Resets the load-more footer to a non-empty, has-more state before page one
				// reloads. loadMoreContainer is assigned later in this method, but this handler
				// only runs after setup has finished.
				loadMoreContainer.loadMoreFinish(false, true);
				if ("all".equals(category)) {
					// A null lastId means a first-page load, so the reply clears the lists before
					// filling them.
					loadAllGifts(null);
				} else {
					loadGiftsByType(category, null);
				}
			}
		});

		loadMoreContainer = (LoadMoreListViewContainer) rootView
				.findViewById(AppResources.id.loadMoreListViewContainer);
		((IntegralParadActivity) getActivity()).setupLoadMore(loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.e() {
			// load the next page after the last loaded id
			@Override
			public void a(in.srain.cube.views.loadmore.a_2 container) {
				if ("all".equals(category)) {
					// Paging starts only once more than one gift is listed. The last gift's id, as
					// a string, becomes the id parameter; for example, a last id of 57 sends "57".
					if (giftList.size() > 1) {
						loadAllGifts(""
								+ giftList.get(giftList.size() - 1).getId());
					}
				} else {
					if (giftList.size() > 1) {
						loadGiftsByType(category,
								""
										+ giftList.get(giftList.size() - 1)
												.getId());
					}
				}
			}
		});

		// The adapter reads giftList directly, so the load callbacks change it in place and then
		// notify the adapter.
		giftAdapter = new GoodsGridAdapter(getActivity(), giftList);
		giftListView.setAdapter(giftAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On each return to the foreground the flag is set again, any stale message is dropped,
		// and a new one is posted only when the looped copies exist.
		if ("all".equals(category)) {
			autoSlide = true;
			slideHandler.removeMessages(MSG_SLIDE);
			if (slideViews.size() > 3) {
				slideHandler.sendEmptyMessageDelayed(MSG_SLIDE, SLIDE_DELAY_MS);
			}
		}
		// Every resume reloads the first page, so returning from another activity shows fresh
		// data.
		if ("all".equals(category)) {
			loadAllGifts(null);
		} else {
			loadGiftsByType(category, null);
		}
	}

	@Override
	public void onPause() {
		if ("all".equals(category)) {
			// Pending advances are removed here only while autoSlide is still set; onStop removes
			// them unconditionally.
			if (autoSlide) {
				slideHandler.removeMessages(MSG_SLIDE);
			}
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		if ("all".equals(category)) {
			// Clearing the static flag stops any advance that is still queued from moving the
			// pager after the fragment stops.
			autoSlide = false;
			if (slideHandler != null) {
				slideHandler.removeMessages(MSG_SLIDE);
			}
		}
	}

	private void loadAllGifts(final String lastId) {
		// Callbacks can fire after detach, so a missing activity ends the call before any
		// preference or view access.
		if (getActivity() == null) {
			return;
		}
		// An invalid session shows a dialog instead of loading. Its cancel button clears the
		// stored login and closes the activity; its re-login button also opens the login screen
		// through LoginLauncher before closing.
		if (!PrefsUtils.isSessionValid(getActivity())) {// if session not valid
														// return
			DialogUtils.showDialogWithCallbacks(getActivity(),
					"您的账号已在其他设备登录", null, "取消", "重新登录", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PrefsUtils.clearLoginInfo(getActivity());
							getActivity().finish();
						}

					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PrefsUtils.clearLoginInfo(getActivity());
							LoginLauncher.launch(getActivity(),
									"com.meltalia.integral.login");
							getActivity().finish();
						}

					}, null, false);
			return;
		}

		// Without a network the error view replaces the refresh container. Its retry reloads page
		// one and calls refresh on the host activity; type 3 goes to showErrorByType here, and
		// type 0 is used for a failed request.
		if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
			errorLayout.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			showErrorByType(errorLayout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAllGifts(null);
					((IntegralParadActivity) getActivity()).refresh();
				}
			}, 3);
			return;
		}
		// Each user field comes from the USER_PRIVATE_DATA preferences, with an empty string when
		// it is missing.
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("user_id", PrefsUtils.getString(getActivity(),
				"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		requestParams.put("user_name", PrefsUtils.getString(getActivity(),
				"USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
		requestParams.put("product_type", PrefsUtils.getString(getActivity(),
				"USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY",
				""));
		requestParams.put("access_token", PrefsUtils.getString(getActivity(),
				"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		requestParams.put("type", "all");

		// The id parameter is sent only for later pages, so page one omits it.
		if(lastId != null) {
			requestParams.put("id", lastId);
		}
		
		// SignUtils.sign builds the request URL from the endpoint and the whole parameter map, so
		// every parameter must be in the map before this call.
		String url = SignUtils.sign(ApiUrls.GIFT_LIST_URL, requestParams, true);
		// method 0: GET
		t request = new t(0, url,
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						// Any reply, even one with an error code, ends the refresh indicator and
						// swaps the error view back for the list.
						refreshLayout.refreshComplete();
						errorLayout.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						try {
							Log.e("allGiftResponse:", response);
							JSONObject result = new JSONObject(response);
							if (lastId == null) {
								giftList.clear();
								recommendList.clear();
								giftAdapter.notifyDataSetChanged();
							}
							// Slides are rebuilt from the tj_list of every reply, later pages
							// included, so the slider follows the latest reply.
							slideViews.clear();
							slideAdapter.c();
							// Code "0" means success, and info is an object holding the gift_list
							// and tj_list arrays.
							if ("0".equalsIgnoreCase(result.getString("code"))) {
								JSONObject infoArray = result
										.getJSONObject("info");
								JSONArray giftArray = infoArray
										.getJSONArray("gift_list");
								JSONArray recommendArray = infoArray.getJSONArray("tj_list");
								for (int i = 0; i < recommendArray.length(); i++) {
									JSONObject item = recommendArray
											.getJSONObject(i);
									DataHolder dataHolder = new DataHolder();
									dataHolder.setId(item.getInt("id"));
									dataHolder.setType(item.getString("type"));
									dataHolder.setImgTj(item
											.getString("img_tj"));
									dataHolder.setImgBig(item
											.getString("img_big"));
									dataHolder.setImgSmall(item
											.getString("img_small"));
									dataHolder.setScore(item.getString("score"));
									dataHolder.setName(item.getString("name"));
									dataHolder.setBrand(item
											.getString("brand"));

									recommendList.add(dataHolder);

									String type = item.getString("type");
									String id = item.getString("id");

									// setup imageList
									if (recommendArray.length() > 1 && i == 0) {
										// 设置循环图片：1是实际的第一张，n是实际的第n张，0是实际的最后一张，n+1是实际的第一张
										addSlideItem(recommendArray
												.getJSONObject(
														recommendArray.length() - 1)
												.getString("type"),
												recommendArray.getJSONObject(
														recommendArray.length() - 1)
														.getString("id"),
												recommendArray
														.getJSONObject(recommendArray
																.length() - 1)
														.getString("img_tj"));

									}
									// Slides follow array order. For example, [A, B, C] yields [C,
									// A, B, C, A], while a single item gets no copies and yields
									// one slide.
									addSlideItem(type, id,
											item.getString("img_tj"));
									if (recommendArray.length() > 1
											&& i == recommendArray.length() - 1) {
										addSlideItem(
												recommendArray
														.getJSONObject(0)
														.getString("type"),
												recommendArray.getJSONObject(0)
														.getString("id"),
												recommendArray.getJSONObject(0)
														.getString("img_tj"));
									}
								}

								// More than three views means at least two real items plus their
								// wrap copies, so slideCount drops the two copies and the pager
								// parks on the first real slide. A single item shows at index 0
								// without looping. With no items the header visibility is left
								// unchanged.
								if (slideViews.size() > 3) {
									headSlideLayout
											.setVisibility(RelativeLayout.VISIBLE);
									slideCount = slideViews.size() - 2;
									slideAdapter.c();
									headSlidePager.setCurrentItem(START_PAGE, false);
								}else if(slideViews.size() == 1) {
									headSlideLayout
											.setVisibility(RelativeLayout.VISIBLE);
									slideCount = slideViews.size();
									slideAdapter.c();
									headSlidePager.setCurrentItem(0, false);
									
								}
								
								// Gifts are parsed into a separate list and appended only after
								// the whole array parses. Unlike the recommendation scores, each
								// score gets the suffix "积分".
								List<DataHolder> dataList = new ArrayList<DataHolder>();
								for (int i = 0; i < giftArray.length(); i++) {
									JSONObject item = giftArray
											.getJSONObject(i);
									DataHolder dataHolder = new DataHolder();
									dataHolder.setId(item.getInt("id"));
									dataHolder.setType(item.getString("type"));
									dataHolder.setImgTj(item
											.getString("img_tj"));
									dataHolder.setImgBig(item
											.getString("img_big"));
									dataHolder.setImgSmall(item
											.getString("img_small"));
									dataHolder.setScore(item.getString("score")
											+ "积分");
									dataHolder.setName(item.getString("name"));
									dataHolder.setBrand(item
											.getString("brand"));

									dataList.add(dataHolder);
								}

								for (int i = 0; i < dataList.size(); i++) {
									giftList.add(dataList.get(i));
								}

								// The first flag marks an empty list. More pages are expected only
								// when this reply brought at least ten gifts: 10 new items means
								// more pages, 7 means none.
								loadMoreContainer.loadMoreFinish(
										giftList.isEmpty(),
										!giftList.isEmpty()
												&& dataList.size() >= 10);
								giftAdapter.notifyDataSetChanged();
							} else if ("1011".equalsIgnoreCase(result
									.getString("code"))
									|| "1012".equalsIgnoreCase(result
											.getString("code"))) {
								// Codes 1011 and 1012 show the server's msg in the same cancel or
								// re-login dialog. On a first-page load the lists are already
								// empty by this point.
								DialogUtils.showDialogWithCallbacks(
										getActivity(), result.getString("msg"),
										null, "取消", "重新登录",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PrefsUtils
														.clearLoginInfo(getActivity());
												getActivity().finish();
											}

										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PrefsUtils
														.clearLoginInfo(getActivity());
												LoginLauncher
														.launch(getActivity(),
																"com.meltalia.integral.login");
												getActivity().finish();
											}

										}, null, false);
							}
						} catch (Exception e) {
							// A parse failure, such as a missing key, adds none of this page's
							// gifts, refreshes both adapters and keeps load-more marked as having
							// more.
							Log.e("aaa", String.valueOf(e.getMessage()));
							e.printStackTrace();
							slideAdapter.c();
							giftAdapter.notifyDataSetChanged();
							loadMoreContainer.loadMoreFinish(giftList.isEmpty(), true);
						}

					}
				}, new p.a_2() {
					@Override
					public void a(u error) {
						// The error view replaces the list, and its retry reloads page one.
						if (getActivity() == null) {
							return;
						}
						errorLayout.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
						showErrorByType(errorLayout, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadAllGifts(null);
							}
						}, 0);
					}
				});
		RequestHelper.add(request, getActivity());
	}

	/**
	 * Same checks and parameters as loadAllGifts, but the type is the given category and the
	 * reply's info is itself the gift array, with no recommendations or slides.
	 */
	private void loadGiftsByType(String category, final String lastId) {
		if (getActivity() == null) {
			return;
		}
		if (!PrefsUtils.isSessionValid(getActivity())) {// if session not valid
														// return
			DialogUtils.showDialogWithCallbacks(getActivity(),
					"您的账号已在其他设备登录", null, "取消", "重新登录", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PrefsUtils.clearLoginInfo(getActivity());
							getActivity().finish();
						}

					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PrefsUtils.clearLoginInfo(getActivity());
							LoginLauncher.launch(getActivity(),
									"com.meltalia.integral.login");
							getActivity().finish();
						}

					}, null, false);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
			errorLayout.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			showErrorByType(errorLayout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the field rather than the parameter it shadows; every caller in this
					// class passes that same field.
					loadGiftsByType(GiftListFragment.this.category, null);
					((IntegralParadActivity) getActivity()).refresh();
				}
			}, 3);
			return;
		}

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("user_id", PrefsUtils.getString(getActivity(),
				"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		requestParams.put("user_name", PrefsUtils.getString(getActivity(),
				"USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
		requestParams.put("product_type", PrefsUtils.getString(getActivity(),
				"USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY",
				""));
		requestParams.put("access_token", PrefsUtils.getString(getActivity(),
				"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));

		requestParams.put("type", category);
		if(lastId != null) {
			requestParams.put("id", lastId);
		}

		String url2 = SignUtils.sign(ApiUrls.GIFT_LIST_URL, requestParams, true);
		// method 0: GET
		t request2 = new t(0, url2,
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						refreshLayout.refreshComplete();
						errorLayout.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						try {
							Log.e("otherGiftResponse:", response);
							JSONObject result = new JSONObject(response);
							// A first-page load clears only giftList, because recommendations and
							// slides belong to the "all" reply.
							if (lastId == null) {
								giftList.clear();
								giftAdapter.notifyDataSetChanged();
							}
							if ("0".equalsIgnoreCase(result.getString("code"))) {

								JSONArray giftArray = result
										.getJSONArray("info");
								List<DataHolder> dataList = new ArrayList<DataHolder>();
								for (int i = 0; i < giftArray.length(); i++) {
									JSONObject item = giftArray
											.getJSONObject(i);
									DataHolder dataHolder = new DataHolder();
									dataHolder.setId(item.getInt("id"));
									dataHolder.setType(item.getString("type"));
									dataHolder.setImgTj(item
											.getString("img_tj"));
									dataHolder.setImgBig(item
											.getString("img_big"));
									dataHolder.setImgSmall(item
											.getString("img_small"));
									dataHolder.setScore(item.getString("score")
											+ "积分");
									dataHolder.setName(item.getString("name"));
									dataHolder.setBrand(item
											.getString("brand"));

									dataList.add(dataHolder);
								}

								for (int i = 0; i < dataList.size(); i++) {
									giftList.add(dataList.get(i));
								}

								// Same paging rule as the "all" loader: more pages are expected
								// only after a reply of ten or more gifts.
								loadMoreContainer.loadMoreFinish(
										giftList.isEmpty(),
										!giftList.isEmpty()
												&& dataList.size() >= 10);
								giftAdapter.notifyDataSetChanged();
							} else if ("1011".equalsIgnoreCase(result
									.getString("code"))
									|| "1012".equalsIgnoreCase(result
											.getString("code"))) {
								DialogUtils.showDialogWithCallbacks(
										getActivity(), result.getString("msg"),
										null, "取消", "重新登录",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PrefsUtils
														.clearLoginInfo(getActivity());
												getActivity().finish();
											}

										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PrefsUtils
														.clearLoginInfo(getActivity());
												LoginLauncher
														.launch(getActivity(),
																"com.meltalia.integral.login");
												getActivity().finish();
											}

										}, null, false);
							}
						} catch (Exception e) {
							// As in the "all" loader, a failure appends none of this page's gifts
							// and leaves load-more open.
							e.printStackTrace();
							giftAdapter.notifyDataSetChanged();
							loadMoreContainer.loadMoreFinish(giftList.isEmpty(), true);
						}
					}
				}, new p.a_2() {
					@Override
					public void a(u error) {
						if (getActivity() == null) {
							return;
						}
						errorLayout.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
						showErrorByType(errorLayout, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadGiftsByType(GiftListFragment.this.category,
										null);
							}
						}, 0);
					}
				});
		RequestHelper.add(request2, getActivity());
	}

	private void addSlideItem(final String type, final String id,
			String imageUrl) {
		// Each call appends one slide, so callers must add slides in pager order, because a
		// slide's pager index is its list index.
		ImageView slideItem = new ImageView(getActivity());
		slideItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
		slideItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a valid session a tap opens login. Otherwise the type (sw, xj or zx)
				// picks the target activity, and the item id, as a string, goes in the giftId
				// extra.
				if (!PrefsUtils.isSessionValid(getActivity())) {
					LoginLauncher.launch(getActivity(),
							"com.meltalia.integral.login");
				} else {
					Intent intent = new Intent();
					if ("sw".equals(type)) {
						intent.setClass(getActivity(),
								ExchangeObjectActivity.class);
					} else if ("xj".equals(type)) {
						intent.setClass(getActivity(),
								ExchangeCrashActivity.class);
					} else if ("zx".equals(type)) {
						intent.setClass(getActivity(),
								ExchangeInfoActivity.class);
					}
					intent.putExtra("giftId", id);
					startActivity(intent);
				}
			}
		});
		// The view joins the list before its image is requested, keeping list order equal to call
		// order.
		slideViews.add(slideItem);
		ImageLoaderHelper.getImageLoader().a(imageUrl, slideItem,
				imageOptions, new com.g.a.b.f.a_2() {

					@Override
					public void a(String imageUri, View view) {
					}

					@Override
					public void a(String imageUri, View view,
							com.g.a.b.a.b_2 failReason) {
					}

					@Override
					public void a(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void b(String imageUri, View view) {
					}
				});
	}

	/**
	 * Pager adapter over the fragment's slideViews list, where each page's key object is the view
	 * itself.
	 */
	public class SlideAdapter extends ae {
		private ArrayList<View> slideViews;

		public SlideAdapter(ArrayList<View> slideViews) {
			this.slideViews = slideViews;
		}

		@Override
		public int b() {
			// A live count of the shared list, so it changes whenever the fragment adds or clears
			// slides.
			return slideViews.size();
		}

		@Override
		public boolean a(View view, Object object) {
			// Pages match their keys only by identity, because each key is the page view.
			return view == object;
		}

		// -2: position none, so every page is rebuilt on data change
		@Override
		public int a(Object object) {
			// Returning -2 for every page is what makes each page get rebuilt, through the remove
			// and add methods below, when the data changes.
			return -2;
		}

		@Override
		public void a(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object a(ViewGroup container, int position) {
			((ViewPager) container).addView(slideViews.get(position));
			return slideViews.get(position);
		}

		@Override
		public void a(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable a() {
			return null;
		}

		@Override
		public void a(ViewGroup container) {
			super.a(container);
		}

		@Override
		public void b(ViewGroup container) {
			super.b(container);
		}
	}
}
