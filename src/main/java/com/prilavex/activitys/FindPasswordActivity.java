/*
 * Sets a new password for the mobile number passed in as the extra "mobile". submit trims and
 * checks the two fields, and postData sends the number and password without a uid. A reply with
 * code "0" shows a success toast and closes the screen; a non-zero code or a network failure shows
 * the failure toast.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.RexUtil;
import com.prilavex.utils.UIHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：验证码通过后，为手机号（extra "mobile"）设置新密码
 *
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private UIHelper instance;
	private Resources res;
	private String mobile;
	private EditText et_pwd, et_confirm_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		mContext = this;
		res = getResources();
		instance = UIHelper.getInstance(mContext);
		mobile = getIntent().getStringExtra("mobile");

		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	/**
	 * Checks run in order: empty new password, then RexUtil.checkPwd, then equality with the
	 * confirmation. The first failure shows a toast and nothing is sent. An empty confirmation
	 * with a valid password fails at the equality step.
	 */
	private void submit() {
		String pwd = et_pwd.getText().toString().trim();
		String confirm_pwd = et_confirm_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			instance.ToastUtil(res.getString(R.string.str_pwd_isempty));
		} else if (!RexUtil.checkPwd(pwd)) {
			instance.ToastUtil(res.getString(R.string.str_pwd_tip));
		} else if (!pwd.equals(confirm_pwd)) {
			instance.ToastUtil(res.getString(R.string.str_pwd_no_equal));
		} else {
			postData(pwd);
		}
	}

	private void postData(String pwd) {
		String url = Constants.HTTP_HOST + Constants.HTTP_FIND_PASSWORD;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// The account is named only by the mobile number read in onCreate; no uid is sent.
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject Info = new JSONObject(new String(responseBody));
							if (Info.getString("code").equals("0")) {
								instance.ToastUtil(res.getString(R.string.set_pwd_success));
								finish();
							} else {
								instance.ToastUtil(res.getString(R.string.set_pwd_fail));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						instance.ToastUtil(res.getString(R.string.set_pwd_fail));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_sure:
			submit();
			break;
		default:
			break;
		}
	}
}
