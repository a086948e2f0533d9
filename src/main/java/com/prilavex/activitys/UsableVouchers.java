/*
 * Lists the vouchers the current user can apply to an order at one venue, lets the user pick one,
 * and returns it to the caller. Pages are fetched by POST with uid and cityId from shared
 * preferences and venueId from the intent. Pull-to-refresh reloads page 1, and reaching the list
 * end appends the next page. The listeners and response callbacks share page, isRefresh, isloading
 * and isloadingEnd to gate new loads and to stop paging after the last page. A picked voucher is
 * returned with result code 44 unless its threshold exceeds totalPrice.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.VoucherBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.NetUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠现金券
 */
public class UsableVouchers extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private Resources res;
	private LayoutInflater inflater;

	private ChiPullToRefreshListView ptrlv_vouchers;
	private ListView lv_vouchers;
	private ArrayList<VoucherBean> voucherList;
	
	/**
	 * Holds the last page requested, starting at 1. loadData increments it before a load-more and
	 * resets it to 1 on refresh, and a failed load-more steps it back.
	 */
	private int page = 1;	
	/**
	 * Stays true from the start of any loadData call until its response arrives, and meanwhile
	 * blocks refresh() and footer-triggered paging.
	 */
	private boolean isRefresh;
	/**
	 * Set only by loading(), so that repeated end-of-list events start a single load-more.
	 */
	private boolean isloading;
	/**
	 * Becomes true once the server's number and pagesize show that no further page exists; from
	 * then on footer paging stops.
	 */
	private boolean isloadingEnd;
	private ProgressBar loadingPb;
	private TextView loadingTv;
	/**
	 * This is the footer row appended to the list; it holds loadingPb and loadingTv, and its text
	 * follows the paging state.
	 */
	private View loadingView;
	
	private VoucherAdapter adapter;
	/**
	 * cityId and uid come from shared preferences, and totalPrice and venueId from the launching
	 * intent. totalPrice must parse as a float when an item is picked.
	 */
	private String cityId,uid,totalPrice,venueId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useable_vouchers);
		initData();
		initUI();
	}
	
	private void initData() {
		mContext = this;
		res = getResources();
		inflater = LayoutInflater.from(mContext);		
		voucherList = new ArrayList<VoucherBean>();
		
		cityId = SharedPreUtils.getString("cityId");
		uid = SharedPreUtils.getString("uid");
		Intent i = getIntent();
		totalPrice = i.getStringExtra("totalPrice");
		venueId = i.getStringExtra("venueId");
		
		// When no city is stored, a fixed default city id is sent instead.
		if(TextUtils.isEmpty(cityId)) cityId = "268";
	}
 
	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		ptrlv_vouchers = (ChiPullToRefreshListView)findViewById(R.id.ptrlv_vouchers);
		lv_vouchers = ptrlv_vouchers.getRefreshableView();
		
		initListView();
		setPull2RefreshListener();
		setlistItemClickListener();
		// The first page is loaded through the same path as a user pull.
		refresh();
	}
	private void setPull2RefreshListener(){
		ptrlv_vouchers.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// The pull header's last-updated label shows the current date and time at each
				// pull event.
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		ptrlv_vouchers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull always requests page 1 and does not check isRefresh. The footer shows its
				// idle text unless paging has already ended.
				if(!isloadingEnd) dontLoading();
				loadData(false);
			}
		});
		ptrlv_vouchers.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {				
				if(!isRefresh && !isloadingEnd)	loading();	
			}
		});
	}
	
	/**
	 * item的点击监听
	 * */
	private void setlistItemClickListener() {
		lv_vouchers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// List positions are shifted by one against voucherList, so entry k sits at
				// position k+1. A position past the list size is the loading footer, which starts
				// a load-more instead of selecting anything.
				if(position > voucherList.size()){
					if(!isloadingEnd && !isRefresh){
						loading();
					}					
				}else{
					ptrlv_vouchers.onRefreshComplete();
					
					VoucherBean bean = voucherList.get(position-1);
					String cashsn = bean.getId();
					String maxprice = bean.getMaxprice();
					String price = bean.getMinprice();
					
					// maxprice is the order minimum. With maxprice 100 and totalPrice 80, sub is
					// 20 and the voucher is refused; with totalPrice 100 or more, it is accepted.
					float sub = Float.valueOf(maxprice)-Float.valueOf(totalPrice);
					if(sub > 0){
						UIHelper.getInstance(mContext).ToastUtil("您的所需支付的金额为"+totalPrice+"元，不满足该代金券的条件！");
					}else{
						Intent i = new Intent();
						i.putExtra("cashsn", cashsn);
						i.putExtra("voucherPrice", price);
						// The caller receives the voucher id as cashsn and its face value,
						// minprice, as voucherPrice, under result code 44.
						setResult(44, i);
						finish();
					}
				}
			}
		});
	}		
	
	 
	private void initListView(){
		View emptyView = inflater.inflate(R.layout.empty_view,null);
		TextView rl_empty_txt = (TextView) emptyView.findViewById(R.id.tv_empty);
		rl_empty_txt.setText(res.getString(R.string.community_no_data));
		ImageView iv_empty_img = (ImageView) emptyView.findViewById(R.id.iv_empty);
		iv_empty_img.setImageResource(R.drawable.flow_nodata);
		loadingView = createLoadingView();
		lv_vouchers.setEmptyView(emptyView);
		lv_vouchers.addFooterView(loadingView);
		adapter = new VoucherAdapter();
		lv_vouchers.setAdapter(adapter);
	}		
	private View createLoadingView(){
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(mContext);
		// px2sp converts the pixel dimension because setTextSize takes sp, so the text renders at
		// the resource's size.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));
  
		loadingPb = new ProgressBar(mContext);
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(  
								LinearLayout.LayoutParams.WRAP_CONTENT,  
								LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5f rounds the pixel dimension to the nearest int instead of truncating it; for
		// example, 7.6 becomes 8.
		pBparams.setMargins(0, 0, (int)(res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);
		ll.addView(loadingPb,pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(res.getDimension(R.dimen.loadingViewHeigth)+0.5f)));		      	  		
	  	return ll;
	}	
	
	
	public void onRefreshComplete() {
		// Refresh completion is posted to run 100 ms later rather than being called directly.
		ptrlv_vouchers.postDelayed (new Runnable(){
			@Override
			public void run() {
				ptrlv_vouchers.onRefreshComplete();
			}			
		}, 100);
	}
	public void refresh(){		
		// Nothing happens while a load is running or when NetUtil reports no network. Otherwise
		// setRefreshing enters the refreshing state, which hands off to the onRefresh listener
		// registered above.
		if(mContext != null && !isRefresh && NetUtil.checkNet(mContext)){	
			if(!isloadingEnd) dontLoading();
			ptrlv_vouchers.setRefreshing();	
		}
	}
	private void dontLoading(){
		loadingPb.setVisibility(ProgressBar.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}
	 
	/**
	 * Being synchronized, together with the isloading check, means back-to-back end-of-list events
	 * and footer clicks start just one load-more.
	 */
	private synchronized void loading(){
		if(!isloading){
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(ProgressBar.VISIBLE);
			loadData(true);
		}
	}
	private void loadingReady(){
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(ProgressBar.GONE);
	}
	/**
	 * Runs after every response, success or failure, so the footer goes blank and loses any click
	 * handler.
	 */
	private void loadingEnd(){
		loadingPb.setVisibility(ProgressBar.GONE);
		loadingTv.setText("");			
		loadingView.setOnClickListener(null);
	}
	
	private void loadData(final boolean loadmore) {
		isRefresh = true;
 
		String url = Constants.HTTP_HOST + Constants.HTTP_USABLE_VOUCHER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("cuid", venueId);
		params.put("cityid", cityId);
		if (loadmore) {
			page++;
		} else {
			page = 1;
		}
		params.put("page", page + "");
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both flags are cleared before parsing, so a JSON error still re-enables later
				// loads.
				isRefresh = false;
				isloading = false;
				String result = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(result);
					if (Info != null && Info.getString("code").equals("0")) {					
						JSONObject jsonResult = Info.optJSONObject("result");
						if(jsonResult != null){
							int number = Integer.valueOf(jsonResult.optString("number"));
							int pagesize = Integer.valueOf(jsonResult.optString("pagesize"));
							// More pages are assumed only while number exceeds the rows of the
							// pages fetched. For example, number 25 with pagesize 10 keeps paging
							// after page 2, and stops after page 3.
							isloadingEnd = number > page * pagesize ? false : true;
						}
						
						if(jsonResult != null){
							JSONArray jsonArray = jsonResult.optJSONArray("inforow");

							//判断是否上拉加载更多，不是则先清空之前数据 
							if(!loadmore) voucherList.clear();								
							if (jsonArray != null && jsonArray.length() > 0) {
								//采用Gson解析json数据
								ArrayList<VoucherBean> tempList = gson.fromJson(jsonArray.toString(),
					                    new TypeToken<ArrayList<VoucherBean>>() {
					                    }.getType());
								voucherList.addAll(tempList);
							}
						}					
					}
				} catch (JSONException e) {
					UIHelper.getInstance(mContext).ToastUtil(e.toString());
				
					e.printStackTrace();
				} finally {
					// The finally block runs for every successful HTTP reply, including a non-zero
					// code or bad JSON, so the footer, the pull header and the list are reset each
					// time.
					loadingEnd();	
					onRefreshComplete();
					if(adapter != null) adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				isRefresh = false;
				isloading = false;
				// A failed load-more steps page back, so the next attempt asks for the same page
				// again.
				if (loadmore) page--;
				loadingEnd();	
				onRefreshComplete();
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
			}
		});
	}
 
	/** 优惠券的 adapter */
	class VoucherAdapter extends MyBaseAdapter{

		@Override
		public int getCount() {
			// Only the vouchers are counted; the footer row is supplied by ListView itself.
			return voucherList == null ? 0 : voucherList.size();
		}
  
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_voucher, null);
				
				viewHolder.tv_voucher_price = (TextView) convertView.findViewById(R.id.tv_voucher_price);
				viewHolder.tv_voucher_condition = (TextView) convertView.findViewById(R.id.tv_voucher_condition);
				viewHolder.tv_use_address = (TextView) convertView.findViewById(R.id.tv_use_address);
				viewHolder.tv_voucher_msg = (TextView) convertView.findViewById(R.id.tv_voucher_msg);
				viewHolder.tv_voucher_validity = (TextView) convertView.findViewById(R.id.tv_voucher_validity);
				viewHolder.tv_voucher_receive = (TextView) convertView.findViewById(R.id.tv_voucher_receive);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}    
			
			VoucherBean bean = voucherList.get(position);
			// Start and end dates arrive in seconds, and appending "000" turns them into
			// milliseconds; for example, 1500000000 becomes 1500000000000.
			String stime = DateTimeUtil.formatDateYY(Long.parseLong(bean.getStartdate() + "000"));
			String etime = DateTimeUtil.formatDateYY(Long.parseLong(bean.getEnddate() + "000"));
	
			String price = bean.getMinprice();
			String condition = bean.getMaxprice();
			String msg = bean.getMessage();
			String city = bean.getCity();
			String site = bean.getSites();
			
			viewHolder.tv_voucher_price.setText(price);					
			viewHolder.tv_voucher_condition.setText("订单满"+condition+"元使用");					
			
			String address;
			// The single word is shown only when both city and sites are 通用. Otherwise, for
			// example, city A with site B reads "A/B".
			if("通用".equals(city) && "通用".equals(site)){
				address = "通用";
			}else{
				address = city+"/"+site;
			}					
			viewHolder.tv_use_address.setText(address);
			viewHolder.tv_voucher_msg.setText(msg);
			String validity = stime + "-" + etime;
			viewHolder.tv_voucher_validity.setText(validity);					
			return convertView;
		}
		
	}

	/** 自定义ViewHolder类 */
	class ViewHolder {
		TextView tv_voucher_price,tv_voucher_condition,tv_use_address,tv_voucher_msg,
				tv_voucher_validity,tv_voucher_receive;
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
}
