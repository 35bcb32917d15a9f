/*
 * Starts SplashActivity with FLAG_ACTIVITY_NEW_TASK and finishes itself inside onCreate, setting
 * no content view, so it is not left on the back stack.
 */
package com.meltalia.news.huagong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FirstActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(FirstActivity.this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

}
