// Stand-in for the Baidu map SDK (a map renderer, not served by any registry): a marker icon.
// The stand-in draws nothing, so it holds nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
