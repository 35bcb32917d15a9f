/*
 * Shows the points rules page in a WebView, or the shared no-network error view when offline.
 * loadRules picks one of the two and hides the other, and the error view's click listener calls
 * loadRules again, so each tap re-checks the network.
 */
package com.meltalia.integral.mymodule.app2;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.news.huagong.InitApp;

/**
 * The points rules: the server's rule page in a WebView. Offline, the error view offers a retry.
 */
public class ScoreRuleActivity extends IntegralBaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);
        ActivityUtils.setStatusBarColor(this, R.color.status_bar_color);
        findViewById(R.id.backIV).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        // Without a WebViewClient, links would open outside the app; with one, they load in this
        // WebView.
        webView.setWebViewClient(new WebViewClient());
        loadRules();
    }

    private void loadRules() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            // Type 3 is the no-network case in IntegralBaseActivity.showErrorByType; the listener
            // is set on the container itself, so a tap anywhere on it retries.
            showErrorByType(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadRules();
                }
            }, 3);
            return;
        }
        // Hidden here so that a retry that finds a network clears the earlier error view.
        findViewById(R.id.errorContainer).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(InitApp.backendUrl(ApiUrls.SCORE_RULE_URL));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backIV) {
            finish();
        }
    }
}
