/*
 * Returning true consumes each group click, so ExpandableListView does not toggle a group when its
 * header is tapped.
 */
package com.meltalia.news.huagong.activity.found;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 已选产品分组标题不响应点击，分组始终展开。
 */
class GroupClickListener implements ExpandableListView.OnGroupClickListener {

	private final ProductOrderActivity activity;

	GroupClickListener(ProductOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}
}
