/*
 * Shows the legal declaration that the checkout screen's terms text opens, in a WebView with
 * JavaScript enabled. Links the page navigates to are opened outside through ACTION_VIEW rather
 * than inside the view. The top bar's back button closes the screen with finishWithAnimation, and
 * its other two callbacks do nothing.
 */
package com.meltalia.news.payproject.agri;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.commonui.ui.TopBar;

public class LegalActivity extends BaseActivity {

    private WebView webView;
    private TopBar topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_legal);
        initViews();
    }

    private void initViews() {
        topBar = (TopBar) findViewById(R.id.topBar);
        getIntent().getStringExtra("flag");

        topBar.setOnTopBarClickListener(new TopBar.OnTopBarClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onBackClick() {
                finishWithAnimation();
            }
        });
        webView = (WebView) findViewById(R.id.helpWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面内的链接交给外部浏览器打开
                Uri uri = Uri.parse(url);
                // startActivity throws if no installed app handles ACTION_VIEW for this URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // Returning true keeps the WebView from loading the link itself, so the
                // declaration stays on screen.
                return true;
            }
        });
        webView.loadUrl("http://mapi.newsportal.example/pay/static/legal_declaration.html");
    }
}
