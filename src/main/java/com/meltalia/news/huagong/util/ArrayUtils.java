/*
 * Finds the neighbour of an item in an array, before or after its first match, and can wrap around
 * the ends. The generic methods do the search. The long and int variants box the primitive array
 * through ArrayUtils2 and delegate, and the shorter overloads pass null as the fallback.
 */
package com.meltalia.news.huagong.util;

public class ArrayUtils {
	public static <V> boolean isEmpty(V[] array) {
		return array == null || array.length == 0;
	}
	
	/**
	 * Returns defValue when the array is null or empty, the item is absent, or the match is at
	 * index 0 and loop is false. Example with {a, b, c}: item a gives c when loop is true and
	 * defValue otherwise; item c gives b.
	 */
	public static <V> V findPrevious(V[] array, V item, V defValue, boolean loop) {
		V result = defValue;
		if (!isEmpty(array)) {
			int index = -1;
			for (int i = 0; i < array.length; i++) {
				if (ArrayUtils2.equalsSafe(item, array[i])) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				if (index == 0) {
					result = loop ? array[array.length - 1] : defValue;
				} else {
					result = array[index - 1];
				}
			}
		}
		return result;
	}

	/**
	 * Mirrors findPrevious: with {a, b, c}, item c gives a when loop is true and defValue
	 * otherwise, and item a gives b.
	 */
	public static <V> V findNext(V[] array, V item, V defValue, boolean loop) {
		V result = defValue;
		if (!isEmpty(array)) {
			int index = -1;
			for (int i = 0; i < array.length; i++) {
				if (ArrayUtils2.equalsSafe(item, array[i])) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				if (index == array.length - 1) {
					result = loop ? array[0] : defValue;
				} else {
					result = array[index + 1];
				}
			}
		}
		return result;
	}
	
	public static <V> V findPrevious(V[] array, V item, boolean loop) {
		return findPrevious(array, item, null, loop);
	}

	public static <V> V findNext(V[] array, V item, boolean loop) {
		return findNext(array, item, null, loop);
	}
	
	/**
	 * Unlike the generic form, an empty array throws and a null array fails on the length check;
	 * the item and default are autoboxed to match the boxed elements.
	 */
	public static long findPreviousLong(long[] array, long item, long defValue, boolean loop) {
		if (array.length == 0) throw new IllegalArgumentException("The length of source array must be greater than 0.");
		
		return findPrevious(ArrayUtils2.boxLongs(array), item, defValue, loop);
	}
	
	public static long findNextLong(long[] array, long item, long defValue, boolean loop) {
		if (array.length == 0) throw new IllegalArgumentException("The length of source array must be greater than 0.");
		
		return findNext(ArrayUtils2.boxLongs(array), item, defValue, loop);
	}
	
	public static int findPreviousInt(int[] array, int item, int defValue, boolean loop) {
		if (array.length == 0) throw new IllegalArgumentException("The length of source array must be greater than 0.");
		
		return findPrevious(ArrayUtils2.boxInts(array), item, defValue, loop);
	}
	
	public static int findNextInt(int[] array, int item, int defValue, boolean loop) {
		if (array.length == 0) throw new IllegalArgumentException("The length of source array must be greater than 0.");
		
		return findNext(ArrayUtils2.boxInts(array), item, defValue, loop);
	}
}
