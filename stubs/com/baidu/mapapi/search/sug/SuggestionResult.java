// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.sug.SuggestionResult): place suggestions for a typed address.
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult {

	public static class SuggestionInfo {
		/** The suggested name. */
		public String key;
	}

	private final List<SuggestionInfo> mSuggestions = new ArrayList<SuggestionInfo>();

	public List<SuggestionInfo> getAllSuggestions() {
		return mSuggestions;
	}
}
