/*
 * Builds the rows of a purchase-option list from a list of PriceItem, one row per item showing its
 * term name and its price with a "¥" prefix. isEnabled decides which rows can be picked, and
 * getView calls the same method to choose each row's colours. As a result, a row that ignores taps
 * is also drawn in the disabled colour.
 */
package com.meltalia.news.huagong.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.PriceItem;
import com.meltalia.news.huagong.model.Product2;

import java.util.List;

/**
 * 购买选项列表（PurchaseChoiceDialog）：每行是期限名称和价格。
 * 产品已试用过（buyType 为 1）时第一行（试用）置灰，不能选。
 */
public class PowerListAdapter extends BaseAdapter {

	private Activity activity;
	private List<PriceItem> items;
	private Product2 product;

	public PowerListAdapter(Activity activity, List<PriceItem> items, Product2 product) {
		this.activity = activity;
		this.items = items;
		this.product = product;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list asks for no rows and getItem and getView
		// are not reached.
		return items == null ? 0 : items.size();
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
	public boolean isEnabled(int position) {
		// A row is disabled only when it is position 0 and buyType is 1. With buyType 1, position
		// 0 gives false and positions 1, 2 and on give true. Any other buyType enables every row.
		// product must be non-null whenever this runs.
		return !(position == 0 && product.getBuyType() == 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_power_list, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.powerNameTV);
			holder.priceText = (TextView) convertView.findViewById(R.id.powerPriceTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PriceItem item = items.get(position);
		holder.nameText.setText(item.getYearName());
		holder.priceText.setText("¥" + item.getPrice());
		// Both texts are recoloured on every bind because a recycled row may arrive still carrying
		// another row's colours.
		if (isEnabled(position)) {
			holder.nameText.setTextColor(Color.parseColor("#393939"));
			holder.priceText.setTextColor(Color.parseColor("#E85349"));
		} else {
			holder.nameText.setTextColor(Color.parseColor("#C1C1C1"));
			holder.priceText.setTextColor(Color.parseColor("#C1C1C1"));
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView nameText;
		public TextView priceText;
	}
}
