/*
 * Highlights one row of the name list: after the base getView fills the row, its text is coloured
 * by whether the row's position equals pos.
 */
package com.prilavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.R;

import java.util.ArrayList;

/**
 * 筛选弹窗的列表，选中的一行用主色显示
 */
public abstract class FilterAdapter<T> extends NameListAdapter<T> {

	/** 选中的位置，这一行用主色显示 */
	private int pos;

	FilterAdapter(ArrayList<T> list, Context context) {
		super(list, context);
	}

	/**
	 * 只记下位置，下次 getView 时生效
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_filter_name);
		// Each row is recoloured because rows are recycled; pos starts at 0, so row 0 is
		// highlighted until setPos is called.
		tv_name.setTextColor(mContext.getResources().getColor(
				position == pos ? R.color.app_main_color : R.color.black));
		return view;
	}
}
