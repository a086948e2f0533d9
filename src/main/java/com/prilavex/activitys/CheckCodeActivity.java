/*
 * Verifies an SMS code for the mobile number passed in the "mobile" extra. Tapping the get-code
 * view asks the server to send a code and, on code "0", starts a 60-second TimeCount that keeps
 * that view disabled and shows the seconds left. useCode sends the typed code and, once the server
 * accepts it, opens FindPasswordActivity with the same mobile and closes this screen. The timer is
 * state shared by the request callback, its own tick handlers and onDestroy.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.UIHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码
 */
public class CheckCodeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_get_code;
	private EditText et_message_code;
	private String mobile;
	private Resources res;
	private Context mContext;
	private UIHelper instance;
	/**
	 * Created once in onCreate with 60000 ms in total and 1000 ms between ticks.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_code);
		res = getResources();
		mContext = this;
		instance = UIHelper.getInstance(this);
		timeCount = new TimeCount(60000, 1000);
		mobile = getIntent().getStringExtra("mobile");
		initUI();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer no longer updates tv_get_code after the screen is gone.
		timeCount.cancel();
		super.onDestroy();
	}

	private void initUI() {
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		et_message_code = (EditText) findViewById(R.id.et_message_code);
		tv_get_code.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
	}

	// 获取验证码
	private void getCode() {
		// The send request goes to the forget-password endpoint and carries only the device and
		// the mobile number.
		String url = Constants.HTTP_HOST + Constants.HTTP_FORGET_PASSWORD;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("mobile", mobile);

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
									// The countdown starts only after the server confirms the
									// send, so a failed request leaves the view clickable.
									timeCount.start();
								} else {
									instance.ToastUtil(res
											.getString(R.string.send_message_code_fail));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						instance.ToastUtil(res
								.getString(R.string.send_message_code_fail));
					}
				});
	}

	// 立即使用code
	private void useCode() {
		final String code = et_message_code.getText().toString().trim();
		// A blank or whitespace-only code is rejected locally, without a request.
		if (TextUtils.isEmpty(code)) {
			instance.ToastUtil(res.getString(R.string.message_code_isempty));
			return;
		}
		String url = Constants.HTTP_HOST + Constants.HTTP_USE_CODE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// The server checks the code against the mobile number sent as "param" under the
		// "usemobilecode" type.
		params.put("type", "usemobilecode");
		params.put("param", mobile);
		params.put("code", code);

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
									Intent intent = new Intent(mContext,
											FindPasswordActivity.class);
									// Passes the verified number on to FindPasswordActivity;
									// finish() then drops this screen from the back stack.
									intent.putExtra("mobile", mobile);
									startActivity(intent);
									finish();
								} else {
									instance.ToastUtil(res
											.getString(R.string.message_code_iserror));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						instance.ToastUtil("网络连接失败，请稍后重试");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_get_code:
			getCode();
			break;
		case R.id.tv_next:
			useCode();
			break;
		default:
			break;
		}
	}

	/********************************** 获取验证码倒计时显示时间60秒 **************************************************/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Runs once when the 60 seconds are up and unlocks the view for another request.
			tv_get_code.setText(res.getString(R.string.again_get_code));
			tv_get_code.setEnabled(true);
			tv_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left, truncated: 45300 ms shows "45秒后可重新发送". Disabling on every
			// tick keeps the view locked while the count runs.
			tv_get_code.setText(millisUntilFinished / 1000 + "秒后可重新发送");
			tv_get_code.setEnabled(false);
			tv_get_code.setClickable(false);
		}
	}
}
