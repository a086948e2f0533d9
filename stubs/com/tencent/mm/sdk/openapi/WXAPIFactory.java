// Stand-in for the WeChat SDK (sign-in and payment through the WeChat app, not served by any
// registry). There is no WeChat app on this machine, so registering the app does nothing and a
// payment request can't be sent: nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public void registerApp(String appId) {
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
