/*
 * Side panel for the signed-in coach or venue account, chosen by the cached type value "c" for
 * coach and anything else for venue. Cached profile fields are shown at once. Three independent
 * requests then fill in today's order count, the service and collection totals with the bank-card
 * data, and the unread new-order badge. A broadcast receiver registered for the whole activity
 * lifetime re-fetches the profile after a card is bound. Each click sends the user to a page that
 * fits the account type or the loaded card data.
 */
package com.prilavex.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.activitys.BindCardActivity;
import com.prilavex.activitys.MyOrderActivity;
import com.prilavex.activitys.NewOrderActivity;
import com.prilavex.activitys.ReflectActivity;
import com.prilavex.activitys.VenueProjectListActivity;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 教练/场馆侧面
public class CoachSideActivity extends BaseActivity implements View.OnClickListener {

	private Resources res;
	private Context mContext;
	
	private ImageView coach_pic;
	private TextView tv_name,tv_type,tv_order_number,tv_server_number,tv_collected_number,tv_side_order_unread,type_setting;
	private TextView tv_title,tv_remind_tip;
	private String headImg,nickName,type;
	/**
	 * Stays null until the today-order request succeeds; it is passed on to the sport-side page.
	 */
	private String myUid,today_order_num; 			// 今日订单数
	/**
	 * Filled by getMyData. reflect() reads them to decide between binding a card and withdrawing.
	 */
	private String bankcard,cardholder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_side);
		initData();
		initUI();
		getData();
		//注册绑卡广播，收到后刷新资料
		IntentFilter filter = new IntentFilter("zzt.brocast.bindcard");
		registerReceiver(broadcastReceiver, filter);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the profile request is repeated, which reloads bankcard and cardholder so the
			// next withdraw tap sees the new card.
			getMyData();
		}
	};


	
	// 初始化数据
	private void initData() {
		res=getResources();
		mContext = this;
		// Values cached in shared preferences are used for the header before any network reply.
		headImg = SharedPreUtils.getString("headImg");
		nickName = SharedPreUtils.getString("nickName");
		type = SharedPreUtils.getString("type");
		myUid = SharedPreUtils.getString("uid");
	}
	
	// 初始化控件
	private void initUI(){
		tv_title = (TextView) findViewById(R.id.tv_title);
		type_setting=(TextView) findViewById(R.id.type_setting);
		tv_remind_tip=(TextView) findViewById(R.id.tv_remind_tip);
		
		coach_pic = (ImageView) findViewById(R.id.coach_pic);
		ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+headImg, coach_pic, 0);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(nickName); 
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_server_number = (TextView) findViewById(R.id.tv_server_number);
		tv_collected_number = (TextView) findViewById(R.id.tv_collected_number);
		tv_side_order_unread = (TextView) findViewById(R.id.tv_side_order_unread);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.type_setting).setOnClickListener(this);
		findViewById(R.id.tv_edit_info).setOnClickListener(this);
		findViewById(R.id.tv_new_order).setOnClickListener(this);
		findViewById(R.id.tv_my_order).setOnClickListener(this);
		findViewById(R.id.tv_my_sport_side).setOnClickListener(this);
		findViewById(R.id.tv_reflect).setOnClickListener(this);

		// "c" selects the coach labels; every other type, including a missing one, gets the venue
		// labels.
		if("c".equals(type)) {//教练侧面
			tv_title.setText(res.getString(R.string.str_coach_side));
			tv_type.setText(res.getString(R.string.str_coach));
			type_setting.setText(res.getString(R.string.str_course_info));
		} else {//场馆侧面
			tv_title.setText(res.getString(R.string.str_venue_side));
			tv_type.setText(res.getString(R.string.str_venue));
			type_setting.setText(res.getString(R.string.setting_venue_project));
		}
	}

	// 获取数据
	private void getData(){
		// The three requests are independent and their replies may arrive in any order; each
		// updates only its own views.
		todayOrderNum();
		getMyData();
		getUnreadNum();
	}
	
	// 通用获取我的具体资料，取相应数据
	private void getMyData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_MY_INFO;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject Info;
				try {
					Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							JSONObject result = Info.optJSONObject("result");
							// optString gives the text "null" for a JSON null, so both empty and
							// "null" are shown as 0 below.
							String servicenum = result.optString("cp_servicenum");
							String collectnum = result.optString("cp_collectnum");
							bankcard=result.optString("bankcard");
							cardholder=result.optString("cardholder");
							// 累计服务次数
							if (!TextUtils.isEmpty(servicenum) && !"null".equals(servicenum)) {
								tv_server_number.setText(servicenum);
							}else{
								tv_server_number.setText("0");
							}
							// 累计收藏人数
							if (!TextUtils.isEmpty(collectnum) && !"null".equals(collectnum)) {
								tv_collected_number.setText(collectnum);
							}else{
								tv_collected_number.setText("0");
							}

							// 判断用户填写资料是否完善
							String address = result.getString("address");
							if(!TextUtils.isEmpty(address) && !"null".equals(address)){
								tv_remind_tip.setVisibility(View.INVISIBLE);
							}else{
								tv_remind_tip.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A failed request leaves the views at their layout defaults or earlier values.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable arg3) {
			}
		});
	}

	// 今日订单
	private void todayOrderNum(){
		String url = Constants.HTTP_HOST + Constants.HTTP_ORDER_TODAY;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject Info;
				try {
					Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							// result is a plain count here, not an object; an empty or "null"
							// value becomes "0" for display and for toSportSide.
							String order_num = Info.getString("result");
							// 今日订单数
							if (!TextUtils.isEmpty(order_num) && !"null".equals(order_num)) {
								today_order_num = order_num;
							}else{
								today_order_num = "0";
							}
							tv_order_number.setText(today_order_num);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable arg3) {
			}
		});
	}

	//获取未读新订单数
	private void getUnreadNum(){
		String url = Constants.HTTP_HOST + Constants.HTTP_UNREAD_NUM;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		// This request also sends the cached city id, unlike the other two.
		params.put("city", SharedPreUtils.getString("cityId"));
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject Info;
				try {
					Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							JSONObject result=Info.optJSONObject("result");
							// optInt returns 0 when cmy is missing or not a number, which hides
							// the badge.
							int unread_cmy=result.optInt("cmy");
							if(unread_cmy>0){
								//显示未读标
								tv_side_order_unread.setVisibility(View.VISIBLE);
							}else{
								tv_side_order_unread.setVisibility(View.GONE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable arg3) {
			}
		});
	}

	// 编辑资料/账号设置
	private void toEditInfo(){
		Intent intent = new Intent();
		// Coach accounts edit through CoachSetInfoActivity; all other types go to
		// VenueSetInfoActivity.
		if("c".equals(type)){
			intent.setClass(mContext, CoachSetInfoActivity.class);
		}else{
			intent.setClass(mContext, VenueSetInfoActivity.class);
		}
		startActivity(intent);
	}

	// 新订单
	private void toNewOrderPage(){
		Intent intent = new Intent();
		intent.setClass(mContext, NewOrderActivity.class);
		startActivity(intent);
	}
	
	// 我的订单
	private void toMyOrderPage(){
		Intent intent = new Intent();
		intent.setClass(mContext, MyOrderActivity.class);
		startActivity(intent);
	}
	
	// 运动侧面
	private void toSportSide(){
		Intent intent = new Intent();
		intent.setClass(mContext, MySportSideActivity.class);
		// Passed even when the count has not loaded yet, in which case the extra is null.
		intent.putExtra("today_order_num", today_order_num);
		startActivity(intent);
	}
	//提现
	private void reflect() {
		Intent intent = new Intent();
		// If the profile has not loaded, or has no card, bankcard is null, empty or "null", so the
		// user is sent to bind a card first; otherwise the card data goes to the withdraw page.
		if(TextUtils.isEmpty(bankcard)||"null".equals(bankcard)){
			intent.setClass(mContext, BindCardActivity.class);
		}else{
			intent.putExtra("bankcard",bankcard);
			intent.putExtra("cardholder",cardholder);
			intent.setClass(mContext, ReflectActivity.class);
		}
		startActivity(intent);
	}
	//教练/场馆项目管理
	private void typeSetting(){
		Intent intent = new Intent();
		if("c".equals(type)){
			// Coaches manage courses; other account types manage venue projects.
			intent.setClass(this, CourseActivity.class);//教练课程
		}else{
			intent.setClass(this, VenueProjectListActivity.class);//场馆项目
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed in this switch are ignored.
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.type_setting://课程设置
				typeSetting();
				break;
			case R.id.tv_edit_info:
				toEditInfo();
				break;
			case R.id.tv_new_order:
				toNewOrderPage();
				break;
			case R.id.tv_my_order:
				toMyOrderPage();
				break;
			case R.id.tv_my_sport_side:
				toSportSide();
				break;
			case R.id.tv_reflect:
				reflect();
				break;
			default:
		}
	}
}
