/*
 * Shows short toasts through one shared Toast and reuses it, so a new message replaces the shown
 * text instead of queuing another toast. getInstance must be called first, because it sets the
 * application context.
 */
package com.prilavex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 对View操作的公用方法
 */
public class UIHelper {
	private static Context mContext;
	private static Toast mToast;
	private static UIHelper mInstance = new UIHelper();

	public void ToastUtil(String textStr) {
		if (mToast == null) {
			// Duration 0 is Toast.LENGTH_SHORT.
			mToast = Toast.makeText(mContext, textStr, 0);
		} else {
			mToast.setText(textStr);
		}
		mToast.show();
	}

	public static UIHelper getInstance(Context context) {
		mContext = context.getApplicationContext();
		return mInstance;
	}

	public void ToastUtil(int msg) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext,
					mContext.getResources().getString(msg) + "", 0);
		} else {
			mToast.setText(mContext.getResources().getString(msg) + "");
		}
		mToast.show();
	}
}
