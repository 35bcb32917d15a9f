/*
 * Supplies rows for a list of deadline messages, each showing a title and a formatted time;
 * setItems swaps the list and redraws.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.MessageItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DeadlineAdapter extends BaseAdapter {

	private List<MessageItem> items = null;
	private Context context = null;
	/**
	 * Formats with the device's default time zone and locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public DeadlineAdapter(Context context,List<MessageItem> items) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_deadlines, null);
		}
		
		TextView titleView = (TextView) convertView.findViewById(R.id.titleTextView);
		TextView timeView = (TextView) convertView.findViewById(R.id.timeTextView);
		
		titleView.setText(items.get(position).getTitle());
		// getTime is a decimal string of seconds. Long.parseLong turns it into a long before it is
		// multiplied by 1000, so 60 becomes 60000 ms. A null, empty or non-numeric value throws
		// NumberFormatException and fails the bind.
		timeView.setText(dateFormat.format(new Date(Long.parseLong(items.get(position).getTime())*1000)));
		
		return convertView;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to it appear on the next
	 * redraw.
	 */
	public void setItems(List<MessageItem> items){
		this.items = items;
		notifyDataSetChanged();
	}

}
