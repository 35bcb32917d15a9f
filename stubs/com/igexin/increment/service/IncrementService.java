// Stand-in for the Getui increment-update SDK (not served by any registry): IncrementService, with the
// statics IncrementActivity uses. Its action logs go to logcat; no Getui server is reached here.
package com.igexin.increment.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.igexin.increment.model.UpdateInfo;

import java.util.HashMap;
import java.util.Map;

public class IncrementService extends Service {

    public static Context appContext;

    /** Updates on offer, by package name. */
    public static Map<String, UpdateInfo> updateInfos = new HashMap<String, UpdateInfo>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void onDownloadStarted(UpdateInfo info) {
        if (info != null) {
            Log.d("IncrementService", "download started: " + info.getPackageName());
        }
    }

    /** One log line: package, version code, action number, and whether the device was on Wi-Fi. */
    public static String buildActionLog(UpdateInfo info, int action, boolean wifi) {
        return info.getPackageName() + "|" + info.getVersionCode() + "|" + action + "|" + (wifi ? "1" : "0")
                + "|" + System.currentTimeMillis();
    }

    public static void sendLog(String message, String type) {
        Log.d("IncrementService", "log type " + type + ": " + message);
    }

    public static void sendActionLog(UpdateInfo info, int action, boolean wifi) {
        sendLog(buildActionLog(info, action, wifi), "2");
    }
}
