/*
 * Adapter over a list of "name--value" strings for the title-bar menu. getView splits off the name
 * for display and colours it by comparing it with selectedName. Callers change selectedName
 * through setSelectedName and read it back, as RetryListener does, to find the chosen entry. Rows
 * reuse their views through a ViewHolder kept as each view's tag.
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

import java.util.ArrayList;

/**
 * 标题栏下拉菜单。每项是 "名称--值"，只显示名称；名称等于选中名称的一项以红色显示。
 * getItem 返回整项字符串。
 */
public class MenuListAdapter extends BaseAdapter {

	private ArrayList<String> items;
	private Context context;
	/**
	 * Matched against names only, and setSelectedName does not refresh anything, so visible rows
	 * recolour only after notifyDataSetChanged or a redraw.
	 */
	private String selectedName;

	public MenuListAdapter(ArrayList<String> items, Context context, String selectedName) {
		this.items = items;
		this.context = context;
		this.selectedName = selectedName;
	}

	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
	}

	public String getSelectedName() {
		return selectedName;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_list, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.menuItemTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: "Site A--4" shows "Site A"; an entry without "--" shows the whole string.
		String name = items.get(position).split("--")[0];
		holder.nameText.setText(name);
		// Every row whose name equals selectedName is highlighted, so duplicate names would all
		// light up; a null selection highlights none.
		if (name.equals(selectedName)) {
			holder.nameText.setTextColor(Color.parseColor("#E85349"));
		} else {
			holder.nameText.setTextColor(Color.parseColor("#393939"));
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView nameText;
	}
}
