/*
 * Opens a web page named by a notification or a VIEW deep link. The target URL, title and
 * title-visibility flag come from the intent extras, or, when there are no extras, from the query
 * parameters of the intent's data URI. onNewIntent repeats that parsing for an instance that
 * receives a new intent. loadPage requires a stored user id: without one it starts LoginActivity
 * for a result and runs again on RESULT_OK. With one, it appends device, version and user
 * credentials as query parameters and loads the page. Leaving through the title bar or the back
 * key finishes this screen and brings FirstActivity to the front.
 */
package com.meltalia.news.huagong.activity.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltalia.news.huagong.FirstActivity;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.CustomTitleBar;

import java.util.HashMap;

public class NotificationWebviewActivity extends BaseNewsActivity {

	private WebView webView;
	private View progressBar;
	private String redirectUrl;
	private String title;
	/**
	 * Default before the intent is read; only "0" hides the title bar, so null or any other value
	 * shows it.
	 */
	private String showTitleFlag = "1";
	/**
	 * Shared by both login launches and matched in onActivityResult so a successful login reloads
	 * the page.
	 */
	public int loginRequestCode = 1010;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifion_webview);
		// Runs before the extras are read so that webView and progressBar exist when loadPage uses
		// them.
		setupViews();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			redirectUrl = bundle.getString("mtd_action_redirect_url");
			title = bundle.getString("mtd_action_title");
			showTitleFlag = bundle.getString("is_show_action_title");
		} else {
			Intent intent = getIntent();
			String action = intent.getAction();
			// Exceptions from reading the URI are swallowed, leaving the fields null; loadPage
			// then still runs with those values.
			try {
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = intent.getData();
					if (uri != null) {
						redirectUrl = uri.getQueryParameter("mtd_action_redirect_url");
						title = uri.getQueryParameter("mtd_action_title");
						showTitleFlag = uri.getQueryParameter("is_show_action_title");
					}
				}
			} catch (Exception e) {
			}
		}
		loadPage();
	}

	private void setupViews() {
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Finishing alone would drop the user wherever the task happens to be, so
				// FirstActivity is brought forward as well.
				returnToLauncher();
			}
		});
		
		webView = (WebView) findViewById(R.id.webView);
		// 启用JavaScript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		progressBar = findViewById(R.id.webProgressbar);
		progressBar.setVisibility(View.VISIBLE);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				NotificationWebviewActivity.this.setProgress(newProgress * 100);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.error("url:", url);
				// Returning true at the end means the WebView never follows a link by itself;
				// http(s) links are reloaded here in the same view.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					findViewById(R.id.errorContainer).setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl(url);
				} else if (url.indexOf("") != -1) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					Uri uri = Uri.parse(url);
					String host = uri.getHost();
					if ("open_new_view".equals(host)) {
						// Unlike the privilege screen, open_new_view here opens
						// ChemExploreActivity.
						Intent intent = new Intent(NotificationWebviewActivity.this, ChemExploreActivity.class);
						intent.putExtra("flag", "");
						intent.putExtra("share", uri.getQueryParameter("share"));
						intent.putExtra("title", uri.getQueryParameter("title"));
						intent.putExtra("url", uri.getQueryParameter("link"));
						intent.putExtra("help", uri.getQueryParameter("help"));
						intent.putExtra("share_link", uri.getQueryParameter("share_link"));
						intent.putExtra("help_link", uri.getQueryParameter("help_link"));
						intent.putExtra("share_title",uri.getQueryParameter("share_title"));
						startActivity(intent);
					} else if ("login".equals(host)) {//去登录
                        Intent intent = new Intent(NotificationWebviewActivity.this, LoginActivity.class);
                        // Started with loginRequestCode, so onActivityResult reloads this page
                        // after a successful login.
                        startActivityForResult(intent, loginRequestCode);
                    } else if ("go_back".equals(host)) {//返回上一页
                        finish();
                    }
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	private void loadPage() {
		String userId = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		// Without a stored user id nothing is loaded yet; the page appears only after
		// onActivityResult sees RESULT_OK.
		if (TextUtils.isEmpty(userId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, this.loginRequestCode);
		} else {
			CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);
			titleBar.setTitleTextView(title);
			if ("0".equals(showTitleFlag) ){
				titleBar.setVisibility(View.GONE);
			}else {
				titleBar.setVisibility(View.VISIBLE);
			}
			Logger.error("redirect_url", title);
			// When offline, checkNetworkError has already switched to the error layout and the URL
			// is not built.
			if (!checkNetworkError(this)) {

				findViewById(R.id.errorContainer).setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("product_type", "7");
				params.put("device_type", "0");
				params.put("device_token", InitApp.deviceTokenValue);
				params.put("version", InitApp.appVersion);
				params.put("user_id",  SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
				params.put("access_token", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
				// redirectUrl gets a trailing "?" and InitApp.buildProductUrl adds the parameter
				// map to it.
				String url = InitApp.buildProductUrl(redirectUrl + "?", params, false);
				// the full url carries the access token, so only the base address is logged
				Logger.error("redirect_url",  redirectUrl);
				webView.loadUrl(url);
			}
		}
	}

	private boolean checkNetworkError(final Activity activity) {
		boolean error = false;
		if (!NetworkUtils.isNetworkAvailable(activity)) {

			// Offline: the WebView is hidden and the error layout's retry calls loadPage, which
			// re-checks login and network.
			webView.setVisibility(View.GONE);
			showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadPage();
				}
			}, 3);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			error = true;
		}
		return error;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Parses the new intent the same way as onCreate, with extras first, then the VIEW data
		// URI, and reloads with the new values.
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			redirectUrl = bundle.getString("mtd_action_redirect_url");
			title = bundle.getString("mtd_action_title");
			showTitleFlag = bundle.getString("is_show_action_title");
		} else {
			
			String action = intent.getAction();
			try {
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = intent.getData();
					if (uri != null) {
						redirectUrl = uri.getQueryParameter("mtd_action_redirect_url");
						title = uri.getQueryParameter("mtd_action_title");
						showTitleFlag = uri.getQueryParameter("is_show_action_title");
					}
				}
			} catch (Exception e) {
			}
		}
		loadPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes this screen and returns to FirstActivity. Other keys return false
		// without calling super, so the base class never sees them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			returnToLauncher();
			return true;
		}
		return false;
	}
	
	private void returnToLauncher() {
		Intent intent = new Intent();
        // Built like a launcher intent for FirstActivity. REORDER_TO_FRONT brings an existing
        // instance forward instead of stacking a new one, and NEW_TASK is added alongside it.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(this, FirstActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                |Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
	
	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the login started with loginRequestCode reloads the page; a
		// cancelled login leaves the screen as it is.
		if(requestCode == loginRequestCode){
			if(resultCode == Activity.RESULT_OK){
				loadPage();
			}
		}
	}

}
