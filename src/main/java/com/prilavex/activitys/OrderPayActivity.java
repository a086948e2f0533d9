/*
 * Shows one order's name, price and state, and pays it through WeChat Pay. onCreate chooses the
 * lookup by type. Activity orders are searched page by page in the unpaid activity order list;
 * other types come from the order detail endpoint. Both lookups fill the same three TextViews.
 * Tapping pay asks the server for signed payment parameters for orderId and hands them to the
 * WeChat app through IWXAPI.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付：显示一张未付款的订单（extra "type" 为 coach、venue 或 activity，"orderId"），用微信支付付款。
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private Resources res;
	/**
	 * Read once in initData and sent with every request, as orderId is.
	 */
	private String uid;
	private String type;
	private String orderId;
	private TextView tv_order_name, tv_order_price, tv_order_state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		initData();
		initUI();
		// 活动订单只在活动订单列表里查得到，教练和场馆订单有详情接口。
		if ("activity".equals(type)) {
			// The search starts at page 1 and moves on through the pages from there.
			getActivityOrder(1);
		} else {
			getOrderDetail();
		}
	}

	private void initData() {
		mContext = this;
		res = getResources();
		uid = SharedPreUtils.getString("uid");
		// type decides both which lookup onCreate runs and how getOrderDetail builds the order
		// name.
		type = getIntent().getStringExtra("type");
		orderId = getIntent().getStringExtra("orderId");
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_pay).setOnClickListener(this);
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		((TextView) findViewById(R.id.tv_order_id)).setText(orderId);
	}

	// 教练、场馆订单
	private void getOrderDetail() {
		String url = Constants.HTTP_HOST + Constants.HTTP_ORDER_DETAIL;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("orderid", orderId);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject Info = new JSONObject(new String(responseBody));
							if (Info.getString("code").equals("0")) {
								JSONObject result = Info.getJSONObject("result");
								// 场馆订单的 nickname 是场馆名，教练订单的是预约人。
								if ("venue".equals(type)) {
									tv_order_name.setText(result.getString("nickname") + " "
											+ result.getString("projectname"));
								} else {
									tv_order_name.setText(result.getString("projectname"));
								}
								// The price text wraps the server's finalprice string as it comes,
								// so "88.00" shows as ￥88.00元.
								tv_order_price.setText("￥" + result.getString("finalprice") + "元");
								String state = result.getString("status");
								// Status "1" is unpaid and "2" is paid. Every other value shows as
								// cancelled.
								if ("1".equals(state)) {
									tv_order_state.setText(res.getString(R.string.not_paying));
								} else if ("2".equals(state)) {
									tv_order_state.setText(res.getString(R.string.payment_has_been));
								} else {
									tv_order_state.setText(res.getString(R.string.has_been_cancelled));
								}
							} else {
								// A non-zero code shows the server's own message text.
								UIHelper.getInstance(mContext).ToastUtil(Info.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure leaves the name, price and state empty, with no message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	// 活动订单：在未付款的活动订单中逐页找这一单
	private void getActivityOrder(final int page) {
		String url = Constants.HTTP_HOST + Constants.HTTP_ACTIVITY_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		// Only rows with status 1 are requested, so the order is found only while it has that
		// status; otherwise its views stay blank.
		params.put("status", "1");
		params.put("page", page + "");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject Info = new JSONObject(new String(responseBody));
							if (Info.getString("code").equals("0")) {
								JSONObject result = Info.getJSONObject("result");
								JSONArray inforow = result.getJSONArray("inforow");
								for (int i = 0; i < inforow.length(); i++) {
									JSONObject row = inforow.getJSONObject(i);
									// The first row with a matching orderid fills the views and
									// ends the search. Its state is set to unpaid because the
									// query asked only for status 1.
									if (row.getString("orderid").equals(orderId)) {
										tv_order_name.setText(row.getString("title"));
										tv_order_price.setText("￥" + row.getString("finalprice") + "元");
										tv_order_state.setText(res.getString(R.string.not_paying));
										return;
									}
								}
								// Fetches the next page only while number exceeds page times
								// pagesize. With number 25 and pagesize 10, page 1 goes on (25 >
								// 10), page 2 goes on (25 > 20) and page 3 stops (25 > 30 is
								// false). Each page is a new request sent from the previous page's
								// reply, so pages load one after another.
								if (Integer.valueOf(result.getString("number")) > page
										* Integer.valueOf(result.getString("pagesize"))) {
									getActivityOrder(page + 1);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	// 向服务器取这一单的微信支付参数，交给微信付款
	private void pay() {
		String url = Constants.HTTP_HOST + Constants.HTTP_WX_PAY;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("orderid", orderId);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject Info = new JSONObject(new String(responseBody));
							// Each PayReq field is copied from the key of the same name in result.
							// A missing key throws JSONException, and nothing is sent.
							if (Info.getString("code").equals("0")) {
								JSONObject result = Info.getJSONObject("result");
								PayReq req = new PayReq();
								req.appId = result.getString("appid");
								req.partnerId = result.getString("partnerid");
								req.prepayId = result.getString("prepayid");
								req.packageValue = result.getString("package");
								req.nonceStr = result.getString("noncestr");
								req.timeStamp = result.getString("timestamp");
								req.sign = result.getString("sign");
								// The API is created and registered with the appid taken from this
								// reply, so the app id comes from the server on each payment.
								IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId);
								api.registerApp(req.appId);
								// 请求发不出去（没有微信）时订单仍未付款。
								if (!api.sendReq(req)) {
									UIHelper.getInstance(mContext).ToastUtil(R.string.order_pay_not_done);
								}
							} else {
								UIHelper.getInstance(mContext).ToastUtil(Info.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only a failure to get the payment parameters shows a toast here. This
						// class does not handle the payment's outcome and never changes the state
						// text after paying.
						UIHelper.getInstance(mContext).ToastUtil(R.string.order_pay_not_done);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_pay:
			pay();
			break;
		default:
			break;
		}
	}
}
