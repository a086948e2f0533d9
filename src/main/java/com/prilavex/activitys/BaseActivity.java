/*
 * Base for the app's activities: initialises SharedPreUtils with the application context and locks
 * the screen to portrait before subclasses set up.
 */
package com.prilavex.activitys;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prilavex.utils.SharedPreUtils;

public class BaseActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreUtils.init(getApplicationContext());
		//设置屏幕只能竖向
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
