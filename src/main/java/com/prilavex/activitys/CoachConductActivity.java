/*
 * Shows the coach code of conduct: onCreate binds the content view and fills it through initData,
 * and the back view closes the screen.
 */
package com.prilavex.activitys;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.prilavex.R;

/**
 * 教练行为准则
 */
public class CoachConductActivity extends BaseActivity {
	private TextView tv_conduct_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_conduct);

		tv_conduct_content = (TextView) findViewById(R.id.tv_conduct_content);
		initData();

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		String str = "";
		// Html.fromHtml turns HTML tags in the string into styled text spans before display.
		tv_conduct_content.setText(Html.fromHtml(str));
	}
}
