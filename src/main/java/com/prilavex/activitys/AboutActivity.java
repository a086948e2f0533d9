/*
 * Shows the about screen, labelled by the stored account type, and runs a manual update. A version
 * check posts to the config endpoint and stores the returned version and download URL. When that
 * version differs from the installed one, it offers an update dialog. Accepting downloads the
 * package on a background thread and reports percent progress through the main-thread handler. The
 * package is installed only if its package name and signatures match the installed app.
 */
package com.prilavex.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private Resources res;
	private String type;
	/**
	 * Set only by a config reply with code "0"; while either is empty, checkVersion reports
	 * failure.
	 */
	private String latestVersion;
	private String downLoadUrl;

	private Dialog updataDialog;
	/**
	 * Built anew in onClick on each accept, before downAPK shows it; the handler and downFailed
	 * use it without creating it.
	 */
	public ProgressDialog pBar;
	/**
	 * Percent done, written on the download thread and read by the handler.
	 */
	private int progress = 0;
	String appName = "prilavex";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		res = getResources();
		initData();
		initUI();
	}

	private void initData() {
		res = getResources();
		type = SharedPreUtils.getString("type");
	}

	private void initUI() {
		TextView tv_type_side = (TextView) findViewById(R.id.tv_type_side);
		TextView tv_coach = (TextView) findViewById(R.id.tv_coach);
		TextView tv_site = (TextView) findViewById(R.id.tv_site);
		// Type "c" shows the coach-side label and coach entry, and "p" shows the venue-side label
		// and venue entry; any other value, or none, shows the user-side label alone.
		if ("c".equals(type)) {
			tv_type_side.setText(res.getString(R.string.str_app_coach_side));
			tv_coach.setVisibility(View.VISIBLE);
			tv_site.setVisibility(View.GONE);
		} else if ("p".equals(type)) {
			tv_type_side.setText(res.getString(R.string.str_app_venue_side));
			tv_coach.setVisibility(View.GONE);
			tv_site.setVisibility(View.VISIBLE);
		} else {
			tv_type_side.setText(res.getString(R.string.str_app_user_side));
			tv_coach.setVisibility(View.GONE);
			tv_site.setVisibility(View.GONE);
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		tv_coach.setOnClickListener(this);
		tv_site.setOnClickListener(this);
		findViewById(R.id.tv_check_verson).setOnClickListener(this);
	}

	// 版本更新dialog
	private void showUpdateDialog() {
		// Each call builds a new dialog whose yes and cancel buttons are dispatched by onClick.
		updataDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		updataDialog.setContentView(R.layout.dialog_update);
		TextView tvTitle = (TextView) updataDialog
				.findViewById(R.id.tv_dialog_update_title);
		updataDialog.findViewById(R.id.tv_dialog_update_yes)
				.setOnClickListener(this);
		updataDialog.findViewById(R.id.tv_dialog_update_cancle)
				.setOnClickListener(this);

		tvTitle.setText("检查到最新版本  " + latestVersion + "\n是否现在更新");
		updataDialog.show();
	}

	/** 检查版本，如有新版本，提示更新 */
	private void checkVersion() {

		String curVersion = getVersion();
		if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(downLoadUrl)) {
			// 版本检测失败
			UIHelper.getInstance(this).ToastUtil("版本检查失败");
		} else {
			// Plain string equality, so any difference opens the update dialog, even a lower
			// server version or "1.2" against "1.2.0".
			if (latestVersion.equals(curVersion)) {
				// 当前是最新版本
				UIHelper.getInstance(this).ToastUtil("当前已是最新版");
			} else {
				// 有可用的新版本
				showUpdateDialog();
			}
		}

	}

	/** 获取最新版本号和下载地址 */
	private void getLatestVersion() {

		String url = Constants.HTTP_HOST + Constants.HTTP_GET_CONFIG;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject Info;
						try {
							Info = new JSONObject(string);
							if (Info != null) {
								// Only code "0" stores the version and URL, but checkVersion runs
								// either way, so another code reports failure unless an earlier
								// check filled both fields.
								if (Info.getString("code").equals("0")) {
									JSONObject result = Info
											.optJSONObject("result");
									latestVersion = result.optString("version");
									downLoadUrl = result
											.optString("download_url");
								}
								checkVersion();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}
				});
	}

	/**
	 * 获取当前版本号
	 * 
	 */
	public String getVersion() {
		// Falls back to a string resource when package info can't be read, so checkVersion
		// compares against that text instead.
		String versionName = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = getString(R.string.can_not_find_version_name);
		}
		return versionName;
	}

	// 下载安装包
	void downAPK() {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(downLoadUrl);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					is = entity.getContent();
					String filePath = PathInfo.SDPATH + PathInfo.getRootPath()
							+ appName;
					// Writing to .tmp and renaming only after the stream ends keeps a partial
					// download off the .apk path that update() installs.
					File apkFile = new File(filePath + ".apk");
					if (apkFile.exists()) {
						apkFile.delete();
					}
					fileOutputStream = new FileOutputStream(filePath + ".tmp");
					if (is != null) {
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Each chunk of up to 1024 bytes updates the percent: 512000 of 1024000
						// bytes gives 0.5, stored as 50, and message 1 then makes the handler show
						// it.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							float result = (float) count / length;
							progress = (int) (result * 100);
							handler.sendEmptyMessage(1);
						}
					}

					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					File temFile = new File(filePath + ".tmp");
					temFile.renameTo(new File(filePath + ".apk"));
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					client.getConnectionManager().shutdown();
				}

			}
		}.start();

	}

	private void downFailed() {
		// Posted because this runs on the download thread and touches UI.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				UIHelper.getInstance(AboutActivity.this).ToastUtil("下载失败");
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so posted runnables and message 1 updates run
	 * there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pBar.setProgress(progress);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Back on the main thread, the bar closes before update() checks and installs the file.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	// 下载完成自动安装
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String filePath = PathInfo.SDPATH + PathInfo.getRootPath() + appName;
		File apkFile = new File(filePath + ".apk");
		// A package that fails the check is deleted and not installed.
		if (!matchesInstalledPackage(apkFile)) {
			apkFile.delete();
			UIHelper.getInstance(this).ToastUtil("安装包校验失败");
			return;
		}
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	// 安装包的包名和签名须与当前应用一致
	private boolean matchesInstalledPackage(File apkFile) {
		// True only when the archive parses, has at least one signature, declares this app's
		// package name, and has a signature array equal to the installed one element by element; a
		// failed lookup also gives false.
		PackageManager manager = getPackageManager();
		PackageInfo archive = manager.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = manager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_feedback:
			// 跳转到意见反馈
			String uid = SharedPreUtils.getString("uid");
			if (TextUtils.isEmpty(uid)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, FeedbackActivity.class));
			}
			break;
		case R.id.tv_coach:
			// 成为教练
			Intent intent = new Intent();
			// Opens the static page with page id "5" and the coach title; the venue case passes
			// "9".
			intent.putExtra("staticId", "5");
			intent.putExtra("staticTitle", res.getString(R.string.str_coach_conduct));
			intent.setClass(this, StaticPageActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_site:
			// 合作场馆
			Intent intent1 = new Intent();
			intent1.putExtra("staticId", "9");
			intent1.putExtra("staticTitle", res.getString(R.string.str_venue_conduct));
			intent1.setClass(this, StaticPageActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_check_verson:
			getLatestVersion();
			break;
		case R.id.tv_dialog_update_yes:
			// 开始更新
			updataDialog.dismiss();
			// The bar must exist before downAPK shows it; cancelling it only hides it, and the
			// download thread keeps running.
			pBar = new ProgressDialog(this);
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍候...");
			pBar.setCancelable(true);
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downAPK();
			break;
		case R.id.tv_dialog_update_cancle:
			updataDialog.dismiss();
			break;
		default:
			break;
		}
	}
}
