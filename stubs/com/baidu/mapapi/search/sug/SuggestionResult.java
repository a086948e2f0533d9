// Stand-in for the Baidu search SDK (a remote search service, not served by any registry): the
// answer of a suggestion search. The stand-in suggests nothing, so it holds no list.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {

	SuggestionResult() {
	}

	/** The places suggested; null, as none was found. */
	public List<SuggestionInfo> getAllSuggestions() {
		return null;
	}

	public static class SuggestionInfo {

		public LatLng pt;
	}
}
