/*
 * Sorts sub-categories with the "*" all-genre entry first, then by English display name. Null
 * names go last.
 */
package com.obmemex.gz.business;

import com.obmemex.gz.model.Category;

import java.util.Comparator;

public class SubCategoryComparator implements Comparator<Category>{
	private static String ALL_GENRE_ID = "*";
	
	@Override
	public int  compare(Category o1, Category o2) {
		String id1 = o1.getGenreID();
		String id2 = o2.getGenreID();
		
		// "*" is placed first whatever its display name; two "*" entries compare as equal.
		if (ALL_GENRE_ID.equals(id1)) {
			return ALL_GENRE_ID.equals(id2) ? 0 : -1;
		}
		if (ALL_GENRE_ID.equals(id2)) {
			return 1;
		}
		
		String displayEn1 = o1.getDisplayGenreEn();
		String displayEn2 = o2.getDisplayGenreEn();
		if (displayEn1 == null) {
			return displayEn2 == null ? 0 : 1;
		}
		if (displayEn2 == null) {
			return -1;
		}
		return displayEn1.compareTo(displayEn2);
	}
}
