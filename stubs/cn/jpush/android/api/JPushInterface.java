// Stand-in for the JPush push service SDK (not served by any registry). No push service can be
// reached from here: the alias is kept on this device and the callback answers success (code 0).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static String alias;

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
