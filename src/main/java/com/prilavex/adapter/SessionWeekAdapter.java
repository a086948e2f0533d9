/*
 * Adapter for a seven-day strip starting today, each cell showing a weekday label above a
 * month/day date. The cell whose index equals pos is drawn in the main color. The calendars are
 * computed once at construction. setPos only stores the new index, so the highlight moves after
 * the list redraws its views.
 */
package com.prilavex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class SessionWeekAdapter extends MyBaseAdapter {

	Context mContext;
	private ArrayList<Calendar> calList;
	private Resources res;
	/**
	 * Index of the selected day; a value outside 0 to 6 leaves every cell unhighlighted.
	 */
	int pos;

	public SessionWeekAdapter(Context context, int pos) {
		this.mContext = context;
		this.pos = pos;
		init();
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	private void init() {
		res = mContext.getResources();
		calList = new ArrayList<Calendar>();
		// Index 0 is the current moment, and indexes 1 to 6 are one through six days later, giving
		// exactly seven entries.
		Calendar now = DateTimeUtil.getCNow();
		calList.add(now);
		for (int i = 1; i <= 6; i++) {
			Calendar afterNDays = DateTimeUtil.afterNDays(null, i);
			calList.add(afterNDays);
		}
	}

	@Override
	public int getCount() {
		// Fixed at seven to match the entries built in init.
		return 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_session_week, null);
			holder.tv_week_date = (TextView) convertView
					.findViewById(R.id.tv_week_date);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.view_slider = convertView.findViewById(R.id.view_slider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Calendar calendar = calList.get(position);
		// Calendar类是从0开始的
		int month = DateTimeUtil.getMonth(calendar) + 1;
		int date = DateTimeUtil.getDate(calendar);
		String week_str = DateTimeUtil.getWeekString(calendar);
		// The first cell shows "今天" (today) instead of its weekday name.
		if (position == 0) {
			week_str = "今天";
		}
		holder.tv_week_date.setText(week_str);
		holder.tv_date.setText(month + "月" + date + "日");
		// The selected cell uses the main color for both texts and the slider bar. Other cells use
		// separate gray tones for the two texts and the bar.
		if (pos == position) {// 选中状态
			holder.tv_week_date.setTextColor(res
					.getColor(R.color.app_main_color));
			holder.tv_date.setTextColor(res.getColor(R.color.app_main_color));
			holder.view_slider.setBackgroundResource(R.color.app_main_color);
		} else {
			holder.tv_week_date.setTextColor(res.getColor(R.color.color_13));
			holder.tv_date.setTextColor(res.getColor(R.color.session_date_color));
			holder.view_slider.setBackgroundResource(R.color.b3_color);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_week_date;
		TextView tv_date;
		View view_slider;
	}
}
