/*
 * Shared base for one-name list rows: a subclass supplies only getName, and getView reuses or
 * inflates an item_filter row and writes that item's name into it. The list is kept by reference,
 * so changes the caller makes show after a refresh.
 */
package com.prilavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.comm.MyBaseAdapter;

import java.util.ArrayList;

/**
 * 一行一个名字的列表（item_filter），选择地址弹窗和筛选弹窗共用
 */
public abstract class NameListAdapter<T> extends MyBaseAdapter {

	private ArrayList<T> list;
	Context mContext;

	NameListAdapter(ArrayList<T> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	/** 这一项在行里显示的名字 */
	abstract String getName(T item);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list view adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent,
					false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_filter_name);
		tv_name.setText(getName(list.get(position)));
		return convertView;
	}
}
