/*
 * Signs in a user after a phone number has been bound, using the extras userType and phone.
 * initView fills the form: for type "0" both fields hold the phone number and are locked. For
 * other types only the account is locked, and a hint shows the stored contact name and tel. login
 * posts the account, an MD5 of the password and a sign value. On code "0" it saves the session
 * values to shared preferences and chains fetchUserPower. fetchUserPower stores the permission
 * response and then finishes the activity. Text watchers keep the login button disabled while
 * either field is empty.
 */
package com.meltalia.news.huagong.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.event.LoginEvent;
import com.meltalia.news.huagong.event.LoginStateEvent;
import com.meltalia.news.huagong.event.UserPowerEvent;
import com.meltalia.news.huagong.util.DeviceUtils;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.Md5Helper;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.view.ClearEditText;
import com.meltalia.news.huagong.view.CustomTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 多账号不同类型的登录
 *
 */

public class BindLoginActivity extends BaseNewsActivity implements View.OnClickListener
{
	LocalBroadcastManager helper;
	@BindView(R.id.cet_account) public ClearEditText accountCET;
	@BindView(R.id.cet_password) public ClearEditText passwordCET;
	@BindView(R.id.b_login) public Button loginB;
	@BindView(R.id.tv_phone) public TextView phoneTV;
	
