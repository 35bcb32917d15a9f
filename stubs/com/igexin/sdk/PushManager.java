// Stand-in for the Getui push SDK (not served by any registry): PushManager, with only the members
// the app calls (MainActivity, LoginActivity). There is no Getui server here, so no client id and no
// message ever arrives; the classes given to it are only kept.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Takes the app's custom push Service class. */
    public void initialize(Context context, Class<?> userServiceClass) {
        pushServiceClass = userServiceClass;
        Log.d("PushManager", "initialize " + (userServiceClass == null ? null : userServiceClass.getName()));
    }

    /** Takes the app's GTIntentService subclass that would receive client id and messages. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        intentServiceClass = intentService;
        Log.d("PushManager", "registerPushIntentService " + (intentService == null ? null : intentService.getName()));
    }
}
