/*
 * Matches items against search text: an item's toString text is passed to the static word-by-word
 * test.
 */
package com.jalnono.gofast.bind.helper;

import android.widget.Filter;

public abstract class FilterHelper<T> implements Filter.FilterListener {

	public boolean performFiltering(CharSequence search, T toFilter)  {
		return performFiltering(search, toFilter.toString());
	}

	public boolean onPublishResults(CharSequence constraint, int count, Object values) {
		return false;
	}

	@Override
	public void onFilterComplete(int count) {
		
	}

	/**
	 * Accepts when any space-separated word starts with the search, ignoring case: "Big Apple"
	 * matches "app" but not "ple".
	 */
	public static boolean performFiltering(CharSequence search, String stringToFilter) {
		boolean acceptItem = false;
		for (String word : stringToFilter.split(" "))
			if (word.toLowerCase().startsWith(search.toString().toLowerCase())) {
				acceptItem = true;
				break;
			}
		
		return acceptItem;
	}
}
