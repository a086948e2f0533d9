// Stand-in for the Baidu search SDK (a remote search service, not served by any registry): one
// place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public LatLng location;
}
