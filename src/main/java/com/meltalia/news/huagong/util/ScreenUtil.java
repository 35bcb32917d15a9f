/*
 * Returns the default display's usable size in pixels, as filled in by Display.getSize through the
 * WindowManager.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtil {

	/**
	 * 屏幕可用尺寸（x 宽, y 高）
	 */
	public static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size;
	}
}
