package com.prilavex.pull2refresh;

import android.view.View;

/**
 * 空页面视图方法
 */
public interface EmptyViewMethodAccessor {

	/**
	 * 没有数据的时候的显示控件的方法
	 * @param emptyView
	 */
	public void setEmptyView(View emptyView);
	
	/**
	 * 没有数据的时候的显示控件的方法
	 * @param emptyView
	 */
	public void setEmptyViewInternal(View emptyView);
	
}
