/*
 * Builds a venue booking grid with a column of hour labels and one column per court, where each
 * cell is a TextView backed by a SessionBean. The field data holds one SessionBean array per
 * court, and viewTable holds the matching TextView array. Both stay index-aligned with the columns
 * in ll_content, so every add, delete and refresh changes all three together. The add and delete
 * buttons delegate to the hosting CreateVenueProjectActivity. Tapping a cell opens a dialog that
 * edits its price and free/busy state, and getJsonPrice serialises the grid hour by hour.
 */
package com.prilavex.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.CreateVenueProjectActivity;
import com.prilavex.beans.SessionBean;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约场地时间布局表格的Fragment
 */

public class Fragment_create_venue_project extends Fragment implements View.OnClickListener {
	/** 行号,垂直方向的时间 */
	private ArrayList<String> timeList;
	/** viewTable的数据对象 */
	private ArrayList<SessionBean[]> data;
	/** 表格的布局 */
	private ArrayList<TextView[]> viewTable;
	/**
	 * Default price given to newly created cells; setAllSession also uses it to find cells still
	 * at the old default.
	 */
	private String oprice;
	/**
	 * Hour range of the grid: a column has endTime - startTime cells but endTime - startTime + 1
	 * labels, e.g. 9 and 18 give 9 cells and 10 labels from "9:00-" to "18:00-".
	 */
	private int startTime;
	private int endTime;
	/**
	 * Day offset passed to DateTimeUtil.afterNDays to get the date stamped into each cell's time.
	 */
	private int day;//天
	private View rootView;
	private Context mContext;
	private Resources res;
	/** 水平方向的时间 */
	private LinearLayout ll_time;
	/** 包含整个表格的水平布局 */
	private LinearLayout ll_content;
	/** 减少一个场次 */
	private Button btn_delete;
	/** 添加一个场次 */
	private Button btn_add;
	
