package com.meltalia.integral.mymodule.app2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The points mall's access to the app's SharedPreferences. The login state is the app's
 * USER_PRIVATE_DATA file: a stored USER_ID_KEY means a signed-in user.
 */
public class PrefsUtils {

    private static final String USER_FILE = "USER_PRIVATE_DATA";

    public static String getString(Context context, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static int getInt(Context context, String fileName, String key, int defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static String getPref(Context context, String fileName, String key, String defaultValue) {
        return getString(context, fileName, key, defaultValue);
    }

    public static int getPref(Context context, String fileName, String key, int defaultValue) {
        return getInt(context, fileName, key, defaultValue);
    }

    public static String get(Context context, String fileName, String key, String defaultValue) {
        return getString(context, fileName, key, defaultValue);
    }

    public static int get(Context context, String fileName, String key, int defaultValue) {
        return getInt(context, fileName, key, defaultValue);
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getString(context, USER_FILE, "USER_ID_KEY", ""));
    }

    /**
     * A signed-in user without an access token has lost the session; signed out counts as valid.
     */
    public static boolean isSessionValid(Context context) {
        return !isLoggedIn(context) || !TextUtils.isEmpty(getString(context, USER_FILE, "ACCESS_TOKEN_KEY", ""));
    }

    /**
     * Blanks the signed-in user's keys: the manager's contact, user id, user name and token.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("PREF_CONTACT_TEL_KEY", "");
        editor.putString("PREF_CONTACT_NAME_KEY", "");
        editor.putString("USER_ID_KEY", "");
        editor.putString("USER_NAME_KEY", "");
        editor.putString("ACCESS_TOKEN_KEY", "");
        editor.commit();
    }

    public static void clearUserData(Context context) {
        clearLoginInfo(context);
    }

    public static void clearUserInfo(Context context) {
        clearLoginInfo(context);
    }
}
