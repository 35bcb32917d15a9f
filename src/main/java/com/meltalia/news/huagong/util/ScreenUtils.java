/*
 * Static helpers that convert units and measure or toggle parts of the device screen. Conversions
 * go through TypedValue with the context's display metrics. The system bar sizes come from
 * framework dimension resources looked up by name, and navigation bar presence combines a
 * framework bool resource with a system property read by reflection. Screen size prefers the real
 * display size and falls back to the plain metrics if the real size cannot be read.
 */
package com.meltalia.news.huagong.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

/**获取手机相关信息的工具
 */
public class ScreenUtils {
	/**
	 * Change DP to PX
	 */
	public static float dpToPx(int dp, Context context){
        // Multiplies by the display density, e.g. 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Change SP to PX
	 */
	public static float spToPx(int sp, Context context){
        // Uses the scaled density, which includes the user's font size setting, so the result can
        // differ from dpToPx for the same number.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * get the status bar's height
	 */
	public static int getStatusBarHeight(Activity activity){
		Resources resources = activity.getResources();
        // If the resource is absent getIdentifier yields 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        int result = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));  
        Log.v("dbw", "Status height:"+result);
        return result;  
	}
	
	/**
	 * get the navigation bar's height
	 */
	@TargetApi(14)
	public static int getNavigationBarHeight(Activity activity){
		int result = 0;  
		// Below API 14 the method reports 0 without checking the keys.
		if(Build.VERSION.SDK_INT < 14){
			return result;
		}
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);  
		boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey(); 
		Log.v("dbw", "hasBackKey:"+hasBackKey+"hasMenuKey:"+hasMenuKey);
		// navi height will be 0 if device have the menu or back key
        if(!hasMenuKey && !hasBackKey){
        	Resources resources = activity.getResources();
        	result = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));  
        	Log.v("dbw", "Navi height:"+result);
        }  
        return result;
	}
	
	/**
	 * Get the screen size
	 * @return the screen size(int[] is H,W)
	 */
	public static int[] getScreenSize(Activity activity){
		int screenHeight;
		int screenWidth;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		try {
			// From API 17 getRealMetrics gives the full display including system bars; older
			// versions call the hidden raw size methods by reflection.
			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealMetrics(metrics);
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			} else {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				screenWidth = (Integer) mGetRawW.invoke(display);
				screenHeight = (Integer) mGetRawH.invoke(display);
			}
		} catch (Exception e) {
			// If reflection fails, falls back to getMetrics, which can report less than the full
			// raw size.
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			e.printStackTrace();
		}
		// Height comes first, e.g. a 1080 by 1920 portrait screen returns {1920, 1080}.
		return new int[]{screenHeight , screenWidth};
	}
	
	/**
	 * Check the context if have the Navigation Bar
	 * @param context the context
	 * @return If yes return true
	 */
	public static boolean hasNavigationBar(Context context){
		boolean hasNaviBar = false;
		Resources resources = context.getResources();
		try {
			// An id of 0 means the resource does not exist, so the result stays false unless the
			// property below sets it.
			int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");  
			if(id > 0){
				hasNaviBar = resources.getBoolean(id);
			}  
			
			// the system property overrides the resource setting
			Class<?> c = Class.forName("android.os.SystemProperties");  
	        Method m = c.getMethod("get", String.class);  
	        String navBarOverride = (String) m.invoke(c, "qemu.hw.mainkeys");  
	        // "1" forces false and "0" forces true; any other value keeps the resource result.
	        if("1".equals(navBarOverride)){
	        	hasNaviBar = false;
	        } else if("0".equals(navBarOverride)){
	        	hasNaviBar = true;
	        }
		} catch (Exception e) {
			// Any reflection failure is logged and the value found so far is returned.
			Logger.error("ResolutionUtils", e.getMessage());
		}		
		return hasNaviBar;
		
	}
	
	/**
	 * Hide the navi temporarily
	 * @param view the detail view
	 */
	@TargetApi(11)
	public static void hideNavigationBar(View view){
		// Runs only on API 12 and above; on older versions the call does nothing.
		if(Build.VERSION.SDK_INT > 11){
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
}
