// Stand-in for ShareSDK (a social share service, not served by any registry). No share service
// can be reached from here, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
