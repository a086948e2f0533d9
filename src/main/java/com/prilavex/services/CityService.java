/*
 * Downloads the province, city and area lists once and stores them in the local database when the
 * service is created. onCreate reads three persisted flags and sends a POST request for each list
 * whose flag is still false. The three requests are independent and asynchronous, with no ordering
 * between them. Each success handler parses the "result" array into value objects, hands the list
 * to its controller on a new thread, and sets its flag so later starts skip it. A failed or
 * rejected request leaves its flag false, so that list is fetched again the next time the service
 * is created.
 */
package com.prilavex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.vo.AreaDao;
import com.prilavex.vo.CityDao;
import com.prilavex.vo.ProvinceDao;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到地区地址
 */
public class CityService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs on every creation; once all three flags are true, creating the service sends no
		// requests.
		getCityData();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null, so clients cannot bind to this service.
		return null;
	}

	private void getCityData() {
		try {
			boolean loadProvince = SharedPreUtils.getBoolean("LoadProvince", false);
			boolean loadCity = SharedPreUtils.getBoolean("LoadCity", false);
			boolean loadArea = SharedPreUtils.getBoolean("LoadArea", false);
			// Example: with LoadProvince true and the other two false, only the city and area
			// requests are sent.
			if (!loadProvince) {
				getProvince();
			}
			if (!loadCity) {
				getCity();
			}
			if (!loadArea) {
				getArea();
			}
		} catch (Exception e) {
		}
	}

	private void getProvince() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_PROVINCE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			private ArrayList<ProvinceDao> provinceList;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject provinceInfo = new JSONObject(string);
					// getString throws JSONException if "code" is missing, and the catch below
					// handles it, so the flag stays false; any code other than "0" is likewise
					// skipped without setting the flag.
					if (provinceInfo != null && provinceInfo.getString("code").equals("0")) {
						provinceList = new ArrayList<ProvinceDao>();
						JSONArray json = provinceInfo.getJSONArray("result");
						for (int i = 0; i < json.length(); i++) {
							ProvinceDao dao = new ProvinceDao();
							JSONObject jsonObject = json.getJSONObject(i);
							// optString yields an empty string for a missing key, so incomplete
							// entries are still stored rather than rejected.
							dao.setProvince(jsonObject.optString("province"));
							dao.setProvince_id(jsonObject.optString("id"));
							Log.e("province---->", jsonObject.optString("province"));
							provinceList.add(dao);
						}
						// The database write runs on its own thread instead of in the response
						// callback.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ProvinceController.addOrUpdate(provinceList);
							}
						}).start();
						// Set as soon as the writer thread is started, without waiting for the
						// write to finish.
						SharedPreUtils.putBoolean("LoadProvince", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Empty: a failure leaves LoadProvince false, so the next onCreate retries the
			// request.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void getCity() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_CITY;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			private ArrayList<CityDao> cityList;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject provinceInfo = new JSONObject(string);
					if (provinceInfo != null && provinceInfo.getString("code").equals("0")) {
						cityList = new ArrayList<CityDao>();
						JSONArray json = provinceInfo.getJSONArray("result");
						for (int i = 0; i < json.length(); i++) {
							CityDao dao = new CityDao();
							JSONObject jsonObject = json.getJSONObject(i);
							dao.setCity_id(jsonObject.optString("id"));
							dao.setCity(jsonObject.optString("city"));
							Log.e("city---->", jsonObject.optString("city"));
							// Links each city to its province through the province id.
							dao.setProvince_id(jsonObject.optString("province_id"));
							cityList.add(dao);
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								CityController.addOrUpdate(cityList);
							}
						}).start();
						SharedPreUtils.putBoolean("LoadCity", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void getArea() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_AREA;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {

			private ArrayList<AreaDao> areaList;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null && Info.getString("code").equals("0")) {
						areaList = new ArrayList<AreaDao>();
						JSONArray json = Info.getJSONArray("result");
						for (int i = 0; i < json.length(); i++) {
							AreaDao dao = new AreaDao();
							JSONObject jsonObject = json.getJSONObject(i);
							// Area entries use different keys from the other lists: "iCityid" for
							// the parent city and "vcArea" for the name.
							dao.setCity_id(jsonObject.optString("iCityid"));
							dao.setArea_id(jsonObject.optString("id"));
							dao.setArea(jsonObject.optString("vcArea"));
							Log.e("area---->", jsonObject.optString("vcArea"));
							areaList.add(dao);
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								AreaController.addOrUpdate(areaList);
							}
						}).start();
						// As with the other two lists, only a response with code "0" that parses
						// fully sets this flag.
						SharedPreUtils.putBoolean("LoadArea", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

}
