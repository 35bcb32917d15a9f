/*
 * Shows or removes a full-size not-logged-in overlay inside a FrameLayout according to login
 * state. Subclasses supply onLoginClick, which runs when the overlay is tapped. The overlay is
 * found again through the error_layout id, which also keeps it from being added twice.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltalia.news.huagong.R;

public abstract class LoginHintHelper {
	private Context context;
	private FrameLayout container;

	public LoginHintHelper(Context context, FrameLayout container) {
		this.context = context;
		this.container = container;
	}

	public void updateLoginHint(boolean newIsLogin) {
		if (newIsLogin) {
			View view = container.findViewById(R.id.error_layout);
			if (view != null) {
				container.removeView(view);
			}
		} else {
			addLoginHint(context, container);
		}
	}

	private void addLoginHint(Context context, FrameLayout container) {
		if (context == null)
			return;
		if (container.findViewById(R.id.error_layout) == null) {
			// Inflated without a parent, so the overlay's size comes only from the MATCH_PARENT
			// params passed to addView below.
			View view = LayoutInflater.from(context).inflate(
					R.layout.fragment_news_unlogin, null);
			// Giving the root this id is what lets updateLoginHint and the duplicate check find
			// the overlay later.
			view.setId(R.id.error_layout);
			TextView textView = (TextView) view.findViewById(R.id.loginHintTextView);
			textView.setText("您还没有登录，请登录后查看资讯");
			container.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLoginClick();
				}
			});
		}
	}

	public abstract void onLoginClick();
}
