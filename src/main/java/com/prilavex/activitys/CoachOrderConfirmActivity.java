/*
 * Confirms a coach booking before payment. Booking details arrive as string extras, and the user's
 * uid, mobile and nick name come from SharedPreUtils; initUI shows them and computes totalPrice.
 * The voucher row opens UsableVouchers for a result, and onActivityResult stores the chosen cashsn
 * and shows the reduced amount. submit posts the order and on success opens OrderPayActivity with
 * the returned order id, returning result 2 to the caller, while back returns 0.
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
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练预约确认页面
 */
public class CoachOrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	private Resources res;
	private String price;// 接收到的单价
	/**
	 * Duration times unit price, computed once in initUI; voucher discounts are shown on screen
	 * but never subtracted from this field.
	 */
	private float totalPrice;// 总价
	private String duration;// 健身时长
	private String address; // 选择运动的地址
	private String coachid;
	private String date;// 选择的时间
	private String coachName;
	private String myUid;
	private String mobile;// 联系人手机号码
	private TextView tv_cash;// 代金券
	private TextView tv_total_pay;// 实付款
	/**
	 * Voucher serial from UsableVouchers; it stays null until a voucher is chosen, and submit
	 * sends it only when it is non-empty.
	 */
	private String cashsn;
	private Context mContext;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_order_confirm);
		initData();
		initUI();
	}

	private void initData() {
		mContext = this;
		res = getResources();
		myUid = SharedPreUtils.getString("uid");
		mobile = SharedPreUtils.getString("mobile");
		nickName = SharedPreUtils.getString("nickName");
		Intent intent = getIntent();
		address = intent.getStringExtra("address");
		coachName = intent.getStringExtra("coachName");
		price = intent.getStringExtra("price");
		coachid = intent.getStringExtra("coachid");
		duration = intent.getStringExtra("duration");
		date = intent.getStringExtra("date");
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.ll_use_vouchers).setOnClickListener(this);

		TextView tv_coach = (TextView) findViewById(R.id.tv_coach);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		TextView tv_hours = (TextView) findViewById(R.id.tv_hours);
		TextView tv_price = (TextView) findViewById(R.id.tv_price);
		TextView tv_total = (TextView) findViewById(R.id.tv_total);
		tv_total_pay = (TextView) findViewById(R.id.tv_total_pay);
		TextView tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		tv_cash = (TextView) findViewById(R.id.tv_cash);

		tv_coach.setText(coachName);
		tv_date.setText(date);
		tv_hours.setText(duration);
		tv_price.setText(price + "元/小时");
		// duration must parse as an integer and price as a float, or valueOf throws
		// NumberFormatException. For duration "2" and price "150" the total is 300.0, shown as
		// "300.0元".
		totalPrice = Integer.valueOf(duration) * Float.valueOf(price);
		tv_total.setText(totalPrice + "元");
		tv_total_pay.setText(totalPrice + "元");
		tv_phone_num.setText("您的手机号码是：" + mobile);
	}

	// 代金卷
	private void useVoucher() {
		Intent intent = new Intent();
		intent.setClass(this, UsableVouchers.class);
		// The total is passed as a string such as "300.0", and 43 is the request code that
		// onActivityResult checks.
		intent.putExtra("totalPrice", totalPrice + "");
		startActivityForResult(intent, 43);
	}

	// 提交订单
	private void submit() {
		String url = Constants.HTTP_HOST + Constants.HTTP_ADD_COACH_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("coachid", coachid);
		params.put("addess", address);
		params.put("duration", duration);
		params.put("reservetime", date);
		// Without a chosen voucher, the cashsn key is left out of the request.
		if (!TextUtils.isEmpty(cashsn)) {
			params.put("cashsn", cashsn);
		}

		// The reservation name is the nick name when one is stored, otherwise the mobile number.
		if (!TextUtils.isEmpty(nickName)) {
			params.put("reservation", nickName);
		} else {
			params.put("reservation", mobile);
		}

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
									String orderId = Info.optString("result");
									// An empty or absent "result" leaves the screen open with no
									// message, even though the server returned code "0".
									if (!TextUtils.isEmpty(orderId)) {
										Intent intent = new Intent();
										intent.putExtra("type", "coach");
										intent.putExtra("orderId", orderId);
										intent.setClass(mContext,
												OrderPayActivity.class);
										startActivity(intent);
										// Result 2 lets the calling screen tell a submitted order
										// apart from a back press, which returns 0.
										setResult(2);
										finish();
									}

								} else {
									// On a non-zero code, the server's own "message" text is
									// shown.
									UIHelper.getInstance(mContext).ToastUtil(
											Info.getString("message"));
								}
							}
						} catch (JSONException e) {
							UIHelper.getInstance(mContext).ToastUtil(
									e.toString());
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(
								res.getString(R.string.submit_fail));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(0);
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

	// 使用代金卷回来的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only request code 43 with result code 44 and non-null data. For a total of 300.0
		// and a voucherPrice of "50" it shows "50.0元" and a payment of "250.0元".
		if (data != null && requestCode == 43 && resultCode == 44) {
			cashsn = data.getStringExtra("cashsn");
			float minprice = Float.valueOf(data.getStringExtra("voucherPrice"));
			tv_cash.setVisibility(View.VISIBLE);
			tv_cash.setText(minprice + "元");
			// Subtracts from the unchanged totalPrice, so picking another voucher replaces the
			// discount instead of stacking it.
			tv_total_pay.setText((totalPrice - minprice) + "元");
		}
	}
}
