// Stand-in for the Baidu map SDK (a map renderer, not served by any registry): something put on
// a BaiduMap; remove() takes it off again.
package com.baidu.mapapi.map;

public abstract class Overlay {

	private final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
