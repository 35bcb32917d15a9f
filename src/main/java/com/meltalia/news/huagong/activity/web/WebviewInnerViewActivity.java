/*
 * Shows a web page with JavaScript on, caching off and mixed content blocked, and exposes this
 * activity to page scripts as "android". onCreate reads the "title", "flag" and "url" extras: an
 * int flag of 1 adds a header text button that opens IdeaBackActivity, and the url goes to
 * loadPage, which loads it when online or shows an error view whose retry calls loadPage again.
 * The loading bar is shown in onPageStarted and hidden by onProgressChanged at 100. A page script
 * calling loginAct passes its JSON string back to the caller as the "name" extra with RESULT_OK
 * and closes this activity.
 */
package com.meltalia.news.huagong.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.account.IdeaBackActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.util.NetworkUtils;

/**
 * Provides the ability for showing web based content, a header view for page titles and a loading indicator while page is being loaded.
 */
public class WebviewInnerViewActivity extends BaseNewsActivity {
    private WebView webView;
    private TextView titleView;
    /**
     * Read with getInt, so only an int extra of 1 shows the header button; without the extra it
     * stays 0.
     */
    private int flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        //header View
        findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button always closes the activity, without stepping back through
                // the WebView history.
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });

        titleView = (TextView) findViewById(R.id.titleTextView);
        webView = (WebView) findViewById(R.id.webView);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming the long press stops the WebView's default long-press handling.
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load come from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // setMixedContentMode exists only from API 21; NEVER_ALLOW keeps an HTTPS page from
        // loading HTTP subresources.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Page scripts reach this object as window.android; from API 17 only methods marked
        // @JavascriptInterface are callable, and loginAct is the only one here.
        webView.addJavascriptInterface(this, "android");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Scales WebView's 0 to 100 progress to the 0 to 10000 range of
                // Activity.setProgress, so 30 becomes 3000.
                setProgress(progress * 100);
                if (progress == 100) {
                    findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.indexOf("") != -1) {
                    //拨打电话
                    callPhone(WebviewInnerViewActivity.this, url);

                } else if (url.indexOf("PWD_ChangeSucceed") != -1) {
                    // password changed: log in again
                    clearUserCache(WebviewInnerViewActivity.this);
                    startActivity(new Intent(WebviewInnerViewActivity.this, LoginActivity.class));
                    finish();
                }else if (url.indexOf("pwd_callback_success") != -1) {
                    //修改密码成功
                    finish();
                } else if (url.startsWith("http://")) {
                    if(!isOffline()){
                        webView.loadUrl(url);
                    }
                } else if(url.contains("mtd://open_new_view")) {

                    Uri uri = Uri.parse(url);
                    String link = uri.getQueryParameter("link");

                    //生成一个新的WebviewInnerViewActivity
                    Intent intent = new Intent(WebviewInnerViewActivity.this, WebviewInnerViewActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", link);
                    intent.putExtra("flag", "2");
                    startActivity(intent);

                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用，忽略
                    }
                }
                // Returning true stops the WebView from loading any requested URL by itself; each
                // branch above decides what happens.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the bar for every page start, including loads not begun through loadPage;
                // onProgressChanged hides it at 100.
                findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        //Get webview extras
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing "title" extra sets empty header text.
            titleView.setText(bundle.getString("title"));
            flag = bundle.getInt("flag");

            // The feedback button starts IdeaBackActivity with the same slide animation used when
            // closing.
            if(flag == 1 ){
                TextView rightTxt = ((TextView) findViewById(R.id.rightTextView));
                rightTxt.setText("");
                rightTxt.setVisibility(View.VISIBLE);
                rightTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent ideaIntent = new Intent(WebviewInnerViewActivity.this, IdeaBackActivity.class);
                        startActivity(ideaIntent);
                        overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                    }
                });
            }


            //load web page
            String url = bundle.getString("url");
            // Without a "url" extra nothing is loaded.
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
        // Falls back to the class name when the header text is blank.
        return "".equals(titleView.getText().toString().trim()) ? "WebviewInnerViewActivity" : titleView.getText().toString().trim();
    }

    private void loadPage(final String url){
        if(!isOffline()){ //check network availability
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else{
            findViewById(R.id.webProgressbar).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retrying calls loadPage again, so the network is checked each time and the
                    // error view stays until a connection is found.
                    loadPage(url);
                }
            }, 3);
        }
    }

    /**
     * Check network availability
     * @return false if the network is connected
     */
    private boolean isOffline() {
        // Unlike the WebviewActivity version, this check leaves the WebView settings unchanged.
        return !NetworkUtils.isNetworkAvailable(this);
    }

    @JavascriptInterface
    public void loginAct(String json){

        // The caller receives json under "name" in its onActivityResult, and this activity closes
        // right after setting the result.
        Intent intent = new Intent();
        intent.putExtra("name", json);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
    }

}
