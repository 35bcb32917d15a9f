/*
 * Shows the outcome of a cash exchange identified by the type and exchange_id extras it receives.
 * onCreate wires the views and reads the extras. Every onResume with a network connection requests
 * the result again, so the page refreshes each time it comes back to the front. The response fills
 * the title, deducted points, exchange code and status text, and a status other than 0 hides the
 * copy link. Tapping the copy link offers to put the code on the clipboard and open an external
 * app, while codes 1011 and 1012 lead to a relogin dialog that clears the stored user data.
 */
package com.meltalia.integral.mymodule.app2.exchange;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.model.DataHolder;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.SignUtils;
import com.meltalia.integral.mymodule.app2.view.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金兑换结果信息页面
 * 
 */

public class ExchangeCrashResultActivity extends IntegralBaseActivity
		implements OnClickListener {
	private static final String LOG_TAG2 = "ExchangeCrashResultActivity";
	private DataHolder dataHolder;
	/**
	 * Read from the "type" and "exchange_id" extras by loadIntentData; null when that extra or the
	 * whole bundle is absent, and sent as they are in each result request.
	 */
	private String exchangeType;
	private String exchangeId;
	private TextView copyCodeView;
	/**
	 * Label the finish button has in the layout, saved by initViews so onResume can put it back
	 * after showing the offline message.
	 */
	private CharSequence finishBtnText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setTitleBar(this, AppResources.color.score_title_text);
		setContentView(AppResources.layout.activity_exchange_crash_sucess);
		initViews();
		// Runs after initViews and before the first onResume, so the ids are set when
		// requestCrashResult first reads them.
		loadIntentData();
	}

	private void initViews() {
		copyCodeView = (TextView) findViewById(AppResources.id.copyCodeTv);
		// 下划线
		copyCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		copyCodeView.getPaint().setAntiAlias(true);// 抗锯齿
		copyCodeView.setOnClickListener(this);

		findViewById(AppResources.id.backImage).setOnClickListener(this);

		findViewById(AppResources.id.finishBtn).setOnClickListener(this);
		finishBtnText = ((Button) findViewById(AppResources.id.finishBtn)).getText();

	}

	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				exchangeType = bundle.getString("type");
				exchangeId = bundle.getString("exchange_id");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume. Offline, the finish button is disabled and shows a retry
		// message. Online, its saved label is restored and the result is fetched again.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			findViewById(AppResources.id.finishBtn).setEnabled(false);
			((Button) findViewById(AppResources.id.finishBtn))
					.setText("网络不给力，请稍后重试");
		} else {
			findViewById(AppResources.id.finishBtn).setEnabled(true);
			((Button) findViewById(AppResources.id.finishBtn))
					.setText(finishBtnText);
			requestCrashResult();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.id.backImage) {
			finish();
			overridePendingTransition(AppResources.anim.stay_screen,
					AppResources.anim.out_to_right);
		} else if (v.getId() == AppResources.id.copyCodeTv) {
			// Read from the on-screen TextView, so this is whatever handleResponse last put there,
			// or the layout's own text if no response carried an exchange_code.
			final String exchangeCode = ((TextView) findViewById(AppResources.id.exchangCodeTv))
					.getText().toString();
			if (!TextUtils.isEmpty(exchangeCode)) {
				new ConfirmDialog(
						this,
						"复制成功",
						"请前往微信搜索示例服务号 (demoservice) 粘贴兑换码进行兑换",
						"前往微信",
						"取消",
						new DialogInterface.OnClickListener() {

							@SuppressWarnings("deprecation")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The code reaches the clipboard only when this listener runs; the
								// other listener only dismisses the dialog.
								ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(exchangeCode);
								try {
									// Launches the app with the hard-coded package name; any
									// exception while getting or starting its launch intent is
									// caught and shown as the install-prompt toast.
									Intent intent = getPackageManager()
											.getLaunchIntentForPackage(
													"com.tencent.mm");
									startActivity(intent);
									overridePendingTransition(
											AppResources.anim.stay_screen,
											AppResources.anim.out_to_right);
								} catch (Exception e) {
									Toast.makeText(
											ExchangeCrashResultActivity.this,
											"请先下载安装微信客户端软件再进行兑换",
											Toast.LENGTH_SHORT).show();
								}
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}, false).show();
			} else {
				Toast.makeText(this, "兑换码不存在", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == AppResources.id.finishBtn) {
			finish();
			overridePendingTransition(AppResources.anim.stay_screen,
					AppResources.anim.out_to_right);

		}
	}

	/**
	 * 兑换结果
	 * */
	private void requestCrashResult() {
		// Builds the parameter map from the four stored user values (empty string when not stored)
		// plus exchangeId and exchangeType, and signs it before any encoding, so the signature
		// covers the raw values.
		if (NetworkUtils.isNetworkAvailable(this)) {
			String urlStr = ApiUrls.exchangeCrashResult;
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
			params.put("exchange_id", exchangeId);
			params.put("type", exchangeType);
			String sign = SignUtils.sign(params);
			// Only sign, user name and access token are URL-encoded for the query string; the
			// other values go into the URL unchanged. UTF-8 is a charset every Java platform must
			// support, so the catch is not expected to run.
			String encodedUserName = userName;
			try {
				sign = URLEncoder.encode(sign, "utf-8");
				encodedUserName = URLEncoder.encode(userName, "utf-8");
				accessToken = URLEncoder.encode(accessToken, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// String.format fills the placeholders in the order user id, user name, token, product
			// type, exchange id, type, sign, so the ApiUrls.exchangeCrashResult template must
			// follow that order.
			t jsonObjectRequest = new t(
					0, // GET
					String.format(urlStr, userId, encodedUserName, accessToken,
							productType, exchangeId, exchangeType, sign),
					new p.b_2<String>() {

						@Override
						public void a(String response) {
							Log.e("response=", response);
							// Any exception thrown while showing the result is caught here, so a
							// bad response leaves the page as it was.
							try {
								handleResponse(response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new p.a_2() {

						@Override
						public void a(u error) {
							// A failure only shows a toast; the page keeps its previous content
							// and the next resume tries again.
							Toast.makeText(ExchangeCrashResultActivity.this,
									"服务器联网异常,请稍候再试", Toast.LENGTH_SHORT).show();
							if (error.getMessage() != null) {
							}
						}
					});
			RequestHelper.addRequest(jsonObjectRequest, this);
		}
	}

	/**
	 * 处理兑换结果数据
	 * 
	 * @param response
	 */
	private void handleResponse(String response) {
		// optInt yields 0 for a missing or non-numeric code, so such a response also takes the
		// success branch below.
		if (response != null) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.optInt("code") == 0) {
					JSONObject info = obj.optJSONObject("info");
					if (info != null) {
						// The score that follows is shown as its absolute value, so both -200 and
						// 200 read as 已减除 200 积分.
						String gift_id = info.optInt("gift_id") + "";
						((TextView) findViewById(AppResources.id.titleTv))
								.setText(info.optString("name"));
						((TextView) findViewById(AppResources.id.typeNameTv))
								.setText(

								"已减除 " + Math.abs(info.optInt("score"))
										+ " 积分");
						// An empty exchange_code leaves the code view's existing text in place,
						// and the copy handler then reads that text.
						if (!TextUtils.isEmpty(info.optString("exchange_code"))) {
							((TextView) findViewById(AppResources.id.exchangCodeTv))
									.setText(info.optString("exchange_code"));
						}
						int status = info.optInt("status");
						String statusMsg = info.optString("status_msg");
						// Any status other than 0 hides the copy link with INVISIBLE, which keeps
						// its space in the layout.
						if (status != 0) {
							findViewById(AppResources.id.copyCodeTv)
									.setVisibility(View.INVISIBLE);
						}
						if (!TextUtils.isEmpty(statusMsg)) {
							((TextView) findViewById(AppResources.id.serviceLabel))
									.setText(statusMsg);
						}
					}
				} else if ("1011".equalsIgnoreCase(obj.optString("code"))
						|| "1012".equalsIgnoreCase(obj.optString("code"))) {
					// Codes 1011 and 1012 are compared as strings, so numeric and string codes
					// both match. getString throws when msg is absent, and the JSONException catch
					// then skips the dialog.
					DialogUtils.showDialogWithCallbacks(
							ExchangeCrashResultActivity.this,
							obj.getString("msg"), null, "取消", "重新登录",
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// This callback only clears the stored user data and closes
									// the page.
									PrefsUtils
											.clearUserData(ExchangeCrashResultActivity.this);
									finish();
								}
							}, new OnClickListener() {

								@Override
								public void onClick(View v) {
									// This callback first broadcasts the login action locally,
									// then clears the stored user data and closes the page.
									Intent intent = new Intent(
											"com.meltalia.integral.login");
									LocalBroadcastManager.getInstance(ExchangeCrashResultActivity.this)
											.sendBroadcast(intent);
									PrefsUtils
											.clearUserData(ExchangeCrashResultActivity.this);
									finish();
								}
							}, null, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
