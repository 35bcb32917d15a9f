/*
 * Applies the subscribe reply to ProductOrderActivity. On code "0" it clears selectedItems and
 * swaps the order layout and edit button for the success layout. The 1011/1012 codes clear cached
 * user data and open a dialog whose confirm button starts LoginActivity and whose cancel button
 * only closes it. Other codes show msg as a toast.
 */
package com.meltalia.news.huagong.activity.found;

import android.content.Intent;
import android.view.View;

import com.android.volley.Response;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.util.ToastUtil;

import org.json.JSONObject;

/**
 * 订阅提交返回：code 0 时清空已选产品，隐藏订阅内容和编辑按钮，显示订阅成功；
 * 1011/1012 清除登录信息并提示重新登录；其他错误提示 msg。
 */
class SubscribeSuccessListener implements Response.Listener<String> {

	private final ProductOrderActivity activity;

	SubscribeSuccessListener(ProductOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String code = json.optString("code");
			if ("0".equals(code)) {
				// selectedItems is cleared only on this branch, so a rejected or failed submission
				// keeps the selection for another attempt.
				activity.selectedItems.clear();
				activity.orderRootLayout.setVisibility(View.GONE);
				activity.editTextView.setVisibility(View.GONE);
				activity.successLayout.setVisibility(View.VISIBLE);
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
			// A reply that is not valid JSON ends here and still tells the user the subscription
			// failed.
			e.printStackTrace();
			ToastUtil.showCachedToast("订阅失败，请稍后重试", activity);
		}
	}
}
