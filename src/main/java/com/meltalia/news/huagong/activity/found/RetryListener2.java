/*
 * Click handler that holds only the ProductOrderActivity and hands each click to its
 * finishWithHistory method.
 */
package com.meltalia.news.huagong.activity.found;

import android.view.View;

/**
 * “您还没有添加产品”页面的点击：保存（空的）已选产品并返回产品目录去选择。
 */
class RetryListener2 implements View.OnClickListener {

	private final ProductOrderActivity activity;

	RetryListener2(ProductOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithHistory();
	}
}
