/*
 * Shows one coach's profile inside CoachDetailActivity and lets the viewer act on it. After the
 * widgets are bound, the fragment takes the coach's uid from the host activity and the viewer's
 * uid from shared preferences. It then sends three asynchronous POSTs for the profile, the course
 * and the collect status, and each response fills its own widgets when it arrives. The order
 * button depends on two flags. isAuthentication comes from the profile response and hasPrice from
 * the course response, and showOrderBtn runs in both callbacks, so whichever response lands last
 * decides. Taps go through onClick; the collect, consult and order actions open LoginActivity when
 * the viewer uid is empty. A registered broadcast receiver reloads the viewer uid and the collect
 * state, and onDestroy unregisters it.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.prilavex.R;
import com.prilavex.activitys.ChatActivity;
import com.prilavex.activitys.CoachDetailActivity;
import com.prilavex.activitys.CoachOrderInfoActivity;
import com.prilavex.activitys.LoginActivity;
import com.prilavex.activitys.ScheduleDialogActivity;
import com.prilavex.beans.CoachBean;
import com.prilavex.beans.CourseBean;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.db.SportPrejctController;
import com.prilavex.picture.ImagePagerActivity;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for its layout views and for the phone dialog buttons, and
 * onClick dispatches by view id.
 */
public class Fragment_personal_info extends Fragment implements OnClickListener{
	
	/**
	 * Uid of the coach being shown; it comes from the host activity and is sent as "uid" for
	 * profile and course, and as "cuid" for collect calls.
	 */
	private String uid;
	/**
	 * Uid of the current viewer, read from shared preferences; an empty value is treated as not
	 * logged in by collectEvent, consultCoach, placeOrder and the share callback.
	 */
	private String myUid;
	private View rootView;
	private Context mContext;
	/**
	 * The host must be a CoachDetailActivity, because onCreateView casts getActivity() to it.
	 */
	private CoachDetailActivity activity;
	private Resources res;
	private String projectName;
	/**
	 * Schedule time string from the profile response, handed to ScheduleDialogActivity; it stays
	 * null until that response arrives.
	 */
	private String c_mytime;
	/**
	 * Replaced by the Gson result of the profile request; placeOrder reads its nickname.
	 */
	private CoachBean coachBean;
	/**
	 * Stays null until a course response with a result object arrives, and placeOrder checks for
	 * that.
	 */
	private CourseBean courseBean;
	/**
	 * The profile's mobile number, used as the phone fallback and to build the chat account.
	 */
	private String mobile;
	//界面控件
	private TextView tv_collecte;
	private TextView tv_share;
	private ImageView coach_pic;
	private ImageView iv_sex;
	private TextView tv_name;
	private RatingBar ratb_evaluation;
	private TextView tv_order_num;
	private TextView tv_schedule;
	private LinearLayout ll_photo_album;
	private TextView tv_nick_name;
	private ImageView iv_real_name;
	private TextView tv_per_sign;
	private TextView tv_sport_type;
	private TextView tv_price;
	private TextView tv_service_area;
	private TextView tv_service_process;
	private TextView tv_my_advantage;
	private TextView tv_coach_phone;
	private TextView tv_place_order;
	private TextView tv_title;
	
