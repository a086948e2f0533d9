/*
 * Shows one category of community posts as a pull-to-refresh list that pages through a server
 * post-list endpoint. The hosting activity supplies the category id and name, and the fragment's
 * "kind" argument picks the sort order and filter. A pull, the last item coming into view, a
 * footer click or a "zzt.newpost.action" broadcast all end in getServiceData. Its response
 * callback updates the shared page counter and posts list, then resets the footer view and the
 * isRefresh, isloading and isloadingEnd flags. Those flags stop a refresh and a load-more from
 * starting twice or overlapping.
 */
package com.prilavex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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

import com.prilavex.R;
import com.prilavex.activitys.CommunityTypeActivity;
import com.prilavex.activitys.PostDetailActivity;
import com.prilavex.beans.PostBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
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
 * 展示帖子列表页面
 */
public class Fragment_community_list extends Fragment {

	private ChiPullToRefreshListView ptrlv_community;// 下拉刷新的listview控件
	private ListView listView;
	private View loadingView;// 加载过程中用于展示效果的view
	private TextView loadingTv;// 加载时显示的文字
	private ProgressBar loadingPb;// 进度条
	private LayoutInflater inflater;
	/**
	 * Backing data for listAdapter; entry i appears at list position i + 1 because the
	 * pull-to-refresh list puts one row before the items.
	 */
	private ArrayList<PostBean> list;
	private listAdapter adapter;
	private Resources res;
	private Context mContext;
	private String cityId;

	/**
	 * Last page requested; getServiceData resets it to 1 on refresh, advances it on load-more, and
	 * onFailure steps it back.
	 */
	private int page = 1;
	private String orderBy;
	private int kind;// 用于区分不同页面的flag，
	private String filter;// 过滤条件，精华帖/置顶帖/全部帖

	/** 标识是否正在下拉刷新/底部加载的标志 */
	private boolean isRefresh, isloading;
	/** 标识是否加载到最后一条数据的标志 */
	private boolean isloadingEnd;

