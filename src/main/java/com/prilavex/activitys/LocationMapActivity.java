/*
 * Shows a map centred on the chosen city, marks the venues passed in by the launching intent, and
 * lets the user reload venues or jump to their own position. onCreate reads extras and cached
 * coordinates in initData, then init attaches the shared location client and draws the intent's
 * venues, setListener wires marker and map taps, and getCityLocation starts a POI search whose
 * callback centres the map. The lat and lng fields are shared state: they start from preferences,
 * are overwritten by MyLocationListener, are sent with the venue request and place the
 * own-position marker. Location fixes reach the map through mHandler, which replaces that marker.
 * init must run before setListener, because setListener dereferences mBaiduMap without a null
 * check.
 */
package com.prilavex.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.adapter.TypeFilterAdapter;
import com.prilavex.application.ZZTApplication;
import com.prilavex.beans.VenueBean;
import com.prilavex.constants.Constants;
import com.prilavex.db.CityController;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ScreenUtils;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.vo.SprortProject;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图定位
 */
public class LocationMapActivity extends Activity implements View.OnClickListener {

	private MapView mMapView;

	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	/**
	 * Mode and coordinate type are applied to the shared client only when the my-position button
	 * is pressed.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	/**
	 * Registered with the application-wide client in init and unregistered in onDestroy.
	 */
	MyLocationListener mLocationListener = new MyLocationListener();
	BitmapDescriptor my_position = BitmapDescriptorFactory
			.fromResource(R.drawable.location_marker);// 我的位置
	private LatLng myLatLng; // 我的位置
	/**
	 * Both mHandler and the my-position button remove the previous marker before adding a new one,
	 * so at most one own-position marker is kept.
	 */
	private Marker myMarker;// 我的marker

