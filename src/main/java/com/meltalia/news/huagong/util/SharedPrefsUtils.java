/*
 * Reads and writes single values in a named private SharedPreferences file, one call per value,
 * without the caller handling an Editor. Every writer opens an editor, puts one value and commits
 * it at once, so writes are stored synchronously and the returned status is dropped. Readers
 * return the caller's default when the key is absent. The methods without the 2 suffix are thin
 * aliases that delegate to the suffixed versions, and clearPrefs removes every key from the given
 * file.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;

/**Shared preferences utility methods
 */
public class SharedPrefsUtils {

	/**Put string preference without Editor
	 */
	public static final void putString2(Context addContext,String fileName, String key, String value) {
		// commit blocks until the value is written to disk, so calling it on the main thread
		// stalls it for that write; its boolean result is ignored.
		addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
	
	/**Put boolean preference without Editor
	 */
	public static final void putBoolean2(Context addContext, String fileName, String key, boolean value) {
		addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
	
	/**Put float preference without Editor
	 */
	public static final void putFloat2(Context addContext, String fileName, String key, float value) {
		addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
	}
	
	/**Put int preference without Editor
	 */
	public static final void putInt2(Context addContext, String fileName, String key, int value) {
		addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
	
	/**Put long preference without Editor
	 */
	public static final void putLong2(Context addContext, String fileName, String key, long value) {
		addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}
	
	/**Get string preference from shared preference
	 */
	public static final String getString2(Context addContext, String fileName, String key, String defaultValue) {
		// Returns defaultValue only when the key is missing; a key stored under another type
		// throws ClassCastException.
		return addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
	}
	
	/**Get boolean preference from shared preference
	 */
	public static final boolean getBoolean2(Context addContext, String fileName, String key, boolean defaultValue) {
		// The same type rule holds here: a key saved as a non-boolean throws instead of returning
		// the default.
		return addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}
	
	/**Get float preference from shared preference
	 */
	public static final float getFloat2(Context addContext, String fileName, String key, float defaultValue) {
		return addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, defaultValue);
	}
	
	/**Get int preference from shared preference
	 */
	public static final int getInt2(Context addContext, String fileName, String key, int defaultValue) {
		return addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}
	
	/**Get long preference from shared preference
	 */
	public static final long getLong2(Context addContext, String fileName, String key, long defaultValue) {
		return addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defaultValue);
	}
	
	/**
	 * Pure alias of getString2; both this and getSharedString read the same file and key.
	 */
	public static final String getString(Context addContext, String fileName, String key, String defaultValue) { return getString2(addContext, fileName, key, defaultValue); }
	public static final String getSharedString(Context addContext, String fileName, String key, String defaultValue) { return getString2(addContext, fileName, key, defaultValue); }
	/**
	 * Delegates to putString2, so it also commits synchronously.
	 */
	public static final void putString(Context addContext, String fileName, String key, String value) { putString2(addContext, fileName, key, value); }
	public static final boolean getBoolean(Context addContext, String fileName, String key, boolean defaultValue) { return getBoolean2(addContext, fileName, key, defaultValue); }
	public static final void putBoolean(Context addContext, String fileName, String key, boolean value) { putBoolean2(addContext, fileName, key, value); }

	/**Clean shared preferences
	 */
	public static final void clearPrefs(Context addContext, String fileName){
		// Empties only the named file; other preference files are left as they are.
		addContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
