/*
 * Reads the version name, version code and display label of the calling context's own package from
 * the PackageManager. A failed package lookup is caught and logged, and the version getters then
 * return "" or 0 instead of throwing.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息：版本名、版本号、应用名
 */
public class AppInfoUtils {

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppName(Context context) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		CharSequence label = context.getPackageManager().getApplicationLabel(appInfo);
		// A null label gives the empty string rather than the text "null".
		return label == null ? "" : label.toString();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic package info, which includes the version fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
