/*
 * A settings screen that routes taps to account pages and handles logout. onCreate reads the
 * stored account type, binds click listeners and posts a config request. A success response with
 * code "0" stores the contact phone and online time from that response. onClick dispatches by view
 * id: navigation entries start other activities, and the logout entry opens a confirmation dialog
 * whose yes button runs logout.
 */
package com.prilavex.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.mine.CourseActivity;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private String type;
	private TextView tv_course_info, tv_venue_info, tv_number;
	private Dialog logoutDialog;
	private Dialog phoneDialog;
	/**
	 * Default number kept until the config response replaces it; the call action builds a tel: URI
	 * from it.
	 */
	private String phone_num = "000-000-0000";
	private String online_time;
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;
		res=getResources();
		// Read before initUI, which branches on it.
		type = SharedPreUtils.getString("type");
		initUI();
		getPhone();
	}

	private void initUI() {
		tv_course_info = (TextView) findViewById(R.id.tv_course_info);
		tv_venue_info = (TextView) findViewById(R.id.tv_venue_info);

		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_course_info.setOnClickListener(this);
		tv_venue_info.setOnClickListener(this);
		findViewById(R.id.tv_bind_card).setOnClickListener(this);
		findViewById(R.id.tv_change_pwd).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);

		View bar1 = findViewById(R.id.v_bar1);
		View bar2 = findViewById(R.id.v_bar2);

		// Each of the three type branches hides the course and venue entries and both bars, so
		// they stay hidden for every stored type.
		if ("c".equals(type)) {
			tv_course_info.setVisibility(View.GONE);
			tv_venue_info.setVisibility(View.GONE);
			bar1.setVisibility(View.GONE);
			bar2.setVisibility(View.GONE);
		} else if ("p".equals(type)) {
			tv_course_info.setVisibility(View.GONE);
			tv_venue_info.setVisibility(View.GONE);
			bar1.setVisibility(View.GONE);
			bar2.setVisibility(View.GONE);
		} else {
			tv_course_info.setVisibility(View.GONE);
			tv_venue_info.setVisibility(View.GONE);
			bar1.setVisibility(View.GONE);
			bar2.setVisibility(View.GONE);
		}
	}
	private void getPhone() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_CONFIG;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The response bytes are decoded with the platform default charset.
				String string=new String(responseBody);
				JSONObject Info;
				try {
					Info = new JSONObject(string);
					if (Info != null) {
						// getString throws JSONException when "code" is missing, which the catch
						// below only logs; any code other than "0" leaves the defaults in place.
						if (Info.getString("code").equals("0")) {
							JSONObject result=Info.optJSONObject("result");
							online_time=result.optString("online_time");
							phone_num=result.optString("contact_phone");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			// A failed request is ignored, so phone_num keeps its default.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
	private void courseInfo() {
		Intent intent = new Intent();
		intent.setClass(this, CourseActivity.class);
		startActivity(intent);
	}

	private void venueInfo() {
		Intent intent = new Intent();
		intent.setClass(this, VenueProjectListActivity.class);
		startActivity(intent);
	}

	private void bindCard() {
		Intent intent = new Intent();
		intent.setClass(mContext,BindCardActivity.class);
		startActivity(intent);
	}

	private void changePwd() {
		Intent intent = new Intent();
		intent.setClass(this, ChangePasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * A new dialog is built on each tap; its two buttons report to this activity's onClick, which
	 * handles their ids.
	 */
	private void showLogoutDialog() {
		logoutDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
		logoutDialog.setContentView(R.layout.dialog_logout);
		logoutDialog.findViewById(R.id.tv_dialog_logout_yes)
				.setOnClickListener(this);
		logoutDialog.findViewById(R.id.tv_dialog_logout_cancle)
				.setOnClickListener(this);
		logoutDialog.show();
	}


	/**
	 * Clears the saved login fields and broadcasts the login action so listening components can
	 * react. It then opens LoginActivity, signs out of the chat service and finishes this screen.
	 */
	private void logout() {
		SharedPreUtils.putBoolean("hasLogined", false);
		SharedPreUtils.putString("type", "");
		SharedPreUtils.putString("mobile", "");
		SharedPreUtils.putString("uid", "");
		SharedPreUtils.putString("nickName", "");
		SharedPreUtils.putString("headImg", "");
		Intent intent = new Intent("zzt.brocast.login");
		sendBroadcast(intent);
		// 跳转到登录页
		startActivity(new Intent(this, LoginActivity.class));
		// 退出环信
		EMChatManager.getInstance().logout();
		
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_cancle:
			phoneDialog.cancel();
			break;
		case R.id.tv_course_info:
			courseInfo();
			break;
		case R.id.tv_venue_info:
			venueInfo();
			break;
		case R.id.tv_bind_card:
			bindCard();
			break;
		case R.id.tv_change_pwd:
			changePwd();
			break;
		case R.id.tv_logout:
			showLogoutDialog();
			break;
		// logout runs first, and the dialog is dismissed afterwards so it does not remain attached
		// while the activity finishes.
		case R.id.tv_dialog_logout_yes:
			logout();
			logoutDialog.dismiss();
			break;
		case R.id.tv_dialog_logout_cancle:
			logoutDialog.dismiss();
			break;
		case R.id.tv_number:
			// ACTION_CALL dials at once instead of opening the dialer, which needs the CALL_PHONE
			// permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phone_num));
			startActivity(phoneIntent);
			phoneDialog.cancel();
			break;
		default:
			break;
		}

	}

}
