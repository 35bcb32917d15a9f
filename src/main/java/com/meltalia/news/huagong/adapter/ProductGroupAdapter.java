/*
 * Backs an expandable list of ProductGroup entries, with each group showing its name and each
 * child showing one item string of that group. The adapter keeps a mode and a list of checked
 * keys, where a key is group name, then "--", then child name. In mode 1 each child shows a check
 * image and a tap toggles its key; any other mode hides the image and makes the row unclickable.
 * The setters only store values and do not refresh, so notifyDataSetChanged must follow them for
 * the list to redraw.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.ProductGroup;

import java.util.ArrayList;

/**
 * 已选产品列表：分组是产品类别，子项是产品。
 * 模式 0 只显示；模式 1（编辑）每项前有勾选框，点产品切换勾选，勾选项记为 "分组--产品"。
 * 模式由页面的编辑按钮（editTextView，文字“编辑”/“完成”）切换。
 */
public class ProductGroupAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<ProductGroup> groups;
	private TextView editTextView;
	/**
	 * Only 1 enables editing; every other value, including the initial 0, behaves as display mode.
	 */
	private int mode = 0;
	/**
	 * Toggling removes an existing key before any add, so taps never create duplicates. If a
	 * duplicate is passed in through setCheckedItems, remove drops only its first copy.
	 */
	private ArrayList<String> checkedItems = new ArrayList<String>();

	public ProductGroupAdapter(Context context, ArrayList<ProductGroup> groups, TextView editTextView) {
		this.context = context;
		this.groups = groups;
		this.editTextView = editTextView;
	}

	public void setGroups(ArrayList<ProductGroup> groups) {
		this.groups = groups;
	}

	/**
	 * 0 显示，1 编辑。
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCheckedItems(ArrayList<String> checkedItems) {
		// The list is kept as given, not copied, so taps in edit mode also change the caller's
		// list.
		this.checkedItems = checkedItems;
	}

	public ArrayList<String> getCheckedItems() {
		// Returns the live list that taps modify, not a snapshot.
		return checkedItems;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<String> items = groups.get(groupPosition).getItems();
		// A group with a null item list shows no children.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_group_group, null);
			holder = new GroupViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.groupNameTV);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.nameText.setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_group_child, null);
			holder = new ChildViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.childNameTV);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.childCheckIV);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		String name = (String) getChild(groupPosition, childPosition);
		// For group "A" and child "B" the key is "A--B". The same child name under another group
		// gets a different key.
		final String key = groups.get(groupPosition).getName() + "--" + name;
		holder.nameText.setText(name);
		if (mode == 1) {
			holder.checkImage.setVisibility(View.VISIBLE);
			holder.checkImage.setImageResource(checkedItems.contains(key)
					? R.drawable.ic_product_checked_l : R.drawable.ic_product_uncheck_l);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap flips membership: a checked key is removed and an unchecked one is
					// added.
					if (checkedItems.contains(key)) {
						checkedItems.remove(key);
					} else {
						checkedItems.add(key);
					}
					// Redrawing swaps this row's check image to match the new state.
					notifyDataSetChanged();
				}
			});
		} else {
			holder.checkImage.setVisibility(View.GONE);
			// setOnClickListener makes a view clickable but clearing it does not undo that, so
			// clickable is reset as well. Without this, a row recycled from edit mode would still
			// take taps.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final class GroupViewHolder {
		public TextView nameText;
	}

	public final class ChildViewHolder {
		public TextView nameText;
		public ImageView checkImage;
	}
}
