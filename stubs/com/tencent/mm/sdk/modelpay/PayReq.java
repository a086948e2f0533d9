// Stand-in for the WeChat SDK's payment request (paid through the WeChat app, not served by any
// registry): the parameters the app's server answers for one order, handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
