/*
 * Reuses NewsListAdapter's row and then overwrites its time text with the item's preformatted
 * pubTimeText.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.NewsItem3;

import java.util.List;

/**
 * 栏目资讯列表。与 NewsListAdapter 相同（标题、时间、已读颜色），
 * 时间取条目已格式化好的发布时间文字（本地缓存的条目只有这段文字）。
 */
public class NewsListAdapter2 extends NewsListAdapter {

	public NewsListAdapter2(Context context, List<NewsItem3> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		String pubTime = ((NewsItem3) getItem(position)).getPubTimeText();
		// TextUtils.isEmpty covers null and "", so items lacking the text keep whatever time the
		// parent row already set.
		if (!TextUtils.isEmpty(pubTime)) {
			((TextView) view.findViewById(R.id.timeTextView)).setText(pubTime);
		}
		return view;
	}
}
