/*
 * Backs an expandable product catalogue of ProductGroup entries, where tapping a child toggles its
 * key (group name, "--", child name) in selectedProducts. Every tap updates the CartBadgeView
 * count and redraws the list. Only a tap that adds a product also runs flyToOrder. That method
 * places a temporary copy of the product name over contentLayout at the tapped row, slides it to
 * the order target in 500 ms, and then removes it. setHistory seeds the selection, and
 * getSelectedProducts returns the live list.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.ProductGroup;
import com.meltalia.news.huagong.view.CartBadgeView;

import java.util.ArrayList;

/**
 * 可订阅产品目录：分组是产品类别，子项是产品。点产品切换选中，选中项记为 "分组--产品"；
 * 角标显示已选数量（为 0 时隐藏），选中时产品名从点击处飞向订阅按钮。
 */
public class ProductListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<ProductGroup> groups;
	private CartBadgeView cartBadge;
	/**
	 * Used as the flight target only when orderLayout is null. If it is null itself, flyToOrder
	 * does nothing.
	 */
	private View orderView;
	/**
	 * Must be a RelativeLayout, because the flying text is positioned inside it with
	 * RelativeLayout margins.
	 */
	private RelativeLayout contentLayout;
	private RelativeLayout orderLayout;
	private ArrayList<String> selectedProducts = new ArrayList<String>();

	public ProductListAdapter(Context context, ArrayList<ProductGroup> groups, CartBadgeView cartBadge,
			View orderView, RelativeLayout contentLayout, RelativeLayout orderLayout) {
		this.context = context;
		this.groups = groups;
		this.cartBadge = cartBadge;
		this.orderView = orderView;
		this.contentLayout = contentLayout;
		this.orderLayout = orderLayout;
	}

	/**
	 * 恢复已选产品（"分组--产品"）。
	 */
	public void setHistory(ArrayList<String> history) {
		// The history is copied, so later changes to the passed list do not affect the selection.
		// A null list throws. The badge and rows are not refreshed here.
		selectedProducts = new ArrayList<String>(history);
	}

	/**
	 * 当前已选产品，"分组--产品"。
	 */
	public ArrayList<String> getSelectedProducts() {
		// Returns the live list that taps modify, not a snapshot.
		return selectedProducts;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_list_group, null);
			holder = new GroupViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.productGroupTV);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_list_child, null);
			holder = new ChildViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.productChildTV);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.productChildIV);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		final String name = (String) getChild(groupPosition, childPosition);
		final String key = groups.get(groupPosition).getName() + "--" + name;
		holder.nameText.setText(name);
		// The row's state is derived only from key membership, so a recycled row is fully reset on
		// each bind.
		if (selectedProducts.contains(key)) {
			holder.checkImage.setImageResource(R.drawable.ic_product_checked_l);
			holder.nameText.setTextColor(Color.parseColor("#E85349"));
		} else {
			holder.checkImage.setImageResource(R.drawable.ic_product_uncheck_l);
			holder.nameText.setTextColor(Color.parseColor("#393939"));
		}
		// Captured as a final local so the listener starts the flight from this row's own name
		// view.
		final TextView nameText = holder.nameText;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing a product plays no animation. Only an add calls flyToOrder.
				if (selectedProducts.contains(key)) {
					selectedProducts.remove(key);
				} else {
					selectedProducts.add(key);
					flyToOrder(nameText, name);
				}
				updateBadge();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private void updateBadge() {
		// With 3 products selected the badge reads "3". At 0 it is hidden, and hide is called only
		// if the badge is currently shown.
		if (selectedProducts.size() > 0) {
			cartBadge.setText(selectedProducts.size() + "");
			cartBadge.show();
		} else if (cartBadge.isShown()) {
			cartBadge.hide();
		}
	}

	/**
	 * 产品名从点击处飞向订阅按钮。
	 */
	private void flyToOrder(View from, String name) {
		// Both views are needed for positioning, so without either one the selection still changes
		// but nothing flies.
		if (contentLayout == null || orderView == null) {
			return;
		}
		int[] contentLocation = new int[2];
		int[] fromLocation = new int[2];
		int[] toLocation = new int[2];
		// All three positions are in window coordinates, so subtracting them gives offsets that
		// are independent of the window's own placement.
		contentLayout.getLocationInWindow(contentLocation);
		from.getLocationInWindow(fromLocation);
		(orderLayout != null ? orderLayout : orderView).getLocationInWindow(toLocation);

		final TextView flyText = new TextView(context);
		flyText.setText(name);
		flyText.setTextColor(Color.parseColor("#E85349"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// If the name is at (120, 400) and the content layout is at (0, 150), the margins become
		// 120 and 250, so the copy sits exactly over the original.
		lp.leftMargin = fromLocation[0] - contentLocation[0];
		lp.topMargin = fromLocation[1] - contentLocation[1];
		contentLayout.addView(flyText, lp);

		// The deltas run from the source to the target. With the source at (120, 400) and the
		// target at (600, 1200), the copy moves by 480 and 800 and ends at the target's top-left
		// corner.
		TranslateAnimation animation = new TranslateAnimation(0, toLocation[0] - fromLocation[0],
				0, toLocation[1] - fromLocation[1]);
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Without a fill-after setting, the view would jump back to its start once the
				// animation ends, so it is hidden first.
				flyText.setVisibility(View.GONE);
				// Removal is posted to a later turn of the message loop so the view is not taken
				// out of its parent from inside its own animation callback.
				contentLayout.post(new Runnable() {
					@Override
					public void run() {
						contentLayout.removeView(flyText);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		flyText.startAnimation(animation);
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
