// Stand-in for the Baidu map SDK (a map renderer, not served by any registry): a marker on a
// BaiduMap, at a position and with a title.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	private final String title;

	Marker(BaiduMap map, LatLng position, String title) {
		super(map);
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
