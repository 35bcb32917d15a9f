/*
 * Checkout screen for one pre-order: it shows the order number and amount, lets the user pick
 * Alipay or WeChat with radio rows, and makes the pay button usable only after the legal-terms
 * icon is ticked. Pressing pay sends the order to the server through PayApi, and a success reply
 * carries signed parameters that are handed to the Alipay or WeChat helper activity. Alipay
 * reports back through onActivityResult with request code 1. The other way back is a local
 * broadcast on PAY_FINISH_ACTION, whose errCode becomes a Handler message. Either success path
 * opens CashResultActivity with the order, flag and payment label, sets RESULT_OK and closes this
 * screen, while leaving by back posts an UnpaidOrderEvent instead.
 */
package com.meltalia.news.payproject.agri;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import events.bus.core.EventDispatcher;

import com.baidu.mobstat.StatService;
import com.commonui.ui.TopBar;
import com.mobile.pay.weichat.WeChatPayThroughServerActivity;
import com.meltalia.NetworkHelper;
import com.meltalia.alipaylib.AlipayCommonLibSignFromServerActivity;
import com.meltalia.news.payproject.agri.common.JsonResponseHandler;
import com.meltalia.news.payproject.agri.common.PayApi;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;
import com.meltalia.news.payproject.agri.util.PrefsUtil;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单支付页面，根据用户选择向服务器请求签名数据，发起支付宝或微信支付。
 */
public class CashPayActivity extends BaseActivity implements JsonResponseHandler.ActivityCallback{

