/*
 * Edits the nickname using the shared personal_sign layout, with its own hint and title set in
 * code. The field is prefilled from the "oldnick" extra, and save returns the text under
 * "personal_nick_name" with RESULT_OK. The back icon returns RESULT_OK with no data, and the
 * system back key returns result code 7.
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

public class PersonalNickActivity extends BaseActivity implements OnClickListener {

	private EditText etPersonalSign; 
	private TextView tvSave;
	private ImageView iv_back;
	
	private String oldnick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_sign);
		oldnick = getIntent().getStringExtra("oldnick");
		initActivityView();
		bindEvent();
	}

	private void initActivityView() {
		etPersonalSign = (EditText) findViewById(R.id.personal_sign_et);
		// Overrides the hint and title from the shared layout so this screen reads as a nickname
		// editor.
		etPersonalSign.setHint("请输入昵称");
		TextView tv_title = (TextView) findViewById(R.id.personal_sign_title);
		tv_title.setText(getResources().getString(R.string.modify_nick_name));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		// Null, empty or "null" gives a blank field; otherwise the old nickname is shown with the
		// cursor at its end.
		if (TextUtils.isEmpty(oldnick) || "null".equals(oldnick)){
			etPersonalSign.setText("");
		}else{
			etPersonalSign.setText(oldnick);
			etPersonalSign.setSelection(oldnick.length());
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
			// An empty nickname is returned as is; nothing here checks the text.
			String personal_nick_name = etPersonalSign.getText().toString() ;
			Intent data = new Intent();
			data.putExtra("personal_nick_name", personal_nick_name);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before calling super so the finishing activity returns this code instead of the
		// default.
		setResult(7);
		super.onBackPressed();
	}
}
