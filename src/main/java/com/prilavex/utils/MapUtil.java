/*
 * Turns a distance in metres into short text in m or km.
 */
package com.prilavex.utils;

/**
 * 地图工具类
 */
public class MapUtil {

	/**
	 * 距离的显示文字：不足1000米显示"800m"，否则显示一位小数的公里数，如"1.2km"（截去多余位）
	 * @param metres 距离（米）
	 */
	public static String distance(int metres) {
		if (metres < 1000) {
			return metres + "m";
		}
		// Integer division drops the last two digits first: 1250 / 100 = 12, then 12 / 10.0 = 1.2,
		// giving "1.2km".
		return (metres / 100) / 10.0 + "km";
	}
}
