/*
 * Parses a news-list reply and updates the activity's shared list, load-more footer and error
 * page. The articleId given at construction tells a first-page reply (null) from a load-more
 * reply, and it only matters for the no-data page.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Intent;
import android.view.View;

import com.android.volley.Response;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公共信息列表返回：code 0 时把 info 中的条目（title、newskey、pubtime）接到列表后面；
 * 首页没有数据时显示无数据页；1011/1012 清除登录信息并提示重新登录；其他错误提示 msg。
 */
class NewsResponseListener implements Response.Listener<String> {

    private final PublicNewsListActivity activity;
    private final String articleId;
    /**
     * Formats each item's pubtime to the minute; each listener has its own formatter.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    NewsResponseListener(PublicNewsListActivity activity, String articleId) {
        this.activity = activity;
        this.articleId = articleId;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onResponse(String response) {
        // Stopped before parsing so the pull header closes on every reply, even one that throws
        // below.
        activity.pullRefreshContainer.refreshComplete();
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            if ("0".equals(code)) {
                JSONArray info = json.optJSONArray("info");
                // A missing or non-array info counts as zero items rather than an error.
                int count = info == null ? 0 : info.length();
                // Items are appended to the activity's list; nothing here clears it first.
                List list = activity.newsList;
                for (int i = 0; i < count; i++) {
                    JSONObject obj = info.getJSONObject(i);
                    NewsItem3 news = new NewsItem3();
                    news.setTitle(obj.getString("title"));
                    news.setNewsKey(obj.getInt("newskey"));
                    news.setPubTime(obj.getLong("pubtime"));
                    // pubtime is read as seconds and multiplied by 1000, because Date takes
                    // milliseconds.
                    news.setPubTimeText(dateFormat.format(new Date(obj.getLong("pubtime") * 1000)));
                    list.add(news);
                }
                // The first argument is whether the whole list is still empty. The second is true
                // only for a full page: 20 items give true, 13 give false.
                activity.loadMoreContainer.loadMoreFinish(list.isEmpty(), count >= NewsRequest.PAGE_COUNT);
                // Only an empty first page shows the no-data page (type 1). An empty load-more
                // reply just ends loading.
                if (articleId == null && count == 0) {
                    View errorContainer = activity.findViewById(R.id.errorContainer);
                    errorContainer.setVisibility(View.VISIBLE);
                    activity.showErrorLayout(errorContainer, new RetryListener(activity), 1);
                }
                activity.newsAdapter.notifyDataSetChanged();
            } else if ("1011".equals(code) || "1012".equals(code)) {
                // Login data is cleared before the dialog, so both choices leave the user signed
                // out, and both finish this page.
                activity.clearUserCache(activity);
                InitApp.showConfirmDialog(activity, json.optString("msg"), "重新登录", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissCurrentDialog();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        activity.finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissCurrentDialog();
                        activity.finish();
                    }
                });
            } else {
                ToastUtil.showCachedToast(json.optString("msg"), activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
