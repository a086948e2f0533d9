/*
 * Shows one venue on a Baidu map. If the intent carries both latitude and longitude, the map
 * centres on them at zoom 14 and drops a marker; otherwise the venue's address is searched as a
 * place within its city. The city name is looked up from the city id extra and falls back to a
 * fixed city when the lookup is empty. If the address search finds no place, the same PoiSearch is
 * switched to a second listener that searches for the city government instead, retries a bounded
 * number of times and only moves the camera. Tapping a marker shows the address in an info window,
 * tapping the map hides it, and map lifecycle calls are forwarded from the activity.
 */
package com.prilavex.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.prilavex.R;
import com.prilavex.db.CityController;

/**
 * 场馆地图界面
 * 
 */
public class VenueMapActivity extends Activity implements View.OnClickListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * lat and lng are parsed only when both are non-empty, city holds a city id, and address
	 * serves as the search keyword, the marker title and the info-window text.
	 */
	private String lat, lng, city, address, cityName;

	/**
	 * Created only on the path without coordinates, so it stays null when lat and lng were given.
	 */
	private PoiSearch mPoiSearch;
	// How many city government searches have come back without a place.
	private int fallbackSearches;
	private SuggestionSearch mSuggestionSearch;

	// 定位图标
	BitmapDescriptor mark = BitmapDescriptorFactory
			.fromResource(R.drawable.location1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_map);

		mMapView = (MapView) findViewById(R.id.map);

		findViewById(R.id.iv_back).setOnClickListener(this);

		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		city = getIntent().getStringExtra("city");
		address = getIntent().getStringExtra("address");

		// cityName must be set before init, because the city searches use it.
		cityName = CityController.queryCityByCityId(city);

		if (TextUtils.isEmpty(cityName)) {
			cityName = "厦门";
		}

		// init must come before setListener, which registers listeners on the mBaiduMap obtained
		// in init.
		init();
		setListener();
	}

	/**
	 * 初始化
	 */
	private void init() {

		if (mMapView != null) {
			mBaiduMap = mMapView.getMap();
		}

		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
		}

		// 地址
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			// A value that is not a number makes Double.valueOf throw NumberFormatException, which
			// aborts onCreate.
			Double Lat = Double.valueOf(lat);
			Double Lng = Double.valueOf(lng);

			LatLng latlng = new LatLng(Lat, Lng);
			MapStatus mMapStatus = new MapStatus.Builder().zoom(14)
					.target(latlng).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			addOverLay(latlng, this.mark);
		} else {
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch
					.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
			PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption()
					.city(cityName).keyword(address);
			// The result arrives later, in onGetPoiSearchResultListener.
			mPoiSearch.searchInCity(poiCitySearchOption);
		}
	}

	private void addOverLay(LatLng latlng, BitmapDescriptor bd) {
		// 定义Maker坐标点
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions oomarker = new MarkerOptions().position(latlng)
				.icon(bd).zIndex(0).draggable(false).title(address);
		// 在mBaiduMap添加Marker，并用Marker在地图上显示
		mBaiduMap.addOverlay(oomarker);
	}

	/**
	 * SDK在线建议检索回调接口Listener
	 */

	OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
		@Override
		public void onGetSuggestionResult(SuggestionResult res) {
			// A null result or null suggestion list is ignored; otherwise the first suggestion is
			// centred at zoom 14 and marked in the same way as direct coordinates.
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}
			LatLng latlng = res.getAllSuggestions().get(0).pt;
			MapStatus mMapStatus = new MapStatus.Builder().zoom(14)
					.target(latlng).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			addOverLay(latlng, mark);
		}
	};

	/**
	 * 地图搜索的监听器
	 */
	OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult poiResult) {

			try {
				// Any exception here, such as from a null result, a missing POI list or an empty
				// list, is treated as no match and starts the fallback search.
				LatLng latlng = poiResult.getAllPoi().get(0).location;
				MapStatus mMapStatus = new MapStatus.Builder().zoom(14)
						.target(latlng).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				addOverLay(latlng, mark);
			} catch (Exception e) {
				// Replacing the listener on the same PoiSearch routes every later result to the
				// fallback listener; the keyword is the city name followed by the city government
				// suffix.
				mPoiSearch
						.setOnGetPoiSearchResultListener(eonGetPoiSearchResultListener);
				PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption()
						.city(cityName).keyword(cityName + "市政府");
				mPoiSearch.searchInCity(poiCitySearchOption);
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult arg0) {
		}
	};

	/**
	 * 对乱地址进行的二次搜索
	 */
	OnGetPoiSearchResultListener eonGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult poiResult) {

			try {
				// This fallback only moves the camera and adds no marker. On failure it repeats
				// the same search with itself as listener, up to three searches in all, and none
				// once the screen is closing.
				LatLng latlng = poiResult.getAllPoi().get(0).location;
				MapStatus mMapStatus = new MapStatus.Builder().zoom(14)
						.target(latlng).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			} catch (Exception e) {
				// The counter is incremented before the check, and the field starts at zero, so
				// failed fallback replies one and two each start another search and the third ends
				// the chain.
				if (++fallbackSearches >= 3 || isFinishing()) {
					return;
				}
				mPoiSearch
						.setOnGetPoiSearchResultListener(eonGetPoiSearchResultListener);
				PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption()
						.city(cityName).keyword(cityName + "市政府");
				mPoiSearch.searchInCity(poiCitySearchOption);
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult arg0) {
		}
	};

	/**
	 * 设置点击标注弹出的地址View
	 */
	private void setListener() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				TextView location = new TextView(getApplicationContext());
				// Each marker tap builds a new grey, centred, padded TextView that shows the
				// address on the white background drawable.
				location.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				location.setBackgroundResource(R.drawable.shape_white_transparent);
				location.setGravity(Gravity.CENTER);
				location.setPadding(30, 20, 30, 20);
				location.setText(address);
				location.setTextColor(Color.GRAY);
				location.setTextSize(15);
				// Disabled and not clickable, so the view only displays text.
				location.setEnabled(false);
				location.setClickable(false);

				// The -70 is the window's vertical offset from the tapped marker's position.
				InfoWindow mInfoWindow = new InfoWindow(location,
						marker.getPosition(), -70);
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the marker tap as handled.
				return true;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Any plain map tap closes the open info window.
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView needs these lifecycle calls forwarded to pause, resume and release its map.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// The null check is needed because mPoiSearch is created only when coordinates were
		// missing.
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
