/*
 * Shows a full-screen guide of four swipeable pages on first launch and, when start or skip is
 * tapped, records in preferences that the guide was seen and opens MainActivity. The pages are
 * inflated once into a list. The inner adapter adds and removes those same View objects as the
 * pager asks for positions. The back key closes the guide without writing the flag, so the guide
 * is not marked as seen.
 */
package com.meltalia.news.huagong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.util.PrefUtils;

import java.util.ArrayList;

/**
 * 第一次启动加载的界面
 */
public class GuideActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "GuideOneActivity";
	private ViewPager viewPager;
	private ArrayList<View> pages;// 滑动的页面集合
	private ViewGroup rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which initViews calls, so these
		// window calls have to stay ahead of initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		try {
			// A failure in the statistics service is caught and printed, so the guide still shows.
			StatService.start(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化View.
	 */
	private void initViews() {
		LayoutInflater inflater = getLayoutInflater();
		// List order is page order, and getCount returns its size of 4.
		pages = new ArrayList<View>();
		pages.add(inflater.inflate(R.layout.guide_one_01, null));
		pages.add(inflater.inflate(R.layout.guide_one_02, null));
		pages.add(inflater.inflate(R.layout.guide_one_03, null));
		pages.add(inflater.inflate(R.layout.guide_one_04, null));
		rootView = (ViewGroup) inflater.inflate(R.layout.guide_one_viewpager,
				null);
		// The pager is looked up in the manually inflated tree, so this works before
		// setContentView attaches it.
		viewPager = (ViewPager) rootView.findViewById(R.id.guidePagers);
		setContentView(rootView);
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * 进入首页面
	 */
	public void startbutton(View v) {// 点击开始按钮
		// Writes the seen flag before leaving, and finish drops the guide from the back stack.
		PrefUtils.putBoolean(GuideActivity.this, "USER_FIRST_LAUNCHER",
				"GUIDE_FIRST_KEY", true);
		startActivity(new Intent(GuideActivity.this, MainActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
		finish();
	}

	/**
	 * 点击跳过按钮
	 */
	public void tiaoguoButton(View v) {
		PrefUtils.putBoolean(GuideActivity.this, "USER_FIRST_LAUNCHER",
				"GUIDE_FIRST_KEY", true);
		startActivity(new Intent(GuideActivity.this, MainActivity.class));
		overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
		try {
			// Only the skip path logs an event; any exception is swallowed so finish still runs.
			StatService.onEvent(this, "guide_skip", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison is enough because instantiateItem returns the page View itself
			// as the key object.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed by returning true; back closes the activity only on ACTION_DOWN.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return true; // 什么都不做
	}
}
