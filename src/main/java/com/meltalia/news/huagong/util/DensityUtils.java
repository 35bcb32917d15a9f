/*
 * Converts dp to whole pixels with the display density; the other three methods only call dpToPx.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;

/**
 * dp 与 px 的换算。dip2px / dp2px / dpToPx / dipToPx 是同一换算的几个名字。
 */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to nearest: 5 dp at density 1.5 is
		// 7.5, plus 0.5 is 8.0, cast to 8.
		return (int) (dp * scale + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dpToPx(context, dp);
	}
}
