/*
 * Tracks page-by-page loading. currentPage and totalPage come from setPager, or from a JSON reply
 * through updatePager. ready() marks the current page as loaded, and getNextPage picks which page
 * to request next.
 */
package com.jalnono.gofast.api.helper;

import android.util.SparseBooleanArray;

import com.google.gson.JsonObject;

public class PagerHelper {

	public static final int NO_NEXTPAGE = -2;

	private SparseBooleanArray readyPage = new SparseBooleanArray(0);

	private int currentPage = 1;

	private int totalPage = 1;

	private String jsonKeyCurrentPage;
	private String jsonKeyNbPages;

	public PagerHelper(String jsonKeyCurrentPage, String jsonKeyNbPages) {
		this.jsonKeyCurrentPage = jsonKeyCurrentPage;
		this.jsonKeyNbPages = jsonKeyNbPages;
	}

	public void setPager(int currentPage, int totalPage) {
		this.currentPage = currentPage;
		this.totalPage = totalPage;

	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setCurrentPageToEnd() {
		currentPage = totalPage;
	}

	public boolean isFirstPage() {
		return currentPage <= 1;
	}

	public boolean isNextPage() {
		return currentPage > 0 && currentPage < totalPage;
	}

	public int getNextPage() {
		int nextPage = NO_NEXTPAGE;
		// An unloaded current page is requested again before moving on: on page 2 of 3, 2 is
		// returned until ready() runs, then 3. On the last page, or when currentPage is 0 or less,
		// NO_NEXTPAGE is returned.
		if (currentPage > 0 && !isReady(currentPage)) {
			nextPage = currentPage;
		} else if (isNextPage()) {
			nextPage = currentPage + 1;
		}
		return nextPage;
	}

	public void ready() {
		readyPage.put(currentPage, true);
	}

	public void cleanPager() {
		readyPage.clear();
	}

	public boolean isReady(int page) {
		return readyPage.get(page, false);
	}

	public void updatePager(JsonObject json) {
		// Gson's get returns null for a missing key, so getAsInt would then throw.
		int cPage = json.get(jsonKeyCurrentPage).getAsInt();
		int nbPage = json.get(jsonKeyNbPages).getAsInt();		
		setPager(cPage, nbPage);

	}

}
