// Stand-in for Getui's custom push Service (part of the Getui SDK setup, not the app's own code): the
// class MainActivity and LoginActivity give to PushManager.initialize. A plain Service; no Getui
// connection runs here.
package com.meltalia.news.huagong.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
