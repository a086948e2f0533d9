/*
 * Shows the details of one coach order. onCreate runs initData, initUI and getData in that order.
 * initData reads the user id from shared preferences and the order id from the launching intent.
 * initUI binds the views and shows the order id at once. getData posts both ids to the
 * order-detail endpoint and fills the other views from the reply. The order matters because initUI
 * prints orderId, and the reply handler writes into views that initUI must already have bound.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练订单详情
 * 
 */
public class CoachOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_order_detail);
		initData();
		initUI();
		getData();
	}

	private Context mContext;
	private String uid;
	private String orderId;

	/**
	 * res must be set here because the status labels and the error toasts in the network callbacks
	 * both read from it.
	 */
	private void initData() {
		mContext = this;
		res = getResources();
		uid = SharedPreUtils.getString("uid");
		orderId = getIntent().getStringExtra("orderId");
	}

	private TextView tv_order_id, tv_reserve_person, tv_traning_curse,
			tv_traning_address, tv_traning_hours, tv_standard_price,
			tv_real_price, tv_order_state;
	private Resources res;

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_reserve_person = (TextView) findViewById(R.id.tv_reserve_person);
		tv_traning_curse = (TextView) findViewById(R.id.tv_traning_curse);
		tv_traning_address = (TextView) findViewById(R.id.tv_traning_address);
		tv_traning_hours = (TextView) findViewById(R.id.tv_traning_hours);
		tv_standard_price = (TextView) findViewById(R.id.tv_standard_price);
		tv_real_price = (TextView) findViewById(R.id.tv_real_price);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);

		// The order id comes from the intent, so it is shown even if the request later fails.
		tv_order_id.setText(orderId);
	}

	private void getData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_ORDER_DETAIL;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("orderid", orderId);
		// The handler runs after the request completes. If the reply's code is not "0", or it has
		// no result object, every field but the order id stays blank and no message is shown.
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null
									&& Info.getString("code")
											.equals("0")) {
								JSONObject result = Info.optJSONObject("result");
								if (result != null) {
									//学员昵称
									String nickname = result.getString("nickname");
									//学员用户名
									String username = result.getString("username");
									// The nickname is preferred, then the username. An empty value
									// or the literal text "null" counts as missing, and if both
									// are missing the field is cleared.
									if (TextUtils.isEmpty(nickname) || "null".equals(nickname)) {
										if (TextUtils.isEmpty(username) || "null".equals(username)) {
											tv_reserve_person.setText("");
										}else {
											tv_reserve_person.setText(username);
										}
									}else {
										tv_reserve_person.setText(nickname);
									}
									
									//训练课程
									tv_traning_curse.setText(result.getString("projectname"));
									//训练地点
									tv_traning_address.setText(result.getString("addres"));
									//训练时长
									tv_traning_hours.setText(result.getString("duration")+"小时");
									//标准价格
									tv_standard_price.setText("￥"+result.getString("standard")+"元/小时");
									//实际支付
									String real_money = "￥"+result.getString("finalprice")+"元";
									//优惠金额
									String cashmoney = result.getString("cash");
									// Only the exact string "0.00" leaves out the voucher note.
									// For example, finalprice "90.00" with cash "10.00" shows
									// "￥90.00元  （使用10.00元代金券）".
									if ("0.00".equals(cashmoney)) {
										tv_real_price.setText(real_money);
									}else {
										tv_real_price.setText(real_money+"  （使用"+cashmoney+"元代金券）");
									}
									
									//状态
									String state = result.getString("status");
									// Status "1" is shown as unpaid and "2" as paid. Any other
									// value is shown as cancelled.
									if ("1".equals(state)) {
										//未支付
										tv_order_state.setText(res.getString(R.string.not_paying));
									}else if("2".equals(state)){
										//已支付
										tv_order_state.setText(res.getString(R.string.payment_has_been));
									}else {
										//已取消
										tv_order_state.setText(res.getString(R.string.has_been_cancelled));
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not JSON, or a key missing for getString, lands here.
							// Fields filled before the failing key keep their text.
							Toast.makeText(mContext, res.getString(R.string.loadingError), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network or HTTP errors only show a toast, and the screen keeps just the
						// order id.
						Toast.makeText(mContext, res.getString(R.string.loadFail), Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
