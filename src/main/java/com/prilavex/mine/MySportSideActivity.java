/*
 * Shows the signed-in user's sport-side summary. Name, phone, avatar and today's order count come
 * from stored preferences and the launching intent. Service count, favorite count, income, sex,
 * age and four star ratings come from two POST requests. onCreate must run initData, then initUI
 * (which calls setData), then getData: setData reads fields filled by initData, and the request
 * callbacks write to views bound in initUI. Both requests send the same device and uid parameters
 * and share one progress overlay, which each request shows when it starts and hides on success or
 * failure.
 */
package com.prilavex.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MySportSideActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_remind_tip;
	private TextView tv_name;
	private TextView tv_age;
	private TextView tv_phone_num;
	private TextView tv_order_number;//今日预约
	private TextView tv_server_number;//服务
	private TextView tv_been_collected_number;//被收藏
	private TextView tv_today_income;
	private TextView tv_history_income;
	private ImageView coach_pic;
	private ImageView iv_sex;
	private RatingBar ratb_evaluation,ratb_quality_service,ratb_service_content,ratb_service_attitude;
	private RelativeLayout progress_layout;
	
	private Context mContext;
	private String headImg;
	private String nickName;
	private String mobile;
	/**
	 * Comes from the launching screen as an intent extra rather than from a request; setData turns
	 * a missing value into "0".
	 */
	private String today_order_num;
	/**
	 * Read from preferences in initData and sent as the uid parameter of both requests.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sport_side);

		initData();
		initUI();
		getData();
	}

	/**初始化变量 ：初始化控件时用 */
	private void initUI() {
		tv_remind_tip = (TextView) findViewById(R.id.tv_remind_tip);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_server_number = (TextView)findViewById(R.id.tv_server_number);
		tv_been_collected_number = (TextView) findViewById(R.id.tv_been_collected_number);
		tv_today_income = (TextView)findViewById(R.id.tv_today_income);
		tv_history_income = (TextView)findViewById(R.id.tv_history_income);
		coach_pic = (ImageView) findViewById(R.id.coach_pic);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		ratb_evaluation = (RatingBar)findViewById(R.id.ratb_evaluation);
		ratb_quality_service = (RatingBar)findViewById(R.id.ratb_quality_service);
		ratb_service_content = (RatingBar)findViewById(R.id.ratb_service_content);
		ratb_service_attitude = (RatingBar)findViewById(R.id.ratb_service_attitude);
		findViewById(R.id.iv_back).setOnClickListener(this);

		progress_layout = (RelativeLayout)findViewById(R.id.progress_layout);
		
		setData();
	}

	/**初始化变量 ：当变量赋值时用 */
	private void initData() {
		// Kept so the HttpClientUtil calls can pass this activity as their context.
		mContext = this ;
		
		// getStringExtra gives null when the launcher did not add this extra; setData handles that
		// case.
		today_order_num = getIntent().getStringExtra("today_order_num");
		
		uid = SharedPreUtils.getString("uid") ; 
		nickName = SharedPreUtils.getString("nickName") ;
		headImg = SharedPreUtils.getString("headImg") ;
		mobile = SharedPreUtils.getString("mobile");
	}
	
	/**设置界面数据*/
	private void setData(){
		tv_name.setText(nickName);
		tv_phone_num.setText(mobile);
		// A missing extra, an empty string and the literal text "null" are all shown as "0". For
		// example, with no extra the value is null, TextUtils.isEmpty(null) is true, and the view
		// shows "0".
		if(TextUtils.isEmpty( today_order_num) || "null".equals(today_order_num)){
			today_order_num = "0" ;
		}
		tv_order_number.setText(today_order_num);
		
		// The avatar URL is the host constant followed by the stored headImg path.
		ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+headImg, coach_pic, 0);
	}
	
	
	/**绑定数据 ：当数据先请求后赋值时用 */
	private void getData() {
		// Both requests are sent one after the other without waiting, so their callbacks may
		// arrive in either order.
		getMyData();
		todayTotal();; 
	}
	
	/**网络请求数据*/
	private void getMyData(){
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST+Constants.HTTP_GET_MY_INFO;
		
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				progress_layout.setVisibility(View.GONE);
				// The body is decoded with the platform default charset.
				String string = new String(responseBody);
				JSONObject Info ;
				try {
					Info = new JSONObject(string);
					// Views are updated only when code is "0"; any other code leaves them as the
					// layout set them. A parse error or a missing key jumps to the catch block,
					// which only prints the trace.
					if(Info != null && Info.getString("code").equals("0")){
						JSONObject result = Info.optJSONObject("result");
						String servicenum = result.getString("cp_servicenum"); //服务数
						String collectnum = result.getString("cp_collectnum"); //被收藏
						String history_income = result.getString("total"); //历史收益
						String sex = result.getString("sex"); //性别
						String age = result.getString("age"); //年龄
						
						String qualitystar = result.getString("cp_qualitystar"); //服务质量
						String contentstar = result.getString("cp_contentstar"); //服务内容
						String attitudestar = result.getString("cp_attitudestar"); //服务态度
						String praisestar = result.getString("cp_praisestar"); //综合评分
						
						// The server may send an empty value or the text "null"; both show as "0",
						// while "12" shows as "12".
						if( TextUtils.isEmpty(servicenum) || "null".equals(servicenum)){
							tv_server_number.setText("0");
						}else{
							tv_server_number.setText(servicenum);
						}
						if( TextUtils.isEmpty(collectnum) || "null".equals(collectnum)){
							tv_been_collected_number.setText("0");
						}else{
							tv_been_collected_number.setText(collectnum);
						}
						
						// Unlike the counts, history income is shown exactly as received, with no
						// fallback.
						tv_history_income.setText(history_income);
						
						// Only "2" selects the woman icon; any other value, such as "1", shows the
						// man icon.
						if("2".equals(sex)){ //女
							iv_sex.setImageResource(R.drawable.sex_woman);
						}else{
							iv_sex.setImageResource(R.drawable.sex_man);
						}
						// The unit is appended to the raw value, so "25" is shown as "25岁".
						tv_age.setText(age + "岁");
						
						// Empty or "null" ratings become "0" so Float.valueOf below always gets a
						// number: "null" gives 0.0 stars, and "4.5" gives 4.5.
						if( TextUtils.isEmpty(praisestar) || "null".equals(praisestar)){
							praisestar = "0";
						}
						if( TextUtils.isEmpty(qualitystar) || "null".equals(qualitystar)){
							qualitystar = "0";
						}
						if( TextUtils.isEmpty(contentstar) || "null".equals(contentstar)){
							contentstar = "0";
						}
						if( TextUtils.isEmpty(attitudestar) || "null".equals(attitudestar)){
							attitudestar = "0";
						}
						
						ratb_evaluation.setRating(Float.valueOf(praisestar));
						ratb_quality_service.setRating(Float.valueOf(qualitystar));
						ratb_service_content.setRating(Float.valueOf(contentstar));
						ratb_service_attitude.setRating(Float.valueOf(attitudestar));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// On failure only the overlay is hidden; the income and rating views keep whatever
				// they showed before.
				progress_layout.setVisibility(View.GONE);
			}
		});
	}
	
	/**网络请求数据，今日收益 */
	private void todayTotal(){
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST+Constants.HTTP_TODAY_INCOME;
		
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				progress_layout.setVisibility(View.GONE);
				String string = new String(responseBody);
				JSONObject Info ;
				try {
					Info = new JSONObject(string);
					if(Info != null && Info.getString("code").equals("0")){
						
						// Here result is a single value, not an object as in getMyData.
						String today_income = Info.getString("result"); //今日收益
						
						if( TextUtils.isEmpty(today_income) || "null".equals(today_income)){
							tv_today_income.setText("0");
						}else{
							tv_today_income.setText(today_income);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				progress_layout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back icon has this listener registered in initUI, so it is the only case
		// handled.
		switch (v.getId()) {
		case R.id.iv_back : 
			finish();
			break;
		}
	}
}
