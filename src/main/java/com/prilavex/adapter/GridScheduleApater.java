/*
 * Adapter that fills a grid with hourly slots, each cell showing a time label and a free or busy
 * state. The constructor builds the labels once. getView pairs each position with the same index
 * in both the caller's state list and the label list, so entry 0 of the state list belongs to
 * 9:00.
 */
package com.prilavex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.comm.MyBaseAdapter;

import java.util.ArrayList;

public class GridScheduleApater extends MyBaseAdapter {

	private Context mContext;
	/**
	 * Caller-supplied flags, one per cell, where false means free and true means busy; its size
	 * sets the cell count.
	 */
	private ArrayList<Boolean> stateList;
	private ArrayList<String> timeList;
	private Resources res;

	public GridScheduleApater(Context context, ArrayList<Boolean> list) {
		mContext = context;
		stateList = list;
		res = mContext.getResources();
		init();
	}

	private void init() {
		timeList = new ArrayList<String>();
		// Hours 9 through 20 give twelve labels, "9:00" up to "20:00".
		for (int i = 9; i < 21; i++) {
			timeList.add(i + ":00");
		}
	}

	@Override
	public int getCount() {
		// A null state list yields an empty grid instead of failing.
		return stateList == null ? 0 : stateList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views once per row, then reuses them through the tag when
		// the grid recycles a cell.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_schedule, null);
			holder.rl_grid = (RelativeLayout) convertView
					.findViewById(R.id.rl_grid);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_time.setText(timeList.get(position));
		Boolean state = stateList.get(position);
		// A false flag paints the cell in the main color with the free text; true uses the
		// schedule background with the busy text.
		if (!state) {
			holder.rl_grid.setBackgroundColor(res
					.getColor(R.color.app_main_color));
			holder.tv_state.setText(res.getString(R.string.state_free));
		} else {
			holder.rl_grid.setBackgroundColor(res
					.getColor(R.color.schedule_item_bg_color));
			holder.tv_state.setText(res.getString(R.string.state_busy));
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout rl_grid;
		TextView tv_time;
		TextView tv_state;
	}

}
