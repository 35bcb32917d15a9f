/*
 * Relays WebView load progress to the activity's window progress and hides the activity's progress
 * bar once loading finishes.
 */
package com.meltalia.news.huagong.activity.search;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 详情页加载进度：更新窗口进度，加载完成时隐藏进度条。
 */
class DetailWebChromeClient extends WebChromeClient {

    private final SearchDetailActivity activity;

    DetailWebChromeClient(SearchDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // WebView reports 0 to 100 while window progress runs 0 to 10000, so 45 becomes 4500.
        activity.setProgress(progress * 100);
        // Only an exact 100 hides the bar; nothing here shows it again.
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
