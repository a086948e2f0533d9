/*
 * First step of password recovery: it takes a phone number, requires it to be non-empty and to
 * pass RexUtil.checkMobile, then opens CheckCodeActivity with the number under the "mobile" extra
 * and closes itself.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.prilavex.R;
import com.prilavex.utils.RexUtil;
import com.prilavex.utils.UIHelper;

/**
 * 找回密码
 *
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private UIHelper instance;
	private Resources res;
	private EditText et_phone_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);

		// Sets up the context, resources and toast helper before the click handlers can use them.
		initData();
		initUI();
	}

	private void initData() {
		mContext = this;
		res = this.getResources();
		instance = UIHelper.getInstance(mContext);

	}

	private void initUI() {
		et_phone_num = (EditText) findViewById(R.id.et_phone_num); // 手机号码

		findViewById(R.id.tv_next_step).setOnClickListener(this); // 下一步
		findViewById(R.id.iv_back).setOnClickListener(this); // 返回键
	}

	/**
	 * 忘记密码跳到输入验证码Activity
	 */
	private void nextStep() {
		// Trimmed, so surrounding spaces neither fail the format check nor get passed on.
		String phone_num = et_phone_num.getText().toString().trim();
		if (TextUtils.isEmpty(phone_num)) {
			instance.ToastUtil(res.getString(R.string.phone_num_isempty));
		} else if (!RexUtil.checkMobile(phone_num)) {
			instance.ToastUtil(res.getString(R.string.phone_num_isfalse));
		} else {
			Intent intent = new Intent(mContext, CheckCodeActivity.class);
			intent.putExtra("mobile", phone_num);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so going back from the code
			// screen skips it.
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;

		case R.id.tv_next_step:
			nextStep();

			break;
		default:
			break;
		}
	}

}
