// Stand-in for the WeChat SDK (sign-in and payment through the WeChat app, not served by any
// registry). There is no WeChat app on this machine, so registering the app does nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public void registerApp(String appId) {
			}
		};
	}
}
