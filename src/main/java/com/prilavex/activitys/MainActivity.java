package com.prilavex.activitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.fragments.Fragment_activity;
import com.prilavex.fragments.Fragment_community;
import com.prilavex.fragments.Fragment_mine;
import com.prilavex.fragments.HomePageFragment;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private FragmentTabHost mTabHost;

	private Resources res;
	private EditText et_content;

	private long exitTime = 0;

	private String lastSpitTime;
	private Dialog complainDialog;
	private String myUid;
	private boolean hasUnread;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			myUid = SharedPreUtils.getString("uid");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		res = getResources();

		myUid = SharedPreUtils.getString("uid");
		Log.e("myuid11", myUid);

		EMChatManager
				.getInstance()
				.addConnectionListener(
						new MyConnectionListener());

		initialTabHost();

		updateMyInfo();
		getUnreadNum();

		IntentFilter filter = new IntentFilter();
		filter.addAction("zzt.brocast.login");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mTabHost != null) {
			getUnreadNum();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	private void getUnreadNum() {

		if (!TextUtils.isEmpty(myUid)) {
			String url = Constants.HTTP_HOST + Constants.HTTP_UNREAD_NUM;
			RequestParams params = new RequestParams();
			params.put("device", "android");
			params.put("uid", myUid);
			params.put("city", SharedPreUtils.getString("cityId"));
			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);

							try {
								JSONObject Info = new JSONObject(string);
								if (Info != null) {
									if (Info.getString("code").equals("0")) {
										JSONObject result = Info
												.optJSONObject("result");
										int unread_nums = result.optInt("nums");
										if (mTabHost != null) {
											ImageView iv_unread = (ImageView) mTabHost
													.getTabWidget()
													.getChildAt(2)
													.findViewById(R.id.iv_unread);
											if (unread_nums > 0) {
												hasUnread = true;
												iv_unread
														.setVisibility(View.VISIBLE);
											} else {
												hasUnread = false;
												iv_unread
														.setVisibility(View.INVISIBLE);
											}
										}
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}else {
			if (mTabHost != null) {
				ImageView iv_unread = (ImageView) mTabHost
						.getTabWidget()
						.getChildAt(2)
						.findViewById(R.id.iv_unread);
				hasUnread = false;
				iv_unread
						.setVisibility(View.INVISIBLE);
			}
		}
	

	}

	private void updateMyInfo() {
		if (!TextUtils.isEmpty(myUid)) {
			String url = Constants.HTTP_HOST + Constants.HTTP_GET_MY_INFO;
			RequestParams params = new RequestParams();
			params.put("device", "android");
			params.put("uid", myUid);
			Log.e("uid", myUid);

			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);

							try {
								JSONObject Info = new JSONObject(string);
								if (Info != null) {
									Log.e("codesssss", Info.getString("code"));
									if (Info.getString("code").equals("0")) {
										Log.e("result",
												Info.optJSONObject("result")
														+ "");
										Log.e("username",
												Info.optString("username")
														+ "");

										JSONObject result = Info
												.optJSONObject("result");
										String username = result
												.optString("username");
										String nickname = result
												.optString("nickname");
										String headimg = result
												.optString("headimg");
										final String mobile = result
												.optString("mobile");
										String type = result.optString("type");
										lastSpitTime = result
												.optString("lastspittime");
										SharedPreUtils.putString("userName",
												username);
										SharedPreUtils.putString("nickName",
												nickname);
										SharedPreUtils
												.putString("headImg", headimg);
										SharedPreUtils.putString("mobile",
												mobile);
										SharedPreUtils.putString("type", type);

										Timer timer = new Timer();
										timer.schedule(new TimerTask() {

											@Override
											public void run() {
												longinChat("zzt" + mobile,
														"123456789");
											}
										}, 3000);

										getSpitTime();

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}

	}

	private void getSpitTime() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_CONFIG;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);

						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								if (Info.getString("code").equals("0")) {
									JSONObject result = Info
											.optJSONObject("result");
									String spit_start_time = result
											.optString("spit_start_time");
									String spit_end_time = result
											.optString("spit_end_time");

									Date data = new Date();
									long nowTime = data.getTime() / 1000;
									long startTime = Long
											.parseLong(spit_start_time);
									long endTime = Long
											.parseLong(spit_end_time);
									long lastTime = Long
											.parseLong(lastSpitTime);

									if (nowTime > startTime
											&& nowTime < endTime
											&& lastTime < startTime) {
										showComplainDialog();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/** 吐槽对话框 */
	private void showComplainDialog() {
		complainDialog = new Dialog(MainActivity.this,
				R.style.DialogThemeNoTitle);
		complainDialog.setContentView(R.layout.dialog_complain);
		et_content = (EditText) complainDialog
				.findViewById(R.id.et_complain_content);
		complainDialog.findViewById(R.id.iv_complain_cancel)
				.setOnClickListener(this);
		complainDialog.findViewById(R.id.iv_complain_yes).setOnClickListener(
				this);
		complainDialog.show();
	}

	private void submitComplain(final boolean complainNow) {

		String content = et_content.getText().toString().trim();

		if (complainNow && TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入吐槽内容", Toast.LENGTH_SHORT).show();
		} else {

			String url = Constants.HTTP_HOST + Constants.HTTP_FEED_BACK;
			RequestParams params = new RequestParams();
			params.put("device", "android");
			params.put("uid", SharedPreUtils.getString("uid"));
			params.put("info", content);
			params.put("type", "2");

			HttpClientUtil.getInstance(this).post(this, url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String string = new String(responseBody);

							try {
								JSONObject Info = new JSONObject(string);
								if (Info != null) {
									if (complainNow) {
										if (Info.getString("code").equals("0")) {
											Toast.makeText(MainActivity.this,
													"吐槽成功", Toast.LENGTH_SHORT)
													.show();
											if (complainDialog != null)
												complainDialog.hide();
										} else {
											Toast.makeText(MainActivity.this,
													"吐槽失败", Toast.LENGTH_SHORT)
													.show();
										}
									}

								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (complainNow) {
								Toast.makeText(MainActivity.this, "吐槽失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	private void initialTabHost() {
		mTabHost = (FragmentTabHost) findViewById(R.id.tab_host);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
		mTabHost.getTabWidget().setDividerDrawable(null);

		TabHost.TabSpec spec_chat = mTabHost.newTabSpec("tabhost_reserve");
		spec_chat.setIndicator(getIndicatorView(
				res.getString(R.string.tabhost_reserve), R.drawable.tab_home,
				false));
		Bundle args_chat = new Bundle();
		args_chat.putString("key", res.getString(R.string.tabhost_reserve));
		mTabHost.addTab(spec_chat, HomePageFragment.class, args_chat);

		TabHost.TabSpec spec_place = mTabHost.newTabSpec("tabhost_activity");
		spec_place.setIndicator(getIndicatorView(
				res.getString(R.string.tabhost_activity),
				R.drawable.tab_activity, false));
		Bundle args_place = new Bundle();
		args_place.putString("key", res.getString(R.string.tabhost_activity));
		mTabHost.addTab(spec_place, Fragment_activity.class, args_place);

		TabHost.TabSpec spec_map = mTabHost.newTabSpec("tabhost_me");
		spec_map.setIndicator(getIndicatorView(
				res.getString(R.string.tabhost_me), R.drawable.tab_mine,
				hasUnread));
		Bundle args_map = new Bundle();
		args_map.putString("key", res.getString(R.string.tabhost_me));
		mTabHost.addTab(spec_map, Fragment_mine.class, args_map);

		TabHost.TabSpec spec_friends = mTabHost.newTabSpec("tabhost_community");
		spec_friends.setIndicator(getIndicatorView(
				res.getString(R.string.home_tabhost_community),
				R.drawable.tab_community, false));
		Bundle args_friends = new Bundle();
		args_friends
				.putString("key", res.getString(R.string.home_tabhost_community));
		mTabHost.addTab(spec_friends, Fragment_community.class, args_friends);

		mTabHost.setCurrentTab(0);

		mTabHost.getTabWidget().getChildAt(2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myUid = SharedPreUtils.getString("uid");
						if (!TextUtils.isEmpty(myUid)) {
							mTabHost.setCurrentTab(2);
						} else {
							startActivity(new Intent(MainActivity.this,
									LoginActivity.class));
						}

					}
				});
	}

	/**
	 * 跳转到首页
	 */
	public void switchToMain() {
		mTabHost.setCurrentTab(0);
	}

	private View getIndicatorView(String text, int drawableId,
			boolean hasUnread) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_tab_indicator, null);

		TextView tv_indicator = (TextView) view.findViewById(R.id.tv_indicator);
		tv_indicator.setText(text);

		Drawable top = getResources().getDrawable(drawableId);

		ImageView iv_tab = (ImageView) view.findViewById(R.id.iv_tab);
		ImageView iv_unread = (ImageView) view.findViewById(R.id.iv_unread);

		if (hasUnread) {
			iv_unread.setVisibility(View.VISIBLE);
		}

		iv_tab.setImageDrawable(top);

		return view;
	}

	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIHelper.getInstance(getApplicationContext()).ToastUtil(
						res.getString(R.string.ExitApp));
				exitTime = System.currentTimeMillis();
			} else {
				EMChatManager.getInstance().logout();
				finish();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(int error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_complain_cancel:
			submitComplain(false);
			if (complainDialog != null)
				complainDialog.hide();
			break;
		case R.id.iv_complain_yes:
			submitComplain(true);
			break;

		default:
			break;
		}

	}

}
