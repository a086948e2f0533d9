/*
 * A HorizontalScrollView holding a row of equal-weight TextView tabs, one per ViewPager page.
 * setViewPager builds the tabs and registers a PageListener. During a swipe the listener stores
 * the page position and fraction, and onDraw uses them to slide the indicator between two tabs.
 * Selecting a page recolours the tabs and scrolls the selected one into view, and every pager
 * event is also passed on to an optional delegate listener.
 */
package com.prilavex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavex.R;

/**
 * 跟随 ViewPager 的标签栏：每页一个标签（页标题），当前页的标签为选中状态，下面画一条跟着滑动的横线。
 * 点别的标签切换到那一页；点当前页的标签通知 OnPage2TopListener（如让列表回到顶部）。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** 点了当前页的标签 */
	public interface OnPage2TopListener {
		void onPage2Top(int position);
	}

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	/**
	 * Gets each pager callback after this strip has updated its own state.
	 */
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private OnPage2TopListener mOnPage2TopListener;

	/**
	 * Left-hand page of the current swipe from onPageScrolled, or the selected page once the pager
	 * is idle.
	 */
	private int mCurrentPosition;
	/**
	 * Fraction from 0 to 1 of the swipe from mCurrentPosition toward the next page.
	 */
	private float mCurrentPositionOffset;

	private Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;
	private int mSelectedColor;
	private int mNormalColor;

	public PagerSlidingTabStrip(Context context) {
		super(context);
		init(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// fillViewport stretches the tab container to this view's width, so the weight-1 tabs
		// share it.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Scroll containers skip onDraw by default; turning willNotDraw off lets onDraw paint the
		// indicator.
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mSelectedColor = getResources().getColor(R.color.app_main_color);
		mNormalColor = getResources().getColor(R.color.black);
		mIndicatorPaint.setColor(mSelectedColor);
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
	}

	/**
	 * 按 pager 的适配器建标签（须先给 pager 设好适配器），此后标签跟随 pager 翻页
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new PageListener());
		// The indicator starts under the pager's current page with no offset.
		mCurrentPosition = pager.getCurrentItem();
		mCurrentPositionOffset = 0;
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			addTab(i, adapter.getPageTitle(i));
		}
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		tab.setPadding(padding, 0, padding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab of the current page fires onPage2Top; with no such listener set,
				// setCurrentItem is called with the page already shown.
				if (mPager.getCurrentItem() == position && mOnPage2TopListener != null) {
					mOnPage2TopListener.onPage2Top(position);
				} else {
					mPager.setCurrentItem(position);
				}
			}
		});
		// Width 0 with weight 1 gives each tab an equal share of the container.
		mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	/** 翻页时还会通知这个监听器 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void setOnPage2TopListener(OnPage2TopListener listener) {
		mOnPage2TopListener = listener;
	}

	private void updateTabStyles() {
		// The selected tab is read from the pager itself, so the styles match it even before
		// mCurrentPosition is updated.
		int selected = mPager.getCurrentItem();
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setSelected(i == selected);
			tab.setTextColor(i == selected ? mSelectedColor : mNormalColor);
		}
	}

	/** 当前标签在可见范围外时滚过去 */
	private void scrollToTab(int position) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Scrolls only when the tab is partly hidden: a hidden left edge lines up with this view's
		// left edge, and a hidden right edge lines up with its right edge.
		if (tab.getLeft() < getScrollX()) {
			smoothScrollTo(tab.getLeft(), 0);
		} else if (tab.getRight() > getScrollX() + getWidth()) {
			smoothScrollTo(tab.getRight() - getWidth(), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		if (currentTab == null) {
			return;
		}
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// 滑向下一页时，横线按滑过的比例移向下一个标签
		View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
		// E.g. tabs spanning 0 to 100 and 100 to 250 px with an offset of 0.4 give a bar from 40
		// to 160.
		if (mCurrentPositionOffset > 0f && nextTab != null) {
			left += (nextTab.getLeft() - left) * mCurrentPositionOffset;
			right += (nextTab.getRight() - right) * mCurrentPositionOffset;
		}
		int height = getHeight();
		// The indicator is a bar mIndicatorHeight tall along the bottom edge.
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The pager passes the left-hand page of the swipe, so the offset always moves the bar
			// toward position + 1.
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			mCurrentPositionOffset = 0;
			invalidate();
			updateTabStyles();
			scrollToTab(position);
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When a swipe settles, the bar snaps to the selected page with zero offset so it sits
			// under exactly one tab.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				mCurrentPosition = mPager.getCurrentItem();
				mCurrentPositionOffset = 0;
				invalidate();
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
