// Stand-in for the Baidu map SDK (a map renderer, not served by any registry): the map of a
// MapView. Overlays, the map status and the shown info window are kept as plain objects. The
// view has nothing to tap, so clickMarker and clickMap call the app's listeners as a tap on a
// marker or on the empty map would.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus;
	private InfoWindow infoWindow;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	/** What the map shows: its overlays, in the order added. */
	public List<Overlay> getOverlays() {
		return overlays;
	}


	public void setMapStatus(MapStatusUpdate update) {
		MapStatus status = update.mapStatus;
		mapStatus = Float.isNaN(status.zoom) && mapStatus != null
				? new MapStatus(status.target, mapStatus.zoom) : status;
	}


	/** The stand-in draws no location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}


	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** A tap on the marker: calls the marker listener, if one is set. */
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener != null) {
			onMarkerClickListener.onMarkerClick(marker);
		}
	}

	/** A tap on the map away from markers: calls the map listener, if one is set. */
	public void clickMap(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	public interface OnMarkerClickListener {

		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}
}
