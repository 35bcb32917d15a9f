/*
 * Shows news columns for one chosen product and lets the user pick that product from a drop-down
 * menu that can be searched by name. The permission JSON, first the copy cached in preferences and
 * later a fresh server reply, is parsed into site groups and their products. sites and
 * productsBySite hold what the menu shows, and allSites and allProductsBySite keep the full set
 * for searching and restoring. Choosing a product loads its column list from the server into the
 * pager and tab strip, adding a price tab for sites listed in priceSiteIds. A calendar popup sets
 * selectedDate and hands it in a TextEvent to c.a().e whenever the visible page is a
 * NewsListFragment.
 */
package com.meltalia.news.huagong.activity.news;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ak;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.c;

import com.a.a.i;
import com.a.a.p;
import com.a.a.u;
import com.astuetz.PagerSlidingTabStripWithArrow;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.search.SearchAndOrderActivity;
import com.meltalia.news.huagong.adapter.FoundOrderExpandableAdapter;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.model.ProductCategory2;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.event.TextEvent;
import com.meltalia.news.huagong.fragments.callback.HomeFragment;
import com.meltalia.news.huagong.fragments.list.ChemPriceWebFragment;
import com.meltalia.news.huagong.fragments.list.NewsListFragment;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.ClearEditText;
import com.meltalia.news.huagong.view.CollectViewPager;
import com.meltalia.news.huagong.view.KCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 资讯模块
 * 
 */
