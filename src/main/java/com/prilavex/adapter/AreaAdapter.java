/*
 * Supplies each AreaDao's area text as the row name that NameListAdapter shows.
 */
package com.prilavex.adapter;

import android.content.Context;

import com.prilavex.vo.AreaDao;

import java.util.ArrayList;

/**
 * 区域列表（选择地址的弹窗）
 */
public class AreaAdapter extends NameListAdapter<AreaDao> {

	public AreaAdapter(ArrayList<AreaDao> list, Context context) {
		super(list, context);
	}

	@Override
	String getName(AreaDao item) {
		return item.getArea();
	}
}
