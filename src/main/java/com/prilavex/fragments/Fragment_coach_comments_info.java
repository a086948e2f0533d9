/*
 * Shows a paged list of comments for the user id taken from the hosting CoachDetailActivity,
 * fetched by HTTP POST and parsed with Gson into CourseCommentBean rows. onCreateView runs
 * initData before initUI, because the footer, adapter and request all depend on the context,
 * resources, uid and list set up first, and then it requests page 1. Pull-down reloads page 1 and
 * replaces the list, and reaching the last row appends the next page. The flags isRefresh,
 * isloading and isloadingEnd are shared between the scroll listeners and the response callbacks,
 * and they decide whether a new request may start.
 */
package com.prilavex.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.activitys.CoachDetailActivity;
import com.prilavex.beans.CourseCommentBean;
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
import com.prilavex.utils.ImageLoaderUtil;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_coach_comments_info extends Fragment {
	private FragmentActivity mContext;
	private View view;
	private String uid;
	private ListView lv_list;
	private CommentsAdapter adapter;
	private ArrayList<CourseCommentBean> commentList;
	LayoutInflater inflater;
	private Resources res;
	private boolean isRefresh;//下拉刷新中
	private boolean isloading;//加载下一页中
	private boolean isloadingEnd;//上拉到底部
	private ProgressBar loadingPb;
	private TextView loadingTv;
	private View loadingView;
	/**
	 * The 1-based number of the page last requested. getData moves it before sending, and
	 * onFailure moves it back.
	 */
	private int page;
	private ChiPullToRefreshListView ptrlv_content;
	private CoachDetailActivity activity;

	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.listview_layout_loadmore, null);
		res = getResources();
		initData();
		initUI();
		getData(false);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		if(null!=adapter){
			getData(false);
		}
	}

	private void initData() {
		mContext = getActivity();
		// The cast requires the host activity to be a CoachDetailActivity. Any other host throws
		// ClassCastException here.
		activity=(CoachDetailActivity)getActivity();
		uid=activity.getUid();
		commentList=new ArrayList<CourseCommentBean>();
	}

	private void initUI() {
		ptrlv_content = (ChiPullToRefreshListView) view.findViewById(R.id.lv_list);
		lv_list = ptrlv_content.getRefreshableView();
		loadingView = createLoadingView();
		View emptyview = inflater.inflate(R.layout.empty_view, null);
		TextView tv_empty = (TextView) emptyview.findViewById(R.id.tv_empty);
		tv_empty.setText(res.getString(R.string.no_data));
		ImageView iv_empty=(ImageView) emptyview.findViewById(R.id.iv_empty);
		iv_empty.setImageResource(R.drawable.flow_nodata);
		// The empty view appears only while the adapter count is zero. The footer added next
		// carries the load-more status text.
		lv_list.setEmptyView(emptyview);
		lv_list.addFooterView(loadingView);

		adapter = new CommentsAdapter();
		lv_list.setAdapter(adapter);
		setPull2RefreshListener();

	}
	

	/**
	 * With loadmore false the page resets to 1 and a successful response clears the list. With
	 * loadmore true the page is incremented and the rows are appended.
	 */
	private void getData(final boolean loadmore) {
		// This is set for every request, not only pull-down. It keeps onLastItemVisible from
		// starting a page load until this response has arrived.
		isRefresh = true;
		String url = new StringBuilder().append(Constants.HTTP_HOST)
				.append(Constants.HTTP_COMMENT_LIST).toString();
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		if (loadmore)
			page++;
		else
			page = 1;
		params.put("page", page + "");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						Gson gson = new Gson();
						try {
							JSONObject info = new JSONObject(string);
							if (null != info) {
								// The old rows are cleared only once a response arrives, so they
								// stay visible during a refresh. They are cleared even when the
								// code is not "0".
								if(!loadmore){
									commentList.clear();
								}
								if (info.getString("code").equals("0")) {
									JSONObject result = info
											.optJSONObject("result");
									if (null != result) {
										int number = Integer
												.valueOf(result
														.optString("number"));
										int pagesize = Integer
												.valueOf(result
														.optString("pagesize"));

										// number is the server's total row count. For example,
										// with number 25 and pagesize 10, page 2 gives 25 <= 20,
										// which is false, so more pages remain. Page 3 gives 25 <=
										// 30, which is true, so paging stops.
										if (number <= page * pagesize)
											Fragment_coach_comments_info.this.isloadingEnd=true;
										else
											Fragment_coach_comments_info.this.isloadingEnd=false;
										
										JSONArray inforow = result.optJSONArray("inforow");
										if (null != inforow) {
											ArrayList<CourseCommentBean> tempList = gson
													.fromJson(inforow
															.toString(),
															new TypeToken<ArrayList<CourseCommentBean>>() {
															}.getType());
											// The rows are appended rather than replaced, so a
											// load-more keeps the earlier pages above the new ones
											// in server order.
											commentList.addAll(tempList);
										}
									}//result
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// The finally block runs even when parsing throws. This resets the
							// flags and clears the footer, so later pulls and scrolls can still
							// start requests.
							isRefresh = false;
							isloading = false;
							loadingEnd();
							onRefreshComplete();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The page is rolled back so that the next scroll to the bottom asks for
						// the same page again. No adapter refresh happens here, so the shown rows
						// stay unchanged.
						if (loadmore)
							page--;
						isRefresh = false;
						isloading = false;
						loadingEnd();
						onRefreshComplete();
					}
				});
		
	}
	/**
	 * Builds the footer row, a progress bar followed by a status label, centered in a horizontal
	 * layout. loadingReady must run after both views exist because it writes to them.
	 */
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(mContext);
		loadingTv.setTextSize(DensityUtils.px2sp(mContext,
				res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(mContext);
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5F before the int cast rounds the pixel value to the nearest integer instead of
		// truncating it. For example, 7.6 becomes 8.
		pBparams.setMargins(0, 0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5F),
				0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (res
						.getDimension(R.dimen.loadingViewHeigth) + 0.5F)));
		return ll;
	}
	// ///////////////////////////实现下拉刷新、上拉加载下一页逻辑///////////////////////////////
	private void setPull2RefreshListener() {
		ptrlv_content
				.setOnPullEventListener(new OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(PullToRefreshBase<ListView> refreshView,
							State state, Mode direction) {
						// The pull header's "last updated" label is rewritten on every pull event
						// with the current time, abbreviated date and time.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
					}
				});
		ptrlv_content.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While more pages remain, the footer switches to the dontLoading text before page
				// 1 is reloaded.
				if (!isloadingEnd) {
					dontLoading();
				}
				getData(false);
			}
		});
		ptrlv_content
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// A next-page load starts only when no request is in flight and the last
						// response did not mark the end.
						if (!isRefresh && !isloadingEnd) {
							loading();
						}
					}
				});
	}

	public void onRefreshComplete() {
		// The pull view is told to finish only after a 100 ms delay posted on its own view.
		ptrlv_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrlv_content.onRefreshComplete();
			}
		}, 100);
	}
	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}
	/**
	 * The isloading check lets only one next-page request run at a time. The response callbacks
	 * clear the flag again.
	 */
	private synchronized void loading() {
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			getData(true);
		}
	}
	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}
	/**
	 * Runs after every response, successful or failed. It hides the spinner and blanks the footer
	 * text.
	 */
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

	class CommentsAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return commentList == null ? 0 : commentList.size();
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when no convertView is passed. Its
			// child views are cached in a ViewHolder stored as the row's tag.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_coach_comments_layout, null);
				holder.coach_pic = (ImageView) convertView
						.findViewById(R.id.coach_pic);
				holder.tv_author = (TextView) convertView
						.findViewById(R.id.tv_author);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.ratb_pj = (RatingBar) convertView
						.findViewById(R.id.ratb_pj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CourseCommentBean bean=commentList.get(pos);
			// headimg is appended to HTTP_HOST, so the bean holds a server-relative path rather
			// than a full URL.
			ImageLoaderUtil.DisplayCircleImage(new StringBuilder()
			.append(Constants.HTTP_HOST)
			.append(bean.getHeadimg())
			.toString(), holder.coach_pic, 0);
			holder.tv_author.setText(bean.getNickname());
			holder.tv_content.setText(bean.getCenter());
			// addtime is read as seconds. Appending "000" multiplies it by 1000 to get the
			// milliseconds formatDateD takes; for example, "1234" becomes 1234000.
			holder.tv_date.setText(DateTimeUtil.formatDateD(Long.parseLong(new StringBuilder().append(bean.getAddtime()).append("000").toString())));
			// fw_koubei must be an integer string. Integer.valueOf throws on anything else,
			// including a decimal.
			holder.ratb_pj.setRating(Integer.valueOf(bean.getFw_koubei()));
			return convertView;
		}

	}

	/**
	 * Caches the five child views of one comment row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView coach_pic;
		TextView tv_author; 
		TextView tv_content; 
		TextView tv_date; 
		RatingBar ratb_pj;
	}


}
