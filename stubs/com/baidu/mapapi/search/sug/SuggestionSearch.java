// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.sug.SuggestionSearch): a place suggestion search.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

	private boolean mDestroyed = false;

	/** Frees the search; it takes no more requests. */
	public void destroy() {
		mDestroyed = true;
	}
}
