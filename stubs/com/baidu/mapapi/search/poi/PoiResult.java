// Stand-in for the Baidu search SDK (a remote search service, not served by any registry): the
// answer of a place search. The stand-in finds nothing, so it holds no place list.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

	PoiResult() {
	}

	/** The places found; null, as no place was found. */
	public List<PoiInfo> getAllPoi() {
		return null;
	}
}
