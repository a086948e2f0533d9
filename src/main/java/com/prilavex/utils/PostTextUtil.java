/*
 * Turns chat text with [em_N] face tags into styled text that shows each face as a PNG image from
 * the face folder on external storage, and also provides a reverse rewrite and a newline
 * conversion. strToHtml drives the forward path: faceToImage swaps tags for img elements, newlines
 * become <br>, and Html.fromHtml asks imageGetter to load each img source.
 */
package com.prilavex.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.prilavex.R;
import com.prilavex.application.ZZTApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostTextUtil {

    /**
     * Receives each img src as a file path. It returns null when the file can't be decoded;
     * otherwise it sets the drawable to a square whose side comes from DensityUtils.dp2px.
     */
    static final Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = Drawable.createFromPath(source);
            if (drawable == null) {
                return null;
            }
            int width_height = DensityUtils.dp2px(ZZTApplication.getInstance().getApplicationContext(), R.dimen.face_width_height);
            drawable.setBounds(0, 0, width_height, width_height);
            return drawable;
        }
    };

    /**
     * str must not be null, because faceToImage wraps it in a StringBuilder. Newlines become <br>
     * because Html.fromHtml treats raw newlines as plain whitespace.
     */
    public static Spanned strToHtml(String str) {
        String htmlStr = faceToImage(str);
        // faceToImage returns an empty string when there is no face tag
        if (TextUtils.isEmpty(htmlStr)) {
            htmlStr = str;
        }
        htmlStr = htmlStr.replace("\n", "<br>");
        return Html.fromHtml(htmlStr, imageGetter, null);
    }

    /**
     * Replaces one "[em_X]" tag per call and recurses for the rest. "hi[em_3]" becomes "hi<img
     * src='<SDPATH>ZZT/Face/3.png'/>". Returns "" when there is no tag. A "[em_" with no later
     * "]" is no tag.
     */
    public static String faceToImage(String str) {
        StringBuilder sb = new StringBuilder(str);
        String tmp="";
        String rex = "[em_";
        int indexOf = str.indexOf(rex);
        if (indexOf >= 0) {
            int start = indexOf + rex.length();
            // The search for "]" starts at the tag, so a "]" placed before "[em_" is skipped.
            int end = str.indexOf("]", indexOf);
            if (end < 0) {
                return tmp;
            }
            String substring = str.substring(start, end);
            String face = "<img src='" + PathInfo.SDPATH + PathInfo.getWholeFacePath() + substring + ".png" + "'/>";
            sb.replace(indexOf, end+1, face);
            // Each remaining tag adds one level of recursion. An empty result from the next call
            // means it replaced nothing more, so this call keeps its own string.
            tmp = faceToImage(sb.toString());
            if(TextUtils.isEmpty(tmp)){
                tmp = sb.toString();
            }
        }
        return tmp;

    }

    /**
     * Rewrites <img src="<SDPATH>ZZT/Face/3.png"> into [em_3]. Both search patterns are regular
     * expressions. A null input gives "".
     */
    public static String parseString(String old) {
        String newString = "";
        String lastString = "";
        if (old != null)
            newString = old.replaceAll("<img src=\"" + PathInfo.SDPATH + PathInfo.getWholeFacePath(),
                    "[em_");
        if (newString != null)
            lastString = newString.replaceAll(".png\">", "]");
        return lastString;
    }

    //将文本中的"\n"转成对应的"<br>"
    public static String parseEnter(String old) {
        // Returns null for null input, unlike parseString, which returns an empty string.
        if (old != null) {
            String regex = "\n";
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(old);
            StringBuffer buffer = new StringBuffer();
            while (matcher.find()) {
                matcher.appendReplacement(buffer, "<br>");
            }
            matcher.appendTail(buffer);
            return buffer.toString();
        }
        return null;
    }
}
