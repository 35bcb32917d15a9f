/*
 * Shows a web page in a WebView, taking its title and URL from the launching intent's extras, with
 * JavaScript on but barred from opening windows by itself. Before loading,
 * showNetworkErrorIfOffline checks connectivity; when offline it shows a toast and loads an empty
 * document instead. A "share_web" extra also reveals a share button built from the title, URL and
 * that text. The back key walks back through the WebView history, and closes the activity with a
 * slide-out animation only once no earlier page is left.
 */
package com.meltalia.news.commonlib;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import com.common.network.NetworkUtil;

/**
 * 数据展示页面
 * 加载WebView 通用类
 */
public class WebviewActivity extends BaseActivity {
    WebView webView;
    /**
     * Starts as "0" and is set to "1" in onCreate before the page clients are attached.
     */
    String loadFlag = "0";
    private TextView titleView;
    /**
     * Returns true when there is no network, after a toast and after blanking the view with an
     * empty HTML document, so the caller skips loadUrl; false means loading may go ahead.
     */
    private boolean showNetworkErrorIfOffline() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ((AppApplication) getApplication()).showToast("无网络连接，请检查网络设置");
            webView.loadData("", "text/html", "UTF-8");
            return true;
        }
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_webview);
        //返回键
        findViewById(IdRes.title_bar_return).setOnClickListener(new BackClickListener(this));
        titleView = (TextView) this.findViewById(IdRes.title_bar_txt);
        webView = (WebView) this.findViewById(IdRes.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setWebChromeClient(new PageChromeClient(this));
        Bundle extras = this.getIntent().getExtras();
        loadFlag = "1";
        webView.setWebViewClient(new PageWebViewClient(this));
        // Without extras nothing loads and the title keeps its layout text; with a title but no
        // "url", the title is set and the page stays blank without any network check.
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
        //分享按钮设置
        if(extras!=null && extras.getString("share_web")!=null){
            String sh_url = extras.getString("url");
            String sh_tittle = extras.getString("title");
            String sh_content = extras.getString("share_web");
            this.findViewById(IdRes.share_web).setVisibility(View.VISIBLE);
            this.findViewById(IdRes.share_web).setOnClickListener(new ShareClickListener(this,sh_tittle,sh_url,sh_content));
        }

    }

    /**
     * 覆盖返回键,webview的返回操作为返回上一页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Steps back one history entry while one exists, for example page C back to B; on the
        // first page it finishes instead, and both branches return true so the system takes no
        // further back action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBackOrForward(-1)) {
                webView.goBackOrForward(-1);
            } else {
                finish();
                overridePendingTransition(AnimRes.stay_screen, AnimRes.out_to_right);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
