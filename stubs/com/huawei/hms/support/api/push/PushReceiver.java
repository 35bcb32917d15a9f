// Stand-in for the Huawei HMS push SDK (not served by any registry): PushReceiver, the
// BroadcastReceiver that huawei/HuaweiPushRevicer extends, with the callbacks it overrides. No HMS Core
// runs on this host, so nothing delivers a token, message or event to it.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    /** Push events; the app's receiver reads the opened notification's "pushMsg". */
    public enum Event {
        NOTIFICATION_OPENED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No HMS Core sends broadcasts here.
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
