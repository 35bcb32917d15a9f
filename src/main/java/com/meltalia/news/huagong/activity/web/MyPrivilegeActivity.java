/*
 * Shows one of two web pages in a WebView, chosen by the "titleFlag" extra: when it is empty, a
 * share page; otherwise an exchanged-items list addressed by the stored user id and name. Loading
 * is gated twice. First checkNetworkError tests connectivity. Then loadUrlChecked probes the URL's
 * HTTP status on a background thread and either loads the page or swaps in an error layout whose
 * retry button calls loadShareUrl again. Every link the page follows is caught in
 * shouldOverrideUrlLoading. http(s) links load in the same view; other URLs are dispatched by host
 * to new screens, login, sharing or closing. The back key walks the WebView history before
 * closing.
 */
package com.meltalia.news.huagong.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import b.a.a.c;

import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.CollectPriceEvent;
import com.meltalia.news.huagong.event.ReloginEvent;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.umeng.socialize.UMShareAPI;

import java.net.HttpURLConnection;
import java.net.URL;

public class MyPrivilegeActivity extends BaseNewsActivity implements View.OnClickListener {


    private WebView webView;
    private View progressBar;
    /**
     * Set from the extras in onCreate before setupViews runs, because both setupViews and
     * loadShareUrl branch on it. getString returns null when the extra is missing, and
     * TextUtils.isEmpty treats null and "" alike.
     */
    private String titleFlag = "";//表示是分享还是 已兑换

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprivilege);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            titleFlag = bundle.getString("titleFlag");
        }
        // setupViews must come first: it assigns webView and progressBar, which checkNetworkError
        // and loadShareUrl dereference.
        setupViews();
        loadWhenOnline();


        try {
            c.a().a(this);
        } catch (Exception e) {
        }
    }


    private void setupViews() {
        ((ImageView) findViewById(R.id.login_return_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });


        // With a flag set, this instance shows the list and the detail label just closes it.
        // Without one, the label opens a second instance with titleFlag "1", which then loads the
        // list URL.
        if (!TextUtils.isEmpty(titleFlag)) {
            ((TextView) findViewById(R.id.detailTv)).setText("");
            ((TextView) findViewById(R.id.detailTv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            ((TextView) findViewById(R.id.detailTv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyPrivilegeActivity.this, MyPrivilegeActivity.class);
                    intent.putExtra("titleFlag", "1");
                    startActivity(intent);
                }
            });
        }

        webView = (WebView) findViewById(R.id.webView);
        // 启用JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置webview 可以访问文件
        webSettings.setAllowFileAccess(true);
        // 启用Web存储API
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        // Every load goes to the network instead of the cache, so the page reflects current server
        // state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21, hence the version guard; below that the
        // WebView default applies.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        progressBar = findViewById(R.id.webProgressbar);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports 0 to 100, while Activity.setProgress uses 0 to 10000, so the
                // value is scaled by 100 (for example 45 becomes 4500).
                MyPrivilegeActivity.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    // Brings the bar back when a later navigation starts after a previous page
                    // finished and hid it.
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error("privilege",url);
                // The error layout may still be visible from an earlier failed load, so it is
                // cleared before showing the WebView again.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                } else if (url.indexOf("") != -1) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // In this branch the URL's host names the command and its query parameters
                    // carry the arguments.
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    // url_link is read up front but used only by the fallback branch at the end.
                    String help = uri.getQueryParameter("url_link");
                    // Opens another instance of this activity, copying page parameters from the
                    // query string into extras.
                    if ("open_new_view".equals(host)) {
                        Intent intent = new Intent(MyPrivilegeActivity.this, MyPrivilegeActivity.class);
                        intent.putExtra("flag", "");
                        intent.putExtra("share", uri.getQueryParameter("share"));
                        intent.putExtra("share_title",uri.getQueryParameter("share_title"));
                        intent.putExtra("title", uri.getQueryParameter("title"));
                        if ("".equals(uri.getQueryParameter("title"))) {
                            intent.putExtra("url", uri.getQueryParameter("link") + "&device_from=0");
                        } else {
                            if ("".equals(uri.getQueryParameter("title"))) {
                                intent.putExtra("flag", "aboutLink");
                                intent.putExtra("url", uri.getQueryParameter("link"));
                            } else {
                                intent.putExtra("url", uri.getQueryParameter("link"));
                            }
                        }
                        intent.putExtra("help", uri.getQueryParameter("help"));
                        intent.putExtra("new_window", uri.getQueryParameter("new_window"));
                        intent.putExtra("share_link", uri.getQueryParameter("share_link"));
                        intent.putExtra("help_link", uri.getQueryParameter("help_link"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                    } else if ("share".equals(host)) {//分享
                        // The keyboard is hidden before the share calls so it does not cover the
                        // share UI.
                        hideKeyboard();
                        com.umeng.a.a_2.a(MyPrivilegeActivity.this,
                                "",
                                "",
                                "","","","");
                        com.umeng.a.a_2.b(
                                uri.getQueryParameter("share_title"),
                                uri.getQueryParameter("share_content"),
                                uri.getQueryParameter("share_link"),
                                R.mipmap.ic_launcher);
                    } else if ("login".equals(host)) {//去登录
                        Intent intent = new Intent(MyPrivilegeActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else if ("go_back".equals(host)) {//返回上一页
                        finish();
                    } else if ("collect_price".equals(host)) {
                        // Unlike go_share and back_relogin below, collect_price hands its event to
                        // c.a().e without closing this screen.
                        c.a().e(new CollectPriceEvent());
                    } else if ("integral".equals(host)) {//跳转到积分商城
                        // Finishing after the start means back from IntegralMainActivity does not
                        // return here.
                        MyPrivilegeActivity.this.startActivity(new Intent(MyPrivilegeActivity.this,
                                IntegralMainActivity.class));
                        finish();
                    } else if ("go_share".equals(host)) {
                        c.a().e(new CloseEvent());
                        finish();
                    } else if ("back_relogin".equals(host)) {//重新登录
                        c.a().e(new ReloginEvent());
                        finish();
                    }else {
                        // Any other host reopens this activity, passing the host as "flag", the
                        // "name" parameter as title and url_link as url.
                        String title = uri.getQueryParameter("name");
                        Intent intent = new Intent(MyPrivilegeActivity.this, MyPrivilegeActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", help);
                        intent.putExtra("flag", host);
                        startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // Consuming long clicks suppresses the WebView's default long-press handling, such as text
        // selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void loadShareUrl() {
        // The network is checked again here because loadShareUrl is also the retry target of every
        // error layout. When offline, checkNetworkError has already shown the error view.
        if (!checkNetworkError(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            String userId = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            String userNam = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
            String url = "";
            if (TextUtils.isEmpty(titleFlag)) {
                url = "https://mapi.meltalia.com/integral/share_agri/share_index.html";//分享页面
            } else {
                // The %s placeholders are filled in order: user id, then user name.
                url = String.format("https://mapi.meltalia.com/integral/share_agri/share_list.html?user_id=%s&user_name=%s", userId, userNam);//已兑换 列表
            }
            // Shown only after loadUrlChecked sees the status code; the WebView is not given the
            // URL directly.
            loadUrlChecked(webView, url);
        }
    }

    private void loadWhenOnline() {
        // Entry point from onCreate. A false result means online, so the page is requested.
        if (!checkNetworkError(this)) {
            loadShareUrl();
        }
    }

    /**
     * Returns true when offline, after hiding the WebView and progress bar and showing the error
     * layout with a retry that calls loadShareUrl.
     */
    private boolean checkNetworkError(final Activity activity) {
        boolean error = false;
        if (!NetworkUtils.isNetworkAvailable(activity)) {

            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadShareUrl();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            error = true;
        }
        return error;
    }


    /**
     * Probes the URL before showing it. doInBackground gets the status code off the UI thread, and
     * onPostExecute acts on it on the UI thread, where views may be touched.
     */
    private void loadUrlChecked(final WebView webView, final String url) {
        if (url != null && !url.equals("")) {
            new AsyncTask<String, String, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    return getStatusCode(params);
                }

                @Override
                protected void onPostExecute(Integer statusCode) {
                    handleStatusCode(statusCode);
                }

                protected Integer getStatusCode(String... params) {
                    HttpURLConnection conn;
                    // Stays -1 if building the URL, connecting or reading the response throws; -1
                    // falls to the final else in handleStatusCode.
                    int code = -1;
                    try {
                        // The probe goes to the address returned by InitApp.backendUrl, while the
                        // WebView later loads the original url unchanged.
                        URL validateUrl = new URL(com.meltalia.news.huagong.InitApp.backendUrl(params[0]));
                        conn = (HttpURLConnection) validateUrl.openConnection();
                        code = conn.getResponseCode();
                    } catch (Exception e) {
                    }
                    return code;
                }

                protected void handleStatusCode(Integer statusCode) {
                    // On 404 the WebView is hidden and the error layout is shown. The 500/502
                    // branch shows the error layout but leaves WebView visibility as it was.
                    if (statusCode == 404) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadShareUrl();
                            }
                        }, 1);//404了

                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    } else if (statusCode == 200) {
                        // Only on 200 is the progress bar left to the WebChromeClient to hide when
                        // loading completes.
                        webView.loadUrl(url);
                    } else if (statusCode == 502 || statusCode == 500) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                loadShareUrl();
                            }
                        }, 0);//服务器错误
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // Any other status, including -1 from a failed probe, still loads the page
                        // but hides the progress bar at once.
                        webView.loadUrl(url);
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }.execute(url);

        } else {
            // A null or empty url skips the probe and goes straight to the error layout.
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadShareUrl();
                }
            }, 0);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards results to UMShareAPI so share flows started from this screen get their
            // callbacks; a thrown exception is swallowed and the activity continues.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history and closes the screen only when there is none.
        // It returns true in both cases so the base class does not also act on it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        // Fixed title supplied to the base activity.
        return "账户-我的分享";
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        //隐藏键盘
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Closes this screen when called with a CloseEvent; the go_share branch above creates the same
     * event type.
     */
    public  void  onEvent(CloseEvent  closeEvent){
        finish();

    }


    @Override
    protected void onDestroy() {
        c.a().d(this);
        super.onDestroy();
    }
}
