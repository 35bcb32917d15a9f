/*
 * Shows the user's subscribed categories as two grids of tappable labels, news and price, with a
 * text filter above them. onCreate registers with EventBus, builds the views and posts a signed
 * permission request. A success response is cached in shared preferences, then loadLocalData
 * parses it into newsList and priceList, which renderItems turns into sized TextViews. The search
 * button or the Enter key filters both lists by substring, and clearing the field renders them in
 * full again. Tapping a label finds its entry in the cache, posts an ItemEvent and closes the
 * screen, as does any EventMarkerN event.
 */
package com.meltalia.news.huagong.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.event.EventMarkerN;
import com.meltalia.news.huagong.event.ItemEvent;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.util.ScreenshotMonitor;
import com.meltalia.news.huagong.util.DensityUtils;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.view.ClearEditText;
import com.meltalia.news.huagong.view.MyGridLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: look me my subscricbe
 */
public class PersonalActivity extends BaseNewsActivity implements View.OnClickListener {

	/**
	 * Grid for the news section; renderItems removes all its children before refilling it.
	 */
	private MyGridLayout newsGrid;

	private MyGridLayout priceGrid;

	private ScreenshotMonitor loader;

	// store the data from network
	private ArrayList<String> newsList = new ArrayList<String>();

	/**
	 * newsList and priceList hold the full, unfiltered names from the cache; search only builds
	 * filtered copies, so these stay intact for rendering again once the query is cleared.
	 */
	private ArrayList<String> priceList = new ArrayList<String>();

	/**
	 * Shown only when a search matches nothing in either list; every renderItems call hides it
	 * again.
	 */
	private RelativeLayout noDataLayout;
	private ScrollView dataScrollView;
	// the EditText for search
	private ClearEditText searchEditText;

	/**
	 * Wraps the news grid; hidden when a search leaves no news match.
	 */
	private LinearLayout newsLayout;

	/**
	 * Wraps the price grid; hidden together with the divider lineV when a search leaves no price
	 * match.
	 */
	private LinearLayout priceLayout;

	/**
	 * Recoloured by the text watcher: red with the button background while the field has text,
	 * grey otherwise.
	 */
	private TextView searchButton;

	/**
	 * Its text is the number passed to callPhone when behalfContainer is tapped.
	 */
	private TextView behalfPhoneView = null;

