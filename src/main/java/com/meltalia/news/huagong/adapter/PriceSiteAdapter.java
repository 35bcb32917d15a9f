/*
 * Backs an expandable list in which each group is a PriceGroup showing its site name, and each
 * child is a string of the form name--id from that group's class list. Tapping a child calls
 * selectClass, which sets the shared title, can record the choice on MainActivity.sharedFragment,
 * loads the price page for that id into the WebView, redraws the list and closes the popup. The
 * title text doubles as the selection state. getChildView highlights whichever child name equals
 * it, so no selected index is stored.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.PriceGroup;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import java.util.ArrayList;

/**
 * 价格库产品选择（弹出菜单里的分组列表）：分组是站点名，子项是 "产品名--class_id"，只显示产品名。
 * 点选产品后：标题改为产品名，WebView 打开该产品的价格首页，关闭弹窗；
 * 来自价格库页（"priceFrag"）时还把选中产品记到 MainActivity.sharedFragment。
 */
public class PriceSiteAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<PriceGroup> groups;
	private PopupWindow popupWindow;
	private TextView titleText;
	private WebView webView;
	/**
	 * Only the exact value "priceFrag" changes behaviour: it turns on the sharedFragment update in
	 * selectClass.
	 */
	private String source;

	public PriceSiteAdapter(Context context, ArrayList<PriceGroup> groups, PopupWindow popupWindow,
			TextView titleText, WebView webView, String source) {
		this.context = context;
		this.groups = groups;
		this.popupWindow = popupWindow;
		this.titleText = titleText;
		this.webView = webView;
		this.source = source;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<String> children = groups.get(groupPosition).getClassList();
		// A group whose class list is null shows no children, which also keeps getChild from being
		// asked for that group.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getClassList().get(childPosition);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_price_site_group, null);
			holder = new GroupViewHolder();
			holder.siteText = (TextView) convertView.findViewById(R.id.priceSiteTV);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.siteText.setText(groups.get(groupPosition).getSiteName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_price_site_child, null);
			holder = new ChildViewHolder();
			holder.classText = (TextView) convertView.findViewById(R.id.priceClassTV);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		final String item = (String) getChild(groupPosition, childPosition);
		// Only the text before the first "--" is shown, so "X--12" displays "X". A string without
		// "--" displays whole.
		final String name = item.split("--")[0];
		holder.classText.setText(name);
		// The match is by displayed name, so children with the same name in different groups are
		// all highlighted together.
		if (titleText != null && name.equals(titleText.getText().toString())) {
			holder.classText.setTextColor(Color.parseColor("#E85349"));
		} else {
			holder.classText.setTextColor(Color.parseColor("#393939"));
		}
		// The listener is replaced on every bind so that a recycled row never fires for the item
		// it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectClass(item);
			}
		});
		return convertView;
	}

	/**
	 * 选中产品 "产品名--class_id"。
	 */
	private void selectClass(String item) {
		// For "X--12" this gives ["X", "12"]. parts[0] becomes the title and parts[1] becomes the
		// class_id of the page URL.
		String[] parts = item.split("--");
		if (titleText != null) {
			titleText.setText(parts[0]);
		}
		if ("priceFrag".equals(source) && MainActivity.sharedFragment != null) {
			// The full "name--id" string is passed on, not just the name.
			MainActivity.sharedFragment.setSelectedCategory(item);
		}
		// An item without "--" yields a single part, so the title still changes but no page is
		// loaded.
		if (webView != null && parts.length > 1) {
			// The user id and access token are read from the stored user data and default to empty
			// strings when absent. The other two query values are fixed.
			String url = String.format("https://mapi.example/price/2/indexPrice.html?user_id=%s&class_id=%s&product_type=%s&access_token=%s&from=%s",
					SharedPrefsUtils.getString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", ""), parts[1], "7",
					SharedPrefsUtils.getString2(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""), "1");
			webView.loadUrl(url);
		}
		// Redrawing moves the highlight to the child whose name now matches the title.
		notifyDataSetChanged();
		// The isShowing check keeps dismiss from being called on a popup that is already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public final class GroupViewHolder {
		public TextView siteText;
	}

	public final class ChildViewHolder {
		public TextView classText;
	}
}
