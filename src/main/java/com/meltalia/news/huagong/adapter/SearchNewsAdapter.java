/*
 * Adds nothing to NewsListAdapter; the constructor only passes context and items through.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;

import com.meltalia.news.huagong.model.NewsItem3;

import java.util.List;

/**
 * 搜索结果资讯列表：标题、发布时间、已读颜色，与 NewsListAdapter 相同。
 */
public class SearchNewsAdapter extends NewsListAdapter {

	public SearchNewsAdapter(Context context, List<NewsItem3> items) {
		super(context, items);
	}
}
