package com.meltalia.integral.mymodule.app2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meltalia.news.huagong.activity.login.LoginActivity;

/**
 * Opens the app's login screen from the points mall; the action names why it was opened.
 */
public class LoginLauncher {

    public static void launch(Context context, String action) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setAction(action);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
