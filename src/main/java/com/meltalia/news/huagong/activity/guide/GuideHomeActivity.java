/*
 * Shows a guide screen and decides how to leave it. Both the start handler and the Back key finish
 * the activity at once when no user id is stored. When a user id is stored, they show a score
 * guide dialog instead, and the activity finishes when that dialog is dismissed. Only the start
 * handler records that the guide has been seen.
 */
package com.meltalia.news.huagong.activity.guide;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meltalia.integral.mymodule.app2.util.DensityUtils;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.ScoreGuideDialog;

public class GuideHomeActivity extends Activity {
	private static final String TAG = "GuideHomeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_home);
		init();
	}

	private void init() {
	}

	public void startbutton(View view) {

		// The flag is written before the branch, so it is set whether or not the dialog appears.
		// The Back key path below never writes it.
		SharedPrefsUtils.putBoolean2(this, "GUIDE_PRIVATE_DATA",
				"GUIDE_HOME_KEY", true);
		//登录了的，才显示引导页面
		if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
			showGuideDialog();
		} else {
			finish();
		}
	}

	public void smsdown(View view) {
		Uri uri = Uri.parse("http://app.newsapp.example");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
		finish();
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Every Back event returns true, so the default Back handling never runs. Only the down
		// action shows the dialog or finishes, so one press acts once even though the up event
		// follows.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				//登录了的，才显示引导页面
				if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
					showGuideDialog();
				} else {
					finish();
				}
			}
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	/**
	 * 显示引导对话框
	 */
	private void showGuideDialog(){
		ScoreGuideDialog scoreGuideDialog = new ScoreGuideDialog(this);
		Window win = scoreGuideDialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// Converts 40 dp to pixels and negates it. A negative y offset moves the dialog up from
		// the position its gravity gives it.
		params.y = -DensityUtils.dipToPx(this,40.0F);
		win.setAttributes(params);
		// Finishing in the dismiss listener keeps the guide screen behind the dialog until the
		// dialog closes, by any route.
		scoreGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		scoreGuideDialog.show();
	}

}
