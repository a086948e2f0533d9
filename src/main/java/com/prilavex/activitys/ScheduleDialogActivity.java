/*
 * Shows a five-day booking grid, starting today, with twelve hourly slots per day. A Calendar is
 * built for each day and a tab label for each. Every slot starts as free, and each timestamp in
 * the "myTime" extra marks one slot taken. Index k in calList, key k in sparseArray and tab k+1
 * all refer to the same day. Tapping a tab copies that day's slots into stateList and refreshes
 * the grid.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.adapter.GridScheduleApater;
import com.prilavex.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleDialogActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private TextView tv_today;
	private TextView tv_second_day;
	private TextView tv_third_day;
	private TextView tv_fourth_day;
	private TextView tv_fifth_day;
	
	private ArrayList<String> top_time_list;
	
	private GridView gv_schedule;
	private GridScheduleApater gridScheduleApater;
	/**
	 * Key 0 to 4 is the day offset from today. Each value holds twelve flags, where true means the
	 * slot can be booked.
	 */
	private SparseArray<ArrayList<Boolean>> sparseArray;
	/**
	 * The list given to the grid adapter. It is refilled in place from sparseArray whenever a day
	 * tab is picked.
	 */
	private ArrayList<Boolean> stateList;
	
	private String c_mytime;
	private ArrayList<Calendar> calList ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coash_schedule_layout);
		mContext = this;
		// initData must come first, because initUI reads top_time_list and stateList, which
		// initData fills.
		initData();
		initUI();
	}

	private void initUI() {
		
		findViewById(R.id.iv_close).setOnClickListener(this);
		
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_second_day = (TextView) findViewById(R.id.tv_second_day);
		tv_third_day = (TextView) findViewById(R.id.tv_third_day);
		tv_fourth_day = (TextView) findViewById(R.id.tv_fourth_day);
		tv_fifth_day = (TextView) findViewById(R.id.tv_fifth_day);
		
		tv_today.setOnClickListener(this);
		tv_second_day.setOnClickListener(this);
		tv_third_day.setOnClickListener(this);
		tv_fourth_day.setOnClickListener(this);
		tv_fifth_day.setOnClickListener(this);
		
		gv_schedule = (GridView) findViewById(R.id.gv_schedule);
		// The adapter is created with stateList already holding today's slots from setTimeState.
		gridScheduleApater = new GridScheduleApater(mContext,this.stateList);
		gv_schedule.setAdapter(gridScheduleApater);
		
		tv_today.setText(top_time_list.get(0));
		tv_second_day.setText(top_time_list.get(1));
		tv_third_day.setText(top_time_list.get(2));
		tv_fourth_day.setText(top_time_list.get(3));
		tv_fifth_day.setText(top_time_list.get(4));
		
		// Starts with today's tab highlighted, matching the slots loaded into stateList.
		changeDayColor(1);
	}

	private void initData() {
		sparseArray = new SparseArray<ArrayList<Boolean>>();
		stateList = new ArrayList<Boolean>();
		c_mytime = getIntent().getStringExtra("myTime");
		setScheduleTime();
		setTimeState();
		
	}
	
	//设置时间状态
	private void setTimeState(){
		
		// Twelve slots per day map to hours 9 to 20, because the slot index is hour minus 9.
		for(int i = 0; i < 5; i ++){
			ArrayList<Boolean> boolList = new ArrayList<Boolean>();// true 表示该时段可预约
			for (int j = 0; j < 12; j++) {
				boolList.add(true);
			}
			sparseArray.put(i,boolList);
		}
		
		// An empty value or the literal text "null" leaves every slot free.
		if(!TextUtils.isEmpty(c_mytime) && !"null".equals(c_mytime)){
			// The value is a list of timestamps in seconds, separated by "|". The pattern is a
			// regex, so the bar is escaped.
			String [] dateList = TextUtils.split(c_mytime,"\\|");
			for (int i = 0; i < dateList.length - 1; i++) {
				String date = dateList[i];
				
				// Adding "000" turns seconds into milliseconds, for example "1500" becomes
				// 1500000.
				String start_date = DateTimeUtil.formatDateDTM(Long.parseLong(date+"000"));
				// Month, day and hour are read by fixed position (characters 5-6, 8-9 and 11-12).
				// The formatted string must keep a yyyy-MM-dd HH layout for this to work.
				int month = Integer.valueOf(start_date.substring(5,7));
				int day = Integer.valueOf(start_date.substring(8,10));
				int hour = Integer.valueOf(start_date.substring(11,13));
				
				for (int k = 0; k < calList.size(); k++) {
					Calendar calendar = calList.get(k);
					int cal_month = DateTimeUtil.getMonth(calendar) + 1;
					int cal_day = DateTimeUtil.getDate(calendar);
					// The year is not compared. A timestamp matches a shown day when its month and
					// day match.
					if(cal_month == month && day == cal_day){
						Log.e("daytime---->",cal_month+"月"+cal_day+"日");
						ArrayList<Boolean> arrayList = sparseArray.get(k);
						// A booked hour of 9 clears slot 0, and 14 clears slot 5. The hour must be
						// between 9 and 20 to fit the twelve slots.
						arrayList.set(hour-9, false);
						sparseArray.setValueAt(k, arrayList);
					}
				}
			
			}
		}
		
		// Today's slots are shown first.
		stateList.addAll(sparseArray.get(0));
		// The adapter does not exist yet on the first call from initData, so the refresh is
		// skipped here.
		if(gridScheduleApater != null){
			gridScheduleApater.notifyDataSetChanged();
		}
		
		
	}
	
	private void setScheduleTime(){
		top_time_list = new ArrayList<String>();
		calList = new ArrayList<Calendar>();
		
		Calendar now = Calendar.getInstance();
		calList.add(now);
		for (int i = 1; i < 5; i++) {
			// Offsets 1 to 4 from today fill the rest of the five days, in the same order as the
			// sparseArray keys.
			Calendar afterNDays = DateTimeUtil.afterNDays(null, i);
			calList.add(afterNDays);
		}
		
		for (int i = 0; i < calList.size(); i++) {
			Calendar calendar = calList.get(i);
			
			int month = DateTimeUtil.getMonth(calendar) + 1;
			int date = DateTimeUtil.getDate(calendar);
			String week_now = DateTimeUtil.getWeekString(calendar);
			
			// Builds a two-line tab label, for example month 3 and date 7 give "3.7" over the
			// weekday name.
			String time_now = month + "." + date+ "\n" + week_now;
			top_time_list.add(time_now);
		}
	}
	
	
	
	/**
	 * Resets all five tabs to white and then marks the chosen one black. Positions run 1 to 5, and
	 * any other value leaves them all white.
	 */
	private void changeDayColor(int position){
		tv_today.setTextColor(Color.WHITE);
		tv_second_day.setTextColor(Color.WHITE);
		tv_third_day.setTextColor(Color.WHITE);
		tv_fourth_day.setTextColor(Color.WHITE);
		tv_fifth_day.setTextColor(Color.WHITE);
		
		switch (position) {
		case 1:
			tv_today.setTextColor(Color.BLACK);
			break;
		case 2:
			tv_second_day.setTextColor(Color.BLACK);
			break;
		case 3:
			tv_third_day.setTextColor(Color.BLACK);
			break;
		case 4:
			tv_fourth_day.setTextColor(Color.BLACK);
			break;
		case 5:
			tv_fifth_day.setTextColor(Color.BLACK);
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.tv_today:
			changeDayColor(1);
			// The list is cleared first so it holds exactly one day's twelve flags before the
			// adapter is told to redraw.
			stateList.clear();
			
			stateList.addAll(sparseArray.get(0));
			gridScheduleApater.notifyDataSetChanged();
			break;
		case R.id.tv_second_day:
			changeDayColor(2);
			stateList.clear();
			
			stateList.addAll(sparseArray.get(1));
			gridScheduleApater.notifyDataSetChanged();
			break;
		case R.id.tv_third_day:
			changeDayColor(3);
			stateList.clear();
			
			stateList.addAll(sparseArray.get(2));
			gridScheduleApater.notifyDataSetChanged();
			break;
		case R.id.tv_fourth_day:
			changeDayColor(4);
			stateList.clear();
			
			stateList.addAll(sparseArray.get(3));
			gridScheduleApater.notifyDataSetChanged();
			break;
		case R.id.tv_fifth_day:
			changeDayColor(5);
			stateList.clear();
			
			stateList.addAll(sparseArray.get(4));
			gridScheduleApater.notifyDataSetChanged();
			break;
		}
	}
}
