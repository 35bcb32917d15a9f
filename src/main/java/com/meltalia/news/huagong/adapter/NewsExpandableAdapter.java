/*
 * Backs an ExpandableListView with a list of date labels and a map from each label to its news
 * items. Group positions index the label list, and child positions index the list stored under
 * that label. The adapter keeps the caller's own list and map rather than copies, so changes the
 * caller makes appear after notifyDataSetChanged. Group and child rows are recycled through holder
 * objects kept in each view's tag.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.NewsItem3;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 按日期分组的资讯列表（油品早报）：分组标题是日期（MM月dd日），
 * 子项显示标题、发布时间和正文摘要。分组与条目都由调用方维护，改动后调用 notifyDataSetChanged。
 */
public class NewsExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Each label here is also the key used to look up itemsByDate, so it must match its map key
	 * exactly.
	 */
	private LinkedList<String> groups;
	private LinkedHashMap<String, ArrayList<NewsItem3>> itemsByDate;
	/**
	 * Formats child publish times; this one instance serves every row.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public NewsExpandableAdapter(Context context, LinkedList<String> groups,
			LinkedHashMap<String, ArrayList<NewsItem3>> itemsByDate) {
		this.context = context;
		this.groups = groups;
		this.itemsByDate = itemsByDate;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A label with no map entry reports zero children, so the list never asks getChild for
		// that group.
		ArrayList<NewsItem3> items = itemsByDate.get(groups.get(groupPosition));
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public NewsItem3 getChild(int groupPosition, int childPosition) {
		return itemsByDate.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, repeated across groups, and hasStableIds reports false to
		// match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_expandable_group, null);
			holder = new GroupViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.groupDateTV);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.dateText.setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_expandable_child, null);
			holder = new ChildViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentTextView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		NewsItem3 item = getChild(groupPosition, childPosition);
		holder.titleText.setText(item.getTitle());
		// The publish time is taken as seconds, and multiplying by 1000L keeps the product in long
		// arithmetic, so 1,000,000,000 becomes 1,000,000,000,000 ms without int overflow.
		holder.timeText.setText(dateFormat.format(new Date(item.getPublishTime() * 1000L)));
		holder.contentText.setText(item.getContent());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final class GroupViewHolder {
		public TextView dateText;
	}

	public final class ChildViewHolder {
		public TextView titleText;
		public TextView timeText;
		public TextView contentText;
	}
}
