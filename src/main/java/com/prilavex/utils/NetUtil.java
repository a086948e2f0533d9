/*
 * Reports whether the device has a connected network, using ConnectivityManager.
 */
package com.prilavex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetUtil {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network means none exists; one that exists may still be connecting, hence
		// isConnected.
		return info != null && info.isConnected();
	}
}
