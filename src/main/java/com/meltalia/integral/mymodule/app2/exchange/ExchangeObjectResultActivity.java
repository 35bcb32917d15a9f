/*
 * Shows the details of one physical-goods exchange, opened with "type" and "exchange_id" intent
 * extras. onCreate sets the layout, then bindServiceContact fills the contact row from stored
 * preferences, and loadExchangeDetail reads the extras and, when online, calls
 * requestExchangeDetail. That method signs the stored user credentials together with the two
 * extras, builds a GET URL and queues it through RequestHelper. The response callback passes the
 * body to showExchangeDetail, which fills the text views or, for codes 1011 and 1012, offers a
 * re-login dialog.
 */
package com.meltalia.integral.mymodule.app2.exchange;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.u;
import com.a.a.a.t;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.model.DataHolder;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实物兑奖成功后的结果显示页面
 * 
 */

public class ExchangeObjectResultActivity extends IntegralBaseActivity implements View.OnClickListener {
	private static final String LOG_TAG4 = "ExchangeObjectResultActivity";
	/**
	 * exchangeType and exchangeId are set from the extras in loadExchangeDetail and sent as the
	 * "type" and "exchange_id" query values; without an intent or extras they stay null and no
	 * request is made.
	 */
	private String exchangeType;
	@SuppressWarnings("unused")
	private DataHolder exchangeRecord;
	private String exchangeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setStatusBarColor(this, AppResources.color.score_title_text);
		// The layout must be set before the two helpers below, since both look up its views.
		setContentView(AppResources.layout.activity_exchange_object_sucess);
		bindServiceContact();
		loadExchangeDetail();
	}

	/**
	 * Wires the back, finish and phone views to onClick, then builds the contact text from the
	 * stored tel, adding the stored manager name when the tel is not the hotline literal.
	 */
	private void bindServiceContact() {
		findViewById(AppResources.id.backImage).setOnClickListener(this);
		findViewById(AppResources.id.finishBtn).setOnClickListener(this);
		TextView serviceLabel = (TextView) findViewById(AppResources.id.serviceLabel);
		TextView servicePhoneTv = (TextView) findViewById(AppResources.id.servicePhoneTv);
		servicePhoneTv.setOnClickListener(this);
		servicePhoneTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		servicePhoneTv.getPaint().setAntiAlias(true);// 抗锯齿
		String contactInfo;
		// 如果电话号码显示的是全国统一服务热线，显示内容和按钮呼叫都是400电话
		if ("400-000-0000".equals(PrefsUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY",""))) {
			serviceLabel.setText(serviceLabel.getText().toString()
					+ "全国统一服务热线:");
			contactInfo = PrefsUtils.getString(this, "USER_PRIVATE_DATA",
					"PREF_CONTACT_TEL_KEY", ""); // 全国统一400电话
		} else {
			serviceLabel.setText(serviceLabel.getText().toString() + "客户经理:");
			// Shown as "tel(name)". onClick dials the stored tel, without the name in parentheses.
			contactInfo = PrefsUtils.getString(this,
					"USER_PRIVATE_DATA",
					"PREF_CONTACT_TEL_KEY", "")
					+ "("
					+ PrefsUtils.getString(this,
							"USER_PRIVATE_DATA",
							"PREF_CONTACT_NAME_KEY", "")
					+ ")"; // 客户经理电话(姓名)
		}
		// With no stored tel the view keeps its layout text, and onClick then dials that text
		// instead.
		if (!TextUtils.isEmpty(PrefsUtils.getString(this,"USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY",""))) {
			servicePhoneTv.setText(contactInfo);
		}
	}

	/**
	 * Reads the extras and either starts the request or, when offline, disables the finish button
	 * and shows a retry message on it, leaving backImage as the way to close the page.
	 */
	private void loadExchangeDetail() {
		// 获得Intent对象
		Intent i = getIntent();
		if (i == null) {
			return;
		}
		// 获得Intent所传递的数据
		Bundle bundle = i.getExtras();
		if (bundle == null) {
			return;
		}
		exchangeType = bundle.getString("type");
		exchangeId = bundle.getString("exchange_id");
		//提示网络不稳定
		if(!NetworkUtils.isNetworkAvailable(this)){
			findViewById(AppResources.id.finishBtn).setEnabled(false);
			((Button)findViewById(AppResources.id.finishBtn)).setText("网络不给力，请稍后重试");
		}else{
			requestExchangeDetail();
		}
	}

	@Override
	public void onClick(View v) {
		// The back image and the finish button close the page with the same exit animation.
		if (v.getId() == AppResources.id.backImage || v.getId() == AppResources.id.finishBtn) { // 返回按钮 结束页面
			finish();
			overridePendingTransition(AppResources.anim.stay_screen, AppResources.anim.out_to_right);
		} else if (v.getId() == AppResources.id.servicePhoneTv) { // 进入电话呼叫
			String tel = PrefsUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
			// The view's text is used only when no tel is stored, and in that case the view still
			// holds its layout text rather than a "tel(name)" string.
			if (TextUtils.isEmpty(tel)) {
				tel = ((TextView)findViewById(AppResources.id.servicePhoneTv)).getText().toString();
			}
			dial("tel:" + tel.trim());
			
		}
	}

	/**
	 * 查询订单
	 */
	private void requestExchangeDetail() {
		// Network is checked again here; when offline this method sends nothing and shows no
		// message.
		if (NetworkUtils.isNetworkAvailable(this)) {
			String URL = ApiUrls.EXCHANGE_DETAIL_URL; // 查询订单
			HashMap<String, String> params = new HashMap<String, String>();
			String userId = PrefsUtils.getString(ExchangeObjectResultActivity.this,
					"USER_PRIVATE_DATA", "USER_ID_KEY",
					"");
			String userName = PrefsUtils.getString(ExchangeObjectResultActivity.this,
					"USER_PRIVATE_DATA", "USER_NAME_KEY",
					"");
			String sendKey = PrefsUtils.getString(ExchangeObjectResultActivity.this,
					"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY",
					"");
			String type = PrefsUtils.getString(ExchangeObjectResultActivity.this,
					"USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY",
					"");
			// These six values are signed, and the same values fill the URL, with userName,
			// sendKey and the sign URL-encoded first.
			params.put("product_type", type);
			params.put("user_id", userId);
			params.put("user_name", userName);
			params.put("access_token", sendKey);
			params.put("exchange_id", exchangeId);
			params.put("type", exchangeType);

			// 签名待编码处理
			String signCode = SignUtils.createSign(params);
			try {
				signCode = URLEncoder.encode(signCode, "utf-8"); // 签名编码
				userName = URLEncoder.encode(userName, "utf-8");
				sendKey = URLEncoder.encode(sendKey, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Argument order must match the placeholders of EXCHANGE_DETAIL_URL: user id, name,
			// token, product type, exchange id, exchange type, sign; userId, type and the two
			// extras go in unencoded.
			String URL_FINAL = String.format(URL, userId, userName, sendKey,
					type, exchangeId, exchangeType, signCode);

			// 0: GET
			final t postStringRequest = new t(
					0, URL_FINAL,
					new p.b_2<String>() {
						@Override
						public void a(String response) {
							Log.e("response=", response);
							try {
								// Exceptions other than JSONException from rendering are caught
								// here, so a malformed body leaves the page with whatever was
								// already set.
								showExchangeDetail(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new p.a_2() {
						@Override
						public void a(u error) {
							// A failed request only shows a toast; the views keep their layout
							// text.
							Toast.makeText(ExchangeObjectResultActivity.this,
									"服务器联网异常,请稍候再试", Toast.LENGTH_SHORT)
									.show();
						}
					});
			RequestHelper.addRequest(postStringRequest,ExchangeObjectResultActivity.this);
		}
	}

	/**
	 * code is read with optInt, so a body without "code" reads as 0 and takes the success branch;
	 * the error branch compares the string form of code against 1011 and 1012.
	 */
	private void showExchangeDetail(String response) {
		try {
			if (null != response) {
				JSONObject json = new JSONObject(response);
				String code = json.optInt("code") + "";
				if(code.equals("0")){ //显示数据
					JSONObject info = json.optJSONObject("info");
					// A success without an info object leaves the page unchanged.
					if(info == null){
						return;
					}
					// Fields are read with opt* calls, so missing keys show as empty text or 0;
					// score goes through Math.abs, so -200 reads as 已减除 200 积分.
					String giftInfoId = info.optInt("gift_id")+"";
					//兑换对象信息
					String objectName = info.optString("name");
					((TextView)findViewById(AppResources.id.titleTv)).setText(objectName);
					
					//积分信息
					int exchageScore = info.optInt("score");
					((TextView)findViewById(AppResources.id.typeNameTv)).setText("已减除 "+Math.abs(exchageScore)+" 积分");
					
					//订单流水
					String orderNo = info.optString("order_no");
					((TextView)findViewById(AppResources.id.billCodeTv)).setText(orderNo);
					
					//收件人
					String receipt = info.optString("recipients");
					// Recipient and address are URL-decoded before display; the phone number is
					// shown as received.
					try {
						((TextView)findViewById(AppResources.id.receiptTv)).setText(URLDecoder.decode(receipt,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					//手机号
					String phone = info.optString("tel");
					((TextView)findViewById(AppResources.id.phoneTv)).setText(phone);
					
					//地址
					String address = info.optString("addr");
					try {
						((TextView)findViewById(AppResources.id.addressTv)).setText(URLDecoder.decode(address,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					//配送方式
					int  shippingCode = info.optInt("status");
					String statusMsg = info.optString("status_msg");
					if(!TextUtils.isEmpty(statusMsg)){
						if(shippingCode == 0){
							statusMsg+="...";
						}
						((TextView)findViewById(AppResources.id.shippingMethodTv)).setText(statusMsg);
					}
					
					//运单号码
					if(shippingCode == 1  || shippingCode == 2 || shippingCode == 3){
						findViewById(AppResources.id.linearLayout3).setVisibility(View.GONE);
						findViewById(AppResources.id.linearLayout4).setVisibility(View.GONE);
						findViewById(AppResources.id.linearLayout5).setVisibility(View.GONE);
						findViewById(AppResources.id.linearLayout6).setVisibility(View.VISIBLE);
						String postNo = info.optString("post_no");
						// An empty post_no leaves kddhTv with its layout text while row 6 is still
						// shown.
						if(!TextUtils.isEmpty(postNo)){
							((TextView)findViewById(AppResources.id.kddhTv)).setText(postNo);
						}
					}
				}else{
					// Only codes 1011 and 1012 lead to a dialog; json.getString throws when "msg"
					// is missing, so then the catch below runs and no dialog appears.
					if("1011".equalsIgnoreCase(json.optString("code"))
							||"1012".equalsIgnoreCase(json.optString("code"))){
						
						DialogUtils.showDialogWithCallbacks(ExchangeObjectResultActivity.this , json.getString("msg") ,
								null , "取消" , "重新登录",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Cancel clears the stored login and closes the page.
										PrefsUtils.clearLoginInfo(ExchangeObjectResultActivity.this);//清除登录信息
										finish();
									}
								}, 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										//发送登录广播
										Intent intent = new Intent("com.meltalia.integral.login");
										// Re-login differs from cancel only by sending the local
										// login broadcast before clearing and closing.
										LocalBroadcastManager.getInstance(ExchangeObjectResultActivity.this).sendBroadcast(intent);
										PrefsUtils.clearLoginInfo(ExchangeObjectResultActivity.this);//清除登录信息
										finish();
									}
								} , null , false);
						
					}
				}
			}
		} catch (JSONException e) {
			// Parse errors are printed and otherwise ignored, leaving the views as far as they
			// were filled.
			e.printStackTrace();
		}

	}

}
