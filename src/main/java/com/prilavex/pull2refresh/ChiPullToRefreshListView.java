package com.prilavex.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView。刷新头部是列表的第一行（不可点击），所以数据行从位置 1 开始；
 * 滚动到最后一行时通知 OnLastItemVisibleListener，用于加载下一页。
 */
public class ChiPullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/** 最后一行上次是否可见：只在它变为可见时通知一次 */
	private boolean mLastItemVisible;

	public ChiPullToRefreshListView(Context context) {
		super(context);
	}

	public ChiPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new InternalListView(context);
		listView.addHeaderView(getHeaderLayout(), null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				boolean lastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
				if (lastItemVisible && !mLastItemVisible
						&& mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
				mLastItemVisible = lastItemVisible;
			}
		});
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
			return true;
		}
		return listView.getFirstVisiblePosition() == 0 && listView.getChildCount() > 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * 设置列表没有数据时显示的控件：还不在界面上的控件放进列表外面的 FrameLayout，盖在列表的位置上
	 */
	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() == null) {
			getRefreshableViewWrapper().addView(emptyView);
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	/**
	 * 列表的 setEmptyView 交给 ChiPullToRefreshListView，以便空页面也放进界面
	 */
	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyView(View emptyView) {
			ChiPullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
