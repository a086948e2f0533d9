/*
 * Converts between resource dimensions, pixels and scaled pixels, and measures the full height of
 * a ListView's rows as if none were scrolled out of view.
 */
package com.prilavex.utils;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 尺寸换算工具类
 */
public class DensityUtils {

	/**
	 * 取dimen资源的像素值
	 * @param dimenId R.dimen中的id（资源里已写好dp值）
	 */
	public static int dp2px(Context context, int dimenId) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}

	/**
	 * 像素转sp，用于setTextSize
	 */
	public static float px2sp(Context context, float px) {
		// scaledDensity includes the user's font scale, e.g. 30 px at a scaledDensity of 2.0 gives
		// 15 sp.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * ListView全部展开时的高度：测量adapter的每一行，再加上分割线。
	 * Works before the list is laid out.
	 */
	public static int getHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int count = adapter.getCount();
		// UNSPECIFIED in both directions lets each row report its natural size with no bound from
		// the parent.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(unspecified, unspecified);
			height += item.getMeasuredHeight();
		}
		// n rows have n - 1 dividers between them, e.g. 3 rows with 2 px dividers add 4 px. An
		// empty or one-row adapter adds none.
		if (count > 1) {
			height += listView.getDividerHeight() * (count - 1);
		}
		return height;
	}
}
