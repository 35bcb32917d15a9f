/*
 * Hosts a web login page in a WebView and exposes this activity to page script under the name
 * "android", so the page can call loginAct. loginAct returns the value it gets to the calling
 * activity as the "name" extra with RESULT_OK, then closes. The title, URL and offline handling
 * work as in the plain web view: with no network a toast is shown and an empty document is loaded
 * instead of the URL.
 */
package com.meltalia.news.commonlib;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import com.common.network.NetworkUtil;

/**
 * 数据展示页面！内嵌登录页面
 */
public class WebviewInnerViewActivity extends BaseActivity {
    private TextView titleView;
    WebView webView;
    /**
     * Returns true when offline, after the toast and the empty document, so onCreate skips
     * loadUrl.
     */
    final boolean showNetworkErrorIfOffline() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ((AppApplication) getApplication()).showToast("无网络连接，请检查网络设置");
            webView.loadData("", "text/html", "UTF-8");
            return true;
        }
        return false;
    }
    /**
     * 登录方法
     */
    @JavascriptInterface
    public void loginAct(String mobile){
        Toast.makeText(this, ""+mobile, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("name",mobile);
        this.setResult(RESULT_OK,intent);
        this.finish();
        overridePendingTransition(AnimRes.stay_screen, AnimRes.out_to_right);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_webview);
        //返回键
        findViewById(IdRes.title_bar_return).setOnClickListener(new InnerBackClickListener(this));
        titleView = (TextView) this.findViewById(IdRes.title_bar_txt);

        webView = (WebView) this.findViewById(IdRes.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Registered before loadUrl, since WebView injects interface objects only into pages
        // loaded after this call.
        webView.addJavascriptInterface(this,"android");
        webView.setWebChromeClient(new InnerChromeClient(this));
        webView.setWebViewClient(new InnerWebViewClient(this));
        Bundle extras = this.getIntent().getExtras();
        // Without extras or a "url" extra nothing is loaded, so no login result can come back.
        if (extras != null) {
            String title = extras.getString("title");
            titleView.setText(title);
            String url = extras.getString("url");
            if (url != null){
                boolean isWork = showNetworkErrorIfOffline();
                if(!isWork){
                    webView.loadUrl(url);
                }
            }
        }
    }
}
