/*
 * Turns push SDK callbacks into local notifications and server registration of the push client id.
 * A transmit message's payload is decoded as UTF-8 JSON, its "infotype" chooses which activity the
 * notification opens, and a notification is posted with the app label as title and the payload
 * title as text. A new client id is saved to shared preferences and, when a user id is stored and
 * the network is up, sent to the server through a Volley GET queued on the application object. The
 * other callbacks do nothing beyond logging the service pid.
 */
package com.meltalia.news.huagong.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.message.DeadlinesNoteActivity;
import com.meltalia.news.huagong.activity.message.MessageActivity;
import com.meltalia.news.huagong.activity.news.DetailPushActivity;
import com.meltalia.news.huagong.activity.web.NotificationWebviewActivity;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * 个推
 */
public class PushIntentService extends GTIntentService {

	/**
	 * Seeded from the clock and used for PendingIntent request codes and notification ids, so
	 * successive pushes rarely share a request code; with FLAG_UPDATE_CURRENT a shared code would
	 * overwrite the extras of an earlier notification's intent.
	 */
	private final Random random = new Random(System.currentTimeMillis());

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Logger.error("11111", "onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage message) {
		String appid = message.getAppid();
		String taskid = message.getTaskId();
		String messageid = message.getMessageId();
		byte[] payload = message.getPayload();
		String pkg = message.getPkgName();
		String cid = message.getClientId();

		// A null payload is dropped silently and no notification is shown.
		if (payload != null) {
			String data = null;
			try {
				// UTF-8 is a charset every Java platform must support, so the default-charset
				// fallback below exists only because the checked exception has to be caught.
				data = new String(payload, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				data = new String(payload);
				e1.printStackTrace();
			}
			Logger.error("GTIntentService", "Got Payload:" + data);
			try {
				JSONObject parameterObj = new JSONObject(data);
				// getString throws JSONException when a key is absent, and the catch at the end
				// then drops the message, so id, title, infotype and pushDate are all required.
				String id = parameterObj.getString("id");

				String appName = getAppName(context);
				String title = parameterObj.getString("title");
				String infoType = parameterObj.getString("infotype");
				String pushDate = parameterObj.getString("pushDate");
				PendingIntent pendingIntent = null;
				Intent intent;
				// 执行跳转
				if ("31".equalsIgnoreCase(infoType)) {
					intent = new Intent(context, MessageActivity.class);
					intent.putExtra("type", 2);
					// The flag is set because the activity will be launched from a notification,
					// outside any existing activity task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else if ("30".equalsIgnoreCase(infoType)) {
					intent = new Intent(context, DeadlinesNoteActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("type", "deadlines");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else if ("100".equalsIgnoreCase(infoType)) {
					intent = new Intent(context, NotificationWebviewActivity.class);
					// These three keys are required only in this branch; if one is missing, no
					// notification is posted for this push.
					intent.putExtra("mtd_action_redirect_url", parameterObj.getString("mtd_action_redirect_url"));
					intent.putExtra("mtd_action_title", parameterObj.getString("mtd_action_title"));
					intent.putExtra("is_show_action_title", parameterObj.getString("is_show_action_title"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					intent = new Intent(context, DetailPushActivity.class);
					intent.putExtra("newsKey", id);
					intent.putExtra("title", title);
					intent.putExtra("pubTime", pushDate);
					intent.putExtra("type", infoType);
					intent.putExtra("clickSource", "2");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				// ============显示通知======================

				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// PRIORITY_MAX asks for the most prominent display that the platform's priority
				// handling allows. Auto-cancel removes the notification once it is tapped, and the
				// explicit sound points at the bundled raw resource.
				Notification notification = new NotificationCompat.Builder(context).setWhen(new Date().getTime()).setSmallIcon(context.getApplicationInfo().icon).setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
						   .setSound(Uri.parse("android.resource://" + context.getPackageName()+"/"+R.raw.system)).setContentTitle(appName)
						.setContentText(title).setTicker(title).setAutoCancel(true).setContentIntent(pendingIntent).build();
				// The id is seconds since epoch plus a random int. The sum may overflow and wrap,
				// which is harmless because any int is a valid id. Each push therefore gets its
				// own slot instead of replacing the previous notification.
				manager.notify((int) (System.currentTimeMillis() / 1000) + random.nextInt(), notification);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientId) {
		Logger.error("onReceiveClientId", "onReceiveClientId -> " + "clientid = " + clientId);
		// A null or empty id is neither stored nor reported.
		if (!TextUtils.isEmpty(clientId)) {
			// This is the same preferences file and key that the Huawei receiver writes its token
			// to, so whichever channel reported last determines the stored value.
			SharedPrefsUtils.putString2(getApplicationContext(), "APP_STATIC_PREF", "PREF_CLIENT_ID", clientId);
			updateClientId(clientId);
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage message) {

	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage message) {

	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage message) {

	}

	/**
	 * Returns early when no user id is stored or there is no network; in that case the id stays
	 * only in preferences and this code never resends it.
	 */
	private void updateClientId(String clientId) {
		String user_id = SharedPrefsUtils.getString2(getApplicationContext(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
		if (TextUtils.isEmpty(user_id) || !NetworkUtils.isNetworkAvailable(PushIntentService.this)) {
			return;
		}

		// Parameters for InitApp.buildProductUrl; product_type and device_type are fixed values
		// sent with every registration.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("product_type", "7");
		map.put("device_type", "0");
		map.put("client_id", clientId);

		String updateClientidUrl = InitApp.buildProductUrl("http://push-api.example/chem/4.3/updateclientid?", map, true);
		Logger.error("updateClientidUrl1", updateClientidUrl);
		// A successful response is only logged and an error only printed, so registration is
		// attempted once per callback.
		final StringRequest updateClientIdReq = new StringRequest(Request.Method.GET, updateClientidUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Logger.error("updateClientid1", response);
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

		((InitApp) getApplication()).addRequest(updateClientIdReq);
	}

	/**
	 * 获取应用名称
	 */
	public String getAppName(Context context) {
		// The label comes from the package manager's ApplicationInfo for the app's own package,
		// and it serves as the notification title.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}
}
