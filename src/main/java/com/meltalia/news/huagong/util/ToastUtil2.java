/*
 * Passes the message and context straight through to ToastUtil.showToast, in the same order.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;

/**
 * ToastUtil.showToast 的另一个名字
 */
public class ToastUtil2 {

	public static void showToast(String msg, Context context) {
		ToastUtil.showToast(msg, context);
	}
}
