/*
 * Screen titled "行业视点" that leaves layout and setup to BaseActivity and supplies only its context
 * and title.
 */
package com.meltalia.news.huagong.activity.sciviews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseActivity;

public class PointNewsActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "行业视点";
	}
	
	/**
	 * Hides the right title icon, sets the title text, and makes the left icon act as back through
	 * TitleBackClickListener.
	 */
	private void initTitleBar() {
		View leftImageView = findViewById(R.id.leftImageView);
		findViewById(R.id.rightImageView).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.titleTextView)).setText("行业视点");
		leftImageView.setOnClickListener(new TitleBackClickListener(this));
	}

}
