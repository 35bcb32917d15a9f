/*
 * Binds trial cart products to rows that show a check icon and the name, with buttons to move the
 * product to the "formal" state or delete it. Each click is passed to the hosting
 * ShoppingCatActivity, cast from the stored context, with the product id as a string.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.huagong.model.CartProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ShoppingCatTrialAdapter.java
 *
 */
public class ShoppingCatTrialAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the caller's list reference.
	 */
	private List<CartProduct> items = new ArrayList<CartProduct>();
	private Context context;

	public ShoppingCatTrialAdapter(FragmentActivity fragmentActivity, List<CartProduct> cartproductlist) {
		inflater = LayoutInflater.from(fragmentActivity);
		this.context = fragmentActivity;
		items = cartproductlist;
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
		final TrialViewHolder viewHolder; // 缓存列表项视图中的控件。
		if (view == null) {
			viewHolder = new TrialViewHolder();
			view = inflater.inflate(R.layout.item_shoppingcat_trial, null);
			viewHolder.checkIcon = (ImageView) view.findViewById(R.id.trialIV);
			viewHolder.nameText = (TextView) view.findViewById(R.id.trialTV);
			viewHolder.deleteText = (TextView) view.findViewById(R.id.deleteTV);
			viewHolder.formalText = (TextView) view.findViewById(R.id.goToFormalTV);
			view.setTag(viewHolder);
		} else {
			viewHolder = (TrialViewHolder) view.getTag();
		}
		// Only the string "true" counts as checked; null or any other value shows the unchecked
		// icon.
		if ("true".equals(items.get(position).getChecked())) {
			viewHolder.checkIcon.setImageResource(R.drawable.ic_product_checked_l);

		} else {
			viewHolder.checkIcon.setImageResource(R.drawable.ic_product_uncheck_l);
		}

		viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends "0" to uncheck a product that is currently "true", and "1" otherwise.
				if ("true".equals(items.get(position).getChecked())) {
					((ShoppingCatActivity) context).changeProductSelection(items.get(position).getProductId() + "", "0");

				} else {
					((ShoppingCatActivity) context).changeProductSelection(items.get(position).getProductId() + "", "1");
				}

			}
		});
		viewHolder.nameText.setText(items.get(position).getName());

		// Moves the product to "formal" without any limit check here, unlike the trial action in
		// the formal-product rows.
		viewHolder.formalText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShoppingCatActivity) context).changeProductState(items.get(position).getProductId() + "", "formal");
			}
		});
		// Deletion is identified only by the product id string.
		viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShoppingCatActivity) context).deleteProduct(items.get(position).getProductId() + "");
			}
		});

		return view;
	}

	public final class TrialViewHolder {
		public ImageView checkIcon;
		public TextView nameText;
		public TextView formalText;
		public TextView deleteText;
	}

}
