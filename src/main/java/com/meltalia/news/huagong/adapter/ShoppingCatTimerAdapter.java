/*
 * Shows each string in the given list as one row of text with "年" appended. Rows are recycled
 * through a holder kept in the view's tag.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltalia.news.huagong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ShoppingCatTimerAdapter.java
 *
 */
public class ShoppingCatTimerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the caller's list, which is used as is.
	 */
	private List<String> items = new ArrayList<String>();
	private Context context;

	public ShoppingCatTimerAdapter(FragmentActivity fragmentActivity, List<String> timerList) {
		inflater = LayoutInflater.from(fragmentActivity);
		this.context = fragmentActivity;
		items = timerList;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row id is 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final TimerViewHolder viewHolder; // 缓存列表项视图中的控件。
		if (view == null) {
			viewHolder = new TimerViewHolder();
			view = inflater.inflate(R.layout.item_shoppingcat_timer, null);
			viewHolder.timeText = (TextView) view.findViewById(R.id.timeTV);
			view.setTag(viewHolder);
		} else {
			viewHolder = (TimerViewHolder) view.getTag();
		}

		// An entry of "2" shows as "2年". A null entry would show as "null年" because of string
		// concatenation.
		viewHolder.timeText.setText(items.get(position) + "年");
		return view;
	}

	public final class TimerViewHolder {
		public TextView timeText;
	}

}
