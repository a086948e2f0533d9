/*
 * Shows a randomly ordered list of either coaches/teachers (when pos is 0) or venues (any other
 * pos) for one city, above a header line with the total count. The three-argument constructor, or
 * onCreate after the framework re-creates the fragment, calls initData. initData reads the stored
 * uid and location and calls getReverseData. getReverseData posts the city and type, parses the
 * reply with Gson into coachList or venueList, shuffles it, updates tv_numbers and notifies
 * ReverseAdapter. chageCity, refreshData and updateLatLng let the host reload or redraw, and a
 * login broadcast refreshes the uid that the venue reserve button checks.
 */
package com.prilavex.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.activitys.CoachDetailActivity;
import com.prilavex.activitys.LoginActivity;
import com.prilavex.activitys.SessionChooseActivity;
import com.prilavex.activitys.VenueInfoActivity;
import com.prilavex.beans.CoachBean;
import com.prilavex.beans.VenueBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.MapUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.ScrollViewWithListView;

import java.util.ArrayList;
import java.util.Collections;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约界面fragment
 * 
 */
@SuppressLint("ValidFragment")
public class Fragment_reserve extends Fragment{

	/**
	 * Header count text; it stays null until onCreateView runs, which is why the response handler
	 * checks it before writing.
	 */
	private TextView tv_numbers;
	private Context mContext;
	private ScrollViewWithListView mLv_reverse;
	/**
	 * Both lists are replaced by the Gson result on each successful load, not appended to.
	 */
	private ArrayList<CoachBean> coachList;
	private ArrayList<VenueBean> venueList;
	private ReverseAdapter adapter;
	/**
	 * Selects the content everywhere in this class: 0 means coaches, any other value means venues.
	 */
	private int pos;
	/**
	 * Stays null when no latitude is stored, and then venue distances are hidden.
	 */
	private LatLng myLatLng;
	private String lat;
	private String lng;
	private String uid;
	/**
	 * Raw count string from the server; null until the first successful response and set to "0"
	 * when the reply has no result.
	 */
	private String number;
	private String city;
	/**
	 * Kept from onCreateView so that ReverseAdapter.getView can inflate rows.
	 */
	private LayoutInflater inflater;

	/**
	 * Used when the framework re-creates the fragment; pos and city are then restored in onCreate
	 * from the saved state.
	 */
	public Fragment_reserve(){}
	
