/*
 * Marks the tapped item read and opens DetailActivity, passing the item's title, formatted time
 * and newskey as string extras.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.model.NewsItem3;

/**
 * 公共信息列表点击：标为已读并打开详情页（消息类资讯，type 8）。
 */
class NewsItemClickListener implements AdapterView.OnItemClickListener {

    private final PublicNewsListActivity activity;

    NewsItemClickListener(PublicNewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsItem3 item = (NewsItem3) activity.newsAdapter.getItem(position);
        // The read state is set on the adapter's own item and the adapter is notified before
        // leaving, so the row is redrawn as read on return.
        item.setReadState(1);
        activity.newsAdapter.notifyDataSetChanged();

        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("title", item.getTitle());
        intent.putExtra("pubTime", item.getPubTimeText());
        // newsKey is an int on the item but is sent as a string, like the fixed type and
        // clickSource values.
        intent.putExtra("newsKey", item.getNewsKey() + "");
        intent.putExtra("type", "8");
        intent.putExtra("clickSource", "1");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
    }
}
