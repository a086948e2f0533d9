/*
 * Shows a summary of a chosen venue booking and passes it on to the confirmation screen. initData
 * takes the venue, date, project, venue id, total and session list from the Intent, along with the
 * user's names from shared preferences. initUI displays them and adds one inflated row per
 * session. Submitting forwards the same extras to VenueOrderConfirmActivity. If that screen
 * reports result code 2, this one passes code 2 to its own caller and closes.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.beans.SessionBean;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.SharedPreUtils;

import java.util.ArrayList;

/**
 * 场馆预定
 */

public class VenueOrderInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_venue_name,tv_date,tv_content,tv_price;
    private LinearLayout ll_venue_layout;
    private Context mContext;
    /**
     * totalPrice stays the raw "total" string; it is shown and forwarded without being parsed
     * here.
     */
    private String projectId,uid,totalPrice,date,nickName,userName,venueName;
    private ArrayList<SessionBean> beanList;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_order_info);
        mContext=this;
        initData();
        initUI();
    }
    
    private void initData(){
    	Intent intent = getIntent();
        userName =SharedPreUtils.getString("userName");
        nickName=SharedPreUtils.getString("nickName");
        projectId = intent.getStringExtra("projectId");
        venueName = intent.getStringExtra("venueName");
        date = intent.getStringExtra("date");
        uid = intent.getStringExtra("uid");
        totalPrice = intent.getStringExtra("total");
        beanList=intent.getParcelableArrayListExtra("BeanList");
    }
    
    private void initUI(){
        tv_venue_name=(TextView) findViewById(R.id.tv_venue_name);
        tv_venue_name.setText(venueName);
        tv_date=(TextView) findViewById(R.id.tv_date);
        tv_date.setText(date);
        tv_content=(TextView) findViewById(R.id.tv_content);
        // Shows the nickname when one is set, and otherwise the user name.
        if(!TextUtils.isEmpty(nickName)){
           tv_content.setText(nickName);
        }else{
           tv_content.setText(userName);
        }
        tv_price=(TextView) findViewById(R.id.tv_price);
        tv_price.setText(totalPrice+"元");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        ll_venue_layout=(LinearLayout) findViewById(R.id.ll_venue_layout);
        addSessions();
    }
    
    private void addSessions(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		int margin_top = DensityUtils.dp2px(mContext, R.dimen.order_margin_top);
		// One shared LayoutParams object gives every row full width and the same top margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		params.setMargins(0, margin_top, 0, 0);
		// A null or empty list adds no rows and leaves the layout blank.
		if(beanList!=null && beanList.size()>0){
    		for(int i=0;i<beanList.size();i++){
    			SessionBean sessionBean = beanList.get(i);
    			View layout = inflater.inflate(R.layout.item_venue_order_layout, null);
    			TextView  tv_session=(TextView) layout.findViewById(R.id.tv_session);
    			TextView tv_site=(TextView) layout.findViewById(R.id.tv_site);
    			// Hours are shown as received, for example time1 "9" and time2 "10" give
    			// "场次：9:00~10:00".
    			tv_session.setText("场次："+sessionBean.getTime1()+":00~"+sessionBean.getTime2()+":00");
    			tv_site.setText("场地："+sessionBean.getSession()+"号场");
    			ll_venue_layout.addView(layout, params);
    		}
    	}
    }
    
    private void submit(){
    	Intent intent=new Intent();
    	intent.setClass(this, VenueOrderConfirmActivity.class);
    	intent.putExtra("venueName", venueName);
    	intent.putExtra("projectId", projectId);
        // The confirmation screen reads this "uid" extra as the venue id, not the user id.
        intent.putExtra("uid", uid);
        intent.putExtra("date", date);
        intent.putExtra("total", totalPrice+"");
        intent.putParcelableArrayListExtra("BeanList", beanList);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
              setResult(0);
              finish();
             break;
        case R.id.tv_submit:
              submit();
             break;
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 means the confirmation screen created an order, so this screen closes too and
		// passes the same code back to its caller.
		if(requestCode==1 && resultCode==2){
			setResult(2);
			finish();
		}
	}
}
