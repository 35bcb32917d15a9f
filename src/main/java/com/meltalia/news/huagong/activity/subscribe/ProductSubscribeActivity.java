/*
 * Lists subscribable products grouped by site, keeps a cart badge in step with the server, and
 * lets users add products and open the cart. Each onResume calls loadProducts, which fetches the
 * list, rebuilds siteGroups in place and sets the badge. addToCart posts one product, then updates
 * the badge and that product's status in the same list. openShoppingCart asks the server to check
 * the account before starting the cart screen. siteGroups is shared with the adapter, and the
 * badge's visibility decides the cart button's look and whether a tap opens the cart.
 */
package com.meltalia.news.huagong.activity.subscribe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.adapter.ProductExpandableAdapter;
import com.meltalia.news.huagong.event.FinishPageEvent;
import com.meltalia.news.huagong.model.Product;
import com.meltalia.news.huagong.model.ProductCategory;
import com.meltalia.news.huagong.util.MessageShower;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.CartBadgeView;
import com.meltalia.news.huagong.view.PinnedHeaderExpandableListView;
import com.meltalia.news.payproject.agri.event.OrderPaidEvent;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSubscribeActivity extends BaseNewsActivity implements OnClickListener {

	/**
	 * One ProductCategory per site; the same list object goes to the adapter, is cleared and
	 * refilled by loadProducts, and has product statuses changed by addToCart.
	 */
	private List<ProductCategory> siteGroups = new ArrayList<ProductCategory>();
	private PinnedHeaderExpandableListView productListView;
	private ProductExpandableAdapter productAdapter;
	private RelativeLayout contentLayout;
	private RelativeLayout orderLayout;
	private ProgressDialog progressDialog;
	private CartBadgeView cartBadge;
	/**
	 * Stays empty when there are no extras; a missing key makes it null, and getChildTitle falls
	 * back to the default title in both cases.
	 */
	private String baiduFlag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_subscribe);
		
		
		// Any exception from registration is swallowed so the screen still opens.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
		try {
			baiduFlag = getIntent().getExtras().getString("baiduFlag");
		} catch (Exception e) {
		}
		
		initViews();
	}

	private void initViews() {
		findViewById(R.id.backImage).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.searchIV).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProductSubscribeActivity.this, ProductSearchActivity.class));
			}
		});

		// The badge hangs on orderRL, and its isShown state is used elsewhere as the sign that the
		// cart holds products.
		cartBadge = new CartBadgeView(this, findViewById(R.id.orderRL));
		contentLayout = (RelativeLayout) findViewById(R.id.RL);
		orderLayout = (RelativeLayout) findViewById(R.id.orderRL);
		findViewById(R.id.shoppingCatLL).setOnClickListener(this);

		productListView = (PinnedHeaderExpandableListView) findViewById(R.id.productExpandableListView);
		// Removes the default expand/collapse arrow from the group rows.
		productListView.setGroupIndicator(null);
		
		productAdapter = new ProductExpandableAdapter(this, siteGroups, orderLayout, contentLayout,
				findViewById(R.id.transparentV), "1");
		productListView.setAdapter(productAdapter);
	
		// Even an empty listener makes the view clickable, so taps on it are consumed and do not
		// reach the views behind it.
		findViewById(R.id.transparentV).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return TextUtils.isEmpty(baiduFlag) ? "产品服务" : baiduFlag;
	}

	@Override
	public void onClick(View v) {
		// Logged-out users are sent to login; logged-in users reach openShoppingCart only while
		// the badge is shown, so a tap with an empty cart does nothing.
		switch (v.getId()) {
		case R.id.shoppingCatLL:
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

	public CartBadgeView getCartBadge() {
		return cartBadge;
	}

	public void updateCartIcon() {
		// Switches background, icon and label colour between the checked and unchecked looks;
		// callers run it after showing or hiding the badge.
		if (cartBadge.isShown()) {
			findViewById(R.id.shoppingCatLL).setBackgroundResource(R.drawable.shopping_cat_btn_checked);
			((ImageView) findViewById(R.id.shoppingCatIV)).setImageResource(R.drawable.ic_shopping_cat_checked);
			((TextView) findViewById(R.id.shoppingCatB)).setTextColor(Color.parseColor("#ffffff"));
		} else {
			findViewById(R.id.shoppingCatLL).setBackgroundResource(R.drawable.shopping_cat_btn_uncheck);
			((ImageView) findViewById(R.id.shoppingCatIV)).setImageResource(R.drawable.ic_shopping_cat_uncheck);
			((TextView) findViewById(R.id.shoppingCatB)).setTextColor(Color.parseColor("#c7c7c7"));
		}
	}

	@Override
	public void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("static-access")
	public void onEvent(OrderPaidEvent event) {
		finish();
	}
	
	@SuppressWarnings("static-access")
	public void onEvent(UnpaidOrderEvent event){
		MessageShower.showAccountMessage(this, "您有一笔尚未支付的订单，前往我的订单支付");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the product statuses and cart count after returning
		// from other screens such as login or the cart.
		loadProducts();
	}

	private void loadProducts() {
		// Offline, the error layout is shown with a retry listener that calls loadProducts again,
		// and the list is hidden.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showErrorLayout(findViewById(R.id.errorContainer), new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadProducts();
				}
			}, 3);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.productExpandableListView).setVisibility(View.GONE);
		} else {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			findViewById(R.id.productExpandableListView).setVisibility(View.VISIBLE);
			// Dismisses a dialog left from an earlier load so repeated resumes do not stack
			// dialogs.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(false);
			progressDialog.show();

			HashMap<String, String> networkRequestHashMap = getNetworkRequestHashMap();
			// A user with no stored id is sent as "0".
			if (TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "")))
				networkRequestHashMap.put("user_id", "0");
			else
				networkRequestHashMap.put("user_id", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));

			String prodcutUrl = "";
			InitApp application = (InitApp) getApplication();
			prodcutUrl = InitApp.buildProductUrl("http://api.news.example/chem/4.3/can_subscribe_pro_list?", networkRequestHashMap, true);

			Logger.error("prodcutUrl", prodcutUrl);
			StringRequest productRequest = new StringRequest(Request.Method.GET, prodcutUrl, new Response.Listener<String>() {

				@Override
				public void onResponse(String productResponse) {
					Logger.error("productResponse", productResponse);
					try {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						JSONObject jsonObject = new JSONObject(productResponse);
						// Only code "0" rebuilds the list; any other code leaves the list and
						// badge as they were, with the dialog already dismissed.
						if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
							// Cleared in place because the adapter holds this same list.
							siteGroups.clear();
							JSONArray siteArray = jsonObject.getJSONArray("zx_info");
							for (int siteIndex = 0; siteIndex < siteArray.length(); siteIndex++) {
								JSONObject siteObject = siteArray.getJSONObject(siteIndex);
								ProductCategory siteGroup = new ProductCategory();
								siteGroup.setSiteName(siteObject.getString("site_name"));
								JSONArray productArray = siteObject.getJSONArray("products");
								List<Product> products = new ArrayList<Product>();
								for (int productIndex = 0; productIndex < productArray.length(); productIndex++) {
									JSONObject productObject = (JSONObject) productArray.get(productIndex);
									Product product = new Product();
									product.setClassId(productObject.getInt("class_id"));
									// Products without a "class_status" field start with status 0.
									if (productObject.has("class_status")) {
										product.setClassStatus(productObject.optInt("class_status"));
									} else {
										product.setClassStatus(0);
									}
									product.setPid(productObject.getInt("pid"));
									product.setPname(productObject.getString("pname"));
									product.setSiteId(productObject.getInt("site_id"));
									products.add(product);
								}
								siteGroup.setProducts(products);
								siteGroups.add(siteGroup);
							}
							productAdapter.setData(siteGroups);
							// The first group is expanded only when at least one site came back.
							if (siteGroups.size() > 0) {
								productListView.expandGroup(0);
								productAdapter.notifyDataSetChanged();
								productListView.setVisibility(View.VISIBLE);
							}

							int productNum = 0;
							// Zero or negative counts stay 0: for example 3 shows a badge "3",
							// while 0 or -1 hides it.
							if (jsonObject.getInt("cart_pdu_num") > 0)
								productNum = jsonObject.getInt("cart_pdu_num");
							if (productNum > 0) {
								cartBadge.setText("" + productNum);
								cartBadge.show();
								updateCartIcon();
							} else {
								if (cartBadge.isShown()) {
									cartBadge.hide();
								}
								updateCartIcon();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			});
			((InitApp) getApplication()).addRequest(productRequest);
		}
	}

	/**
	 * Posts one product to the cart; the parameters and signature are built in getParams at send
	 * time, and addPlusImage is changed only for code "1062".
	 */
	public void addToCart(final int productId, final String siteId, final ImageView addPlusImage) {
		StringRequest addProductRequest = new StringRequest(Request.Method.POST, "https://api.news.example/chem/4.3/cart/add_product", new Response.Listener<String>() {

			@Override
			public void onResponse(String productResponse) {

				Logger.error("addProductResponse", productResponse);

				try {
					final JSONObject jsonObject = new JSONObject(productResponse);
					// Responses without "code" are ignored; codes handled are "0", "1011"/"1012",
					// "1062" and "1071", and others fall through silently.
					if (jsonObject.has("code")) {
						if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
							JSONObject infoObject = jsonObject.getJSONObject("info");
							// The server sends success as a string, so it is compared with "true";
							// on any other value only the adapter refresh below runs.
							if ("true".equals(infoObject.getString("success"))) {
								int productNum = infoObject.getInt("product_num");
								if (productNum > 0) {
									cartBadge.setText("" + productNum);
									cartBadge.show();
								} else {
									if (cartBadge.isShown()) {
										cartBadge.hide();
									}
								}
								updateCartIcon();
								// update the status of the product that was added
								boolean isFinished = false;
								for (int groupIndex = 0; groupIndex < siteGroups.size(); groupIndex++) {
									ProductCategory siteGroup = siteGroups.get(groupIndex);
									List<Product> products = siteGroup.getProducts();

									for (int productIndex = 0; productIndex < products.size(); productIndex++) {
										Product product = products.get(productIndex);
										if (productId != product.getPid())
											continue;

										// Status 4 becomes 5 and every other status becomes 1: a
										// product at 4 moves to 5, one at 0 moves to 1.
										if (product.getClassStatus() == 4) {
											product.setClassStatus(5);
										} else {
											product.setClassStatus(1);
										}

										products.set(productIndex, product);
										siteGroup.setProducts(products);
										siteGroups.set(groupIndex, siteGroup);
										isFinished = true;
										break;
									}

									if (isFinished) {
										break;
									}
								}
							}
							// Runs for every code "0" reply, even when success is not "true".
							productAdapter.notifyDataSetChanged();
						} else if ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
							// Both buttons clear the cached user; only the second then opens the
							// login screen.
							InitApp.showCustomDialog(ProductSubscribeActivity.this, jsonObject.getString("msg"), "", "取消", "重新登录", new OnClickListener() {

								@Override
								public void onClick(View v) {
									InitApp.dismissCurrentDialog();
									clearUserCache(ProductSubscribeActivity.this);
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									InitApp.dismissCurrentDialog();
									clearUserCache(ProductSubscribeActivity.this);
									startActivity(new Intent(ProductSubscribeActivity.this, LoginActivity.class));
								}
							}, null, false);
						} else if ("1062".equalsIgnoreCase(jsonObject.getString("code"))) {
							// Puts the plus icon and its tag back to the unchecked state before
							// showing the dialog.
							addPlusImage.setImageResource(R.drawable.ic_product_kexuan_l);
							addPlusImage.setTag("uncheck");
							InitApp.showCustomDialog(ProductSubscribeActivity.this, jsonObject.getString("msg"), "", "不,谢谢",
									"拨打电话", new OnClickListener() {

										@Override
										public void onClick(View v) {
											InitApp.dismissCurrentDialog();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											InitApp.dismissCurrentDialog();
											try {
												// Dials the number from the reply's "tel" field; if
												// that field is absent, the JSONException is printed
												// and no call is made.
												call("tel:" + jsonObject.getString("tel"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}, null, false);
						} else if ("1071".equalsIgnoreCase(jsonObject.getString("code"))) {
							bindPhone();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			// Network failures are dropped, leaving the badge and product statuses unchanged.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				HashMap<String, String> requestParamsHashMap = new HashMap<String, String>();
				requestParamsHashMap.put("user_id", SharedPrefsUtils.getString2(ProductSubscribeActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				requestParamsHashMap.put("product_type", "7");
				requestParamsHashMap.put("pid", "" + productId);
				requestParamsHashMap.put("site_id", siteId);
				requestParamsHashMap.put("access_token", SharedPrefsUtils.getString2(ProductSubscribeActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));

				InitApp application = (InitApp) getApplication();
				requestParamsHashMap.put("sign", application.signProductParams(requestParamsHashMap));
				return requestParamsHashMap;
			}
		};
		((InitApp) getApplication()).addRequest(addProductRequest);
	}

	@SuppressWarnings("static-access")
	public void onEvent(FinishPageEvent event){
		finish();
	}
	
	private void openShoppingCart() {
		// Without a network nothing happens and the user gets no message.
		if (NetworkUtils.isNetworkAvailable(this)) {
			String prodcutUrl = "";
			try {
				HashMap<String, String> networkRequestHashMap = getNetworkRequestHashMap();
				InitApp application = (InitApp) getApplication();
				prodcutUrl = InitApp.buildProductUrl("https://api.news.example/chem/4.3/cart/check_parent_account?", networkRequestHashMap, true);
				Logger.error("checkParentAccount", prodcutUrl);
			} catch (Exception e) {
			}
			StringRequest getProductRequest = new StringRequest(Request.Method.GET, prodcutUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.error("checkParentAccount", response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Code "0" logs a statistics event and opens the cart with its own title
						// extra; "1071" asks to bind a phone, and any other code or a parse error
						// is ignored.
						if ("0".equals(jsonObject.getString("code"))) {
							StatService.onEvent(ProductSubscribeActivity.this, "Getinto_Shoppingcart", "进入购物车");
							Intent checkCategory = new Intent(ProductSubscribeActivity.this, ShoppingCatActivity.class);
							checkCategory.putExtra("baiduFlag", "产品服务-购物车");
							startActivity(checkCategory);
						} else if ("1071".equals(jsonObject.getString("code"))) {
							bindPhone();
						}
					} catch (Exception e) {
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
				}
			});
			((InitApp) getApplication()).addRequest(getProductRequest);
		}
	}
}
