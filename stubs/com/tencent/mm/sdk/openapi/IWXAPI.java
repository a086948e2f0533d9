// Stand-in for the WeChat SDK (sign-in and payment through the WeChat app, not served by any
// registry): the handle WXAPIFactory makes.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	void registerApp(String appId);

	/** Hands the request to the WeChat app; false when it could not be sent. */
	boolean sendReq(PayReq req);
}
