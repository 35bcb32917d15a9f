/*
 * Opens a news detail from an external view link and, on leaving by the back button or the back
 * key, finishes and brings up FirstActivity so the user lands in the app's main screen.
 * setHuaweiParams turns the link's infoType, newsKey and title query values into the map the
 * detail screen reads, with clickSource fixed at "2".
 */
package com.meltalia.news.huagong.activity.news;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.meltalia.news.huagong.FirstActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class DetailPushActivity extends DetailActivity {

	@Override
	protected void initViews() {

		super.initViews();
		this.findViewById(R.id.backImage).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						finish();
						overridePendingTransition(R.anim.stay_screen,
								R.anim.out_to_right);
						// FirstActivity is started after finish so the user lands in the app
						// instead of leaving it.
						launchFirstActivity();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open image viewer is closed first and the key is consumed, so the detail stays
			// open.
			if (findViewById(R.id.viewImageContainer).getVisibility() == View.VISIBLE) {
				findViewById(R.id.viewImageContainer).setVisibility(View.GONE);
				return true;
			}
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			launchFirstActivity();
		}
		// The base class also receives the back key after FirstActivity is started.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Map setHuaweiParams(Intent intent) {
		super.setHuaweiParams(intent);
		String action = intent.getAction();
		Map<String, String> huaweiMap = new HashMap<>();
		try {
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = intent.getData();
				if (uri != null) {
					// A missing or non-integer infoType makes parseInt throw; the catch then makes
					// the method return null.
					int infoType = Integer.parseInt(
							uri.getQueryParameter("infoType"));
					String newsKey = uri.getQueryParameter("newsKey");
					String title = uri.getQueryParameter("title");
					Logger.error("newsKey", newsKey);
					huaweiMap.put("infoType", infoType + "");
					huaweiMap.put("newsKey", newsKey);
					huaweiMap.put("title", title);
					huaweiMap.put("clickSource", "2");
					return huaweiMap;
				}
			}
		} catch (Exception e) {

		}
		// Null is also returned for any action other than VIEW or an intent without a data URI.
		return null;
	}

	private void launchFirstActivity() {

		Intent nIntent = new Intent();
		nIntent.setAction(Intent.ACTION_MAIN);
		nIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		nIntent.setComponent(new ComponentName(this, FirstActivity.class));
		// REORDER_TO_FRONT brings a running FirstActivity forward instead of creating another one.
		nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivity(nIntent);
	}
}
