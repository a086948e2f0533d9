/*
 * Shows a two-level list of post categories loaded from the server, plus a city label the user can
 * change. onCreateView builds the view once and starts one request; its callback sorts the
 * returned entries into groupList (pid "0") and childList, then installs ClassAdapter and expands
 * every group. getChildData links the two lists by matching a child's pid to a group's id, and
 * both row drawing and child clicks rely on it. The city label reads the saved "cityId" on each
 * resume and is updated from CityLocationActivity's result. The province, city and area helpers
 * fetch region lists, store them through their controllers and set preference flags so each
 * download is skipped once it has succeeded.
 */
package com.prilavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.CityLocationActivity;
import com.prilavex.activitys.CommunityTypeActivity;
import com.prilavex.beans.PostClassBean;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.utils.DownloadDataUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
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

public class Fragment_community extends Fragment implements View.OnClickListener {

	public static final String ARG_KEY = "key";

	/**
	 * Kept across onCreateView calls, so the view and the list built on the first call are reused
	 * when the fragment's view is recreated.
	 */
	private View rootView;
	/**
	 * Saved so ClassAdapter can inflate row layouts outside onCreateView.
	 */
	private LayoutInflater inflater;
	private Context mContext;
	private TextView tv_city;
	private ExpandableListView elv_class;
	private ClassAdapter adapter;

	/**
	 * Top-level entries, those whose pid is "0", in server order.
	 */
	private ArrayList<PostClassBean> groupList;
	/**
	 * Every other entry; rows are picked per group on demand by getChildData.
	 */
	private ArrayList<PostClassBean> childList;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only the first call inflates, creates the lists and sends the request; later calls go
		// straight to detaching and returning the cached view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_community, null);
			this.inflater = inflater;
			mContext = getActivity();

