/*
 * List helpers that treat a null list as empty and return 0, false, an empty string or null
 * instead of throwing. isEqual compares elements through ArrayUtils2.equalsSafe, and the add and
 * dedup helpers use contains or equals. Neighbour lookup converts the list to an array and reuses
 * ArrayUtils with wrap-around on.
 */
package com.meltalia.news.huagong.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
	public static final String SEPARATOR = ",";
	
	public static <V> int size(List<V> list) {
		return list == null ? 0 : list.size();
	}

	public static <V> boolean isEmpty(List<V> list) {
		return list == null || list.size() == 0;
	}

	/**
	 * Two null lists are equal; otherwise both must be non-null, the same size and equal position
	 * by position.
	 */
	public static <V> boolean isEqual(ArrayList<V> source, ArrayList<V> target) {
		boolean result = false;
		if (source == null) {
			result = target == null;
		} else if (target != null && source.size() == target.size()) {
			result = true;
			for (int i = 0; i < source.size(); i++) {
				if (!ArrayUtils2.equalsSafe(source.get(i), target.get(i))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	

	public static String join(List<String> textList) {
		return join(textList, SEPARATOR);
	}
	
	public static String join(List<String> list, char separator) {
		return join(list, new String(new char[] { separator }));
	}
	
	/**
	 * A null or empty list gives an empty string, and a null separator falls back to a comma.
	 * Example: [a, b, c] with "-" gives "a-b-c", and a single element gets no separator.
	 */
	public static String join(List<String> list, String separator) {
		String result = "";
		if (!ListUtils.isEmpty(list)) {
			if (separator == null)
				separator = SEPARATOR;

			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				builder.append(list.get(i));
				if (i != list.size() - 1) {
					builder.append(separator);
				}
			}
			result = builder.toString();
		}
		return result;
	}
	
	public static <V> boolean addIfAbsent(List<V> list, V item) {
		return list == null ? false : (list.contains(item) ? false : list.add(item));
	}
	
	/**
	 * Returns how many items were added. Source is checked after each add, so a value repeated in
	 * target is added only once. Example: source [a] and target [a, b, b] add b and return 1.
	 */
	public static <V> int addAllIfAbsent(List<V> source, List<V> target) {
		int result = 0;
		if (source != null && !isEmpty(target)) {
			int oldSize = source.size();
			for (V item : target) {
				if (!source.contains(item)) {
					source.add(item);
				}
			}
			result = source.size() - oldSize;
		}
		return result;
	}
	
	/**
	 * No element in this list is null.
	 */
	public static <V> int removeDuplicates(List<V> list) {
		// Keeps the first occurrence of each value and returns how many were removed. After a
		// removal, j steps back so the element shifted into slot j is compared too. Example: [a,
		// b, a, a] becomes [a, b] and returns 2.
		int result = 0;
		if (!isEmpty(list)) {
			int originalSize = list.size();
			
			int i = 0;
			int size = list.size();
			while (i < size) {
				int j = i + 1;
				while (j < size) {
					if (list.get(i).equals(list.get(j))) {
						list.remove(j);
						size = list.size();
						j--;
					}
					j++;
				}
				i++;
			}
			
			result = originalSize - list.size();
		}
		return result;
	}
	
	public static <V> boolean addNonNull(List<V> list, V item) {
		return list != null && item != null ? list.add(item) : false;
	}


	public static <V> V findPrevious(List<V> list, V item) {
		return list == null ? null : (V) ArrayUtils.findPrevious(list.toArray(), item, true);
	}

	public static <V> V findNext(List<V> list, V item) {
		return list == null ? null : (V) ArrayUtils.findNext(list.toArray(), item, true);
	}
	
	/**
	 * Returns a new reversed list when there are elements; a null or empty argument is returned as
	 * is, and the input is never modified.
	 */
	public static <V> List<V> reverse(List<V> list) {
		if (!isEmpty(list)) {
			List<V> newList = new ArrayList<V>(list.size());
			for (int i = list.size() - 1; i >= 0; i--) {
				newList.add(list.get(i));
			}
			list = newList;
		}
		return list;
	}
	

}
