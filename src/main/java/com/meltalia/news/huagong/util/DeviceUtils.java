/*
 * Detects an EMUI build by reading the ro.build.version.emui system property through reflection on
 * android.os.SystemProperties; all four boolean methods return that one check. The version getters
 * return Build.VERSION.RELEASE.
 */
package com.meltalia.news.huagong.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 设备信息。isEmui / isVendorDevice / isVender / isTablet 是同一判断（华为 EMUI 系统），
 * 用来选择推送通道和请求参数 vender。
 */
public class DeviceUtils {

	private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

	public static boolean isEmui() {
		return !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION));
	}

	public static boolean isVendorDevice() {
		return isEmui();
	}

	public static boolean isVender() {
		return isEmui();
	}

	public static boolean isTablet() {
		return isEmui();
	}

	/**
	 * 系统版本号，如 "9"
	 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneSysVersion() {
		return getSystemVersion();
	}

	private static String getSystemProperty(String key) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			// Any reflection failure yields "", which isEmui treats as not EMUI, so an unreadable
			// property reads the same as an absent one.
			return "";
		}
	}
}
