/*
 * Shows the signed-in user's orders in a pull-to-refresh list split into three status tabs,
 * sending the selected tab's code ("1", "2" or "3") as `status`. Each tab is loaded in pages from
 * the server by `getData`: a pull reloads page 1 and a load-more request appends the next page.
 * The fields `state`, `page`, `list` and the flags `isRefresh`, `isloading` and `isloadingEnd` are
 * shared between the UI callbacks and the HTTP handlers. A response whose captured status no
 * longer matches `state` is dropped, so a late reply cannot fill the wrong tab. Rows for unpaid
 * orders offer pay and cancel actions, and a confirmed cancel reloads the current tab.
 */
package com.prilavex.activitys;

import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.MyOrderBean;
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

/**
 * @description 我的订单列表Activity
 */
public class MyOrderListActivity extends BaseActivity implements
		OnClickListener {
	private Resources res;
	private String uid;
	private Context mContext;
	/**
	 * Status code of the selected tab; it starts at "1", which matches the unpaid tab that
	 * `notPaying` highlights.
	 */
	private String state = "1";
	/**
	 * One-based page number of the last page requested for the current tab.
	 */
	private int page = 1;
	private ChiPullToRefreshListView plv_orders;
	private ListView lv_orders;
	private View loadingView;
	private TextView loadingTv;
	private ProgressBar loadingPb;
	/**
	 * True once the server's total order count fits within the pages loaded so far, which stops
	 * further load-more requests.
	 */
	private boolean isloadingEnd;
	private OrderAdapter adapter;
	/**
	 * Guards `loading()` so that only one load-more request is issued at a time; the HTTP
	 * callbacks reset it.
	 */
	private boolean isloading;
	/**
	 * True from the start of any `getData` request until a callback for the still-selected tab
	 * clears it.
	 */
	private boolean isRefresh;
	private TextView tv_not_paying;
	private TextView tv_has_paied;
	private TextView tv_has_cancled;
	private RelativeLayout progress_layout;
	private ArrayList<MyOrderBean> list;
	private Dialog cancleDialog;
	/**
	 * Holds the id of the order whose cancel dialog is open, so `cancleOrder` can read it after
	 * btnOK is pressed.
	 */
	private String cancleId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_list);
		// `initData` must run before `initUI`, because `initListView` and `createLoadingView` read
		// `res` and `mContext`.
		initData();
		initUI();
		getData(false, state);
	}

	private void initData() {
		res = getResources();
		mContext = this;
		// Reads the stored user id that every request sends as "uid".
		uid = SharedPreUtils.getString("uid");
		list = new ArrayList<MyOrderBean>();
	}

	private void initUI() {
		tv_not_paying = (TextView) findViewById(R.id.tv_not_paying);
		tv_has_paied = (TextView) findViewById(R.id.tv_has_paied);
		tv_has_cancled = (TextView) findViewById(R.id.tv_has_cancled);
		plv_orders = (ChiPullToRefreshListView) findViewById(R.id.plv_orders);
		lv_orders = plv_orders.getRefreshableView();
		initListView();
		setPull2RefreshListener();
		setlistItemClickListener();
		tv_not_paying.setOnClickListener(this);
		tv_has_paied.setOnClickListener(this);
		tv_has_cancled.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_help).setOnClickListener(this);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		// Puts the pull-to-refresh view into its refreshing state as soon as it is built, if the
		// network check passes.
		refresh();
	}

	private void setPull2RefreshListener() {
		plv_orders
				.setOnPullEventListener(new OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(PullToRefreshBase<ListView> refreshView,
							State state, Mode direction) {
						// On each pull event the "last updated" label is set to the current date
						// and time, with abbreviated formatting.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					}
				});
		plv_orders.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While more pages remain, the footer switches to its not-loading text so it does
				// not show a spinner during a pull.
				if (!isloadingEnd) {
					dontLoading();
				}
				// A pull always reloads page 1 of the current tab.
				getData(false, state);
			}
		});
		plv_orders.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Load-more only starts when no request is outstanding and more pages remain;
				// `loading()` also rejects repeat calls.
				if (!isRefresh && !isloadingEnd) {
					loading();
				}
			}
		});

	}

	private void setlistItemClickListener() {
		lv_orders.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// positions past the data rows belong to the loading footer
				if (position > list.size()) {
					if (!isloadingEnd && !isRefresh) {
						loading();
					}
				} else {
					plv_orders.onRefreshComplete();
					Intent intent = new Intent();
					MyOrderBean bean = list.get(position - 1);
					String type = bean.getType();
					String orderid = bean.getOrderid();
					// Type "c" opens the coach detail screen; every other type opens the venue
					// detail screen.
					if ("c".equals(type)) {
						intent.setClass(mContext, CoachOrderDetailActivity.class);
					} else {
						intent.setClass(mContext, VenueOrderDetailActivity.class);
					}
					intent.putExtra("orderId", orderid);
					startActivity(intent);
				}
			}
		});
	}

	private void initListView() {
		// The empty view is added to the ListView's parent so the ListView can show it while the
		// adapter has no rows. It starts out GONE.
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res
				.getString(R.string.community_no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty))
				.setImageResource(R.drawable.flow_nodata);
		loadingView = createLoadingView();
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv_orders.getParent()).addView(emptyView);
		lv_orders.setEmptyView(emptyView);
		// The footer is added before `setAdapter` because Android versions before 4.4 reject
		// `addFooterView` after an adapter is set.
		lv_orders.addFooterView(loadingView);
		adapter = new OrderAdapter();
		lv_orders.setAdapter(adapter);
	}

	/**
	 * 上拉、下拉更新结束
	 */
	public void onRefreshComplete() {
		// Completion is posted to run 100 ms later on the list view's message queue instead of
		// being called directly.
		plv_orders.postDelayed(new Runnable() {
			@Override
			public void run() {
				plv_orders.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Returns early if `initData` has not yet set the context.
		if (mContext == null)
			return;
		// Does nothing offline or while a request is already in flight.
		if (!isRefresh && NetUtil.checkNet(mContext)) {
			if (!isloadingEnd) {
				dontLoading();
			}
			plv_orders.setRefreshing();
		}
	}

	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		loadingTv = new TextView(mContext);
		// `setTextSize` takes sp by default, so the pixel dimension is converted to sp first.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext,
				res.getDimension(R.dimen.loadingTextViewSize)));

		loadingPb = new ProgressBar(mContext);
		// Sets the footer's initial text with the spinner hidden, before the views are added to
		// the layout.
		loadingReady();

		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The +0.5f rounds the pixel dimension to the nearest whole pixel before truncation; for
		// example, 12.6 px becomes 13.
		pBparams.setMargins(0, 0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
				0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new ListView.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}

	/**
	 * 获取数据
	 * 
	 * @param loadmore
	 *            是否是加载更多
	 */
	private void getData(boolean loadmore, String status) {
		// Marks a request as outstanding, which blocks `refresh()` and load-more until a callback
		// for this tab clears it.
		isRefresh = true;
		String url = Constants.HTTP_HOST + Constants.HTTP_MY_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("status", status);
		params.put("ctype", "all");
		// Load-more asks for the next page and a reload goes back to page 1. A failed load-more
		// undoes the increment in `onFailure`.
		if (loadmore) {
			page = page + 1;
		} else {
			page = 1;
		}
		params.put("page", page + "");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// `status` was captured when the request was made. If the user has since
						// switched tabs, the response is ignored and the flags are left for that
						// tab's own request.
						if (!status.equals(state)) {
							return;
						}
						String responseText = new String(responseBody);
						Gson gson = new Gson();
						isRefresh = false;
						isloading = false;
						try {
							JSONObject Info = new JSONObject(responseText);
							if (Info != null
									&& Info.getString("code").equals("0")) {
								JSONObject result = Info
										.optJSONObject("result");
								if (result != null) {
									int number = Integer.valueOf(result
											.optString("number"));
									int pageSize = Integer.valueOf(result
											.optString("pagesize"));
									// Marks the end when the total is at most the number of rows
									// the requested pages can hold. For example, with number=25
									// and pagesize=10, page 2 gives 25 <= 20, which is false, so
									// more remain; page 3 gives 25 <= 30, which marks the end.
									isloadingEnd = number <= page * pageSize;
									JSONArray inforow = result
											.optJSONArray("inforow");

									// Page 1 replaces the rows, an empty one too (after the last
									// unpaid order is cancelled); a next page is added to them.
									// Tab switches clear the list themselves before fetching.
									if (!loadmore) {
										list.clear();
									}
									if (inforow != null && inforow.length() > 0) {
										// Gson maps each element of "inforow" onto a
										// `MyOrderBean`, using the TypeToken to keep the generic
										// list type.
										ArrayList<MyOrderBean> tempList = gson
												.fromJson(
														inforow.toString(),
														new TypeToken<ArrayList<MyOrderBean>>() {
														}.getType());
										list.addAll(tempList);
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// Runs whether or not the JSON parsed, so the footer resets, the pull
							// indicator closes and the adapter redraws on every successful HTTP
							// reply for this tab.
							loadingEnd();
							onRefreshComplete();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (!status.equals(state)) {
							return;
						}
						isRefresh = false;
						isloading = false;
						if (loadmore) {
							// Rolls back the page increment, so the next load-more asks for the
							// same page again. For example, page goes 2 → 3 on request and back to
							// 2 on failure.
							page = page - 1;
						}
						loadingEnd();
						onRefreshComplete();
					}
				});
	}

	/**
	 * 取消订单
	 */
	private void cancleOrder() {
		String url = Constants.HTTP_HOST + Constants.HTTP_CANCLE_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		// Sends the id stored when the cancel dialog was opened.
		params.put("orderid", cancleId);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The progress overlay is hidden on both success and failure.
						progress_layout.setVisibility(View.GONE);
						String responseText = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(responseText);
							if (Info != null) {
								if (Info.getString("code").equals("0")) {
									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.cancle_order_success));
									// A successful cancel reloads page 1 of the current tab, so
									// the cancelled order drops out of the list.
									getData(false, state);
								} else {
									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.cancle_order_fail));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progress_layout.setVisibility(View.GONE);
					}
				});
	}

	private void dontLoading() {
		// Hides the spinner and shows the not-loading text; used before a pull so the footer does
		// not suggest a page load.
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	/**
	 * The `isloading` check makes repeat triggers from both the last-item listener and footer taps
	 * issue one request.
	 */
	private synchronized void loading() {
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			getData(true, state);
		}
	}

	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	/**
	 * Clears the footer text and removes any click listener from the footer view after a request
	 * finishes.
	 */
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

	/**
	 * 已取消
	 */
	private void hasCancled() {
		// Ignored when this tab is already selected. Otherwise it resets paging, clears the rows
		// and redraws at once, so the previous tab's orders vanish while the request runs.
		if (!"3".equals(state)) {
			page = 1;
			state = "3";
			list.clear();
			getData(false, state);
			adapter.notifyDataSetChanged();
			// Highlights the right-hand tab and resets the other two to the unselected style.
			tv_not_paying.setBackgroundResource(R.drawable.shape_left_white_color);
			tv_not_paying.setTextColor(res.getColor(R.color.app_main_color));
			tv_has_paied.setBackgroundResource(R.color.white);
			tv_has_paied.setTextColor(res.getColor(R.color.app_main_color));
			tv_has_cancled.setBackgroundResource(R.drawable.shape_right_main_color);
			tv_has_cancled.setTextColor(res.getColor(R.color.white));
		}
	}

	/**
	 * 已付款
	 */
	private void hasPaied() {
		// Same reset-and-fetch sequence as the other tab switches, using status "2".
		if (!"2".equals(state)) {
			page = 1;
			state = "2";
			list.clear();
			getData(false, state);
			adapter.notifyDataSetChanged();
			// Only the middle tab keeps the main colour as its background.
			tv_not_paying.setBackgroundResource(R.drawable.shape_left_white_color);
			tv_not_paying.setTextColor(res.getColor(R.color.app_main_color));
			tv_has_paied.setBackgroundResource(R.color.app_main_color);
			tv_has_paied.setTextColor(res.getColor(R.color.white));
			tv_has_cancled.setBackgroundResource(R.drawable.shape_right_white_color);
			tv_has_cancled.setTextColor(res.getColor(R.color.app_main_color));
		}
	}

	/**
	 * 未支付
	 */
	private void notPaying() {
		// Same reset-and-fetch sequence, using status "1", the only state whose rows show pay and
		// cancel actions.
		if (!"1".equals(state)) {
			state = "1";
			list.clear();
			page = 1;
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

	/**
	 * Each call inflates a new row rather than reusing `convertView`, and the layout is chosen by
	 * the order's type, so no state from another row carries over.
	 */
	class OrderAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Returns zero before `initData` has created the list.
			return list == null ? 0 : list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyOrderBean bean = list.get(position);
			final String uid = bean.getUid();
			final String nickname = bean.getNickname();
			String status = bean.getStatus();
			final String orderid = bean.getOrderid();
			String type = bean.getType();
			String total = bean.getTotal();
			String addtime = bean.getAddtime();
			final String mobile = bean.getMobile();
			String projectname = bean.getProjectname();
			String duration = bean.getDuration();
			if ("c".equals(type)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_order_coach, null);
				TextView tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				TextView tv_project = (TextView) convertView
						.findViewById(R.id.tv_project);
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				TextView tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				TextView tv_coach_date = (TextView) convertView
						.findViewById(R.id.tv_coach_date);
				TextView tv_private_chat = (TextView) convertView
						.findViewById(R.id.tv_private_chat);
				LinearLayout ll_cancle = (LinearLayout) convertView
						.findViewById(R.id.ll_cancle);
				LinearLayout ll_pay = (LinearLayout) convertView
						.findViewById(R.id.ll_pay);
				// Coach rows keep the action area's space when hidden (INVISIBLE), while venue
				// rows collapse it (GONE).
				if ("1".equals(state)) {
					ll_cancle.setVisibility(View.VISIBLE);
					ll_pay.setVisibility(View.VISIBLE);
				} else {
					ll_cancle.setVisibility(View.INVISIBLE);
					ll_pay.setVisibility(View.INVISIBLE);
				}
				tv_name.setText(nickname);
				tv_project.setText("项目：" + projectname);
				tv_price.setText(Html.fromHtml("金额：  <font color=#ff0000>"
						+ total + "</font>"));
				tv_time.setText("时长：  " + duration + "小时");
				// `addtime` holds seconds, so appending "000" turns it into milliseconds; for
				// example, "1500000000" becomes 1500000000000.
				tv_coach_date.setText("下单时间："
						+ DateTimeUtil.formatDateD(Long.parseLong(addtime
								+ "000")));
				tv_private_chat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, ChatActivity.class);
						intent.putExtra("uid", uid);
						// The chat account is built by prefixing "zzt" to the order's mobile
						// value.
						intent.putExtra("account", "zzt" + mobile);
						intent.putExtra("nickName", nickname);
						startActivity(intent);
					}
				});
				ll_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records which order is being cancelled. The dialog's buttons are routed
						// to the activity's `onClick`, which reads this id.
						cancleId = orderid;
						cancleDialog = new Dialog(mContext,
								R.style.DialogThemeNoTitle);
						cancleDialog.setContentView(R.layout.dialog_call);
						((TextView)cancleDialog.findViewById(R.id.tv_phone_num)).setText("是否取消该订单");
						cancleDialog.findViewById(R.id.btnCancel).setOnClickListener(
								MyOrderListActivity.this);
						cancleDialog
								.findViewById(R.id.btnOK)
								.setOnClickListener(
										MyOrderListActivity.this);
						cancleDialog.show();
					}
				});
				// Opens payment as a coach order and then closes this list.
				ll_pay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("type", "coach");
						intent.putExtra("orderId", orderid);
						intent.setClass(mContext,OrderPayActivity.class);
						startActivity(intent);
						finish();
					}
				});
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_order_venue, null);
				TextView tv_venue_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				TextView tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				TextView tv_venue_project = (TextView) convertView
						.findViewById(R.id.tv_project);
				TextView tv_venue_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				TextView tv_venue_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				RelativeLayout rl_venue_pay_cancle = (RelativeLayout) convertView
						.findViewById(R.id.rl_pay_cancle);
				LinearLayout ll_venue_cancle = (LinearLayout) convertView
						.findViewById(R.id.ll_cancle);
				LinearLayout ll_venue_pay = (LinearLayout) convertView
						.findViewById(R.id.ll_pay);
				if ("1".equals(state)) {
					rl_venue_pay_cancle.setVisibility(View.VISIBLE);
				} else {
					rl_venue_pay_cancle.setVisibility(View.GONE);
				}
				tv_venue_name.setText(nickname);
				// The row's own status picks the label: "1" is unpaid, "2" is paid and any other
				// value is shown as cancelled.
				if ("1".equals(status)) {
					tv_state.setText(res.getString(R.string.not_paying));
				} else if ("2".equals(status)) {
					tv_state.setText(res.getString(R.string.payment_has_been));
				} else {
					tv_state.setText(res.getString(R.string.has_been_cancelled));
				}
				tv_venue_project.setText("项目：" + projectname);
				tv_venue_price.setText(Html.fromHtml("金额：  <font color=#ff0000>"
						+ total + "</font>"));
				tv_venue_date.setText("预订日期："
						+ DateTimeUtil.formatDateD(Long.parseLong(addtime
								+ "000")));
				ll_venue_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same cancel-dialog flow as coach rows, storing this venue order's id.
						cancleId = orderid;
						cancleDialog = new Dialog(mContext,
								R.style.DialogThemeNoTitle);
						cancleDialog.setContentView(R.layout.dialog_call);
						((TextView)cancleDialog.findViewById(R.id.tv_phone_num)).setText("是否取消该订单");
						cancleDialog.findViewById(R.id.btnCancel).setOnClickListener(
								MyOrderListActivity.this);
						cancleDialog
								.findViewById(R.id.btnOK)
								.setOnClickListener(
										MyOrderListActivity.this);
						cancleDialog.show();
					}
				});
				// Opens payment as a venue order; unlike the coach row, this list stays open.
				ll_venue_pay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("type", "venue");
						intent.putExtra("orderId", orderid);
						intent.setClass(mContext,OrderPayActivity.class);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the back and help buttons, the three tabs, and the two buttons of the current
		// cancel dialog.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_help:
			Intent intent = new Intent();
			intent.putExtra("staticId", "2");
			intent.putExtra("staticTitle", "帮助");
			intent.setClass(mContext, StaticPageActivity.class);
			startActivity(intent);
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
		case R.id.btnCancel:
			// Dismissing the dialog clears the stored order id.
			cancleId = "";
			cancleDialog.cancel();
			break;
		case R.id.btnOK:
			// The dialog is closed before the cancel request starts, and `cancleOrder` reads the
			// `cancleId` set when the dialog opened.
			cancleDialog.cancel();
			cancleOrder();
			break;
		default:
			break;
		}
	}
}
