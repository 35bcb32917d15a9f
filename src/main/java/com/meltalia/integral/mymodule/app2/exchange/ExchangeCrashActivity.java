/*
 * Shows one gift's details and lets the user redeem it. onCreate sizes the image area, then reads
 * the "giftId" extra and calls loadGiftDetail, which puts signed, URL-encoded user values into the
 * request URL. handleGiftDetail fills the texts and the image, stores giftType and isOfficial, and
 * disables the button when the stored score is too low. The exchange button reads isOfficial.
 * Official users confirm and reach submitExchange, whose signed form values include giftType, and
 * a success opens ExchangeCrashResultActivity. Other users are offered a call to a stored contact
 * number. Reply codes 1011 and 1012 in either reply lead to a dialog that clears the user data and
 * closes the page.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.g.a.b.c_2;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.ImageLoaderHelper;
import com.meltalia.integral.mymodule.app2.util.LoadingDialogUtils;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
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

public class ExchangeCrashActivity extends IntegralBaseActivity implements View.OnClickListener {
	private static final String TAG = "ExchangeCrashActivity";
	
	ImageView iconImage;
	
	private Button exchangeButton;
	
	private String giftId;
	
	private String giftType;
	
	/**
	 * Built once in initViews and reused for the image load in handleGiftDetail.
	 */
	private c_2 imageOptions;
	
	/**
	 * Only the ratio of these two is used: 280 / 640 = 0.4375 of screenSize[1] becomes the image
	 * height.
	 */
	float designWidth = 280;
	float designHeight = 640;
	int[] screenSize = null;
	
	/**
	 * Stays false until a detail reply carries is_official "1", so before the detail arrives, or
	 * if it fails, the exchange button takes the non-official dialog path.
	 */
	private boolean isOfficial = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setSystemBarBackground(this, AppResources.drawable.in_system_top_bg);
		setContentView(AppResources.layout.activity_exchange_crash);
		initViews();
		// Runs after initViews because handleGiftDetail writes into iconImage and exchangeButton,
		// which are looked up there.
		loadExtras();
	}
	
	private void initViews() {
		imageOptions = new c_2.a_2()
				.b(true)
				.d(true)
				.e(true)
				.a(Bitmap.Config.ARGB_8888).d();
		
		screenSize = ActivityUtils.getScreenSize(this);
		// When a zero first entry comes back, both entries are replaced, and the 480 in
		// screenSize[1] gives an image height of 0.4375 * 480 = 210 px.
		if(screenSize[0] == 0) {
			screenSize[0] = 800;
			screenSize[1] = 480;
		}
		
		float screenHeight = screenSize[1];
		
		// Example: a screenSize[1] of 1920 gives 0.4375 * 1920 = 840, cast to int for the layout
		// height.
		float adLayoutHeight = (designWidth / designHeight) * screenHeight;
		
		iconImage = (ImageView) findViewById(AppResources.id.iconImage);
		// The width fills the parent and the height is the value computed above.
		iconImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)adLayoutHeight));
		
		findViewById(AppResources.id.backImage).setOnClickListener(this);
		
		exchangeButton = (Button) findViewById(AppResources.id.exchangeBtn);
		exchangeButton.setOnClickListener(this);
	}
	
	private void loadExtras() {
		Intent intent = getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				// giftId is null when the extra is missing, yet the detail is still requested.
				// Without any extras nothing loads and isOfficial stays false.
				giftId = extras.getString("giftId");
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
	public void onClick(View view) {
		if (view.getId() == AppResources.id.backImage) {
			finish();
			// Called after finish so these animations replace the default exit transition.
			overridePendingTransition(AppResources.anim.stay_screen, AppResources.anim.out_to_right);
		}else if(view.getId() == AppResources.id.exchangeBtn){
			if(isOfficial){
				// The first listener only closes the dialog. The second closes it and then starts
				// the exchange, and this is the only place submitExchange is called from.
				new ConfirmDialog(this, "您确认立即兑换吗？", "取消", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitExchange();
					}
				}, false).show();
			}else{
				// For non-official users the first listener dials the contact number and the
				// second only closes the dialog.
				new ConfirmDialog(this, "正式会员帐号才享有积分兑换权益,请致电客户经理了解更多...", "致电客户经理", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String tel = PrefsUtils.getPref(ExchangeCrashActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
						// A missing or empty stored number falls back to the fixed one. The number
						// is trimmed and prefixed with "tel:" before dial gets it.
						if(TextUtils.isEmpty(PrefsUtils.getPref(ExchangeCrashActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", ""))) {
							tel = "400-000-0000";
						}
				    	dial("tel:" + tel.trim());
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, false).show();
			}
		}
	}
	
	private void loadGiftDetail() {
		// When offline, the content is swapped for the error container. Its retry listener runs
		// this method again, which restores the content once the network is back.
		if(!NetworkUtils.isNetworkAvailable(this)) {
			findViewById(AppResources.id.contentLinear).setVisibility(View.GONE);
			findViewById(AppResources.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorByType(findViewById(AppResources.id.errorContainer), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					loadGiftDetail();
				}
			}, 3);
			return;
		}
		findViewById(AppResources.id.contentLinear).setVisibility(View.VISIBLE);
		findViewById(AppResources.id.errorContainer).setVisibility(View.GONE);
		
		// Both callbacks below dismiss this loading dialog.
		LoadingDialogUtils.showLoadingDialog(this);
		String url = ApiUrls.GIFT_DETAIL_URL;
		// The map is used only to compute the sign. The values themselves travel in the formatted
		// URL.
		Map<String, String> params = new HashMap<String, String>();
		String user_id = PrefsUtils.getPref(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		String user_name = PrefsUtils.getPref(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
		String access_token = PrefsUtils.getPref(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
		String user_product_type = PrefsUtils.getPref(this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "");
		
		params.put("product_type", user_product_type);
		params.put("user_id", user_id);
		params.put("user_name", user_name);
		params.put("access_token", access_token);
		params.put("gift_id", giftId);
		
		// Signed over the five params before encoding. The sign and the stored user values are URL-encoded.
		String sign = SignUtils.sign(params);
		try {
			sign = URLEncoder.encode(sign, "utf-8");
			user_id = URLEncoder.encode(user_id, "utf-8");
			user_name = URLEncoder.encode(user_name, "utf-8");
			access_token = URLEncoder.encode(access_token, "utf-8");
			user_product_type = URLEncoder.encode(user_product_type, "utf-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// GIFT_DETAIL_URL must hold six placeholders, filled in this order: user id, user name,
		// token, product type, gift id, sign. giftId goes in without URL encoding.
		url = String.format(url, user_id, user_name, access_token, user_product_type, giftId, sign);
		// The String callback dismisses the loader and passes the body to handleGiftDetail, where
		// any exception is caught and printed. The other callback dismisses the loader and shows a
		// connection-error toast.
		t giftListRequest = new t(0,
				url,
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						LoadingDialogUtils.dismissLoadingDialog();
						Log.e("response=", response);
						try {
							handleGiftDetail(response);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new p.a_2() {
					@Override
					public void a(u error) {
						LoadingDialogUtils.dismissLoadingDialog();
						ToastUtils.showToast("服务器联网异常,请稍候再试", ExchangeCrashActivity.this);
						// Logs only when the error carries a message.
						if (error.getMessage() != null) {
							Log.e(TAG, error.getMessage());
						}
					}
				});
		RequestHelper.addRequest(giftListRequest, this);
	}
	
	private void handleGiftDetail(String response) {
		if (response != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
				// optInt returns 0 when "code" is missing or not numeric, so such a reply also
				// takes the success branch.
				int code = jsonObject.optInt("code");
				if (code == 0) {
					JSONObject info = jsonObject.optJSONObject("info");
					if(info != null) {
						String giftId = info.optInt("gift_id") + "";
						String name = info.optString("name");
						
						TextView titleTv = (TextView) findViewById(AppResources.id.titleTv);
						titleTv.setText(info.optString("name"));
						TextView typeNameTv = (TextView) findViewById(AppResources.id.typeNameTv);
						typeNameTv.setText(info.optString("brand"));
						TextView scoreTv = (TextView) findViewById(AppResources.id.scoreTv);
						scoreTv.setText(info.optInt("score") + "");
						//兑换类型
						giftType = info.optString("type");
						//判断该用户是否属于正式用户
						isOfficial = "1".equals(info.optString("is_official"));
						//判断兑换积分是否足够
						int pcSignCount = PrefsUtils.getPref(ExchangeCrashActivity.this, "USER_PRIVATE_DATA", "MY_SCORE", 0);
						if(info.optInt("score") > pcSignCount) {
							exchangeButton.setBackgroundResource(AppResources.drawable.exchange_invalid_btn_bg);
							exchangeButton.setEnabled(false);
							exchangeButton.setText("积分不足");
						}
						//礼品图片
						JSONArray imagesArray = info.optJSONArray("img_big");
						// Only the first image is shown. A first entry that is not a String throws
						// ClassCastException, which the response callback catches.
						if(imagesArray != null && imagesArray.length() > 0) {
							ImageLoaderHelper.getImageLoader().a((String)imagesArray.get(0), iconImage, imageOptions);
						}
					}
				} else if ("1011".equalsIgnoreCase(jsonObject.optString("code"))
							|| "1012".equalsIgnoreCase(jsonObject.optString("code"))) {
					 DialogUtils.showDialogWithCallbacks(ExchangeCrashActivity.this, jsonObject.getString("msg"), null, "取消", "重新登录",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PrefsUtils.clearUserData(ExchangeCrashActivity.this);
									finish();
								}
							}, 
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent("com.meltalia.integral.login");
									LocalBroadcastManager.getInstance(ExchangeCrashActivity.this).sendBroadcast(intent);
						    		PrefsUtils.clearUserData(ExchangeCrashActivity.this);
									finish();
								}
							}, null, false);
				} else {
					// Any other code only shows the connection-error toast and leaves the page as
					// it is.
					ToastUtils.showToast("服务器联网异常,请稍候再试", ExchangeCrashActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void submitExchange() {
		// Returns silently when offline: no loading dialog, no message.
		if(!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}
		LoadingDialogUtils.showLoadingDialog(this);
		String url = ApiUrls.EXCHANGE_URL;
		// Unlike the detail request, the URL carries no values. They come from the q override
		// below.
		t request = new t(1,
				url,
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						Log.e("response=", response);
						LoadingDialogUtils.dismissLoadingDialog();
						try{
							// An empty body only dismisses the loader.
							if(!TextUtils.isEmpty(response)){
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.optInt("code");
								if(code == 0){
									Intent intent = new Intent(ExchangeCrashActivity.this, ExchangeCrashResultActivity.class);
									intent.putExtra("type", giftType);
									// If "info" is absent, optJSONObject returns null and the
									// NullPointerException is caught below, so the result screen
									// never opens.
									intent.putExtra("exchange_id", jsonObject.optJSONObject("info").optInt("exchange_id") + "");
									startActivity(intent);
									// This screen closes after the result screen is started.
									finish();
								}else if ("1011".equalsIgnoreCase(jsonObject.optString("code"))
										|| "1012".equalsIgnoreCase(jsonObject.optString("code"))) {
									 DialogUtils.showDialogWithCallbacks(ExchangeCrashActivity.this, jsonObject.getString("msg"), null, "取消", "重新登录",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													PrefsUtils.clearUserData(ExchangeCrashActivity.this);
													finish();
												}
											}, 
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent("com.meltalia.integral.login");
													LocalBroadcastManager.getInstance(ExchangeCrashActivity.this).sendBroadcast(intent);
										    		PrefsUtils.clearUserData(ExchangeCrashActivity.this);
													finish();
												}
											}, null, false);
								}else {
									// Shows the server's message when there is one, otherwise a
									// fixed "exchange failed" text.
									String msg = jsonObject.optString("msg");
									if(TextUtils.isEmpty(msg)){
										ToastUtils.showToast("兑换失败,请稍候兑换", ExchangeCrashActivity.this);
									}else{
										ToastUtils.showToast(msg, ExchangeCrashActivity.this);
									}
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				},
				new p.a_2() {
					@Override
					public void a(u error) {
						LoadingDialogUtils.dismissLoadingDialog();
						// Any request error shows the same fixed "exchange failed" toast.
						ToastUtils.showToast("兑换失败,请稍候兑换", ExchangeCrashActivity.this);
					}
	    		}){
	    			@Override
	    			protected Map<String, String> q() {
	    				Map<String, String> params = new HashMap<String, String>();
	    				String user_id = PrefsUtils.getPref(ExchangeCrashActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
	    				String user_name = PrefsUtils.getPref(ExchangeCrashActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
	    				String access_token = PrefsUtils.getPref(ExchangeCrashActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
	    				String user_product_type = PrefsUtils.getPref(ExchangeCrashActivity.this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "");
	    				params.put("product_type", user_product_type);
	    				params.put("user_id", user_id);
	    				params.put("user_name", user_name);
	    				params.put("access_token", access_token);
	    				params.put("gift_id", giftId);
	    				params.put("gift_type", giftType);
	    				String sign = SignUtils.sign(params);
	    				params.put("sign", sign);
	    				return params;
	    			}
	    		};
		RequestHelper.addRequest(request, this);
	}
}
