/*
 * Edits the personal signature. The personal_sign layout's own title and hint are left unchanged.
 * The field is prefilled from the "oldsign" extra, and save returns the text under
 * "personal_sign_content" with RESULT_OK. The back icon returns RESULT_OK with no data, and the
 * system back key returns result code 6.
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

public class PersonalSignActivity extends BaseActivity implements OnClickListener {

	private EditText etPersonalSign; 
	private TextView tvSave;
	private ImageView iv_back;
	
	private String oldsign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_sign);
		oldsign = getIntent().getStringExtra("oldsign");
		initActivityView();
		bindEvent();
	}

	private void initActivityView() {
		etPersonalSign = (EditText) findViewById(R.id.personal_sign_et);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		// Null, empty or "null" gives a blank field; any other text is shown with the cursor moved
		// to its end.
		if (TextUtils.isEmpty(oldsign) || "null".equals(oldsign)){
			etPersonalSign.setText("");
		}else{
			etPersonalSign.setText(oldsign);
			etPersonalSign.setSelection(oldsign.length());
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
			// The typed text is returned as is, even if it is empty.
			String personalSignString = etPersonalSign.getText().toString() ;
			Intent data = new Intent();
			data.putExtra("personal_sign_content", personalSignString);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// This code differs from the 7 used by the nickname and favorite-sport screens. It is set
		// before calling super so it is the result returned.
		setResult(6);
		super.onBackPressed();
	}
}
