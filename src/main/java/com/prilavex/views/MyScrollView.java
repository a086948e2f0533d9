/*
 * A ScrollView that, whenever it scrolls, moves one linked MyScrollView to the same vertical
 * position. The link works in one direction unless both views are linked to each other.
 */
package com.prilavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可带动另一个 MyScrollView 的 ScrollView：本控件竖直滚动时，另一个滚到同一位置
 */
public class MyScrollView extends ScrollView {

	private MyScrollView mScrollView;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置跟着本控件滚动的 MyScrollView */
	public void setScrollView(MyScrollView scrollView) {
		mScrollView = scrollView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollView != null) {
			// Only y is copied. ScrollView.scrollTo clamps the value, so a linked view with
			// shorter content stops at its own end.
			mScrollView.scrollTo(mScrollView.getScrollX(), t);
		}
	}
}
