/*
 * Shows the confirmation screen for a venue booking and turns it into a server order. initData
 * reads the venue, date, project, total price and chosen sessions from the launching Intent, and
 * initUI displays them. setProjectJson turns the sessions into a JSON array that submit later
 * posts. The voucher picker is a round trip: useVoucher starts it, and onActivityResult stores the
 * returned serial and shows the reduced price. A successful submit opens the payment screen,
 * returns result code 2 to the caller and closes this screen.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.beans.SessionBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.ScrollViewWithListView;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆预定确认
 */

public class VenueOrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private String projectId;
	private TextView tv_total_pay,tv_cash;
	/**
	 * Parsed from the "total" extra and never changed; a chosen voucher only changes what
	 * tv_total_pay shows.
	 */
	private float totalPrice;
	private String date;
	private String venueName;
	private ArrayList<SessionBean> beanList;
	/**
	 * Built once by setProjectJson during initUI and posted unchanged by submit, so later edits to
	 * beanList would not reach the server.
	 */
	private JSONArray sessionArray;
	private ScrollViewWithListView lv_order;
	private Resources res;
	/**
	 * cashsn stays null until a voucher is chosen, and submit sends whatever it holds.
	 */
	private String myUid,mobile,cashsn;
	/**
	 * Read from the Intent extra named "uid", which VenueOrderInfoActivity fills with the venue's
	 * id.
	 */
	private String venueid;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_order_confirm);
		// initData must come first, because initUI and setProjectJson read the fields it fills.
		initData();
		initUI();
	}
	
	private void initData(){
		mContext=this;
		res=getResources();
		myUid=SharedPreUtils.getString("uid");
		mobile=SharedPreUtils.getString("mobile");
		Intent intent = getIntent();
		venueName = intent.getStringExtra("venueName");
		// The "total" extra must be a numeric string, because Float.valueOf throws
		// NumberFormatException for anything else.
		totalPrice = Float.valueOf(intent.getStringExtra("total"));
		venueid = intent.getStringExtra("uid");
		date = intent.getStringExtra("date");
		projectId = intent.getStringExtra("projectId");
		// getCount in the adapter treats a null list as empty, but setProjectJson walks it
		// directly, so callers must always supply this list.
		beanList=intent.getParcelableArrayListExtra("BeanList");
	}
	
    private void initUI(){
    	findViewById(R.id.iv_back).setOnClickListener(this);
    	findViewById(R.id.tv_submit).setOnClickListener(this);
    	findViewById(R.id.ll_use_vouchers).setOnClickListener(this);
		TextView tv_order_tit = (TextView) findViewById(R.id.tv_order_tit);
		lv_order = (ScrollViewWithListView) findViewById(R.id.lv_order);
		lv_order.setAdapter(new VenueSessionAdapter());
		TextView tv_total = (TextView) findViewById(R.id.tv_total);
		TextView tv_project = (TextView) findViewById(R.id.tv_project);
		tv_total_pay = (TextView) findViewById(R.id.tv_total_pay);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		TextView tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		tv_order_tit.setText(venueName);
		tv_project.setText(SportPrejctController.queryAreaByProjectId(projectId));
		// Float concatenation keeps the decimal, so a total of 100 shows as "100.0元".
		tv_total.setText(totalPrice+"元");
		tv_total_pay.setText(totalPrice+"元");
		tv_phone_num.setText("您的手机号码是："+mobile);
		setProjectJson();
    }
    
    /**
     * Emits one JSON object per session, in list order, holding the court number, the price and
     * the start and end times as converted by DateTimeUtil.parseDateDTM.
     */
    private void setProjectJson(){
    	sessionArray= new JSONArray();
		for(int i=0;i<beanList.size();i++){
			JSONObject obj = new JSONObject();
			SessionBean sessionBean = beanList.get(i);
            String time1 = sessionBean.getTime1();
            String time2 = sessionBean.getTime2();
            // Pads single-digit hours so the time reads HH:mm; for example, time1 "9" and time2
            // "10" become "09" and "10".
            if(time1.length()<2){
            time1="0"+time1;
            }
            if(time2.length()<2){
            time2="0"+time2;
            }
            // Builds the text date + " 09:00" for hour 9, and the utility converts it to the form
            // the order request carries.
            String starttime = DateTimeUtil.parseDateDTM(date+" "+time1+":00");
            String endtime = DateTimeUtil.parseDateDTM(date+" "+time2+":00");
			// If put throws, that session is skipped and the loop goes on with the rest.
			try {
	            obj.put("number",sessionBean.getSession());
	            obj.put("money", sessionBean.getPrice());
	            obj.put("starttime", starttime);
	            obj.put("endtime", endtime);
	            sessionArray.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }

	private void useVoucher() {
		Intent intent = new Intent();
		intent.setClass(this, UsableVouchers.class);
		intent.putExtra("totalPrice",totalPrice+"");
		intent.putExtra("venueId",venueid);
		// Request code 43 is matched in onActivityResult together with result code 44 from the
		// voucher screen.
		startActivityForResult(intent, 43);
		
	}
	
	/**
	 * 提交数据到服务器,添加订单
	 */
	private void submit() {
		// The request carries the user, venue, project, session array and voucher serial; the
		// price itself is not sent.
		String url = Constants.HTTP_HOST + Constants.HTTP_ADD_VENUE_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("placeid", venueid);
		params.put("pid", projectId);
		params.put("project",sessionArray);
		params.put("cashsn",cashsn);
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						// Code "0" means the order was created; an empty "result" then does
						// nothing and shows no message.
						if (Info.getString("code").equals("0")) {
							String orderId = Info.optString("result");
							if(!TextUtils.isEmpty(orderId)){
							   Intent intent=new Intent();
							   intent.putExtra("type", "venue");
							   intent.putExtra("orderId", orderId);
							   intent.setClass(mContext, OrderPayActivity.class);
							   startActivity(intent);
							   // Result code 2 tells VenueOrderInfoActivity to close itself as
							   // well, so Back from payment skips the booking screens.
							   setResult(2); 
							   System.out.println("订单确认结束");
							   finish();
							}
						} else {
							// Any other code shows the server's message and keeps the screen open
							// for another try.
							UIHelper.getInstance(mContext).ToastUtil(Info.getString("message"));
						}
					}
				} catch (JSONException e) {
					UIHelper.getInstance(mContext).ToastUtil(e.toString());
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.submit_fail));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Result code 0 leaves the calling screen open.
			setResult(0);
			finish(); 
			break;
		case R.id.ll_use_vouchers:
			useVoucher();
			break;
		case R.id.tv_submit:
			submit();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a voucher pick returned with code 44 and data is applied; cancelling the picker
		// keeps the earlier voucher, if any.
		if(data!=null && requestCode==43 && resultCode==44){
			cashsn = data.getStringExtra("cashsn");
			float minprice = Float.valueOf(data.getStringExtra("voucherPrice"));
			tv_cash.setVisibility(View.VISIBLE);
			tv_cash.setText(minprice+"元");
			// For example, a total of 100 and a voucher of 20 show "80.0元".
			tv_total_pay.setText((totalPrice-minprice)+"元");
		}
	}
	
	class VenueSessionAdapter extends MyBaseAdapter{
		@Override
		public int getCount() {
			// A null list gives an empty list view.
			return beanList == null ? 0 : beanList.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the ViewHolder in the tag avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_venue_session, null);				
				holder.tv_session_date = (TextView) convertView.findViewById(R.id.tv_session_date);
				holder.tv_session_value = (TextView) convertView.findViewById(R.id.tv_session_value);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}	
			SessionBean bean = beanList.get(position);
			String time1 = bean.getTime1();
			String time2=bean.getTime2();
			String session = bean.getSession();
			String price = bean.getPrice();
			holder.tv_session_date.setText(date);
			holder.tv_session_value.setText(time1+":00"+"-"+time2+":00"+"　　"+session+"号场"+"　　"+price+"元");
			return convertView;
		}
	}
	class ViewHolder{
		TextView tv_session_date;
		TextView tv_session_value;
	}

}
