/*
 * Decides where each launch goes. When the boolean stored under USER_FIRST_LAUNCHER /
 * GUIDE_FIRST_KEY is true, it opens MainActivity and carries over a VIEW intent's action and data;
 * otherwise it opens GuideActivity. It then finishes, so back never returns here.
 */
package com.meltalia.news.huagong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltalia.news.huagong.activity.GuideActivity;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

/**
 * 启动页：第一次启动进引导页，否则进主页；外部链接（VIEW）的 action 和 data 交给主页
 */
public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		// The default is false, so a device that never stored the flag is sent to the guide.
		if (SharedPrefsUtils.getBoolean2(this, "USER_FIRST_LAUNCHER", "GUIDE_FIRST_KEY", false)) {
			intent = new Intent(this, MainActivity.class);
			Intent launchIntent = getIntent();
			if (launchIntent != null && Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
				intent.setAction(launchIntent.getAction());
				intent.setData(launchIntent.getData());
			}
		} else {
			intent = new Intent(this, GuideActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
