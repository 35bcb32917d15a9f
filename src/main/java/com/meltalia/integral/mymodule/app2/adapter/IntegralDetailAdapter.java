/*
 * Feeds an expandable list of score details grouped under string titles. setData copies a map's
 * keys into groupTitles and its lists into childRecords in the map's iteration order, so both
 * lists share one index per group. Every count, id and view then reads from those two lists, not
 * from the stored map. Group rows show the title; child rows show the record title and a signed,
 * colored score, and hide the divider under a group's last child.
 */
package com.meltalia.integral.mymodule.app2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.bean.DataHolder;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IntegralDetailAdapter extends BaseExpandableListAdapter {
	private Context context;
	/*
	 * Map<String, List<DataHolder>>里面存放的是以字符串标题-积分明细list对应的map
	 * TreeMap，LinkedHashMap都有序，但是TreeMap对键采用二叉树实现树形结构DESC，LinkedHashMap按原始存入顺序
	 */
	private Map<String, List<DataHolder>> groupedRecords;
	/**
	 * Empty until setData runs, so before that the adapter reports zero groups.
	 */
	private List<String> groupTitles;
	private List<List<DataHolder>> childRecords;
	private TextView headerView;
	private int selectedPosition = 0;

	public IntegralDetailAdapter(Context context, Map<String, List<DataHolder>> groupedRecords) {
		this.groupedRecords = new LinkedHashMap<String, List<DataHolder>>();
		this.groupTitles = new LinkedList<String>();
		this.childRecords = new LinkedList<List<DataHolder>>();
		this.context = context;
		this.groupedRecords = groupedRecords;
	}

	/**
	 * 描述：给适配器设置数据
	 * 
	 * @param map
	 */
	public  void setData(Map<String, List<DataHolder>> map) {
		// Clearing first lets setData be called again to replace the data instead of appending a
		// second copy of each group.
		this.groupTitles.clear();
		this.childRecords.clear();
		for (String key : map.keySet()) {
			Log.e("===" + key, map.get(key).size() + "b");
			groupTitles.add(key);
			childRecords.add(map.get(key));
		}
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childRecords.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are plain positions and hasStableIds reports false, so an id does not follow
		// its group when the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childRecords.get(groupPosition).get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(AppResources.layout.group_integral_detail, null);
			holder = new GroupViewHolder();
			holder.titleView = (TextView) convertView.findViewById(AppResources.id.textView);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder) convertView.getTag();
		}
		//设置数据
		holder.titleView.setText(groupTitles.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(AppResources.layout.child_integral_detail, null);
			holder = new ChildViewHolder();
			holder.titleView = (TextView) convertView.findViewById(AppResources.id.textView1);
			holder.scoreView = (TextView) convertView.findViewById(AppResources.id.textView2);
			holder.dividerView = (View) convertView.findViewById(AppResources.id.lineV);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(childRecords.get(groupPosition).get(childPosition).getTitle());
		// The score must be an integer string, or Integer.parseInt throws NumberFormatException.
		// Zero and positive scores get a plus sign and the first color, e.g. "20" shows "+20" and
		// "0" shows "+0"; negatives keep their own minus sign, e.g. "-5", with the second color.
		// Both branches set the color because a recycled row keeps the old one.
		if (Integer.parseInt(childRecords.get(groupPosition).get(childPosition).getScore()) >= 0) {
			holder.scoreView.setTextColor(Color.parseColor("#E83200"));
			holder.scoreView.setText("+"+ childRecords.get(groupPosition).get(childPosition).getScore());
		}else{
			holder.scoreView.setTextColor(Color.parseColor("#5AA35D"));
			holder.scoreView.setText(childRecords.get(groupPosition).get(childPosition).getScore());
		}
		// With three children, positions 0 and 1 show the divider and position 2 hides it; the
		// VISIBLE branch undoes a GONE left on a recycled row.
		if (childPosition == childRecords.get(groupPosition).size() - 1) {
			holder.dividerView.setVisibility(View.GONE);
		}else{
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	class ChildViewHolder{
		TextView titleView;
		TextView scoreView;
		View dividerView;
	}
	
	class GroupViewHolder{
		TextView titleView;
	}
}
