// Stand-in for the Baidu map SDK (a map renderer, not served by any registry): a point of
// interest tapped on the map. The stand-in map shows none.
package com.baidu.mapapi.map;

public class MapPoi {

	MapPoi() {
	}
}
