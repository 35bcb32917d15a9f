/*
 * Shows one gift's details and lets the user redeem it for points. The gift id comes from the
 * "giftId" extra. loadGiftDetail fetches the details with a signed GET URL, and
 * handleDetailResponse fills the views and stores the gift type and official flag that the
 * exchange button later relies on. For an official account the button asks for confirmation, and
 * exchangeGift then sends a signed parameter map; on success it opens ExchangeInfoResultActivity
 * and closes this page. Other accounts get a dialog offering to call a stored contact number.
 * Codes 1011 and 1012 in either response lead to a relogin dialog.
 */
package com.meltalia.integral.mymodule.app2.exchange;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.g.a.b.c_2;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.ImageLoaderHelper;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.LoadingDialogUtils;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.SignUtils;
import com.meltalia.integral.mymodule.app2.util.ToastUtils;
import com.meltalia.integral.mymodule.app2.view.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换详情页面
 * 
 */
public class ExchangeInfoActivity extends IntegralBaseActivity implements
		View.OnClickListener {
	private static final String LOG_TAG3 = "ExchangeInfoActivity";
	private ImageView iconView;
	private Button exchangeButton;
	float imageWidth = 300;
	float imageHeight = 640;
	int[] sizes = null;
	/**
	 * Built once in initViews and passed with each image load in handleDetailResponse.
	 */
	private c_2 imageOptions;
	private String giftId;
	/**
	 * Set from the detail response. It is null until that response arrives, and is then sent with
	 * the exchange and passed to the result page.
	 */
	private String giftType;
	/**
	 * Starts false, so taps before the details load get the member-only dialog instead of the
	 * exchange confirmation.
	 */
	private boolean isOfficial = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setTitleBar(this, AppResources.color.score_title_text);
		setContentView(AppResources.layout.activity_exchange_info);
		initViews();
		loadIntentData();
	}

	private void initViews() {
		// Builder chain for imageOptions; the resulting object goes to the image loader unchanged
		// with each load.
		imageOptions = new c_2.a_2()
				.b(true)
				.d(true).e(true)
				.a(Bitmap.Config.ARGB_8888).d();
		iconView = (ImageView) findViewById(AppResources.id.iconImage);
		findViewById(AppResources.id.backImage).setOnClickListener(this);
		exchangeButton = (Button) findViewById(AppResources.id.exchangeBtn);
		exchangeButton.setOnClickListener(this);
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				giftId = bundle.getString("giftId");
				// The details are fetched only when the intent carries extras; giftId is null if
				// the "giftId" key is missing.
				loadGiftDetail();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.id.backImage) {
			finish();
			overridePendingTransition(AppResources.anim.stay_screen,
					AppResources.anim.out_to_right);
		} else if (v.getId() == AppResources.id.exchangeBtn) {
			// isOfficial comes from the last detail response; of the two listeners, only the
			// second calls exchangeGift.
			if (isOfficial) {
				new ConfirmDialog(ExchangeInfoActivity.this,
						"您确认立即兑换吗？", "取消", "确定",

						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								exchangeGift();
							}
						}, false).show();

			} else {
				new ConfirmDialog(
						ExchangeInfoActivity.this,
						"正式会员帐号才享有积分兑换权益，请致电客户经理了解更多...",
						"致电客户经理",
						"取消",

						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// If the stored contact number is empty, a hard-coded number is
								// used instead; the number is trimmed before being passed to dial
								// as a tel: string.
								String phone = PrefsUtils
										.get(ExchangeInfoActivity.this,
												"USER_PRIVATE_DATA",
												"PREF_CONTACT_TEL_KEY",
												"");
								if (TextUtils.isEmpty(PrefsUtils.get(
										ExchangeInfoActivity.this,
										"USER_PRIVATE_DATA",
										"PREF_CONTACT_TEL_KEY", ""))) {
									phone = "400-000-0000";
								}
								dial("tel:" + phone.trim());
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, false).show();
			}
		}
	}

	/**
	 * 加载详情
	 */
	private void loadGiftDetail() {
		// Offline, the content is hidden and the error container shown, with a retry listener that
		// calls this method again, so each retry repeats the network check.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			findViewById(AppResources.id.contentLinear).setVisibility(View.GONE);
			findViewById(AppResources.id.errorContainer).setVisibility(
					View.VISIBLE);
			showErrorByType(
					findViewById(AppResources.id.errorContainer),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							loadGiftDetail();
						}
					}, 3);
		} else {
			findViewById(AppResources.id.contentLinear).setVisibility(
					View.VISIBLE);
			findViewById(AppResources.id.errorContainer)
					.setVisibility(View.GONE);
			// The loading dialog shown here is dismissed in both callbacks, before the response is
			// handled.
			LoadingDialogUtils.show(this);
			String urlStr = ApiUrls.giftDetail;
			HashMap<String, String> params = new HashMap<String, String>();
			String userId = PrefsUtils.get(this, "USER_PRIVATE_DATA",
					"USER_ID_KEY", "");
			String userName = PrefsUtils.get(this,
					"USER_PRIVATE_DATA", "USER_NAME_KEY", "");
			String accessToken = PrefsUtils.get(this,
					"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY",
					"");
			String productType = PrefsUtils.get(this,
					"USER_PRIVATE_DATA",
					"USER_PRODUCT_TYPE_KEY", "");
			params.put("product_type", productType);
			params.put("user_id", userId);
			params.put("user_name", userName);
			params.put("access_token", accessToken);
			params.put("gift_id", giftId);
			// Signed over the raw values; only user name, token and sign are URL-encoded
			// afterwards, and user id, product type and gift id go into the URL unchanged.
			String sign = SignUtils.sign(params);
			String encodedUserName = userName;
			try {
				encodedUserName = URLEncoder.encode(userName, "utf-8");
				accessToken = URLEncoder.encode(accessToken, "utf-8");
				sign = URLEncoder.encode(sign, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// String.format fills the placeholders in the order user id, user name, token, product
			// type, gift id, sign, so the ApiUrls.giftDetail template must follow that order.
			t jsonObjectRequest = new t(
					0, // GET
					String.format(urlStr, userId, encodedUserName,
							accessToken, productType, giftId, sign),
					new p.b_2<String>() {

						@Override
						public void a(String response) {
							LoadingDialogUtils.dismiss();
							Log.e("response=", response);
							try {
								// Exceptions other than JSONException raised while filling the
								// views, such as a first image entry that is not a String failing
								// its cast, are caught here.
								handleDetailResponse(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new p.a_2() {

						@Override
						public void a(u error) {
							LoadingDialogUtils.dismiss();
							ToastUtils.showToast("服务器联网异常,请稍候再试",
									ExchangeInfoActivity.this);
							if (error.getMessage() != null) {
								Log.e(LOG_TAG3, error.getMessage());
							}
						}
					});
			RequestHelper.addRequest(jsonObjectRequest, this);
		}
	}

	/**
	 * 处理积分兑换详情数据
	 * 
	 * @param response
	 */
	private void handleDetailResponse(String response) {
		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				// A missing or non-numeric code also reads as 0 here and takes the success branch.
				if (obj.optInt("code") == 0) {
					JSONObject info = obj.optJSONObject("info");
					if (info != null) {
						String gift_id = info.optInt("gift_id") + "";
						((TextView) findViewById(AppResources.id.titleTv))
								.setText(info.optString("name"));
						((TextView) findViewById(AppResources.id.typeNameTv))
								.setText(info.optString("brand"));
						((TextView) findViewById(AppResources.id.scoreTv))
								.setText("" + info.optInt("score"));
						// giftType and isOfficial are kept in fields for onClick and exchangeGift.
						// is_official counts only when its string form is exactly "1".
						giftType = info.optString("type");
						isOfficial = "1".equals(info
								.optString("is_official"));
						// The user's points come from preferences and are 0 when never stored. For
						// example, a gift costing 500 against 300 stored points disables the
						// button and shows 积分不足, while equal values keep it enabled.
						int my_score = PrefsUtils.get(this,
								"USER_PRIVATE_DATA",
								"MY_SCORE", 0);
						if (info.optInt("score") > my_score) {
							exchangeButton
									.setBackgroundResource(AppResources.drawable.exchange_invalid_btn_bg);
							exchangeButton.setEnabled(false);
							exchangeButton.setText("积分不足");
						}
						// Only the first img_big entry is loaded, and only when the array exists
						// and is not empty.
						JSONArray images = info.optJSONArray("img_big");
						if (images != null && images.length() > 0) {
							ImageLoaderHelper.getImageLoader().a(
									(String) images.get(0), iconView,
									imageOptions);
						}
					}
				} else if ("1011".equalsIgnoreCase(obj.optString("code"))
						|| "1012".equalsIgnoreCase(obj.optString("code"))) {
					// Same relogin handling as the other responses: one callback clears the user
					// data and closes the page, the other first broadcasts the login action
					// locally.
					DialogUtils.showDialogWithCallbacks(this,
							obj.getString("msg"), null, "取消", "重新登录",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									PrefsUtils
											.clearUserData(ExchangeInfoActivity.this);
									finish();
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											"com.meltalia.integral.login");
									LocalBroadcastManager.getInstance(ExchangeInfoActivity.this)
											.sendBroadcast(intent);
									PrefsUtils
											.clearUserData(ExchangeInfoActivity.this);
									finish();
								}
							}, null, false);
				} else {
					// Any other code gets the same toast as a network failure.
					ToastUtils.showToast("服务器联网异常,请稍候再试",
							ExchangeInfoActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 兑换处理
	 * */
	private void exchangeGift() {

		// Without a network connection the method returns without any feedback.
		if (NetworkUtils.isNetworkAvailable(this)) {
			LoadingDialogUtils.show(this);
			String urlStr = ApiUrls.exchangeGift;
			// The URL is passed bare; the parameters come from the q() override below, not from
			// the URL.
			t jsonObjectRequest = new t(
					1, // POST
					urlStr,
					new p.b_2<String>() {

						@Override
						public void a(String response) {
							Log.e("response=", response);
							LoadingDialogUtils.dismiss();
							try {
								// An empty response is ignored once the loading dialog has been
								// dismissed.
								if (!TextUtils.isEmpty(response)) {
									JSONObject obj = new JSONObject(response);
									if (obj.optInt("code") == 0) {
										// The extras use the same "type" and "exchange_id" keys
										// that ExchangeCrashResultActivity reads. A success
										// response without info makes optJSONObject return null,
										// and the resulting exception is caught below, leaving
										// this page open.
										Intent intent = new Intent(
												ExchangeInfoActivity.this,
												ExchangeInfoResultActivity.class);
										intent.putExtra("type", giftType);
										intent.putExtra("exchange_id", ""
												+ obj.optJSONObject("info")
														.optInt("exchange_id"));
										startActivity(intent);
										finish();
									} else if ("1011".equalsIgnoreCase(obj
											.optString("code"))
											|| "1012".equalsIgnoreCase(obj
													.optString("code"))) {
										DialogUtils.showDialogWithCallbacks(
												ExchangeInfoActivity.this,
												obj.getString("msg"), null,
												"取消", "重新登录",
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														PrefsUtils
																.clearUserData(ExchangeInfoActivity.this);
														finish();
													}
												}, new OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = new Intent(
																"com.meltalia.integral.login");
														LocalBroadcastManager.getInstance(ExchangeInfoActivity.this)
																.sendBroadcast(intent);
														PrefsUtils
																.clearUserData(ExchangeInfoActivity.this);
														finish();
													}
												}, null, false);
									} else {
										// Other failures show the server's msg, or a generic
										// failure text when msg is empty.
										String msg = obj.optString("msg");
										if (TextUtils.isEmpty(msg)) {
											ToastUtils
													.showToast("兑换失败,请稍候兑换",
															ExchangeInfoActivity.this);
										} else {
											ToastUtils
													.showToast(
															msg,
															ExchangeInfoActivity.this);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new p.a_2() {

						@Override
						public void a(u error) {
							// An error dismisses the loading dialog and shows the generic failure
							// toast.
							LoadingDialogUtils.dismiss();
							ToastUtils.showToast("兑换失败,请稍候兑换",
									ExchangeInfoActivity.this);
						}
					}) {
				// Builds the map when q() is called and reads the stored user values at that
				// moment. The sign is computed over the six other entries before it is added, and
				// none of the values are URL-encoded here.
				@Override
				protected Map<String, String> q() {
					// 这里设置参数
					HashMap<String, String> params = new HashMap<String, String>();
					String userId = PrefsUtils.get(
							ExchangeInfoActivity.this,
							"USER_PRIVATE_DATA",
							"USER_ID_KEY", "");
					String userName = PrefsUtils.get(
							ExchangeInfoActivity.this,
							"USER_PRIVATE_DATA",
							"USER_NAME_KEY", "");
					String accessToken = PrefsUtils.get(
							ExchangeInfoActivity.this,
							"USER_PRIVATE_DATA",
							"ACCESS_TOKEN_KEY", "");
					String productType = PrefsUtils.get(
							ExchangeInfoActivity.this,
							"USER_PRIVATE_DATA",
							"USER_PRODUCT_TYPE_KEY", "");
					params.put("product_type", productType);
					params.put("user_id", userId);
					params.put("user_name", userName);
					params.put("access_token", accessToken);
					params.put("gift_id", giftId);
					params.put("gift_type", giftType);
					params.put("sign", SignUtils.sign(params));
					return params;
				}

			};
			RequestHelper.addRequest(jsonObjectRequest, this);
		}
	}

}
