/*
 * Failure path for the product-list request. The list is hidden so the error page shows in its
 * place, with a RetryListener to load again.
 */
package com.meltalia.news.huagong.activity.found;

import android.view.View;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.meltalia.news.huagong.R;

/**
 * 产品列表请求失败：隐藏列表，显示错误页（可重试）。
 */
class ProductErrorListener implements Response.ErrorListener {

	private final FoundAndOrderActivity activity;

	ProductErrorListener(FoundAndOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Type 2 is used for a timeout, 3 for no connection and 0 for any other VolleyError.
		int type = 0;
		if (error instanceof TimeoutError) {
			type = 2;
		} else if (error instanceof NoConnectionError) {
			type = 3;
		}
		View errorContainer = activity.findViewById(R.id.errorContainer);
		errorContainer.setVisibility(View.VISIBLE);
		activity.productListView.setVisibility(View.GONE);
		activity.showErrorLayout(errorContainer, new RetryListener(activity), type);
	}
}
