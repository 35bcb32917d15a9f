/*
 * Static logging entry points that take a tag and a message, alongside level constants. Every
 * method body here is empty, so calls produce no output, and e simply forwards to error.
 */
package com.meltalia.news.huagong.util;

public class Logger {
	

	public final static int INVALID = -1;
	
	private final static int LEVEL_VERBOSE = 5;
	private final static int LEVEL_DEBUG = 4;
	private final static int LEVEL_INFO = 3;
	private final static int LEVEL_WARN = 2;
	private final static int LEVEL_ERROR = 1;

	public static void verbose(String tag, String message) {
	}

	public static void debug(String tag, String message) {
	}

	public static void info(String tag, String message) {
	}

	public static void warn(String tag, String message) {
	}

	public static void error(String tag, String message) {
	}

	public static void e(String tag, String message) { error(tag, message); }

	
	public static void logException(String tag, Exception e) {
	}

}
