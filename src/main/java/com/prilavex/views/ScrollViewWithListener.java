/*
 * Forwards each scroll change to an optional listener and, while a finger drags past the top,
 * allows a larger pull than the platform passes in. The negative scroll position that results is
 * what the listener receives.
 */
package com.prilavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.prilavex.adapter.ScrollViewListener;

/**
 * 把滚动报给 {@link ScrollViewListener} 的 ScrollView。
 * 在顶部还能往下拉过头（getScrollY() 变为负数），松手后弹回；首页用它判断下拉刷新。
 */
public class ScrollViewWithListener extends ScrollView {

	/** 首页把松手时拉过顶部 200 像素以上算作下拉刷新，所以可以拉过顶部 300 像素 */
	private static final int MAX_PULL_DOWN = 300;

	private ScrollViewListener scrollViewListener;

	public ScrollViewWithListener(Context context) {
		super(context);
	}

	public ScrollViewWithListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// Without a listener, scrolling and the pull still work and nothing is reported.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only touch drags that would end above the top are widened. For example, scrollY 0 with
		// deltaY -15 gives -15 < 0, so up to 300 px is allowed, while flings and downward drags
		// keep the given limit.
		if (isTouchEvent && scrollY + deltaY < 0) {
			maxOverScrollY = MAX_PULL_DOWN;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
}
