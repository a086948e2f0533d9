/*
 * Shows the logged-in user's new orders as a paged, pull-to-refresh list loaded by HTTP POST.
 * getData sends the current page number. Its response handler either replaces or extends orderList
 * and updates isloadingEnd, and OrderAdapter renders that list. A footer row, shown by reaching
 * the list end or tapping it, calls loading(), which asks for the next page. The isRefresh and
 * isloading flags keep a new request from starting while one is pending. Tapping an order opens a
 * coach or venue detail screen according to its type.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.prilavex.beans.MyOrderBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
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
 * 此类描述的是:新预约
 */
public class NewOrderActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ChiPullToRefreshListView ptrlv_content;
	private ListView lv_list;
	private OrderAdapter adapter;
	private TextView loadingTv;
	private Resources res;
	private ProgressBar loadingPb;
	private View loadingView;
	/**
	 * True while a load-more request is pending; set in loading() and cleared by both response
	 * handlers.
	 */
	private boolean isloading;
	/**
	 * True once the server's total count fits within the pages fetched so far; blocks further
	 * load-more requests.
	 */
	private boolean isloadingEnd;
	/**
	 * True from each getData call until its response arrives, for refreshes and load-mores alike.
	 */
	private boolean isRefresh;
	/**
	 * One-based index of the last page requested.
	 */
	private int page;
	private ArrayList<MyOrderBean> orderList;
	private String myUid;// 当前登录者的uid

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_order);
		// initData must run before initUI, because createLoadingView and the empty view read res
		// and mContext.
		initData();
		initUI();
		getData(false);
	}

	private void initData() {
		orderList = new ArrayList<MyOrderBean>();
		res = this.getResources();
		mContext = this;
		myUid = SharedPreUtils.getString("uid");// 当前登录者的uid		
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		ptrlv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_list);
		lv_list = ptrlv_content.getRefreshableView();
		loadingView = createLoadingView();
		// 如果listview 没有数据，就显示这个view
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res
				.getString(R.string.no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty))
				.setImageResource(R.drawable.flow_nodata);
		lv_list.setEmptyView(emptyView);
		// The footer is added before setAdapter, which older ListView versions require.
		lv_list.addFooterView(loadingView);
		adapter = new OrderAdapter();
		lv_list.setAdapter(adapter);
		setPull2RefreshListener();
		setlistItemClickListener();
	}

	/**
	 * 从服务器获取数据
	 * 
	 * @param isloadMore
	 *            是否是加载更多
	 */
	private void getData(final boolean isloadMore) {
		// Set before sending, so pull-to-refresh and last-item triggers are ignored until the
		// response is handled.
		isRefresh = true;
		String url = Constants.HTTP_HOST + Constants.HTTP_SIDE_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("action", "new");// 该参数直接写死即可。
		// Example: a load-more while page is 2 requests page 3; a refresh always resets it to 1.
		if (isloadMore)// 是加载跟多
		{
			page++;
		} else// 不是加载跟多
		{
			page = 1;
		}
		params.put("page", page + "");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						Gson gson = new Gson();
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								// The list is cleared only once a parseable response arrives, so
								// old rows stay visible during a refresh. It is cleared even when
								// code is not "0".
								if (!isloadMore)// 不是加载跟多
								{
									orderList.clear();
								}
								if (Info.getString("code").equals("0")) {
									JSONObject result = Info
											.optJSONObject("result");
									if (result != null) {
										int number = Integer.valueOf(result
												.optString("number"));
										int pagesize = Integer.valueOf(result
												.optString("pagesize"));
										// Example: number 25 and pagesize 10 give no end at page 2
										// (25 > 20), and the end at page 3 (25 <= 30).
										isloadingEnd = number <= page * pagesize;
										// 获取inforow的值,
										// 这部分值是数组形式，抽取出来
										JSONArray inforow = result
												.optJSONArray("inforow");
										if (inforow != null) {
											// 开始解析
											ArrayList<MyOrderBean> tempList = gson
													.fromJson(
															inforow.toString(),
															new TypeToken<ArrayList<MyOrderBean>>() {
															}.getType());
											orderList.addAll(tempList);
										}
									}
								} else if (isloadMore) {
									page--;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs whatever the parse outcome: it clears both flags, blanks the
							// footer, closes the refresh header and redraws the list.
							isRefresh = false;
							isloading = false;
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
						// On network failure a load-more's page increment is undone. The list was
						// not changed, so no redraw is needed.
						if (isloadMore) {
							page--;
						}
						isRefresh = false;
						isloading = false;
						loadingEnd();
						onRefreshComplete();
					}
				});
	}

	/**
	 * listView的listItem　点击按钮
	 */
	private void setlistItemClickListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 加载更多view被点击：
				if (position > orderList.size()) {
					if (!isloadingEnd && !isRefresh) {
						loading();
					}
				} else {
					// Closes any open refresh header before leaving the screen.
					ptrlv_content.onRefreshComplete();
					Intent intent = new Intent();
					MyOrderBean bean = orderList.get(position - 1);
					String type=bean.getType();//获取预约类型
					String orderId=bean.getOrderid();//获取预约ID
					// Only type "c" opens the coach detail; any other value, null included, opens
					// the venue detail.
					if("c".equals(type))//教练预约
					{
						intent.setClass(mContext,CoachOrderDetailActivity.class );
					}else//场馆预约
					{
						intent.setClass(mContext,VenueOrderDetailActivity.class );
					}
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					
				}

			}
		});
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

	/**
	 * 创建加载更多View
	 * 
	 * @return
	 */
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		loadingTv = new TextView(mContext);
		// setTextSize takes sp, so the dimension in pixels is converted first.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext,
				res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(mContext);
		// loadingTv and loadingPb must already exist, since loadingReady writes to both.
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pBparams.setMargins(
				0,
				0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
				0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);

		ll.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}

	/**
	 * 下拉刷新,上拉加载逻辑监听
	 */
	private void setPull2RefreshListener() {

		// 设置下拉刷新的标签
		ptrlv_content
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
							PullToRefreshBase.Mode direction) {

						// The label is rebuilt on every pull event, so it shows the current date
						// and time.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 更新相对应的属性
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}
				});

		ptrlv_content
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh while a request is pending only closes the header and sends
						// nothing.
						if (isRefresh) {
							onRefreshComplete();
							return;
						}
						if (!isloadingEnd) {
							// While more pages remain, the footer text changes during the refresh.
							dontLoading();
						}
						getData(false);
					}
				});

		ptrlv_content
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!isRefresh && !isloadingEnd) {
							loading();
						}
					}
				});
	}

	/**
	 * 关闭下拉刷新,上拉加载
	 */
	public void onRefreshComplete() {
		// Closes the header on the UI thread 100 ms later, so it can be called from any response
		// handler.
		ptrlv_content.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptrlv_content.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * 不加载
	 */
	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	/**
	 * 正在加载
	 */
	private synchronized void loading() {
		// The isloading guard lets only one load-more be in flight, however many times the footer
		// is reached or tapped.
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			// 在这里进行加载数据的请求操作.
			getData(true);
		}
	}

	/**
	 * 准备加载
	 */
	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	/**
	 * 加载结束
	 */
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		// Removes any click listener on the footer view; taps on it go through the list's item
		// click listener.
		loadingView.setOnClickListener(null);
	}
	class ViewHolder{
		TextView tv_date;
		TextView tv_name;
		TextView tv_status;
		TextView tv_private_chat;
	}
	class OrderAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Counts orders only, since the ListView manages the footer itself.
			return orderList == null ? 0 : orderList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_new_order, null);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_private_chat = (TextView) convertView.findViewById(R.id.tv_private_chat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MyOrderBean bean = orderList.get(position);
			// addtime is in seconds, and appending "000" turns it into milliseconds: "1234"
			// becomes 1234000.
			holder.tv_date.setText(DateTimeUtil.formatDateD(Long.parseLong(bean.getAddtime()+"000")));
			holder.tv_name.setText(bean.getNickname());
			String status = bean.getStatus();
			// Status "1" shows not paying, "2" shows paid, and any other value shows cancelled.
			if("1".equals(status))
			{
				holder.tv_status.setText(res.getString(R.string.not_paying));
			}else if("2".equals(status))
			{
				holder.tv_status.setText(res.getString(R.string.payment_has_been));
			}else
			{
				holder.tv_status.setText(res.getString(R.string.has_been_cancelled));
			}
			// The listener is replaced on every bind, so a recycled row always opens chat for its
			// current bean.
			holder.tv_private_chat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChatActivity.class);
					// The chat account is the order's mobile number with a fixed prefix.
					intent.putExtra("account", "zzt" + bean.getMobile());
					intent.putExtra("nickName", bean.getNickname());
					intent.putExtra("uid", bean.getUid());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
}
