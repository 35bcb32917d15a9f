/*
 * Fills SearchDetailActivity from the detail reply. The title, a subtitle made of the source and
 * formatted publish time, and the content are stored on the activity; buildHtml then runs, and the
 * WebView loads activity.html with no base URL. The 1011/1012 codes go to refreshUserInfo, and
 * other codes show msg as a toast.
 */
package com.meltalia.news.huagong.activity.search;

import android.view.View;

import com.android.volley.Response;
import com.meltalia.news.huagong.util.ToastUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 搜索详情内容返回：code 0 时取 info 中的标题、来源、时间和正文拼出页面并显示；
 * 1011/1012（登录失效）清除登录信息并提示重新登录；其他错误提示 msg。
 */
class SearchContentListener implements Response.Listener<String> {

    private final SearchDetailActivity activity;

    SearchContentListener(SearchDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // Hidden first, so every outcome, including a parse failure, stops the spinner.
        activity.progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            if ("0".equals(code)) {
                JSONObject info = json.getJSONObject("info");
                activity.title = info.optString("title");
                StringBuilder sub = new StringBuilder(info.optString("source"));
                // pubtime is read as seconds and multiplied by 1000 for Date. The two-space
                // separator is added only when source is non-empty, giving "Src  yyyy-MM-dd HH:mm"
                // or the time alone.
                if (info.has("pubtime")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    if (sub.length() > 0) {
                        sub.append("  ");
                    }
                    sub.append(sdf.format(new Date(info.getLong("pubtime") * 1000)));
                }
                activity.subtitle = sub.toString();
                activity.content = info.optString("content");
                // buildHtml runs only after title, subtitle and content are set, and activity.html
                // is read only after it returns.
                activity.buildHtml();
                activity.webView.getSettings().setUseWideViewPort(false);
                activity.webView.loadDataWithBaseURL(null, activity.html, "text/html", "utf-8", null);
            } else if ("1011".equals(code) || "1012".equals(code)) {
                activity.refreshUserInfo(json.optString("msg"));
            } else {
                ToastUtils.show(json.optString("msg"), activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("内容加载失败", activity);
        }
    }
}
