/*
 * Member login screen that checks the network and both input fields before it shows a blocking
 * progress dialog and queues a login request, whose listeners are given this activity. onClick
 * routes three buttons: login, registration in a web view and return. The registration page is
 * opened for request code 1111, and when it returns RESULT_OK its "name" extra fills the account
 * field.
 */
package com.meltalia.news.commonlib;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.common.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A login screen for member accounts.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Made non-cancelable when shown, so neither the back key nor an outside touch closes it.
	 */
	ProgressDialog progressDialog;
	EditText nameInput;
	EditText pwdInput;
	
	LocalBroadcastManager broadcastManager;
	
	/**
	 * Validates the form and, if the network is available and both fields are
	 * filled in, sends the login request.
	 */
	private void attemptLogin() {
		
		// Checks run in order: network, then account, then password; the first failure shows a
		// message and returns without sending anything.
		if (!NetworkUtil.isNetworkAvailable(this)) {
            ((AppApplication)getApplication()).showMessage("无网络连接，请检查网络设置");
            return;
        }

		// Trimmed first, so input made only of whitespace counts as empty.
		String usrname = nameInput.getText().toString().trim();
		if("".equalsIgnoreCase(usrname)){
			((AppApplication)getApplication()).showMessage("请输入会员账号");
			return;
		}
		String password = pwdInput.getText().toString().trim();
		if("".equalsIgnoreCase(password)){
			((AppApplication)getApplication()).showMessage("请输入密码");
			return;
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登录,请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.show();

		LoginRequest loginRequest = new LoginRequest(this,
				1, "https://mapi.newsapp.example/mobile/2/login", new LoginListener(this),
				new LoginErrorListener(this));
		((AppApplication) getApplication()).addRequest(loginRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 1111){
			nameInput.setText(data.getExtras().getString("name"));
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.btn_login){
			attemptLogin();
		}else if(view.getId() == R.id.btn_regist){
			// The registration parameters are signed by the application, and the signature is
			// URL-encoded before it goes into the query string, because it may contain reserved
			// characters.
			Map param = new HashMap();
			param.put("devicetype", "0");
			param.put("producttype", ((AppApplication)getApplication()).getProductType());
			param.put("version", AppApplication.appVersion);
			String sign = ((AppApplication)getApplication()).signParams(param);
			
			String encodedSign = null;
			try {
				encodedSign = URLEncoder.encode(sign,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform-default encoding form if UTF-8 is rejected.
				encodedSign = URLEncoder.encode(sign);
				e.printStackTrace();
			}
			
			Intent intent = new Intent(this, WebviewInnerViewActivity.class);
			 intent.putExtra("title", "注册");
	         intent.putExtra("url", String.format("http://mapi.newsapp.example/mobile/2/goRegister?devicetype=%s&producttype=%s&version=%s&sign=%s", "0", ((AppApplication) getApplication()).getProductType(), AppApplication.appVersion, encodedSign));
	         startActivityForResult(intent, 1111);
	         overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
		}else if(view.getId() == R.id.login_return_btn){
			// RESULT_CANCELED tells a caller waiting on startActivityForResult that no login
			// happened.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(AnimRes.stay_screen, AnimRes.out_to_right);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		nameInput = (EditText) findViewById(R.id.et_name);
		pwdInput = (EditText) findViewById(R.id.et_pwd);
		
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
}
