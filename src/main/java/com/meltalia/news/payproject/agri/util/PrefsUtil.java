package com.meltalia.news.payproject.agri.util;

import android.content.Context;

/**
 * Reads the module's values from the app's SharedPreferences files.
 */
public class PrefsUtil {

    public static String getString(Context context, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
