/*
 * Forwards each boolean, string and int read or write to the SharedPrefsUtils method of the same
 * name with a 2 suffix, passing the file name, key and value or default through unchanged. How
 * values are stored and when the default is returned is decided wholly by those methods.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;

/**
 * SharedPrefsUtils 的不带 "2" 的名字
 */
public class PrefUtils {

	public static void putBoolean(Context context, String fileName, String key, boolean value) {
		SharedPrefsUtils.putBoolean2(context, fileName, key, value);
	}

	public static boolean getBoolean(Context context, String fileName, String key, boolean defaultValue) {
		return SharedPrefsUtils.getBoolean2(context, fileName, key, defaultValue);
	}

	public static void putString(Context context, String fileName, String key, String value) {
		SharedPrefsUtils.putString2(context, fileName, key, value);
	}

	public static String getString(Context context, String fileName, String key, String defaultValue) {
		return SharedPrefsUtils.getString2(context, fileName, key, defaultValue);
	}

	public static void putInt(Context context, String fileName, String key, int value) {
		SharedPrefsUtils.putInt2(context, fileName, key, value);
	}

	public static int getInt(Context context, String fileName, String key, int defaultValue) {
		return SharedPrefsUtils.getInt2(context, fileName, key, defaultValue);
	}
}