			// initData must run before the request so both lists exist when the callback appends
			// to them. The callback is posted back to the calling thread, so it runs after initUI
			// has set elv_class.
			initData();
			getServiceData();
			initUI();
		}
		// A cached view may still be attached to the old container, and returning it while it has
		// a parent would make the framework throw when it is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the label follows the saved cityId even when it was changed
		// elsewhere.
		showCity();
	}

	private void initData() {
		groupList = new ArrayList<PostClassBean>();
		childList = new ArrayList<PostClassBean>();
	}

	private void getServiceData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_COMMUNITY_GET_CLASS;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						// getString throws JSONException if "code" is missing; the catch logs it,
						// and the finally block still installs the adapter.
						if (Info.getString("code").equals("0")) {
							JSONArray jsonArray = Info.getJSONArray("result");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								PostClassBean bean = new PostClassBean();
								String name = jsonObject.optString("name");
								String img = jsonObject.optString("img");
								String id = jsonObject.optString("id");
								String info = jsonObject.optString("info");
								String pid = jsonObject.optString("pid");
								String status = jsonObject.optString("status");

								bean.setName(name);
								bean.setImg(img);
								bean.setId(id);
								bean.setInfo(info);
								bean.setPid(pid);
								bean.setStatus(status);

								// For example, {id:"5", pid:"0"} becomes a group, and {id:"9",
								// pid:"5"} becomes a child shown under that group.
								if ("0".equals(pid)) {
									groupList.add(bean);
								} else {
									childList.add(bean);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs whether parsing succeeded, failed or returned a non-zero code, so the
					// list always gets an adapter, possibly with no groups. Every group is
					// expanded because group clicks are consumed below.
					adapter = new ClassAdapter();
					elv_class.setAdapter(adapter);
					if (adapter != null) {
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							elv_class.expandGroup(i);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void initUI() {
		tv_city = (TextView) rootView.findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
		elv_class = (ExpandableListView) rootView.findViewById(R.id.elv_class);
		// Returning true swallows the click, so groups can't be collapsed and stay expanded as set
		// in the callback.
		elv_class.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		elv_class.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Uses the same filtered list and order as getChildView, so childPosition maps to
				// the bean shown in the tapped row.
				ArrayList<PostClassBean> chidData = getChildData(groupPosition);
				PostClassBean cBean = chidData.get(childPosition);

				Intent intent = new Intent();
				intent.putExtra("id", cBean.getId());
				intent.putExtra("name", cBean.getName());
				intent.setClass(mContext, CommunityTypeActivity.class);
				startActivity(intent);
				return true;
			}
		});

	}

	/**
	 * Reads the fragment's lists directly instead of through getGroup or getChild, which return
	 * null, with ids fixed at 0. The counts come from groupList size and from getChildData.
	 */
	class ClassAdapter extends BaseExpandableListAdapter {

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			View view = inflater.inflate(R.layout.item_post_group, null);
			TextView tv_group = (TextView) view.findViewById(R.id.tv_group);

			PostClassBean bean = groupList.get(groupPosition);
			tv_group.setText(bean.getName());
			return view;
		}

		@Override
		public int getGroupCount() {
			return groupList == null ? 0 : groupList.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_community, null);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_description = (TextView) view.findViewById(R.id.tv_description);

			ArrayList<PostClassBean> chidData = getChildData(groupPosition);
			PostClassBean cBean = chidData.get(childPosition);
			tv_title.setText(cBean.getName());
			tv_description.setText(cBean.getInfo());

			// The bean holds a relative image path, which is appended to HTTP_HOST to make the
			// full URL.
			ImageLoaderUtil.DisplayRoundImage(Constants.HTTP_HOST + cBean.getImg(), iv_icon, 15, 0);
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Rebuilds the filtered list on each call, so each count scans all of childList.
			ArrayList<PostClassBean> list = getChildData(groupPosition);
			return list.size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Returns a new list of the children whose pid equals the group's id, in childList order; a
	 * group with no match gives an empty list. gPos must be a valid index into groupList.
	 */
	private ArrayList<PostClassBean> getChildData(int gPos) {
		ArrayList<PostClassBean> list = new ArrayList<PostClassBean>();
		PostClassBean gBean = groupList.get(gPos);
		for (int i = 0; i < childList.size(); i++) {
			PostClassBean cBean = childList.get(i);
			if (cBean.getPid().equals(gBean.getId())) {
				list.add(cBean);
			}
		}
		return list;
	}

	/**
	 * 查询省、市、区数据
	 * */
	private void getCityData() {
		// Missing flags read as false, so on first use all three downloads run. Each flag is set
		// only after its response parses with code "0".
		boolean loadProvince = SharedPreUtils.getBoolean("LoadProvince", false);
		boolean loadCity = SharedPreUtils.getBoolean("LoadCity", false);
		boolean loadArea = SharedPreUtils.getBoolean("LoadArea", false);

		if (!loadProvince) {
			getProvince();
		}

		if (!loadCity) {
			getCity();
		}

		if (!loadArea) {
			getArea();
		}
	}

	/**
	 * 查询省
	 * */
	private void getProvince() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_PROVINCE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			private ArrayList<ProvinceDao> provinceList;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject provinceInfo = new JSONObject(string);
					if (provinceInfo != null) {
						if (provinceInfo.getString("code").equals("0")) {

							// Created in onSuccess and read by the thread started below, which
							// hands it to ProvinceController.addOrUpdate.
							provinceList = new ArrayList<ProvinceDao>();
							JSONArray json = provinceInfo.getJSONArray("result");
							for (int i = 0; i < json.length(); i++) {
								ProvinceDao dao = new ProvinceDao();
								JSONObject jsonObject = json.getJSONObject(i);
								dao.setProvince(jsonObject.optString("province"));
								dao.setProvince_id(jsonObject.optString("id"));
								Log.e("province---->", jsonObject.optString("province"));
								provinceList.add(dao);
							}
							// The database write runs on a new thread. The flag is set right after
							// the thread starts, so later getCityData calls skip this request.
							new Thread(new Runnable() {

								@Override
								public void run() {
									ProvinceController.addOrUpdate(provinceList);
								}
							}).start();
							SharedPreUtils.putBoolean("LoadProvince", true);
						}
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

	/**
	 * 查询市
	 * */
	private void getCity() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_CITY;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			private ArrayList<CityDao> cityList;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject provinceInfo = new JSONObject(string);
					if (provinceInfo != null) {
						if (provinceInfo.getString("code").equals("0")) {

							cityList = new ArrayList<CityDao>();
							JSONArray json = provinceInfo.getJSONArray("result");
							for (int i = 0; i < json.length(); i++) {
								CityDao dao = new CityDao();
								JSONObject jsonObject = json.getJSONObject(i);
								// City entries carry their own "id", the "city" name and the
								// "province_id" they belong to.
								dao.setCity_id(jsonObject.optString("id"));
								dao.setCity(jsonObject.optString("city"));
								Log.e("city---->", jsonObject.optString("city"));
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

	/**
	 * 查询区
	 * */
	private void getArea() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_AREA;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			private ArrayList<AreaDao> areaList;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {

							areaList = new ArrayList<AreaDao>();
							JSONArray json = Info.getJSONArray("result");
							for (int i = 0; i < json.length(); i++) {
								AreaDao dao = new AreaDao();
								JSONObject jsonObject = json.getJSONObject(i);
								// Area entries use the keys "iCityid", "id" and "vcArea" rather
								// than the names used in the city response.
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
							SharedPreUtils.putBoolean("LoadArea", true);
						}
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

	private void showCity() {
		// When nothing is saved, the fixed default id is used. If the local lookup finds no name,
		// the label keeps its current text.
		String cityId = SharedPreUtils.getString("cityId", "268");
		String cityCityName = CityController.queryCityByCityId(cityId);
		if (cityCityName != null) {
			// The "市" suffix is stripped before display; onActivityResult strips it the same way.
			tv_city.setText(cityCityName.replace("市", ""));
		}
	}

	private void toSelectCity() {
		Intent intent = new Intent();

		// Passes the current city name, without the suffix, to the picker; a fixed literal name is
		// used when the lookup fails.
		String cityId = SharedPreUtils.getString("cityId", "268");
		String cityCityName = CityController.queryCityByCityId(cityId);
		if (cityCityName != null) {
			intent.putExtra("city", cityCityName.replace("市", ""));
		} else {
			intent.putExtra("city", "厦门");
		}
		intent.setClass(getActivity(), CityLocationActivity.class);
		// Request code 1 is the value onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			toSelectCity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only result code 2 with non-null data is applied; any other result leaves the label
			// and the saved id unchanged.
			if (requestCode == 1 && resultCode == 2) {
				String selectCity = data.getStringExtra("city").replace("市", "");
				tv_city.setText(selectCity);
				// Looks up the id by the stripped name. When nothing is found,
				// DownloadDataUtil.getCity is called and the lookup is run once more.
				String city_id = CityController.queryCityIdByCity(selectCity.replace("市", ""));
				if (TextUtils.isEmpty(city_id)) {
					DownloadDataUtil.getCity(mContext, "");
					city_id = CityController.queryCityIdByCity(selectCity);
				}
				// Whatever the last lookup returned, even empty or null, is saved as "cityId" and
				// read by showCity on the next resume.
				SharedPreUtils.putString("cityId", city_id);
			}
		}
	}
}
