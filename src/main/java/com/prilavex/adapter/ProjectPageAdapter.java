/*
 * Pages through views the caller builds: each page object is the View itself, so isViewFromObject
 * compares identity and instantiateItem attaches the list's View.
 */
package com.prilavex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页运动项目的翻页：每页是调用方建好的一个 View。调用方换掉列表里的 View 后
 * notifyDataSetChanged，不在列表里的旧页会被移除。
 */
public class ProjectPageAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public ProjectPageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// After notifyDataSetChanged, a view still in the list reports its new index, and one no
		// longer there gets POSITION_NONE, so the pager destroys it.
		int position = views.indexOf(object);
		return position >= 0 ? position : POSITION_NONE;
	}
}
