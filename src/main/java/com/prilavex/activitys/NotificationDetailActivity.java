/*
 * Shows one notification from the extras "title", "content" and "date"; the date is a push time in
 * seconds that is turned into a formatted date.
 */
package com.prilavex.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.utils.DateTimeUtil;

/**
 * 通知详情：显示通知列表传来的标题、内容和推送时间（秒）
 */
public class NotificationDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// All three extras come from the starting intent. For example, a date extra of
		// "1700000000" becomes 1700000000000 ms before DateTimeUtil.formatDateDT formats it.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_notify)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_content)).setText(intent.getStringExtra("content"));
		// 推送时间是秒，补三个 0 成毫秒
		((TextView) findViewById(R.id.tv_date)).setText(DateTimeUtil.formatDateDT(Long
				.parseLong(intent.getStringExtra("date") + "000")));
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
