/*
 * Shows one venue's detail page inside VenueInfoActivity. Three asynchronous POSTs load the venue
 * profile, its project list and whether the logged-in user has collected the venue, and each
 * success handler writes straight into the views. The project list drives the rest: the selected
 * project (index prjectPos, the first by default) sets the seven-day availability strip and then
 * starts a course request. That request fills facilities, price, features, address, the photo
 * album and the service icons. Tapping a day opens session choice, tapping collect toggles the
 * saved state, and a login broadcast reloads the collection state; initUI must run before initData
 * because every handler writes into the views found there.
 */
package com.prilavex.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.activitys.LoginActivity;
import com.prilavex.activitys.SessionChooseActivity;
import com.prilavex.activitys.VenueInfoActivity;
import com.prilavex.activitys.VenueMapActivity;
import com.prilavex.activitys.VenuePhotoActivity;
import com.prilavex.beans.CourseBean;
import com.prilavex.beans.VenueBean;
import com.prilavex.beans.VenueProjectBean;
import com.prilavex.beans.VenueServiceBean;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the picture, collect, share, call, address and
 * call-dialog buttons; onClick dispatches them by view id.
 */
public class Fragment_venue_info extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Inflated once in onCreateView; initUI looks up every child view in it.
	 */
	private View rootView;
	private Context mContext;
	/**
	 * Kept from onCreateView so later response handlers can inflate the project tab, day and
	 * service rows.
	 */
	private LayoutInflater inflater;
	private ImageView iv_venue_pic;// 图片
	private TextView tv_pic_num;// 图片数量
	private TextView tv_venue_name;// 场馆名称
	private RatingBar rb_pj;// 评级
	private TextView tv_pjnum;// 评级数值
	private TextView tv_venue_facilities;// 环境设施
	private TextView tv_price_info;// 优惠价
	private TextView tv_features;// 特点
	private TextView tv_phone_num;// 场馆电话
	private TextView tv_address;// 场馆地址
	private HorizontalScrollView hsv_venues;// 场地类型滚动项
	private LinearLayout ll_venues, ll_week, ll_service;// 场地类型allView
	/**
	 * Set from VenueInfoActivity.getUid() in initData and sent as uid or cuid in every request
	 * about this venue.
	 */
	private String uid;// 该场馆用户id
	private CourseBean courseBean;// 场馆详情实体对象
	private VenueBean venueBean;// 场馆基本信息实体对象
	/**
	 * Index 0 is today and indexes 1 to 6 come from DateTimeUtil.afterNDays; addWeek reads it with
	 * the same index as remainingList.
	 */
	private ArrayList<Calendar> calList;// 一星期日期时间集合
	/**
	 * One open-session count per day, stored as text and rebuilt by addWeek each time the project
	 * changes.
	 */
	private ArrayList<String> remainingList;// 场馆未来一周内的可预约课程集合
	/**
	 * Read from SharedPreUtils key "uid"; empty means not logged in, which sends collect and day
	 * taps to LoginActivity.
	 */
	private String myUid;// 用户id
	/**
	 * Mirrors which collect icon is shown; collectVenue uses it to choose between collect and
	 * cancel.
	 */
	private boolean beCollected;// 是否收藏该场馆
	private TextView tv_collect;// 收藏场馆
	private ArrayList<VenueProjectBean> venueProjectList;// 场馆项目列表集合
	/**
	 * Index into venueProjectList and into the children of ll_venues; it is also passed to
	 * SessionChooseActivity.
	 */
	private int prjectPos = 0;// 选中的项目位置
	/**
	 * Image paths from the course's imgs array; the picture tap opens the album only when this is
	 * non-empty.
	 */
	private ArrayList<String> albumList;
	private ArrayList<VenueServiceBean> serviceList;
	private Resources res;
	private Dialog phoneDialog;
	private TextView tv_phone;
	private VenueInfoActivity activity;
	private String phone_num;
	/**
	 * lat, lng and city come from the venue profile and go to the map screen; lat and lng stay
	 * empty strings until the profile loads.
	 */
	private String lat = "";
	private String lng = "";
	private String city;
	
	/**
	 * The cast requires the host to be VenueInfoActivity, otherwise it throws ClassCastException;
	 * the receiver registered here is unregistered in onDestroy.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_venue_info_layout, null);
		mContext = getActivity();
		activity = (VenueInfoActivity) getActivity();
		this.inflater = inflater;
		res = getResources();
		initUI();
		initData();
		// The receiver rereads the stored uid on each login broadcast, so the collection icon
		// follows whoever has just logged in.
		IntentFilter filter = new IntentFilter("zzt.brocast.login");
		mContext.registerReceiver(broadcastReceiver, filter);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Refreshes myUid and rechecks the collection state when the login broadcast arrives.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			myUid = SharedPreUtils.getString("uid");
			getCollectData();
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Starts as an empty bean so WeekClickListener never dereferences null before the profile
		// response arrives.
		venueBean = new VenueBean();
		uid = activity.getUid();
		myUid = SharedPreUtils.getString("uid");
		albumList = new ArrayList<String>();
		venueProjectList = new ArrayList<VenueProjectBean>();
		remainingList = new ArrayList<String>();
		serviceList = new ArrayList<VenueServiceBean>();
		// Must run before the project response, because addWeek reads calList by day index.
		initWeek();
		// These three requests are independent and may complete in any order; getCourseData is
		// started only by the project response or a tab tap.
		getServiceData();
		getProjectData();
		getCollectData();
	}
	
	/**
	 * 服务器获取场馆基本信息
	 */
	private void getServiceData() {
		// Only a "code" of "0" updates the views; other codes, network failures and malformed JSON
		// leave them as they were.
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_MY_INFO;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							JSONObject result = Info.optJSONObject("result");
							venueBean = gson.fromJson(result.toString(), VenueBean.class);
							tv_venue_name.setText(venueBean.getNickname());
							lat=venueBean.getLat();
							lng=venueBean.getLng();
							city=venueBean.getCity();
							ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST + venueBean.getHeadimg(),
									iv_venue_pic, 0);
							if (!TextUtils.isEmpty(venueBean.getCp_praisestar())) {
								// Only the first character of the rating text is parsed, so "4.5"
								// shows 4 stars and the label 4分.
								Integer pstar = Integer.valueOf(venueBean.getCp_praisestar().substring(0, 1));
								rb_pj.setRating(pstar);
								tv_pjnum.setText(pstar + "分");
							}
							// The contact phone is preferred and the account mobile is the
							// fallback; callVenue later reads the number from this text view.
							String contactPhone = venueBean.getCp_contactphone();
							if (!TextUtils.isEmpty(contactPhone)) {
								tv_phone_num.setText(contactPhone);
							} else {
								tv_phone_num.setText(venueBean.getMobile());
							}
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
	 * 服务器获取场馆课程基本信息
	 */
	private void getCourseData(final String curseId) {
		// Requests one project's course by pid for this venue. It checks only that "result"
		// exists, not the code: a missing result blanks the section through noCourseData, and a
		// JSONException also nulls courseBean, so venueMap does nothing.
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_COURSE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("pid", curseId);
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						JSONObject result = Info.optJSONObject("result");
						if (result!=null) {
							// Cleared first so a project without serviceinfo does not keep the
							// icons of the previously selected project.
							serviceList.clear();
							courseBean = new CourseBean();
							courseBean.setP_facilities(result.optString("p_facilities"));
							courseBean.setOprice(result.optString("oprice"));
							courseBean.setPrice(result.optString("price"));
							courseBean.setP_feature(result.optString("p_feature"));
							courseBean.setP_address(result.optString("p_address"));
							// getString throws if "imgs" is missing. The JSONException is caught
							// below, which clears the course details.
							courseBean.setImgs(result.getString("imgs"));
							JSONArray serviceArray = result.optJSONArray("serviceinfo");
							// imgs is a JSON array string; its length becomes the photo count and
							// each entry goes into albumList, so two paths show "2".
							if (courseBean.getImgs()!=null) {
								JSONArray imgArray = new JSONArray(courseBean.getImgs());
								tv_pic_num.setText(imgArray.length() + "");
								albumList.clear();
								for (int i = 0; i < imgArray.length(); i++) {
									albumList.add(imgArray.optString(i));
								}
							} else {
								tv_pic_num.setText("0");
							}
							if (serviceArray!=null&&serviceArray.length()>0) {
								// Replaces the list object; addService reads the field, so it sees
								// the newly parsed list.
								serviceList = gson.fromJson(serviceArray.toString(), new TypeToken<ArrayList<VenueServiceBean>>() {
								}.getType());
							}
							String facilities = courseBean.getP_facilities();
							// Values that are empty or the literal text "null" are shown as blank,
							// here and for features and address.
							if (!TextUtils.isEmpty(facilities)&&!"null".equals(facilities)) {
								tv_venue_facilities.setText(facilities);
							} else {
								tv_venue_facilities.setText("");
							}
							// The price is shown without checks, so a price of "30" gives the
							// discount label followed by 30元.
							tv_price_info.setText("优惠价："+(courseBean.getPrice()+"元"));
							String feature = courseBean.getP_feature();
							if (!TextUtils.isEmpty(feature)&&!"null".equals(feature)) {
								tv_features.setText(feature);
							} else {
								tv_features.setText("");
							}
							String PAddress = courseBean.getP_address();
							if (!TextUtils.isEmpty(PAddress)&&!"null".equals(PAddress)) {
								tv_address.setText(PAddress);
							} else {
								tv_address.setText("");
							}
							// Runs last so the icons reflect the serviceList just parsed.
							addService();
						}else {
							noCourseData();
						}
					}
				} catch (JSONException e) {
					courseBean = null;
					serviceList.clear();
					noCourseData();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * 没有课程信息
	 */
	private void noCourseData() {
		// Emptying the album makes the picture tap do nothing, and the count is reset to "0".
		albumList.clear();
		tv_venue_facilities.setText("");
		tv_price_info.setText("");
		tv_features.setText("");
		tv_address.setText("");
		ll_service.removeAllViews();
		tv_pic_num.setText("0");
	}

	/**
	 * 服务器获取项目列表
	 */
	private void getProjectData() {
		// On code "0" with a non-empty array, builds the project tabs, then the day strip for
		// prjectPos, then requests that project's course. An empty or missing array leaves the
		// tabs, days and course views as they are.
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_VENUE_PROJECT;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							JSONArray resultArr = Info.optJSONArray("result");
							if (resultArr!=null&&resultArr.length()>0) {
								venueProjectList.clear();
								venueProjectList = gson.fromJson(resultArr.toString(), new TypeToken<ArrayList<VenueProjectBean>>() {}.getType());
								addVenues(venueProjectList);
								// addWeek throws JSONException when the selected project's price
								// is not a JSON array; the catch below then also skips the course
								// request.
								addWeek(venueProjectList);
								// prjectPos is 0 on first load, so the first project's course is
								// requested.
								String curseId = venueProjectList.get(prjectPos).getId();
								getCourseData(curseId);
							}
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
	 * 服务器获取收藏信息
	 */
	private void getCollectData() {
		// Calls equals on myUid, so the stored uid must be a non-null string even when logged out.
		// A user viewing their own venue gets the uncollected icon and no request.
		if(myUid.equals(uid)){
			Drawable drawable=res.getDrawable(R.drawable.ic_collecte);
			tv_collect.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
			beCollected=false;
		}else{
		String url = Constants.HTTP_HOST + Constants.HTTP_CHECK_COLLECTION;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("cuid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						// This endpoint reports its answer in "result", not "code": "1" means
						// collected, and "0" or any other value means not collected.
						if (Info.getString("result").equals("0")) {
							beCollected=false;
							Drawable drawable=res.getDrawable(R.drawable.ic_collecte);
							tv_collect.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
						} else if (Info.getString("result").equals("1")) {
							Drawable drawable=res.getDrawable(R.drawable.ic_collected);
							tv_collect.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
							beCollected=true;
						}else{
							Drawable drawable=res.getDrawable(R.drawable.ic_collecte);
							tv_collect.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
							beCollected=false;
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
	}

	/**
	 * Builds seven calendars: today from getCNow and the six that afterNDays returns for offsets 1
	 * to 6.
	 */
	private void initWeek() {
		calList = new ArrayList<Calendar>();
		Calendar now = DateTimeUtil.getCNow();
		calList.add(now);
		for (int i = 1; i <= 6; i++) {
			Calendar afterNDays = DateTimeUtil.afterNDays(null, i);
			calList.add(afterNDays);
		}
	}

	/**
	 * 初始化界面控件
	 */
	private void initUI() {
		// Only the fixed buttons are wired here; project tabs, day items and dialog buttons get
		// their listeners where they are created.
		iv_venue_pic = (ImageView) rootView.findViewById(R.id.iv_venue_pic);
		tv_pic_num = (TextView) rootView.findViewById(R.id.tv_pic_num);
		tv_venue_name = (TextView) rootView.findViewById(R.id.tv_venue_name);
		rb_pj = (RatingBar) rootView.findViewById(R.id.rb_pj);
		tv_pjnum = (TextView) rootView.findViewById(R.id.tv_pjnum);
		tv_venue_facilities = (TextView) rootView.findViewById(R.id.tv_venue_facilities);
		tv_price_info = (TextView) rootView.findViewById(R.id.tv_price_info);
		tv_features = (TextView) rootView.findViewById(R.id.tv_features);
		tv_phone_num = (TextView) rootView.findViewById(R.id.tv_phone_num);
		tv_address = (TextView) rootView.findViewById(R.id.tv_address);
		hsv_venues = (HorizontalScrollView) rootView.findViewById(R.id.hsv_venues);
		ll_week = (LinearLayout) rootView.findViewById(R.id.ll_week);
		ll_service = (LinearLayout) rootView.findViewById(R.id.ll_service);
		ll_venues = (LinearLayout) rootView.findViewById(R.id.ll_venues);
		iv_venue_pic.setOnClickListener(this);
		tv_collect = (TextView) rootView.findViewById(R.id.tv_collect);
		tv_collect.setOnClickListener(this);
		rootView.findViewById(R.id.tv_share).setOnClickListener(this);// 分享
		rootView.findViewById(R.id.ll_call).setOnClickListener(this);// 拨打场馆电话
		rootView.findViewById(R.id.ll_address).setOnClickListener(this);// 场馆地址
	}
	
	/**
	 * 加载场馆服务
	 */
	private void addService() {
		// Each service item gets weight 1 and a right margin, so the icons share the row width.
		ll_service.removeAllViews();
		int margin_right = DensityUtils.dp2px(mContext, R.dimen.venue_service_margin_left);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(0, 0, margin_right, 0);
		if (serviceList != null&&serviceList.size()>0) {
			for (int i = 0; i < serviceList.size(); i++) {
				VenueServiceBean bean = serviceList.get(i);
				View itemService = inflater.inflate(R.layout.item_venue_service, null);
				ImageView xiv_mark = (ImageView) itemService.findViewById(R.id.xiv_mark);
				TextView tv_name = (TextView) itemService.findViewById(R.id.tv_name);
				tv_name.setText(bean.getName());
				ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+bean.getImg(),xiv_mark,0);
				ll_service.addView(itemService, params);
			}
		}
	}

	/**
	 * 加载场馆的项目
	 * 
	 * @param data
	 */
	private void addVenues(final ArrayList<VenueProjectBean> data) {
		// One tab per project, labelled by a local SportPrejctController lookup of the project's
		// pid; the first tab starts highlighted. Tapping another tab moves the highlight, rebuilds
		// the day strip and requests that project's course; an empty list hides the scroll view.
		if (data != null&&data.size()>0) {
			hsv_venues.setVisibility(View.VISIBLE);
			for (int i = 0; i < data.size(); i++) {
				VenueProjectBean bean = data.get(i);
				String project=bean.getPid();
				String projectName=SportPrejctController.queryAreaByProjectId(project);
				View itemVenue = inflater.inflate(R.layout.item_venues, null);
				// The index stored as the tag is how the click handler knows which project was
				// tapped.
				itemVenue.setTag(i);
				TextView tv_venue = (TextView) itemVenue.findViewById(R.id.tv_venue);
				View border = itemVenue.findViewById(R.id.border);
				tv_venue.setText(projectName);
				if (i == 0) {
					tv_venue.setTextColor(res.getColor(R.color.app_main_color));
					border.setBackgroundResource(R.color.app_main_color);
				} else {
					tv_venue.setTextColor(res.getColor(R.color.black));
					border.setBackgroundResource(R.color.item_venue_border);
				}
				itemVenue.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						// Tapping the already selected tab sends no request.
						if (tag != prjectPos) {
							prjectPos = tag;
							for (int j = 0; j < data.size(); j++) {
								View view = ll_venues.getChildAt(j);
								TextView tv_venue = (TextView) view.findViewById(R.id.tv_venue);
								View border = view.findViewById(R.id.border);
								if (j == prjectPos) {
									tv_venue.setTextColor(res.getColor(R.color.app_main_color));
									border.setBackgroundResource(R.color.app_main_color);
								} else {
									tv_venue.setTextColor(res.getColor(R.color.black));
									border.setBackgroundResource(R.color.item_venue_border);
								}
							}
							try {
								addWeek(data);
								String curseId = data.get(prjectPos).getId();
								getCourseData(curseId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				ll_venues.addView(itemVenue);
			}
		}else{
			hsv_venues.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载未来七天的时间及项目可预约数
	 * 
	 * @param data
	 * @throws JSONException 
	 */
	private void addWeek(ArrayList<VenueProjectBean> data) throws JSONException {
		// The selected project's price text is a JSON array of days, each an array of session
		// groups, each an array of objects. Objects whose type is the string "true" are counted,
		// so the day [[{type:"true"},{type:"false"}],[{type:"true"}]] counts 2.
		remainingList.clear();
		ll_week.removeAllViews();
		int margin_right = DensityUtils.dp2px(mContext, R.dimen.venue_week_margin_left);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(0, 0, margin_right, 0);
		VenueProjectBean bean = data.get(prjectPos);
		String price = bean.getPrice();
		// Throws JSONException when price is not JSON array text; the caller catches it.
		JSONArray jsonArray = new JSONArray(price);
		if(jsonArray!=null&&jsonArray.length()>0){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONArray dayArray = jsonArray.optJSONArray(i);
				int sum=0;
				if (dayArray!=null&&dayArray.length()>0) {
					for (int j = 0; j < dayArray.length(); j++) {
						JSONArray sessionArray = dayArray.optJSONArray(j);
						if (sessionArray!=null&&sessionArray.length()>0) {
							for (int k = 0; k < sessionArray.length(); k++) {
								JSONObject timeObj = sessionArray.optJSONObject(k);
								if (timeObj!=null) {
									String type = timeObj.optString("type");
									if("true".equals(type)){
										sum=sum+1;
									}
								}
							}
						}
					}
				}
				// A day that is not an array still gets "0", which keeps day indexes aligned with
				// calList.
				remainingList.add(sum+"");
			}
			
		}
		// Shows at most seven days: any days past the seventh are counted but not shown, and fewer
		// days give fewer items.
		for (int i = 0; i < 7; i++) {
			if (i < remainingList.size()) {
				Calendar calendar = calList.get(i);
				String remainNum = remainingList.get(i);
				View itemWeek = inflater.inflate(R.layout.item_venue_week, null);
				TextView tv_week = (TextView) itemWeek.findViewById(R.id.tv_week);
				TextView tv_date = (TextView) itemWeek.findViewById(R.id.tv_date);
				TextView tv_remaining_num = (TextView) itemWeek.findViewById(R.id.tv_remaining_num);
				// Calendar months are zero-based, hence the +1: March 5 shows as "3.5".
				int month = DateTimeUtil.getMonth(calendar) + 1;
				int date = DateTimeUtil.getDate(calendar);
				String week_str = DateTimeUtil.getWeekString(calendar);
				if (i == 0) {
					week_str = "今天";
				}
				tv_week.setText(week_str);
				tv_date.setText(month + "." + date);
				tv_remaining_num.setText("剩余   " + remainNum);
				// Each listener keeps its own day index, which is sent as weekNum.
				itemWeek.setOnClickListener(new WeekClickListener(i));
				ll_week.addView(itemWeek, params);
			}
		}
	}

	/**
	 * Opens SessionChooseActivity with the venue uid, day index, venue name and selected project
	 * index, or opens LoginActivity when nobody is logged in.
	 */
	class WeekClickListener implements View.OnClickListener {
		int pos;

		public WeekClickListener(int i) {
			this.pos = i;
		}

		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(myUid)){
				startActivity(new Intent(mContext,LoginActivity.class));
			}else{
			Intent intent = new Intent();
			intent.setClass(mContext, SessionChooseActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("weekNum", pos);
			intent.putExtra("venueName", venueBean.getNickname());
			intent.putExtra("prjectPos", prjectPos);
			startActivity(intent);
			}
		}
	}

	/**
	 * 收藏当前展示场馆
	 */
	private void collectVenue() {
		// The icon and flag change only when the server confirms, in collect or cancleCollect.
		if(TextUtils.isEmpty(myUid)){
			startActivity(new Intent(mContext,LoginActivity.class));
		}else{
			if(beCollected){
				cancleCollect();//已经收藏了，再点即表示取消收藏
			}else{
				collect();//还未收藏
			}
		}
	}
	
	/**
	 * 服务器收藏当前场馆
	 */
	private void collect() {
		// On code "0" it shows the collected icon, sets the flag and toasts success; other codes
		// toast the server's message, and network failure toasts the collect-fail text.
		String url = Constants.HTTP_HOST + Constants.HTTP_COLLECTION;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("cuid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							Drawable drawable=res.getDrawable(R.drawable.ic_collected);
							tv_collect.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
							beCollected=true;
							UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.collect_success));
						} else {
							UIHelper.getInstance(mContext).ToastUtil(Info.getString("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.collect_fail));
			}
		});
	}
	
	/**
	 * 服务器取消收藏当前场馆
	 */
	private void cancleCollect() {
		// On code "0" it shows the uncollected icon and clears the flag; any other code and any
		// network failure toast the cancel-fail text.
		String url = Constants.HTTP_HOST + Constants.HTTP_CANCLE_COLLECTION;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("cuid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							Drawable drawable=res.getDrawable(R.drawable.ic_collecte);
							tv_collect.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
							beCollected=false;
							UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.cancle_collect_success));
						} else {
							UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.cancle_collect_fail));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.cancle_collect_fail));
			}
		});
	}
	
	/**
	 * 分享加积分
	 */
	private void shareAddPoint() {
		// Runs only after a completed share by a logged-in user and sends the viewer id, type "5"
		// and the venue id under "added"; it shows nothing to the user whatever the reply.
		String url = Constants.HTTP_HOST + Constants.HTTP_COLLECTION;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("type", "5");
		params.put("added", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						Info.getString("code").equals("0");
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
	 * 分享当前场馆信息
	 */
	private void showShare() {
		// The share text is taken from the name and features text views at tap time, so features
		// are blank if the course has not loaded.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("至真堂");
		oks.setText("至真堂场馆 - "+tv_venue_name.getText().toString()+"\n"+tv_features.getText().toString());
		
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				UIHelper.getInstance(mContext).ToastUtil("分享失败");
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				UIHelper.getInstance(mContext).ToastUtil("分享成功");
				//分享成功进行积分奖励
				if(!TextUtils.isEmpty(myUid)){
					shareAddPoint();
				}
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				UIHelper.getInstance(mContext).ToastUtil("取消分享");
			}
		});
		oks.show(mContext);
	}
	
	/**
	 * 拨打场馆电话
	 */
	private void callVenue() {
		// The number comes from the phone text view (contact phone or mobile) and is kept in
		// phone_num so the dialog's OK button can dial it.
		phone_num =tv_phone_num.getText().toString().trim();
		phoneDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
		phoneDialog.setContentView(R.layout.dialog_call);
		tv_phone = (TextView) phoneDialog.findViewById(R.id.tv_phone_num);
		tv_phone.setText(phone_num);
		phoneDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		phoneDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		phoneDialog.show();
	}
	
	/**
	 * 查看场馆地图
	 */
	private void venueMap() {
		// Opens the map only when a course with a real address has loaded; lat, lng and city come
		// from the profile and are empty or null if it has not loaded.
		if (courseBean!=null&&!TextUtils.isEmpty(courseBean.getP_address())&&!"null".equals(courseBean.getP_address())) {
			Intent intent = new Intent();
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("city", city);
			intent.putExtra("address", courseBean.getP_address());
			intent.setClass(mContext, VenueMapActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 查看场馆相册
	 */
	private void venuePic() {
		// Does nothing until a course with at least one image has loaded.
		if (albumList.size()>0) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("album", albumList);
			intent.setClass(mContext, VenuePhotoActivity.class);
			startActivity(intent);	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_venue_pic://图片
			venuePic();
			break;
		case R.id.tv_collect://关注场馆
			collectVenue();
			break;
		case R.id.tv_share://分享场馆
			showShare();
			break;
		case R.id.ll_call://联系电话
			callVenue();
			break;
		case R.id.ll_address://场馆地址
			venueMap();
			break;
		// btnCancel and btnOK exist only in the dialog built by callVenue, so phoneDialog is set
		// whenever they fire.
		case R.id.btnCancel://取消拨打电话
			phoneDialog.cancel();
			break;
		case R.id.btnOK://确定拨打电话
			// android.intent.action.CALL starts the call without a dialer step, so the app needs
			// the CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + phone_num));
			startActivity(phoneIntent);
			phoneDialog.cancel();
			break;
		}
	}
}
