package com.prilavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.vo.AreaDao;

import java.util.ArrayList;

/**
 * 区域列表（选择地址的弹窗）
 */
public class AreaAdapter extends MyBaseAdapter {

	private ArrayList<AreaDao> list;
	private Context mContext;

	public AreaAdapter(ArrayList<AreaDao> list, Context context) {
		this.list = list;
		this.mContext = context;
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
		tv_name.setText(list.get(position).getArea());
		return convertView;
	}
}
