/*
 * Builds an editable grid of bookable sessions for one day, with one column per venue and one row
 * per hour, and turns it back into JSON. onCreateView reads the arguments, fills data with one
 * SessionBean[] per venue column, draws the hour labels and then one column of clickable cells per
 * venue. viewTable holds the cells' TextViews in the same order as data, so price edits can update
 * both. The add and delete buttons go through the host SetVenueProjectActivity, and the public
 * addSession, deleteSession, setAllSession and getJsonPrice methods edit or read that shared
 * state.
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
import android.util.Log;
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
import com.prilavex.activitys.SetVenueProjectActivity;
import com.prilavex.beans.SessionBean;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆项目设置，设置具体场次
 */
public class Fragment_set_venue_project extends Fragment implements View.OnClickListener{
	private View rootView;
	private Context mContext;
	private LayoutInflater inflater;
	private Resources res;
	
	private LinearLayout ll_time,ll_content;
	private Button btn_delete,btn_add;
	private ArrayList<String> timeList;
	private int startTime;
	private int endTime;
	/**
	 * Count of venue columns read from strPrice; onClick also uses it as the floor below which
	 * columns cannot be deleted.
	 */
	private int sessionNum;
	/**
	 * One array per venue column, each of length endTime-startTime and indexed by hour offset from
	 * startTime.
	 */
	private ArrayList<SessionBean[]> data;
	/**
	 * Kept parallel to data: viewTable.get(i)[j] is the cell showing data.get(i)[j].
	 */
	private ArrayList<TextView[]> viewTable;
	private int day; //第几天
	/**
	 * Default price given to cells created by addSession; setAllSession replaces it.
	 */
	private String oprice;
	private UIHelper uiHelper;

