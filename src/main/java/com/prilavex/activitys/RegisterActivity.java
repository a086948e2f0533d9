/*
 * Runs a phone-number sign-up screen. Tapping the code button checks the number locally, then asks
 * the server whether it may register. Only when the server answers code "0" is an SMS code
 * requested and a 60-second countdown started on the button. Tapping register runs local checks,
 * posts the registration, creates the chat account on a background thread, and then logs in with
 * the same phone and password. On login it stores the profile in SharedPreUtils, logs in to chat,
 * sets the JPush alias to the user id, sends two broadcasts and closes. A separate screen draws a
 * five-day booking grid from a list of booked timestamps.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.RexUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.Set;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone_num;
	private EditText et_message_code;
	private EditText et_pwd;
	private EditText et_confirm_pwd;
	private TextView tv_get_code;
	private CheckBox cb_agree;
	private UIHelper instance;
	private Context mContext;
	/**
	 * Counts down the wait before another SMS code can be requested. It is created in onCreate and
	 * started only after a code is sent.
	 */
	private TimeCount timeCount;
	private Resources res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		res = getResources();
		mContext = this;
		instance = UIHelper.getInstance(this);
		// 60000 ms in 1000 ms steps gives roughly sixty ticks. Each tick rewrites the button
		// label.
		timeCount = new TimeCount(60000, 1000);
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the timer here keeps onTick and onFinish from touching the button after the
		// activity is gone.
		timeCount.cancel();
		super.onDestroy();
	}
	
	private void initUI() {
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_message_code = (EditText) findViewById(R.id.et_message_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		tv_get_code.setOnClickListener(this);
		findViewById(R.id.tv_apply_role).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}
	
	// 获取手机验证码
	private void getCode(){
		// No checks are made here, because mobileIsExit calls this only after the number has
		// passed its empty and format checks.
		String phone_num = et_phone_num.getText().toString().trim();
		
		String url = Constants.HTTP_HOST + Constants.HTTP_SEND_CODE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("type", "1");
		params.put("param",phone_num);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int content, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					try {
						JSONObject Info = new JSONObject(str);
						if(Info != null){
							// getString throws JSONException when "code" is missing. That case
							// lands in the catch below, which only prints and shows no toast.
							if(Info.getString("code").equals("0")){
								// The countdown starts only after the server confirms the send, so
								// a failed send leaves the button usable.
								timeCount.start();
								
							}else{
								instance.ToastUtil(res.getString(R.string.send_message_code_fail));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				instance.ToastUtil(res.getString(R.string.send_message_code_fail));
			}
		});
		
	}
	
	// 验证手机号码是否存在
	private void mobileIsExit(){
		// The phone field is read again at each step, so a number edited between taps is what gets
		// sent.
		final String phone_num = et_phone_num.getText().toString().trim();
		if(TextUtils.isEmpty(phone_num)){
			instance.ToastUtil(res.getString(R.string.phone_num_isempty));
		}else if(!RexUtil.checkMobile(phone_num)){
			instance.ToastUtil(res.getString(R.string.phone_num_isfalse));
		}else{
			
			String url = Constants.HTTP_HOST + Constants.HTTP_CHECK_MOBILENUM_ISEXIT;
			RequestParams params = new RequestParams();
			params.put("device", "android");
			params.put("type", "mobile");
			params.put("param",phone_num);
			HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int content, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(str);
							if(Info != null){
								// Code "0" means the number may be used, and only then is an SMS
								// code requested. Any other code shows the server's own message
								// text.
								if(Info.getString("code").equals("0")){
									getCode();
								}else{
									instance.ToastUtil(Info.getString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					instance.ToastUtil(res.getString(R.string.send_message_code_fail));
				}
			});
		}
	}
	// 注册
	private void register(){
		final String theCode = "";// 收到的验证码
		final String phone_num = et_phone_num.getText().toString().trim();// 手机号
		final String code = et_message_code.getText().toString().trim();// 验证码
		final String pwd = et_pwd.getText().toString().trim();// 密码
		final String confirm_pwd = et_confirm_pwd.getText().toString().trim();// 确认密码
		
		// The checks run in order and stop at the first failure, showing its toast. registerData
		// runs only when all of them pass, including the agreement checkbox.
		if(TextUtils.isEmpty(phone_num)){
			instance.ToastUtil(res.getString(R.string.phone_num_isempty));
		}else if(!RexUtil.checkMobile(phone_num)){
			instance.ToastUtil(res.getString(R.string.input_phone_tip));
		}else if(TextUtils.isEmpty(code)){
			instance.ToastUtil(res.getString(R.string.message_code_isempty));
		}else if(theCode.equals(code)){
			instance.ToastUtil(res.getString(R.string.message_code_iserror));
		}else if(TextUtils.isEmpty(pwd)){
			instance.ToastUtil(res.getString(R.string.str_pwd_isempty));
		}else if(!RexUtil.checkPwd(pwd)){
			instance.ToastUtil(res.getString(R.string.str_pwd_tip));
		}else if(!pwd.equals(confirm_pwd)){
			instance.ToastUtil(res.getString(R.string.str_pwd_no_equal));
		}else if(!cb_agree.isChecked()){
			instance.ToastUtil("您未同意行为规范，无法申请");
		}else{
			registerData(phone_num,code,pwd);
		}
		
	}
	
	/**
	 * Posts mobile, password and SMS code. Only a "0" code in the reply goes on to chat sign-up
	 * and login.
	 */
	private void registerData(final String phone_num,String code,final String pwd){
		String url = Constants.HTTP_HOST + Constants.HTTP_REGISTER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("mobile", phone_num);
		params.put("pwd",pwd);
		params.put("code", code);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int content, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					try {
						JSONObject Info = new JSONObject(str);
						if(Info != null){
							if(Info.getString("code").equals("0")){
								instance.ToastUtil(res.getString(R.string.register_success));
								// The chat account name is "zzt" plus the phone number. longinChat
								// in postData builds the same name from the returned mobile, so
								// the two must keep the same prefix.
								// The chat account is created first on a background thread. After
								// registering, the same phone and password then log in straight
								// away, so the user never sees a separate login step.
								registerEasemob("zzt" + phone_num, "CHAT_PASSWORD_PLACEHOLDER", new Runnable() {
									public void run() {
										postData(phone_num,pwd);
									}
								});
							}else{
								instance.ToastUtil(res.getString(R.string.register_fail));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						instance.ToastUtil(res.getString(R.string.register_fail));
					}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				instance.ToastUtil(res.getString(R.string.register_fail));
			}
		});
	}
	
	/**
	 * Logs in with the phone number as "logname". A "0" reply fills the local session, and any
	 * other reply only shows a toast.
	 */
	private void postData(final String phone_num,final String pwd) {
		String url = Constants.HTTP_HOST + Constants.HTTP_LOGIN;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("logname",phone_num);
		params.put("pwd",pwd);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int content, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
					try {
						JSONObject Info = new JSONObject(str);
						if(Info != null){
							if(Info.getString("code").equals("0")){
								// optString gives an empty string for a missing key, so absent
								// profile fields are stored as empty strings rather than failing.
								JSONObject result = Info.optJSONObject("result");
								String uid = result.optString("id");
								String username = result.optString("username");
								String nickname = result.optString("nickname");
								String headimg = result.optString("headimg");
								String type = result.optString("type");
								String mobile = result.optString("mobile");
								String myproject = result.optString("c_myproject");
								UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.login_success));
								// These keys hold the logged-in session for later reads through
								// SharedPreUtils, with "hasLogined" as the flag.
								SharedPreUtils.putBoolean("hasLogined", true);
								SharedPreUtils.putString("uid", uid);
								SharedPreUtils.putString("userName", username);
								SharedPreUtils.putString("nickName", nickname);
								SharedPreUtils.putString("headImg", headimg);
								SharedPreUtils.putString("type",type);
								SharedPreUtils.putString("mobile", mobile);
								SharedPreUtils.putString("myProject", myproject);
								
								// The chat name is built from the mobile returned by the server,
								// not from the typed phone. The two must match the name created in
								// registerData.
								longinChat("zzt" + mobile,"CHAT_PASSWORD_PLACEHOLDER");
								// The push alias is the server user id, so pushes can reach this
								// user. The result is only logged and never blocks the flow.
								JPushInterface.setAlias(mContext, uid, new TagAliasCallback() {
									@Override
									public void gotResult(int code, String alias,
											Set<String> tags) {
										// Only 0 and 6002 are logged. Any other result code is
										// silently ignored.
										switch (code) {
										case 0:
											Log.e("setAliasTag", "success");
											break;
										case 6002:
											Log.e("setAliasTag", "fail");
											break;
										}
									}	
								});
								
								Intent intent=new Intent("zzt.brocast.login");
								Intent intentRegister=new Intent("zzt.brocast.register");
								// Both broadcasts go out before finish, so listeners for register
								// and login get them while this screen closes.
								sendBroadcast(intentRegister);
								sendBroadcast(intent);
								
								finish();
							}else{
								UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.login_fail));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.login_fail));
			}
		});
		
		
	}
	
	/**
	 * The login runs asynchronously. On success, groups and conversations are loaded on the UI
	 * thread, and a failure is only logged.
	 */
	public void longinChat(String userAccount, String pwd) {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(userAccount, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance()
								.loadAllConversations();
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
	
	private void registerEasemob(final String account,final String pwd,final Runnable then) {
		// Account creation runs on its own thread so it never runs on the UI thread. A failure is
		// only logged; then runs on the UI thread once the attempt is over, either way.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(account, pwd);
				} catch (Exception e) {
					Log.e("EMCha", "环信账号注册失败！");
				}
				runOnUiThread(then);
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		// The code button goes through mobileIsExit, never straight to getCode, so an SMS is only
		// sent for a number the server accepts.
		switch (v.getId()) {
			case R.id.iv_back:// 返回
				this.finish();
				break;
			case R.id.tv_get_code:// 获取验证码
				mobileIsExit();
				break;
			case R.id.tv_apply_role:// 查看协议
				Intent intent = new Intent(mContext,StaticPageActivity.class);
				// "6" picks which static page StaticPageActivity shows, and the title is passed
				// with it.
				intent.putExtra("staticId","6");
				intent.putExtra("staticTitle", res.getString(R.string.str_sport_side_agreement));
				startActivity(intent);
				break;
			case R.id.tv_register:// 注册
				register();
				break;
			default:
				break;
		}
	}
	/**
	 * Disables the code button while counting and restores it with a "get again" label when the
	 * time runs out.
	 */
	class TimeCount extends CountDownTimer {  
		public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);
        }
		@Override
		public void onFinish() {
			tv_get_code.setText(res.getString(R.string.again_get_code));
			tv_get_code.setEnabled(true);
			tv_get_code.setClickable(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, for example 59000 / 1000 = 59 gives "59秒后可重新发送".
			tv_get_code.setText(millisUntilFinished / 1000 + "秒后可重新发送");
			tv_get_code.setEnabled(false);
			tv_get_code.setClickable(false);
		}
	}
}
