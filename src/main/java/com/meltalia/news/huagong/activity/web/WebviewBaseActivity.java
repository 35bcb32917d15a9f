/*
 * Loads the "url" extra into a WebView with caching off, optionally showing a title bar and an
 * account message. onCreate runs readIntentExtras, initViews and loadPage in that order: the
 * extras decide the title bar and message, initViews assigns webView, and loadPage needs webView
 * set. An http or https link the page tries to open makes loadPage run again, reloading the
 * intent's url instead of the link. The activity finishes when onEvent receives a CloseEvent;
 * c.a().a(this) in onCreate is paired with c.a().d(this) in onDestroy.
 */
package com.meltalia.news.huagong.activity.web;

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
import android.widget.TextView;

import b.a.a.c;

import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.util.MessageShower;
import com.meltalia.news.huagong.util.NetworkUtils;

/**
 * This class provides the ability for showing web based content, a header view for page titles and a loading indicator while page is being loaded.
 */
public class WebviewBaseActivity extends BaseNewsActivity {
    private WebView webView;
    private TextView titleView;
    /**
     * These defaults stay in place for any extra the intent does not carry.
     */
    private String url = "";
    private String title = "";
    /**
     * The title bar is set up only when this is "0"; the default "1" leaves it as the layout
     * defines it.
     */
    private String navBarFlag = "1";
    private String message = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_webview);

        // Any exception from this call is ignored, so the activity still opens.
        try {
            c.a().a(this);
        } catch (Exception e){}

        // The order matters: initViews reads the fields set by readIntentExtras, and loadPage uses
        // the webView that initViews assigns.
        readIntentExtras();
        initViews();
        loadPage();
    }

    private void readIntentExtras() {
        final Bundle bundle = this.getIntent().getExtras();
        //read extras from intents
        if (bundle != null) {
            try {
                // hasExtra checks keep each default when its key is absent.
                if(getIntent().hasExtra("url")) {
                    url = bundle.getString("url");
                }
                if(getIntent().hasExtra("title")) {
                    title = bundle.getString("title");
                }

                if (getIntent().hasExtra("kWebViewShouldHideNavigationBar")) {
                    navBarFlag = bundle.getString("kWebViewShouldHideNavigationBar");
                }
                if(getIntent().hasExtra("message")){
                    message = bundle.getString("message");
                }

            } catch (Exception e) {}
        }
    }

    private void initViews(){
        // With any other value titleView stays unassigned, which is why getChildTitle reads the
        // title field instead of the view.
        if("0".equals(navBarFlag)){
            //初始化头部
            findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBackOrForward(-1)) {
                        webView.goBackOrForward(-1);
                    } else {
                        // Unlike the back key in onKeyDown, this close plays no slide-out
                        // animation.
                        finish();
                    }
                }
            });

            titleView = (TextView) findViewById(R.id.titleTextView);
            titleView.setText(title);

            findViewById(R.id.titleBarLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.titleLineId).setVisibility(View.VISIBLE);
        }

        // The account message is shown once while the views are built, only when the extra is
        // non-empty.
        if(!TextUtils.isEmpty(message)){
            MessageShower.showAccountMessage(this, message);
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load come from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                setProgress(progress * 100);
                if (progress == 100) {
                    findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // reload the page passed in the intent
                    loadPage();
                } else if (url.indexOf("") != -1) {
                    //拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    initBaseWebView(url);
                }
                // Returning true means the WebView never loads the requested URL by itself; only
                // loadPage changes the page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

    }

    private void loadPage(){
        // When the network is unavailable, the error view's retry listener loads url directly,
        // without checking the network again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            findViewById(R.id.webProgressbar).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.loadUrl(url);
                }
            }, 3);
        }
    }


    /**
     * Capture button press
     *
     * @param keyCode The key pressed
     * @param event   The key event
     * @return True if this event was consumed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; it is always consumed, stepping back in history first and
        // closing only when none is left.
        boolean eventConsumed = false;
        switch (keyCode) {

            // Handle back button.
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBackOrForward(-1)) {
                    webView.goBackOrForward(-1);
                } else {
                    finish();
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                }
                eventConsumed = true;
                break;
        }

        if (!eventConsumed) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        // Falls back to the class name when no title extra was given.
        return "".equals(title) ? "WebviewBaseActivity" : title;
    }

    @SuppressWarnings("unused")
    public void onEvent(CloseEvent event){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the call in onCreate, so this activity is not kept after it is destroyed.
        c.a().d(this);
    }
}