	public static final String PAY_FINISH_ACTION = "com.meltalia.pay.finish"; // 支付结果广播的 action
	private RadioButton alipayRadio;
	private RadioButton wechatRadio;
	private RelativeLayout alipayContainer;
	private RelativeLayout wechatContainer;
	private ProgressDialog progressDialog;
	/**
	 * Replaced in onCreate by the order from the launching intent; this default instance only
	 * exists until then.
	 */
	PreOrderInfo order = new PreOrderInfo();
	private Button payButton;
	/**
	 * Order category from the launching intent; pay() compares it with four literal values to pick
	 * the item label, and it is also forwarded to the server and to the result screen.
	 */
	private String flag = "";
	private ImageView legalIcon;
	private TextView legalText;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Turns the payment-finished broadcast into a Handler message: errCode 0 sends what 0, and any
	 * other value, including the -1 default when the extra is absent, sends 11. An intent without
	 * extras sends nothing.
	 */
	private BroadcastReceiver payFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				int errCode = bundle.getInt("errCode", -1);
				if(errCode==0){
					resultHandler.sendEmptyMessage(errCode);
				}else{
					resultHandler.sendEmptyMessage(11);
				}
			}
		}
	}; // 广播接收
	/**
	 * Created during construction, so it uses the main thread's looper. Only what 0 acts; code 11
	 * is ignored and leaves the user on this page to retry.
	 */
	private Handler resultHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if(message.what==0){ //只处理支付成功，其他的不用处理。
				Intent intent = new Intent(CashPayActivity.this, CashResultActivity.class);
				intent.putExtra("order", order);
				// This path always labels the payment as WeChat, while the path in
				// onActivityResult uses the Alipay label.
				intent.putExtra("payType", "微信");
				intent.putExtra("flag", flag);
				startActivity(intent);
				// RESULT_OK tells the activity that started this one that payment succeeded.
				CashPayActivity.this.setResult(RESULT_OK);
				finish();
			}
			return true;
		}
	});
	private TopBar topBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_pay);
		// Requires the launching intent to carry extras; getExtras() returns null otherwise and
		// this line throws.
		flag = getIntent().getExtras().getString("flag");
		order =  (PreOrderInfo) getIntent().getSerializableExtra("order");
		// Must come after the order is assigned, because initViews reads the order number and
		// amount.
		initViews();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PAY_FINISH_ACTION);
		// Registered here and unregistered in onDestroy, so broadcasts are handled only while this
		// activity exists.
		localBroadcastManager.registerReceiver(payFinishReceiver, intentFilter);
	}

	private void initViews() {
		alipayRadio = (RadioButton) findViewById(R.id.alipayRadioBtn);
		wechatRadio = (RadioButton) findViewById(R.id.wechatRadioBtn);
		alipayContainer = (RelativeLayout) findViewById(R.id.alipayRadioBtnContainer);
		wechatContainer = (RelativeLayout) findViewById(R.id.wechatRadioContainer);
		// Tapping anywhere on a row checks its radio button; nothing here unchecks the other one.
		alipayContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alipayRadio.setChecked(true);
			}
		});
		wechatContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wechatRadio.setChecked(true);
			}
		});
		topBar= (TopBar) findViewById(R.id.topBar);
		topBar.setOnTopBarClickListener(this);
		payButton = (Button) findViewById(R.id.payBtn);
		// The tag string holds the pay button's state: only "checked" lets a click reach pay(). It
		// starts as "uncheck" until the legal icon is ticked.
		payButton.setTag("uncheck");

		legalText = (TextView) findViewById(R.id.legalTV);
		legalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CashPayActivity.this, LegalActivity.class);
				startActivity(intent);
			}
		});

		legalIcon = ((ImageView)findViewById(R.id.legalIV));
		legalIcon.setTag("uncheck");
		legalIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the icon and the pay button together between the checked and
				// unchecked looks, so both tags always match.
				if("uncheck".equals(legalIcon.getTag().toString())){
					legalIcon.setImageResource(R.drawable.ic_legal_checked);
					legalIcon.setTag("checked");

					Drawable drawable =getResources().getDrawable(R.drawable.ic_shield);
					// Compound drawables need bounds before they are shown; the drawable's own
					// minimum size is used.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					payButton.setCompoundDrawables(drawable, null, null, null);
					payButton.setTag("checked");
					payButton.setTextColor(Color.parseColor("#ffffff"));
					payButton.setBackgroundResource(R.drawable.bg_button_shape);
				}else{
					legalIcon.setImageResource(R.drawable.ic_legal_uncheck);
					legalIcon.setTag("uncheck");

					Drawable drawable =getResources().getDrawable(R.drawable.ic_unshield);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					payButton.setCompoundDrawables(drawable, null, null, null);
					payButton.setTag("uncheck");
					payButton.setTextColor(Color.parseColor("#cccccc"));
					payButton.setBackgroundResource(R.drawable.bg_button_un_shape);
				}
			}
		});

		((TextView)findViewById(R.id.orderNum)).setText(order.getOrderNo());
		((TextView)findViewById(R.id.sumNum)).setText(String.format("¥%s", order.getAmount()));
		((Button)findViewById(R.id.payBtn)).setText("确认支付  "+order.getAmount()+"元");
		// Clicks while the tag is "uncheck" do nothing, so payment starts only after the terms are
		// accepted.
		findViewById(R.id.payBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("checked".equals(payButton.getTag().toString())){
					StatService.onEvent(CashPayActivity.this,"Place_order","下订单");
					pay();
				}
			}
		});
	}

	/**
	 * Part of JsonResponseHandler.ActivityCallback; any exception from the top bar's progress bar
	 * is only logged.
	 */
	@Override
	public void showProgress() {
		try{
			topBar.getProgressBar().setVisibility(View.VISIBLE);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void hideProgress() {
		try{
			topBar.getProgressBar().setVisibility(View.GONE);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Checks the network, builds the item label and amount, reads the stored user, then submits
	 * the order. A failed network or user check shows a toast and sends nothing.
	 */
	private void pay()
{ //统一入口，根据用户选择，区分支付宝还是微信。
	if (!NetworkHelper.isNetworkAvailable(this))
	{
		Toast.makeText(this, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
	} else
		{
		// Read once and captured by the response handler, so switching radios while the request
		// runs does not change which payment is launched.
		final boolean isAlipaySelected = alipayRadio.isChecked(); //是否是支付宝支付方式
		// Stays empty when flag matches none of the four values, and is then sent as an empty
		// label.
		String itemName = "";
		if ("metal".equals(flag))
		{
			itemName = "惠达金属微信支付";

		}
		if ("sms".equals(flag))
		{
			itemName = "惠达短讯微信支付";
		}
		if ("agri".equals(flag))
		{
			itemName = "惠达农业微信支付";
		}
		if ("chem".equals(flag))
		{
			itemName = "惠达化工微信支付";
		}
		// Throws if the amount string is not a number, before any request is sent.
		Double payDouble = Double.parseDouble(order.getAmount());
		// WeChat gets the amount in hundredths as an integer string: "12.5" becomes 1250.0 and
		// then "1250"; intValue drops any remaining fraction.
		String payMoney = "" + Double
			.valueOf(payDouble.doubleValue() * 100.0D).intValue();
		if (isAlipaySelected)
		{
			// Alipay gets the amount string unchanged, for example "12.5".
			payMoney = order.getAmount();
			if ("metal".equals(flag))
			{
				itemName = "惠达金属支付宝支付";
			}
			if ("sms".equals(flag))
			{
				itemName = "惠达短讯支付宝支付";
			}
			if ("agri".equals(flag))
			{
				itemName = "惠达农业支付宝支付";
			}
			if ("chem".equals(flag))
			{
				itemName = "惠达化工支付宝支付";
			}
		}
		SharedPreferences sp = getSharedPreferences("USER_PRIVATE_DATA", 0);
		String userName = sp.getString("USER_NAME_KEY", "");
		String currentUserId = PrefsUtil.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		// Both the stored user name and the user id must be non-empty; otherwise the request is
		// skipped.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(currentUserId))
		{
			Toast.makeText(this, "用户名为空", Toast.LENGTH_LONG).show();
			return;
		}
		String itemDes = order.getOrderName();
		String userPhone = userName;
		// The userPhone argument is the user name for Alipay and the order name for WeChat.
		if (isAlipaySelected)
		{
			userPhone = userName;
		} else
			{
			userPhone = itemDes;
		}
		try
		{
			PayApi.submitPayOrder(currentUserId,
				order.getOrderName(), userName,
				userPhone, order.getOrderId(),
				flag, itemName, payMoney, isAlipaySelected, new JsonResponseHandler(this)
				{
					// One dialog per request, created in onStart and dismissed by the success,
					// failure and finish callbacks.
					ProgressDialog loadingDialog = null;

					@Override
					public void onStart()
					{
						super.onStart();
						// Disabling the button blocks a second submission while this request is
						// running.
						findViewById(R.id.payBtn).setEnabled(false);
						this.loadingDialog = new ProgressDialog(CashPayActivity.this);
						this.loadingDialog.setCanceledOnTouchOutside(false);
						this.loadingDialog.setMessage("请稍候...");
						this.loadingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						Log.e("aaa", response.toString());
						try
						{
							// Reply code "0" launches payment, "1002" shows a contact dialog, and
							// any other code shows the server's msg as a toast.
							if ("0".equals(response.getString("code")))
							{
								if (isAlipaySelected) //支付宝支付方式
								{
									Intent alipayLibIntent = new Intent(CashPayActivity.this, AlipayCommonLibSignFromServerActivity.class);
									// The Alipay order string is the server's urlstr followed by
									// the quoted server signature and an RSA sign_type, so nothing
									// is signed on the device.
									alipayLibIntent.putExtra("payInfo", response.getJSONObject("info").getString("urlstr") + "&sign=" + "\"" + response.getJSONObject("info").getString("sign") + "\"" + "&sign_type=" + "\"RSA\"");
									// onActivityResult matches request code 1 to recognise the
									// Alipay result.
									CashPayActivity.this.startActivityForResult(alipayLibIntent, 1);
								}
								else //吊起微信支付的手段。
								{ //微信支付，同样不用自己生成参数，直接从服务器获取。
									// Every signing field comes from the server's info object. The
									// activity is started without a request code, so
									// onActivityResult never sees its outcome.
									Intent intent = new Intent(CashPayActivity.this, WeChatPayThroughServerActivity.class);
									intent.putExtra("appId", response.getJSONObject("info").getString("appid"));
									intent.putExtra("partnerId", response.getJSONObject("info").getString("partnerid"));
									intent.putExtra("prepayId", response.getJSONObject("info").getString("prepayid"));
									intent.putExtra("nonceStr", response.getJSONObject("info").getString("noncestr"));
									intent.putExtra("timeStamp", response.getJSONObject("info").getString("timestamp"));
									intent.putExtra("packageValue", response.getJSONObject("info").getString("package"));
									intent.putExtra("sign", response.getJSONObject("info").getString("sign"));
									intent.putExtra("flag", flag);
									startActivity(intent);
								}
							} else if ("1002".equals(response.getString("code")))
							{
								SharedPreferences sp = getSharedPreferences("USER_PRIVATE_DATA", 0);
								// The contact phone and name come from stored preferences, with a
								// built-in default phone when none is stored.
								final String tellNum = sp.getString("PREF_CONTACT_TEL_KEY", "4001234567");
								String userName = sp.getString("PREF_CONTACT_NAME_KEY", "");
								new AlertDialog.Builder(CashPayActivity.this).setMessage(response.getString("msg") + String.format("，请联系您的客服：%s，（%s）修改", new Object[]{tellNum, userName})).setPositiveButton("拨打电话", new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialogInterface, int i)
									{
										dialogInterface.dismiss();
										// ACTION_DIAL only fills in the dialer; the user still
										// places the call.
										Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tellNum));
										startActivity(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialogInterface, int i)
									{
										dialogInterface.dismiss();
									}
								}).create().show();
							} else
							{
								Toast.makeText(CashPayActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e)
						{
							// A missing reply field lands here and is only logged; the finally
							// block still re-enables the button and closes the dialog.
							e.printStackTrace();
						} finally
						{
							findViewById(R.id.payBtn).setEnabled(true);
							this.loadingDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse);
						findViewById(R.id.payBtn).setEnabled(true);
						this.loadingDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse);
						findViewById(R.id.payBtn).setEnabled(true);
						this.loadingDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
					{
						super.onFailure(statusCode, headers, responseString, throwable);
						findViewById(R.id.payBtn).setEnabled(true);
						this.loadingDialog.dismiss();
					}

					@Override
					public void onCancel()
					{
						super.onCancel();
					}

					@Override
					public void onFinish()
					{
						// Also restores the button and the dialog, so the page does not stay
						// locked whichever result callback ran.
						findViewById(R.id.payBtn).setEnabled(true);
						this.loadingDialog.dismiss();
					}
				});
		} catch (Exception e)
		{
		}
	}
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Alipay launch uses request code 1. Results other than RESULT_OK keep this page
		// open so the user can retry.
		if (requestCode == 1){ // 支付宝的支付回调
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, CashResultActivity.class);
				intent.putExtra("order", order);
				intent.putExtra("flag", flag);
				intent.putExtra("payType", "支付宝");
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		localBroadcastManager.unregisterReceiver(payFinishReceiver);

	}
	private void showLoadingDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}

	/**
	 * Top-bar back posts UnpaidOrderEvent before closing, the same as the hardware back key below.
	 */
	@Override
	public void onBackClick() {
		EventDispatcher.getDefault().post(new UnpaidOrderEvent());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not run after
		// finish().
		if(keyCode == KeyEvent.KEYCODE_BACK){
			EventDispatcher.getDefault().post(new UnpaidOrderEvent());
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
