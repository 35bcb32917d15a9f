/*
 * Shows an account message on an activity through com.c.a.a_2, using the app_msg_account layout.
 * When that call returns null it falls back to the overload without a layout, then sets slide
 * animations before calling a().
 */
package com.meltalia.news.huagong.util;

import android.app.Activity;

import com.meltalia.news.huagong.R;

public class MessageShower {
	
	/**
	 * 统一显示账户消息
	 * */
	public static void showAccountMessage(Activity activity, String text) {
		com.c.a.a_2.a_3 errorStyle = com.c.a.a_2.g;
		com.c.a.a_2 c = com.c.a.a_2.a(activity, text, errorStyle, R.layout.app_msg_account);
		if (c == null) {
			c = com.c.a.a_2.a(activity, text, errorStyle);
		}
		//设置展示动画
		c.a(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		c.a();
	}
}
