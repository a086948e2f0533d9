/*
 * Edits the favorite-sport text. The field is prefilled from the "oldFav" extra, and the save
 * button returns the typed text under "fav_sport" with RESULT_OK. The back icon returns RESULT_OK
 * with no data, and the system back key returns result code 7, so the caller can tell the three
 * exits apart by code and data.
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

public class PersonalFavSportActivity extends BaseActivity implements OnClickListener {

	private EditText et_fav_sport;
	private TextView tvSave;
	private ImageView iv_back;

	private String oldFav;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_fav_sport);
		oldFav = getIntent().getStringExtra("oldFav");
		initActivityView();
		bindEvent();

	}

	private void initActivityView() {
		et_fav_sport = (EditText) findViewById(R.id.et_fav_sport);
		TextView tv_title = (TextView) findViewById(R.id.personal_sign_title);
		// The title is set in code, so the layout's own title text is not what the user sees.
		tv_title.setText(getResources().getString(R.string.favorite_sport));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		// Null, empty or "null" leaves the field blank. Any other text is filled in with the
		// cursor placed at its end.
		if (TextUtils.isEmpty(oldFav) || "null".equals(oldFav)){
			et_fav_sport.setText("");
		}else{
			et_fav_sport.setText(oldFav);
			et_fav_sport.setSelection(oldFav.length());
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
			// The text is returned as typed and may be empty.
			String fav_sport = et_fav_sport.getText().toString() ;
			Intent data = new Intent();
			data.putExtra("fav_sport", fav_sport);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		}
	}

	
	@Override
	public void onBackPressed() {
		// The result is set before calling super, which by default finishes the activity and
		// delivers the result set up to that point.
		setResult(7);
		super.onBackPressed();
	}
}
