// Stand-in for the Baidu Mobstat statistics SDK (not served by any registry): StatService with the
// calls the app makes. It counts nothing and sends nothing; while debug output is on, each call is
// written to logcat.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    private static volatile boolean debugOn = true;

    public static void start(Context context) {
        log("start");
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("event " + eventId + " " + label);
    }

    public static void onPageStart(Context context, String pageName) {
        log("page start " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        log("page end " + pageName);
    }

    private static void log(String message) {
        if (debugOn) {
            Log.d(TAG, message);
        }
    }
}
