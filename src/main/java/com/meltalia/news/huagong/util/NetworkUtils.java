/*
 * Checks connectivity and, when there is none, offers the user a dialog that leads to the wireless
 * settings screen.
 */
package com.meltalia.news.huagong.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.meltalia.news.huagong.R;

public class NetworkUtils {

	/**
	 * Is network available.
	 * @param context
	 * 
	 * @return <code>true</code> if network is available; <code>false</code>
	 *         otherwise.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns false both when no active network exists and when the active one is not yet
		// connected.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	/**
	 * Show the dialog that there is no available network.
	 * 
	 * @param activity
	 */
	public static void showNoNetworkDialog(final Activity activity) {
		// The confirm button starts the wireless settings with request code 0, so the activity's
		// onActivityResult sees that code on return. The cancel button only closes the dialog,
		// because dialog buttons dismiss it by default.
		new AlertDialog.Builder(activity)
				.setIcon(R.mipmap.ic_launcher)
				.setTitle("网络状态提示")
				.setMessage("当前没有可以使用的网络，请设置网络！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS), 0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
}