	private Context mContext;
	/**
	 * Coordinates kept as text; the checks below treat empty text and the literal "null" as no
	 * position.
	 */
	private String lat, lng;
	private TextView tv_type;
	private ImageView iv_back;
	private String ctype = "";
	private PopupWindow mFilterPopupWindow;
	private Resources res;
	private ArrayList<SprortProject> projectList;
	/**
	 * Zero-based index into projectList that the filter adapter highlights.
	 */
	private int pos = 0;
	private String cityID;
	private ArrayList<VenueBean> venueList;
	private int isvisible=1;
	private PoiSearch mPoiSearch;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// The Handler is built during construction on the main thread, so marker work runs there.
		// If lat or lng is absent, addOverLay returns null and the map is not moved.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("myMarker1", "1" + myMarker);
			if (null != mMapView && myMarker != null) {
				Log.e("myMarker2", "2" + myMarker.getPosition());
				myMarker.remove();
				myMarker = null;
			}
			myMarker = (Marker) addOverLay(lat, lng, my_position, "我的位置");
			if (myMarker != null) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(myMarker.getPosition()));
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		res = this.getResources();
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		findViewById(R.id.iv_my_position).setOnClickListener(this);
		findViewById(R.id.iv_refresh).setOnClickListener(this);
		mContext = this;
		// initData must come before init, because InitLocation draws from the venueList read from
		// the intent.
		initData();
		init();
		setListener();
		// Runs after init because the search callback moves mBaiduMap.
		getCityLocation();

	}

	@SuppressWarnings("unchecked")
	private void initData() {
		projectList = new ArrayList<SprortProject>();
		projectList.clear();
		ArrayList<SprortProject> qprojectList = SportPrejctController
				.queryAll();
		if (qprojectList != null && qprojectList.size() > 0) {
			projectList.addAll(qprojectList);
		}
		Intent intent = getIntent();
		cityID = intent.getStringExtra("cityId");
		ctype = intent.getStringExtra("ctype");
		venueList = (ArrayList<VenueBean>) intent
				.getSerializableExtra("data");
		// The returned id minus one becomes the list position, so an id of 3 selects index 2.
		pos = SportPrejctController.queryIDByProjectId(ctype) - 1;
		tv_type.setText(SportPrejctController.queryAreaByProjectId(ctype));
		lat = SharedPreUtils.getString("lat");
		lng = SharedPreUtils.getString("lng");
	}

	/**
	 * 获取当前市级的市政府经纬度
	 */
	private void getCityLocation() {
		// An empty or "null" lookup result falls back to the default city name.
		String cityName = CityController.queryCityByCityId(cityID);
		if (TextUtils.isEmpty(cityName) || "null".equals(cityName)) {// 默认为厦门
			cityName = "厦门";
		}
		PoiSearch poiSearch = PoiSearch.newInstance();
		// Kept in a field so onDestroy can release the search.
		mPoiSearch = poiSearch;
		poiSearch.setOnGetPoiSearchResultListener(eonGetPoiSearchResultListener);
		PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
		// Searches inside the city for its government POI; a city named X gives the keyword
		// "X市政府".
		poiCitySearchOption.city(cityName).keyword(cityName + "市政府");
		poiSearch.searchInCity(poiCitySearchOption);
	}

	/**
	 * POI反查回调
	 */
	OnGetPoiSearchResultListener eonGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult poiResult) {
			try {
				// Only the first hit is used. A null or empty result throws here, and the empty
				// catch leaves the map where it was.
				LatLng latlng = poiResult.getAllPoi().get(0).location;

				MapStatus mMapStatus = new MapStatus.Builder().zoom(14)
						.target(latlng).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);

				mBaiduMap.setMapStatus(mMapStatusUpdate);
			} catch (Exception e) {
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
		}
	};

	@SuppressWarnings("deprecation")
	private void init() {
		// 获取地图
		if (null != mMapView) {
			mBaiduMap = mMapView.getMap();
		}
		if (null != mBaiduMap) {
			mBaiduMap.setMyLocationEnabled(true);
			// The client belongs to the application, so this listener must be removed in
			// onDestroy. Starting the client is left to the my-position button.
			mLocationClient = ZZTApplication.mLocationClient;
			mLocationClient.registerLocationListener(mLocationListener);
			InitLocation();
		}
	}

	private void InitLocation() {
		// 标注事项
		if (venueList != null) {
			BitmapDescriptor promark = BitmapDescriptorFactory
					.fromResource(R.drawable.location1);
			for (int i = 0; i < venueList.size(); i++) {
				VenueBean venueBean = venueList.get(i);
				String name = venueBean.getNickname();
				String address = venueBean.getAddress();
				// Title is name, then a newline and the address; name "A" and address "B" give
				// "A\nB", and an address alone gives "\nB".
				String title = "";
				if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
					title = name;
				}
				if (!TextUtils.isEmpty(address) && !"null".equals(address)) {
					title += "\n" + address;
				}
				String vLat = venueBean.getLat();
				String vLng = venueBean.getLng();
				// Venues with missing coordinates are skipped inside addOverLay.
				addOverLay(vLat, vLng, promark, title);
			}
		}
	}

	/**
	 * 实现地图上添加覆盖物
	 */
	private Overlay addOverLay(String lat, String lng,
			BitmapDescriptor bd, String address) {
		// Returns null when either coordinate is empty or "null". Non-numeric text makes
		// Double.valueOf throw NumberFormatException, which is not caught here.
		Overlay overlay = null;
		if (!TextUtils.isEmpty(lat) && !"null".equals(lat)
				&& !TextUtils.isEmpty(lng) && !"null".equals(lng)) { // 设置marker的经纬度
			LatLng latLng = new LatLng(Double.valueOf(lat),
					Double.valueOf(lng)); // 实现标注物的属性设置
			OverlayOptions oomarker = new MarkerOptions().position(latLng)
					.icon(bd).zIndex(0).draggable(false).title(address);
			overlay = mBaiduMap.addOverlay(oomarker);
		}

		return overlay;
	}

	/**
	 * 项目类型选择弹框
	 */
	private void showType() {
		// The arrow points up while the popup is open; the dismiss listener puts the down arrow
		// back.
		tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_white_up), null); // 会设置image的小大，，，需要设置image
		ScreenUtils.getScreenWidth(mContext);
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Converts 200 dp to pixels with rounding; at density 2.0 this is 400 px. The height of
		// 500 is raw pixels, not scaled.
		int width = (int) (200 * scale + 0.5f);
		int height = 500;
		View layout = getTypeLayout();
		mFilterPopupWindow = new PopupWindow(layout, width, height, true);
		// A background drawable is set so that outside touches can dismiss the popup on platform
		// versions that require one.
		mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						tv_type.setCompoundDrawablesWithIntrinsicBounds(null,
								null,
								res.getDrawable(R.drawable.ic_white_down), null); // 会设置image的小大，，，需要设置image
					}
				});
		mFilterPopupWindow.showAsDropDown(iv_back);
	}

	/**
	 * 项目类型布局
	 */
	private View getTypeLayout() {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.popup_filter_layout, null);
		ListView lv_type_filter = (ListView) layout
				.findViewById(R.id.lv_filter);
		TypeFilterAdapter adapter = new TypeFilterAdapter(projectList, mContext);
		adapter.setPos(pos);
		lv_type_filter.setAdapter(adapter);
		lv_type_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a type only updates ctype, pos and the label; the map changes when the
				// refresh button calls getData.
				SprortProject sp = projectList.get(position);
				tv_type.setText(sp.getProjectName());
				ctype = sp.getProjectId();
				pos = position;
				mFilterPopupWindow.dismiss();
			}
		});
		return layout;
	}

	/**
	 * 获取商家或场馆列表信息
	 */
	private void getData() {
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_GET_COACH_OR_VENUE_LIST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("type", "p");
		// Sends the current filter type, the city, and the last known position held in lat and
		// lng.
		params.put("ctype", ctype);
		params.put("city", cityID);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("place", "list");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decoded with the platform default charset.
						String string = new String(responseBody);
						JSONObject jsonresult;
						JSONArray infoarray = null;
						Gson gson = new Gson();
						try {
							jsonresult = new JSONObject(string);
							if (null != jsonresult) {
								String code = jsonresult.getString("code");
								// A code of "0" means success; any other code shows the server's
								// message. venueList is replaced only when result.inforow is
								// present, otherwise the previous list stays.
								if (code.equals("0")) {
									JSONObject json = jsonresult
											.optJSONObject("result");
									if (null != json) {
										infoarray = json
												.optJSONArray("inforow");
										if (null != infoarray) {
											venueList = gson
													.fromJson(
															infoarray.toString(),
															new TypeToken<ArrayList<VenueBean>>() {
															}.getType());
										}
									}
								} else {
									UIHelper.getInstance(mContext)
											.ToastUtil(
													jsonresult
															.getString("message"));
								}
							}

						} catch (JSONException e) {
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						}finally{
							// Runs after success, an error code or a parse failure, so whatever
							// venueList holds is drawn, using the address alone as the marker
							// title.
							if (venueList != null) {
								BitmapDescriptor promark = BitmapDescriptorFactory
										.fromResource(R.drawable.location1);
								for (int i = 0; i < venueList.size(); i++) {
									VenueBean venueBean = venueList.get(i);
									String address = venueBean.getAddress();
									String vLat = venueBean.getLat();
									String vLng = venueBean.getLng();
									addOverLay(vLat, vLng, promark, address);
								}
							}
						}
						

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any HTTP or network failure only shows the generic load-failure toast.
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(R.string.loadFail));
					}

				});
	}

	/**
	 * 
	 * 事件处理
	 */
	private void setListener() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 点击marker
			 */
			public boolean onMarkerClick(Marker marker) {
				/**
				 * 添加infowindow
				 */
				String title = marker.getTitle();
				// A fresh TextView is built for every tap and shows the title stored on the
				// marker.
				final TextView location = new TextView(
						getApplicationContext());
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				location.setLayoutParams(param);
				location.setBackgroundResource(R.drawable.shape_white_transparent);
				location.setGravity(Gravity.CENTER);
				location.setPadding(30, 20, 30, 20);
				location.setText(title);
				location.setTextColor(Color.GRAY);
				location.setTextSize(15f);
				location.setEnabled(false);
				location.setClickable(false);
				// The -70 pixel y offset places the window above the marker icon instead of over
				// it.
				InfoWindow mInfoWindow = new InfoWindow(location,
						marker.getPosition(), -70);

				new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};

				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true consumes the tap so the map does not also handle it.
				return true;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {

				// Tapping empty map closes whichever info window is open.
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves POI taps to the map's default handling.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_refresh:
			getData();
			break;
		case R.id.iv_my_position:// 定位到我的位置
			// Requests periodic fixes every 12000 ms with GPS and address; the listener stops the
			// client after the first non-null fix.
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(tempMode);// 设置定位模式
			option.setOpenGps(true);
			option.setCoorType(tempcoor);// 返回的定位结果坐标类型为gcj02
			option.setScanSpan(12000);// 设置发起定位请求的间隔时间为12000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			boolean hasLocation;
			// The map is centred at once on the cached position, or on a fixed fallback point when
			// none is cached. A marker is drawn only for a cached position.
			if (!TextUtils.isEmpty(lat) && !"null".equals(lat)
					&& !TextUtils.isEmpty(lng) && !"null".equals(lng)) {
				myLatLng = new LatLng(Double.valueOf(lat),
						Double.valueOf(lng));
				hasLocation = true;
			} else {
				myLatLng = new LatLng(24.485821, 118.095915);
				hasLocation = false;
			}
			MapStatus mMapStatus = new MapStatus.Builder().zoom(14)
					.target(myLatLng).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);

			mBaiduMap.setMapStatus(mMapStatusUpdate);
			if (hasLocation) {
				if (myMarker != null) {
					// Removes the earlier marker so repeated presses do not stack markers.
					myMarker.remove();
				}
				myMarker = (Marker) addOverLay(lat, lng, my_position, "我的位置");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, and the client keeps running until a real fix arrives.
			if (location != null) {
				lat = new StringBuilder()
						.append(location.getLatitude()).toString();
				lng = new StringBuilder()
						.append(location.getLongitude()).toString();
				// Persisted so that initData on the next launch starts from this position.
				SharedPreUtils.putString("lat", String.valueOf(lat));
				SharedPreUtils.putString("lng", String.valueOf(lng));
				// Stopping after one fix makes each button press yield one update despite the
				// 12000 ms scan span.
				mLocationClient.stop();
				// Marker changes are handed to mHandler so they run on its main-thread looper.
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView must receive the activity's lifecycle calls.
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
		if (mLocationClient != null) {
			// Without this, the application-wide client would keep a reference to this activity's
			// listener after it is gone.
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		// Drops pending marker messages so none runs after the map view is destroyed on the next
		// line.
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
	}
}
