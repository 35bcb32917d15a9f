/*
 * Reports Home and recent-apps key presses by listening for the system's close-system-dialogs
 * broadcast and reading its reason extra. startWatch registers the receiver on the given context
 * and stopWatch unregisters it, so the two calls must be paired. The listener is read on each
 * broadcast and may be set or replaced at any time.
 */
package com.meltalia.news.huagong.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyWatcher {
	static final String TAG = "HomeWatcher";
	private Context context;
	private IntentFilter filter;
	private HomeKeyReceiver receiver;
	private HomeKeyListener listener;

	public HomeKeyWatcher(Context context) {
		this.context = context;
		receiver = new HomeKeyReceiver();
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setListener(HomeKeyListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		if (receiver != null) {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so call
	 * this only after startWatch.
	 */
	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	public interface HomeKeyListener {
		public void onHomePressed();

		public void onRecentAppsPressed();
	}

	class HomeKeyReceiver extends BroadcastReceiver {
		final String reasonKey = "reason";
		final String globalActionsValue = "globalactions";
		final String recentAppsValue = "recentapps";
		final String homeKeyValue = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { // 拦截系统键
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null) {
					Log.i(TAG, "action:" + action + "," + "reason:" + reason);
					if (listener != null) {
						// Only the homekey and recentapps reasons reach the listener; broadcasts
						// with any other reason are logged and ignored.
						if (reason.equals(homeKeyValue)) { // home键处理
							listener.onHomePressed();
						} else if (reason.equals(recentAppsValue)) {
							listener.onRecentAppsPressed();
						}
					}
				}
			}
		}
	}
}
