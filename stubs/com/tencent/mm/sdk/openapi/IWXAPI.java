// Stand-in for the WeChat SDK (sign-in and payment through the WeChat app, not served by any
// registry): the handle WXAPIFactory makes.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	void registerApp(String appId);
}