	/**
	 * Kept so SessionClickListener can inflate the status popup.
	 */
	private LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_create_venue_project, null);
		mContext = getActivity();
		res = getResources();
		this.inflater = inflater;
		// Order matters: initUI must find ll_time before initTime fills it, and initData must set
		// startTime and endTime before initTime reads them.
		initUI();
		initData();
		initTime();
		return rootView;
	}

	/** 查找控件 */
	private void initUI() {
		ll_time = (LinearLayout) rootView.findViewById(R.id.ll_time);
		ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
		btn_delete = (Button) rootView.findViewById(R.id.btn_delete);
		btn_add = (Button) rootView.findViewById(R.id.btn_add);
		
		btn_delete.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	private void initData() {
		// Arguments must be present; missing keys leave oprice null and day 0, and the hours
		// default to 9 and 18.
		oprice = getArguments().getString("oprice");
		startTime = getArguments().getInt("startTime", 9);
		endTime = getArguments().getInt("endTime", 18);
		day = getArguments().getInt("day");
		
		data = new ArrayList<SessionBean[]>();
		viewTable = new ArrayList<TextView[]>();
	}

	private void initTime() {
		timeList = new ArrayList<String>();
		for (int i = startTime; i <= endTime; i++) {
			// Hour 24 is labelled as midnight, "0:00-".
			if (i == 24) {
				timeList.add("0:00-" );
			} else {
				timeList.add(i + ":00-" );
			}
		}
		
		// Label rows use the time height dimension, while grid cells in addASession use the grid
		// height.
		int sessions_width = DensityUtils.dp2px(mContext, R.dimen.create_project_grid_width);
		int sessions_height = DensityUtils.dp2px(mContext, R.dimen.create_project_time_height);
		int margin = DensityUtils.dp2px(mContext, R.dimen.photo_margin_right2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sessions_width, sessions_height, 1);
		params.setMargins(0, 0, margin, margin);
		
		for(int i = 0;i < timeList.size();i++){
			TextView tv_time = new TextView(mContext);
			tv_time.setText(timeList.get(i));
			tv_time.setGravity(Gravity.CENTER);
			tv_time.setTextColor(res.getColor(R.color.session_venue_color));
			ll_time.addView(tv_time,params);
		}
	}
	
	
	
	/**
	 * 添加一个场次
	 */
	public void addSession() {
		// One cell per hour, each stamped "year-month-date hour:00" for the chosen day and
		// starting busy at the default price, e.g. cell 2 of a 9 o'clock grid gets hour 11.
		int sessionNum = endTime - startTime;
		Calendar afterNDays = DateTimeUtil.afterNDays(null, day);
		int year = DateTimeUtil.getYear(afterNDays);
		int month = DateTimeUtil.getMonth(afterNDays)+1;
		int date = DateTimeUtil.getDate(afterNDays);
		String today = year+"-"+month+"-"+date;
		SessionBean[] sessions = new SessionBean[sessionNum];
		for (int i = 0; i < sessionNum; i++) {
			SessionBean sessionBean = new SessionBean();
			sessionBean.setPrice(oprice);
			String time = today+" "+(startTime+i)+":00";
			sessionBean.setTime1(DateTimeUtil.parseDateDTM(time));
			sessionBean.setCanReserve(false);
			sessions[i] = sessionBean;
		}
		data.add(sessions);
		// After the add, data.size() is the new court's 1-based number shown in its "号场" header.
		addASession(sessions, data.size());
	}
	
	/**
	 * 从startTime到endTime,天数加减需要
	 */
	private void refreshData() {
		// Resizes every court's array to the new hour count. Existing beans are reused by index
		// and re-stamped, so after the start hour moves from 9 to 10 the bean at index 0 keeps its
		// price and state but now means 10:00. Extra beans are dropped, and missing ones are added
		// busy at oprice.
		int sessionNum = endTime - startTime;
		Calendar afterNDays = DateTimeUtil.afterNDays(null, day);
		int year = DateTimeUtil.getYear(afterNDays);
		int month = DateTimeUtil.getMonth(afterNDays)+1;
		int date = DateTimeUtil.getDate(afterNDays);
		String today = year+"-"+month+"-"+date;
		ArrayList<SessionBean[]> tempData = new ArrayList<SessionBean[]>();
		for (SessionBean[] sessions : data) {
			SessionBean[] tempSessions = new SessionBean[sessionNum];
			for (int i = 0; i < tempSessions.length; i++) {
				if (sessions.length > i) {
					tempSessions[i] = sessions[i];
					tempSessions[i].setTime1(DateTimeUtil.parseDateDTM(today+" "+(startTime+i)+":00"));
				} else {
					// 添加新的场次
					SessionBean sessionBean = new SessionBean();
					sessionBean.setPrice(oprice);
					String time = today+" "+(startTime+i)+":00";
					sessionBean.setTime1(DateTimeUtil.parseDateDTM(time));
					sessionBean.setCanReserve(false);
					tempSessions[i] = sessionBean;
				}
			}
			tempData.add(tempSessions);
		}
		data = tempData;
	}
	
	/**
	 * 添加单个场次
	 * @param sessions
	 * @param position
	 */
	private void addASession(SessionBean[] sessions, final int position) {
		// One LayoutParams object is shared by the header and every cell of the column; position
		// only affects the header text.
		int sessionNum = endTime - startTime;
		int sessions_width = DensityUtils.dp2px(mContext, R.dimen.create_project_grid_width);
		int sessions_height = DensityUtils.dp2px(mContext, R.dimen.create_project_grid_height);
		int margin = DensityUtils.dp2px(mContext, R.dimen.photo_margin_right);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sessions_width, sessions_height, 1);
		params.setMargins(0, 0, margin, margin);
		LinearLayout hLayout = new LinearLayout(mContext);
		hLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// 场号
		TextView tv_venue_num = new TextView(mContext);
		tv_venue_num.setText(position + "号场");
		tv_venue_num.setGravity(Gravity.CENTER);
		hLayout.addView(tv_venue_num, params);
		TextView[] views = new TextView[sessionNum];
		for (int j = 0; j < sessionNum; j++) {
			TextView tv_venue = new TextView(mContext);
			SessionBean bean = sessions[j];
			tv_venue.setGravity(Gravity.CENTER);
			boolean canReserve = bean.isCanReserve();
			if (canReserve) {
				tv_venue.setBackgroundResource(R.drawable.shape_green);
				tv_venue.setText("￥" + bean.getPrice());
			} else {
				tv_venue.setBackgroundResource(R.drawable.shape_gray);
				tv_venue.setText("");
			}
			// The listener holds the same bean object stored in data, so dialog edits write
			// straight into the grid data.
			tv_venue.setOnClickListener(new SessionClickListener(bean, tv_venue));
			hLayout.addView(tv_venue, params);
			views[j] = tv_venue;
		}
		// The column and its views are appended together, so viewTable index i matches child i of
		// ll_content and data index i.
		ll_content.addView(hLayout, lParams);
		viewTable.add(views);
	}
	
	
	/**
	 * 从startTime到endTime,天数加减需要
	 */
	public void refreshSessions(int startTime,int endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		// Views are cleared first; refreshData must then run before addASession, which indexes
		// each array up to the new hour count.
		ll_content.removeAllViews();
		viewTable.clear();
		ll_time.removeAllViews();
		initTime();
		refreshData();
		for (int i = 0; i < data.size(); i++) {
			addASession(data.get(i), i+1);
		}
	}
	/**
	 * 删除场次
	 */
	public void deleteSession() {
		// Removes the last court from data, the layout and viewTable at the same index. onClick
		// forwards a delete only when at least two courts exist.
		int position = data.size() - 1;
		data.remove(position);
		ll_content.removeViewAt(position);
		viewTable.remove(position);
	}
	
	/**
	 * 场次价格改变的时候
	 * @param oldOprice
	 * @param newOprice
	 */
	
	public void setAllSession(String oldOprice,String newOprice) {
		// Only cells whose price equals the old default change, so individually edited prices
		// survive. For example, with old "50" and new "60" a free cell at "50" shows "￥60", while
		// one set to "80" is untouched. Busy cells keep blank text. data.get(0).length works
		// because every array has the same length.
		oprice = newOprice;
		for (int i = 0; i < data.size(); i++) {
			for (int j = 0; j < data.get(0).length; j++) {
				if (oldOprice.equals(data.get(i)[j].getPrice())) {
					data.get(i)[j].setPrice(newOprice);
					if(data.get(i)[j].isCanReserve()){
						viewTable.get(i)[j].setText("￥" + newOprice);
					}else{
						viewTable.get(i)[j].setText("");
					}
				}
			}
		}
	}
	
	/**
	 * One instance per cell. It is also registered on its own dialog and popup controls, and
	 * onClick tells the two apart by comparing the clicked view with the cell.
	 */
	class SessionClickListener implements View.OnClickListener{
		private SessionBean mSessionBean;
		private TextView mClickView;
		private PopupWindow popupWindow;
		private Dialog settingDialog;
		private TextView tvStatus;
		private EditText etPrice;
		
		
		public SessionClickListener(SessionBean sessionBean,TextView clickView) {
			this.mSessionBean = sessionBean;
			this.mClickView = clickView;
		}
		
		@Override
		public void onClick(View v) {
			if(v.equals(mClickView)){
				// A fresh dialog is built on each cell tap and filled from the bean's current
				// state.
				settingDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
				settingDialog.setContentView(R.layout.popup_set_session);
				tvStatus = (TextView) settingDialog.findViewById(R.id.tv_session_status);
				etPrice = (EditText) settingDialog.findViewById(R.id.et_price);
				
				boolean status = mSessionBean.isCanReserve();
				String price = mSessionBean.getPrice();
				if(status){
					tvStatus.setText("空闲");
				}else{
					tvStatus.setText("忙碌");
				}
				// An empty or missing price leaves the input blank.
				if(!TextUtils.isEmpty(price)){
					etPrice.setText(price);
					etPrice.setSelection(price.length());
				}
				tvStatus.setOnClickListener(this);
				settingDialog.findViewById(R.id.iv_close).setOnClickListener(this);
				settingDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
				settingDialog.findViewById(R.id.btnOK).setOnClickListener(this);
				settingDialog.show();
				
				
			}else{
				switch(v.getId()){
				case R.id.iv_close:
				case R.id.btnCancel:
					settingDialog.dismiss();
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					break;
				case R.id.btnOK:
					// The state is read back from the label text: only "忙碌" counts as busy, and
					// anything else makes the cell free. The typed price is saved in both cases
					// and may be empty.
					String status = tvStatus.getText().toString();
					String price = etPrice.getText().toString();
					
					mSessionBean.setPrice(price);
					
					if("忙碌".equals(status)){
						mSessionBean.setCanReserve(false);
						mClickView.setBackgroundResource(R.drawable.shape_gray);
						mClickView.setText("");
					}else{
						mSessionBean.setCanReserve(true);
						mClickView.setBackgroundResource(R.drawable.shape_green);
						mClickView.setText("￥"+price);
					}
					settingDialog.dismiss();
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					break;
				case R.id.tv_session_status:
					// The popup's choices only change the label text; nothing reaches the bean
					// until OK is pressed.
					View popupView = inflater.inflate(R.layout.popup_session_status, null);
					popupView.findViewById(R.id.tv_free).setOnClickListener(this);
					popupView.findViewById(R.id.tv_busy).setOnClickListener(this);
					
					popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
					popupWindow.setBackgroundDrawable(new ColorDrawable());
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					popupWindow.showAsDropDown(tvStatus);
					break;
				case R.id.tv_free:
					tvStatus.setText("空闲");
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					break;
				case R.id.tv_busy:
					tvStatus.setText("忙碌");
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					break;
				}
			}
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_delete:
			int position = data.size() - 1;
			// position > 0 means two or more courts, so the last remaining court cannot be
			// deleted.
			if(position>0){
				// 调整Fragment里面的数据
				((CreateVenueProjectActivity)getActivity()).deleteSession();
			}
			break;
		case R.id.btn_add:
			((CreateVenueProjectActivity)getActivity()).addSession();
			break;
		}
	}
	
	/**
	 * Transposes the grid: the outer array has one entry per hour and each inner array has one
	 * object per court. For example, 9 to 18 with 2 courts gives 9 arrays of 2 objects each, and
	 * no courts gives 9 empty arrays. "type" is the string "true" or "false". Returns null if any
	 * put throws JSONException.
	 */
	public JSONArray getJsonPrice(){
		int sessionNum = endTime - startTime;
		JSONArray price = null;
		try {
			price = new JSONArray();
			JSONObject sessionJsonObject = null;
			SessionBean sessionBean = null;
			JSONArray hourJsonArray = null;
			for (int i = 0; i < sessionNum; i++) {
				hourJsonArray = new JSONArray();
				for (int j = 0; j < data.size(); j++) {
					sessionBean = data.get(j)[i];
					sessionJsonObject = new JSONObject();
					if(sessionBean.isCanReserve()){
						sessionJsonObject.put("type", "true");
					}else{
						sessionJsonObject.put("type", "false");
					}
					sessionJsonObject.put("money", sessionBean.getPrice());
					sessionJsonObject.put("time", sessionBean.getTime1());
					hourJsonArray.put(sessionJsonObject);
				}
				price.put(hourJsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return price;
	}
	
	
	
}
