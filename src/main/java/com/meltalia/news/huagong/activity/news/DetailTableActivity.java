/*
 * Shows a titled screen whose WebView renders HTML fetched for an id passed in the launching
 * intent. onCreate reads the "title" and "id" extras, sets up the WebView with zoom, JavaScript
 * and a progress callback, then calls loadExtendContent. That method builds a signed request for
 * product type 7 and that id and hands it to the application. The success callback loads
 * info.content into the WebView or shows a toast; contentId is shared by onCreate and the request,
 * so it must be set before loading.
 */
package com.meltalia.news.huagong.activity.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DetailTableActivity extends BaseNewsActivity {

	private static final int DEFAULT_VALUE = 20;

	private WebView webView;

	private String contentId;

	/**
	 * The pattern {0, ms} starts at once and vibrates for ms milliseconds; -1 means the pattern
	 * does not repeat.
	 */
	private void vibrate(long ms) {
		Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(new long[] { 0, ms }, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "在资讯详情中启动新窗口打开图表";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras holding "title" and "id" strings.
		setContentView(R.layout.activity_detail_table);
		((TextView) findViewById(R.id.top_product_txt)).setText(getIntent()
				.getExtras().getString("title"));
		
		findViewById(R.id.table_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Calls the finish override below first; the transition call then picks
						// the exit animation.
						finish();
						overridePendingTransition(R.anim.stay_screen,
								R.anim.out_to_right);
					}
				});

		// Read before loadExtendContent runs, because both the URL and q() use it.
		contentId = getIntent().getExtras().getString("id");
		webView = (WebView) this.findViewById(R.id.webViewContent2);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Scales 0–100 to Activity's 0–10000 range: 45 becomes 4500; at 100 the separate
				// progress bar is hidden.
				setProgress(newProgress * 100);
				if (newProgress == 100) {
					findViewById(R.id.webProgressbar).setVisibility(View.GONE);
				}
			}
		});

		loadExtendContent();

	}

	@Override
	public void finish() {
		// Detaches every view, the WebView included, from the window before the activity finishes.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	private void loadExtendContent() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_type", String.valueOf(7));
		params.put("extend_id", contentId);
		InitApp app = (InitApp) getApplication();
		String url = InitApp.buildProductUrl("https://mapi.news-service.example/chem/4.3/extendcontent?", params,
				true);

		t originalStringReq = new t(0, url,
				new p.b_2<String>() {
					@Override
					public void a(String response) {
						// Any parse failure, including a missing "msg", falls to the catch and
						// shows the same empty-data toast.
						try {
							JSONObject json = new JSONObject(response);
							if (json.has("info")) {
								JSONObject infoJson = json.getJSONObject("info");
								if (infoJson.has("content")) {
									// The HTML loads with an empty base URL and empty history URL.
									webView.loadDataWithBaseURL("",
											infoJson.getString("content"),
											"text/html", "UTF-8", "");
								} else {
									ToastUtil.showCachedToast("附件数据为空", DetailTableActivity.this);
								}
							} else {
								ToastUtil.showCachedToast(
										json.getString("msg"), DetailTableActivity.this);
							}
						} catch (Exception e) {
							ToastUtil.showCachedToast("附件数据为空", DetailTableActivity.this);
							e.printStackTrace();
						}
					}
				}, new p.a_2() {
					@Override
					public void a(u arg0) {
						// No toast appears when the error or its message is null.
						if(arg0 != null && arg0.getMessage() != null) {
							ToastUtil.showCachedToast(arg0.getMessage(), DetailTableActivity.this);
						}
					}
				}) {
			@Override
			protected Map<String, String> q() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("producttype", "7");
				map.put("extendid", contentId);

				InitApp app = (InitApp) getApplication();
				String sign = app.signProductParams(map);

				map.put("sign", sign);
				return map;
			}
		};
		
		// Adding request to request queue
		app.addRequest(originalStringReq);
	}

}
