/*
 * Sends the user's feedback text to the server with the stored uid, and closes the screen once the
 * server replies with code "0". Empty or whitespace-only text is stopped with a toast before any
 * request. A different code, an unparseable reply or a network failure shows the failure toast and
 * keeps the typed text for another try.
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
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private UIHelper instance;
	private Resources res;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;
		res = getResources();
		instance = UIHelper.getInstance(mContext);

		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private void submit() {
		// Trimmed first, so a message made only of spaces counts as empty.
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			instance.ToastUtil(res.getString(R.string.feedback_isempty));
			return;
		}
		String url = Constants.HTTP_HOST + Constants.HTTP_FEED_BACK;
		RequestParams params = new RequestParams();
		// Each request sends device "android" along with the user's id from SharedPreUtils.
		params.put("device", "android");
		params.put("uid", SharedPreUtils.getString("uid"));
		params.put("info", content);
		// 1 = 意见反馈（主页的吐槽为 2）
		params.put("type", "1");
		// Both outcomes come back through the handler; submit returns as soon as the request is
		// posted.
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// A reply with no "code" throws JSONException and is treated as a
							// failure, the same as a non-zero code.
							JSONObject Info = new JSONObject(new String(responseBody));
							if (Info.getString("code").equals("0")) {
								instance.ToastUtil(res.getString(R.string.feedback_success));
								finish();
							} else {
								instance.ToastUtil(res.getString(R.string.feedback_fail));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							instance.ToastUtil(res.getString(R.string.feedback_fail));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						instance.ToastUtil(res.getString(R.string.feedback_fail));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		default:
			break;
		}
	}
}
