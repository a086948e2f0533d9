/*
 * A HorizontalScrollView that, whenever it scrolls, moves one linked MyHorizontalScrollView to the
 * same horizontal position. The linked view keeps its own vertical position, and the link works in
 * one direction unless both views are linked to each other.
 */
package com.prilavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可带动另一个 MyHorizontalScrollView 的 HorizontalScrollView：本控件水平滚动时，另一个滚到同一位置
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private MyHorizontalScrollView mScrollView;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置跟着本控件滚动的 MyHorizontalScrollView */
	public void setScrollView(MyHorizontalScrollView scrollView) {
		mScrollView = scrollView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollView != null) {
			// Only x is copied. HorizontalScrollView.scrollTo clamps the value, so a linked view
			// with narrower content stops at its own end.
			mScrollView.scrollTo(l, mScrollView.getScrollY());
		}
	}
}
