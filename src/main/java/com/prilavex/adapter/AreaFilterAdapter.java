/*
 * Names each row of the FilterAdapter list by its AreaDao's area text; the base class handles the
 * display.
 */
package com.prilavex.adapter;

import android.content.Context;

import com.prilavex.vo.AreaDao;

import java.util.ArrayList;

/**
 * 按区域筛选的列表，选中的区域用主色显示
 */
public class AreaFilterAdapter extends FilterAdapter<AreaDao> {

	public AreaFilterAdapter(ArrayList<AreaDao> list, Context context) {
		super(list, context);
	}

	@Override
	String getName(AreaDao item) {
		return item.getArea();
	}
}
