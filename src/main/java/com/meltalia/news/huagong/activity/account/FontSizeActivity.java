/*
 * Lets the user pick one of three reading text sizes with a seek bar and previews the choice on a
 * sample text view. Releasing the bar snaps it to 1, 50 or 100, stores 0, 4 or 8 under FONT_SIZE
 * and resizes the preview. On opening, the stored value restores the bar position.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.CustomTitleBar;

public class FontSizeActivity extends BaseNewsActivity{

	private SeekBar seekBar = null;
	private TextView contentTextView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_font_size);
		contentTextView = (TextView) findViewById(R.id.contentTextView);
		
		CustomTitleBar titleBar = (CustomTitleBar)findViewById(R.id.titleBar);
		titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setProgress(50);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Copied from the bar when the listener is built (50 here) and then kept current by
			// onProgressChanged, including calls caused by setProgress, so onStopTrackingTouch
			// reads the last position.
			int progress = seekBar.getProgress();

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Snaps to three stops. 0–24 goes to 1 (stored 0, 15 sp), 25–74 goes to 50 (stored
				// 4, 19 sp), and anything else goes to 100 (stored 8, 23 sp).
				if(progress >= 0 && progress < 25){
					seekBar.setProgress(1);
					SharedPrefsUtils.putInt2(FontSizeActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 0);
					contentTextView.setTextSize(15);
				}else if(progress > 24 && progress < 75){
					seekBar.setProgress(50);
					SharedPrefsUtils.putInt2(FontSizeActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
					contentTextView.setTextSize(19);
				}else{
					seekBar.setProgress(100);
					SharedPrefsUtils.putInt2(FontSizeActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 8);
					contentTextView.setTextSize(23);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				this.progress = progress;
			}
		});
		
		//加载上次设置
		int fontSize = SharedPrefsUtils.getInt2(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
		// A missing value defaults to 4, the middle stop. Restored previews use 16, 20 and 24 sp,
		// one more than the sizes set on snapping. Any other stored value leaves the bar at 50 and
		// the text at the layout's size.
		switch (fontSize) {
			case 0:
				seekBar.setProgress(1);
				contentTextView.setTextSize(16);
				break;
			case 4:
				seekBar.setProgress(50);
				contentTextView.setTextSize(20);
				break;
			case 8:
				seekBar.setProgress(100);
				contentTextView.setTextSize(24);
				break;
			default:
				break;
		}
		
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "账户-系统设置-字体大小";
	}

}
