/*
 * Handles Huawei push callbacks. A non-empty token is stored under the same preference key as the
 * other push service's client id and registered with the server by the same Volley GET, but only
 * if a user id is stored and the network is available. Changes in push connection state are
 * wrapped in an ACTION_UPDATE_UI intent and passed to every IntentListener in a static list.
 * Message payloads and events are only logged. All access to the list goes through one lock, so
 * threads can register and dispatch without racing.
 */
package com.meltalia.news.huagong.huawei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.q;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.huawei.hms.support.api.push.PushReceiver;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class HuaweiPushRevicer extends PushReceiver {
	public static final String TAG = "HuaweiPushRevicer";
	public static final String ACTION_UPDATE_UI = "action.updateUI";
	public static final String ACTION_UPDATE_TOKEN = "action.updateToken";

	/**
	 * Static, so registrations outlive individual receiver instances. A listener added twice is
	 * called twice, and each removeListener call takes out one occurrence.
	 */
	private static List<IntentListener> listeners = new ArrayList<IntentListener>();
	private static final Object listenersLock = new Object();

	public static void addListener(IntentListener intentListener) {
		synchronized (listenersLock) {
			listeners.add(intentListener);
		}
	}

	public static void removeListener(IntentListener intentListener) {
		synchronized (listenersLock) {
			listeners.remove(intentListener);
		}
	}

	q localBroadcastManager;
	private final Random random = new Random(System.currentTimeMillis());

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		String belongId = extras.getString("belongId");
		// An empty token is logged but neither stored nor sent.
		if (!TextUtils.isEmpty(token)) {
			SharedPrefsUtils.putString2(context, "APP_STATIC_PREF", "PREF_CLIENT_ID", token);
			updateClientId(context, token);
		}
		String content = "belongId is:" + belongId + " Token is:" + token;
		Logger.error("huawei", content);
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			// The payload is only decoded and logged, and decoding errors are swallowed.
			String content = new String(msg, "UTF-8");
			Log.e("huawei", content);
		} catch (Exception e) {}

		return false;
	}

	@Override
	public void onEvent(Context context, Event event, Bundle bundle) {
		String cMapStr = bundle.getString("pushMsg");
		Logger.error("huawei", cMapStr);
		// The base receiver is called after logging so its own handling of the event still runs.
		super.onEvent(context, event, bundle);
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_UI);
		String content = "The Push connection status is:" + pushState;
		intent.putExtra("log", content);
		dispatchIntent(intent);
	}

	/**
	 * Callbacks run on the caller's thread while the lock is held. Null entries are skipped. A
	 * listener must not add or remove listeners from inside onIntent, because the list is being
	 * iterated at that moment.
	 */
	private static void dispatchIntent(Intent intent) {
		synchronized (listenersLock) {
			for (IntentListener listener : listeners) {
				if (listener != null) {
					listener.onIntent(intent);
				}
			}
		}
	}

	/**
	 * Same request as the other push service's registration, except the Context is passed in
	 * because a receiver is not itself a Context.
	 */
	private void updateClientId(Context context, String clientId) {
		String user_id = SharedPrefsUtils.getString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		if (TextUtils.isEmpty(user_id) || !NetworkUtils.isNetworkAvailable(context)) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("product_type", "7");
		map.put("device_type", "0");
		map.put("client_id", clientId);

		String updateClientidUrl = InitApp.buildProductUrl("http://push-api.example/chem/4.3/updateclientid?", map, true);
		Logger.error("updateClientidUrl2", updateClientidUrl);
		final StringRequest updateClientIdReq = new StringRequest(Request.Method.GET, updateClientidUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Logger.error("updateClientid2", response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});

		// The request is queued through the static application instance because a broadcast
		// receiver has no getApplication method.
		InitApp.instance.addRequest(updateClientIdReq);
	}

	/**
	 * Implemented by anything that wants the UI-update intents dispatched from onPushState.
	 */
	public interface IntentListener {
		void onIntent(Intent i);
	}
}
