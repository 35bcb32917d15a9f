/*
 * Shows a single note fetched by id, with its title, a formatted publish time and an HTML body in
 * a WebView. The id comes from the launching intent's extras or, when there are none, from the id
 * query parameter of an ACTION_VIEW URI; onCreate and onNewIntent hand it to loadNote in the same
 * way. loadNote queues a PriorityRequest on the application, and its callbacks switch the error
 * container and progress bar, with showRetryLayout wiring a tap back to loadNote for the same id.
 * The title-bar back control walks the WebView history first and otherwise finishes and brings
 * FirstActivity forward.
 */
package com.meltalia.news.huagong.activity.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.i;
import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.news.huagong.FirstActivity;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.view.CustomTitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description:到期提醒
 */
public class DeadlinesNoteActivity extends BaseNewsActivity {

	private TextView titleView = null;
	private TextView timeView = null;
	private WebView webView = null;
	// 查看详情常用参数
	private String noteId = null;
	/**
	 * Minute precision, in the device's default time zone; used only to format the note's pubtime.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deadlines_note);
		initViews();
		// Extras win: when the intent carries any extras, only their id is read and the URI is
		// ignored, even if id is absent. A null or empty id loads nothing.
		Bundle notiBundle = getIntent().getExtras();
		if (notiBundle != null) {
			noteId = notiBundle.getString("id");
			if (null != noteId && 0 != noteId.length()) {
				loadNote(noteId);
			}
		} else {
			// Without extras, only an ACTION_VIEW intent with a URI is handled, reading its id
			// query parameter; any exception in this branch is swallowed and the screen stays
			// empty.
			String action = getIntent().getAction();
			try {
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = getIntent().getData();
					if (uri != null) {
						noteId = uri.getQueryParameter("id");
						if (null != noteId && 0 != noteId.length()) {
							loadNote(noteId);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same lookup as onCreate, applied to the new intent and overwriting noteId; setIntent is
		// not called, so getIntent() still returns the first intent.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			noteId = bundle.getString("id");
			if (null != noteId && 0 != noteId.length()) {
				loadNote(noteId);
			}
		} else {
			String action = intent.getAction();
			try {
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri uri = intent.getData();
					if (uri != null) {
						noteId = uri.getQueryParameter("id");
						if (null != noteId && 0 != noteId.length()) {
							loadNote(noteId);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.title1TextView);
		timeView = (TextView) findViewById(R.id.timeTextView);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity.setProgress takes 0 to 10000, so page progress 0 to 100 is scaled by
				// 100, e.g. 42 becomes 4200; at 100 the layout's progress bar is hidden.
				setProgress(newProgress * 100);
				if (newProgress == 100) {
					findViewById(R.id.progressbar).setVisibility(View.GONE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing tel: anywhere, not only as a prefix, goes to call, and
				// returning true stops the WebView from loading it; other URLs keep the default
				// handling.
				if (url.indexOf("tel:") != -1) {
					call(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);

		titleBar.setLeftImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back steps through the WebView history first; only when there is no earlier page
				// does it finish and start FirstActivity with an exit animation.
				if (webView.canGoBackOrForward(-1)) {
					webView.goBackOrForward(-1);
				} else {
					finish();
					// 启动主界面
					startMainActivity();
					overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);

				}
			}
		});

	}

	@Override
	protected Context getCurrentContext() {
		return DeadlinesNoteActivity.this;
	}

	@Override
	protected String getChildTitle() {
		return "账户-消息盒子-到期提醒详情";
	}

	/** The error layout, of the given type, whose tap loads the note again. */
	private void showRetryLayout(final String noteId, int type) {
		// noteId is captured when the layout is set up, so each retry reloads the id that failed
		// even if the field changes later.
		showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNote(noteId);

			}
		}, type);
	}

	private void loadNote(final String noteId) {
		// With no network nothing is requested: the error container is shown, the progress bar
		// hidden, and a retry layout of type 3 is set up.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			showRetryLayout(noteId, 3);
			return;
		}
		// Clears any earlier error before requesting; the note id travels as the news_id
		// parameter.
		findViewById(R.id.errorContainer).setVisibility(View.GONE);
		HashMap<String, String> params = getNetworkRequestHashMap();
		params.put("news_id", noteId);

		InitApp app = (InitApp) getApplication();
		String url = null;
		url = InitApp.buildProductUrl("http://mapi.news.example/chem/4.3/msgbox/deadlines/content?", params, true);
		PriorityRequest stringRequest = new PriorityRequest(0, url, new p.b_2<String>() {
			@Override
			public void a(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// Only code "0" fills the screen; any other code just shows the server's msg
					// in a toast and leaves the error container hidden.
					if (object.getString("code").equals("0")) {
						JSONObject object2 = object.getJSONObject("info");
						if (null != object2) {
							titleView.setText(object2.getString("title").toString());
							// pubtime arrives in seconds and Date wants milliseconds, so 90
							// becomes 90000 before formatting.
							timeView.setText(dateFormat.format(new Date(object2.getLong("pubtime") * 1000L)));
							// The content string is rendered directly as UTF-8 HTML rather than
							// fetched from a URL.
							webView.loadDataWithBaseURL("", object2.getString("content").toString(), "text/html",
									"UTF-8", "");
						} else {// show error layout null
							showErrorLayout(findViewById(R.id.errorContainer), null, 4);
						}

					} else {
						Toast.makeText(DeadlinesNoteActivity.this, object.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// Malformed JSON or a missing title, pubtime or content key lands here and
					// offers retry type 4, unlike the null-info branch, which passes no click
					// listener.
					e.printStackTrace();
					findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					showRetryLayout(noteId, 4);
				}

			}
		}, new p.a_2() {
			@Override
			public void a(u error) {
				findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
				findViewById(R.id.progressbar).setVisibility(View.GONE);
				// Errors of class t get retry type 2 and errors of class i get type 0.
				if (error instanceof t) {
					showRetryLayout(noteId, 2);
				} else if (error instanceof i) {
					showRetryLayout(noteId, 0);
				}

			}
		});
		((InitApp) getApplication()).addRequest(stringRequest);
	}

	/**
	 * ACTION_MAIN with the launcher category plus NEW_TASK, RESET_TASK_IF_NEEDED and
	 * REORDER_TO_FRONT starts FirstActivity the way a launcher tap would, bringing an existing
	 * instance forward.
	 */
	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(this, FirstActivity.class));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
