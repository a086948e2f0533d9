// Stand-in for ShareSDK's one-key share (a social share service, not served by any registry).
// Nothing can be shared from here: show() shares nothing and ends by calling the listener's
// onCancel, with no platform (null) and no action (0).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private PlatformActionListener callback;

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		if (callback != null) {
			callback.onCancel(null, 0);
		}
	}
}
