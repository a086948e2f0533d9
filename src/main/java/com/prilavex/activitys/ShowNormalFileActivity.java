/*
 * Downloads a chat file attachment to its local path and then opens it. onCreate takes the
 * FileMessageBody from the intent, adds its share secret as a header when there is one, and starts
 * the download. Each callback hands its work to runOnUiThread before touching views. Progress
 * moves the bar, success opens the file and closes the screen, and an error deletes any partial
 * file, shows a toast with the message and closes.
 */
package com.prilavex.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.prilavex.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载并打开文件
 */
public class ShowNormalFileActivity extends BaseActivity {
	private ProgressBar progressBar;
	private File file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		FileMessageBody messageBody = getIntent().getParcelableExtra("msgbody");
		// Kept as a field so the success and error callbacks can open or delete the same file.
		file = new File(messageBody.getLocalUrl());

		Map<String, String> maps = new HashMap<String, String>();
		// The secret header is sent only when the message carries a non-empty secret.
		if(!TextUtils.isEmpty(messageBody.getSecret())) {
			maps.put("share-secret", messageBody.getSecret());
		}
		
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			
			@Override
			public void onError(int error, String msg) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Removes whatever the failed download wrote, checking first that it
						// exists and is a regular file.
						if(file != null && file.exists() && file.isFile()){
							file.delete();
						}
						String Fail=getResources().getString(R.string.Failed_to_download_file);
						Toast.makeText(ShowNormalFileActivity.this, Fail + msg, Toast.LENGTH_SHORT).show();
						ShowNormalFileActivity.this.finish();
					}
				});
			}
		});
		
	}
}
