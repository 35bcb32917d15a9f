/*
 * Backs a list of exchange records. Each row inflates one item layout and keeps its three text
 * views in a ViewHolder stored as the view's tag. On every call it refills the title, score and
 * status from the record at that position. Count, item and id all read directly from the list
 * handed to the constructor.
 */
package com.meltalia.integral.mymodule.app2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.bean.DataHolder;

import java.util.List;

public class ExchangeRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Stored as passed, without copying; count, items and ids are read from it on each call.
	 */
	private List<DataHolder> records; 
	public boolean checked;
	
	public ExchangeRecordAdapter(Activity context, List<DataHolder> records) {
		this.inflater = LayoutInflater.from(context);
		this.records = records;
		this.checked = false;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return records.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(AppResources.layout.exchange_record_item, null);
			holder.titleView = (TextView) convertView.findViewById(AppResources.id.titleTv);
			holder.useScoreView = (TextView) convertView.findViewById(AppResources.id.useScoreTv);
			holder.statusView = (TextView) convertView.findViewById(AppResources.id.statusTv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(records.get(position).getTitle());
		holder.useScoreView.setText(records.get(position).getScore());
		records.get(position).getType();
		final String status = records.get(position).getStatus();
		holder.statusView.setText(status);
		
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView titleView;
		public TextView useScoreView;
		public TextView statusView;
	}
}
