/*
 * Lets a logged-in user replace the phone number bound to the account. The number field enables
 * the get-code button once it holds a valid-looking mobile number, and that button starts a
 * countdown and asks the server to text a verification code. The code field enables the finish
 * button once six characters are in it. Finishing sends the number and code together; on success
 * the number is saved locally under BIND_TEL and the screen closes four seconds later. Both text
 * watchers share textBeforeCount and textAfterCount, which each beforeTextChanged overwrites just
 * before its own afterTextChanged reads them.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.util.CountdownButtonTimer;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil2;
import com.meltalia.news.huagong.view.ClearEditText;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改手机号
 *
 */
public class ChangePhoneActivity extends BaseNewsActivity implements View.OnClickListener {

	private ImageView closeImageView;
	private ClearEditText phoneEditText;
	private EditText codeEditText;
	private Button getCodeButton;
	
	private Button finishButton;	//完成
	
	/**
	 * Replaced by a new instance on every get-code tap made while the network is available; stays
	 * null until the first one.
	 */
	private CountdownButtonTimer codeTimer = null;
	/**
	 * Set by whichever watcher fired last: how many characters the pending edit replaces (this
	 * field) and inserts (the next). An edit counts as growth only when it inserts more than it
	 * replaces.
	 */
	private int textBeforeCount;
	private int textAfterCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		initViews();
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "修改手机号";
	}

	private void initViews(){
		// Without a stored user name the login screen is opened and this one finished; finish()
		// only marks the activity for closing, so the view setup below still runs.
		if(SharedPrefsUtils.getString2(ChangePhoneActivity.this, "USER_PRIVATE_DATA","USER_NAME_KEY", "").equals("")){
			startActivity(new Intent(ChangePhoneActivity.this,LoginActivity.class));
			finish();
		}
		closeImageView = (ImageView) findViewById(R.id.activity_change_close);
		closeImageView.setOnClickListener(this);
		
		phoneEditText = (ClearEditText) findViewById(R.id.activity_change_phone_et);
		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				textBeforeCount = count;
				textAfterCount = after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				//手机号格式判定
				String phoneStr = "[1][34578]\\d{9}";
				boolean matches = phoneEditText.getText().toString().trim().matches(phoneStr);
				// Enables the button only for an edit that added characters and leaves exactly 11
				// characters: a 1, then one of 3/4/5/7/8, then nine digits. Example: typing the
				// eleventh digit of a matching number replaces 0 and inserts 1, so it enables.
				// Deleting any digit replaces 1 and inserts 0, so it disables, and so does pasting
				// an equal-length number over a full selection.
				if (textBeforeCount < textAfterCount && phoneEditText.getText().toString().trim().length() == 11 && matches) {
					getCodeButton.setEnabled(true);
					getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.change_phone));
					getCodeButton.setTextColor(Color.parseColor("#ffffff"));
				}else {
					getCodeButton.setEnabled(false);
					getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_edit2));
					getCodeButton.setTextColor(Color.parseColor("#b2b1b1"));
				}
			}
		});
		
		codeEditText = (EditText) findViewById(R.id.activity_change_code_et);
		codeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				textBeforeCount = count;
				textAfterCount = after;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same growth rule as the number field but with only a length check: six
				// characters after trimming enable finishing, with no check that they are digits.
				if (textBeforeCount < textAfterCount && codeEditText.getText().toString().trim().length() == 6) {
					finishButton.setEnabled(true);
					finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.change_phone));
					finishButton.setTextColor(Color.parseColor("#ffffff"));
				}else {
					finishButton.setEnabled(false);
					finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_edit2));
					finishButton.setTextColor(Color.parseColor("#b2b1b1"));
				}
			}
		});
		
		getCodeButton = (Button) findViewById(R.id.activity_change_gain_code);
		getCodeButton.setOnClickListener(this);
		
		finishButton = (Button) findViewById(R.id.activity_change_finish);
		finishButton.setOnClickListener(this);
		
		// A previously bound number is prefilled, and "0" is the stored default meaning none.
		// setText replaces nothing and inserts the whole number, so a valid stored number enables
		// the get-code button at once, which needs the button to be looked up first.
		String bindTel = SharedPrefsUtils.getString2(ChangePhoneActivity.this, "USER_PRIVATE_DATA","BIND_TEL", "0");
		if(!"0".equals(bindTel)){
			phoneEditText.setText(bindTel);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_change_close:	//关闭
			finish();
			// The animation pair is applied right after finish() so that it governs this close.
			overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
			break;
		case R.id.activity_change_gain_code://获取验证码
			if(!NetworkUtils.isNetworkAvailable(this)){
		 		ToastUtil2.showToast(getResources().getString(R.string.change_notwork), this);
			}else {
				// The countdown gets 60000 ms in 1000 ms steps and the get-code button. It starts
				// before the request is sent, so it runs whether or not sending succeeds.
				codeTimer = new CountdownButtonTimer(60000, 1000, getCodeButton,this);
		        codeTimer.start();
		        requestSendCode();
			}
			break;
		case R.id.activity_change_finish://完成
			submitPhoneChange();
			break;
		}
	}
	
	/**
	 * 请求发送短信验证码
	 */
	private void requestSendCode(){
		// user_id falls back to "0" when no id is stored. The sign is computed from the finished
		// parameter map before "sign" itself is added, then URL-encoded; if that step throws, the
		// request goes out without a sign.
		HashMap<String, String> params = getNetworkRequestHashMap();
		String userId = SharedPrefsUtils.getString2(ChangePhoneActivity.this, "USER_PRIVATE_DATA","USER_ID_KEY", "");
		if(TextUtils.isEmpty(userId)){
			params.put("user_id","0");
		}else{
			params.put("user_id",userId);
		}
		params.put("mobile", phoneEditText.getText().toString().trim());
		String sign = ((InitApp)getApplication()).signProductParams(params);
		try {
			params.put("sign", URLEncoder.encode(sign,"utf-8"));
		} catch (Exception e1) {
		}
		String url = InitApp.buildProductUrl("https://mapi.chemnews.example/chem/4.3/send_identify_code?", params,false);
		t request = new t(0, url,
				new p.b_2<String>() {

					@Override
					public void a(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// Only a reply whose code is not "0" is shown, as its msg. Success, a
							// reply without a code, or unparsable JSON shows nothing.
							if(json.has("code") && !"0".equalsIgnoreCase(json.getString("code"))){
								String msg = json.getString("msg");
						 		Toast.makeText(ChangePhoneActivity.this,msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				}, new p.a_2() {
					@Override
					public void a(u error) {
						// Any transport error shows the generic network message, not a message
						// from the server.
						ToastUtil2.showToast(getResources().getString(R.string.change_notwork), ChangePhoneActivity.this);
					}
				});
		((InitApp)getApplication()).addRequest(request);
	}
	
	/**
	 * 提交 手机号及短信验证码
	 */
	private void submitPhoneChange(){
		HashMap<String, String> params = getNetworkRequestHashMap();
		String userId = SharedPrefsUtils.getString2(ChangePhoneActivity.this, "USER_PRIVATE_DATA","USER_ID_KEY", "");
		if(TextUtils.isEmpty(userId)){
			params.put("user_id","0");
		}else{
			params.put("user_id",userId);
		}
		// Same parameter and signing sequence as requestSendCode, with the typed code added as
		// vcode before signing so that the sign covers it.
		params.put("mobile", phoneEditText.getText().toString().trim());
		params.put("vcode", codeEditText.getText().toString().trim());
		String sign = ((InitApp)getApplication()).signProductParams(params);
		try {
			params.put("sign", URLEncoder.encode(sign,"utf-8"));
		} catch (Exception e1) {
		}
		String url = InitApp.buildProductUrl("https://mapi.chemnews.example/chem/4.3/change_contact?", params,false);
		t request1 = new t(0, url,
				new p.b_2<String>() {
					@Override
					public void a(String result) {
						try {
							JSONObject json1 = new JSONObject(result);
							// A reply without a code field changes nothing on screen.
							if(json1.has("code")){
								if("0".equalsIgnoreCase(json1.getString("code"))){
									String msg = json1.getString("msg");
									Toast.makeText(ChangePhoneActivity.this, msg, Toast.LENGTH_LONG).show();
									finishButton.setEnabled(false);
									finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_edit2));
									finishButton.setTextColor(Color.parseColor("#b2b1b1"));
									String ss = phoneEditText.getText().toString().trim();
									// The new number is stored only after the server accepts it,
									// so the next visit prefills it.
									SharedPrefsUtils.putString2(ChangePhoneActivity.this, "USER_PRIVATE_DATA","BIND_TEL",ss);
									// The screen closes 4000 ms later, after the long toast has
									// had time to show; finish() is called from the Timer's own
									// thread.
									Timer timer = new Timer();
									timer.schedule(new TimerTask() {
										
										@Override
										public void run() {
											finish();
										}
									}, 4*1000);
								}else{
									// Failure shows the server message and disables the finish
									// button. A later insertion that leaves a 6-character code
									// enables it again.
									String msg = json1.getString("msg");
									Toast.makeText(ChangePhoneActivity.this, msg, Toast.LENGTH_LONG).show();
									finishButton.setEnabled(false);
									finishButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.phone_edit2));
									finishButton.setTextColor(Color.parseColor("#b2b1b1"));
								}
							}
							
						} catch (Exception e) {
						}
					}
				}, new p.a_2() {
					@Override
					public void a(u error) {
						ToastUtil2.showToast(getResources().getString(R.string.change_notwork), ChangePhoneActivity.this);
					}
				});
		((InitApp)getApplication()).addRequest(request1);
	}
	
}
