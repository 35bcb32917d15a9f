/*
 * Forwards the network check to NetworkUtils.isNetworkAvailable unchanged, under a second class
 * name.
 */
package com.meltalia;

import android.content.Context;

import com.meltalia.news.huagong.util.NetworkUtils;

/**
 * NetworkUtils.isNetworkAvailable 的另一个名字
 */
public class NetworkHelper {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