	private ProgressDialog progressDialog;
	/**
	 * Both fields are overwritten with the intent extras in onCreate, so they become null when an
	 * extra is absent. Comparisons are written as "0".equals(userType), so a null value simply
	 * takes the else branches.
	 */
	private String userType = "";
	private String phone = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_login);
		ButterKnife.bind(this);
		helper = LocalBroadcastManager.getInstance(this);
		userType = getIntent().getStringExtra("userType");
		phone = getIntent().getStringExtra("phone");
		initView();
	}
	
	private void initView()
	{
		CustomTitleBar header = (CustomTitleBar)findViewById(R.id.titleBar);
		header.setLeftImageOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		// For type "0" the password equals the phone number, so the form is complete at once. The
		// button is enabled here directly, because the watchers are attached only after these
		// setText calls and never see the prefill.
		if("0".equals(userType))
		{
			accountCET.setText(phone);
			passwordCET.setText(phone);
			accountCET.setFocusable(false);
			passwordCET.setFocusable(false);
			accountCET.setClearIconVisible(false);
			passwordCET.setClearIconVisible(false);
			phoneTV.setText("您的账号密码已生成,均为手机号码,立即登录即可进行产品试用。");
			loginB.setClickable(true);
			loginB.setBackgroundResource(R.drawable.phone_edit4);
		}
		else
		{
			// For any other type the button starts disabled until a password is typed. The hint
			// joins the stored contact name and tel with "-" inside underlined coloured HTML; with
			// nothing stored it shows just "-".
			accountCET.setText(phone);
			accountCET.setFocusable(false);
			accountCET.setClearIconVisible(false);
			loginB.setClickable(false);
			loginB.setBackgroundResource(R.drawable.phone_edit5);
			String content ="手机号绑定成功,请输入该手机账号密码进行登录,忘记密码,请联系您的客户经理:<font color='#0058d3'><u>"+SharedPrefsUtils.getString2(BindLoginActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")+"-"+SharedPrefsUtils.getString2(BindLoginActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")+"</u></font>";
			phoneTV.setText(Html.fromHtml(content));
		}
		// Each watcher disables the button as soon as its own field is empty. It enables the
		// button only if the other field also has text. For example, account "abc" with an empty
		// password returns early and leaves the button as it was.
		accountCET.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence charSequence,int i,int i1,int i2){

			}

			@Override
			public void onTextChanged(CharSequence charSequence,int i,int i1,int i2){

			}

			@Override
			public void afterTextChanged(Editable editable){
				if(editable == null || "".equals(editable.toString()) || editable.length() == 0){
					loginB.setClickable(false);
					loginB.setBackgroundResource(R.drawable.phone_edit5);
				}
				else
				{
					if(!(passwordCET.getText().toString().length() > 0)){
						return;
					}
					loginB.setClickable(true);
					loginB.setBackgroundResource(R.drawable.phone_edit4);
				}
			}
		});
		passwordCET.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence charSequence,int i,int i1,int i2){

			}

			@Override
			public void onTextChanged(CharSequence charSequence,int i,int i1,int i2){

			}

			@Override
			public void afterTextChanged(Editable editable){
				if(editable == null || "".equals(editable.toString()) || editable.length() == 0){
					loginB.setClickable(false);
					loginB.setBackgroundResource(R.drawable.phone_edit5);
				}
				else
				{
					if(!(accountCET.getText().toString().length() > 0)){
						return;
					}
					loginB.setClickable(true);
					loginB.setBackgroundResource(R.drawable.phone_edit4);
				}
			}
		});
	}
	/**
	 * The generated view binding forwards clicks from both the login button and the phone text
	 * here.
	 */
	@OnClick({R.id.b_login,R.id.tv_phone})
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.b_login:
				StatService.onEvent(this, "phone_bind_login", "多账号-登录");
				login();
				break;
			case R.id.tv_phone:
				// Only type "1" reacts to taps on the hint text, passing a tel: string to the
				// inherited call method. Every other type ignores the tap.
				if("1".equals(userType))
				{
					call("tel:4000000000");
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected Context getCurrentContext(){
		return BindLoginActivity.this;
	}

	@Override
	protected String getChildTitle(){
		return "手机绑定-登录";
	}

	/**
	 * The checks run in order, network first, then the trimmed account, then the trimmed password,
	 * so only the first failing condition is toasted. The progress dialog cannot be cancelled and
	 * is dismissed in both the success and the error listener.
	 */
	private void login()
	{
		if (!NetworkUtils.isNetworkAvailable(BindLoginActivity.this))
		{
			Toast.makeText(BindLoginActivity.this, "当前无网络连接，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		else if ("".equalsIgnoreCase(accountCET.getText().toString().trim()))
		{
			Toast.makeText(BindLoginActivity.this, "请输入会员账号", Toast.LENGTH_SHORT).show();
		}
		else if ("".equalsIgnoreCase(passwordCET.getText().toString().trim()))
		{
			Toast.makeText(BindLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		}
		else
		{
			progressDialog = new ProgressDialog(BindLoginActivity.this);
			progressDialog.setMessage("正在登录,请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();

			// getParams below runs when the request body is built, so it reads the field text at
			// send time rather than at this line.
			final StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://mapi.newsapp.example/chem/4.3/login",new Response.Listener<String>(){
				@Override
				public void onResponse(String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(response);
						// 请求返回码,如果为0则登录成功
						if ("0".equalsIgnoreCase(jsonObject.getString("code")))
						{
							String access_token = jsonObject.getString("access_token");
							String user_id = jsonObject.getString("user_id");
							// The phone and name from the response are saved under the contact tel
							// and name keys, the same keys initView reads for the type "1" hint.
							String phone = jsonObject.getString("phone");
							String name = jsonObject.getString("name");
							String is_first_login = jsonObject.getString("is_first_login");
							//是否绑定手机号
							String bind_tel = jsonObject.getString("bind_tel");
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA","BIND_TEL", bind_tel);
							//是否第一次登录
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA","FIRST_LOGIN", is_first_login);
							//客户经理-联系电话
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", phone);
							//客户经理-联系人
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", name);
							// 将用户id 放入到xml中
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", user_id);
							// 将用户type 放入到xml中
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "7");
							// 将用户名 放入到xml中
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", accountCET.getText().toString().trim());
							// 将access_token 放入到xml中
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA","ACCESS_TOKEN_KEY", access_token);
							// 将用户名 放入到xml中
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA_LINSHI", "USER_NAME_KEY_LINSHI", accountCET.getText().toString().trim());
							// Stores an empty string as the product history list, so history from
							// a previous login does not carry over.
							SharedPrefsUtils.putString2(BindLoginActivity.this, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", "");
							// The permission request starts before the two login events are passed
							// on. It runs asynchronously and is what finishes this activity.
							fetchUserPower();
							c.a().e(new LoginEvent());
							c.a().e(new LoginStateEvent());
						}
						else
							ToastUtil.showCachedToast(jsonObject.getString("msg"), BindLoginActivity.this);
					}
					catch (Exception e){
						e.printStackTrace();
						Toast.makeText(BindLoginActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			},new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					Toast.makeText(BindLoginActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}){
				@Override
				protected Map<String, String> getParams()
				{
					HashMap<String, String> stringParams = new HashMap<>();
					if (DeviceUtils.isVender())
					{
						stringParams.put("vender", "1");
					}
					else
					{
						stringParams.put("vender", "0");
					}

					stringParams.put("phone_sys_version", DeviceUtils.getPhoneSysVersion());
					stringParams.put("user_name", accountCET.getText().toString().trim());

					// The trimmed password is sent only as its MD5 hex digest under "pwd".
					Md5Helper md5 = new Md5Helper(passwordCET.getText().toString().trim());
					stringParams.put("pwd", md5.toMd5Hex());
					stringParams.put("product_type", "7");
					stringParams.put("device_type", "0");
					stringParams.put("version", InitApp.appVersion);
					Logger.error("InitApp.VERSION", "" + InitApp.appVersion);

					stringParams.put("device_token", InitApp.deviceTokenValue);

					stringParams.put("client_id", SharedPrefsUtils.getString2(BindLoginActivity.this, "APP_STATIC_PREF", "PREF_CLIENT_ID", ""));
					// The sign is computed from the map after every other entry is put. Any new
					// parameter must be added above this line to be included when the map is
					// passed in.
					stringParams.put("sign", ((InitApp) getApplication()).signProductParams(stringParams));
					return stringParams;
				}
			};
			Logger.error("===url====", "https://mapi.newsapp.example/chem/4.3/login");
			InitApp app = (InitApp)getApplication();
			app.addRequest(stringRequest);
		}
	}


	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 获取用户权限的方法
	 */
	private void fetchUserPower()
	{
		final StringRequest request=new StringRequest(Request.Method.POST,"https://mapi.newsapp.example/chem/4.3/userpower?",new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					Logger.error("response", response.toString());
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.has("code"))
					{
						// 请求返回码,如果为0则请求成功
						if ("0".equalsIgnoreCase(jsonObject.getString("code")))
						{
							SharedPrefsUtils.putString2(BindLoginActivity.this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", response);
							c.a().e(new UserPowerEvent());
							hiddenSoftInput(phoneTV);
							finish();
						}
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				finish();
			}
		}){
			@Override
			protected Map<String, String> getParams()
			{
				HashMap<String,String> stringParams=getNetworkRequestHashMap();
				stringParams.put("cmd","4");
				// As in login, the sign is computed last so the map it receives already contains
				// cmd.
				stringParams.put("sign",((InitApp)getApplication()).signProductParams(stringParams));
				return stringParams;
			}
		};

		InitApp app = (InitApp)getApplication();
		app.addRequest(request);
	}
}