	/**
	 * mContext is set before initData because getReverseData passes it to the HTTP client.
	 */
	public Fragment_reserve(int i, String city, Context context) {
		this.pos=i;
		this.mContext=context;
		this.city=city;
		initData();
		getReverseData(pos);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null mContext means the three-argument constructor was not used, so pos and city are
		// restored first and the request in initData is made with them.
		if(mContext==null){
			mContext=getActivity();
			if(savedInstanceState!=null){
				pos=savedInstanceState.getInt("pos");
				city=savedInstanceState.getString("city");
			}
			initData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here so that onCreate can restore the same tab and city after re-creation.
		outState.putInt("pos", pos);
		outState.putString("city", city);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reserve_viewpager_layout, null);
		this.inflater=inflater;
		// Listens for the "zzt.brocast.login" action on mContext; onDestroy unregisters the same
		// receiver.
		IntentFilter filter=new IntentFilter("zzt.brocast.login");
		mContext.registerReceiver(broadcastReceiver, filter);
		
		tv_numbers = (TextView) view.findViewById(R.id.tv_numbers);
		
		mLv_reverse = (ScrollViewWithListView) view.findViewById(R.id.lv_reverse);
		mLv_reverse.setSelection(0);
		adapter = new ReverseAdapter();
		mLv_reverse.setAdapter(adapter);
		mLv_reverse.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent=new Intent();
				// The clicked position indexes the same list that getCount uses for this pos.
				if(pos==0){
					intent.putExtra("uid", coachList.get(position).getId());
					intent.setClass(mContext, CoachDetailActivity.class);
				}else{
					intent.putExtra("uid", venueList.get(position).getId());
					intent.setClass(mContext, VenueInfoActivity.class);
				}
				startActivity(intent);
			}
		});
		//添加上假数的数字
		String showNumber=number;
		// For any city other than "268", a count above 19 is shown plus 1000: "25" shows "1025",
		// while "19" shows "19". If parsing fails, for example while number is still null before
		// the first response, the exception is caught and the raw string is shown.
		try {
			int num=Integer.parseInt(number);
			if(!city.equals("268") && num>19){
				num+=1000;
				showNumber=num+"";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The count is shown in red, followed by a coach/teacher phrase for pos 0 or a venue
		// phrase otherwise.
		if(pos==0){
			tv_numbers.setText(Html.fromHtml("您好，共有<font color=#ff0000>" +showNumber+ 
									"</font>位教练/老师为您服务"));
				}else{
					tv_numbers.setText(Html.fromHtml("您好，共有<font color=#ff0000>" +showNumber+ 
									"</font>个场馆为您服务"));
				}
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreateView.
		mContext.unregisterReceiver(broadcastReceiver);
	}
	/**
	 * 界面初始化数据
	 */
	private void initData() {
		// The empty lists are created before the request so that clear() and getCount never meet
		// null.
		coachList=new ArrayList<CoachBean>();
		venueList=new ArrayList<VenueBean>();
		
		uid = SharedPreUtils.getString("uid");
		
		lat = SharedPreUtils.getString("lat");
		lng = SharedPreUtils.getString("lng");
		// The stored latitude can be empty or the literal text "null"; lng is parsed only when lat
		// passes this check.
		if (!TextUtils.isEmpty(lat) && !"null".equals(lat)) {
			myLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		}
		//请求数据
		getReverseData(pos);
	}
	
	/**
	 * Stores the new city and reloads the same tab; the rows already shown are cleared at once by
	 * getReverseData.
	 */
	public void chageCity(String city){
		this.city=city;
		getReverseData(pos);
	}
	
	/**
	 * Only redraws, so getView recomputes venue distances from the new point; no request is sent.
	 */
	public void updateLatLng(LatLng latlng){
		myLatLng=latlng;
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Reloads after a 500 ms delay through the handler below.
	 */
	public void refreshData(){
		handler.sendEmptyMessageDelayed(1, 500);
	}
	/**
	 * Ignores msg.what, so any message sent to it triggers a reload for the current pos.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			getReverseData(pos);
		};
	};
	
	/**
	 * Rereads uid after login so the reserve button opens SessionChooseActivity instead of
	 * LoginActivity.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			uid = SharedPreUtils.getString("uid");
		}
	};
	
	/**
	 * 获取预约数据
	 */
	private void getReverseData(final int position) {
		
		// Both lists are emptied and the adapter notified first, so the old rows disappear while
		// the request is pending.
		coachList.clear();
		venueList.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		final String url = Constants.HTTP_HOST
				+ Constants.HTTP_GET_COACH_OR_VENUE_LIST;
		final RequestParams params = new RequestParams();
		// Only page 1 is requested, with rank 0 and place "index"; type "c" asks for coaches and
		// "p" for venues.
		params.put("device", "android");
		params.put("city", city);//分城市查询
		params.put("rank", "0");
		params.put("place", "index");
		params.put("page", "1");
		if(position==0){
			params.put("type", "c");// 教练/老师
		}else{
			params.put("type", "p");// 场馆
		}
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						Gson s = new Gson();
						JSONObject Info;
						try {
							Info = new JSONObject(string);
							// Only a reply with code "0" is used; any other code leaves the lists
							// empty as cleared above.
							if (Info != null && Info.getString("code").equals("0")) {
								JSONObject result = Info.optJSONObject("result");
								if (result != null) {
									// Here the count is also underlined, unlike the header text
									// set in onCreateView; the same +1000 rule applies.
									number = result.optString("number"); // 总共的教练和老师或者场馆的数量
									if(tv_numbers!=null){
										//添加上假数的数字
										String showNumber=number;
										try {
											int num=Integer.parseInt(number);
											if(!city.equals("268") && num>19){
												num+=1000;
												showNumber=num+"";
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										if(pos==0){
											tv_numbers.setText(Html.fromHtml("您好，共有<font color=#ff0000><u>" +showNumber+ 
													"</u></font>位教练/老师为您服务"));
										}else{
											tv_numbers.setText(Html.fromHtml("您好，共有<font color=#ff0000><u>" +showNumber+ 
													"</u></font>个场馆为您服务"));
										}
									}
									JSONArray info = result.optJSONArray("inforow");
									// A missing or empty inforow array leaves the selected list
									// empty.
									if (info != null && info.length() > 0) {
										if(position==0){
											// The parsed list is shuffled, so the order differs on
											// every load.
											coachList = s
													.fromJson(
															info.toString(),
															new TypeToken<ArrayList<CoachBean>>() {
															}.getType());
											//随机排序
											Collections.shuffle(coachList);
										}else{
											venueList = s
													.fromJson(
															info.toString(),
															new TypeToken<ArrayList<VenueBean>>() {
															}.getType());
											//随机排序
											Collections.shuffle(venueList);
										}
									}
								}else{
									//当前城市没有数据
									number="0";
									// With no result, number becomes "0", which parses to 0 and
									// never gets the +1000, so the header shows 0.
									if(tv_numbers!=null){
										//添加上假数的数字
										String showNumber=number;
										try {
											int num=Integer.parseInt(number);
											if(!city.equals("268") && num>19){
												num+=1000;
												showNumber=num+"";
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										if(pos==0){
											tv_numbers.setText(Html.fromHtml("您好，共有<font color=#ff0000><u>" +showNumber+ 
													"</u></font>位教练/老师为您服务"));
										}else{
											tv_numbers.setText(Html.fromHtml("您好，共有<font color=#ff0000><u>" +showNumber+ 
													"</u></font>个场馆为您服务"));
										}
									}
									// Both lists are cleared again so no rows from an earlier city
									// can remain.
									coachList.clear();
									venueList.clear();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// The finally block runs on a JSONException too, so the list always
							// redraws from the current lists.
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request only shows a toast; the lists stay empty from the clear
						// at the start of getReverseData.
						UIHelper.getInstance(mContext).ToastUtil(
								mContext.getResources().getString(R.string.loadFail));
					}
				});

	}
	/**
	 * 
	 * 获取总共的数量
	 * 
	 */
	public String getNumber(){
		// Returns the raw server count, not the shown value with 1000 added, and null before any
		// successful response.
		return number;
	}
	/**
	 * Reads pos on every call; pos does not change within this class after creation, so all rows
	 * of one fragment use one layout.
	 */
	class ReverseAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Counts whichever list pos selects, and gives 0 if that list is null.
			int count=0;
			if(pos==0){
				if(coachList!=null){
					count = coachList.size();
				}
			}else{
				if(venueList!=null){
					count = venueList.size();
				}
			}
		
			return count;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only the holder fields for the current pos are filled; a recycled row has the
			// matching layout because pos is fixed.
			if (convertView == null) {
				holder = new ViewHolder();
				if(pos==0){//教练或者老师item
					convertView = inflater.inflate(R.layout.item_coach_layout, null);
					holder.coach_pic = (ImageView) convertView.findViewById(R.id.coach_pic);
					holder.tv_coach_name = (TextView) convertView.findViewById(R.id.tv_coach_name);
					holder.iv_coach_sex = (ImageView) convertView.findViewById(R.id.iv_coach_sex);
					holder.ratb_evaluation = (RatingBar) convertView.findViewById(R.id.ratb_evaluation);
					holder.signature = (TextView) convertView.findViewById(R.id.signature);
					holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
					holder.tv_coach_type = (TextView) convertView.findViewById(R.id.tv_coach_type);
					holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					holder.tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);
				}else{
					convertView = inflater.inflate(R.layout.item_reserve_venue_layout, null);
					holder.iv_venue_pic = (ImageView) convertView.findViewById(R.id.iv_venue_pic);
					holder.tv_venue_name = (TextView) convertView.findViewById(R.id.tv_venue_name);
					holder.tv_venue_address = (TextView) convertView.findViewById(R.id.tv_venue_address);
					holder.tv_venue_price = (TextView) convertView.findViewById(R.id.tv_venue_price);
					holder.tv_original_price = (TextView) convertView.findViewById(R.id.tv_original_price);//场馆原价
					holder.tv_venue_distance = (TextView) convertView.findViewById(R.id.tv_venue_distance);
					holder.tv_reserve = (TextView) convertView.findViewById(R.id.tv_reserve);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// While ScrollViewWithListView reports a measuring pass, the row is returned without
			// data, because only its size is needed then.
			if(parent instanceof ScrollViewWithListView && ((ScrollViewWithListView)parent).isOnMeasure()){
			}else{
				if(pos==0){//设置教练数据
					final CoachBean coachBean = coachList.get(position);
					// 加载图片
					String headimg = coachBean.getHeadimg();
					// An empty or "null" headimg falls back to a fixed default image path on the
					// same host.
					if(!TextUtils.isEmpty(headimg) && !"null".equals(headimg)){
						System.out.println("教练头像"+position);
						ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST
								+ coachBean.getHeadimg(), holder.coach_pic, 0);
					}else{
						System.out.println("教练默认"+position);
						//加载默认头像
						ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST
								+ "/html/uploads/bbs/image/20150710/20150710175227_12157.png", holder.coach_pic, 0);
					}

					holder.tv_coach_name.setText(coachBean.getNickname());
					// 性别
					if ("1".equals(coachBean.getSex())) {
						holder.iv_coach_sex
								.setImageResource(R.drawable.sex_man);
					} else {
						holder.iv_coach_sex
								.setImageResource(R.drawable.sex_woman);
					}

					// 赋值好评
					if(!TextUtils.isEmpty(coachBean.getCp_praisestar())
							&& Character.isDigit(coachBean.getCp_praisestar().charAt(0))){
						// Only the first character counts: "4.5" gives 4 stars, and a value that
						// does not start with a digit gives 0.
						Integer pstar = Integer.valueOf(coachBean.getCp_praisestar()
								.substring(0, 1));//取第一个数字
						holder.ratb_evaluation.setRating(pstar);
					} else {
						holder.ratb_evaluation.setRating(0);
					}
					holder.signature.setText(coachBean.getM_signature());
					// 订单量
					String cp_ordernum = coachBean.getCp_ordernum();
					// An empty or "null" order count is shown as 0.
					if(!TextUtils.isEmpty(cp_ordernum) && !"null".equals(cp_ordernum)){
						holder.tv_order_num.setText(Html
								.fromHtml("订单量：<font color=#ff0000> " + cp_ordernum
										+ " </font>"));
					}else{
						holder.tv_order_num.setText(Html
								.fromHtml("订单量：<font color=#ff0000> 0 </font>"));
					}

					// 科目类型
					String projectName = SportPrejctController
							.queryAreaByProjectId(coachBean.getC_myproject());
					// The project name comes from a local lookup by project id; an empty name
					// hides the tag.
					if (!TextUtils.isEmpty(projectName)) {
						holder.tv_coach_type.setText(projectName);
						holder.tv_coach_type.setVisibility(View.VISIBLE);
					} else {
						holder.tv_coach_type.setVisibility(View.GONE);
					}
					//价格
					if(!TextUtils.isEmpty(coachBean.getPrice()) && !("0.00").equals(coachBean.getPrice())){
						// A price that is empty or exactly "0.00" shows the no-quote text; another
						// zero form such as "0" would still be shown as a price.
						holder.tv_price.setText("￥"+coachBean.getPrice()+"元/时");
					}else{
						holder.tv_price.setText("暂无报价");
					}
					//原价
					holder.tv_old_price.getPaint().setFlags(holder.tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					// The strike-through flag is ORed in on every bind; the old price is shown
					// only when it is non-empty and not "0.00".
					if(!("0.00").equals(coachBean.getOprice()) && !TextUtils.isEmpty(coachBean.getOprice())){
						holder.tv_old_price.setVisibility(View.VISIBLE);
						holder.tv_old_price.setText("￥"+coachBean.getOprice());
					}else{
						holder.tv_old_price.setVisibility(View.GONE);
					}
				}else{//设置场馆数据
					final VenueBean venueBean = venueList.get(position);
					// 加载图片
					String headimg = venueBean.getHeadimg();
					if(!TextUtils.isEmpty(headimg) && !"null".equals(headimg)){
						System.out.println("场馆头像"+position);
						ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST
								+ venueBean.getHeadimg(), holder.iv_venue_pic, 0);
					}else{
						System.out.println("场馆默认"+position);
						//加载默认头像
						ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST
								+ "/html/uploads/bbs/image/20150710/20150710175227_12157.png", holder.iv_venue_pic, 0);
					}
					holder.tv_venue_name.setText(venueBean.getNickname());
					// The area name is looked up only when the venue has an area id; otherwise no
					// bracketed address is shown.
					String area = "";
					if(!TextUtils.isEmpty(venueBean.getArea())){
						area = AreaController.queryAreaByAreaId(venueBean.getArea());
					}
					
					if (!TextUtils.isEmpty(area)) {
						holder.tv_venue_address.setText("【" + area + "】");
					} else {
						holder.tv_venue_address.setText("");
					}
					//价格
					if(!TextUtils.isEmpty(venueBean.getPrice()) && !"0.00".equals(venueBean.getPrice())){
						// Same rule as the coach price, but without the per-hour suffix.
						holder.tv_venue_price.setText("￥"+venueBean.getPrice());
					}else{
						holder.tv_venue_price.setText("暂无报价");
					}
					//原价
					holder.tv_original_price.getPaint().setFlags(holder.tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					if(!("0.00").equals(venueBean.getOprice()) && !TextUtils.isEmpty(venueBean.getOprice())){
						holder.tv_original_price.setVisibility(View.VISIBLE);
						holder.tv_original_price.setText("￥"+venueBean.getOprice());
					}else{
						holder.tv_original_price.setVisibility(View.GONE);
					}
					//距离
					if (myLatLng != null && !TextUtils.isEmpty(venueBean.getLat())
							&& !"null".equals(venueBean.getLat()) && !TextUtils.isEmpty(venueBean.getLng())) {
						// The distance is shown only when the user position and both venue coordinates are present.
						LatLng latLng = new LatLng(
								Double.valueOf(venueBean.getLat()),
								Double.valueOf(venueBean.getLng()));
						// DistanceUtil gives the distance in metres; it is truncated to int before
						// MapUtil.distance formats it.
						double s = DistanceUtil.getDistance(myLatLng, latLng);
						String distance = MapUtil.distance((int) s); // 两点之间的距离
								holder.tv_venue_distance.setText(distance);
						holder.tv_venue_distance.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE keeps the row layout's space, unlike GONE.
						holder.tv_venue_distance.setText("0m");
						holder.tv_venue_distance.setVisibility(View.INVISIBLE);
					}
					//预约
					holder.tv_reserve.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							// uid is checked at click time, so a login broadcast takes effect
							// without rebinding; weekNum 0 is passed with the venue id and name.
							if(TextUtils.isEmpty(uid)){
								intent.setClass(mContext, LoginActivity.class);
							}else{
								intent.setClass(mContext, SessionChooseActivity.class);//直接跳转到选择场次的界面
								intent.putExtra("uid", venueBean.getId());
								intent.putExtra("weekNum", 0);
								intent.putExtra("venueName", venueBean.getNickname());
							}
							startActivity(intent);
						}
					});
				}
			}
			
			
			return convertView;
		}

	}

	/**
	 * Holds the views of both row layouts; each row fills only the set for its pos, and the other
	 * fields stay null.
	 */
	class ViewHolder {
		ImageView coach_pic;
		TextView tv_coach_name;
		ImageView iv_coach_sex;
		RatingBar ratb_evaluation;
		TextView signature;
		TextView tv_order_num;
		TextView tv_coach_type;
		TextView tv_price;
		TextView tv_old_price;
		
		ImageView iv_venue_pic;
		TextView tv_venue_name;
		TextView tv_venue_address;
		TextView tv_venue_price;
		TextView tv_original_price;//场馆看类型的原价
		TextView tv_venue_distance;
		TextView tv_reserve;
	}

}
