/*
 * An AdapterView that makes a child for every adapter item at once, measures them side by side,
 * and shifts them left by mScrollOffset during layout, so scrolling is done by laying out again
 * rather than with scrollTo. Adapter changes set mDataChanged and request a layout; the next
 * onMeasure rebuilds the children, and onLayout clamps the offset to the content width. Touch
 * handling tells taps, which become item clicks, apart from drags past the touch slop, which move
 * the offset.
 */
package com.prilavex.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：适配器的每一项从左到右排开，左右拖动滚动，点一项通知 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by setAdapter and by the data observer; onMeasure checks it and fillChildren clears it.
	 */
	private boolean mDataChanged;
	/** 内容向左滚过的距离 */
	private int mScrollOffset;
	/** 全部项的总宽 */
	private int mContentWidth;

	private int mTouchSlop;
	private float mDownX;
	private float mLastX;
	/**
	 * True once the finger has moved more than mTouchSlop horizontally since ACTION_DOWN; reset on
	 * down, up and cancel.
	 */
	private boolean mIsDragging;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering the old adapter stops its data changes from triggering layouts here.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts scrolled fully to the left.
		mScrollOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No selection is tracked; setSelection below does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 数据变了就重新向适配器取每一项，原来同位置的项作为 convertView 交回去复用
	 */
	private void fillChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// The old children are collected before removal so each can be offered as the convertView
		// for the same position. Old views past the new count are dropped.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Children without params default to wrapping their width and filling the height.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// With preventRequestLayout set to true, adding a child during measure does not
			// request another layout.
			addViewInLayout(child, -1, params, true);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is kept exactly. WRAP_CONTENT and MATCH_PARENT are negative constants
			// and get UNSPECIFIED, so such items take their natural width whatever this view's
			// width is.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Heights follow the usual child-spec rules against this view's height minus its
			// vertical padding.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding,
					params.height);
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		mContentWidth = contentWidth;
		// resolveSize returns the content width unless the parent caps or fixes the width; a
		// narrower view then scrolls.
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Clamped to the range 0 to maxScrollOffset on every layout, so a drag stops at either
		// end. E.g. content 1000 px wide in 400 px of inner width gives a range of 0 to 600.
		mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScrollOffset()));
		// Children are laid out from the left padding minus the offset; children outside the
		// visible area are laid out as well.
		int x = getPaddingLeft() - mScrollOffset;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int maxScrollOffset() {
		// Content wider than the inner width can scroll by the difference; narrower content gives
		// 0, so it cannot scroll.
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the down position used to tell a tap from a drag; returning false here still
			// lets a child receive the down.
			mDownX = event.getX();
			mLastX = mDownX;
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
			}
			break;
		}
		// Once dragging, returning true takes the rest of the gesture away from the child.
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Reached when no child consumed the down; returning true keeps the following events
		// coming here.
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mLastX = mDownX;
			mIsDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
			}
			if (mIsDragging) {
				// Moving the finger left lowers x and raises the offset, so the content moves
				// left; e.g. x going from 30 to 10 adds 20.
				mScrollOffset += (int) (mLastX - event.getX());
				requestLayout();
			}
			mLastX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			// A release that never passed the slop counts as a tap on the item under the finger.
			if (!mIsDragging) {
				performClickAt((int) event.getX(), (int) event.getY());
			}
			mIsDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void performClickAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds already include the scroll offset, so they are compared directly with
			// the touch point in this view's coordinates.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