	/**
	 * Last collect state confirmed by the server; collectEvent uses it to choose between collect
	 * and cancel.
	 */
	private boolean beCollected = false;
	/**
	 * Both flags start false, so the order button stays disabled until both responses have set
	 * them to true.
	 */
	private boolean isAuthentication = false;
	private boolean hasPrice = false; // 是否有报价
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_personal_info, null);
		mContext = getActivity();
		activity = (CoachDetailActivity) getActivity();
		res = getResources();
		// Widgets must be bound before initData starts requests, because the response callbacks
		// write straight into them.
		initUI();
		initData();
		IntentFilter filter = new IntentFilter("zzt.brocast.login");
		// The receiver is registered on the activity context, and onDestroy removes it.
		mContext.registerReceiver(broadcastReceiver, filter);
		return rootView;
	}
	
	private void initData(){
		coachBean = new CoachBean();
		uid = activity.getUid();
		// The title view belongs to the host activity; the profile callback writes the nickname
		// into it and consultCoach reads it back.
		tv_title = activity.title();
		myUid = SharedPreUtils.getString("uid");
		// The three requests run concurrently, and their callbacks may complete in any order.
		getServiceData();// 获取教练服务信息
		getCourseData();//请求教练课程信息
		getCollectData();//获取收藏状态信息
	}
	
	/**
	 * When this broadcast arrives, the viewer uid may have changed, so it is reread before the
	 * collect status is queried again.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			myUid = SharedPreUtils.getString("uid");
			getCollectData();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * 判断是否显示下单按钮
	 */
	private void showOrderBtn() {
		// Example: the profile arrives authenticated while the course is still loading, so the
		// button is gray. The course then arrives with price "80.00", and the button turns red and
		// clickable.
		if (hasPrice && isAuthentication) {
			tv_place_order.setBackgroundResource(R.drawable.shape_red);
			tv_place_order.setClickable(true);
		} else {
			tv_place_order.setBackgroundResource(R.drawable.shape_gray_dark);
			// Turning off clickability stops taps on the gray button from reaching onClick and
			// placeOrder.
			tv_place_order.setClickable(false);
		}
	}
	
	/**
	 * 获取教练服务信息
	 */
	private void getServiceData(){
		// Both calls post "device" and the coach uid; only this request fills coachBean.
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_MY_INFO;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// The body is decoded with the platform default charset.
				String string = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if( Info != null ){
						// getString throws JSONException when "code" is absent, and that is caught
						// below. Any code other than "0" leaves the widgets unchanged.
						if(Info.getString("code").equals("0")){
							JSONObject result = Info.optJSONObject("result");
							coachBean =  gson.fromJson(result.toString(), CoachBean.class);
							//设置数据到ui控件
							tv_title.setText(coachBean.getNickname());
							tv_nick_name.setText(coachBean.getNickname());
							tv_name.setText(coachBean.getNickname());
							//请求头像
							ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + coachBean.getHeadimg(), coach_pic, 0);
							//设置性别
							if("1".equals(coachBean.getSex())){
								iv_sex.setImageResource(R.drawable.sex_man);
							}else{
								iv_sex.setImageResource(R.drawable.sex_woman);
							}
							//是否显示实名认证标示
							if(!"0".equals(coachBean.getC_authentication()) && "1".equals(coachBean.getStatus())){
								iv_real_name.setVisibility(View.VISIBLE);
								isAuthentication = true;
							} else {
								iv_real_name.setVisibility(View.GONE);
								isAuthentication = false;
							}
							//赋值星星数目
							if(!TextUtils.isEmpty(coachBean.getCp_praisestar())){
								// Only the first character is parsed, so "4.5" gives 4 stars and
								// "3" gives 3.
								Integer pstar = Integer.valueOf(coachBean.getCp_praisestar().substring(0, 1));
								ratb_evaluation.setRating(pstar);
							}
							//订单数赋值
							if(TextUtils.isEmpty(coachBean.getCp_ordernum())){//控制个数为0的时候显示
								tv_order_num.setText(0+"");
							}else{
								tv_order_num.setText(coachBean.getCp_ordernum());
							}
							//得到擅长的项目名字
							projectName = SportPrejctController.queryAreaByProjectId(coachBean.getC_myproject());
							//判断，并设置擅长项目名字
							if(!TextUtils.isEmpty(projectName)){
								tv_sport_type.setText(projectName);
							}
							//设置手机号码
							mobile = coachBean.getMobile();
							// The contact phone takes precedence, with mobile as the fallback.
							// callCoach later reads whatever this view shows.
							String contactPhone = coachBean.getCp_contactphone();
							if (!TextUtils.isEmpty(contactPhone)) {
								tv_coach_phone.setText(contactPhone);
							} else {
								tv_coach_phone.setText(mobile);
							}
							//获取日程安排开放时间
							c_mytime = coachBean.getC_mytime();
							// 显示预约
							showOrderBtn();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}	
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * 请求教练课程信息
	 */
	private void getCourseData(){
		// Posts the same parameters to the course endpoint; this request fills courseBean, the
		// price flag and the photo album.
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_COURSE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if( Info != null ){
						if(Info.getString("code").equals("0")){
							JSONObject result = Info.optJSONObject("result");
							// A missing result returns before showOrderBtn, so hasPrice stays
							// false.
							if(null == result){
								return;
							}
							courseBean = gson.fromJson(result.toString(), CourseBean.class);
								//设置数据到ui控件
							tv_per_sign.setText(courseBean.getSignature());
							// Province, city and area ids are turned into names by the local
							// database controllers.
							String province = ProvinceController.queryNameByProvinecId(courseBean.getProvince());
							String city = CityController.queryCityByCityId(courseBean.getCity());
							String area = AreaController.queryAreaByAreaId(courseBean.getArea());
							// Empty parts are skipped, with "-" before city and area. Example:
							// province P, no city, area A gives "P-A"; no province and city C
							// gives "-C".
							StringBuilder sb = new StringBuilder();
							if(!TextUtils.isEmpty(province)){
								sb.append(province);
							}
							if(!TextUtils.isEmpty(city)){
								sb.append("-").append(city);
							}
							if(!TextUtils.isEmpty(area)){
								sb.append("-").append(area);
							}
							tv_service_area.setText(sb.toString());
							tv_service_process.setText(courseBean.getC_course());
							tv_my_advantage.setText(courseBean.getC_advantage());
							// 获取报价，并判断
							if(TextUtils.isEmpty(courseBean.getPrice()) || "null".equals(courseBean.getPrice())  || "0.00".equals(courseBean.getPrice())){
								tv_price.setText("暂无报价");
								hasPrice = false;
							} else{
								tv_price.setText(courseBean.getPrice() + "元/小时");
								hasPrice = true;
							}
							// This first call updates the button before the images are parsed. If
							// parsing them throws, the call below is skipped, but the button state
							// is already correct.
							showOrderBtn();
							//获取到课程照片list
							if(courseBean.getImgs() != null){
								// imgs holds a JSON array string of paths, and each path is
								// prefixed with the host.
								JSONArray imgArray = new JSONArray(courseBean.getImgs());
								if(imgArray.length() > 0){
									ArrayList<String> urlList = new ArrayList<String>();
									for(int i = 0; i< imgArray.length(); i++){
										String image = imgArray.optString(i);
										urlList.add(Constants.HTTP_HOST + image);
									}
									// One thumbnail is added per URL, and every thumbnail shares
									// the whole list so the viewer can page through all of them.
									for (int i = 0; i < urlList.size(); i++) {
										addPhotoAlbum(urlList, i);
									}
								}
							}
							// 显示预约
							showOrderBtn();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}	
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * 获取收藏状态
	 */
	private void getCollectData(){
		// This calls equals on myUid, so it expects a non-null value from preferences. On the
		// coach's own profile no request is sent and the uncollected icon is shown.
		if(myUid.equals(uid)){
			Drawable drawable = res.getDrawable(R.drawable.ic_collecte_white);
			tv_collecte.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			beCollected = false;
		}else{
			String url = Constants.HTTP_HOST + Constants.HTTP_CHECK_COLLECTION;
			RequestParams params = new RequestParams();
			params.put("device", "android");
			// The viewer goes in "uid" and the coach in "cuid".
			params.put("uid", myUid);
			params.put("cuid", uid);
			HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					String string = new String(responseBody);
					try {
						JSONObject Info = new JSONObject(string);
						if( Info != null ){
							// This endpoint reports its state in "result", not "code": "1" means
							// collected, and "0" or any other value means uncollected.
							if(Info.getString("result").equals("0")){
								beCollected = false;
								Drawable drawable = res.getDrawable(R.drawable.ic_collecte_white);
								tv_collecte.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								tv_collecte.setText("收藏");
							} else if (Info.getString("result").equals("1")) {
								//收藏
								Drawable drawable = res.getDrawable(R.drawable.ic_collected);
								tv_collecte.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								beCollected = true;
								tv_collecte.setText("已收藏");
							} else {
								Drawable drawable = res.getDrawable(R.drawable.ic_collecte_white);
								tv_collecte.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								beCollected = false;
								tv_collecte.setText("收藏");
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			});	
		}
	}
	
	/**
	 * 收藏事件
	 */
	private void collectCoach() {
		// Marks the coach as collected for this viewer; collectEvent calls it only when
		// beCollected is false.
		String url = Constants.HTTP_HOST + Constants.HTTP_COLLECTION;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("cuid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								// On success the icon, text and flag switch to collected. Any
								// other code shows the server's "message" as a toast.
								if (Info.getString("code").equals("0")) {
									// 收藏
									Drawable drawable = res.getDrawable(R.drawable.ic_collected);
									tv_collecte.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
									tv_collecte.setText("已收藏");
									beCollected = true;
									UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.collect_success));
								} else {
									UIHelper.getInstance(mContext).ToastUtil(Info.getString("message"));
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.collect_fail));
					}
				});
	}

	/**
	 * 取消收藏
	 */
	private void cancleCollect() {
		// The reverse of collectCoach, with the same parameters; on success the view and flag
		// return to the uncollected state.
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_CANCLE_COLLECTION;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("cuid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								if (Info.getString("code").equals("0")) {
									Drawable drawable = res.getDrawable(R.drawable.ic_collecte_white);
									tv_collecte.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
									tv_collecte.setText("收藏");
									beCollected = false;
									UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.cancle_collect_success));
								} else {
									UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.cancle_collect_fail));
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.cancle_collect_fail));
					}
				});
	}
	
	/**
	 * 初始化ui
	 */
	private void initUI(){
		tv_collecte = (TextView) rootView.findViewById(R.id.tv_collecte);
		tv_share = (TextView) rootView.findViewById(R.id.tv_share);
		coach_pic = (ImageView) rootView.findViewById(R.id.coach_pic);
		iv_sex = (ImageView) rootView.findViewById(R.id.iv_sex);
		tv_name = (TextView) rootView.findViewById(R.id.tv_name);
		ratb_evaluation = (RatingBar) rootView.findViewById(R.id.ratb_evaluation);
		tv_order_num = (TextView) rootView.findViewById(R.id.tv_order_num);
		tv_schedule = (TextView) rootView.findViewById(R.id.tv_schedule);
		ll_photo_album = (LinearLayout) rootView.findViewById(R.id.ll_photo_album);
		tv_nick_name = (TextView) rootView.findViewById(R.id.tv_nick_name);
		iv_real_name = (ImageView) rootView.findViewById(R.id.iv_real_name);
		tv_per_sign = (TextView) rootView.findViewById(R.id.tv_per_sign);
		tv_sport_type = (TextView) rootView.findViewById(R.id.tv_sport_type);
		tv_price = (TextView) rootView.findViewById(R.id.tv_price);
		tv_service_area = (TextView) rootView.findViewById(R.id.tv_service_area);
		tv_service_process = (TextView) rootView.findViewById(R.id.tv_service_process);
		tv_my_advantage = (TextView) rootView.findViewById(R.id.tv_my_advantage);
		// The phone row and the consult button only get listeners, because nothing else reads
		// them.
		rootView.findViewById(R.id.ll_phone).setOnClickListener(this);
		tv_coach_phone = (TextView) rootView.findViewById(R.id.tv_coach_phone);
		rootView.findViewById(R.id.tv_consult).setOnClickListener(this);
		tv_place_order = (TextView) rootView.findViewById(R.id.tv_place_order);
		tv_place_order.setOnClickListener(this);
		tv_collecte.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_schedule.setOnClickListener(this);
	}
	
	/**
	 * 添加一张照片
	 * @param urlList
	 * @param position
	 */
	private void addPhotoAlbum( final ArrayList<String> urlList, final int position){
		// position indexes urlList; addPhotoAlbum is called once for each index from 0 to size
		// minus 1.
		String images = urlList.get(position);
		//设置图片大小
		int imgWidthHeight = DensityUtils.dp2px(mContext, R.dimen.coach_photo_width_height);
		int margin_right = DensityUtils.dp2px(mContext, R.dimen.photo_margin_right);
		LinearLayout.LayoutParams params;
		ImageView imageView = new ImageView(mContext);
		// The thumbnail is square, with a right margin that spaces it from the next one.
		params = new LinearLayout.LayoutParams(imgWidthHeight, imgWidthHeight);
		params.setMargins(0, 0, margin_right, 0);
		imageView.setLayoutParams(params);
		ImageLoaderUtil.DisplayImage(images, imageView, 0);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		// Thumbnails are appended in list order to the horizontal album row.
		ll_photo_album.addView(imageView);
		// 设置点击打开大图
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured per thumbnail, so each tap opens the pager at its own
				// image.
				imageBrower(position, urlList);
			}
		});
	}
	
	/**
	 * 打开大图
	 * @param position
	 * @param urls
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		// The pager receives the full URL list and the start index under these extra keys.
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	/**
	 * 显示日程安排
	 */
	private void showSchedule() {
		// 显示日程安排
		Intent intent = new Intent();
		intent.setClass(mContext, ScheduleDialogActivity.class);
		// c_mytime is null if the profile response has not yet arrived.
		intent.putExtra("myTime", c_mytime);
		startActivity(intent);
	}
	
	/**
	 * 收藏逻辑
	 */
	private void collectEvent() {
		// Without a viewer uid, the login screen opens instead; otherwise the action toggles from
		// the last confirmed state.
		if (TextUtils.isEmpty(myUid)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			if (beCollected) {
				cancleCollect();
			} else {
				collectCoach();
			}
		}
	}
	
	/**
	 * 分享事件
	 */
	private void shareEvent() {
		showShare();
	}
	
	/**
	 * 拨打电话
	 */
	private String phone_num;
	private Dialog phoneDialog;
	private TextView tv_phone;
	private void callCoach() {
		// The number is read from the view rather than from coachBean. An empty value or the
		// literal "null" means no dialog is shown.
		phone_num = tv_coach_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone_num) || "null".equals(phone_num)) {
			return;
		}
		phoneDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
		phoneDialog.setContentView(R.layout.dialog_call);
		tv_phone = (TextView) phoneDialog.findViewById(R.id.tv_phone_num);
		tv_phone.setText(phone_num);
		// The dialog's buttons are dispatched by their ids in this fragment's onClick.
		phoneDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		phoneDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		phoneDialog.show();
	}
	
	/**
	 * 教练咨询
	 */
	private void consultCoach() {
		if (TextUtils.isEmpty(myUid)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, ChatActivity.class);
			// The chat account is a fixed prefix plus the coach's mobile, and the chat title is
			// the nickname in the host title view.
			intent.putExtra("account", "zzt"+mobile);
			intent.putExtra("nickName", tv_title.getText().toString().trim());
			intent.putExtra("uid", uid);
			startActivity(intent);
		}
	}

	/**
	 * 下订单
	 */
	private void placeOrder() {
		if (TextUtils.isEmpty(myUid)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			// Login is checked first; after that, the order screen opens only once the course data
			// has loaded.
			if (courseBean == null) {
				UIHelper.getInstance(mContext).ToastUtil("教练课程信息不存在！");
				return;
			}
			Intent intent = new Intent();
			// Price and coach name are added only when non-empty; project_name can be null if the
			// profile lookup gave nothing.
			if(!TextUtils.isEmpty(courseBean.getPrice())){
				intent.putExtra("price", courseBean.getPrice());
			}
			intent.putExtra("coachid", uid);
			if(!TextUtils.isEmpty(coachBean.getNickname())){
				intent.putExtra("coachName", coachBean.getNickname());
			}
			intent.putExtra("project_name", projectName);
			intent.setClass(mContext, CoachOrderInfoActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// phoneDialog is set by callCoach, and these two ids exist only in that dialog.
			phoneDialog.cancel();
			break;
		case R.id.btnOK:
			// The CALL action dials directly rather than opening the dialer, which requires the
			// CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phone_num));
			startActivity(phoneIntent);
			phoneDialog.cancel();
			break;
		case R.id.tv_share:
			shareEvent();
			break;
		case R.id.tv_collecte:
			collectEvent();
			break;
		case R.id.tv_schedule:
			showSchedule();
			break;
		case R.id.ll_phone:
			callCoach();
			break;
		case R.id.tv_consult:
			consultCoach();
			break;
		case R.id.tv_place_order:
			placeOrder();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享成功后添加积分
	 */
	private void shareAddPoint() {
		// Posts the viewer uid, a type value and the coach uid as "added"; nothing in the response
		// changes the UI.
		String url = Constants.HTTP_HOST + Constants.HTTP_COLLECTION;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("type", "5");
		params.put("added", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								if (Info.getString("code").equals("0")) {
								} else {
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	
	private void showShare() {
		// ShareSDK is initialised before the share builder is created.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle("悦动馆");
		// The share text combines a fixed label, the shown coach name and, on a new line, the
		// advantage text, so it reflects whatever the responses have filled in.
		oks.setText("悦动馆教练 - " + tv_name.getText().toString() + "\n" +tv_my_advantage.getText().toString());
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				UIHelper.getInstance(mContext).ToastUtil("分享失败");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				UIHelper.getInstance(mContext).ToastUtil("分享成功");
				if (!TextUtils.isEmpty(myUid)) {
					shareAddPoint();
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				UIHelper.getInstance(mContext).ToastUtil("取消分享");
			}
		});
		// 启动分享GUI
		oks.show(mContext);
	}
}
