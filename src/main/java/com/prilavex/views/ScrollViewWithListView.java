/*
 * Measures every row so the list can sit at full height inside a scrolling parent, and lets
 * adapters tell measuring calls from drawing ones.
 */
package com.prilavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView：展开全部行，由外层滚动。
 * 量高度时会为每一行调用一次 getView，这时 {@link #isOnMeasure()} 为 true，
 * 适配器可以借此跳过只为显示才需要的工作。
 */
public class ScrollViewWithListView extends ListView {

	private boolean isOnMeasure;

	public ScrollViewWithListView(Context context) {
		super(context);
	}

	public ScrollViewWithListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 是否正在量高度 */
	public boolean isOnMeasure() {
		return isOnMeasure;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		// MAX_VALUE >> 2 fits the 30 bits a MeasureSpec keeps beside its mode, and AT_MOST makes
		// ListView add up all row heights.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		isOnMeasure = false;
	}
}