	/**
	 * The calls below must run in this order: views before data, and data before showAllSession
	 * draws the columns from it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_create_venue_project, null);
		mContext=getActivity();
		res=getResources();
		this.inflater=inflater;
		uiHelper=UIHelper.getInstance(mContext);
		Log.e("zzzz1", "1111");
		initUI();
		Log.e("zzzz2", "1111");
		initData();
		Log.e("zzzz3", "1111");
		initTime();
		Log.e("zzzz4", "1111");
		showAllSession();
		Log.e("zzzz5", "1111");
		return rootView;
	}

	
	
	private void initUI() {
		ll_time=(LinearLayout) rootView.findViewById(R.id.ll_time);
		ll_content=(LinearLayout) rootView.findViewById(R.id.ll_content);
		btn_delete=(Button) rootView.findViewById(R.id.btn_delete);
		btn_add=(Button) rootView.findViewById(R.id.btn_add);
		btn_delete.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	private void initData() {
		String strPrice=getArguments().getString("strPrice");
		oprice=getArguments().getString("oprice");
		// Requires arguments holding strPrice, oprice, startTime and endTime as strings and day as
		// an int; startTime and endTime must parse as integers.
		startTime=Integer.parseInt(getArguments().getString("startTime"));
		endTime=Integer.parseInt(getArguments().getString("endTime"));
		day=getArguments().getInt("day");
		data=new ArrayList<SessionBean[]>();
		viewTable=new ArrayList<TextView[]>();
		setSessions(strPrice);
	}

	/**
	 * 设置场次信息
	 * @param strPrice 场次信息
	 */
	private void setSessions(String strPrice) {
		try {
			if(strPrice!=null){
				// The call reads the field day, because the local day declared two lines down is
				// not yet in scope here.
				Calendar cal=DateTimeUtil.afterNDays(null, day);
				int year=DateTimeUtil.getYear(cal);
				int month=DateTimeUtil.getMonth(cal)+1;
				int day=DateTimeUtil.getDate(cal);
				String date=year+"-"+month+"-"+day;
				
				ArrayList<SessionBean> dataTemp=new ArrayList<SessionBean>();
				JSONArray array=new JSONArray(strPrice);
				if(array!=null&&array.length()>0){
					for(int i=0;i<array.length();i++){
						JSONArray arrayTemp=array.optJSONArray(i);
						if(arrayTemp!=null&&arrayTemp.length()>0){
							// Each non-empty row overwrites this, so the last such row sets the
							// column count.
							sessionNum=arrayTemp.length();
							for(int j=0;j<arrayTemp.length();j++){
								JSONObject json=arrayTemp.optJSONObject(j);
								if(json!=null){
									SessionBean bean=new SessionBean();									
									String type=json.optString("type");
									String money=json.optString("money");
									bean.setPrice(money);
									if("true".equals(type)){
										bean.setCanReserve(true);
									}else{
										bean.setCanReserve(false);
									}
									
									// The outer index is the hour, so every cell in row i is dated
									// at startTime+i o'clock on the target day.
									String time=date+" "+(startTime+i)+":00";
									bean.setTime1(DateTimeUtil.parseDateDTM(time));
									
									dataTemp.add(bean);
								}
							}
						}
					}
				}
				
				formatSession(dataTemp);//整理数据结构，format{Session,Session,...},format{...},...
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 格式化场次信息数据结构，将dataTemp转换为data
	 * @param dataTemp
	 */
	private void formatSession(ArrayList<SessionBean> dataTemp) {
		// dataTemp is hour-major, which puts hour n of venue i at index sessionNum*n+i. With 3
		// venues, venue 1 at hour 2 is index 3*2+1 = 7.
		int hourNum=endTime-startTime;
		for(int i=0;i<sessionNum;i++){
			SessionBean[] s=new SessionBean[hourNum];			
			for(int n=0;n<hourNum;n++){
				SessionBean b=dataTemp.get(sessionNum*n+i);
				s[n]=b;
			}
			data.add(s);
		}
	}

	
	/**
	 * 初始化时间栏
	 */
	private void initTime() {
		timeList=new ArrayList<String>();
		// The loop includes endTime, so there is one more label than there are hour rows. For 8 to
		// 10 the labels are 8:00-, 9:00- and 10:00-, and an hour of 24 is shown as 0:00-.
		for (int i = startTime; i <= endTime; i++) {
			if (i == 24) {
				timeList.add("0:00-");
			} else {
				timeList.add(i + ":00-");
			}
		}
		
    	int sessions_width=DensityUtils.dp2px(mContext, R.dimen.create_project_grid_width);
		int sessions_height=DensityUtils.dp2px(mContext, R.dimen.create_project_time_height);
    	int margin=DensityUtils.dp2px(mContext, R.dimen.photo_margin_right2);
    	
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sessions_width, sessions_height, 1.0F);
	    params.setMargins(0, 0, margin, margin);	    
		for (int i = 0; i < timeList.size(); i++) {
			TextView tv_time=new TextView(mContext);
			tv_time.setText(timeList.get(i));	
			tv_time.setGravity(Gravity.CENTER);
			tv_time.setTextColor(res.getColor(R.color.session_venue_color));
			
			ll_time.addView(tv_time, params);
		}
	}

	
	/**
	 * 显示所有场次
	 */
	private void showAllSession() {
		for(int i=0;i<data.size();i++){
			showOneSession(data.get(i),i+1);
		}
		
	}

	
	/**
	 * 增加场次
	 */
	public void addSession() {
		// Appends a column with one cell per hour, each priced at oprice and not reservable, and
		// draws it with the next venue number.
		int hourNum=endTime-startTime;
		Calendar cal=DateTimeUtil.afterNDays(null, day);
		int year=DateTimeUtil.getYear(cal);
		int month=DateTimeUtil.getMonth(cal)+1;
		int day=DateTimeUtil.getDate(cal);
		String date=year+"-"+month+"-"+day;
		
		SessionBean[] s=new SessionBean[hourNum];
		for(int i=0;i<hourNum;i++){
			SessionBean sessionBean=new SessionBean();
			sessionBean.setPrice(oprice);
			String time=date+" "+(startTime+i)+":00";
			sessionBean.setTime1(DateTimeUtil.parseDateDTM(time));
			sessionBean.setCanReserve(false);
			s[i]=sessionBean;
		}
		
		data.add(s);
		showOneSession(s,data.size());
	}
	
	/**
	 * 显示一个场次
	 * @param s
	 * @param position
	 */
	private void showOneSession(SessionBean[] s,int position){
		// Draws one vertical column: a header "N号场" followed by one cell per hour. Reservable
		// cells are green and show the price, the others are gray and blank. Each cell gets its
		// own SessionClickListener bound to its bean.
		int hourNum=s.length;
    	int sessions_width=DensityUtils.dp2px(mContext, R.dimen.create_project_grid_width);
		int sessions_height=DensityUtils.dp2px(mContext, R.dimen.create_project_grid_height);
    	int margin=DensityUtils.dp2px(mContext, R.dimen.photo_margin_right);
    	
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sessions_width, sessions_height, 1.0F);
	    params.setMargins(0, 0, margin, margin);
		
	    LinearLayout hLayout=new LinearLayout(mContext);
	    hLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		TextView tv_venue_num=new TextView(mContext);
		tv_venue_num.setText(position+"号场");
		tv_venue_num.setGravity(Gravity.CENTER);
		hLayout.addView(tv_venue_num,params);
		
		
		TextView[] c=new TextView[hourNum];
		for(int i=0;i<hourNum;i++){
			TextView tv_venue=new TextView(mContext);
			SessionBean bean=s[i];
			tv_venue.setGravity(Gravity.CENTER);
			boolean canReserve=bean.isCanReserve();
			if(canReserve){
				tv_venue.setBackgroundResource(R.drawable.shape_green);
				tv_venue.setText("￥"+bean.getPrice());
			}else{
				tv_venue.setBackgroundResource(R.drawable.shape_gray);
				tv_venue.setText("");
			}
			
			tv_venue.setOnClickListener(new SessionClickListener(bean,tv_venue));
			hLayout.addView(tv_venue,params);
			c[i]=tv_venue;
		}
		
		ll_content.addView(hLayout,lParams);
		// Adding here, after the view is attached, keeps viewTable, data and ll_content children
		// at the same index.
		viewTable.add(c);
	}
	
	
	/**
	 * 删除场次
	 */
	public void deleteSession() {
		// Removes the last column from data, the layout and viewTable together so their indexes
		// stay aligned. It has no empty check; onClick does that guard.
		int position=data.size()-1;
		data.remove(position);
		ll_content.removeViewAt(position);
		viewTable.remove(position);
	}
	
	
	/**
	 * 更改所有同价格的场次
	 * @param oldPrice
	 * @param price
	 */
	public void setAllSession(String oldPrice,String price){
		// oldPrice must be non-null. Cells whose price equals it take the new price, and later
		// added columns use it too.
		oprice=price;
		for(int i=0;i<data.size();i++){
			// Every column has the same length, so the first column's length is used for all of
			// them.
			for(int j=0;j<data.get(0).length;j++){
				if(oldPrice.equals(data.get(i)[j].getPrice())){//设置数据层的数据
					data.get(i)[j].setPrice(price);

					boolean canReserve=data.get(i)[j].isCanReserve();					
					if(canReserve){//设置显示层的显示
						viewTable.get(i)[j].setText("￥"+price);
					}else{
						viewTable.get(i)[j].setText("");
					}
				}
			}
		}
	}
	
	
	/**
	 * 按钮监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete://删除场次
			// Deletion is refused unless more columns exist than were loaded from strPrice, so
			// only added columns can be removed.
			int position=data.size()-1;
			if(position<sessionNum){//必须保证至少有一场
				uiHelper.ToastUtil(getResources().getString(R.string.no_session_delete));
				return;
			}
			((SetVenueProjectActivity)getActivity()).deleteSession();
			break;
		case R.id.btn_add://增加场次
			((SetVenueProjectActivity)getActivity()).addSession();
			break;

		default:
			break;
		}
	}

	
	/**
	 * Serves a single cell. It opens that cell's edit dialog and also handles the dialog's buttons
	 * and the status popup, which register this same instance.
	 */
	class SessionClickListener implements View.OnClickListener{
		private SessionBean mSessionBean;
		private TextView mClickView,tvStatus;
		private EditText etPrice;
		private Dialog settingDialog;
		private PopupWindow popupWindow;

		
		public SessionClickListener(SessionBean sessionBean,TextView clickView) {
			mSessionBean=sessionBean;
			mClickView=clickView;
		}
		
		@Override
		public void onClick(View v) {
			// A click on the cell itself builds a new dialog each time. Any other view is one of
			// the dialog or popup controls and is told apart by its id.
			if(v.equals(mClickView)){//点击每一个场次弹出对话框
				settingDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
				settingDialog.setContentView(R.layout.popup_set_session);
				tvStatus=(TextView)settingDialog.findViewById(R.id.tv_session_status);
				etPrice=(EditText) settingDialog.findViewById(R.id.et_price);
				boolean status=mSessionBean.isCanReserve();
				String price=mSessionBean.getPrice();
				if(status){
					tvStatus.setText("空闲");					
				}else{
					tvStatus.setText("忙碌");
				}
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
				switch (v.getId()) {
				case R.id.iv_close:	
					settingDialog.dismiss();
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					break;
				case R.id.btnCancel:
					settingDialog.dismiss();
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					break;
				case R.id.btnOK:
					String status=tvStatus.getText().toString();
					String price=etPrice.getText().toString();
					// The entered price is stored even when the cell is set busy, but a busy cell
					// shows no text.
					mSessionBean.setPrice(price);
					// The status label's text carries the chosen state from the popup to this
					// point.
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
					View popupView=inflater.inflate(R.layout.popup_session_status, null);
					popupView.findViewById(R.id.tv_free).setOnClickListener(this);
					popupView.findViewById(R.id.tv_busy).setOnClickListener(this);
					popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					// A background plus outside-touchable setting lets a tap outside close the
					// popup.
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

				default:
					break;
				}
			}
		}
		
	}

	
	/**
	 * 获取场次信息
	 * @return
	 */
	public JSONArray getJsonPrice() {		
		try {
			// Output is hour-major, the opposite of data. With 2 venues and hours 8 to 10 it is
			// [[v1@8,v2@8],[v1@9,v2@9]], and each entry also carries time.
			int hourNum=endTime-startTime;
			JSONArray array=new JSONArray();
			for(int i=0;i<hourNum;i++){//(i)第几小时,(j)第几场
				JSONArray arrayTemp=new JSONArray();
				for(int j=0;j<data.size();j++){
					SessionBean bean=data.get(j)[i];
					JSONObject jTemp=new JSONObject();
					if(bean.isCanReserve()){
						jTemp.put("type", "true");
					}else{
						jTemp.put("type", "false");
					}
					jTemp.put("money", bean.getPrice());
					jTemp.put("time", bean.getTime1());
					arrayTemp.put(jTemp);
				}
				array.put(arrayTemp);
			}
			return array;
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// Returns null only if building the JSON threw.
		return null;
	}
	
	
}
