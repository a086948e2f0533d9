// Stand-in for the Baidu search SDK (a remote search service, not served by any registry): the
// details of one place. The stand-in finds no place, so none is ever made.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {

	PoiDetailResult() {
	}
}
