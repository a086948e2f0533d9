// Stand-in for the Baidu search SDK (a remote search service, not served by any registry): the
// listener that receives the answers of a SuggestionSearch.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
