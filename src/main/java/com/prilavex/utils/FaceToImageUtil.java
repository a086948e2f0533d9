/*
 * Replaces emoticon tokens of the form "[em_NAME]" with HTML img tags that point to GIFs on the
 * server. It handles one token per call and recurses on the result. Input with no token returns an
 * empty string.
 */
package com.prilavex.utils;

import android.text.TextUtils;

import com.prilavex.constants.Constants;

public class FaceToImageUtil {
	public static String faceToImage(String faceStr) {
		StringBuilder StringBuilder = new StringBuilder(faceStr);
		String str = "";
		String rex = "[em_";
		int fromIndex = faceStr.indexOf(rex);
		if (fromIndex >= 0) {
			int startIndex = fromIndex + rex.length();
			// Without a later "]", endIndex is -1 and nothing is replaced.
			int endIndex = faceStr.indexOf("]", fromIndex);
			if (endIndex < 0) {
				return str;
			}
			String face = faceStr.substring(startIndex, endIndex);
			// The name is HTML-encoded so it cannot break out of the quoted src attribute.
			String s = "<img src='" + Constants.HTTP_HOST + "html/img/qq/" + TextUtils.htmlEncode(face) + ".gif'/>";
			StringBuilder.replace(fromIndex, endIndex + 1, s);
			// 递归替换剩余表情，无剩余时返回空串
			str = faceToImage(StringBuilder.toString());
			// For example, "a[em_1]b" becomes "a<img …1.gif'/>b"; the recursive call finds no
			// token and returns "", so this string is kept.
			if (TextUtils.isEmpty(str)) {
				str = StringBuilder.toString();
			}
		}
		return str;
	}
}
