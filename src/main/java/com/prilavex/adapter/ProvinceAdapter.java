/*
 * Province rows for the address picker: each ProvinceDao is shown by its province name, and no row
 * is highlighted.
 */
package com.prilavex.adapter;

import android.content.Context;

import com.prilavex.vo.ProvinceDao;

import java.util.ArrayList;

/**
 * 省份列表（选择地址的弹窗）
 */
public class ProvinceAdapter extends NameListAdapter<ProvinceDao> {

	public ProvinceAdapter(ArrayList<ProvinceDao> list, Context context) {
		super(list, context);
	}

	@Override
	String getName(ProvinceDao item) {
		return item.getProvince();
	}
}
