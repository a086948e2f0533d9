/*
 * Signs a user in: login() validates the typed phone number and password, then postData() posts
 * them to the login endpoint. On a response whose code is "0", it stores the returned profile in
 * shared preferences, signs in to the chat server through longinChat(), sets the push alias to the
 * user id, broadcasts a login action and closes. A failed request or non-zero code is retried once
 * before a failure toast appears. The screen also closes when the register broadcast arrives, and
 * it prefills the last account and stored head image from preferences.
 */
package com.prilavex.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.RexUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.XCRoundImageView;

import java.util.Set;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout progress_layout;
	private EditText et_phone, et_pwd;
	private XCRoundImageView head_pic;
	private Context mContext;
	private Resources res;
	private String headImg;
	private UIHelper instance;

	/**
	 * Finishes this screen whenever the "zzt.brocast.register" action is broadcast; it is
	 * registered in onCreate and unregistered in onDestroy, so it only reacts between those two
	 * callbacks.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_login);
		res = getResources();
		instance = UIHelper.getInstance(this);
		mContext = this;
		// initData must run before initUI, because initUI reads headImg to decide whether to load
		// the avatar.
		initData();
		initUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction("zzt.brocast.register");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	private void initData() {
		headImg = SharedPreUtils.getString("headImg");
	}

	private void initUI() {
		head_pic = (XCRoundImageView) findViewById(R.id.head_pic);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);

		// Prefills the phone field with the account saved after the last successful login and puts
		// the cursor at its end.
		String latestAccount = SharedPreUtils.getString("latestAccount");
		if (!TextUtils.isEmpty(latestAccount)) {
			et_phone.setText(latestAccount);
			et_phone.setSelection(latestAccount.length());
		} else {
			et_phone.setText("");
		}

		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		
		if (!TextUtils.isEmpty(headImg)) {
			ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST + headImg,
					head_pic, 0);
		}
	}

	/**
	 * Checks the phone, then the password, then the password format via RexUtil.checkPwd, and
	 * shows a toast for the first that fails; only when all pass does the first login attempt
	 * start.
	 */
	private void login() {

		String phone_num = et_phone.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();

		if (TextUtils.isEmpty(phone_num)) {
			instance.ToastUtil(res.getString(R.string.phone_num_isempty));
		} else if (TextUtils.isEmpty(pwd)) {
			instance.ToastUtil(res.getString(R.string.str_pwd_isempty));
		}else if(!RexUtil.checkPwd(pwd)){
			instance.ToastUtil(res.getString(R.string.str_pwd_tip));
		}else {
			postData(phone_num, pwd, true);
		}
	}

	/**
	 * Sends one login request, where isFirst marks the first attempt. A network failure or a code
	 * other than "0" on that attempt calls this method again with isFirst false, so one tap makes
	 * at most two requests. For example, a failed first attempt retries once, and a second failure
	 * shows the login_fail toast.
	 */
	private void postData(final String phone_num, final String pwd,
			final boolean isFirst) {
		progress_layout.setVisibility(View.VISIBLE);

		String url = Constants.HTTP_HOST + Constants.HTTP_LOGIN;

		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("logname", phone_num);
		params.put("pwd", pwd);

		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String string = new String(responseBody);
						try {
							// Hidden before parsing; if this response triggers the retry, postData
							// makes it visible again.
							progress_layout.setVisibility(View.GONE);
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								if (Info.getString("code").equals("0")) {// 登录成功

									JSONObject result = Info
											.optJSONObject("result");

									String uid = result.optString("id");
									String username = result
											.optString("username");
									String nickname = result
											.optString("nickname");
									String headimg = result
											.optString("headimg");
									String type = result.optString("type");
									String mobile = result.optString("mobile");
									String myproject = result
											.optString("c_myproject");

									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.login_success));

									SharedPreUtils.putBoolean("hasLogined",
											true);
									SharedPreUtils.putString("uid", uid);
									SharedPreUtils
											.putString("userName", username);
									SharedPreUtils
											.putString("nickName", nickname);
									SharedPreUtils.putString("headImg", headimg);
									SharedPreUtils.putString("type", type);
									SharedPreUtils.putString("mobile", mobile);
									SharedPreUtils.putString("myProject",
											myproject);
									// The mobile from the response, not the typed login name,
									// becomes the account prefilled next time.
									SharedPreUtils.putString("latestAccount",
											mobile);
									// The chat name is the mobile prefixed with "zzt"; the call is
									// asynchronous and its outcome does not affect this login.
									longinChat("zzt" + mobile, "123456789");
									
									 // Binds push delivery to the user id; the result is only
									 // logged, with code 0 logged as success, 6002 as failure, and
									 // other codes ignored.
									 JPushInterface.setAlias(mContext,uid,new TagAliasCallback(){  
									 @Override 
									    public void gotResult(int code, String alias, Set<String> tags) {  
									        switch (code) {  
									        case 0:  
									            Log.e("setAliasTag", "success");    
									            break;  
									        case 6002:  
									            Log.e("setAliasTag", "fail");  
									            break;  
									        default:  
									        }  
									    }  
									});  

									// Tells other listeners about the login before this screen
									// closes.
									Intent intent = new Intent(
											"zzt.brocast.login");
									sendBroadcast(intent);
									finish();

								} else {
									if (isFirst) {
										postData(phone_num, pwd, false);
									} else {
									  UIHelper.getInstance(mContext).ToastUtil(
									  res.getString(R.string.login_fail));
									}
								}
							}

						} catch (JSONException e) {
							// Unparseable JSON or a missing "code" key shows the failure toast
							// with no retry.
							e.printStackTrace();
							UIHelper.getInstance(mContext).ToastUtil(
									res.getString(R.string.login_fail));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On the first failure the progress overlay stays visible through the
						// retry; it is hidden only when the second attempt fails.
						if (isFirst) {
							postData(phone_num, pwd, false);
						} else {
							progress_layout.setVisibility(View.GONE);
							UIHelper.getInstance(mContext).ToastUtil(
									res.getString(R.string.login_fail));
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.tv_login:
			login();
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(mContext, FindPwdActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Signs in to the chat server. On success it loads groups and conversations on the UI thread;
	 * on error it only logs, and progress updates are ignored.
	 */
	public void longinChat(String name, String pwd) {
		EMChatManager.getInstance().login(name, pwd, new EMCallBack() {// 回调
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						Log.d("EMChat", "登陆聊天服务器成功！");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Log.d("EMChat", "登陆聊天服务器失败！");
			}
		});
	}
}
