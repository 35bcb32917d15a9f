/*
 * Hosts a WebView for a signed web section in which every loaded page carries the user id, device
 * type, product type, access token and a signature over them. buildSignParam and
 * buildSignParamWithMid read those values from preferences into fields, have the application sign
 * a map of them and URL-encode the result. loadUrlWithSign, loadSignedUrl and onClick then format
 * the fields and the signature into a URL template, so the build step must run before the format.
 * Page script calls the methods exposed under the name android to open the publish or login
 * screens and to record reloadPath, which onActivityResult uses to reload after publishing. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, and a handler that
 * share posts messages to link the page to share handling.
 */
package com.meltalia.news.commonlib;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.news.common.util.PrefsHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ShangQuanActivity extends Activity implements View.OnClickListener{
	/**
	 * True when the activity is opened with a newsKey extra; the bottom menu is then hidden, and
	 * Back finishes and goes to the launcher instead of stepping back through history.
	 */
	boolean isNewsDetail;
	private View menuView;
	private View refreshButton;
	private View homeButton;
	TextView titleText;
	WebView webView;
	View progressBar;
	View globalMenuView;
	/**
	 * userId, deviceType, productType and accessToken are overwritten by each build-sign call and
	 * read right after it by String.format, so they always hold the values from the most recent
	 * build.
	 */
	private String userId;
	private String deviceType;
	private String productType;
	private String accessToken;
	private View goBackView;
	private View closePublishView;
	/**
	 * Request code for the publish screen, passed by editShangxun and publishShangxun and checked
	 * in onActivityResult.
	 */
	public static final int PUB_RETURN_REQ_CODE = 1;
	/**
	 * Path under the site root that the page asks to show again; onActivityResult uses it when the
	 * publish result carries no reloadUrl extra.
	 */
	String reloadPath;
	LinearLayout touchDismissLayout;
	private BroadcastReceiver shareReceiver=new ShareReceiver(ShangQuanActivity.this);
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Receives the messages posted by share; created in onCreate.
	 */
	Handler shareHandler;
	/**
	 * Starts the app's launcher activity, whose class name the application supplies, as a new
	 * task; REORDER_TO_FRONT brings an existing instance of it forward rather than stacking
	 * another.
	 */
	final void gotoLauncher() {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		ComponentName cn = new ComponentName(ShangQuanActivity.this, ((AppApplication)ShangQuanActivity.this.getApplication()).getLauncherClassName());

		intent.setComponent(cn);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);

	}

	/**
	 * Same flow as SettingsActivity.downloadApk, but the file is named from the current time so
	 * that each image gets its own file.
	 */
	final void downloadImage(String imageUrl) {
		String state = Environment.getExternalStorageState();   

		if(Environment.MEDIA_MOUNTED.equals(state)) {   
			DownloadManager downloadManager;   
			// 取得下载服务。  
			downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);   

			// 新建下载请求。  
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));   

			// 取得下载目录，不存在则创建。  
			File targetDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);  
			if (!targetDir.exists()){  
				targetDir.mkdirs();  
			}   

			Date date=new Date(System.currentTimeMillis());
			// The quoted IMG is literal text, so names read IMG_ followed by year, month, day,
			// hour, minute, second and milliseconds, all joined by underscores, and then .jpg.
			SimpleDateFormat dateformat1=new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss_SSS");
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,dateformat1.format(date) + ".jpg");   
			// 设置显示的内容。  
			request.setTitle("图片下载");   

			// 设置显示类型。  
			request.setMimeType("image/*");   

			// 在Honeycomb及以上系统显示下载通知。  
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)   
			{   
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);   
			}   

			// 提交下载请求。  
			long id = downloadManager.enqueue(request);   
			// Stored under DOWNLOAD_ERCODE_TASK_ID_KEY, separate from the key that downloadApk
			// uses in the same preference file.
			PrefsHelper.put(this, "DOWNLOAD_TASK_PREF", "DOWNLOAD_ERCODE_TASK_ID_KEY", id);
		} else {   
			// The literal 1 given as duration equals Toast.LENGTH_LONG.
			Toast.makeText(this,  "存储卡暂时不可用，无法下载", 1).show();   
		}   
	}
	/**
	 * The template needs six %s slots in the order mid, user id, device type, product type, token,
	 * sign. buildSignParamWithMid fills the fields used here, so it has to run first; if signing
	 * fails, nothing loads and the build method's toast is the only feedback.
	 */
	private void loadSignedUrl(String ercodeStr,String url) {
		String sign = buildSignParamWithMid(ercodeStr);
		if (sign == null) return;
		url = String.format(url, ercodeStr,userId,deviceType,productType,accessToken,sign);
		
		webView.loadUrl(url);
	}

	/**
	 * Reads user id, product type and token from preferences (empty when missing), fixes device
	 * type at "0", and signs the four-entry map with the application's signParams. If signing
	 * throws, it shows a toast and returns null, and every caller stops on null.
	 */
	private String buildSignParam() {
		String signedParam = "";
		userId = PrefsHelper.get(ShangQuanActivity.this,"USER_PRIVATE_DATA", "USER_ID_KEY", "");
		deviceType = "0";
		productType = PrefsHelper.get(ShangQuanActivity.this,"APP_STATIC_PREF", "PREF_PRODUCT_TYPE_KEY", "");
		accessToken = PrefsHelper.get(ShangQuanActivity.this,"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
		Map<String,String> params=new HashMap<String,String>();
		params.put("userid",userId);
		params.put("devicetype",deviceType);
		params.put("producttype",productType);
		params.put("Access_Token",accessToken);
		try {
			signedParam=((AppApplication)this.getApplication()).signParams(params);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "签名失败，无法加载页面", Toast.LENGTH_SHORT).show();
			return null;
		}


		// Percent-encodes the signature so it fits in a query string; UTF-8 is a required charset
		// on every Java platform, so the fallback to the default-charset overload is not expected
		// to run.
		try {
			signedParam =  URLEncoder.encode(signedParam,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			signedParam = URLEncoder.encode(signedParam);
			e1.printStackTrace();
		}
		return signedParam;
	}
	/**
	 * The template takes five %s slots in the order user id, device type, product type, token,
	 * sign, filled from the fields that buildSignParam has just set.
	 */
	final void loadUrlWithSign(String url) {

		String signedParam = buildSignParam();
		if (signedParam == null) return;
		
		url = String.format(url.toString(), userId,deviceType,productType,accessToken,signedParam);
		
		webView.loadUrl(url);
	}
	/**
	 * Same as buildSignParam except that the signed map also holds mid, so the signature covers
	 * the item id as well; it overwrites the same four fields.
	 */
	private String buildSignParamWithMid(String ercodeStr) {
		String signedParam = "";
		userId = PrefsHelper.get(ShangQuanActivity.this,"USER_PRIVATE_DATA", "USER_ID_KEY", "");
		deviceType = "0";
		productType = PrefsHelper.get(ShangQuanActivity.this,"APP_STATIC_PREF", "PREF_PRODUCT_TYPE_KEY", "");
		accessToken = PrefsHelper.get(ShangQuanActivity.this,"USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
		Map<String,String> params=new HashMap<String,String>();
		params.put("mid",ercodeStr);
		params.put("userid",userId);
		params.put("devicetype",deviceType);
		params.put("producttype",productType);
		params.put("Access_Token",accessToken);
		try {
			signedParam=((AppApplication)this.getApplication()).signParams(params);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "签名失败，无法加载页面", Toast.LENGTH_SHORT).show();
			return null;
		}


		try {
			signedParam =  URLEncoder.encode(signedParam,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			signedParam = URLEncoder.encode(signedParam);
			e1.printStackTrace();
		}
		return signedParam;
	}


	/**
	 * Called from page script; it opens the publish screen in edit mode for item mid and stores
	 * reloadPath before starting it, so onActivityResult can use it.
	 */
	@JavascriptInterface
	public void editShangxun(String mid,String reloadPath) {
		Intent pubIntent = new Intent(ShangQuanActivity.this, ShangxunPublishActivity.class);
		pubIntent.putExtra("editMid", mid);
		this.reloadPath=reloadPath;
		startActivityForResult(pubIntent, PUB_RETURN_REQ_CODE);
		
	}

	/**
	 * LoginActivity is started without a result, so onActivityResult does not run for it and no
	 * reload follows from this call; only reloadPath is recorded.
	 */
	@JavascriptInterface
	public void gotoLogin(String reloadPath) {
		this.reloadPath=reloadPath;
		Intent loginIntent = new Intent(ShangQuanActivity.this,LoginActivity.class);
		startActivity(loginIntent);
		this.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the publish screen reloads. A reloadUrl extra is used
		// first, otherwise the stored reloadPath; either is appended after the site root and gets
		// the five-slot signed query, so a reloadUrl of goMyzone loads
		// goMyzone?userid=...&sign=... on that host.
		if (requestCode == PUB_RETURN_REQ_CODE && resultCode == RESULT_OK) {
			if (data!=null&&data.getExtras()!=null&&data.getExtras().getString("reloadUrl")!=null) {
				String url = "https://bic.example/"+data.getExtras().getString("reloadUrl")+"?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
                             loadUrlWithSign(url);  
			}else {
				String url = "https://bic.example/"+reloadPath+"?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			loadUrlWithSign(url);
                        }
		}
	}
	/**
	 * Each menu entry builds a fresh signature and loads its own page with the same five-slot
	 * query; the branches differ only in the page path, and an id that matches none of them does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		String url = "";
		String signedParam = "";
		if(v.getId() ==R.id.my_settings) {
			signedParam = buildSignParam();
			if (signedParam == null) return;
			url = "https://bic.example/goOpuser?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			url = String.format(url, userId,deviceType,productType,accessToken,signedParam);
			webView.loadUrl(url);
		} else if(v.getId() ==R.id.my_shangquan) {
			signedParam = buildSignParam();
			if (signedParam == null) return;
			url = "https://bic.example/goMyzone?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			url = String.format(url, userId,deviceType,productType,accessToken,signedParam);
			webView.loadUrl(url);
		}else if(v.getId() ==R.id.publish_shangxun) {
			signedParam = buildSignParam();
			if (signedParam == null) return;
			url = "https://bic.example/goSelectZone?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			url = String.format(url, userId,deviceType,productType,accessToken,signedParam);
			webView.loadUrl(url);
		}else if(v.getId() ==R.id.my_shangxun) {
			signedParam = buildSignParam();
			if (signedParam == null) return;
			url = "https://bic.example/goMybinfo?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			url = String.format(url, userId,deviceType,productType,accessToken,signedParam);
			webView.loadUrl(url);
		}else if(v.getId() ==R.id.subscribe_settings) {
			signedParam = buildSignParam();
			if (signedParam == null) return;
			url = "https://bic.example/goPush?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			url = String.format(url, userId,deviceType,productType,accessToken,signedParam);
			webView.loadUrl(url);
		}else if(v.getId() ==R.id.my_fav) {
			signedParam = buildSignParam();
			if (signedParam == null) return;
			url = "https://bic.example/goCollection?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			url = String.format(url, userId,deviceType,productType,accessToken,signedParam);
			webView.loadUrl(url);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangquan_layout);
		titleText = (TextView)findViewById(R.id.top_title_shangxun);
		progressBar = findViewById(R.id.progressbar);
		globalMenuView = findViewById(R.id.global_shangquan_menu);

		touchDismissLayout = (LinearLayout)findViewById(R.id.touch_dismiss_layout);
		touchDismissLayout.setOnClickListener(new TouchDismissListener(ShangQuanActivity.this));
		menuView = findViewById(R.id.iv_menu);
		menuView.setOnClickListener(new MenuClickListener(ShangQuanActivity.this));


		refreshButton = findViewById(R.id.refresh_page_btn);
		homeButton = findViewById(R.id.home_page_btn);
		homeButton.setOnClickListener(new HomeClickListener(ShangQuanActivity.this));
		refreshButton.setOnClickListener(new RefreshClickListener(ShangQuanActivity.this));
		goBackView = findViewById(R.id.go_back);
		goBackView.setOnClickListener(new GoBackClickListener(ShangQuanActivity.this));
		closePublishView = findViewById(R.id.close_publish);
		closePublishView.setOnClickListener(new ClosePublishClickListener(ShangQuanActivity.this));

		// The local variable shadows the field; it is copied into the field here because the load
		// methods called later in onCreate use the field.
		WebView webView = (WebView) findViewById(R.id.webView);
		this.webView = webView;
		final WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the android bridge, and LOAD_NO_CACHE makes each load fetch
		// from the network instead of the cache.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Exposes this activity to page script as the object android; from API 17 on, only methods
		// annotated @JavascriptInterface can be called from the page.
		webView.addJavascriptInterface(this, "android");

		webView.setWebViewClient(new WebClient(ShangQuanActivity.this));
		webView.setDownloadListener( new DownloadClickListener(ShangQuanActivity.this));
		Bundle bundle = getIntent().getExtras();

		// A newsKey extra selects detail mode, which hides the menu bar and close button and loads
		// the signed detail page for that key; without it the signed index page loads.
		if (bundle!=null&&bundle.getString("newsKey")!=null) {
			isNewsDetail=true;
			String ercodeStr = bundle.getString("newsKey");

			findViewById(R.id.bottom_menu_bar).setVisibility(View.GONE);
			closePublishView.setVisibility(View.INVISIBLE);

			String url = "https://bic.example/goBinfo?mid=%s&userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			loadSignedUrl(ercodeStr,url);
		} else {
			isNewsDetail=false;
			
			String url = "https://bic.example/goIndex?userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			loadUrlWithSign(url);
		}
		findViewById(R.id.my_settings).setOnClickListener(this);
		findViewById(R.id.my_shangquan).setOnClickListener(this);
		findViewById(R.id.publish_shangxun).setOnClickListener(this);
		findViewById(R.id.my_shangxun).setOnClickListener(this);
		findViewById(R.id.subscribe_settings).setOnClickListener(this);
		findViewById(R.id.my_fav).setOnClickListener(this);

		// The receiver listens for a single action on the in-process broadcast bus and is
		// unregistered in onDestroy.
		localBroadcastManager =LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meltalia.news.COM_SCI99_NEWS_SHANGQUAN_PAGE");
		localBroadcastManager.registerReceiver(shareReceiver, filter);
		
		shareHandler = new ShareHandler(ShangQuanActivity.this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(shareReceiver);
	}
	/**
	 * In detail mode Back finishes and opens the launcher activity; otherwise it steps back one
	 * WebView history entry if it can, or else finishes with a slide-out animation. Back is always
	 * reported as handled; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled = true;
		if((keyCode == KeyEvent.KEYCODE_BACK)){ 
			if ( isNewsDetail) {
				finish();
				gotoLauncher();
			} else {
				if ( webView.canGoBackOrForward(-1) ) {
					webView.goBackOrForward(-1);
				} else   {
					finish();
					this.overridePendingTransition( R.anim.stay_screen,R.anim.out_to_right);
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}        
		return handled; 
	}
	/**
	 * Repeats the detail-mode path of onCreate for a new newsKey; without one it only clears
	 * isNewsDetail, leaving the current page and a hidden menu bar as they are.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		if (bundle!=null&&bundle.getString("newsKey")!=null) {
			isNewsDetail=true;
			String ercodeStr = bundle.getString("newsKey");

			findViewById(R.id.bottom_menu_bar).setVisibility(View.GONE);
			closePublishView.setVisibility(View.INVISIBLE);
			
			String url = "https://bic.example/goBinfo?mid=%s&userid=%s&devicetype=%s&producttype=%s&Access_Token=%s&sign=%s";
			loadSignedUrl(ercodeStr,url);
		} else {
			isNewsDetail=false;
		}
	}
	/**
	 * Opens the publish screen for new content, passing the page-supplied did under the dids
	 * extra, and stores reloadPath for onActivityResult.
	 */
	@JavascriptInterface
	public void publishShangxun(String did,String reloadPath) {
		Intent pubIntent = new Intent(ShangQuanActivity.this, ShangxunPublishActivity.class);
		pubIntent.putExtra("dids", did);
		this.reloadPath=reloadPath;
		startActivityForResult(pubIntent, PUB_RETURN_REQ_CODE);
	}
	/**
	 * Bridge methods run on a WebView background thread, so the data is handed to shareHandler in
	 * a Message. The url argument is stored under the ercode key and ercodeStr under newsUrl.
	 */
	@JavascriptInterface
	public void share(String title,String text,String url,String ercodeStr) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", text);
		bundle.putString("ercode", url);
		bundle.putString("newsUrl", ercodeStr);
		msg.setData(bundle);
		shareHandler.sendMessage(msg);
	}
}