	private String classID;// 帖子所属类型的id
	private String className;// 帖子所属类型的name

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		kind = getArguments().getInt("kind");
		res = getResources();
		// The cast means this fragment only works inside CommunityTypeActivity, which supplies the
		// category id and display name.
		CommunityTypeActivity activity = (CommunityTypeActivity) getActivity();
		classID = activity.classID();
		className = activity.typeName();
		cityId = SharedPreUtils.getString("cityId");
		// A missing or empty saved city falls back to the fixed default id below.
		if (TextUtils.isEmpty(cityId)) {
			// 默认城市
			cityId = "268";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater = inflater;
		ptrlv_community = (ChiPullToRefreshListView) inflater.inflate(
				R.layout.fragment_community_list, container, false);
		list = new ArrayList<PostBean>();

		listView = ptrlv_community.getRefreshableView();
		initListView();
		setPull2RefreshListener();
		setlistItemClickListener();

		// Only kind 0 loads as soon as its view is built; other kinds stay empty until refresh()
		// is called from outside.
		if (kind == 0) {
			refresh();
		}
		// 注册
				IntentFilter filter = new IntentFilter();
				// 添加action
				filter.addAction("zzt.newpost.action");
				// 注册BroadcastReceiver
				mContext.registerReceiver(broadcastReceiver, filter);
		// The receiver registered just above is paired with the unregister in onDestroy.
		return ptrlv_community;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 销毁时取消注册
		mContext.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 初始化 list view
	 */
	private void initListView() {
		View emptyView = inflater.inflate(R.layout.empty_view, null);
		((TextView) emptyView.findViewById(R.id.tv_empty))
				.setText(res.getString(R.string.community_no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty))
				.setImageResource(R.drawable.flow_nodata);

		loadingView = createLoadingView();
		// With an empty list the empty view is shown instead of the rows.
		listView.setEmptyView(emptyView);

		// The footer is added before setAdapter because older ListView versions reject footers
		// added after an adapter is set.
		listView.addFooterView(loadingView);
		adapter = new listAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * listview滚动到顶部
	 */
	public void list2Top() {
		listView.smoothScrollToPosition(0);
	}

	/**
	 * 下拉刷新结束
	 */
	public void onRefreshComplete() {
		// Ending the refresh animation 100 ms later, on the view's thread, lets the list update
		// land before the header collapses.
		ptrlv_community.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrlv_community.onRefreshComplete();
			}
		}, 100);
	}

	/**
	 * 设置下拉刷新监听器
	 */
	private void setPull2RefreshListener() {
		// 为下拉刷新设置Label
		ptrlv_community
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
							PullToRefreshBase.Mode direction) {
						// Each pull stamps the header with the current date and time as its
						// last-updated label.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
					}
				});
		// 下拉刷新监听
		ptrlv_community
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// While a refresh runs, the footer shows its "can't load" text unless
						// paging has already reached the end.
						if (!isloadingEnd) {
							dontLoading();
						}
						loadData(false);
					}
				});

		// 为ListView底部加载设待监听器
		ptrlv_community.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

				// Load-more runs only when no refresh is in flight and more pages remain;
				// loading() itself also ignores a second call while one is pending.
				if (!(isRefresh || isloadingEnd)) {
					loading();
				}
			}
		});
	}

	private void setlistItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions above list.size() are the footer row at list.size() + 1, so a click
				// there acts as a manual load-more.
				if (position > list.size()) {
					if (!isloadingEnd && !isRefresh) {
						loading();
					}
				} else {
					// The position minus one maps the clicked row back to its list index, since
					// the first list position is not a post.
					ptrlv_community.onRefreshComplete();
					PostBean bean = list.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("id", bean.getId());
					intent.putExtra("uid", bean.getUid());
					intent.putExtra("className", className);
					intent.setClass(mContext, PostDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 拉取数据
	 * 
	 * @param loadmore
	 *            true，加载更多；false，不是加载更多（即下拉刷新）
	 */
	private void loadData(boolean loadmore) {

		// isRefresh stays true until either HTTP callback clears it, which blocks refresh() and
		// load-more in the meantime.
		isRefresh = true;
		// Kind 0 is newest posts, kind 1 sorts by "up", kind 2 shows only prime posts and kind 3
		// only top posts. Any other kind keeps the previous orderBy and filter, null at first.
		switch (kind) {
		case 0:
			orderBy = "add";
			filter = "all";
			break;
		case 1:
			orderBy = "up";
			filter = "all";
			break;
		case 2:
			orderBy = "add";
			filter = "isprime";
			break;
		case 3:
			orderBy = "add";
			filter = "istop";
			break;
		}
		getServiceData(loadmore);
	}

	private void getServiceData(final boolean loadmore) {
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_COMMUNITY_GET_POST_LIST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("class", classID);
		// Load-more asks for the next page and a refresh starts again at page 1. For example,
		// after pages 1 and 2 a load-more sends page 3, while a pull sends page 1.
		if (loadmore) {
			page++;
		} else
			page = 1;
		params.put("page", String.valueOf(page));
		params.put("orderby", orderBy);
		params.put("cityid", cityId);
		params.put("filter", filter);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						/** 结束下拉刷新/底部加载的标识 */
						isRefresh = false;
						isloading = false;
						// The response bytes are decoded with the platform default charset before
						// JSON parsing.
						String string = new String(responseBody);

						try {
							JSONObject jsonresult = new JSONObject(string);
							if (jsonresult != null) {
								// A code other than "0" is an application error, and the server's
								// message is shown as a toast.
								if (jsonresult.getString("code").equals("0")) {
									JSONObject json = jsonresult
											.optJSONObject("result");
									if (json != null) {
										// Integer.valueOf throws NumberFormatException, not
										// JSONException, if "number" or "pagesize" is missing or
										// not numeric.
										int number = Integer.valueOf(json
												.optString("number"));
										int pageSize = Integer.valueOf(json
												.optString("pagesize"));
										// The last page is reached when number does not exceed
										// the pages fetched, e.g. number 25 with pagesize 10 ends
										// paging at page 3.
										isloadingEnd = (number <= page * pageSize) ? true
												: false;
										Log.e("more" + page + "---->",
												String.valueOf(isloadingEnd));
										JSONArray infoarray = json
												.optJSONArray("inforow");
										if (infoarray != null
												&& infoarray.length() > 0) {

											// Old rows are cleared only on a refresh and only when
											// the new page has rows, so an empty refresh result
											// leaves the old list shown.
											if (!loadmore) {
												list.clear();
											}

											for (int i = 0; i < infoarray
													.length(); i++) {
												JSONObject jsobj = infoarray
														.getJSONObject(i);
												PostBean bean = new PostBean();
												bean.setId(jsobj
														.optString("id"));
												bean.setModuleid(jsobj
														.optString("moduleid"));
												bean.setUid(jsobj
														.optString("uid"));
												bean.setTitle(jsobj
														.optString("title"));
												bean.setReplynum(jsobj
														.optString("replynum"));
												bean.setAddtime(jsobj
														.optString("addtime"));
												// "images" holds a JSON array encoded as a string;
												// an empty value or the literal "null" means the
												// post has no pictures.
												String imagestr = jsobj
														.optString("images");
												if (!TextUtils.isEmpty(imagestr)
														&& !"null"
																.equals(imagestr)) {
													JSONArray jsonArray = new JSONArray(
															imagestr);
													if (jsonArray != null
															&& jsonArray
																	.length() > 0) {
														String[] images = new String[jsonArray
																.length()];
														for (int j = 0; j < jsonArray
																.length(); j++) {
															JSONObject imgobj = jsonArray
																	.optJSONObject(j);
															// Only each image's "img" path is kept; the adapter
															// later puts Constants.HTTP_HOST in front of the
															// first one.
															images[j] = imgobj
																	.optString("img");
														}
														bean.setImages(images);
													}
												}
												list.add(bean);
											}

										}
									}
								} else {
									UIHelper.getInstance(mContext).ToastUtil(
											jsonresult.getString("message"));
								}
							}
						} catch (JSONException e) {
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						} finally {
							// In the finally block the footer reset, refresh end and adapter
							// notify run on success, server error and parse error alike.
							loadingEnd();
							onRefreshComplete();
							adapter.notifyDataSetChanged();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						/** 结束下拉刷新/底部加载的标识 */
						isRefresh = false;
						isloading = false;
						// Undoing the increment means the next load-more asks for the same page
						// again.
						if (loadmore) {
							page--;
						}
						UIHelper.getInstance(mContext).ToastUtil(
								res.getString(R.string.loadFail));
						loadingEnd();
						onRefreshComplete();
					}
				});
	}

	/**
	 * 创建加载效果需要的view，作为列表底部的loadingView
	 * 
	 * @return 加载效果的view
	 */
	private View createLoadingView() {

		// The footer is built in code: a progress spinner with a right margin, then a text label,
		// centred in one row.
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(mContext);
		loadingTv.setTextSize(DensityUtils.px2sp(mContext,
				res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(mContext);
		// loadingReady needs loadingTv and loadingPb, so it must come after both are created.
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5f before the int cast rounds the pixel dimension to the nearest whole pixel.
		pBparams.setMargins(0, 0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
				0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		// ListView footers need AbsListView.LayoutParams; the height is the rounded
		// loadingViewHeigth dimension.
		ll.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, (int) (res
						.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}

	public int getKind() {
		return kind;
	}

	public void refresh() {
		// mContext is set in onCreate, so a call before that does nothing.
		if(mContext!=null){
			// A refresh already in flight, or no network, makes the call a no-op.
			if (isRefresh || !NetUtil.checkNet(mContext)) {
				return;
			}
			if (!isloadingEnd) {
				dontLoading();
			}
			// The refresh is handed to the pull-to-refresh view instead of calling loadData
			// directly.
			ptrlv_community.setRefreshing();
		}
	}
	
	/**
	 * Fires for the "zzt.newpost.action" broadcast and reloads the list through refresh(), with
	 * the same guards.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * 不能加载
	 */
	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	/**
	 * 加载中
	 */
	private synchronized void loading() {
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			loadData(true);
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
		// Clears any click handler on the footer view itself; footer row clicks are still handled
		// by the list's item listener.
		loadingView.setOnClickListener(null);
	}

	class listAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Only posts are counted; the footer row is added by ListView on top of this count.
			return list == null ? 0 : list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs once per
			// row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_post_layout, null);
				holder.tv_post_tit = (TextView) convertView
						.findViewById(R.id.tv_post_tit);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tv_reply_num = (TextView) convertView
						.findViewById(R.id.tv_reply_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PostBean bean = list.get(position);
			holder.tv_post_tit.setText(bean.getTitle());
			// The picture is shown only for a post with at least one image, and only the first
			// image is used. Otherwise it is hidden, so a recycled row does not keep an old
			// picture.
			if (bean.getImages() != null) {
				if (bean.getImages().length > 0) {
					holder.iv_pic.setVisibility(View.VISIBLE);
					ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST
							+ bean.getImages()[0], holder.iv_pic, 0);
				} else {
					holder.iv_pic.setVisibility(View.GONE);
				}
			} else {
				holder.iv_pic.setVisibility(View.GONE);
			}
			// Every row shows the category name from the host activity, not a value from the post.
			holder.tv_type.setText(className);
			holder.tv_reply_num.setText(bean.getReplynum());
			// addtime is in seconds and is multiplied by 1000 to get milliseconds; a non-numeric
			// value makes Long.parseLong throw.
			String addTime = DateTimeUtil.formatDateD(Long.parseLong(bean
					.getAddtime()) * 1000L);
			holder.tv_date.setText(addTime);
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_post_tit, tv_type, tv_date, tv_reply_num;
		ImageView iv_pic;
	}
}
