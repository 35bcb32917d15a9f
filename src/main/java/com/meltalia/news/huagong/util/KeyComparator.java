/*
 * Orders ProductCategory2 objects by the natural order of their keys, so any list of them can be
 * sorted by key.
 */
package com.meltalia.news.huagong.util;

import com.meltalia.news.huagong.model.ProductCategory2;

import java.util.Comparator;

public class KeyComparator implements Comparator {


	@Override
	public int compare(Object arg0, Object arg1) {
		// The raw Comparator casts both arguments, so passing any other type throws
		// ClassCastException.
		return compareByKey((ProductCategory2)arg0, (ProductCategory2)arg1);
	}

	public int compareByKey(ProductCategory2 source, ProductCategory2 dest) {
		// A null key on the source throws NullPointerException; otherwise the sign follows the key
		// type's compareTo.
		return source.getKey().compareTo(dest.getKey()) ;
	}


}