	private TextView behalfNameView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		try {
			// Registration lets onEvent(EventMarkerN) receive events; onDestroy undoes it.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			// registration failures are ignored
		}
		// Views must exist before requestPermission, since the offline path and both request
		// callbacks write to errorContainer and the grids.
		initViews();
		requestPermission();
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "账户-我的订阅";
	}

	private void initViews() {
		newsGrid = (MyGridLayout) findViewById(R.id.newsGrid);
		priceGrid = (MyGridLayout) findViewById(R.id.priceGrid);
		behalfPhoneView = (TextView) findViewById(R.id.behalfPhoneTextView);
		behalfNameView = (TextView) findViewById(R.id.behalfNameTextView);
		findViewById(R.id.behalfContainer).setOnClickListener(this);
		findViewById(R.id.addOrderTextView)
				.setOnClickListener(this);
		findViewById(R.id.backImageView).setOnClickListener(this);

		// Fills the manager line from shared preferences before the rest of the views are looked
		// up.
		setupManagerContact();

		dataScrollView = (ScrollView) findViewById(R.id.dataSV);
		noDataLayout = (RelativeLayout) findViewById(R.id.noDataRL);
		newsLayout = (LinearLayout) findViewById(R.id.newsLL);
		priceLayout = (LinearLayout) findViewById(R.id.priceLL);
		searchButton = (TextView) findViewById(R.id.searchB);
		searchButton.setOnClickListener(this);
		searchEditText = (ClearEditText) findViewById(R.id.searchE);
		// Text present or absent only restyles the button; the actual filtering waits for the
		// button or the Enter key.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
				} else {//删除为空的情况
					// Emptying the field undoes a search: flag 3 makes renderItems show both
					// sections and the divider again and refill both grids from the full lists.
					renderItems(newsList, newsGrid, 3, "资讯");
					renderItems(priceList, priceGrid, 3, "价格库");
					searchButton.setTextColor(Color.parseColor("#BEBEBE"));
					searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
				}
			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					// Only key-up is handled, so one press runs the search once; returning true
					// consumes it, and an empty query is consumed without effect.
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {
						String source = searchEditText.getText().toString().trim();
						if (TextUtils.isEmpty(source)) {
							return true;
						}
						hiddenSoftInput(searchEditText);
						// for news
						ArrayList<String> tempList = new ArrayList<String>();
						// Matching is a case-sensitive substring test; for example the query "乙"
						// keeps both "乙烯" and "聚乙烯".
						for (int i = 0; i < newsList.size(); i++) {
							if (newsList.get(i).indexOf(source) != -1) {
								tempList.add(newsList.get(i));
							}
						}
						// With no match the section is hidden directly; with matches, flag 1 makes
						// it visible again in case an earlier search hid it.
						if (tempList.size() == 0) {
							newsLayout.setVisibility(View.GONE);
						} else {
							renderItems(tempList, newsGrid, 1, "资讯");
						}
						// for price
						ArrayList<String> tempList1 = new ArrayList<String>();
						for (int i = 0; i < priceList.size(); i++) {
							if (priceList.get(i).indexOf(source) != -1) {
								tempList1.add(priceList.get(i));
							}
						}
						if (tempList1.size() == 0) {
							priceLayout.setVisibility(View.GONE);
							findViewById(R.id.lineV).setVisibility(View.GONE);
						} else {
							renderItems(tempList1, priceGrid, 2, "价格库");
						}
						// Only when both lists come up empty is the scroll view replaced by the
						// no-data layout; the next renderItems call reverses this.
						if (tempList.size() == 0 && tempList1.size() == 0) {
							noDataLayout.setVisibility(View.VISIBLE);
							dataScrollView.setVisibility(View.GONE);
						}
						return true;
					}
				} catch (Exception e) {
					// errors while filtering are ignored
				}
				return false;
			}
		});
	}

	/**
	 * Reads the cached response under USER_PERMISSION_KEY3 and appends the class_name of each
	 * info.mobile entry to newsList and to priceList. An empty or unparsable cache makes the
	 * JSONObject constructor throw, so parsing is skipped and the finally block decides what to
	 * show from the lists as they stand.
	 */
	private void loadLocalData() {
		String err_code = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA",
				"USER_PERMISSION_KEY3", "");
		try {
			JSONObject dataJo = new JSONObject(err_code).getJSONObject("info");
			if (err_code == null || err_code.equalsIgnoreCase("")) {
				priceGrid.setVisibility(View.GONE);
				findViewById(R.id.priceTextView).setVisibility(View.VISIBLE);
				newsGrid.setVisibility(View.GONE);
				findViewById(R.id.newsTextView).setVisibility(View.VISIBLE);
			} else {
				JSONArray arrayo = dataJo.getJSONArray("mobile");
				// An empty array hides the news grid and shows its placeholder text instead.
				if (arrayo == null || arrayo.length() == 0) {
					newsGrid.setVisibility(View.GONE);
					findViewById(R.id.newsTextView).setVisibility(View.VISIBLE);
				} else {
					for (int h = 0; h < arrayo.length(); ++h) {
						JSONObject orderin = arrayo.getJSONObject(h);
						if (orderin != null) {
							// getString throws when class_name is missing, ending the loop in the
							// catch block with the names added so far kept.
							newsList.add(orderin.getString("class_name"));
						}
					}
				}
				// The price list is read from the same info.mobile array.
				JSONArray array = dataJo.getJSONArray("mobile");
				if (array == null || array.length() == 0) {
					priceGrid.setVisibility(View.GONE);
					findViewById(R.id.priceTextView).setVisibility(View.VISIBLE);
				} else {
					for (int i = 0; i < array.length(); ++i) {
						JSONObject order = array.getJSONObject(i);
						if (order != null) {
							priceList.add(order.getString("class_name"));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure: with both lists empty the whole display gives way to
			// error layout type 8 with no retry listener; otherwise flag 3 renders both grids with
			// every section visible.
			if (newsList.size() == 0 && priceList.size() == 0) {
				findViewById(R.id.showRL).setVisibility(View.GONE);
				findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
				showErrorLayout(findViewById(R.id.errorContainer), null,
						8);
			} else {
				renderItems(newsList, newsGrid, 3, "资讯");
				renderItems(priceList, priceGrid, 3, "价格库");
			}
		}
	}

	/** The error layout, of the given type, whose tap asks for the permissions again. */
	private void showRetryLayout(int type) {
		// Type picks the error variant showErrorLayout draws; this class passes 3 when offline and
		// 0 for failed requests.
		findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
		showErrorLayout(findViewById(R.id.errorContainer),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestPermission();
					}
				}, type);
	}

	/**
	 * Called from onCreate and from every retry tap; when offline it shows retry layout type 3 and
	 * sends nothing.
	 */
	private void requestPermission() {
		if (!NetworkUtils
				.isNetworkAvailable(this)) {
			showRetryLayout(3);
		} else {
			// Hides any earlier error layout so a retry starts from a clean screen.
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			StringRequest userCookieRequest = new StringRequest(
					Request.Method.POST, "https://mapi.example/chem/4.3/userpower?",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Logger.error("Permission:", response);
								JSONObject jo = new JSONObject(response);
								// A response with no "code" key changes nothing on screen. Network
								// failures show the error layout with a retry.
								if (jo.has("code")) {
									if ("0"
											.equalsIgnoreCase(jo.getString("code"))) {
										// Code "0" caches the raw response first, because
										// loadLocalData reads it back from preferences; codes 1011
										// and 1012 open a re-login dialog, and any other code
										// shows error type 0 with a retry.
										SharedPrefsUtils.putString2(
												PersonalActivity.this, "USER_PRIVATE_DATA",
												"USER_PERMISSION_KEY3",
												response);
										loadLocalData();
									} else if (!"1011"
											.equalsIgnoreCase(jo.getString("code"))
											&& !"1012".equalsIgnoreCase(jo
													.getString("code"))) {
										findViewById(R.id.errorContainer).setVisibility(
												View.VISIBLE);
										showErrorLayout(
												findViewById(R.id.errorContainer),
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														requestPermission();
													}
												}, 0);
									} else {
										// session expired: offer to log in again
										InitApp.showCustomDialog(
												PersonalActivity.this,
												jo.getString("msg"), "", "取消",
												"重新登录", new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// First dialog listener: clears cached user data and
														// closes this screen without opening login.
														InitApp.dismissCurrentDialog();
														clearUserCache(PersonalActivity.this);
														finish();
													}
												}, new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Second dialog listener: clears cached user data,
														// opens LoginActivity and closes this screen.
														InitApp.dismissCurrentDialog();
														clearUserCache(PersonalActivity.this);
														startActivity(new Intent(
																PersonalActivity.this,
																LoginActivity.class));
														finish();
													}
												}, null, false);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Any Volley failure, such as a timeout or an HTTP error status, shows retry
					// layout type 0.
					showRetryLayout(0);
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					// The map passed to signProductParams already holds cmd but not yet sign, so
					// sign must be put after it is computed.
					HashMap<String, String> params = getNetworkRequestHashMap();
					params.put("cmd", "4");
					params.put("sign", ((InitApp) getApplication())
							.signProductParams(params));
					return params;
				}
			};
			((InitApp) getApplication()).addRequest(userCookieRequest);
		}
	}

	private void setupManagerContact() {
		TextView managerView = (TextView) findViewById(R.id.managerTextView);
		// The stored contact name decides the text: equal to "服务热线" shows the national hotline
		// line, otherwise the stored telephone underlined and the name in parentheses, each empty
		// when missing.
		if ("服务热线".equals(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA",
				"PREF_CONTACT_NAME_KEY", ""))) {
			managerView
					.setText(Html
							.fromHtml("全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>"));
		} else {
			managerView
					.setText(Html.fromHtml("客户经理:<font color='#0058d3'><u>"
							+ SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA",
									"PREF_CONTACT_TEL_KEY", "")
							+ "</u></font><font color='#0058d3'>("
							+ SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA",
									"PREF_CONTACT_NAME_KEY", "")
							+ ")</font>"));
		}
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call; the
		// number is read from PREF_CONTACT_TEL_KEY at tap time.
		managerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent phoneInt = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:"
								+ SharedPrefsUtils.getString2(PersonalActivity.this, "USER_PRIVATE_DATA",
										"PREF_CONTACT_TEL_KEY", "")));
				startActivity(phoneInt);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backImageView:
			// finish comes first, then overridePendingTransition sets the exit animation for this
			// close.
			finish();
			overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
			break;

			case R.id.addOrderTextView:
				Intent subscribeInt = new Intent(PersonalActivity.this,
						ProductSubscribeActivity.class);
				// The extra carries this page's path label to the subscribe screen.
				subscribeInt.putExtra("baiduFlag", "账户-我的订阅-产品服务");
				startActivity(subscribeInt);
				overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
				break;
			case R.id.searchB:
				// Same filtering as the Enter key, except that an empty query shows a toast
				// instead of being ignored.
				String source = searchEditText.getText().toString().trim();
				if (TextUtils.isEmpty(source)) {
					Toast.makeText(PersonalActivity.this, "搜索内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					hiddenSoftInput(searchEditText);
					// for news
					ArrayList<String> tempList = new ArrayList<String>();
					for (int i = 0; i < newsList.size(); i++) {
						if (newsList.get(i).indexOf(source) != -1) {
							tempList.add(newsList.get(i));
						}
					}
					if (tempList.size() == 0) {
						newsLayout.setVisibility(View.GONE);
					} else {
						renderItems(tempList, newsGrid, 1, "资讯");
					}
					// for price
					ArrayList<String> tempList1 = new ArrayList<String>();
					for (int i = 0; i < priceList.size(); i++) {
						if (priceList.get(i).indexOf(source) != -1) {
							tempList1.add(priceList.get(i));
						}
					}
					if (tempList1.size() == 0) {
						priceLayout.setVisibility(View.GONE);
						findViewById(R.id.lineV).setVisibility(View.GONE);
					} else {
						renderItems(tempList1, priceGrid, 2, "价格库");
					}
					if (tempList.size() == 0 && tempList1.size() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						dataScrollView.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.behalfContainer:
				// The number is read from the view's text at tap time and prefixed with "tel:".
				TextView callView = (TextView) findViewById(R.id.behalfPhoneTextView);
				String call = callView.getText().toString().trim();
				callPhone(PersonalActivity.this, "tel:" + call);
				break;
			default:
				break;
		}
	}

	/**
	 * Flag 1 sets the news section's visibility by whether classList is empty, flag 2 does the
	 * same for the price section and divider, and any other value shows all three. It then
	 * rebuilds grid from classList.
	 */
	private void renderItems(final ArrayList<String> classList,
							 MyGridLayout grid, int flag, final String type) {
		noDataLayout.setVisibility(View.GONE);
		dataScrollView.setVisibility(View.VISIBLE);
		if (flag == 1) {
			if (classList.size() == 0) {
				newsLayout.setVisibility(View.GONE);
			} else {
				newsLayout.setVisibility(View.VISIBLE);
			}
		} else if (flag == 2) {
			if (classList.size() == 0) {
				priceLayout.setVisibility(View.GONE);
				findViewById(R.id.lineV).setVisibility(View.GONE);
			} else {
				priceLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.lineV).setVisibility(View.VISIBLE);
			}
		} else {
			newsLayout.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.lineV).setVisibility(View.VISIBLE);
		}
		grid.removeAllViews();
		int[] screenSize = ScreenUtils.getScreenSize(PersonalActivity.this);
		// One cell width: screenSize[1] minus 60dp, divided by 3; for example 1080 at density 3
		// gives (1080 − 180) / 3 = 300px.
		int measurement = (screenSize[1] - DensityUtils.dpToPx(this,
				60f)) / 3;
		for (int i = 0; i < classList.size(); i++) {
			TextView temp = new TextView(PersonalActivity.this);
			temp.setTextSize(16.0f);
			temp.setTextColor(Color.parseColor("#666666"));
			temp.setSingleLine(true);
			temp.setClickable(false);
			temp.setEllipsize(TextUtils.TruncateAt.END);
			temp.setLayoutParams(new MyGridLayout.GridLayoutParams(
					DensityUtils.dpToPx(this, 15.0f),
					DensityUtils.dpToPx(this, 15.0f)));
			temp.setGravity(Gravity.CENTER);
			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT > 15) {
				temp.setBackground(getResources().getDrawable(
						R.drawable.ic_bg_order_check_view));
			} else {
				temp.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ic_bg_order_check_view));
			}
			temp.setText(classList.get(i));
			// Measuring with UNSPECIFIED gives the label's natural single-line width, text plus
			// background padding, before any width is fixed.
			temp.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int width = temp.getMeasuredWidth();
			// Widths snap to one, two or three cells plus the gaps between them; with a 300px cell
			// and dpToPx(15) = 45, a width of 250 becomes 300, 450 becomes 645 and 700 becomes
			// 990. Exactly 300 falls into the second branch and becomes 645.
			if (width < measurement) {
				temp.setWidth(measurement);
			} else if (measurement <= width && width <= measurement * 2) {
				temp.setWidth(measurement * 2 + dpToPx(15));
			} else {
				temp.setWidth(measurement * 3 + dpToPx(15) * 2);
			}
			// Each tap reads the cache again and uses the first info.mobile entry whose class_name
			// equals the label text; with no match nothing happens.
			temp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For news labels the ItemEvent flag is false; a non-numeric site_id or
					// class_id throws a JSONException, which is caught and the screen stays open.
					if ("资讯".equals(type)) {
						String dataStr = SharedPrefsUtils.getString2(
								PersonalActivity.this, "USER_PRIVATE_DATA",
								"USER_PERMISSION_KEY3", "");
						try {
							JSONArray arrayo = new JSONObject(dataStr)
									.getJSONObject("info").getJSONArray("mobile");
							for (int h = 0; h < arrayo.length(); ++h) {
								JSONObject orderin = (JSONObject) arrayo.get(h);
								if (((TextView) v).getText().toString()
										.equals(orderin.getString("class_name"))) {
									Product2 bean = new Product2();
									bean.setSiteId(""
											+ orderin.getInt("site_id"));
									bean.setClassId(""
											+ orderin.getInt("class_id"));
									bean.setClassName(orderin
											.getString("class_name"));
									bean.setType(3);
									EventBus.getDefault().post(
											new ItemEvent(bean, false));
									finish();
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Labels from any other grid post the ItemEvent with flag true; otherwise
						// the lookup matches the news branch.
						String dataStr = SharedPrefsUtils.getString2(
								PersonalActivity.this, "USER_PRIVATE_DATA",
								"USER_PERMISSION_KEY3", "");
						try {
							JSONArray array = new JSONObject(dataStr)
									.getJSONObject("info").getJSONArray("mobile");
							for (int i = 0; i < array.length(); ++i) {
								JSONObject order = (JSONObject) array.get(i);
								if (((TextView) v).getText().toString()
										.equals(order.getString("class_name"))) {
									Product2 bean = new Product2();
									bean.setSiteId("" + order.getInt("site_id"));
									bean.setClassId("" + order.getInt("class_id"));
									bean.setClassName(order
											.getString("class_name"));
									bean.setType(3);
									EventBus.getDefault().post(
											new ItemEvent(bean, true));
									finish();
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			grid.addView(temp);
		}
	}


	/**
	 * Multiplies by screen density and truncates, so 15 at density 2.75 gives 41.25 and then 41;
	 * used only for the gaps in the width snapping.
	 */
	public int dpToPx(int value) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int px = (int) (value * metrics.density);
		return px;
	}

	/**
	 * EventBus calls this by its onEvent name and parameter type; any EventMarkerN posted while
	 * registered closes this screen.
	 */
	public void onEvent(EventMarkerN event) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus no longer holds this activity once
		// it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
