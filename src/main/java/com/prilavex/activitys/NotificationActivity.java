/*
 * Shows a paged list of notifications for the stored uid, fetched by POST from the server and
 * drawn by the inner adapter. onCreate and onResume call refresh(), which puts the pull-to-refresh
 * wrapper into its refreshing state. The wrapper's refresh listener reloads page 1 through
 * loadData(false). Reaching the last item, or tapping the footer, calls loading(), which asks for
 * the next page through loadData(true). The flags isRefresh, isloading and isloadingEnd are shared
 * by these paths to keep requests from overlapping and to stop paging once the server's total
 * count is reached.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.prilavex.beans.NotificationBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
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

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private Resources res;
	private ListView lv_notification;
	private ChiPullToRefreshListView plv_notification;
	private ArrayList<NotificationBean> notificationList;
	private NotificationAdapter adapter;
	/**
	 * True from the start of any loadData request until its response or failure arrives.
	 */
	private boolean isRefresh;
	private TextView loadingTv;
	private ProgressBar loadingPb;
	private View loadingView;
	/**
	 * Keeps loading() from starting a second load-more while one is in flight.
	 */
	private boolean isloading;
	/**
	 * Set from the server's total count once the current page reaches or passes it, which stops
	 * further load-more calls.
	 */
	private boolean isloadingEnd;
	/**
	 * One-based page number sent to the server; incremented before a load-more request and rolled
	 * back if that request fails.
	 */
	private int page = 1;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initData();
		initUI();
		refresh();
	}

	/**
	 * The uid read here is sent with every list and clear request.
	 */
	private void initData() {
		mContext = this;
		res = getResources();
		uid = SharedPreUtils.getString("uid");
		notificationList = new ArrayList<NotificationBean>();
	}

	/**
	 * The list view must be taken from the wrapper before the adapter and listeners are attached
	 * to it.
	 */
	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_clear).setOnClickListener(this);
		plv_notification = (ChiPullToRefreshListView) findViewById(R.id.plv_notification);
		lv_notification = plv_notification.getRefreshableView();
		initListView();
		setPull2RefreshListener();
		setlistItemClickListener();
	}

	/**
	 * Reloads page 1 on every return to this screen, so read state (is_show) colours can change
	 * after the detail screen closes. The null check skips the reload if initUI has not bound the
	 * wrapper.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (plv_notification != null) {
			refresh();
		}
	}

	private void initListView() {
		// listview为空时的图片
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res
				.getString(R.string.community_no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty))
				.setImageResource(R.drawable.flow_nodata);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		loadingView = createLoadingView();
		lv_notification.setEmptyView(emptyView);
		lv_notification.addFooterView(loadingView);
		adapter = new NotificationAdapter();
		lv_notification.setAdapter(adapter);
	}

	// 设置下拉刷新和加载更多
	private void setPull2RefreshListener() {

		plv_notification
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
							PullToRefreshBase.Mode direction) {
						// On each pull event the current date and time become the wrapper's
						// last-updated label.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}
				});

		// 下拉刷新
		plv_notification
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// If a request is already running, only the indicator is closed, so no
						// second request starts.
						if (isRefresh) {
							onRefreshComplete();
							return;
						}
						// Once paging has ended, the footer keeps the blank text left by
						// loadingEnd instead of showing the reload text.
						if (!isloadingEnd) {
							dontLoading();
						}
						loadData(false);
					}
				});
		//滚动到最后一个条目时就加载更多
		plv_notification.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Paging starts only when no request is running and more pages remain.
				if (!isRefresh && !isloadingEnd) {
					loading();
				}
			}
		});
	}

	// listview点击监听器
	private void setlistItemClickListener() {
		lv_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			 // Item positions are one past list indexes, because position - 1 is read below. So a
			 // position above the list size is the footer; with 10 items, position 11 is the
			 // footer and asks for the next page.
			 if(position > notificationList.size()){
				 if (!isloadingEnd && !isRefresh) {
						loading();
					}
				 return;
			 }
			    
			    // Closes any refresh indicator before opening the detail screen.
			    plv_notification.onRefreshComplete();
				Intent intent = new Intent();
				NotificationBean bean = notificationList.get(position - 1);
				intent.putExtra("title", bean.getTitle());
				intent.putExtra("content", bean.getAlert());
				intent.putExtra("date", bean.getPushtime());
				intent.putExtra("id", bean.getId());
				intent.setClass(mContext, NotificationDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the footer row, with a spinner and a text label, at a fixed height taken from a
	 * dimension.
	 */
	private View createLoadingView() {

		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		// 初始化TextView
		loadingTv = new TextView(mContext);
		// setTextSize(float) reads its argument as sp, so the pixel dimension goes through px2sp
		// first.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext, res
				.getDimension(R.dimen.loadingTextViewSize)));

		// 初始化ProgressBar
		loadingPb = new ProgressBar(mContext);
		// Must run after both loadingTv and loadingPb exist, because it sets both of them.
		loadingReady();

		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5f before the int cast rounds to the nearest pixel; for example 7.6 becomes 8
		// instead of 7.
		pBparams.setMargins(0, 0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
				0);

		// 将LoadingProgressBar和LoadingTextView添加到ll里面
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);

		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));

		return ll;
	}

	public void onRefreshComplete() {

		// Posting to the view runs the close on the UI thread after 100 ms, not at once.
		plv_notification.postDelayed(new Runnable() {
			@Override
			public void run() {
				plv_notification.onRefreshComplete();
			}
		}, 100);
	}

	// 刷新
	public void refresh() {
		// Does nothing, and shows no message, if the activity is not set up, a request is running,
		// or NetUtil reports no network.
		if (mContext != null&& !isRefresh && NetUtil.checkNet(mContext)) {
			if (!isloadingEnd) {
				dontLoading();
			}

			plv_notification.setRefreshing();
		}
	}

	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	// 加载更多
	private synchronized void loading() {
		// The synchronized method, together with this flag, allows only one load-more at a time;
		// the footer shows the spinner while it runs.
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			loadData(true);
		}
	}

	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	/**
	 * Runs after every response, success or failure, so the footer stays blank until the next
	 * loading() or dontLoading() call.
	 */
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

	/**
	 * 获取通知列表
	 * 
	 * @param loadmore 是否加载更多
	 */
	private void loadData(final boolean loadmore) {
		// Set before the request so the listeners ignore further pulls and scrolls until the
		// response arrives.
		isRefresh = true;
		String url = Constants.HTTP_HOST + Constants.HTTP_NOTIFICATION;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		// A page-1 reload resets the counter, so paging starts over.
		if (loadmore) {
			page++;
		} else {
			page = 1;
		}
		params.put("page", String.valueOf(page));

		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						isRefresh = false;
						isloading = false;
						String result = new String(responseBody);
						Gson gson = new Gson();
						try {
							JSONObject jsonresult = new JSONObject(result);
							// Any code other than "0" leaves the list as it was, but the finally
							// block still resets the footer and the indicator.
							if (jsonresult != null
									&& jsonresult.getString("code")
											.equals("0")) {
								JSONObject json = jsonresult
										.optJSONObject("result");
								if (json != null) {
									int number = Integer.valueOf(json
											.optString("number"));
									int pageSize = Integer.valueOf(json
											.optString("pagesize"));
									// Example: with number 23 and pagesize 10, page 2 gives 23 >
									// 20, so more pages remain; page 3 gives 23 <= 30, so paging
									// ends.
									isloadingEnd = number <= page * pageSize ? true : false;
									JSONArray inforow = json
											.optJSONArray("inforow");
									if (inforow != null) {
										// A page-1 result replaces the list, but only when inforow
										// is present, so a reply without it keeps the old items.
										if (!loadmore) {
											notificationList.clear();
											adapter.notifyDataSetChanged();
										}
										ArrayList<NotificationBean> tempList = gson
												.fromJson(
														inforow.toString(),
														new TypeToken<ArrayList<NotificationBean>>() {
														}.getType());
										notificationList.addAll(tempList);
									}
								}
							}
						} catch (JSONException e) {
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(e.toString());
							}
						} finally {
							// Runs whether or not parsing succeeded, so the indicator never stays
							// open after a reply.
							loadingEnd();
							onRefreshComplete();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						isRefresh = false;
						isloading = false;
						// Undoes the increment made before the request, so the next load-more asks
						// for the same page again.
						if (loadmore) {
							page--;
						}
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(R.string.loadFail));
						loadingEnd();
						onRefreshComplete();
					}
				});
	}
	
	private void clear() {
		// Posts to the close-push endpoint with device and uid; on success it reloads page 1, and
		// a failure leaves the screen unchanged.
		final String url = Constants.HTTP_HOST + Constants.HTTP_COLSE_PUSH;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loadData(false);	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_clear:
			clear();
			break;
		default:
			break;
		}
	}

	/**
	 * The count covers only notificationList; the list view's header and footer are not included
	 * in it.
	 */
	class NotificationAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return notificationList == null ? 0 : notificationList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the recycled row and its cached holder, so findViewById runs only once for
			// each inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_notification, null);
				holder.tv_notify = (TextView) convertView
						.findViewById(R.id.tv_notify);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NotificationBean bean = notificationList.get(position);
			holder.tv_notify.setText(bean.getTitle());
			
			String is_show = bean.getIs_show();
			// An is_show of "0" makes the title red; any other value, including null, makes it
			// black.
			if ("0".equals(is_show)) {
				holder.tv_notify.setTextColor(res.getColor(R.color.color_red));
			} else {
				holder.tv_notify.setTextColor(res.getColor(R.color.black));
			}
			return convertView;
		}
	}

	/**
	 * Caches the title view of a row, so recycled rows skip the lookup.
	 */
	class ViewHolder {
		TextView tv_notify;
	}
}
