/*
 * Drives a countdown shown on a button. Each tick shows the whole seconds left followed by a
 * resource suffix, greys the button and disables it. On finish the button gets back its label, its
 * background and white text, and is enabled again.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.meltalia.news.huagong.R;

public class CountdownButtonTimer extends CountDownTimer {

	private Button button;
	private Context context;

	public CountdownButtonTimer(long millisInFuture, long countDownInterval,
			Button button, Context context) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.context = context;
	}

	@Override
	public void onFinish() {
		button.setText(R.string.change_phone1);
		button.setBackgroundResource(R.drawable.change_phone1);
		button.setTextColor(Color.parseColor("#ffffff"));
		button.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String change = context.getResources().getString(R.string.change);
		// Integer division truncates, so with 9800 ms left the button shows 9 followed by the
		// suffix.
		button.setText(millisUntilFinished / 1000 + change);
		button.setBackgroundResource(R.drawable.phone_edit2);
		button.setTextColor(Color.parseColor("#b2b1b1"));
		button.setEnabled(false);
	}

}
