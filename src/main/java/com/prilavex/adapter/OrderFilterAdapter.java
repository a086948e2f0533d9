/*
 * Filter rows whose items are plain strings, so each row shows the string itself and FilterAdapter
 * highlights it.
 */
package com.prilavex.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 排序方式的列表，选中的排序用主色显示
 */
public class OrderFilterAdapter extends FilterAdapter<String> {

	public OrderFilterAdapter(ArrayList<String> list, Context context) {
		super(list, context);
	}

	@Override
	String getName(String item) {
		return item;
	}
}
