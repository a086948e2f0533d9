/*
 * Shows a list of events for the city whose id is stored in shared preferences, and lets the user
 * change that city or open an event's details. On each resume the fragment relabels the city and
 * posts a request for page 1 of the list. A successful response refills activityList and refreshes
 * ActivityAdapter, which draws each entry with a state badge and a date range. Tapping the city
 * label opens city selection for a result, and the returned choice saves the new city id and
 * reloads the list.
 */
package com.prilavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.ActivityDetailActivity;
import com.prilavex.activitys.CityLocationActivity;
import com.prilavex.beans.ActivityBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.CityController;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DownloadDataUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;
import java.util.Date;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_activity extends Fragment implements View.OnClickListener {

	public static final String ARG_KEY = "key";
	/**
	 * Inflated once and kept for the fragment's lifetime, so the same view tree, adapter and
	 * listeners survive repeated onCreateView calls.
	 */
	private View rootView;
	private LayoutInflater inflater;
	private ActivityAdapter adapter;
	/**
	 * Shared by the adapter, the network callback and the item click listener; it is only cleared
	 * and refilled in place, so the adapter always reads the same list object.
	 */
	private ArrayList<ActivityBean> activityList = new ArrayList<ActivityBean>();//活动
	private Context mContext;
	private Resources res;
	private TextView tv_city;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_activity, null);
			this.inflater = inflater;
			mContext = getActivity();
			ListView lv_activities = (ListView) rootView.findViewById(R.id.lv_activities);
			adapter = new ActivityAdapter();
			lv_activities.setAdapter(adapter);
			lv_activities.setOnItemClickListener(itemClickListener);
			tv_city = (TextView) rootView.findViewById(R.id.tv_city);
			tv_city.setOnClickListener(this);
		}
		// A cached view may still be attached to the container from an earlier pass, and Android
		// throws if a view that has a parent is added again, so it is detached before being
		// returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Fetched on every call and used later by getView and the failure callback for colours and
		// strings.
		res = getResources();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is reloaded whenever the fragment comes back to the
		// foreground, not only when it is first created.
		showCity();
		initData();
	}
	
	class ActivityAdapter extends MyBaseAdapter{

		@Override
		public int getCount() {
			return activityList==null?0:activityList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder reuse: a new row is inflated and its child views are looked up once, and
			// recycled rows get them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_activity, null);
				holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
				holder.iv_activity = (ImageView) convertView.findViewById(R.id.iv_activity);
				holder.tv_activity_tit = (TextView) convertView.findViewById(R.id.tv_activity_tit);
				holder.tv_activity_time = (TextView) convertView.findViewById(R.id.tv_activity_time);
				holder.tv_attend_num = (TextView) convertView.findViewById(R.id.tv_attend_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ActivityBean bean = activityList.get(position);
			// The image field is appended to the host to form the full URL.
			ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST+bean.getImages(), holder.iv_activity, 0);
			holder.tv_activity_tit.setText(bean.getTitle());
			holder.tv_attend_num.setText("参与人数："+bean.getLnnum());
			
			//计算两个时间
			Date date = new Date();
			long now = date.getTime();
			// Timestamps arrive as seconds, and appending three zeros to the digit string
			// multiplies them by 1000 to get milliseconds, so "1500000000" becomes 1500000000000.
			long start = Long.parseLong(bean.getStartdate()+"000");
			long end = Long.parseLong(bean.getEnddate()+"000");
			String start_date = DateTimeUtil.formatDateD(start);
			String end_date = DateTimeUtil.formatDateD(end);
			// A start after now means not started, and now after end means finished. Otherwise,
			// including when now equals the start or the end, the event is ongoing, and only that
			// branch uses the enabled title colour.
			if(start>now){//待开始
				holder.iv_state.setImageResource(R.drawable.bg_activity_tobegin);
				holder.tv_activity_tit.setTextColor(res.getColor(R.color.activity_item_tit_cannot));
			}else if(now>end){//已结束
				holder.iv_state.setImageResource(R.drawable.bg_activity_finish);
				holder.tv_activity_tit.setTextColor(res.getColor(R.color.activity_item_tit_cannot));
			}else {
				holder.iv_state.setImageResource(R.drawable.bg_activity_ongoing);
				holder.tv_activity_tit.setTextColor(res.getColor(R.color.activity_item_tit_can));
			}
			// The fixed offsets expect formatDateD to put the year in characters 0–3, the month in
			// 5–6 and the day in 8–9. Integer.valueOf drops leading zeros, so "05" is shown as 5.
			int syear = Integer.valueOf(start_date.substring(0,4));
			int eyear = Integer.valueOf(end_date.substring(0,4));
			int smonth = Integer.valueOf(start_date.substring(5,7));
			int emonth = Integer.valueOf(end_date.substring(5,7));
			int sday = Integer.valueOf(start_date.substring(8,10));
			int eday = Integer.valueOf(end_date.substring(8,10));
			StringBuilder time = new StringBuilder();
			// The year is written on both sides only when the start and end years differ; within
			// one year the text is just month and day, then month and day.
			if(syear!=eyear){
				time.append(syear+"年");
			}
			time.append(smonth+"月");
			time.append(sday+"日至");
			if(syear!=eyear){
				time.append(eyear+"年");
			}
			time.append(emonth+"月");
			time.append(eday+"日");
			holder.tv_activity_time.setText(time.toString());
			return convertView;
		}
	}
	
	class ViewHolder{
		ImageView iv_state;
		ImageView iv_activity;
		TextView tv_activity_tit;
		TextView tv_activity_time;
		TextView tv_attend_num;
	}
	
	private void initData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_ACTIVITY_LIST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// Falls back to the same default id that showCity and toSelectCity use when no city has
		// been saved.
		params.put("cityid", SharedPreUtils.getString("cityId", "268"));
		params.put("page", "1");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject jsonresult = new JSONObject(string);
					if (jsonresult != null) {
						// A code of "0" marks success; any other code leaves the current list as
						// it is and shows the server's message.
						if (jsonresult.getString("code").equals("0")) {
							// Cleared only after a successful code is seen, so a rejected request
							// keeps the previous entries on screen.
							activityList.clear();
							JSONObject json = jsonresult.optJSONObject("result");
							if(json!=null){
								JSONArray optJSONArray = json.optJSONArray("inforow");
								// A missing result object or an empty inforow array leaves the
								// list empty after the clear.
								if (optJSONArray != null && optJSONArray.length() > 0) {
									for(int i=0;i<optJSONArray.length();i++){
										JSONObject optObject = optJSONArray.optJSONObject(i);
										ActivityBean bean = new ActivityBean();
										bean.setId(optObject.optString("id"));
										bean.setCityid(optObject.optString("cityid"));
										bean.setTitle(optObject.optString("title"));//活动标题
										bean.setImages(optObject.optString("images"));//图片url
										bean.setStartdate(optObject.optString("startdate"));//活动开始时间
										bean.setEnddate(optObject.optString("enddate"));//活动结束时间
										bean.setStatus(optObject.optString("status"));//活动状态
										bean.setLnnum(optObject.optString("lnnum"));//参与人数
										bean.setHref(optObject.optString("href"));//跳转页面
										activityList.add(bean);
									}
								}
							}
						} else {
							UIHelper.getInstance(mContext).ToastUtil(jsonresult.getString("message"));
						}
					}
				} catch (JSONException e) {
					if(e!=null){
						Log.e("exception------>", e.toString());
						UIHelper.getInstance(mContext).ToastUtil(e.toString());
					}
				}finally{
					// Runs after success, a server error code or a parse failure alike, so the
					// view matches activityList after every response.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e("exception------>", String.valueOf(error));
				// On transport failure activityList is not touched, so earlier results stay
				// visible.
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
			}
		});
	}
	
	/**
	 * 显示已经保存 的 城市
	 */
	private void showCity() {
		String cityId = SharedPreUtils.getString("cityId","268");
		String cityName = CityController.queryCityByCityId(cityId);
		if (cityName != null) {
			// Every 市 character is removed from the stored name before it is displayed.
			tv_city.setText(cityName.replace("市", ""));
		}
	}

	/**
	 *  跳转 到城市选择
	 */
	private void toSelectCity() {
		Intent intent = new Intent();
		String cityId = SharedPreUtils.getString("cityId","268");
		String cityName = CityController.queryCityByCityId(cityId);
		if(cityName!=null){
			// The current city name, stripped the same way as in showCity, is passed to the
			// picker; a fixed name is sent when the id has no match.
			intent.putExtra("city", cityName.replace("市", ""));
		}else{
			intent.putExtra("city", "厦门");
		}
		intent.setClass(getActivity(), CityLocationActivity.class);
		// Request code 1 is the code that onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city://城市
			toSelectCity();
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && requestCode == 1) {
			// Only result code 2 from the picker is treated as a new city choice; other results
			// and request codes are ignored.
			if (resultCode == 2) {
				// 改变选择的城市
				String selectCity = data.getStringExtra("city").replace("市", "");
				tv_city.setText(selectCity);
				String city_id = CityController.queryCityIdByCity(selectCity.replace("市", ""));
				// If the local table has no id for the name, DownloadDataUtil.getCity is called
				// and the lookup is repeated.
				if(TextUtils.isEmpty(city_id)){
					DownloadDataUtil.getCity(mContext, "");
					city_id = CityController.queryCityIdByCity(selectCity);
				}
				// Saving the id makes later showCity, toSelectCity and initData calls use the new
				// city, and the list is then reloaded at once.
				SharedPreUtils.putString("cityId",city_id);
				initData();
			}
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The position indexes activityList directly, the same way the adapter maps rows, and
			// only the event id is passed to the detail screen.
			ActivityBean bean = activityList.get(position);
			Intent intent = new Intent();
			intent.putExtra("id", bean.getId());
			intent.setClass(mContext, ActivityDetailActivity.class);
			startActivity(intent);
		}
	};
}
