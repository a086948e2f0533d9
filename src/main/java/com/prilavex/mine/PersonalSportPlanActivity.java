/*
 * Edits the sport plan using the personal_fav_sport layout, with the hint and title replaced in
 * code. The field is prefilled from the "oldplan" extra, and save returns the text under
 * "personal_sport_plan" with RESULT_OK. The back icon returns RESULT_OK with no data, and the
 * system back key returns result code 8.
 */
package com.prilavex.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;

public class PersonalSportPlanActivity extends BaseActivity implements OnClickListener {

	private EditText etPersonalSign; 
	private TextView tvSave;
	private ImageView iv_back;
	
	private String oldplan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_fav_sport);
		oldplan = getIntent().getStringExtra("oldplan");
		initActivityView();
		bindEvent();
	}

	private void initActivityView() {
		// The field id comes from the shared favorite-sport layout, even though this field holds
		// the plan text.
		etPersonalSign = (EditText) findViewById(R.id.et_fav_sport);
		etPersonalSign.setHint("请输入运动计划");
		TextView tv_title = (TextView) findViewById(R.id.personal_sign_title);
		tv_title.setText(getResources().getString(R.string.sport_plan));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		// Null, empty or "null" leaves the field blank; otherwise the old plan is shown with the
		// cursor at its end.
		if (TextUtils.isEmpty(oldplan) || "null".equals(oldplan)){
			etPersonalSign.setText("");
		}else{
			etPersonalSign.setText(oldplan);
			etPersonalSign.setSelection(oldplan.length());
		}
		
		tvSave = (TextView) findViewById(R.id.tv_ok);
	}

	private void bindEvent() {
		tvSave.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(Activity.RESULT_OK, null);
			finish();
			break;
			
		case R.id.tv_ok:
			// The text is returned as typed, with no trimming or check for empty input.
			String personal_sport_plan = etPersonalSign.getText().toString() ;
			Intent data = new Intent();
			data.putExtra("personal_sport_plan", personal_sport_plan);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// This code is set before calling super so the caller sees 8 rather than the default
		// result.
		setResult(8);
		super.onBackPressed();
	}
}
