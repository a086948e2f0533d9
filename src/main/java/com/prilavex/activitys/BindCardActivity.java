/*
 * Lets the signed-in user bind a bank card: the back and next-step views route through onClick,
 * nextStep checks that the holder name and card number are non-empty after trimming, and bindCard
 * posts them with the stored uid. A server code of "0" shows a success toast, broadcasts
 * "zzt.brocast.bindcard" and closes the screen. Any other code or a network failure leaves the
 * user on the screen with a failure toast.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
 * 绑定银行卡页面
 */
public class BindCardActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_card_holder;
	private EditText et_card_num;
	/**
	 * Trimmed inputs copied in nextStep and read by bindCard; they hold whatever values last
	 * passed validation.
	 */
	private String card_holder;
	private String card_num;
	private Resources res;
	private UIHelper instance;
	private Context mContext;
	/**
	 * Read once in initData from SharedPreUtils, so a login that happens while this screen is open
	 * is not picked up.
	 */
	private String myUid;
	private RelativeLayout progress_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card);
		initData();
		initUI();
	}

	private void initData() {
		instance = UIHelper.getInstance(this);
		res = getResources();
		mContext = this;
		myUid = SharedPreUtils.getString("uid");
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		et_card_holder = (EditText) findViewById(R.id.et_card_holder);
		et_card_num = (EditText) findViewById(R.id.et_card_num);
		findViewById(R.id.tv_next_step).setOnClickListener(this);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
	}

	/**
	 * Checks the holder first, so when both fields are blank only the holder-empty toast appears;
	 * because of trim, whitespace-only input counts as empty.
	 */
	private void nextStep() {
		card_holder = et_card_holder.getText().toString().trim();
		card_num = et_card_num.getText().toString().trim();
		if (TextUtils.isEmpty(card_holder)) {
			instance.ToastUtil(res.getString(R.string.cardholder_name_isempty));
		} else if (TextUtils.isEmpty(card_num)) {
			instance.ToastUtil(res.getString(R.string.bank_card_number_isempty));
		} else {
			bindCard();
		}

	}

	private void bindCard() {
		// Shows the progress overlay before the request; both callbacks hide it again, including
		// the success path that later fails to parse.
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST + Constants.HTTP_BIND_BANKCARD;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("cardholder", card_holder);
		params.put("bankcard", card_num);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						progress_layout.setVisibility(View.GONE);
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								// The server result is the string field "code"; a missing field
								// throws JSONException, which is only printed, so no toast
								// appears.
								if (Info.getString("code").equals("0")) {
									instance.ToastUtil(res
											.getString(R.string.bind_success));
									// Tells registered receivers that a card is bound before this
									// screen closes.
									Intent intent = new Intent("zzt.brocast.bindcard");
									sendBroadcast(intent);
									finish();
								} else {
									instance.ToastUtil(res
											.getString(R.string.bind_fail));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						instance.ToastUtil(res.getString(R.string.bind_fail));
						progress_layout.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_next_step:
			nextStep();
			break;
		default:
			break;
		}
	}
}
