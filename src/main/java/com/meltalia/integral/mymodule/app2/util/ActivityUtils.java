package com.meltalia.integral.mymodule.app2.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colours and the screen size for the points mall's screens.
 */
public class ActivityUtils {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * The title bar of these screens shares the status bar's colour.
     */
    public static void setTitleBar(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    /**
     * A transparent status bar over the window background, which is the given drawable.
     */
    public static void setSystemBarBackground(Activity activity, int drawableRes) {
        Window window = activity.getWindow();
        window.setBackgroundDrawableResource(drawableRes);
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * {height, width} in pixels.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.heightPixels, metrics.widthPixels};
    }
}
