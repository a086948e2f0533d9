/*
 * Adapter listing hourly session start labels from 8:00 through midnight, one row per hour, built
 * once in the constructor.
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

public class SessionTimeAdapter extends MyBaseAdapter {

	private Context context;
	private ArrayList<String> timeList;

	public SessionTimeAdapter(Context context) {
		this.context = context;
		init();
	}

	private void init() {
		timeList = new ArrayList<String>();
		// Runs for hours 8 to 24, seventeen rows. Hour 24 is written as "0:00-", so the last two
		// rows read "23:00-" then "0:00-".
		for (int i = 8; i <= 24; i++) {
			if (i == 24) {
				timeList.add("0:00-");
			} else {
				timeList.add(i + ":00-");
			}
		}
	}

	@Override
	public int getCount() {
		return timeList == null ? 0 : timeList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so rows are never recycled.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_session_time, null);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_time.setText(timeList.get(position));
		return view;
	}

}
