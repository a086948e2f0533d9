/*
 * Shows one static content page: the page id and title arrive as intent extras, the id is posted
 * to the static-page endpoint, and a reply with code "0" fills the heading from
 * result.onerow.title and the body from its HTML info field. initData runs before initUI, which
 * displays the title. getData runs last, because its callbacks write into the views that initUI
 * looks up.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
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

public class StaticPageActivity extends BaseActivity implements View.OnClickListener{
	private Resources res;
	private Context mContext;
	private ProgressBar progressBar;
	private TextView tv_content_tit;
	private String staticId;
	private String title;
	/** 内容 */
	private TextView tv_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_page);
		initData();
		initUI();
		getData();
	}
	 
	private void initData() {
		res = getResources();
		mContext = this;
		Intent i = getIntent();
		staticId = i.getStringExtra("staticId");
		Log.e("staticId",staticId);
		title = i.getStringExtra("staticTitle");
	}
	private void initUI() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The back arrow is the only view routed to onClick, which just closes the activity.
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		tv_content_tit = (TextView) findViewById(R.id.tv_content_tit);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}
	private void getData() {
		// Both callbacks hide the spinner again, so it shows only while the request is pending.
		progressBar.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST + Constants.HTTP_STATIC_PAGE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("id", staticId);
		Log.e("staticId1111",staticId);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressBar.setVisibility(View.GONE);
				String result = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(result);
					// A code other than "0" is dropped silently: the spinner is already hidden and
					// both text views stay empty.
					if (Info != null && Info.getString("code").equals("0")) {
						JSONObject jsonResult = Info.optJSONObject("result");
						JSONObject jsonObject = jsonResult.optJSONObject("onerow");
						tv_content_tit.setText(jsonObject.optString("title"));
						
						Log.e("zzzzzz", Html.fromHtml(Html.fromHtml(jsonObject.optString("info"))+"").toString()+"");
						// Parsing twice lets entity-escaped markup render: the first pass turns
						// "&lt;b&gt;" into the text "<b>", and the second styles it.
						tv_content.setText(Html.fromHtml(Html.fromHtml(jsonObject.optString("info")).toString()));						
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing code field ends up here, and the raw exception
					// text is shown to the user.
					UIHelper.getInstance(mContext).ToastUtil(e.toString());
				
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				progressBar.setVisibility(View.GONE);
				// A failed request only shows the generic load-failure string; the page stays
				// blank.
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default: 
			break;
		}		
	}
}
