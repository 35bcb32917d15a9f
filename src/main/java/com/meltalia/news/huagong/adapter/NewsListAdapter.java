/*
 * Supplies rows for a NewsItem3 news list, showing the title and publish time in the shared row
 * layout. The title is dark when getReadState returns 0 and light for any other value. A change in
 * read state or in the list appears only after setItems or notifyDataSetChanged triggers a rebind.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.NewsItem3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {


	private List<NewsItem3> items = null;
	private Context context = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public NewsListAdapter(Context context,List<NewsItem3> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news1, null);
		}
		
		// The row layout's top image is not used here, so it is hidden on every bind, including on
		// recycled views.
		convertView.findViewById(R.id.topImageView).setVisibility(View.GONE);
		TextView titleView = (TextView) convertView.findViewById(R.id.titleTextView);
		TextView timeView = (TextView) convertView.findViewById(R.id.timeTextView);
		
		titleView.setText(items.get(position).getTitle());
		// getPublishTime is in seconds. Multiplying by 1000L gives milliseconds in long
		// arithmetic, and formatting uses the device's default time zone.
		timeView.setText(dateFormat.format(new Date(items.get(position).getPublishTime()*1000L)));

		// 未读标题深色，已读标题浅色
		if (items.get(position).getReadState() == 0)
			titleView.setTextColor(Color.parseColor("#393939"));
		else
			titleView.setTextColor(Color.parseColor("#7e7e7e"));
		return convertView;
	}
	
	public void setItems(List<NewsItem3> items){
		this.items = items;
		notifyDataSetChanged();
	}

}
