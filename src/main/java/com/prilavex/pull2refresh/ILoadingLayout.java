/*
 * Declares the setters a pull-to-refresh loading layout exposes for its three labels, its image,
 * its text typeface and its last-update label, so callers can restyle it without its concrete
 * class.
 */
package com.prilavex.pull2refresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 加载的布局
 */
public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置加载的图片[向下拉时候的图片]
	 * 
	 * @param imageDrawable
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * 设置文本的字体
	 * 
	 * @param tf
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * 上次更新的时间
	 * 
	 * @param label
	 */
	public void setLastUpdatedLabel(CharSequence label);

}
