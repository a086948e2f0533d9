/*
 * Shows four message-notification switches and keeps each one stored through SharedPreUtils.
 * initUI loads every checkbox from its stored value, then bindEvent attaches the listeners that
 * write changes back. Tapping a whole row toggles its checkbox, which is saved by the same
 * listener as a direct tap on the checkbox. The back button closes the screen.
 */
package com.prilavex.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.prilavex.R;
import com.prilavex.utils.SharedPreUtils;

/**
 * 消息设置
 * 
 */
public class MessageSettingActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox cb_recieve_msg;
	private CheckBox cb_voice;
	private CheckBox cb_vibration;
	private CheckBox cb_use_speaker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);

		initUI();
	}

	private void initUI() {
		cb_recieve_msg = (CheckBox) findViewById(R.id.cb_recieve_msg);
		cb_voice = (CheckBox) findViewById(R.id.cb_voice);
		cb_vibration = (CheckBox) findViewById(R.id.cb_vibration);
		cb_use_speaker = (CheckBox) findViewById(R.id.cb_use_speaker);

		// Each switch reads as on when nothing has been stored yet, because every lookup defaults
		// to true.
		cb_recieve_msg.setChecked(SharedPreUtils.getBoolean("IsNewsNotifi", true));
		cb_voice.setChecked(SharedPreUtils.getBoolean("NewsNotifiVoice", true));
		cb_vibration.setChecked(SharedPreUtils.getBoolean("NewsNotifiVibrate", true));
		cb_use_speaker.setChecked(SharedPreUtils.getBoolean("SHARE_ISVOICE", true));
		// The listeners are attached only after the stored values are loaded. If the order were
		// swapped, the setChecked calls above would fire the listeners and write each value
		// straight back.
		bindEvent();
	}

	private void bindEvent() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ll_revieve).setOnClickListener(this);
		findViewById(R.id.ll_voice).setOnClickListener(this);
		findViewById(R.id.ll_vibration).setOnClickListener(this);
		findViewById(R.id.ll_use_speaker).setOnClickListener(this);

		// Each listener saves under the same key that initUI reads for that checkbox, so a key
		// must be changed in both places together.
		cb_recieve_msg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreUtils.putValue("IsNewsNotifi", Boolean.valueOf(isChecked));
			}
		});

		cb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreUtils.putValue("NewsNotifiVoice", Boolean.valueOf(isChecked));
			}
		});

		cb_vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreUtils.putValue("NewsNotifiVibrate", Boolean.valueOf(isChecked));
			}
		});

		cb_use_speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreUtils.putValue("SHARE_ISVOICE", Boolean.valueOf(isChecked));
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			//接收消息
		case R.id.ll_revieve:
			// toggle() flips the checked state and fires the checkbox's change listener, so a row
			// tap is saved without any code here.
			cb_recieve_msg.toggle();
			break;
			//声音
		case R.id.ll_voice:
			cb_voice.toggle();
			break;
			//震动
		case R.id.ll_vibration:
			cb_vibration.toggle();
			break;
			//使用扬声器
		case R.id.ll_use_speaker:
			cb_use_speaker.toggle();
			break;
		}
	}
}
