// Stand-in for the Baidu search SDK (a remote search service, not served by any registry): what
// to search for in which city. The stand-in finds nothing whatever it says, so it keeps nothing.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

	public PoiCitySearchOption city(String city) {
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		return this;
	}
}
