/*
 * Shows the signed-in user's activity orders in a pull-to-refresh list filtered by three status
 * tabs, and lets unpaid orders be cancelled or opened for payment. getData posts the user id, the
 * selected status and a page number to the server, then parses the JSON "result" into beans that
 * OrderAdapter renders. Pulling down reloads page one, and reaching the last row loads the next
 * page through a footer view. The fields state, page and list, and the flags isRefresh, isloading
 * and isloadingEnd, are shared by the listeners, the HTTP callbacks and the tab handlers, and
 * decide which requests may start.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.ActivityOrderBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.pull2refresh.PullToRefreshBase.Mode;
import com.prilavex.pull2refresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.prilavex.pull2refresh.PullToRefreshBase.OnPullEventListener;
import com.prilavex.pull2refresh.PullToRefreshBase.OnRefreshListener;
import com.prilavex.pull2refresh.PullToRefreshBase.State;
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

public class MyActivityOrderActivity extends BaseActivity implements OnClickListener {

	private TextView tv_title;
	private Context mContext;
	private ListView lv_orders;
	/**
	 * True while a load-more request is in flight; loading() sets it and either getData callback
	 * clears it, so repeated last-item events send only one request.
	 */
	private boolean isloading;
	private TextView loadingTv;
	private ProgressBar pb;
	private View loading;
	/**
	 * Derived from the server's totals after each successful page; while true, no further pages
	 * are requested.
	 */
	private boolean isloadingEnd;
	
	/**
	 * True while a first-page load is pending; it blocks load-more and a second refresh() until a
	 * response arrives.
	 */
	private boolean isRefresh;
	private Resources res;
	private ArrayList<ActivityOrderBean> list;
	private OrderAdapter adapter;
	private String uid;
	
	private TextView tv_not_paying;
	private TextView tv_has_paied;
	private TextView tv_has_cancled;
	private String state = "1"; //1未支付 2已支付 3取消
	/**
	 * One-based number of the page last requested; load-more raises it before sending and a failed
	 * load-more lowers it again.
	 */
	private int page = 1;
	private RelativeLayout progress_layout;
	private ChiPullToRefreshListView plv_orders;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_list);
		
		// initData must run before initUI, because initListView and createLoadingView read res and
		// mContext, and getData needs uid.
		initData();
		initUI();
		getData(false, state);
		
	}

	

	private void initData() {
		res = getResources();
		mContext = this;
		// The user id read here is sent with every list and cancel request.
		uid = SharedPreUtils.getString("uid");
		list = new ArrayList<ActivityOrderBean>();
	}


	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("活动订单");
		
		tv_not_paying = (TextView) findViewById(R.id.tv_not_paying);
		tv_has_paied = (TextView) findViewById(R.id.tv_has_paied);
		tv_has_cancled = (TextView) findViewById(R.id.tv_has_cancled);
		
		plv_orders = (ChiPullToRefreshListView) findViewById(R.id.plv_orders);
		lv_orders = plv_orders.getRefreshableView();
		
		initListView();
        
        setPull2RefreshListener();
		
		tv_not_paying.setOnClickListener(this);
		tv_has_paied.setOnClickListener(this);
		tv_has_cancled.setOnClickListener(this);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_help).setOnClickListener(this);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		refresh();
	}

	private void setPull2RefreshListener() {
		plv_orders.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// Each pull event stamps the refresh header with the current abbreviated date and
				// time as its last-updated label.
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}

		});

		plv_orders.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads page one; while more pages remain, the footer switches to the
				// not-loading message, and isRefresh holds off load-more until the reply.
				if (!isloadingEnd) {
					dontLoading();
				}
				isRefresh = true;
				getData(false, state);

			}
		});

		plv_orders.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {  
				// Load-more starts only when no first-page load is pending and the server reported
				// more pages.
				if (!isRefresh && !isloadingEnd) {
					loading();
				}
			}
		});
	}
	
	
	// 找listView子视图, 并设置控件数值
		private void initListView() {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View empty = inflater.inflate(R.layout.empty_view, null);
			TextView tv_empty = (TextView) empty.findViewById(R.id.tv_empty);
			tv_empty.setText(res.getString(R.string.community_no_data));
			ImageView iv_empty = (ImageView) empty.findViewById(R.id.iv_empty);
			iv_empty.setImageResource(R.drawable.flow_nodata);
			loading = createLoadingView();

			// The empty view shows only while the adapter has no rows; on older platform versions
			// a footer must be added before setAdapter is called.
			lv_orders.setEmptyView(empty);
			lv_orders.addFooterView(loading);
			adapter = new OrderAdapter();
			lv_orders.setAdapter(adapter);
		}
	
	/** 完成上拉下拉刷新 */
	public void onRefreshComplete() {
		// Deferred by 100 ms on the list's message queue rather than run at once; both getData
		// callbacks call it.
		plv_orders.postDelayed(new Runnable() {
			@Override
			public void run() {
				plv_orders.onRefreshComplete();
			}
		}, 100);
	}
	
	/** 刷新 */
	public void refresh() {
		// Skipped when a refresh is already pending or NetUtil reports no network; otherwise the
		// widget is put into its refreshing state.
		if (mContext != null && !isRefresh && NetUtil.checkNet(mContext)) {
			if (!isloadingEnd) {
				dontLoading();
			}
			plv_orders.setRefreshing();
		}
	}
	
	/**
	 * Builds the footer row with the spinner left of the text, filling the list width and using a
	 * height taken from a dimension.
	 */
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		// 文字
		loadingTv = new TextView(mContext);
		loadingTv
				.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));

		// ProgressBar
		pb = new ProgressBar(mContext);
		// loadingReady touches loadingTv and pb, so it must come after both are created.
		loadingReady();

		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Adding 0.5f before the int cast rounds to the nearest pixel, so a 12.6 px margin becomes
		// 13 rather than 12.
		pBparams.setMargins(0, 0, (int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
				0);
		ll.addView(pb, pBparams);
		ll.addView(loadingTv);

		ll.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}
	
	
	/**
	 * 获取数据
	 */
	private void getData(final boolean loadmore, final String status) {
		String url = Constants.HTTP_HOST+Constants.HTTP_ACTIVITY_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("status", status);
		// For example, on page 2 a load-more requests page 3, while a refresh or tab switch always
		// requests page 1.
		if (loadmore) {
			page = page+1;
		}else{
			page = 1;
		}
		params.put("page", String.valueOf(page));
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Drops a load-more reply whose status no longer matches the selected tab,
						// so rows from a tab the user left are not appended to the current one.
						if (loadmore && !status.equals(state)) {
							return;
						}
						String response = new String(responseBody);
						Gson gson = new Gson();
						// Both flags are cleared before parsing, so a malformed body still
						// re-enables refresh and load-more.
						isRefresh = false;
						isloading = false;
						if (!loadmore) {
							list.clear();
						}
						try {
							JSONObject Info = new JSONObject(response);
							if (Info != null) {
								String code = Info.getString("code"); // 状态码
								// Only code "0" counts as success; any other code leaves the list
								// cleared for a first page, or unchanged for load-more.
								if (code.equals("0")) {
									JSONObject result = Info.optJSONObject("result");
									if (result != null) {
										
										int number = Integer.valueOf(result.optString("number"));
										int pagesize = Integer.valueOf(result.optString("pagesize"));
										// More pages remain only while number exceeds the pages
										// loaded. For example, number 25 with pagesize 10 keeps paging
										// open after page 2, while page 3 ends it and stops
										// the last-item listener from loading more.
										isloadingEnd = (number > page*pagesize ? false : true);
										
										
										JSONArray inforow = result.optJSONArray("inforow");
										if (!loadmore) {
											list.clear();
										}
										if (inforow!=null) {
											// Gson maps each object in inforow to an
											// ActivityOrderBean, using the TypeToken to carry the
											// generic list type.
											ArrayList<ActivityOrderBean> tempList = 
													gson.fromJson(inforow.toString(), 
															new TypeToken<ArrayList<ActivityOrderBean>>() {}.getType());
											list.addAll(tempList);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Runs after success and after a JSONException alike, so the footer,
							// the pull header and the adapter always catch up with list.
							loadingEnd();
							onRefreshComplete();
							if (adapter!=null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						if (loadmore) {
							if (!status.equals(state)) {
								return;
							}
							// Stepping page back makes the next load-more ask for the same page
							// again.
							page = page - 1;
						}
						isRefresh = false;
						isloading = false;
						loadingEnd();
						onRefreshComplete();
					}
				});
	}
	
	/**
	 * 取消订单
	 */
	private void cancleOrder(String orderId) {
		String url = Constants.HTTP_HOST+Constants.HTTP_CANCLE_ACTIVITY_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("orderid", orderId);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The progress overlay is hidden on either outcome, before the body is
						// read.
						progress_layout.setVisibility(View.GONE);
						String response = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(response);
							if (Info != null) {
								String code = Info.getString("code"); // 状态码
								if (code.equals("0")) {
									UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.cancle_order_success));
									// After a successful cancel the current tab is reloaded from
									// page one, with isRefresh set so load-more waits for it.
									isRefresh = true;
									getData(false, state);
								}else{
									UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.cancle_order_fail));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						progress_layout.setVisibility(View.GONE);
					}
				});
		
	}
	/**
	 * Footer state used when a refresh starts: spinner hidden and the not-loading message shown.
	 */
	private void dontLoading() {
		pb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}
	/**
	 * synchronized plus the isloading check start at most one load-more at a time; the getData
	 * callbacks reset the flag.
	 */
	private synchronized void loading() {
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			pb.setVisibility(View.VISIBLE);
			getData(true, state);
		}
	}
	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		pb.setVisibility(View.GONE);
	}
	/**
	 * Empties the footer text and removes its click listener once any load finishes.
	 */
	private void loadingEnd() {
		pb.setVisibility(View.GONE);
		loadingTv.setText("");
		loading.setOnClickListener(null);
	}

	class OrderAdapter extends MyBaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holdView;
			// Rows are inflated only when no recycled view is supplied; the ViewHolder kept in the
			// tag spares findViewById on reuse.
			if (convertView==null) {
				holdView = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_activity, null);
				holdView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holdView.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holdView.tv_activity_time = (TextView) convertView.findViewById(R.id.tv_activity_time);
				holdView.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
				holdView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holdView.rl_pay_cancle = (RelativeLayout) convertView.findViewById(R.id.rl_pay_cancle);
				holdView.ll_cancle = (LinearLayout) convertView.findViewById(R.id.ll_cancle);
				holdView.ll_pay = (LinearLayout) convertView.findViewById(R.id.ll_pay);
				convertView.setTag(holdView);
			}else{
				holdView = (ViewHolder) convertView.getTag();
			}
			
			ActivityOrderBean bean = list.get(position);
			final String orderid = bean.getOrderid();
			holdView.tv_name.setText(bean.getTitle());
			// The status label comes from the selected tab, not from the bean, so every row on a
			// tab shows the same status.
			if ("1".equals(state)) {
				holdView.tv_state.setText(res.getString(R.string.not_paying));
			}else if("2".equals(state)){
				holdView.tv_state.setText(res.getString(R.string.payment_has_been));
			}else if("3".equals(state)){
				holdView.tv_state.setText(res.getString(R.string.has_been_cancelled));
			}
			
			// Appending "000" turns a seconds timestamp string into milliseconds before
			// formatting, e.g. "60" becomes 60000.
			String startTime = DateTimeUtil.formatDateD(Long.parseLong(bean.getStartdate()+"000"));
			String endTime = DateTimeUtil.formatDateD(Long.parseLong(bean.getEnddate()+"000"));
			holdView.tv_activity_time.setText("活动时间："+startTime+"-"+endTime);
			holdView.tv_order_date.setText("预订日期："+DateTimeUtil.formatDateD(Long.parseLong(bean.getAddtime()+"000")));
			// Html.fromHtml renders the final price in red after its label.
			holdView.tv_price.setText(Html.fromHtml("金额：  <font color=#ff0000>"+bean.getFinalprice()+"</font>"));
			
			// The pay and cancel buttons are shown only on the unpaid tab.
			if ("1".equals(state)) {
				holdView.rl_pay_cancle.setVisibility(View.VISIBLE);
			}else{
				holdView.rl_pay_cancle.setVisibility(View.GONE);
			}
			
			
				// Listeners are rebound on every call, because a recycled row still holds
				// listeners for an earlier position; each one captures this row's orderid.
				holdView.ll_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancleOrder(orderid);
					}
				});
				holdView.ll_pay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("type", "activity");
						intent.putExtra("orderId", orderid);
						intent.setClass(mContext, OrderPayActivity.class);
						startActivity(intent);
					}
				});
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's child views; getView stores it in the row's tag.
	 */
	class ViewHolder{
		TextView tv_name;
		TextView tv_state;
		TextView tv_activity_time;
		TextView tv_order_date;
		TextView tv_price;
		RelativeLayout rl_pay_cancle;
		LinearLayout ll_cancle;
		LinearLayout ll_pay;
	}

	/**
	 * Each tab handler does nothing if its tab is already selected. Otherwise it resets page,
	 * switches state, empties the list and notifies the adapter so old rows vanish at once, then
	 * requests page one. Last, it restyles the three tabs so only the selected one has the
	 * main-color background with white text.
	 */
	private void hasCancled() {
		if (!"3".equals(state)) {
			page = 1;
			state = "3";
			list.clear();
			isRefresh = true;
			getData(false, state);
			adapter.notifyDataSetChanged();
			
			tv_not_paying.setBackgroundResource(R.drawable.shape_left_white_color);
			tv_not_paying.setTextColor(res.getColor(R.color.app_main_color));
			tv_has_paied.setBackgroundResource(R.color.white);
			tv_has_paied.setTextColor(res.getColor(R.color.app_main_color));
			tv_has_cancled.setBackgroundResource(R.drawable.shape_right_main_color);
			tv_has_cancled.setTextColor(res.getColor(R.color.white));
		}
	}

	private void hasPaied() {
		if (!"2".equals(state)) {
			page = 1;
			state = "2";
			list.clear();
			isRefresh = true;
			getData(false, state);
			adapter.notifyDataSetChanged();
			
			tv_not_paying.setBackgroundResource(R.drawable.shape_left_white_color);
			tv_not_paying.setTextColor(res.getColor(R.color.app_main_color));
			tv_has_paied.setBackgroundResource(R.color.app_main_color);
			tv_has_paied.setTextColor(res.getColor(R.color.white));
			tv_has_cancled.setBackgroundResource(R.drawable.shape_right_white_color);
			tv_has_cancled.setTextColor(res.getColor(R.color.app_main_color));
		}
	}

	private void notPaying() {
		if (!"1".equals(state)) {
			state = "1";
			list.clear();
			page = 1;
			isRefresh = true;
			getData(false, state);
			adapter.notifyDataSetChanged();
			
			tv_not_paying.setBackgroundResource(R.drawable.shape_left_main_color);
			tv_not_paying.setTextColor(res.getColor(R.color.white));
			tv_has_paied.setBackgroundResource(R.color.white);
			tv_has_paied.setTextColor(res.getColor(R.color.app_main_color));
			tv_has_cancled.setBackgroundResource(R.drawable.shape_right_white_color);
			tv_has_cancled.setTextColor(res.getColor(R.color.app_main_color));
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the back button, the help button and the three status tabs; help opens
		// StaticPageActivity with a fixed page id and title.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.tv_help:
			Intent i = new Intent();
			i.putExtra("staticId", "2");
			i.putExtra("staticTitle", "帮助");
			i.setClass(mContext, StaticPageActivity.class);
			startActivity(i);
			break;
		case R.id.tv_not_paying:
			notPaying();
			break;
		case R.id.tv_has_paied:
			hasPaied();
			break;
		case R.id.tv_has_cancled:
			hasCancled();
			break;

		default:
			break;
		}
	}
}