public class NewsActivity extends BaseNewsActivity implements
		PagerSlidingTabStripWithArrow.b_2, HomeFragment.OnFragmentInteractionListener {

	// 一个父item：产品分类和对应的所有子item：具体产品分类
	private FoundOrderExpandableAdapter groupAdapter;
	/**
	 * Site groups the menu shows right now; a search replaces them with only the groups that have
	 * matches.
	 */
	private List<ProductCategory2> sites = new ArrayList<ProductCategory2>();
	/**
	 * Products the menu shows, keyed by site id as a string and narrowed by search in the same way
	 * as sites.
	 */
	private final Map<String, List<Product2>> productsBySite = new HashMap<String, List<Product2>>();
	/**
	 * Full list of site groups from the last parse that had data; searches read from it and
	 * clearing the search box copies it back into sites.
	 */
	private List<ProductCategory2> allSites = new ArrayList<ProductCategory2>();
	/**
	 * Full products-by-site map that pairs with allSites; it is refreshed only in the branch of
	 * loadSites that parses entries.
	 */
	private final Map<String, List<Product2>> allProductsBySite = new HashMap<String, List<Product2>>();

	private String hotlinePhone = "4001234567";// 服务热线
	/**
	 * Contact line HTML used when the stored contact name equals the hotline label; otherwise the
	 * line is built from the stored manager phone and name.
	 */
	private String hotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-123-4567</u></font>";
	private RelativeLayout titleLayout;// 标题布局
	private TextView titleText;// 标题文本
	private ImageView menuFlagImage;// 菜单按钮
	private RelativeLayout errorContainer;

	private ImageView leftArrow;
	private ImageView rightArrow;
	private PagerSlidingTabStripWithArrow tabs;// tab页
	// 搜索返回布局
	private ImageView searchImage;
	private ImageView returnImage;
	// tabs 合页布局
	private CollectViewPager childPager;
	/**
	 * Replaced every time setupTabsAndMenu runs and set to null in onDestroy, so callbacks that
	 * arrive after destruction find no adapter.
	 */
	ColumnPagerAdapter columnAdapter;
	private PopupWindow menuPopup;// 下拉菜单
	private ExpandableListView expandableListView;
	private ClearEditText searchEdit;// 搜索文本框
	private TextView searchButton;// 搜索按钮
	private TextView contactText;
	/**
	 * Product whose columns are shown; it feeds the column request, decides whether a price tab
	 * exists, and is read again by every retry handler.
	 */
	private Product2 currentProduct;// 当前选中产品

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "资讯列表";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters: initViews finds the views, setupTabsAndMenu
		// creates menuPopup and the adapters, and bindListeners then attaches clicks that use
		// menuPopup.
		super.onCreate(savedInstanceState);

		// 加载布局
		setContentView(R.layout.activity_news);

		initViews();
		setupTabsAndMenu();
		bindListeners();
		// Asks the server for fresh permissions; setupTabsAndMenu has already built the menu from
		// the cached copy, and the reply rebuilds it.
		loadUserPermission();

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String fromPage = bundle.getString("fromPage");
				// A caller that passes fromPage "1" with a serialized product replaces the default
				// first product chosen in setupTabsAndMenu, which triggers a second column load.
				if ("1".equals(fromPage)) {
					setProduct((Product2) bundle.getSerializable("product"));
				}
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		errorContainer = (RelativeLayout) findViewById(R.id.errorContainer);
		leftArrow = (ImageView) findViewById(R.id.leftArrowImage);
		rightArrow = (ImageView) findViewById(R.id.rightArrowImage);
		// menu
		titleLayout = (RelativeLayout) findViewById(R.id.titleTextLayout);
		menuFlagImage = (ImageView) titleLayout
				.findViewById(R.id.menuFlagImageView);
		titleText = (TextView) findViewById(R.id.titleTextView);
		// 搜索
		searchImage = (ImageView) findViewById(R.id.titleSearchImageView);
		// 返回
		returnImage = (ImageView) findViewById(R.id.returnImageView);
		// 父页
		childPager = (CollectViewPager) findViewById(R.id.childPager);
		childPager.setScrollble(false);
		// ViewPager treats an offscreen limit below 1 as 1, so one neighbouring page on each side
		// is still kept alive.
		childPager.setOffscreenPageLimit(0);
	}

	private void bindListeners() {
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Logs an analytics event with its id and label before opening search with a
				// slide-in animation.
				StatService.onEvent(NewsActivity.this, "news_search", "资讯-搜索");
				Intent intent = new Intent(NewsActivity.this,
						SearchAndOrderActivity.class);
				startActivity(intent);
				NewsActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.stay_screen);
			}
		});

		returnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// finish comes before overridePendingTransition so the exit animation applies to
				// this closing activity.
				finish();
				NewsActivity.this.overridePendingTransition(
						R.anim.stay_screen, R.anim.out_to_right);
			}
		});
		findViewById(R.id.calendarImageView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatService.onEvent(NewsActivity.this, "news_calendar",
								"资讯-日历");
						showCalendar();
					}
				});

		titleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each time the menu opens, permissions are fetched again, so the groups can
				// change while the popup is open once the reply arrives.
				if (!menuPopup.isShowing()) {
					loadUserPermission();
					menuFlagImage.setImageResource(R.drawable.ic_nav_on);
					menuPopup.showAsDropDown(titleLayout);
				} else {
					menuFlagImage.setImageResource(R.drawable.ic_nav_under);
					menuPopup.dismiss();
				}
			}
		});
		// Paired with c.a().d(this) in onDestroy; the two calls bracket the activity's lifetime.
		c.a().a(NewsActivity.this);

	}

	/**
	 * 初始化栏目页、导航菜单与菜单搜索
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setupTabsAndMenu() {
		// Falls back to an empty string when nothing is cached; new JSONObject then throws inside
		// loadSites, the exception is caught, and the menu stays empty.
		final String permission = SharedPrefsUtils
				.getString2(this, "USER_PRIVATE_DATA",
						"USER_PERMISSION_KEY3", "");
		loadSites(permission);
		childPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// 价格库
						if (currentProduct != null
								&& priceSiteIds.contains(currentProduct.getSiteId().trim())
								&& position == 1) {
							findViewById(R.id.calendarImageView)
									.setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.calendarImageView)
									.setVisibility(View.VISIBLE);
						}

						// A page that turns visible is given the current date again, so a date
						// picked on one tab also applies to list pages selected later.
						if (columnAdapter.getCachedFragment(position) instanceof NewsListFragment) {
							c
									.a().e(new TextEvent(selectedDate));
						}
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}

				});

		// A new adapter is created on each call, and onActivityResult can call this method again,
		// which also builds a new menu popup.
		columnAdapter = new ColumnPagerAdapter(getSupportFragmentManager());
		childPager.setAdapter(columnAdapter);
		tabs = (PagerSlidingTabStripWithArrow) findViewById(R.id.tabs);
		tabs.setTabTextColorStateList(getResources().getColorStateList(
				R.color.news_tab_text_selector));
		tabs.setTabBackground(R.drawable.news_tab_selector);

		// 4.2以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			tabs.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
		}
		// 18sp is converted to pixels for the current density before it is handed to the tab
		// strip.
		tabs.setTextSize((int) ScreenUtils.spToPx(18, this));
		// Scroll offsets of the strip come back through a(int, int, int, int), which shows or
		// hides the edge arrows.
		tabs.setScrollListener(this);

		// 导航菜单
		final LinearLayout menuView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.news_menu_layout, null);
		expandableListView = (ExpandableListView) menuView
				.findViewById(R.id.expandableListView);
		searchButton = (TextView) menuView.findViewById(R.id.searchB);
		searchEdit = (ClearEditText) menuView.findViewById(R.id.searchE);

		final int[] screenSize = ScreenUtils.getScreenSize(this);
		// Popup height is screenSize[0] minus the navigation bar, status bar and 48dp; for example
		// 1920 - 96 - 72 - 144 (48dp at density 3) gives 1608 pixels.
		menuPopup = new PopupWindow(menuView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				screenSize[0] - ScreenUtils.getNavigationBarHeight(this)
						- ScreenUtils.getStatusBarHeight(this)
						- (int) ScreenUtils.dpToPx(48, this));
		// A non-null background together with focus and outside-touch lets a touch outside the
		// popup or the back key close it.
		menuPopup.setBackgroundDrawable(new ColorDrawable());
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		// The nav icon is reset here so every way of closing the menu, not only the title click,
		// restores it.
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				menuFlagImage.setImageResource(R.drawable.ic_nav_under);
			}
		});

		TextView telephoneTV = (TextView) menuView
				.findViewById(R.id.telephoneTV);

		if ("服务热线".equals(SharedPrefsUtils.getString2(NewsActivity.this,
				"USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) {
			telephoneTV.setText(Html.fromHtml(hotlineHtml));
		} else {
			telephoneTV.setText(Html.fromHtml("客户经理:"
					+ "<font color='#0058d3'><u>"
					+ SharedPrefsUtils.getString2(NewsActivity.this,
							"USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")
					+ "</u></font><font color='#0058d3'>("
					+ SharedPrefsUtils.getString2(NewsActivity.this,
							"USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")
					+ ")</font>"));

		}

		telephoneTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the stored number filled in, so no call
				// permission is needed.
				Intent intentPhone = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:"
								+ SharedPrefsUtils.getString2(
										NewsActivity.this,
										"USER_PRIVATE_DATA",
										"PREF_CONTACT_TEL_KEY", "")));
				startActivity(intentPhone);
			}
		});

		// Group 0, child 0 starts out selected and its name becomes the title, matching the
		// product that is loaded at the end of this method.
		if (sites.size() > 0) {
			Product2 p = groupAdapter.getChildItem(0, 0);
			if (p != null) {
				this.titleText.setText(p.getName());
				groupAdapter.selectedChild = 0;
				groupAdapter.selectedGroup = 0;
			}
		}

		expandableListView.setGroupIndicator(null);
		expandableListView.setAdapter(groupAdapter);
		// Every group is expanded, because the menu shows products directly under their sites
		// without a collapse indicator.
		for (int i = 0, count = sites.size(); i < count; i++) {
			expandableListView.expandGroup(i);
		}

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged and afterTextChanged set the same button style; only
				// afterTextChanged also restores the full lists when the box becomes empty.
				if (s.length() > 0) {
					searchButton.setTextColor(Color.parseColor("#E04B49"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
				} else {
					searchButton.setTextColor(Color.parseColor("#BEBEBE"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					searchButton.setTextColor(Color.parseColor("#E04B49"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
				} else {// 内容为空时恢复全部分类
					expandableListView.setVisibility(View.VISIBLE);
					menuView.findViewById(R.id.errorContainer)
							.setVisibility(View.GONE);
					// Restores by copying the contents back into the same list and map objects
					// rather than replacing the fields.
					sites.clear();
					sites.addAll(allSites);
					productsBySite.clear();
					productsBySite.putAll(allProductsBySite);
					groupAdapter.notifyDataSetChanged();
					for (int i = 0, count = sites.size(); i < count; i++) {
						expandableListView.expandGroup(i);
					}
					searchButton.setTextColor(Color.parseColor("#BEBEBE"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
				}
			}
		});

		// 点击搜索
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The search is a case-sensitive substring match on product names; a blank or
				// whitespace-only query does nothing.
				String name = searchEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchButton.getWindowToken(),
							0);
					productsBySite.clear();
					sites.clear();

					// Matching products are regrouped under fresh copies of their site category;
					// sites.contains skips a repeat group only as far as ProductCategory2.equals
					// treats two copies as equal.
					for (int i = 0; i < allSites.size(); i++) {
						ProductCategory2 category = allSites.get(i);
						List<Product2> products = allProductsBySite
								.get(category.getSiteId());
						for (int j = 0; j < products.size(); j++) {
							if (products.get(j).getName().indexOf(name) != -1) {
								ProductCategory2 category2 = new ProductCategory2();
								category2.setSiteId(category.getSiteId());
								category2.setSiteName(category.getSiteName());

								if (!sites.contains(category2)) {
									sites.add(category2);
								}

								if (productsBySite
										.containsKey(category.getSiteId())) {
									productsBySite.get(category.getSiteId()).add(
											products.get(j));
								} else {
									List<Product2> currentProducts = new ArrayList<Product2>();
									currentProducts.add(products.get(j));
									productsBySite.put(category.getSiteId(),
											currentProducts);
								}
							}
						}
					}

					// No product matched anywhere, so the list is hidden and the menu's own error
					// area is shown with code 9.
					if (productsBySite.size() == 0) {
						expandableListView.setVisibility(View.GONE);
						menuView.findViewById(R.id.errorContainer)
								.setVisibility(View.VISIBLE);
						showErrorLayout(
								menuView.findViewById(R.id.errorContainer),
								null, 9);
					} else {
						expandableListView.setVisibility(View.VISIBLE);
						menuView.findViewById(R.id.errorContainer)
								.setVisibility(View.GONE);
						// The adapter is set again before expanding, so the list redraws with the
						// filtered groups.
						expandableListView.setAdapter(groupAdapter);
						for (int i = 0, count = sites.size(); i < count; i++) {
							expandableListView.expandGroup(i);
						}
					}
				}
			}
		});

		// 点击搜索输入键盘搜索按钮
		searchEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					// Reacts only on key release, so one press of Enter runs one search; an empty
					// query is still consumed so the key does nothing else.
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {

						// The same filtering as the search button, repeated here for the
						// keyboard's Enter key.
						String name = searchEdit.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							return true;
						}

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								searchButton.getWindowToken(), 0);

						productsBySite.clear();
						sites.clear();

						for (int i = 0; i < allSites.size(); i++) {
							ProductCategory2 category = allSites.get(i);
							List<Product2> products = allProductsBySite
									.get(category.getSiteId());
							for (int j = 0; j < products.size(); j++) {
								if (products.get(j).getName().indexOf(name) != -1) {
									ProductCategory2 category2 = new ProductCategory2();
									category2.setSiteId(category.getSiteId());
									category2.setSiteName(category.getSiteName());

									if (!sites.contains(category2)) {
										sites.add(category2);
									}

									if (productsBySite.containsKey(category
											.getSiteId())) {
										productsBySite.get(category.getSiteId()).add(
												products.get(j));
									} else {
										List<Product2> currentProducts = new ArrayList<Product2>();
										currentProducts.add(products.get(j));
										productsBySite.put(category.getSiteId(),
												currentProducts);
									}
								}
							}
						}

						if (productsBySite.size() == 0) {
							expandableListView.setVisibility(View.GONE);
							menuView.findViewById(R.id.errorContainer)
									.setVisibility(View.VISIBLE);
							showErrorLayout(
									menuView.findViewById(R.id.errorContainer),
									null, 9);
						} else {
							expandableListView.setVisibility(View.VISIBLE);
							menuView.findViewById(R.id.errorContainer)
									.setVisibility(View.GONE);
							expandableListView.setAdapter(groupAdapter);
							for (int i = 0, count = sites.size(); i < count; i++) {
								expandableListView.expandGroup(i);
							}
						}
						return true;
					}
					return false;
				} catch (Exception e) {
					// Any exception in the key handling returns false and lets the key fall
					// through to the default handling.
					return false;
				}

			}
		});

		try {
			// Loads columns for the first product; when there are no groups the call throws and is
			// caught, leaving the pager empty.
			currentProduct = groupAdapter.getChildItem(0,
					0);
			loadColumns(currentProduct.getClassId(),
					currentProduct.getSiteId(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析权限数据，生成站点分组及各站点下的产品
	 */
	private void loadSites(String permission) {
		// Parses the permission JSON into site groups and products; a missing info_mobile makes
		// getJSONArray throw, which is caught and leaves sites and productsBySite cleared.
		try {
			sites.clear();
			productsBySite.clear();
			String userId = SharedPrefsUtils.getString2(NewsActivity.this,
					"USER_PRIVATE_DATA", "USER_ID_KEY", "");
			JSONObject jsonObject = new JSONObject(permission);
			JSONArray array = jsonObject.getJSONArray("info_mobile");

			// 价格库
			JSONArray array2 = jsonObject.optJSONArray("price_siteids");
			if (array2 != null && array2.length() > 0) {
				for (int i = 0; i < array2.length(); i++) {
					int siteId = array2.optInt(i);
					// Ids are stored as strings so they can be compared with trimmed Product2 site
					// ids; for example 12 becomes "12".
					priceSiteIds.add(siteId + "");
				}
			}
			// Entries are parsed when no user id is stored, or when the permission text is
			// non-empty and info_mobile has at least one entry.
			if ("".equalsIgnoreCase(userId)
					|| (permission != null && !permission.equalsIgnoreCase("") && array
							.length() != 0)) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonArticle = array.getJSONObject(i);
					Product2 product = new Product2();
					product.setSiteId(jsonArticle.getInt("siteid") + "");
					product.setClassId(jsonArticle.getInt("classid") + "");
					product.setClassName(jsonArticle.getString("classname"));
					product.setSiteName(jsonArticle.getString("sitename"));
					// Groups products by site id and keeps the order in which each site first
					// appears; the group's name comes from the first entry's sitename.
					List<Product2> list = productsBySite.get(jsonArticle
							.getInt("siteid") + "");
					if (list == null) {
						list = new ArrayList<Product2>();
						productsBySite.put(
								jsonArticle.getInt("siteid") + "", list);
					}
					list.add(product);

					ProductCategory2 productCategory = new ProductCategory2();
					productCategory.setSiteId(jsonArticle.getInt("siteid")
							+ "");
					productCategory.setSiteName(jsonArticle.getString("sitename"));
					if (!sites.contains(productCategory)) {
						sites.add(productCategory);
					}
				}

				// The full copies are refreshed only here, so a parse that skips this branch
				// leaves the previous full copies in place.
				allProductsBySite.clear();
				allProductsBySite.putAll(productsBySite);

				allSites.clear();
				allSites.addAll(sites);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Column pages for the current product: index 0 is the "全部" column, index 1 is "价格库" on price
	 * sites, and the server's columns follow in their order.
	 */
	public class ColumnPagerAdapter extends CachingPagerAdapter {

		public final ArrayList<CategoryInfo> columns = new ArrayList<CategoryInfo>();

		public ColumnPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void clearColumns() {
			columns.clear();
		}

		@Override
		public CharSequence c(int position) {

			// Tab title for a position, read straight from columns; positions outside columns
			// throw.
			return columns.get(position).getName();
		}

		@Override
		public int a(Object object) {
			// Returns POSITION_NONE for every object, so after the column list is replaced, no
			// existing page keeps its place.
			return POSITION_NONE;
		}

		@Override
		public int b() {
			// Page count equals the number of columns.
			return columns.size();
		}

		@Override
		public Fragment a(int position) {
			Logger.error("positon", position + "");
			Fragment fragment;

			if (currentProduct != null) {
				String siteID = currentProduct.getSiteId().trim();

				if (priceSiteIds.contains(siteID)) {

					switch (position) {
					case 0:
						fragment = NewsListFragment.newInstance(true, columns.get(position),
								currentProduct);
						break;
					case 1:
						StatService.onEvent(NewsActivity.this, "news_price", "资讯-价格标签");
						fragment = ChemPriceWebFragment.newInstance(
								columns.get(position), currentProduct);
						break;
					default:
						fragment = NewsListFragment.newInstance(false, columns.get(position),
								currentProduct);
						break;
					}
				} else {
					switch (position) {
					case 0:
						fragment = NewsListFragment.newInstance(true, columns.get(position),
								currentProduct);
						break;
					default:
						fragment = NewsListFragment.newInstance(false, columns.get(position),
								currentProduct);
						break;
					}
				}
			} else {
				switch (position) {
				case 0:
					fragment = NewsListFragment.newInstance(true, columns.get(position),
							currentProduct);
					break;
				default:
					fragment = NewsListFragment.newInstance(false, columns.get(position),
							currentProduct);
					break;
				}
			}

			return fragment;
		}
	}

	/**
	 * Site ids, as strings, that get the extra price tab; filled from price_siteids in loadSites.
	 */
	private List<String> priceSiteIds = new ArrayList<String>();

	@Override
	public void onInteraction(Uri uri) {
	}

	@Override
	public void a(int l, int t, int oldl, int oldt) {
		if (l == 0) {
			leftArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
		}

		if (l == tabs.getChildAt(0).getWidth() - tabs.getWidth()) {
			rightArrow.setVisibility(View.GONE);
		} else {
			rightArrow.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A null product is ignored; otherwise the title, the nav icon and the columns are all updated
	 * for the new product.
	 */
	public void setProduct(Product2 product) {
		if (product != null) {
			currentProduct = product;
			this.titleText.setText(currentProduct.getName());
			menuFlagImage.setImageResource(R.drawable.ic_nav_under);
			loadColumns(currentProduct.getClassId(),
					currentProduct.getSiteId(), this);
		}
	}

	/**
	 * With no network, shows the error layout with code 3 and a retry that reloads columns for
	 * currentProduct. With no stored user id, opens login instead of making a request. Otherwise
	 * sends the column request.
	 */
	private void loadColumns(final String classId, final String siteID,
			final Activity activity) {
		if (!NetworkUtils.isNetworkAvailable(activity)) {// 网络不可用
			errorContainer.setVisibility(View.VISIBLE);
			showErrorLayout(errorContainer, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					loadColumns(currentProduct.getClassId(),
							currentProduct.getSiteId(), NewsActivity.this);
				}

			}, 3);
		} else {
			errorContainer.setVisibility(View.GONE);
			if ("".equalsIgnoreCase(SharedPrefsUtils.getString2(activity,
					"USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
				// 若当前缓存的用户信息为空，则登录
				Intent intent = new Intent(NewsActivity.this, LoginActivity.class);
				startActivity(intent);

				activity.overridePendingTransition(R.anim.in_from_right,
						R.anim.stay_screen);
			} else {
				com.a.a.a.t request = new com.a.a.a.t(
						1,
						"https://mapi.example/chem/4.3/getcolumnlist",
						new p.b_2<String>() {

							@Override
							public void a(String arg0) {
								try {
									Logger.error("channelparams",
											arg0.toString());
									JSONObject jsonObject = new JSONObject(arg0);
									// Codes "1011" or "1012" clear the cached user, broadcast a
									// forced-login intent carrying the server's msg, and close
									// this activity.
									if (jsonObject.has("code")
											&& ("1011"
													.equalsIgnoreCase(jsonObject
															.getString("code")) || ("1012"
													.equalsIgnoreCase(jsonObject
															.getString("code"))))) {
										NewsActivity.this
												.clearUserCache(NewsActivity.this);
										LocalBroadcastManager
												.getInstance(NewsActivity.this)
												.sendBroadcast(new Intent("com.meltalia.force.login").putExtra(
														"msg",
														jsonObject.getString("msg")));
										NewsActivity.this.finish();
									} else {
										// A reply without "info" throws here, and the catch below
										// leaves the old columns in place.
										JSONArray colums = jsonObject.getJSONArray("info");
										columnAdapter.clearColumns();
										columnAdapter.c();

										// A one-time listener that removes itself first, then
										// hides both arrows when the strip's content fits its
										// measured width, or shows the right arrow when it does
										// not.
										tabs.getViewTreeObserver()
												.addOnGlobalLayoutListener(
														new ViewTreeObserver.OnGlobalLayoutListener() {
															@SuppressWarnings("deprecation")
															@SuppressLint("LongLogTag")
															@Override
															public void onGlobalLayout() {
																tabs.getViewTreeObserver()
																		.removeGlobalOnLayoutListener(
																				this);
																int w = tabs.getMeasuredWidth();
																if (tabs.getChildAt(
																		0)
																		.getWidth() <= w) {
																	rightArrow
																			.setVisibility(View.GONE);
																	leftArrow
																			.setVisibility(View.GONE);
																} else {
																	rightArrow
																			.setVisibility(View.VISIBLE);
																}
															}
														});

										// The "全部" column reuses classId as its id and always
										// comes first.
										CategoryInfo categoryInfo = new CategoryInfo();
										categoryInfo.setName("全部");
										categoryInfo.setId(classId);
										columnAdapter.columns.add(categoryInfo);

										// 价格库
										if (currentProduct != null) {
											String siteID = currentProduct.getSiteId()
													.trim();

											// The price tab is inserted at index 1 so it lines up
											// with case 1 in ColumnPagerAdapter and with the
											// calendar check in onPageSelected.
											if (priceSiteIds.contains(siteID)) {
												CategoryInfo info = new CategoryInfo();
												info.setName("价格库");
												info.setId(classId);
												columnAdapter.columns.add(info);
											}
										}

										for (int i = 0; i < colums.length(); i++) {
											JSONObject jsonObject2 = colums
													.getJSONObject(i);
											// This local c is a CategoryInfo; it hides the
											// imported class c only inside this loop.
											CategoryInfo c = new CategoryInfo();
											c.setName(jsonObject2
													.getString("column_name"));
											c.setId(jsonObject2
													.getString("sccid"));

											columnAdapter.columns.add(c);
										}

										// The pager is notified before setCurrentItem and before
										// setViewPager, so the tab strip reads the new titles and
										// count.
										childPager.getAdapter().notifyDataSetChanged();

										childPager.setCurrentItem(0);

										if (columnAdapter.getCachedFragment(0) instanceof NewsListFragment) {
											((c)null).a()
													.e(new TextEvent(selectedDate));
										}
										tabs.setViewPager(childPager);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new p.a_2() {

							@Override
							public void a(u arg0) {
								// The error area is shown with code 2 for a com.a.a.t error, code
								// 3 for an i error and 0 for any other; each retry reloads with
								// currentProduct's ids.
								findViewById(R.id.errorContainer)
										.setVisibility(View.VISIBLE);
								if (arg0 instanceof com.a.a.t) {
									showErrorLayout(
											findViewById(R.id.errorContainer),
											new View.OnClickListener() {
												@Override
												public void onClick(
														View arg0) {
													loadColumns(
															currentProduct.getClassId(),
															currentProduct
																	.getSiteId(),
															NewsActivity.this);
												}
											}, 2);
								} else if (arg0 instanceof i) {
									showErrorLayout(
											findViewById(R.id.errorContainer),
											new View.OnClickListener() {
												@Override
												public void onClick(
														View arg0) {
													loadColumns(
															currentProduct.getClassId(),
															currentProduct
																	.getSiteId(),
															NewsActivity.this);
												}
											}, 3);
								} else {
									showErrorLayout(
											findViewById(R.id.errorContainer),
											new View.OnClickListener() {
												@Override
												public void onClick(
														View arg0) {
													loadColumns(
															currentProduct.getClassId(),
															currentProduct
																	.getSiteId(),
															NewsActivity.this);
												}
											}, 0);
								}
							}
						}) {

					@Override
					protected Map<String, String> q() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("product_type", "7");
						params.put("user_id", SharedPrefsUtils.getString2(
								activity, "USER_PRIVATE_DATA", "USER_ID_KEY",
								""));
						params.put("class_id", classId);
						params.put(
								"access_token",
								SharedPrefsUtils.getString2(activity,
										"USER_PRIVATE_DATA",
										"ACCESS_TOKEN_KEY", ""));
						params.put("site_id", siteID);
						params.put("sign",
								((InitApp) activity.getApplication())
										.signProductParams(params));
						return params;
					}
				};
				((InitApp) activity.getApplication()).addRequest(request);
			}
		}
	}

	/**
	 * Tracks the fragments the pager currently holds, by position: a(container, position) stores
	 * the result of the superclass call, and a(container, position, object) drops the entry before
	 * passing on to the superclass.
	 */
	public abstract class CachingPagerAdapter extends ak {
		private SparseArray<Fragment> cachedFragments = new SparseArray<Fragment>();

		public CachingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object a(ViewGroup container, int position) {
			Fragment f = (Fragment) super.a(container, position);
			cachedFragments.put(position, f);
			return f;
		}

		@Override
		public void a(ViewGroup container, int position, Object object) {
			cachedFragments.remove(position);
			super.a(container, position, object);
		}

		/**
		 * Returns null for any position the pager does not currently hold, so callers must check
		 * before use.
		 */
		public Fragment getCachedFragment(int position) {
			return cachedFragments.get(position);
		}
	}

	private PopupWindow calendarPopup;
	/**
	 * Chosen day as "yyyy-MM-dd", or null after "back to today"; the value is sent in TextEvent to
	 * list pages.
	 */
	public String selectedDate = null;

	/**
	 * 显示日期选择
	 */
	private void showCalendar() {
		// Each call inflates a new calendar popup and overwrites calendarPopup.
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_calendar, null);
		LinearLayout popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		calendarPopup = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		calendarPopup.setBackgroundDrawable(new ColorDrawable());
		calendarPopup.setFocusable(true);
		calendarPopup.setOutsideTouchable(true);
		calendarPopup.showAsDropDown(findViewById(R.id.titleLayout));
		calendarPopup.update();

		final TextView monthText = (TextView) view
				.findViewById(R.id.popupwindow_calendar_month);

		final KCalendar calendar = (KCalendar) view
				.findViewById(R.id.popupwindow_calendar);

		Button enterButton = (Button) view
				.findViewById(R.id.popupwindow_calendar_bt_enter);
		Button cancelButton = (Button) view
				.findViewById(R.id.popupwindow_calendar_bt_cancel);

		monthText.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
		view.findViewById(R.id.backToadyB).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String date = sdf.format(new Date());

						// Takes the year before the first dash and the month between the dashes;
						// parseInt drops the leading zero, so "07" becomes 7.
						int year = Integer.parseInt(date.substring(0,
								date.indexOf("-")));
						int month = Integer
								.parseInt(date.substring(
										date.indexOf("-") + 1,
										date.lastIndexOf("-")));

						monthText.setText(year + "年" + month + "月");

						calendar.showCalendar(
								year, month);
						calendar.clearDateBackgrounds();

						calendar.setDateBackground(
								date, R.drawable.calendar_date_focused);

						// Today is highlighted, but selectedDate is set to null, and that null is
						// what list pages receive.
						selectedDate = null;
						if (columnAdapter.getCachedFragment(childPager.getCurrentItem()) instanceof NewsListFragment) {
							c
									.a().e(new TextEvent(selectedDate));
						}
						if (calendarPopup != null && calendarPopup.isShowing()) {
							calendarPopup.dismiss();
						}
					}
				});
		// 显示当前已选日期
		if (TextUtils.isEmpty(selectedDate)) {
			// An empty or null selectedDate becomes today's date, so the check below always passes
			// and the popup opens on that month.
			selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		if (selectedDate != null) {
			int year = Integer.parseInt(selectedDate.substring(0,
					selectedDate.indexOf("-")));
			int month = Integer.parseInt(selectedDate.substring(
					selectedDate.indexOf("-") + 1, selectedDate.lastIndexOf("-")));

			monthText.setText(year + "年" + month + "月");

			calendar
					.showCalendar(year, month);

			calendar.setDateBackground(
					selectedDate, R.drawable.calendar_date_focused);
		}

		List<String> list = new ArrayList<String>();
		list.add("2014-04-01");
		list.add("2014-04-02");
		calendar.addMarks(list, 0);

		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int year, int month, String date) {
				// When a day from the neighbouring month is clicked, the calendar moves to that
				// month; a difference of -11 covers the year wrap, e.g. showing January (1) and
				// clicking a December date gives 1 - 12 = -11, so lastMonth runs.
				int monthInDate = Integer.parseInt(date.substring(
						date.indexOf("-") + 1, date.lastIndexOf("-")));

				if (calendar.getCalendarMonth() - monthInDate == 1
						|| calendar.getCalendarMonth() - monthInDate == -11) {
					calendar.lastMonth();
				} else if (monthInDate - calendar.getCalendarMonth() == 1
						|| monthInDate - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
				}

				calendar.clearDateBackgrounds();

				calendar.setDateBackground(date,
						R.drawable.calendar_date_focused);

				// Stores the clicked date, sends it to the page on screen if that page is a list,
				// and closes the popup.
				selectedDate = date;
				if (columnAdapter.getCachedFragment(childPager.getCurrentItem()) instanceof NewsListFragment) {
					c
							.a().e(new TextEvent(selectedDate));
				}

				if (calendarPopup != null && calendarPopup.isShowing()) {
					calendarPopup.dismiss();
				}
			}
		});

		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				// Keeps the header in step with every month change, including those from the
				// arrows and from clicks on neighbouring days.
				monthText.setText(year + "年" + month + "月");
			}
		});

		RelativeLayout lastMonth = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_last_month);
		lastMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}

		});

		RelativeLayout nextMonth = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_next_month);
		nextMonth.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Forward navigation stops at the current month: the header "Y年M月" is rebuilt as
				// "Y-MM", e.g. month "3" padded to "03", and compared with today's "yyyy-MM".
				String showDateString = new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date());
				showDateString = showDateString.substring(0,
						showDateString.lastIndexOf("-"));

				// 标题为“yyyy年M月”，月份补齐两位后与当前年月比较
				String dateString = monthText.getText().toString();
				String monthString = dateString.substring(
						dateString.indexOf("年") + 1, dateString.indexOf("月"));
				if (monthString.length() == 1) {
					monthString = "0" + monthString;
				}
				String dateString2 = dateString.substring(0,
						dateString.indexOf("年")) + "-" + monthString;

				if (!showDateString.equals(dateString2)) {
					calendar.nextMonth();
				}

			}
		});

		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirm resends the current selectedDate, which may be unchanged, then closes
				// the popup.
				if (columnAdapter.getCachedFragment(childPager.getCurrentItem()) instanceof NewsListFragment) {
					c
							.a()
							.e(new TextEvent(selectedDate));
				}
				if (calendarPopup != null && calendarPopup.isShowing()) {
					calendarPopup.dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (calendarPopup != null && calendarPopup.isShowing()) {
					calendarPopup.dismiss();
				}
			}
		});

	}

	/**
	 * 加载权限数据
	 */
	private void loadUserPermission() {
		// Requests user permissions with the user id, token and product type 7 in the URL; a reply
		// with code "0" is cached in preferences and reparsed into the menu lists.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", SharedPrefsUtils.getString2(this,
				"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
		params.put("Access_Token", SharedPrefsUtils.getString2(this,
				"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
		params.put("producttype", "7");

		InitApp application = (InitApp) getApplication();
		String url = InitApp.buildProductUrl("https://mapi.example/chem/4.3/userpower?",
				params, true);

		com.a.a.a.t request = new com.a.a.a.t(0,
				url, new p.b_2<String>() {

					@Override
					public void a(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.has("code")) {
								if ("0".equalsIgnoreCase(jo.getString("code"))) {
									SharedPrefsUtils.putString2(
											NewsActivity.this,
											"USER_PRIVATE_DATA",
											"USER_PERMISSION_KEY3",
											response);
									loadSites(response);
									// loadSites refills the same list and map objects, so
									// notifying the existing adapter is enough to redraw.
									groupAdapter.notifyDataSetChanged();
								} else if (!"1011".equalsIgnoreCase(jo
										.getString("code"))
										&& ("1012".equalsIgnoreCase(jo
												.getString("code")))) {
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new p.a_2() {
					@Override
					public void a(u rqe) {
						// A failed request only logs, and the menu keeps the lists it already had.
						Logger.error(getClass().getSimpleName(),
								"generate error");
					}
				}) {

			@Override
			protected Map<String, String> q() {
				// The request body is the shared map from getNetworkRequestHashMap, signed over
				// its entries.
				Map<String, String> params = NewsActivity.this
						.getNetworkRequestHashMap();
				params.put("sign",
						((InitApp) getApplication())
								.signProductParams(params));
				return params;
			}

		};
		((InitApp) getApplication()).addRequest(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Views and adapters are released before c.a().d(this), which matches the registration
		// done in bindListeners.
		productsBySite.clear();
		childPager.removeAllViews();
		columnAdapter = null;
		childPager = null;
		tabs = null;
		c.a().d(this);
	}

	/**
	 * Shows a re-login dialog whose title comes from the event; both buttons clear the cached
	 * user, and only the confirm button opens LoginActivity.
	 */
	public void onEvent(NewsLoginEventData newsLoginEvent) {
		InitApp.showConfirmDialog(NewsActivity.this, newsLoginEvent.getName(),
				"重新登录", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						InitApp.dismissCurrentDialog();
						NewsActivity.this.clearUserCache(NewsActivity.this);
						Intent intent = new Intent(NewsActivity.this, LoginActivity.class);
						startActivity(intent);
						NewsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						InitApp.dismissCurrentDialog();
						NewsActivity.this.clearUserCache(NewsActivity.this);
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK rebuilds the menu and tabs from the cached permissions.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			setupTabsAndMenu();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			int currentIndex = childPager.getCurrentItem();
			Fragment fragment = columnAdapter.getCachedFragment(currentIndex);
			// When the visible page is the price web page, Back is passed to that fragment and
			// consumed; otherwise the default handling runs.
			if (fragment != null && fragment instanceof ChemPriceWebFragment) {
				ChemPriceWebFragment webFragment = (ChemPriceWebFragment) fragment;
				webFragment.clickBackground();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
