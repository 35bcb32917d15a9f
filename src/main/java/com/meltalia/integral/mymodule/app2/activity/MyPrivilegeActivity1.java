/*
 * Shows a server page in a WebView: a privileges URL by default, an activity-home URL built from
 * the stored user id and name when a titleFlag extra is present, or the url extra when that is
 * non-empty. onCreate reads the extras, initViews wires the title bar and the WebView clients, and
 * loading starts only after a network check. Loading first probes the URL's HTTP status on a
 * background AsyncTask, then either loads the page into the WebView or shows the error container.
 * Links in the page are routed by scheme and host: they load in place, open the dialer, open a new
 * instance of this activity, or finish it. The webView and progressBar fields are shared by the
 * clients, the network check and the status handler, so initViews must run before any loading.
 */
package com.meltalia.integral.mymodule.app2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class MyPrivilegeActivity1 extends IntegralBaseActivity implements View.OnClickListener{

    private WebView webView;
    /**
     * Set from the titleFlag extra; getString leaves it null when that extra is absent, which
     * TextUtils.isEmpty treats the same as empty. A non-empty value selects the activity-home URL
     * and makes the title label close this screen.
     */
    private String titleFlag = "";
    /**
     * When non-empty, replaces whichever URL loadContent picked from titleFlag.
     */
    private String linkUrl;
    private View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprivilege1);
        // Extras are null when the activity is started without any, so both fields keep their
        // defaults.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            titleFlag = bundle.getString("titleFlag");
            linkUrl = bundle.getString("url");
        }
        initViews();
        loadContentIfOnline();
        // Any exception thrown by the c.a().a(this) call is swallowed, so creation still
        // completes.
        try {
            c.a().a(this);
        } catch (Exception e) {

        }
    }
    private void initViews(){
        ImageView backBtn = findViewById(R.id.login_return_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with a slide-out animation in place of the default transition.
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });

        // The label acts as a toggle between the two modes: on the activity-home screen it closes
        // that screen, otherwise it opens the activity-home screen.
        if(!TextUtils.isEmpty(titleFlag)){
            ((TextView)findViewById(R.id.detailTv)).setText("活动首页");
            ((TextView)findViewById(R.id.detailTv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyPrivilegeActivity1.this.finish();
                }
            });
        }else{
            ((TextView)findViewById(R.id.detailTv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new instance gets titleFlag "1" and no url extra, so its loadContent
                    // builds ACTIVITY_HOME_URL from the stored user id and name.
                    Intent intent = new Intent(MyPrivilegeActivity1.this, MyPrivilegeActivity1.class);
                    intent.putExtra("titleFlag", "1");
                    startActivity(intent);
                }
            });
        }

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
       //设置此属性，可以让webview支持file协议
        webSettings.setAllowFileAccess(true);
        //设置是否支持缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Pages are always fetched from the network rather than the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        progressBar = findViewById(R.id.webProgressbar);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //更新进度
                MyPrivilegeActivity1.this.setProgress(newProgress * 100);
                // The bar is hidden once a page completes and shown again when a later navigation
                // reports less than 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("privilege", url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }

                else if (url.indexOf("tel:") != -1) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {

                    Uri uri = Uri.parse(url);
                    String pkgName = uri.getHost();
                    String pkgUrl = uri.getQueryParameter("url_link");
                    if ("open_new_view".equals(pkgName)) {
                        Intent intent = new Intent(MyPrivilegeActivity1.this, MyPrivilegeActivity1.class);
                        // onCreate in this class reads only titleFlag and url from the extras; the
                        // other extras put here are not read by it.
                        intent.putExtra("flag", "");
                        intent.putExtra("share", uri.getQueryParameter("share"));
                        intent.putExtra("share_title", uri.getQueryParameter("share_title"));
                        intent.putExtra("title", uri.getQueryParameter("title"));
                        // For this title, "&device_from=0" is appended to the link; for example,
                        // "a?b=1" becomes "a?b=1&device_from=0".
                        if ("卓创播客".equals(uri.getQueryParameter("title"))) {
                            intent.putExtra("url", uri.getQueryParameter("link") + "&device_from=0");
                        }else if("媒体合作".equals(uri.getQueryParameter("title"))){
                            intent.putExtra("flag", "aboutLink");
                            intent.putExtra("url", uri.getQueryParameter("link"));
                        }
                        else {
                            intent.putExtra("url", uri.getQueryParameter("link"));
                        }
                        intent.putExtra("help", uri.getQueryParameter("help"));
                        intent.putExtra("new_window", uri.getQueryParameter("new_window"));
                        intent.putExtra("share_link", uri.getQueryParameter("share_link"));
                        intent.putExtra("help_link", uri.getQueryParameter("help_link"));

                        startActivity(intent);
                    } else if ("share".equals(pkgName)) {
                        // The share host only hides the soft keyboard; nothing else happens.
                        hideKeyboard();

                    } else if ("go_back".equals(pkgName)) {
                        finish();
                    } else if("integral".equals(pkgName)){
                        finish();
                    } else if ("go_share".equals(pkgName)) {
                        // A new CloseEvent is passed to c.a().e before this screen finishes;
                        // onEvent below finishes any instance that receives one.
                        c.a().e(new CloseEvent());
                        finish();
                    } else {
                        String title = uri.getQueryParameter("name");
                        Intent intent = new Intent(MyPrivilegeActivity1.this, MyPrivilegeActivity1.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", pkgUrl);
                        intent.putExtra("flag", pkgName);
                        startActivity(intent);
                    }
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        // Consumes every long press, so the WebView's default long-press handling does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

    }
    private void loadContent(){
        // The network is re-checked because the retry buttons call this method directly; when
        // offline, checkNetworkError has already shown the error.
        if(!checkNetworkError(this)){

            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Both values default to "" when nothing is stored, and Uri.encode escapes them before
            // they are substituted into the format string.
            String userId = PrefsUtils.getString(this,"USER_PRIVATE_DATA","USER_ID_KEY","");
            String userName = PrefsUtils.getString(this,"USER_PRIVATE_DATA","USER_NAME_KEY","");
            String url = com.meltalia.news.huagong.InitApp.backendUrl(TextUtils.isEmpty(titleFlag) ? ApiUrls.MY_PRIVILEGE_URL : String.format(ApiUrls.ACTIVITY_HOME_URL, Uri.encode(userId), Uri.encode(userName)));
            if (!TextUtils.isEmpty(linkUrl)) {
                url = com.meltalia.news.huagong.InitApp.backendUrl(linkUrl);
            }

            loadPage(webView, url);

        }
    }

    private void loadContentIfOnline(){
        // Called from onCreate; when offline, only the error container with its retry button is
        // shown.
        if(!checkNetworkError(this)){
            loadContent();
        }
    }


    /**
     * Returns true when offline, after showing error type 3, whose retry calls loadContent, and
     * hiding the WebView and the progress bar.
     */
    private boolean checkNetworkError(Activity mActivity){
        boolean isConnected = NetworkUtils.isNetworkConnected((Context) mActivity);
        if(!isConnected){
            showErrorByType(findViewById(R.id.errorContainer),new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    loadContent();
                }
            },3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void loadPage(final WebView webView, final String url){
        // An empty or null URL shows error type 0 without probing; the WebView's visibility is
        // left unchanged.
        if(url == null || url.equals("")) {
            showErrorByType(findViewById(R.id.errorContainer),new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    loadContent();
                }
            },0);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }else{
            AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>(){
                @Override
                protected Integer doInBackground(String... params) {
                    // Stays -1 when the URL is malformed or the connection fails; that value falls
                    // into the final else branch of handleStatusCode.
                    int code = -1;
                    HttpURLConnection con = null;
                    try {
                        URL httpUrl = new URL(params[0]);
                        con = (HttpURLConnection) httpUrl.openConnection();
                        // getResponseCode sends the request and blocks, which is why this runs in
                        // doInBackground instead of on the UI thread.
                        code = con.getResponseCode();
                    } catch (Exception e) {
                    } finally {
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                    return code;
                }
                @Override
                protected void onPostExecute(Integer result) {
                    // onPostExecute runs on the UI thread, so handleStatusCode may change views
                    // directly.
                    handleStatusCode(result);
                }
                protected void handleStatusCode(Integer code){
                    // 404 shows error type 1 and hides the WebView. 200 loads the page. 500 and
                    // 502 show error type 0 but leave the WebView visible. Any other code,
                    // including -1 or a redirect, still loads the URL and hides the bar, which
                    // onProgressChanged shows again while progress is below 100.
                    if(code == 404){
                        showErrorByType(findViewById(R.id.errorContainer),new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                loadContent();
                            }
                        },1);
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }else if( code == 200){
                        webView.loadUrl(url);
                    }else if(code == 502 || code == 500){
                        showErrorByType(findViewById(R.id.errorContainer),new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                loadContent();
                            }
                        },0);
                        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }else{
                        webView.loadUrl(url);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };
            task.execute(url);
        }

    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so clicks routed through this listener do nothing.
        switch (view.getId()) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and finishes only when there is no earlier
        // page; returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()){
                webView.goBack();
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window token of the view that currently has focus.
        manager.hideSoftInputFromWindow(MyPrivilegeActivity1.this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Finishes this screen whenever it receives a CloseEvent, including one sent from the go_share
     * link in another instance.
     */
    public void onEvent(CloseEvent event) {
        finish();
    }
    @Override
    protected void onDestroy() {
        // Calls c.a().d(this) before super.onDestroy, pairing with the c.a().a(this) call made in
        // onCreate.
        c.a().d(this);
        super.onDestroy();
    }
}
