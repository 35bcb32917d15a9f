/*
 * Lets the user search products by keyword and shows every match in one expandable group, while
 * keeping a cart badge and cart button in step with the cart count in each response. A search
 * starts from the search button, the Enter key, the error view's retry, or onResume when the box
 * already holds text. With an empty box, onResume sends the same endpoint request only to refresh
 * the badge. groupList is shared by the response handlers and the adapter, and addProductToCart
 * edits it in place before notifying the adapter. Opening the cart first runs a separate account
 * check request.
 */
package com.meltalia.news.huagong.activity.subscribe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.meltalia.NetworkHelper;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.adapter.ProductExpandableAdapter;
import com.meltalia.news.huagong.event.EventMarkerK;
import com.meltalia.news.huagong.event.EventMarkerN;
import com.meltalia.news.huagong.model.Product;
import com.meltalia.news.huagong.model.ProductCategory;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.CartBadgeView;
import com.meltalia.news.huagong.view.ClearEditText;
import com.meltalia.news.huagong.view.PinnedHeaderExpandableListView;
import com.meltalia.news.payproject.agri.event.OrderPaidEvent;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品搜索页面
 */
public class ProductSearchActivity extends BaseNewsActivity implements
		OnClickListener {
	/**
	 * Gets the inflated search header added above its rows, and every group is expanded after each
	 * load.
	 */
	private PinnedHeaderExpandableListView productListView;
	/**
	 * Holds at most one ProductCategory after a search, because products from all zx_info entries
	 * are merged into one category. The same instance goes to the adapter's constructor and to
	 * setItems, so clearing or editing it here changes what the adapter sees.
	 */
	private List<ProductCategory> groupList = new ArrayList<ProductCategory>();
	private ProductExpandableAdapter productAdapter;

	private RelativeLayout orderLayout;
	private RelativeLayout rootLayout;

	/**
	 * A new dialog is made for each search and set to null once dismissed, so the null and
	 * isShowing checks in both callbacks stop a second dismiss.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Its visibility is the only record this activity keeps of a non-empty cart: updateCartIcon
	 * and the cart click both read isShown().
	 */
	private CartBadgeView cartBadge;
	private ClearEditText searchEditText;
	private TextView searchButton;
	private ImageView shoppingCatImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search);
		try {
			// Any exception from this call is ignored so that initViews still runs.
			c.a().a(this);
		} catch (Exception e) {
		}
		initViews();
	}

	private void initViews() {
		findViewById(R.id.backImage).setOnClickListener(this);
		// An empty listener makes the overlay clickable, so taps on it are consumed instead of
		// reaching the views below; the same view is handed to the adapter.
		findViewById(R.id.transparentV).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		cartBadge = new CartBadgeView(this, findViewById(R.id.orderRL));
		shoppingCatImage = (ImageView) findViewById(R.id.shoppingCatIV);
		rootLayout = (RelativeLayout) findViewById(R.id.LL);
		orderLayout = (RelativeLayout) findViewById(R.id.orderRL);
		View productTopView = LayoutInflater.from(this).inflate(
				R.layout.headview_product_search, null);
		productListView = (PinnedHeaderExpandableListView) findViewById(R.id.productExpandableListView);
		productListView.addHeaderView(productTopView);
		productListView.setGroupIndicator(null);
		productAdapter = new ProductExpandableAdapter(this, groupList,
				orderLayout, rootLayout, findViewById(R.id.transparentV), "2");
		productListView.setAdapter(productAdapter);
		// groupList is still empty at this point, so this loop does nothing at startup; groups are
		// expanded again once a search response fills the list.
		for (int i = 0; i < groupList.size(); i++) {
			productListView.expandGroup(i);
		}
		searchButton = (TextView) findViewById(R.id.searchB);
		searchButton.setOnClickListener(this);
		searchEditText = (ClearEditText) findViewById(R.id.searchE);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text switches the button to the active colour. Clearing the box brings back
				// the initial state: showRL is visible, and the no-data, result and error views
				// are hidden.
				if (s.length() > 0) {
					searchButton.setTextColor(Color.parseColor("#3E6397"));
				} else {
					searchButton.setTextColor(Color.parseColor("#9F9F9F"));
					findViewById(R.id.showRL).setVisibility(View.VISIBLE);
					findViewById(R.id.noDataRL).setVisibility(View.GONE);
					findViewById(R.id.dataSV).setVisibility(View.GONE);
					findViewById(R.id.errorContainer).setVisibility(View.GONE);
				}
			}
		});
		searchEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				try {
					// Only the key-up of Enter starts a search, so one press does not search
					// twice. Returning true consumes the event; other keys, and any exception,
					// return false so default handling goes on.
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_UP) {
						String searchText = searchEditText.getText().toString().trim();
						if (TextUtils.isEmpty(searchText)) {
							Toast.makeText(ProductSearchActivity.this,
									"搜索内容不能为空", Toast.LENGTH_SHORT).show();
							return true;
						}
						hiddenSoftInput(searchEditText);
						searchProducts(searchText);
						return true;
					}
				} catch (Exception e) {
				}
				return false;
			}
		});
		findViewById(R.id.shoppingCatLL).setOnClickListener(this);
	}

	/**
	 * Without network, shows the error container with a retry listener. Otherwise it shows a
	 * progress dialog, builds the query URL and queues a request; the success handler rebuilds
	 * groupList and always ends by choosing between the no-data view and the result view.
	 */
	private void searchProducts(String searchText) {
		if (!NetworkHelper.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			// Retry reads and trims the box again instead of reusing searchText, so text edited
			// after the failure is what gets searched.
			showErrorLayout(findViewById(R.id.errorContainer),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String searchText = searchEditText.getText().toString().trim();
							if (TextUtils.isEmpty(searchText)) {
								Toast.makeText(ProductSearchActivity.this,
										"搜索内容不能为空", Toast.LENGTH_SHORT).show();
							} else {
								hiddenSoftInput(searchEditText);
								searchProducts(searchText);
							}
						}
					}, 3);
		} else {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			// The back key can dismiss the dialog while the request stays queued; the callbacks
			// only dismiss it if it is still showing.
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
			String url = "";
			try {
				HashMap<String, String> searchRequestMap = new HashMap<String, String>();
				// When no user id is stored, "0" is sent as user_id.
				if (TextUtils.isEmpty(SharedPrefsUtils.getString2(this,
						"USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
					searchRequestMap.put("user_id", "0");
				} else {
					searchRequestMap.put("user_id", SharedPrefsUtils
							.getString2(this, "USER_PRIVATE_DATA",
									"USER_ID_KEY", ""));
				}
				searchRequestMap.put("product_type","7");
				searchRequestMap.put("keyword", searchText);
				searchRequestMap.put("version", InitApp.appVersion);
				// The signature is computed while keyword still holds the raw text. Only
				// afterwards are sign and keyword swapped for UTF-8 URL-encoded forms; for
				// example, a space in the keyword becomes "+".
				String sign = ((InitApp) this.getApplication())
						.signProductParams(searchRequestMap);
				try {
					searchRequestMap.put("sign", URLEncoder.encode(sign, "utf-8"));
					searchRequestMap.put("keyword", URLEncoder.encode(searchText, "utf-8"));
				} catch (Exception ex) {

				}
				url = ((InitApp) ProductSearchActivity.this
						.getApplication()).buildUrl("https://api.example/chem/4.3/search_subscribe_pro_list?",searchRequestMap,false);
				Logger.error("prodcutSearchUrl", url);
			} catch (Exception e) {
			}
			t httpStringRequest = new t(
					0, url, new p.b_2<String>() {
				// Dismisses the dialog before parsing. If the response has no "code" field,
				// nothing changes and the finally block sets visibility from whatever groupList
				// already holds.
				@Override
				public void a(String response) {
					Logger.error("prodcutSearchResponse", response);
					try {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						JSONObject content = new JSONObject(
								response);
						if (content.has("code")) {
							if ("0".equalsIgnoreCase(content
									.getString("code"))) {
								// The list is cleared before the fields are read. If any later
								// getInt or getJSONArray throws, products go only into the local
								// list, groupList stays empty, and the finally block shows the
								// no-data view.
								groupList.clear();
								int cartProductNum = content
										.getInt("cart_pdu_num");
								// A positive count is shown on the badge, e.g. 3 becomes "3"; zero
								// or a negative count hides a visible badge.
								if (cartProductNum > 0) {
									cartBadge.setText(cartProductNum + "");
									cartBadge.show();
								} else {
									if (cartBadge.isShown()) {
										cartBadge.hide();
									}
								}
								// Must run after the badge update, because it reads the badge's
								// visibility to pick the icon and colours.
								updateCartIcon();

								// Each zx_info entry's products array is flattened into one list;
								// for example, entries holding 2 and 3 products give a single
								// category of 5.
								JSONArray zx_infoArray = content
										.getJSONArray("zx_info");
								List<Product> products = new ArrayList<>();
								for (int m = 0; m < zx_infoArray.length();m++) {
									JSONArray productArray = zx_infoArray.getJSONObject(m).getJSONArray("products");
									for (int i = 0; i < productArray.length(); i++) {
										JSONObject productObject = (JSONObject) productArray.get(i);
										Product product = new Product();
										int categoryId = productObject.getInt("class_id");
										int productSiteStatus = productObject.getInt("class_status");
										product.setClassId(categoryId);
										product.setClassStatus(productSiteStatus);
										product.setPid(productObject.getInt("pid"));
										product.setPname(productObject.getString("pname"));
										product.setSiteId(productObject.getInt("site_id"));
										products.add(product);
									}
								}
								// An empty result adds no category, so groupList stays empty and
								// the finally block shows noDataRL instead of dataSV.
								if (products.size() > 0) {
									ProductCategory category = new ProductCategory();
									category.setProducts(products);
									groupList.add(category);
								}
								productAdapter.setItems(groupList);
								for (int i = 0; i < groupList.size(); i++) {
									productListView.expandGroup(i);
								}
								if (groupList.size() > 0) {
									productAdapter.notifyDataSetChanged();
								}
							} else if ("1011".equalsIgnoreCase(content
									.getString("code"))
									|| "1012".equalsIgnoreCase(content
									.getString("code"))) {
								// The left button clears the user cache and closes this screen.
								// The right button also clears the cache, then opens LoginActivity
								// before closing.
								InitApp.showCustomDialog(ProductSearchActivity.this,content.getString("msg"), "", "取消", "重新登录", new OnClickListener() {
									@Override
									public void onClick(View v) {
										InitApp.dismissCurrentDialog();
										clearUserCache(ProductSearchActivity.this);
										finish();
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View v) {
										InitApp.dismissCurrentDialog();
										clearUserCache(ProductSearchActivity.this);
										ProductSearchActivity.this.startActivity(new Intent(ProductSearchActivity.this, LoginActivity.class));
										finish();
									}
								}, null, false);
							} else {
								// For any other code, the previous results are dropped and the
								// server's msg is shown in a toast; the finally block then shows
								// the no-data view.
								groupList.clear();
								Toast.makeText(ProductSearchActivity.this, content.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						e.printStackTrace();
					} finally {
						// Runs after a success, an error code or an exception alike. showRL is
						// always made visible and the error container hidden, and groupList's size
						// picks between noDataRL and dataSV.
						if (groupList.size() == 0) {
							findViewById(R.id.showRL).setVisibility(View.VISIBLE);
							findViewById(R.id.errorContainer).setVisibility(View.GONE);
							findViewById(R.id.noDataRL).setVisibility(View.VISIBLE);
							findViewById(R.id.dataSV).setVisibility(View.GONE);
						} else {
							for (int i = 0; i < groupList.size(); i++) {
								List<Product> products = groupList.get(i).getProducts();
								for (int j = 0; j < products.size(); j++) {
									Product product = products.get(j);
								}
							}
							findViewById(R.id.showRL).setVisibility(View.VISIBLE);
							findViewById(R.id.errorContainer).setVisibility(View.GONE);
							findViewById(R.id.noDataRL).setVisibility(View.GONE);
							findViewById(R.id.dataSV).setVisibility(View.VISIBLE);
						}
					}
				}
			}, new p.a_2() {
				// A transport failure only dismisses the dialog; the list and the visible views
				// keep their previous state.
				@Override
				public void a(u error) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			});
			((InitApp) this.getApplication()).addRequest(httpStringRequest);
		}
	}

	/**
	 * Uses the same endpoint as searchProducts but shows no dialog and adds no sign itself. It
	 * encodes keyword before building the URL, passes true as the last buildUrl argument, and only
	 * reads cart_pdu_num, so the list is left untouched. Its retry listener runs a full search, so
	 * an empty box there only shows the toast.
	 */
	private void refreshCartCount(final String searchTest) {
		if (!NetworkHelper.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorLayout(findViewById(R.id.errorContainer),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String searchText = searchEditText.getText().toString().trim();
							if (TextUtils.isEmpty(searchText)) {
								Toast.makeText(ProductSearchActivity.this,
										"搜索内容不能为空", Toast.LENGTH_SHORT).show();
							} else {
								hiddenSoftInput(searchEditText);
								searchProducts(searchText);
							}
						}
					}, 3);
		} else {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			String url = "";
			try {
				HashMap<String, String> refreshCatRequestMap = new HashMap<String, String>();
				if (TextUtils.isEmpty(SharedPrefsUtils.getString2(this,
						"USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
					refreshCatRequestMap.put("user_id",
							"0");
				} else {
					refreshCatRequestMap.put("user_id",
							SharedPrefsUtils.getString2(this,
									"USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				}
				refreshCatRequestMap.put("product_type","7");
				refreshCatRequestMap.put("keyword", URLEncoder.encode(searchTest, "utf-8"));
				refreshCatRequestMap.put("version", InitApp.appVersion);
				url = ((InitApp) ProductSearchActivity.this
						.getApplication()).buildUrl("https://api.example/chem/4.3/search_subscribe_pro_list?",refreshCatRequestMap,true);
				Logger.error("prodcutSearchUrl", url);
			} catch (Exception e) {
			}
			t httpStringRequest = new t(
					0, url, new p.b_2<String>() {
				@Override
				public void a(String response) {
					Logger.error("prodcutSearchResponse", response);
					try {
						JSONObject content = new JSONObject(response);
						if (content.has("code")) {
							if ("0".equalsIgnoreCase(content
									.getString("code"))) {
								int cartProductNum = content
										.getInt("cart_pdu_num");
								if (cartProductNum > 0) {
									cartBadge.setText(cartProductNum + "");
									cartBadge.show();
								} else {
									if (cartBadge.isShown()) {
										cartBadge.hide();
									}
								}
								// Same order as in searchProducts: the badge first, then the icon
								// that depends on it.
								updateCartIcon();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new p.a_2() {
				@Override
				public void a(u error) {
				}
			});
			((InitApp) this.getApplication()).addRequest(httpStringRequest);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backImage:
				finish();
				// Applied right after finish() so the closing screen uses these enter and exit
				// animations.
				overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
				break;
			case R.id.searchB:
				String searchText = searchEditText.getText().toString().trim();
				if (TextUtils.isEmpty(searchText)) {
					Toast.makeText(ProductSearchActivity.this,"搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					hiddenSoftInput(searchEditText);
					searchProducts(searchText);
				}
				break;
			case R.id.shoppingCatLL:
				// A guest is sent to login. A logged-in user only reaches the cart when the badge
				// is showing, so a tap with an empty cart does nothing.
				if (!InitApp.instance.isLoggedIn()) {
					startActivity(new Intent(this, LoginActivity.class));
				} else {
					if (cartBadge.isShown()) {
						openShoppingCart();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "产品服务-搜索";
	}

	/**
	 * Decides from the badge's visibility alone, so callers must set the badge before calling
	 * this.
	 */
	public void updateCartIcon() {
		if (cartBadge.isShown()) {
			findViewById(R.id.shoppingCatLL).setBackgroundResource(R.drawable.shopping_cat_btn_checked);
			shoppingCatImage.setImageResource(R.drawable.ic_shopping_cat_checked);
			((TextView) findViewById(R.id.shoppingCatB)).setTextColor(Color.parseColor("#ffffff"));
		} else {
			findViewById(R.id.shoppingCatLL).setBackgroundResource(R.drawable.shopping_cat_btn_uncheck);
			shoppingCatImage.setImageResource(R.drawable.ic_shopping_cat_uncheck);
			((TextView) findViewById(R.id.shoppingCatB)).setTextColor(Color.parseColor("#c7c7c7"));
		}
	}

	/**
	 * Queues a cart-add request for pid and siteId and updates the badge from info.product_num.
	 * The tapped imageView is touched only for code 1062, where it is reset to the unchecked
	 * drawable and tag.
	 */
	public void addProductToCart(final int pid, final String siteId, final ImageView imageView) {
		t request = new t(1, "https://api.example/chem/4.3/cart/add_product", new p.b_2<String>() {
			@Override
			public void a(String response) {
				Logger.error("addProductResponse", response);
				try {
					JSONObject object = new JSONObject(response);
					if (object.has("code")) {
						if ("0".equalsIgnoreCase(object.getString("code"))) {
							JSONObject infoObject = object.getJSONObject("info");
							// Compares against the exact string "true", so any other value of
							// success leaves the badge and list unchanged.
							if ("true".equals(infoObject.getString("success"))) {
								int cartProductNum = infoObject.getInt("product_num");
								if (cartProductNum > 0) {
									cartBadge.setText(cartProductNum + "");
									cartBadge.show();
								} else {
									if (cartBadge.isShown()) {
										cartBadge.hide();
									}
								}
								updateCartIcon();

								// 更新列表中对应产品的状态
								boolean isHaveFound = false;
								// Finds the first product whose pid matches and changes its class
								// status: 4 becomes 5, and any other value becomes 1; for example,
								// status 0 becomes 1. The set calls write back the same objects,
								// and the flag ends the outer loop after the first match.
								for (int i = 0; i < groupList.size(); i++) {
									ProductCategory productCategory = groupList.get(i);
									List<Product> products = productCategory.getProducts();
									for (int j = 0; j < products.size(); j++) {
										Product product = products.get(j);
										if (pid == product.getPid()) {
											if (product.getClassStatus() == 4) {
												product.setClassStatus(5);
											} else {
												product.setClassStatus(1);
											}
											products.set(j, product);
											productCategory.setProducts(products);
											groupList.set(i, productCategory);
											isHaveFound = true;
											break;
										}
									}
									if (isHaveFound) {
										break;
									}
								}
							}
							// Runs for every code 0 response, even when success is not "true".
							productAdapter.notifyDataSetChanged();
						} else if ("1011".equalsIgnoreCase(object.getString("code")) || "1012".equalsIgnoreCase(object.getString("code"))) {
							// Unlike the search handler, neither button closes this screen here;
							// only the right one opens login.
							InitApp.showCustomDialog(ProductSearchActivity.this, object.getString("msg"), "", "取消", "重新登录", new OnClickListener() {
								@Override
								public void onClick(View v) {
									InitApp.dismissCurrentDialog();
									clearUserCache(ProductSearchActivity.this);
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									InitApp.dismissCurrentDialog();
									clearUserCache(ProductSearchActivity.this);
									ProductSearchActivity.this.startActivity(new Intent(ProductSearchActivity.this, LoginActivity.class));
								}
							}, null, false);
						} else if ("1062".equalsIgnoreCase(object.getString("code"))) {
							imageView.setImageResource(R.drawable.ic_product_kexuan_l);
							imageView.setTag("uncheck");
							InitApp.showCustomDialog(ProductSearchActivity.this,object.getString("msg"), "", "不,谢谢", "拨打电话", new OnClickListener() {
								@Override
								public void onClick(View v) {
									InitApp.dismissCurrentDialog();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									InitApp.dismissCurrentDialog();
									try {
										// The number is read from the response's "tel" field when
										// the button is pressed, and a missing field only prints
										// the stack trace.
										ProductSearchActivity.this.call("tel:" + object.getString("tel"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, null, false);
						} else if ("1071".equalsIgnoreCase(object.getString("code"))) {
							// Code 1071 gets the same handling here as in openShoppingCart.
							ProductSearchActivity.this.bindPhone();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new p.a_2() {
			@Override
			public void a(u error) {
			}
		}) {
			@Override
			protected Map<String, String> q() {
				// The map holds user_id, product_type, pid, site_id and access_token when it is
				// signed, and sign is added last. None of these values is URL-encoded here.
				HashMap<String, String> newMap = new HashMap<String, String>();
				newMap.put("user_id", SharedPrefsUtils.getString2(ProductSearchActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				newMap.put("product_type","7");
				newMap.put("pid", pid + "");
				newMap.put("site_id", siteId);
				newMap.put("access_token", SharedPrefsUtils.getString2(ProductSearchActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
				newMap.put("sign", (((InitApp) ProductSearchActivity.this
						.getApplication()).signProductParams(newMap)));
				return newMap;
			}
		};
		((InitApp) ProductSearchActivity.this
				.getApplication()).addRequest(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty box only refreshes the badge. Otherwise the search runs again, so the list and
		// badge are reloaded on every resume, including the first one right after onCreate.
		if (TextUtils.isEmpty(searchEditText.getText().toString())) {
			refreshCartCount(searchEditText.getText().toString());
		} else {
			searchProducts(searchEditText.getText().toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		c.a().d(this);
	}

	/**
	 * Each of the four onEvent overloads only closes this activity, whatever the event carries.
	 */
	public void onEvent(OrderPaidEvent event) {
		finish();
	}

	public void onEvent(UnpaidOrderEvent event) {
		finish();
	}

	public void onEvent(EventMarkerK event) {
		finish();
	}

	public void onEvent(EventMarkerN event) {
		finish();
	}

	/**
	 * Does nothing without network. Code 0 records a stat event and opens ShoppingCatActivity with
	 * a baiduFlag extra, code 1071 calls bindPhone, and any other code or parse error is ignored.
	 */
	private void openShoppingCart() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			String url = "";
			try {
				HashMap<String, String> productRequestMap = getNetworkRequestHashMap();
				InitApp instance = (InitApp) this.getApplication();
				url = instance.buildUrl("https://api.example/chem/4.3/cart/check_parent_account?", productRequestMap, Boolean.valueOf(true));
				Logger.error("checkParentAccount", url);
			} catch (Exception ex) {

			}
			t httpStringRequest = new t(0, url, new p.b_2<String>() {
				@Override
				public void a(String response) {
					Logger.error("checkParentAccount", response);
					try {
						JSONObject content = new JSONObject(response);
						if ("0".equals(content.getString("code"))) {
							StatService.onEvent(ProductSearchActivity.this, "Getinto_Shoppingcart", "进入购物车");
							Intent intent = new Intent(ProductSearchActivity.this, ShoppingCatActivity.class);
							intent.putExtra("baiduFlag", "产品服务-搜索-购物车");
							startActivity(intent);
						} else if ("1071".equals(content.getString("code"))) {
							ProductSearchActivity.this.bindPhone();
						}
					} catch (Exception ex) {
					}
				}
			}, new p.a_2() {
				@Override
				public void a(u error) {
				}
			});
			((InitApp) this.getApplication()).addRequest(httpStringRequest);
		}
	}
}
