package com.prilavex.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilavex.R;

/**
 * Shows the web page of the "url" extra: an event's page from ActivityDetailActivity or a banner's
 * link from Fragment_banner.
 */
public class ActivityWebActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_web);
		findViewById(R.id.iv_back).setOnClickListener(this);
		WebView wv_content = (WebView) findViewById(R.id.wv_content);
		// Links inside the page open here too, not in the browser.
		wv_content.setWebViewClient(new WebViewClient());
		wv_content.loadUrl(getIntent().getStringExtra("url"));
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
