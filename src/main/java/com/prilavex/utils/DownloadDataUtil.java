/*
 * Fetches province, city and area lists from the server with asynchronous POST requests and stores
 * entries whose id is not yet in the local database. Each request sends a device parameter, which
 * can be narrowed by a province or city filter. On success, the JSON body must carry code "0"
 * before its result array is walked. Ids already present are skipped rather than updated, so names
 * stored earlier are kept. Failures only print a stack trace, and any rows written before a JSON
 * error stay in the database.
 */
package com.prilavex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.vo.AreaDao;
import com.prilavex.vo.CityDao;
import com.prilavex.vo.ProvinceDao;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDataUtil {

	/**
	 * 下载省信息方法
	 * 
	 * @param mContext
	 */
	public static void getProvince(final Context mContext) {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_PROVINCE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// The post returns at once, and rows are stored later in the handler, so the tables are
		// not filled yet when this method returns.
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				// The body is decoded with the platform default charset.
				String string=new String(responseBody);
				ProvinceDao dao;
				try {
					JSONObject provinceInfo = new JSONObject(string);
					// Only code "0" counts as success; if the code key is missing, getString
					// throws and control goes to the catch below.
					if (provinceInfo != null&& provinceInfo.getString("code").equals("0")) {
						JSONArray json = provinceInfo.getJSONArray("result");
						for (int i = 0; i < json.length(); i++) {
							dao = new ProvinceDao();
							JSONObject jsonObject = json.getJSONObject(i);
							dao.setProvince(jsonObject.optString("province"));
							dao.setProvince_id(jsonObject.optString("id"));
							Log.e("province---->", jsonObject.optString("province"));
							// A null or empty name means the id is unknown locally, so only then
							// is the row added, and downloading again adds nothing twice.
							String name = ProvinceController.queryNameByProvinecId(dao.getProvince_id());
							if (TextUtils.isEmpty(name)) {
								ProvinceController.addOrUpdate(dao);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Nothing happens on failure, so the local tables keep whatever they already held.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				
			}
		});
	}

	/**
	 * 下载市信息方法
	 * 
	 * @param mContext
	 */
	public static void getCity(final Context mContext, String province) {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_CITY;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// The filter is sent only when it is non-empty; otherwise the server receives just the
		// device parameter.
		if (!TextUtils.isEmpty(province)) {
			params.put("province", province);
		}
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string=new String(responseBody);
				CityDao dao;
				try {
					JSONObject provinceInfo = new JSONObject(string);
					if (provinceInfo != null&& provinceInfo.getString("code").equals("0")) {
						JSONArray json = provinceInfo.getJSONArray("result");
						for (int i = 0; i < json.length(); i++) {
							dao = new CityDao();
							JSONObject jsonObject = json.getJSONObject(i);
							dao.setCity_id(jsonObject.optString("id"));
							dao.setCity(jsonObject.optString("city"));
							// Each city row links to its province through province_id.
							dao.setProvince_id(jsonObject.optString("province_id"));
							// As with provinces, an existing city id is left untouched.
							String name = CityController.queryCityByCityId(dao.getCity_id());
							if (TextUtils.isEmpty(name)) {
								CityController.addOrUpdate(dao);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				
			}
		});
	}

	/**
	 * 下载区信息方法
	 * 
	 * @param mContext
	 */
	public static void getArea(final Context mContext, String city) {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_AREA;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// Without a city filter, the request carries only the device parameter.
		if (!TextUtils.isEmpty(city)) {
			params.put("city", city);
		}
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				
				AreaDao dao;
				String string=new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null&& Info.getString("code").equals("0")) {
						JSONArray json = Info.getJSONArray("result");
						for (int i = 0; i < json.length(); i++) {
							dao = new AreaDao();
							JSONObject jsonObject = json.getJSONObject(i);
							// Area records use different keys: iCityid for the parent city, id,
							// and vcArea for the name.
							dao.setCity_id(jsonObject.optString("iCityid"));
							dao.setArea_id(jsonObject.optString("id"));
							dao.setArea(jsonObject.optString("vcArea"));
							// Only area ids with no stored name are inserted.
							String name = AreaController.queryAreaByAreaId(dao.getArea_id());
							if (TextUtils.isEmpty(name)) {
								AreaController.addOrUpdate(dao);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				
			}
		});
	}
}
