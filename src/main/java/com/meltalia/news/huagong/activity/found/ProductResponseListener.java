/*
 * Turns the product-list reply into activity.productList, refreshes the adapter, and expands every
 * group. When the list comes back empty, it swaps in the error page with a RetryListener. The
 * 1011/1012 codes clear cached user data and open a dialog whose confirm button starts
 * LoginActivity; other codes show msg as a toast. It writes straight into fields and views owned
 * by FoundAndOrderActivity and relies on Volley delivering responses on the main thread.
 */
package com.meltalia.news.huagong.activity.found;

import android.content.Intent;
import android.view.View;

import com.android.volley.Response;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.model.ProductGroup;
import com.meltalia.news.huagong.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 站点产品列表返回：code 0 时 info[] {name, list[] {name}} 换成产品分组并全部展开，
 * 没有产品时显示无数据页；1011/1012 清除登录信息并提示重新登录；其他错误提示 msg。
 */
class ProductResponseListener implements Response.Listener<String> {

	private final FoundAndOrderActivity activity;

	ProductResponseListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String code = json.optString("code");
			if ("0".equals(code)) {
				JSONArray info = json.getJSONArray("info");
				// The old groups are cleared only after info has parsed as an array, so a code-0
				// reply without info goes to the catch and keeps the previous list.
				activity.productList.clear();
				for (int i = 0; i < info.length(); i++) {
					JSONObject group = info.getJSONObject(i);
					ProductGroup productGroup = new ProductGroup();
					productGroup.setName(group.getString("name"));
					ArrayList<String> items = new ArrayList<String>();
					// optJSONArray gives null for a missing list, so such a group is still added,
					// with an empty item list.
					JSONArray list = group.optJSONArray("list");
					for (int j = 0; list != null && j < list.length(); j++) {
						items.add(list.getJSONObject(j).getString("name"));
					}
					productGroup.setItems(items);
					activity.productList.add(productGroup);
				}
				// The adapter is notified before expanding so that expandGroup sees the new group
				// count; the loop then opens each group by index.
				activity.productAdapter.notifyDataSetChanged();
				for (int i = 0; i < activity.productList.size(); i++) {
					activity.productListView.expandGroup(i);
				}
				// Only the empty case switches views; a non-empty reply does not itself hide
				// errorContainer or make productListView visible again.
				if (activity.productList.isEmpty()) {
					View errorContainer = activity.findViewById(R.id.errorContainer);
					errorContainer.setVisibility(View.VISIBLE);
					activity.productListView.setVisibility(View.GONE);
					activity.showErrorLayout(errorContainer, new RetryListener(activity), 1);
				}
			} else if ("1011".equals(code) || "1012".equals(code)) {
				activity.clearUserCache(activity);
				InitApp.showConfirmDialog(activity, json.optString("msg"), "重新登录", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InitApp.dismissCurrentDialog();
						activity.startActivity(new Intent(activity, LoginActivity.class));
						activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InitApp.dismissCurrentDialog();
					}
				});
			} else {
				ToastUtil.showCachedToast(json.optString("msg"), activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
