/*
 * Supplies list rows for collected news items, each showing a title, an optional publish time and
 * an optional delete marker. The marker shows a checked or unchecked image depending on whether
 * the item's id is in a selection list that the adapter keeps its own copy of. updateData swaps
 * the items, both display flags and that selection together, then redraws.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.NewsItem3;

import java.util.ArrayList;
import java.util.List;

public class CollectListAdapter extends BaseAdapter {

	private List<NewsItem3> items = null;
	private Context context = null;
	private boolean hideTime = false;
	private boolean showDelete = false;
	private List<String> selectedIds = new ArrayList<String>();

	public CollectListAdapter(Context context, List<NewsItem3> items, boolean hideTime, boolean showDelete) {
		this.context = context;
		this.items = items;
		this.hideTime = hideTime;
		this.showDelete = showDelete;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
		}
		
		TextView titleView = (TextView) convertView.findViewById(R.id.titleTextView);
		titleView.setText(items.get(position).getTitle());
		
		TextView timeView = (TextView) convertView.findViewById(R.id.timeTextView);
		if(!hideTime){
			timeView.setText(items.get(position).getPubTimeText());
			timeView.setVisibility(View.VISIBLE);
		}else{
			timeView.setVisibility(View.GONE);
		}
		
		ImageView deleteView = (ImageView) convertView.findViewById(R.id.deleteImageView);
		if(showDelete){
			deleteView.setVisibility(View.VISIBLE);
			// When times are hidden the selection is keyed by the collect id, and otherwise by the
			// news id turned into text. The ids given to updateData must therefore be the same
			// kind that hideTime selects, or no marker shows as checked.
			String idStr = hideTime ? items.get(position).getCollectId() : items.get(position).getNewsId()+"";
			if(selectedIds.contains(idStr)){
				deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_collect_delete_check));
			}else{
				deleteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_collect_delete_normal));
			}
		}else{
			deleteView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public void updateData(List<NewsItem3> items, boolean hideTime, boolean showDelete ,List<String> selectedIds){
		this.items = items;
		this.hideTime = hideTime;
		this.showDelete = showDelete;
		
		if(this.selectedIds.size() != 0){
			this.selectedIds.clear();
		}
		// The ids are copied into the adapter's own list, so later edits to the caller's list show
		// only after updateData runs again. Passing null makes addAll throw NullPointerException.
		this.selectedIds.addAll(selectedIds);
		
		notifyDataSetChanged();
	}
	
}
