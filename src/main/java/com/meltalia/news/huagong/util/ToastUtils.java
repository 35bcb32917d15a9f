/*
 * Exposes show, which passes the message and context unchanged to the cached toast method.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;

/**
 * ToastUtil.showCachedToast 的另一个名字
 */
public class ToastUtils {

	public static void show(String msg, Context context) {
		ToastUtil.showCachedToast(msg, context);
	}
}
