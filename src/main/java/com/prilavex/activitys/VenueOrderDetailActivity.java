/*
 * Loads one venue order from the server and shows its details. initData takes the order id from
 * the Intent and the user id from shared preferences. initUI shows the order id at once, then
 * getData posts both ids and fills the venue, project, amount and status views from the response.
 * It also parses the booked sessions with Gson into OrderInfo objects, which addSession renders as
 * one text row each.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.OrderInfo;
import com.prilavex.constants.Constants;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆订单详情
 */

public class VenueOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_order_id,tv_venue_name,tv_venue_address,tv_reserve_project,tv_total_money,tv_order_state;
	private String orderId,uid;
	private Context mContext;
	/**
	 * Starts empty and is replaced by the Gson-parsed list when a response carries "place_info".
	 */
	private ArrayList<OrderInfo> sessionList;
	private LinearLayout ll_reserve_sessions;
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_order_detail);
		initData();
		initUI();
		// Runs after initUI because the response callback writes into the views initUI looked up.
		getData();
	}
	
	private void initData(){
		mContext=this;
		res=getResources();
		uid=SharedPreUtils.getString("uid");
		orderId=getIntent().getStringExtra("orderId");
		sessionList=new ArrayList<OrderInfo>();
	}
	
	private void initUI(){
		findViewById(R.id.iv_back).setOnClickListener(this);
    	tv_order_id=(TextView) findViewById(R.id.tv_order_id);
    	tv_venue_name=(TextView) findViewById(R.id.tv_venue_name);
    	tv_venue_address=(TextView) findViewById(R.id.tv_venue_address);
    	tv_reserve_project=(TextView) findViewById(R.id.tv_reserve_project);
    	tv_total_money=(TextView) findViewById(R.id.tv_total_money);
    	tv_order_state=(TextView) findViewById(R.id.tv_order_state);
    	ll_reserve_sessions=(LinearLayout) findViewById(R.id.ll_reserve_sessions);
    	tv_order_id.setText(orderId);
	}
	
	/**
	 * Appends one single-line TextView per session and never clears ll_reserve_sessions, so each
	 * call adds rows after any already present.
	 */
	private void addSession(){
		for(int i=0;i<sessionList.size();i++){
	        TextView textView=new TextView(mContext);
	        int margin = DensityUtils.dp2px(mContext, R.dimen.session_margin);
	        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Left and bottom margins only, so the rows are indented and stacked with a gap
	        // between them.
	        params.setMargins(margin, 0, 0, margin);
	        textView.setTextColor(res.getColor(R.color.gray_normal));
	        textView.setSingleLine(true);
	        OrderInfo orderInfo = sessionList.get(i);
	        String start_time = orderInfo.getP_starttime();
	        String end_time = orderInfo.getP_endtime();
	        String session = orderInfo.getP_number();
	        String price = orderInfo.getPrice();
	        // Times come in seconds; appending "000" turns them into milliseconds, so "1500"
	        // becomes 1500000. A value that is not numeric throws NumberFormatException.
	        String date=DateTimeUtil.formatDateD(Long.parseLong(start_time+"000"));
	        // Keeps the formatted text from index 10 onward, which is shown as the start of the
	        // time range.
	        String start_hour=DateTimeUtil.formatDateDTM(Long.parseLong(start_time+"000")).substring(10);
	        String end_hour=DateTimeUtil.formatDateDTM(Long.parseLong(end_time+"000")).substring(10);
	        String sessionTxt = date+" "+start_hour+"-"+end_hour+" "+session+"号场"+"  "+price+"元";
	        Log.e("sessionTxt------>", sessionTxt);
	        textView.setText(sessionTxt);
	        textView.setLayoutParams(params);
	        ll_reserve_sessions.addView(textView);
		}
	}
	
	private void getData(){
		String url=Constants.HTTP_HOST+Constants.HTTP_ORDER_DETAIL;
		RequestParams params=new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("orderid", orderId);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler(){
			@SuppressWarnings("unchecked")
            @Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				Gson gson=new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						// Any code other than "0" leaves the views as they are and shows no
						// message.
						if(Info.getString("code").equals("0")){
							JSONObject result=Info.optJSONObject("result");
							if(result!=null){
							    // getString throws JSONException when a key is missing, which ends
							    // the update at that point and leaves the later views unfilled.
							    String nickName=result.getString("nickname");
							    String addres=result.getString("address");
							    String projectname=result.getString("projectname");
							    String finalprice=result.getString("finalprice");
							    tv_venue_name.setText(nickName);
							    // An address that is empty or is the literal text "null" shows as
							    // blank.
							    if(!TextUtils.isEmpty(addres) && !"null".equals(addres)){
							       tv_venue_address.setText(addres);
							    }else{
							       tv_venue_address.setText("");
							    }
							    tv_reserve_project.setText(projectname);
							    
							    String real_money="￥"+finalprice+"元";
							    String cashmoney=result.optString("cash");
							    // Only the exact text "0.00" hides the voucher note; a missing
							    // "cash" gives "" and shows the note with an empty amount.
							    if("0.00".equals(cashmoney)){
							    	tv_total_money.setText(real_money);
							    }else{
							    	tv_total_money.setText(real_money+"  （使用"+cashmoney+"元代金券）");
							    }
							    String state=result.optString("status");
							    // Status "1" shows unpaid and "2" shows paid; any other value,
							    // including a missing one, shows cancelled.
							    if("1".equals(state)){
							    	tv_order_state.setText(res.getString(R.string.not_paying));
							    }else if("2".equals(state)){
							    	tv_order_state.setText(res.getString(R.string.payment_has_been));
							    }else{
							    	tv_order_state.setText(res.getString(R.string.has_been_cancelled));
							    }
							    JSONArray sessionArray=result.optJSONArray("place_info");
							    if(sessionArray!=null && sessionArray.length()>0){
							        // The anonymous TypeToken keeps the generic element type, so
							        // Gson builds OrderInfo objects instead of maps.
							        sessionList = gson.fromJson(sessionArray.toString(), new TypeToken<ArrayList<OrderInfo>>(){}.getType());
							        if(sessionList.size()>0){
							        	addSession();
							        }
							    }
							}
						}
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and the screen keeps what it has
					// already shown.
					e.printStackTrace();
				}
			}
			
			// On failure the screen keeps showing only the order id, and says the load failed.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(mContext, res.getString(R.string.loadFail), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
