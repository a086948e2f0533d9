/*
 * Shows a horizontal row of dates above a session fragment for one venue, whose uid and name come
 * from the launching intent. The fragment is created with the starting weekNum in its arguments
 * and added to R.id.content. Tapping a date moves the adapter's highlight and passes the new
 * position to the fragment through changeData. The screen closes when a screen it started with
 * request code 1 returns result code 2.
 */
package com.prilavex.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.prilavex.R;
import com.prilavex.adapter.SessionWeekAdapter;
import com.prilavex.fragments.Fragment_session_choose;
import com.prilavex.views.HorizontalListView;

/**
 * 场次选择
 */
public class SessionChooseActivity extends BaseActivity implements View.OnClickListener{
	private HorizontalListView hlv_week;
	private SessionWeekAdapter sessionWeekAdapter;
	/**
	 * Index of the highlighted date, starting from the weekNum extra or 0.
	 */
	private int selectedDate = 0;
	private String uid,venueName;
	private Fragment_session_choose fragment;
	private int prjectPos; // 项目位置
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_choose);
		Intent intent = getIntent();
		selectedDate = intent.getIntExtra("weekNum", 0);
		uid = intent.getStringExtra("uid");
		venueName = intent.getStringExtra("venueName");
		prjectPos=intent.getIntExtra("prjectPos", 0);
		// Created before initUI so addFragment and the date listener work on this one instance.
		fragment = new Fragment_session_choose();
		Bundle bundle = new Bundle();
		bundle.putInt("weekNum", selectedDate);
		fragment.setArguments(bundle);
		initUI();
	}
	private void initUI(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		hlv_week = (HorizontalListView) findViewById(R.id.hlv_week);
		sessionWeekAdapter = new SessionWeekAdapter(this, selectedDate);
		hlv_week.setAdapter(sessionWeekAdapter);
		hlv_week.setOnItemClickListener(itemClickListener);
		addFragment();
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectedDate = position;
			sessionWeekAdapter.setPos(selectedDate);
			sessionWeekAdapter.notifyDataSetChanged();
			// The same fragment is told the new position rather than being replaced.
			fragment.changeData(position);	
		}
	};
	
	private void addFragment()
	{
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction  bt=fm.beginTransaction();
		bt.add(R.id.content, fragment);
		bt.commit();
	}
	
	/**
	 * These getters return values read from the launching intent in onCreate.
	 */
	public String getVenueName() {
		return venueName;
	}
	
	public String getUid() {
		return uid;
	}
	
	public  int getProjectPos() {
		return prjectPos;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("场次选择的result：requestCode="+requestCode+"  resultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 2)
		{
			finish();
		}
	}

}
