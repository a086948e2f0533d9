/*
 * Supplies each CityDao's city text as the row name that NameListAdapter shows;
 * CityLocationActivity uses it for its list.
 */
package com.prilavex.adapter;

import android.content.Context;

import com.prilavex.vo.CityDao;

import java.util.ArrayList;

/**
 * 城市列表（选择地址的弹窗）
 */
public class CityAdapter extends NameListAdapter<CityDao> {

	public CityAdapter(ArrayList<CityDao> list, Context context) {
		super(list, context);
	}

	@Override
	String getName(CityDao item) {
		return item.getCity();
	}
}
