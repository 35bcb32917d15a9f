/*
 * Hosts a WebView discovery page, built from a signed URL containing the stored user id and access
 * token. Each onResume either shows a no-network panel or calls loadDiscoverPage. That method
 * builds the URL and hands it to loadUrlWithCheck, which probes the HTTP status off the main
 * thread. Only a 200 reply loads the page into the WebView, while other replies swap in the shared
 * error layout. The WebViewClient intercepts every navigation, loading http(s) pages in place and
 * turning custom-host links into dialing, closing, login or a new explore screen.
 */
package com.meltalia.news.huagong.activity.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.NetworkHelper;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 发现
 */
public class FoundActivity extends BaseNewsActivity {
    public static final String TYPE_TJJ = "tjj";
    public static final String TYPE_CPYZS = "cpyzs";
    public static final String TYPE_ZCYW = "zcyw";

    private WebView webView;
    private View progressBar;

    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView detailText;
    private TextView errorText;//刷新按钮

    /**
     * Holds the last computed signature after URL encoding. If signing throws, the previous value
     * is reused.
     */
    private String sign = "";
    private boolean loadEnabled = true;

    /**
     * Nothing is loaded here. onResume, which runs after onCreate, performs the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_found);
        initWebView();
        initErrorViews();
    }

    private void initWebView() {
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoundActivity.this.finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        // 获取设置
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch every page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        progressBar = findViewById(R.id.webProgressbar);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            // WebView progress (0–100) is scaled to the activity's 0–10000 progress range. For
            // example, 45 becomes 4500. The separate progress bar is hidden at 100 and shown again
            // whenever a later load reports less.
            public void onProgressChanged(WebView view, int newProgress) {
                // 设置进度条
                FoundActivity.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }


        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //对url进行处理拦截监听
                Logger.error("foundUrl2", url);
                // Returning true at the end means the WebView never navigates by itself. http(s)
                // links are loaded explicitly into this same WebView, after the error layout is
                // hidden.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                } else if (url.indexOf("tel:") != -1) {
                    // A URL containing "tel:" anywhere opens the dialer in a new task.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {// 解析url
                    // Any other URL is treated as a command named by its host.
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    String urlTitle = "";
                    String urlLink = "";
                    String flag = "";
                    // "go_back" closes this screen. "login" opens LoginActivity and returns at
                    // once. Every other host, including unknown ones, ends in ChemExploreActivity.
                    if ("go_back".equals(host)) {
                        finish();
                    } else {
                        if ("open_new_view".equals(host)) {
                            try {

                                // getQueryParameter throws for opaque URIs. The empty catch then
                                // leaves title and link as empty strings.
                                urlTitle = uri.getQueryParameter("title");
                                urlLink = uri.getQueryParameter("link");

                            } catch (Exception e) {
                            }
                        } else if ("exponent".equals(host)) {
                            // "exponent" passes a fixed title and flag "point" with an empty url
                            // extra.
                            flag = "point";
                            urlTitle = "指数";

                        } else if ("login".equals(host)) {
                            Intent intent = new Intent(FoundActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            return true;
                        }
                        // Unrecognised hosts also arrive here, with all three extras empty.
                        Intent intent = new Intent(FoundActivity.this, ChemExploreActivity.class);
                        intent.putExtra("title", urlTitle);
                        intent.putExtra("url", urlLink);
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                    }


                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs a script after each finished page that passes the body's HTML to
                // window.handler.show.
                view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
            }
        });
    }

    private void initErrorViews() {
        errorLayout = (RelativeLayout) findViewById(R.id.layoutError);
        errorImage = (ImageView) errorLayout.findViewById(R.id.errorImageView);
        detailText = (TextView) errorLayout.findViewById(R.id.detailTextView);
        errorText = (TextView) errorLayout.findViewById(R.id.errorTextView);
        // Tapping the refresh text rebuilds and reloads the page from scratch, including a new
        // signature.
        errorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击时重新加载
                loadDiscoverPage();
            }
        });
    }

    /**
     * 加载发现页面。
     * 包括了签名
     */
    private void loadDiscoverPage() {
        // Missing preferences give empty strings, so a logged-out user still gets a URL with empty
        // user_id and access_token.
        String emptyString = "";
        String userId = SharedPrefsUtils.getString2(FoundActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", emptyString);
        String accessToken = SharedPrefsUtils.getString2(FoundActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", emptyString);
        String deviceType = "0";
        String productType = "7";
        String version = InitApp.appVersion;

        // These values are signed as a map and then sent as query parameters. The device type,
        // product type and token appear under both spellings in the signed map, but each appears
        // once in the URL.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("userid", userId);
        headers.put("devicetype", deviceType);
        headers.put("producttype", productType);
        headers.put("Access_Token", accessToken);
        headers.put("device_type", deviceType);
        headers.put("product_type", productType);
        headers.put("access_token", accessToken);
        headers.put("version", version);
        try {
            sign = ((InitApp) getApplication()).signProductParams(headers);
        } catch (Exception e) {

        }

        try {
            // The signature is URL-encoded because it goes into the query string. If UTF-8 is
            // unsupported, the platform-default encode is used.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            sign = URLEncoder.encode(sign);
            e.printStackTrace();
        }
        // The values are inserted positionally, so the format's parameter order must match the
        // argument order. The log call below keeps only the part before '?', leaving out the token
        // and signature.
        String url = String.format("https://api.newsapp.example/chem/4.3/godiscover?user_id=%s&device_type=%s&product_type=%s&access_token=%s&sign=%s&version=%s", userId, deviceType, productType, accessToken, sign, version);
        // 只记录地址，不记录令牌等参数
        Logger.error("foundUrl1", url.substring(0, url.indexOf('?')));
        // The offline check comes after the URL is built, so nothing is loaded while offline.
        if(showErrorIfOffline(this)) return;
        loadUrlWithCheck(webView, url);

    }

    /**
     * Returns true after switching to the no-network panel, so callers can stop.
     */
    private boolean showErrorIfOffline(Activity activity) {
        if (!NetworkHelper.isNetworkAvailable(activity)) {
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            errorImage.setImageResource(R.drawable.no_network_new_error);
            detailText.setText("没有连接网络");
            errorText.setText("请连接之后,点击屏幕刷新");
            errorText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void loadUrlWithCheck(final WebView webView, final String url) {
        // Null or empty URLs are ignored without changing the views.
        if (url == null || url.equals("")) {
            return;
        }
        // The status probe runs in the background, and its result is handled in onPostExecute on
        // the UI thread. For a 200 reply the page is requested twice, once by the probe and once
        // by the WebView.
        new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return fetchStatusCode(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                handleStatusCode(integer);
            }

            protected Integer fetchStatusCode(String... params) {
                // -1 stands for any exception, such as bad URL or no connection, and falls into
                // the server-error branch.
                Integer result = -1;
                HttpURLConnection con = null;
                try {

                    // The probe opens InitApp.backendUrl of the URL, while the WebView below loads
                    // the unmodified url.
                    URL url = new URL(InitApp.backendUrl(params[0]));
                    con = (HttpURLConnection) url.openConnection();
                    result = con.getResponseCode();

                } catch (Exception e) {

                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                return result;
            }

            protected void handleStatusCode(Integer statusCode) {

                // Three outcomes: 404 gives the no-data panel, 200 loads the page, and anything
                // else (500, -1) gives the server-error panel.
                if (statusCode == 404) {
                    //表示找不到内容
                    errorLayout.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(R.drawable.no_data_error);
                    detailText.setText("抱歉，没有相关搜索结果");
                    // The refresh text is made invisible on 404, so the no-data panel offers no
                    // tap to retry.
                    errorText.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else if (statusCode == 200) {
                    errorLayout.setVisibility(View.GONE);
                    // Only a 200 probe result makes the WebView load the page.
                    webView.setVisibility(View.VISIBLE);
                    //返回标准数据
                    webView.loadUrl(url);

                } else {
                    //表示服务器无法访问或导致了500得内部错误
                    errorLayout.setVisibility(View.VISIBLE);
                    // Unlike the 404 case, this panel offers the refresh text, which re-runs
                    // loadDiscoverPage.
                    errorImage.setImageResource(R.drawable.no_server_error);
                    detailText.setText("服务器开小差了，请稍后再试");
                    errorText.setText("点击屏幕刷新");
                    errorText.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.execute(url);
    }

    @Override
    public void onResume() {
        // Every resume reloads the page while online, so returning from an opened screen
        // re-fetches it.
        super.onResume();
        //在activity的onresume中要判断是否有网络
        if(!NetworkHelper.isNetworkAvailable(this)){
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            errorImage.setImageResource(R.drawable.no_network_new_error);
            detailText.setText("没有连接网络");
            errorText.setText("请连接之后,点击屏幕刷新");
            errorText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }else{
            loadDiscoverPage();
        }

    }

    /**
     * Shows the no-network panel when offline but never loads anything while online.
     */
    public void refreshOfflineState() {
       if(this != null && !NetworkHelper.isNetworkAvailable(this)){
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            errorImage.setImageResource(R.drawable.no_network_new_error);
            detailText.setText("没有连接网络");
            errorText.setText("请连接之后,点击屏幕刷新");
            errorText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
       }
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "首页-发现";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first. The activity only handles the key once
        // there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  //表示按返回键
            webView.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }
}
