/*
 * Shows the user's price database. Based on login and permission data read from shared
 * preferences, it shows a login prompt, a no-permission panel, or a WebView page for one product
 * category. A drop-down popup lists the categories grouped by site and can be filtered by keyword.
 * Event-bus events for user-data or permission changes, the re-login dialog and the network retry
 * button all lead to loadPermissionData. That method rereads the stored permission JSON, rebuilds
 * allGroups, copies it into displayedGroups, builds pageUrl and loads it. Links tapped inside the
 * page are intercepted and turned into dialogs, dialer intents, image saves or new activities.
 */
package com.meltalia.news.huagong.fragments.price;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.adapter.PriceSiteAdapter;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.event.CollectPriceEvent;
import com.meltalia.news.huagong.event.PermissionChangedEvent;
import com.meltalia.news.huagong.event.UserDataChangedEvent;
import com.meltalia.news.huagong.fragments.BaseFragment;
import com.meltalia.news.huagong.model.PriceGroup;
import com.meltalia.news.huagong.util.Base64FileWriter;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.ClearEditText;
import com.meltalia.news.huagong.view.PermissionActivityDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 价格库
 */
public class PriceFragment extends BaseFragment {
	public final static String PRICE_BASE = "priceBase";
	/**
	 * Host names of in-page links. Each selects the title passed to ChemExploreActivity, and the
	 * host itself is passed on as the flag extra.
	 */
	public final static String PRICE_DETAIL = "pricedetail";
	public final static String WEEK_AVE_PRICES = "weekaveprices";
	public final static String MONTH_AVE_PRICES = "monthaveprices";
	/**
	 * Set in onAttach, which runs before onCreateView, so initPopupWindow and most click handlers
	 * can use it without a null check.
	 */
	protected MainActivity mainActivity;
	private WebView webView;
	private View progressBar;
	private RelativeLayout errorLayout;

	private RelativeLayout contentLayout;
	private LinearLayout loginLayout, unLoginLayout;
	private RelativeLayout noPermissionLayout;
	private TextView titleText, subtitleText, menuNameText;
	private TextView telephoneText;
	private ImageView headerImage;
	private LinearLayout menuLayout;
	private ImageView menuFlagImage;

	private PopupWindow popupWindow;
	private ExpandableListView expandableListView;
	private PriceSiteAdapter adapter;

