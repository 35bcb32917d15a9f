package com.meltalia.news.huagong.util;

public class ArrayUtils2 {

	/**
	 * Same as obj1.equals(obj2) but with the potential for nulls.
	 */
	public static boolean equalsSafe(Object obj1, Object obj2) {
		return (obj1 == obj2) ? true : ((obj1 == null) ? (obj2 == null) : obj1
				.equals(obj2));
	}

	/**
	 * Boxes an array of longs
	 */
	public static Long[] boxLongs(long[] array) {
		// A null array throws NullPointerException here.
		Long[] a = new Long[array.length];
		for (int i = 0; i < array.length; i++) {
			a[i] = array[i];
		}
		return a;
	}

	/**
	 * Unboxes an array of longs
	 */
	public static long[] unboxLongs(Long[] array) {
		long[] a = new long[array.length];
		for (int i = 0; i < array.length; i++) {
			// A null element throws NullPointerException when unboxed; an empty array gives an
			// empty result.
			a[i] = array[i];
		}
		return a;
	}

	/**
	 * Boxes an array of integers
	 */
	public static Integer[] boxInts(int[] array) {
		Integer[] a = new Integer[array.length];
		for (int i = 0; i < array.length; i++) {
			a[i] = array[i];
		}
		return a;
	}

	/**
	 * Unboxes an array of integers
	 */
	public static int[] unboxInts(Integer[] array) {
		int[] a = new int[array.length];
		for (int i = 0; i < array.length; i++) {
			// A null element throws NullPointerException when unboxed.
			a[i] = array[i];
		}
		return a;
	}

	/**
	 * Nullable comparison
	 * 
	 * @return same semantics as Comparable.compareTo but allows for null=null
	 *         (return 0) and null < non-null (return -1) and vice versa
	 */
	@SuppressWarnings("unchecked")		
	public static <V> int compareNullable(V v1, V v2) {
		if (v1 == null) {
			return v2 == null ? 0 : -1;
		} else if (v2 == null) {
			return 1;
		} else {
			// v1 must implement Comparable or this throws ClassCastException; nulls never reach
			// compareTo.
			return ((Comparable) v1).compareTo(v2);
		}
	}

}
