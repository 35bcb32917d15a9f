/*
 * Callback for acting on an image path and bitmap from an activity. The default shareToWeixin
 * delegates to onShare and shareToCircle delegates to onSave, so implementers need only the three
 * abstract methods.
 */
package com.meltalia.news.huagong.util;

import android.app.Activity;
import android.graphics.Bitmap;

public interface ImageActionCallback {
	void onSave(String path,Bitmap bitmap,Activity activity);
	void onShare(String path,Bitmap bitmap,Activity activity);
	void onFinished(String text);
	default void shareToWeixin(String path,Bitmap bitmap,Activity activity) { onShare(path, bitmap, activity); }
	default void shareToCircle(String path,Bitmap bitmap,Activity activity) { onSave(path, bitmap, activity); }
}
