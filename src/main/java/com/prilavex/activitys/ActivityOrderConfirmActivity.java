/*
 * Shows an order confirmation screen for an activity, taking the activity name, price, id and
 * start/end timestamps from the launching intent and the user's id and mobile number from shared
 * preferences. initData must run before initUI because the views are filled from those fields.
 * Choosing a voucher opens UsableVouchers with request code 43, and a returned result code 44
 * stores the voucher serial and shows the reduced amount. Submitting posts the user, activity and
 * voucher serial; a success code opens OrderPayActivity with the returned order id and closes this
 * screen.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动确认订单
 * 
 */
public class ActivityOrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_voucher_name;
	private TextView tv_total_pay;
	/**
	 * Stays null until onActivityResult receives a voucher, so submit sends it unset when no
	 * voucher was chosen.
	 */
	private String cashsn;
	private Context mContext;
	private Resources res;

	/* bundle里面数据 */
	private String activityName;
	private String aid;
	private float totalPrice;
	
	private String startdate;
	private String enddate;
	
	private String mobile;
	private String myUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_order_confirm);
		initData();
		initUI();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		mContext = this;
		res = getResources();
		
		//获取用户信息
		myUid = SharedPreUtils.getString("uid");
		mobile = SharedPreUtils.getString("mobile");
		
		/* 获取Bundle中数据 */
		Intent intent = getIntent();
		activityName = intent.getStringExtra("activityName");
		// A missing or non-numeric price extra makes Float.valueOf throw here, so the caller must
		// pass the price as a numeric string.
		totalPrice = Float.valueOf(intent.getStringExtra("price"));
		aid = intent.getStringExtra("aid");
		startdate =intent.getStringExtra("startdate");
		enddate = intent.getStringExtra("enddate");
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.ll_use_vouchers).setOnClickListener(this);

		/* 初始化控件 */
		TextView tv_coach = (TextView) findViewById(R.id.tv_coach);
		TextView tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		TextView tv_end_date = (TextView) findViewById(R.id.tv_end_date);
		TextView tv_total = (TextView) findViewById(R.id.tv_total);
		tv_voucher_name = (TextView) findViewById(R.id.tv_voucher_name);
		tv_total_pay = (TextView) findViewById(R.id.tv_total_pay);
		TextView tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);

		tv_coach.setText(activityName);
		// Appending "000" turns a seconds timestamp into milliseconds, e.g. "1500000000" becomes
		// 1500000000000 before formatting.
		tv_start_date.setText(DateTimeUtil.formatDateD(Long.parseLong(startdate + "000")));
		tv_end_date.setText(DateTimeUtil.formatDateD(Long.parseLong(enddate + "000")));
		// Float concatenation shows one decimal at least, e.g. a price of 50 displays as "50.0元".
		tv_total.setText(totalPrice + "元");
		tv_total_pay.setText(totalPrice + "元");
		tv_phone_num.setText("您的手机号码是：" + mobile);
	}

	/*
	 * 使用代金券
	 */
	private void useVoucher() {
		Intent intent = new Intent();
		intent.setClass(this, UsableVouchers.class);
		// The total goes to the voucher list as a string, e.g. "50.0".
		intent.putExtra("totalPrice", totalPrice + "");
		startActivityForResult(intent, 43);
	}

	/**
	 * 确认提交按钮
	 */
	private void submit() {
		String url = Constants.HTTP_HOST + Constants.HTTP_ADD_ACTIVITY_ORDER;

		RequestParams params = new RequestParams();
		params.put("device", "android");// 设备类型
		params.put("uid", myUid);// 用户id
		params.put("activityid", aid);// 活动id
		params.put("cashsn", cashsn);// 代金券

		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(response);
							if (Info != null) {
								// Code "0" means the order was created; any other code shows the
								// server's message instead, and an empty result leaves this screen
								// open with no feedback.
								if (Info.getString("code").equals("0")) {
									String orderId=Info.optString("result");
									
									if(!TextUtils.isEmpty(orderId)){
										Intent intent=new Intent();
										intent.putExtra("type","activity");
										intent.putExtra("orderId",orderId);
										intent.setClass(mContext, OrderPayActivity.class);
										startActivity(intent);
										finish();
									}

								} else {
									UIHelper.getInstance(mContext).ToastUtil(Info.getString("message"));
								}
							}
						} catch (JSONException e) {
							UIHelper.getInstance(mContext).ToastUtil(e.toString());
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// Every transport or HTTP failure shows the same generic submit-failed
						// text.
						UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.submit_fail));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_use_vouchers:
			useVoucher();
			break;
		case R.id.tv_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data leaves the current voucher and displayed total unchanged.
		if (data != null) {
			if (requestCode == 43
					&& resultCode == 44) {
				cashsn = data.getStringExtra("cashsn");
				float minprice = Float.valueOf(data.getStringExtra("voucherPrice"));
				tv_voucher_name.setText("代金券抵用" + minprice + "元");
				// The payable amount is always derived from the original totalPrice, e.g. 50.0 -
				// 20.0 shows "30.0元", so choosing another voucher replaces the earlier discount
				// rather than stacking it.
				tv_total_pay.setText((totalPrice - minprice) + "元");
			}
		}
	}
}
