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
 * 排序方式的列表，选中的排序用主色显示
 */
public class OrderFilterAdapter extends MyBaseAdapter {

	private ArrayList<String> list;
	private Context mContext;
	/** 选中的位置，这一行用主色显示 */
	private int pos;

	public OrderFilterAdapter(ArrayList<String> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	/**
	 * 只记下位置，下次 getView 时生效
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter, parent,
					false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_filter_name);
		tv_name.setText(list.get(position));
		tv_name.setTextColor(mContext.getResources().getColor(
				position == pos ? R.color.app_main_color : R.color.black));
		return convertView;
	}
}
