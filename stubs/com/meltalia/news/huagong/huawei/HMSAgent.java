// Stand-in for Huawei's HMSAgent helper (Huawei's code, kept in the app's package; not served by any
// registry), with the members MainActivity calls on EMUI devices: init(Activity) and tokenApi. No HMS
// Core runs on this host: getToken answers with the code NO_HMS and no token ever arrives.
package com.meltalia.news.huagong.huawei;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.a.a.e;

public final class HMSAgent {

    /** The stand-in's answer: HMS Core is not available here. */
    public static final int NO_HMS = -1;

    public static final TokenApi tokenApi = new TokenApi();

    private static Context appContext;

    private HMSAgent() {
    }

    public static void init(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public static final class TokenApi {

        private boolean receiveMsg;

        /** Asks for a push token; the handler gets the result code on the main thread. */
        public void getToken(final e handler) {
            if (handler == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.a(NO_HMS);
                }
            });
        }

        /** Turns pass-through messages on or off; the handler, if any, gets the result code. */
        public void enableReceiveMsg(boolean enable, final e handler) {
            receiveMsg = enable;
            if (handler != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.a(NO_HMS);
                    }
                });
            }
        }
    }
}