	private View rootView = null;
	private String pendingData = "";
	/**
	 * Contact line shown in the popup when the stored contact name equals the hotline label; the
	 * number is blue and underlined.
	 */
	private String hotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>";
	/**
	 * Every category the user may view, grouped by site in the order sites first appear in the
	 * permission JSON; rebuilt on each successful parse.
	 */
	private ArrayList<PriceGroup> allGroups = new ArrayList<>();
	/**
	 * Filtered view of allGroups shown in the popup. Every adapter is given this same list object,
	 * so it is always cleared and refilled in place, never replaced.
	 */
	private ArrayList<PriceGroup> displayedGroups = new ArrayList<>();
	/**
	 * Price page URL built in parsePriceData; loadPage loads it, and the network retry runs again
	 * through both.
	 */
	private String pageUrl = "";
	/**
	 * Chosen category as a "classname--classid" string; stays empty until the first successful
	 * parse picks the first category.
	 */
	private String selectedCategory = "";
	public final static String LOGIN_ANOTHER_DEVICE = "login_another_device";
	/**
	 * Host of detail links, which open with the title 详情.
	 */
	public final static String DETAIL_HOST = "zcywxq";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The fragment instance can outlive its view, so onCreateView may run again. The check
		// avoids a second registration, which EventBus rejects by throwing.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		rootView = inflater.inflate(R.layout.fragment_price, container, false);
		// initViews needs rootView set first. Nothing here loads data; the panels fill in once
		// refresh() or loadPermissionData() runs.
		initViews();
		return rootView;
	}

	/**
	 * Looks up the views, wires the click handlers, configures the WebView and builds the category
	 * popup. webView must be found before initPopupWindow runs, because the popup's adapter is
	 * handed the webView field when it is constructed.
	 */
	private void initViews() {
		menuNameText = (TextView) rootView.findViewById(R.id.menuNameT);

		menuFlagImage = (ImageView) rootView.findViewById(R.id.menuFlagImage);
		menuFlagImage.setVisibility(View.VISIBLE);
		menuLayout = (LinearLayout) rootView.findViewById(R.id.layoutMenu);
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// parsePriceData sets the menu text to the login label when no user id is stored.
				// In that state the popup stays closed, since there are no categories to pick.
				if (!"登录".equals(menuNameText.getText().toString())) {
					StatService.onEvent(mainActivity, "price_product", "价格库产品点击量统计");
					showPopupWindow();
				}
			}
		});
		loginLayout = (LinearLayout) rootView.findViewById(R.id.loginLL);
		unLoginLayout = (LinearLayout) rootView.findViewById(R.id.unLoginLL);
		contentLayout = (RelativeLayout) rootView.findViewById(R.id.showRL);
		View ulgv = unLoginLayout.findViewById(R.id.loginTextView);
		ulgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mainActivity, LoginActivity.class));
			}
		});
		//设置提示
		TextView content = (TextView) unLoginLayout
				.findViewById(R.id.loginHintTextView);
		content.setText("您还没有登录，请登录后查看价格库");

		//无权限的布局
		noPermissionLayout = (RelativeLayout) rootView
				.findViewById(R.id.noNewsPermissionRL);
		noPermissionLayout.findViewById(R.id.openPermissonTv).setOnClickListener(
				new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(),
						ProductSubscribeActivity.class));
			}
		});
		TextView telTV = (TextView) noPermissionLayout
				.findViewById(R.id.telephoneTV);
		telTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the stored contact number through the host activity, falling back to the
				// default hotline when none is stored.
				mainActivity.call("tel:"
						+ SharedPrefsUtils.getString2(mainActivity,
								"USER_PRIVATE_DATA",
								"PREF_CONTACT_TEL_KEY", "400-000-0000"));
			}
		});

		webView = (WebView) rootView.findViewById(R.id.webView);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.layoutError);

		// Must follow the webView lookup above, because the adapter created inside keeps a
		// reference to webView.
		initPopupWindow();
		webView.getSettings().setJavaScriptEnabled(true);
		progressBar = rootView.findViewById(R.id.webProgressbar);
		progressBar.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebChromeClient reports progress from 0 to 100, while Activity.setProgress
				// expects 0 to 10000, so 50 becomes 5000. getActivity() is null once the fragment
				// is detached.
				if (getActivity() != null)
					getActivity().setProgress(progress * 100);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					// Shows the bar again when a new load starts after an earlier one finished.
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error("aaaa", url);
                if (url.indexOf("mtd://permission_error") != -1) {
					Intent intent2 = new Intent(mainActivity,
							PermissionActivityDialog.class);
					startActivity(intent2);
				} else if (url.indexOf("mtd://collect_price") != -1) {
					EventBus.getDefault().post(new CollectPriceEvent());
				} else if (url.startsWith("http://")) {
					// Hides the error panel in case an earlier offline check showed it.
					errorLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(url);
					return true;
				} else if (url.indexOf("tel:") != -1) { //直接打电话
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else if (url.startsWith("data:image")) {  //下载图片
                    try {
                        // The suffix follows the MIME type after data:image/. An unlisted type
                        // such as webp keeps the .png default.
                        String fileSuffix = ".png";
                        if (url.startsWith("data:image/png")) {
                            fileSuffix = ".png";
                        } else if (url.startsWith("data:image/jpeg") || url.startsWith("data:image/jpg")) {
                            fileSuffix = ".jpeg";
                        } else if (url.startsWith("data:image/gif")) {
                            fileSuffix = ".gif";
                        }
                        // Keeps only the Base64 payload after the first comma, e.g.
                        // data:image/gif;base64,<payload> becomes <payload>.
                        url = url.substring(url.indexOf(",") + 1);
                        String filepath = Environment.getExternalStorageDirectory() + "/Pictures/appimages/";
                        // The name is the literal IMG followed by underscore-separated date and
                        // time fields down to milliseconds, so two saves within the same second
                        // still get different names.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss_SSS");
                        String fileName = dateFormat.format(new Date()) + fileSuffix;
                        // On success, the media scanner broadcast lets gallery apps list the new
                        // file. A false return or any exception shows the failure toast instead.
                        if (Base64FileWriter.saveBase64ToFile(url, filepath, fileName)) {
                            Uri uri = Uri.fromFile(new File(filepath, fileName));
                            Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            mainActivity.sendBroadcast(intent2);
                            Toast.makeText(mainActivity, "图片已下载到手机", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mainActivity, "图片下载失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(mainActivity, "图片下载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Remaining URLs are treated as app links: the host picks the title, and
                        // url_link is the page ChemExploreActivity opens. Uri.getQueryParameter
                        // throws for non-hierarchical URIs, which lands in the catch below.
                        Uri uri = Uri.parse(url);
                        String host = uri.getHost();
                        String title = "";
                        String linkUrl = uri.getQueryParameter("url_link");
                        if(PRICE_DETAIL.equals(host)){
                            // Detail pages reuse the category name currently shown in the menu
                            // bar.
                            title = menuNameText.getText().toString().trim();
                        }else if(WEEK_AVE_PRICES.equals(host)){
                            title = "周均价";
                        }else if(MONTH_AVE_PRICES.equals(host)){
                            title = "月均价";
                        }else if(DETAIL_HOST.equals(host)){
                            title = "详情";
                        }else if("login".equals(host)){
                            Intent in=new Intent(mainActivity, LoginActivity.class);
                            startActivity(in);
                            return true;
                        }else if("login_another_device".equals(host)){
                            // Both buttons dismiss the dialog and clear the cached user before
                            // acting. The first reloads this screen through refresh(); the second
                            // opens the login screen.
                            InitApp.showCustomDialog(mainActivity,"您的账号已在其他设备登录", "", "取消", "重新登录", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    InitApp.dismissCurrentDialog();
                                    mainActivity.clearUserCache(mainActivity);
                                    refresh();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    InitApp.dismissCurrentDialog();
                                    mainActivity.clearUserCache(mainActivity);
                                    startActivity(new Intent(mainActivity,
                                            LoginActivity.class));
                                }
                            }, null, false);
                            return true;
                        }else if("open_new_view".equals(host)){
                            // open_new_view links are shown as price detail pages. They take their
                            // title and link from the title and link parameters instead of name
                            // and url_link.
                            host=PRICE_DETAIL;
                            title=uri.getQueryParameter("title");
                            linkUrl=uri.getQueryParameter("link");
                        }else{
                            // Any other host uses the name parameter as the title.
                            // getQueryParameter returns null for a missing parameter, so the title
                            // and url extras may be null.
                            title = uri.getQueryParameter("name");
                        }
                        Intent intent3 = new Intent(mainActivity, ChemExploreActivity.class);
                        intent3.putExtra("title", title);
                        intent3.putExtra("url", linkUrl);
                        // Passes the host string, possibly rewritten above, as the flag extra.
                        intent3.putExtra("flag",host);
                        startActivity(intent3);
                    } catch (Exception e) {
                        Toast.makeText(mainActivity, "图片下载失败", Toast.LENGTH_SHORT).show();
                    }
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});
	}

	/**
	 * Loads pageUrl only when online. When offline, handleNoNetwork has already swapped in the
	 * retry panel.
	 */
	private void loadPage() {
		if (handleNoNetwork(mainActivity)) {
		} else {
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(pageUrl);
            Logger.error("ffff", "aaa" + pageUrl);
		}
	}

	/**
	 * Returns true when no network is available and replaces the WebView and progress bar with the
	 * error panel. The retry click reruns loadPage and then loadPermissionData, which rebuilds
	 * pageUrl from stored data and loads it again.
	 */
	private boolean handleNoNetwork(Activity activity) {
		boolean retValue = false;
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			//无网络
			showErrorView(errorLayout, new
					View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadPage();
							loadPermissionData();
						}
					},3);
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Public entry point used by the event handlers and the re-login dialog; rereads the stored
	 * login and permission data and reloads.
	 */
	public void refresh() {
		loadPermissionData();
	}

	/**
	 * Builds the full-screen category popup once per view. parsePriceData and showPopupWindow
	 * later reuse and update its list, adapter and contact line.
	 */
	private void initPopupWindow() {
		View view = LayoutInflater.from(mainActivity).inflate(R.layout.pricewindow, null);
		telephoneText = (TextView) view.findViewById(R.id.telephoneTV);
		String priceName = SharedPrefsUtils.getString2(mainActivity,
				"USER_PRIVATE_DATA",
				"PREF_CONTACT_NAME_KEY", "");
		// The stored contact name decides the line. The hotline label shows hotlineHtml; any other
		// value, including the empty default, shows the stored phone and, in brackets, the stored
		// name as a manager contact.
		if("服务热线".equals(priceName)){
			telephoneText.setText(Html.fromHtml(hotlineHtml));
		}else{
			String managerHtml = "客户经理:<font color='#0058d3'><u>" + SharedPrefsUtils.getString2(mainActivity,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_TEL_KEY", "") + "</u></font>"
					+ "<font color='#0058d3'>(" + SharedPrefsUtils.getString2(mainActivity,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_NAME_KEY", "") + ")</font>";
			telephoneText.setText(Html.fromHtml(managerHtml));
		}
		telephoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ SharedPrefsUtils.getString2(mainActivity,
								"USER_PRIVATE_DATA",
								"PREF_CONTACT_TEL_KEY", "400-000-0000")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable must be set so that touches outside the popup and the back key
		// dismiss it, as the focusable and outside-touchable flags request.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets the menu arrow that showPopupWindow flipped, however the popup was
				// closed.
				menuFlagImage.setImageResource(R.drawable.ic_nav_under);
			}
		});
		expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(null);
		// The adapter holds the displayedGroups list itself, so later in-place changes followed by
		// notifyDataSetChanged show up without a new adapter.
		adapter = new PriceSiteAdapter(mainActivity, displayedGroups,
				popupWindow, menuNameText, this.webView, "priceFrag");
		expandableListView.setAdapter(adapter);
		// displayedGroups is empty when the view is first created, so nothing expands here until
		// parsePriceData fills the list. On view recreation, the groups from the previous parse
		// are expanded.
		for (int i = 0; i < displayedGroups.size(); i++)
			expandableListView.expandGroup(i);
		final ClearEditText searchEdit = (ClearEditText) view.findViewById(R.id.searchE);
		final TextView searchButton = (TextView) view.findViewById(R.id.searchB);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Highlights the search button while the box has text and greys it when the box is
				// empty.
				if (s.length() > 0) {
					searchButton.setTextColor(Color.parseColor("#E04B49"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
				} else {
					searchButton.setTextColor(Color.parseColor("#BEBEBE"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					searchButton.setTextColor(Color.parseColor("#E04B49"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
				} else {
					// Clearing the box restores the full list in place and re-expands every group.
					// The current adapter still wraps displayedGroups, so notifyDataSetChanged is
					// enough.
					expandableListView.setVisibility(View.VISIBLE);
					view.findViewById(R.id.errorContainer).setVisibility(View.GONE);
					displayedGroups.clear();
					displayedGroups.addAll(allGroups);
					adapter.notifyDataSetChanged();
					for (int i = 0; i < displayedGroups.size(); i++)
						expandableListView.expandGroup(i);
					searchButton.setTextColor(Color.parseColor("#BEBEBE"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Filters by a case-sensitive substring of the class name, the part before "--".
				// For example, with allGroups {A: ["PP--12", "PE--13"], B: ["PVC--20"]}, the
				// keyword "PE" leaves {A: ["PE--13"]}. An empty keyword does nothing.
				String keyword = searchEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					InputMethodManager im = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);

					// LinkedHashMap keeps the matching sites in allGroups order, and each site's
					// matches stay in their original order.
					LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();
					displayedGroups.clear();
					for (int i = 0; i < allGroups.size(); i++) {
						PriceGroup group = allGroups.get(i);
						String siteName = group.getSiteName();
						ArrayList<String> classes = group.getClassList();
						for (int j = 0; j < classes.size(); j++) {
							String classname = classes.get(j);
							if (classname.split("--")[0].indexOf(keyword) != -1) {
								if (map.containsKey(siteName)) {
									ArrayList<String> retrievedList = map.get(siteName);
									retrievedList.add(classname);
									map.put(siteName, retrievedList);
								} else {
									ArrayList<String> valueList = new ArrayList<>();
									valueList.add(classname);
									map.put(siteName, valueList);
								}
							}
						}
					}
					for (String key : map.keySet()) {
						PriceGroup group = new PriceGroup();
						group.setSiteName(key);
						for (int i = 0; i < map.get(key).size(); i++)
							group.setClassList(map.get(key));
						displayedGroups.add(group);
					}
					// With no match, the list is hidden and the popup's empty-result container is
					// filled through BaseFragment's showErrorView.
					if (displayedGroups.size() == 0) {
						expandableListView.setVisibility(View.GONE);
						view.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
						showErrorView(view.findViewById(R.id.errorContainer), null, 9);
					} else {
						expandableListView.setVisibility(View.VISIBLE);
						view.findViewById(R.id.errorContainer).setVisibility(View.GONE);
						// A fresh adapter over the same list is set on the list view, and every
						// remaining group is expanded.
						adapter = new PriceSiteAdapter(mainActivity, displayedGroups,
								popupWindow, menuNameText, webView, "priceFrag");
						expandableListView.setAdapter(adapter);
						for (int i = 0; i < displayedGroups.size(); i++)
							expandableListView.expandGroup(i);
					}
				}
			}
		});

		//监听回车键搜索
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					// Acts only on the Enter key's release (action 1 is KeyEvent.ACTION_UP), so
					// one press runs one search. An empty keyword shows a toast and consumes the
					// key.
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == 1) {
						String keywordE = searchEdit.getText().toString().trim();
						if (TextUtils.isEmpty(keywordE)) {
							Toast.makeText(mainActivity, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
							return true;
						}
						InputMethodManager im1 = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						im1.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

						// Same filtering and grouping as the search button above.
						LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();
						displayedGroups.clear();
						for (int i = 0; i < allGroups.size(); i++) {
							PriceGroup group = allGroups.get(i);
							String key = group.getSiteName();
							ArrayList<String> values = group.getClassList();
							for (int j = 0; j < values.size(); j++) {
								String value = values.get(j);
								if (value.split("--")[0].indexOf(keywordE) != -1) {
									if (map.containsKey(key)) {
										ArrayList<String> newValue = map.get(key);
										newValue.add(value);
										map.put(key, newValue);
									} else {
										ArrayList<String> newValue = new ArrayList<>();
										newValue.add(value);
										map.put(key, newValue);
									}
								}
							}
						}
						for (String key : map.keySet()) {
							PriceGroup group = new PriceGroup();
							group.setSiteName(key);
							for (int i = 0; i < map.get(key).size(); i++)
								group.setClassList(map.get(key));
							displayedGroups.add(group);
						}
						if (displayedGroups.size() == 0) {
							expandableListView.setVisibility(View.GONE);
							view.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

							showErrorView(view.findViewById(R.id.errorContainer), null, 9);
						} else {
							expandableListView.setVisibility(View.VISIBLE);
							view.findViewById(R.id.errorContainer).setVisibility(View.GONE);
							adapter = new PriceSiteAdapter(mainActivity, displayedGroups,
									popupWindow, menuNameText, webView, "priceFrag");
							expandableListView.setAdapter(adapter);
							for (int i = 0; i < displayedGroups.size(); i++)
								expandableListView.expandGroup(i);
						}
						return true;
					}
				} catch (Exception e) {
				}

				// Reached for keys other than Enter and when the filter throws. Returning false
				// lets the edit text handle the key normally.
				return false;
			}
		});

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity; any other activity makes this cast throw a
		// ClassCastException.
		this.mainActivity = (MainActivity) activity;
	}

	/**
	 * Refreshes the no-permission panel's contact line, then parses the stored permission JSON.
	 * The empty default means that no permission data is stored.
	 */
	private void loadPermissionData() {

		TextView telTV = (TextView) noPermissionLayout
				.findViewById(R.id.telephoneTV);
		telTV.setText(Html.fromHtml(mainActivity.getAccountManagerPhone()));
		parsePriceData(SharedPrefsUtils.getString2(
				mainActivity, "USER_PRIVATE_DATA",
				"USER_PERMISSION_KEY3", ""));
	}

	/**
	 * Chooses one of four states. With no stored user id it shows the login prompt. An empty
	 * permission string or an empty price array shows the no-permission panel. Otherwise it builds
	 * the category groups and loads the price page. An exception, such as a missing info object or
	 * a missing field in an entry, is printed and stops the parse, and whatever was already
	 * changed stays.
	 */
	private void parsePriceData(String permissionList) {
		try {

			if (TextUtils.isEmpty(SharedPrefsUtils.getString2(
					mainActivity, "USER_PRIVATE_DATA",
					"USER_ID_KEY", ""))) {
				// When logged out, both login layouts are shown and the menu text becomes the
				// login label, which also keeps the popup from opening.
				loginLayout.setVisibility(View.VISIBLE);
				unLoginLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				noPermissionLayout.setVisibility(View.GONE);
				menuFlagImage.setVisibility(View.GONE);
				menuNameText.setText("登录");
			} else {
				if (permissionList != null
						&& !permissionList.equalsIgnoreCase("")) {
					// Expects an object whose info object holds a price array of entries, each
					// with sitename, classname and classid.
					JSONObject jsonObject = new JSONObject(permissionList);
					JSONObject arrayObject = jsonObject.optJSONObject("info");
					JSONArray jsonArray = arrayObject.getJSONArray("price");
					if(jsonArray.length()==0){
						loginLayout.setVisibility(View.GONE);
						unLoginLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
						noPermissionLayout.setVisibility(View.VISIBLE);
					}else{

						loginLayout.setVisibility(View.VISIBLE);
						menuFlagImage.setVisibility(View.VISIBLE);
						unLoginLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						noPermissionLayout.setVisibility(View.GONE);

						allGroups.clear();
						// Groups the entries by site in order of first appearance. For example,
						// [A/PP/12, B/PVC/20, A/PE/13] gives A: ["PP--12", "PE--13"] and B:
						// ["PVC--20"].
						LinkedHashMap<String, ArrayList<String>> map = new LinkedHashMap<>();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject typeObject = jsonArray.getJSONObject(i);
							String key =typeObject.getString("sitename");
							// Each category is stored as "classname--classid". Later code splits
							// it on "--": index 0 for the display name, index 1 for the URL.
							String value = typeObject.getString("classname")+"--"+typeObject.getString("classid");
							if(map.containsKey(key)){
								ArrayList<String> newValue = map.get(key);
								newValue.add(value);
								map.put(key, newValue);
							}else{
								ArrayList<String> newValue = new ArrayList<>();
								newValue.add(value);
								map.put(key, newValue);
							}
						}
						for(String key:map.keySet()){
							PriceGroup group = new PriceGroup();
							group.setSiteName(key);
							for(int i=0;i<map.get(key).size();i++)
								group.setClassList(map.get(key));
							allGroups.add(group);
						}


						// Refilled in place so the popup's adapter sees the new data; any active
						// search filter is dropped.
						displayedGroups.clear();
						displayedGroups.addAll(allGroups);
						adapter.notifyDataSetChanged();
						for (int i = 0; i < displayedGroups.size(); i++)
							expandableListView.expandGroup(i);
						errorLayout.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
						// With no earlier choice, the first category of the first group is
						// selected. Otherwise the stored choice is reused as it is, without
						// checking it against the new list.
						if (TextUtils.isEmpty(selectedCategory)) {
							setSelectedCategory(displayedGroups.get(0).getClassList().get(0));
							//第一次打开按照返回的classid获取价格
							menuNameText.setText(displayedGroups.get(0).getClassList().get(0).split("--")[0]);
							// The query carries the stored user id and access token, the chosen
							// classid, and fixed product_type and from values.
							pageUrl = String.format("https://mapi.example/price/2/indexPrice.html?user_id=%s&class_id=%s&product_type=%s&access_token=%s&from=%s",
									SharedPrefsUtils.getString2(mainActivity,
											"USER_PRIVATE_DATA", "USER_ID_KEY", ""), displayedGroups.get(0).getClassList().get(0).split("--")[1], "7", SharedPrefsUtils.getString2(mainActivity,
											"USER_PRIVATE_DATA",
											"ACCESS_TOKEN_KEY", ""),"1");
						} else {
							menuNameText.setText(selectedCategory.split("--")[0]);
							pageUrl = String.format("https://mapi.example/price/2/indexPrice.html?user_id=%s&class_id=%s&product_type=%s&access_token=%s&from=%s",
									SharedPrefsUtils.getString2(mainActivity,
											"USER_PRIVATE_DATA", "USER_ID_KEY", ""), selectedCategory.split("--")[1], "7", SharedPrefsUtils.getString2(mainActivity,
											"USER_PRIVATE_DATA",
											"ACCESS_TOKEN_KEY", ""),"1");
						}

						// Loads the page only when online; otherwise the retry panel appears.
						loadPage();
					}
				} else {
					// Reached when the stored permission string is empty.
					loginLayout.setVisibility(View.GONE);
					unLoginLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.GONE);
					noPermissionLayout.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the contact line, drops the popup below the menu bar and flips the arrow; the
	 * dismiss listener flips it back.
	 */
	private void showPopupWindow() {
		telephoneText.setText(Html.fromHtml(mainActivity.getAccountManagerPhone()));
		popupWindow.showAsDropDown(menuLayout);
		popupWindow.update();
		menuFlagImage.setImageResource(R.drawable.ic_nav_on);
	}

	/**
	 * Stores a "classname--classid" string; it takes effect at the next parsePriceData run, which
	 * shows its name and uses its classid in pageUrl.
	 */
	public void setSelectedCategory(String name) {
		this.selectedCategory = name;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Called by EventBus when user data changes; reloads the screen from stored data.
	 */
	public void onEvent(UserDataChangedEvent event) {
		refresh();
	}

	/**
	 * Called by EventBus when permissions change; the category list and page are rebuilt from the
	 * stored permission JSON.
	 */
	public void onEvent(PermissionChangedEvent event) {
		refresh();
	}

}
