/*
 * Shows a screenshot full-screen, with its file path taken from the "path" intent extra, and lets
 * the user share it or close the screen. onCreate finishes at once when the path is missing or
 * empty, before any layout is set. showScreenshot puts the decoded file in the image view and also
 * builds shareBitmap by passing that file and a bitmap from a raw resource to
 * ScreenshotMonitor.mergeVertically. The share handlers hand both the path and shareBitmap to the
 * listener held by the ScreenshotMonitor singleton.
 */
package com.meltalia.news.huagong.activity.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.util.ScreenshotMonitor;

import java.io.IOException;
import java.io.InputStream;

public class ScreenFloatActivity extends Activity{

	private static final String TAG = "@@@@-ScreenFloatActivity-";
	private ImageView imageView;
	private Bitmap shareBitmap = null;
	private String imagePath;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Any exception while reading the extra is treated like a missing path, so the screen
		// closes instead of crashing.
		try {
			imagePath = intent.getStringExtra("path");
			if (TextUtils.isEmpty(imagePath)) {
				finish();
				return;
			}
		} catch (Exception e) {
			finish();
			return;
		}

		setContentView(R.layout.activity_screen_float);
		Window win = getWindow();
		
		// Runs after setContentView, so the window fills the screen in both directions.
		win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		showScreenshot();
		
	}
	
	private void showScreenshot(){
		imageView =  (ImageView) findViewById(R.id.iv_screen);
		InputStream in = getResources().openRawResource(R.raw.bg_04xx);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			// The raw stream is closed whether or not decoding throws, and a failure to close is
			// ignored.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (!TextUtils.isEmpty(imagePath)) {
			shareBitmap = ScreenshotMonitor.mergeVertically(BitmapFactory.decodeFile(imagePath), bitmap, true);
		}
		
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}
	
	
	public void shareWeixin(View view){

		//分享到微信
		ScreenshotMonitor.getInstance().getListener().shareToWeixin(imagePath, shareBitmap, this);
	}
	
	public void shareCircle(View view){
		//分享到微信朋友圈
		ScreenshotMonitor.getInstance().getListener().shareToCircle(imagePath, shareBitmap, this);
	}
	
	public void cancel(View view){
		//取消按钮的处理
		finish();
	}
}
