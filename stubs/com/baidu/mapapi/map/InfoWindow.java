// Stand-in for the Baidu map SDK (a map renderer, not served by any registry): a view shown on
// the map at a position (BaiduMap.showInfoWindow). The stand-in keeps the view; it places nothing.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final View view;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick();
	}
}
