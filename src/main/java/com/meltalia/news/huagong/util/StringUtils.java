/*
 * Offers one null-safe emptiness test; a string of only spaces counts as not empty.
 */
package com.meltalia.news.huagong.util;

public class StringUtils {

	/**
	 * null 或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
