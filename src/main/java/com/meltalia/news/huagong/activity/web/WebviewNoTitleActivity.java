package com.meltalia.news.huagong.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.util.NetworkUtils;

/**
 * web页面，不包含标题栏
 */
public class WebviewNoTitleActivity extends BaseNewsActivity {
    /**
     * Set once in onCreate and reused by the URL handler to load http(s) links in place.
     */
    private WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notitle_webview);

        webView = (WebView) findViewById(R.id.webView);
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        // Page scripts need JavaScript, and so do the calls to the "android" bridge registered
        // below.
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE sends every load to the network instead of reusing cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // setMixedContentMode exists only from API 21; it blocks http resources inside https
            // pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Exposes this activity's @JavascriptInterface methods, such as loginAct, to page script
        // under the name android.
        webView.addJavascriptInterface(this, "android");
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity.setProgress works on a 0 to 10000 scale, so the 0 to 100 value is
                // multiplied by 100: 45 becomes 4500.
                setProgress(newProgress * 100);
                if (newProgress == 100) {
                    findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                }
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in this order and the first match wins, so an https URL
                // containing PWD_ChangeSucceed clears the user and goes to login instead of
                // loading. A tel: link matches anywhere in the URL and goes to callPhone.
                if (url.indexOf("tel:") != -1) {
                    callPhone(WebviewNoTitleActivity.this, url);
                }  else if (url.contains("mtd://go_back")) {
                    finish();
                } else if (url.indexOf("PWD_ChangeSucceed") != -1) {
                    clearUserCache(WebviewNoTitleActivity.this);
                    startActivity(new Intent(WebviewNoTitleActivity.this, LoginActivity.class));
                    finish();
                } else if (url.indexOf("pwd_callback_success") != -1) {
                    finish();
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // When offline the link is dropped without a message, and because true is
                    // returned the WebView does not load it either.
                    if (!isOffline()) {
                        webView.loadUrl(url);
                    }
                } else if (url.contains("mtd://open_new_view")) {
                    Uri data = Uri.parse(url);
                    String link = data.getQueryParameter("link");
                    Intent intent = new Intent(WebviewNoTitleActivity.this, WebviewNoTitleActivity.class);
                    // If the link parameter is missing the extra is null, and the new instance
                    // loads nothing because onCreate skips a null url.
                    intent.putExtra("url", link);
                    startActivity(intent);

                } else if (url.indexOf("mtd://login") != -1) {
                    Uri data = Uri.parse(url);
                    Intent intent = new Intent();//新建一个Intent对象
                    // from is "1" only when goSub=1; any other or missing value sends "0".
                    if ("1".equals(data.getQueryParameter("goSub"))) {
                        intent.putExtra("from", "1");
                    } else {
                        intent.putExtra("from", "0");
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    // Called right after finish so that the closing screen uses these animations;
                    // loginAct does the same.
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用，忽略
                    }
                }
                // Returning true for every URL stops the WebView from navigating on its own;
                // http(s) pages load only through the loadUrl call above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at the start of every page and hidden again when onProgressChanged reaches
                // 100.
                findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        // With no extras, or no url extra, the page stays blank and no error layout is shown.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String url = data.getString("url");
            if (url != null) {
                loadPage(url);
            }
        }
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "用户注册";
    }

    //加载网页
    private void loadPage(final String url) {
        if (!isOffline()) { // 如果有网为常规显示（同时隐藏错误提示层），如果是无网为引导提示（提示层写在app内部）
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            findViewById(R.id.webProgressbar).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            // The retry listener calls loadPage with the same URL, which checks the network again
            // before it loads.
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadPage(url); // 重新请求一遍数据
                }
            }, 3);
        }
    }

    //网络判断
    private boolean isOffline() {
        boolean isAvailable = NetworkUtils.isNetworkAvailable(this);
        return !isAvailable;
    }

    /**
     * Called from page script as android.loginAct(name), and WebView runs such calls off the UI
     * thread. The name goes back to the caller as the "name" extra with RESULT_OK.
     */
    @JavascriptInterface
    public void loginAct(String name) {
        Intent intent = new Intent();//新建一个Intent对象
        intent.putExtra("name", name);//为Intent对象添加参数name,Value为要传递的值
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
    }


}
