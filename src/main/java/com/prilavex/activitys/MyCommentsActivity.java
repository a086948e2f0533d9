/*
 * Shows the signed-in user's replies in a pull-to-refresh list, fetched one page at a time from
 * the server by uid and page number. getServiceData posts the request. Its callback parses each
 * row into a MyCommentsBean in the shared list, clearing the list first only for a first-page
 * load. It compares the server's total with page times page size to decide whether more pages
 * remain, then resets the loading flags, footer and refresh indicator and notifies
 * CommentsAdapter. Pulling down reloads page 1, and reaching the last row calls loading(), which
 * fetches the next page unless a request is in flight or the end was reached.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.beans.MyCommentsBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.PostTextUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentsActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private Resources res;
	private ChiPullToRefreshListView ptrlv_content;
	private ListView lv_post;
	private TextView loadingTv;
	private ProgressBar loadingPb;
	private View loadingView;
	private CommentsAdapter adapter;
	/**
	 * Shared by the network callback, which fills it, and the adapter, which reads it; created in
	 * initData just before the first request.
	 */
	private ArrayList<MyCommentsBean> list;
	/**
	 * 1-based number of the page most recently requested; raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int page;
	/**
	 * True once the server's total fits within the pages fetched so far; stops onLastItemVisible
	 * from asking for more.
	 */
	private boolean isloadingEnd;
	/**
	 * Set by loading() and cleared in both callbacks, so only one load-more request is pending at
	 * a time.
	 */
	private boolean isloading;
	/**
	 * True from the start of any request, including load-more, until its callback runs; blocks
	 * load-more while a request is pending.
	 */
	private boolean isRefresh;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comments);
		mContext = this;
		res = getResources();
		// Sent as the "uid" parameter with every page request.
		uid = SharedPreUtils.getString("uid");
		// initUI must run first: it creates the adapter and footer views that the request callback
		// touches.
		initUI();
		initData();
	}

	private void initData() {
		list = new ArrayList<MyCommentsBean>();
		getServiceData(false);
	}

	/**
	 * @param loadmore
	 *            是否是加载更多
	 */
	private void getServiceData(final boolean loadmore) {
		isRefresh = true;
		String url = Constants.HTTP_HOST + Constants.HTTP_COMMUNITY_MY_REPLY;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		// A first load or refresh always restarts at page 1; each load-more asks for the next one,
		// e.g. 1 then 2 then 3.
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
						JSONObject jsonresult;
						try {
							jsonresult = new JSONObject(string);
							if (jsonresult == null) {
								return;
							}
							// The clear happens before the code check, so a refresh that returns
							// an error code still empties the list, while a failed load-more keeps
							// the rows already shown.
							if (!loadmore) {
								list.clear();
							}
							if (jsonresult.getString("code").equals("0")) {
								JSONObject json = jsonresult
										.optJSONObject("result");
								if (json != null) {
									int number = Integer.valueOf(json
											.optString("number"));
									int pageSize = Integer.valueOf(json
											.optString("pagesize"));
									// Example: number 25 and pagesize 10; after page 2, 25 <= 20
									// is false so more remain; after page 3, 25 <= 30 is true and
									// loading stops.
									if (number <= (page * pageSize)) {
										// 如果总数小于或等于分页数乘以页码，则表示没有更多了
										isloadingEnd = true;
									} else {
										isloadingEnd = false;
									}
									JSONArray infoarray = json
											.optJSONArray("inforow");
									if (infoarray != null
											&& infoarray.length() > 0) {
										for (int i = 0; i < infoarray.length(); i++) {
											MyCommentsBean bean = new MyCommentsBean();
											JSONObject jsonObject = infoarray
													.optJSONObject(i);
											String id = jsonObject
													.optString("id");
											String post_addtime = jsonObject
													.optString("post_addtime");
											String title = jsonObject
													.optString("title");
											String headimg = jsonObject
													.optString("headimg");
											String nickname = jsonObject
													.optString("nickname");
											String replyid = jsonObject
													.optString("replyid");
											String content = jsonObject
													.optString("content");
											String reply_nickname = jsonObject
													.optString("replay_nickname");
											bean.setId(id);
											bean.setPost_addtime(post_addtime);
											bean.setTitle(title);
											bean.setHeadimg(headimg);
											bean.setNickname(nickname);
											bean.setReplyid(replyid);
											bean.setReply_content(content);
											bean.setReply_nickname(reply_nickname);
											// replyrow is optional; when it is absent the second
											// content and nickname stay unset, and getView hides
											// the quoted-reply block.
											JSONObject jobj = jsonObject
													.optJSONObject("replyrow");
											if (jobj != null) {
												String replyContent = jobj
														.optString("content");
												String replyNickName = jobj
														.optString("nickname");
												bean.setSecond_content(replyContent);
												bean.setSecond_nickname(replyNickName);
											}
											list.add(bean);
										}

									}
								}
							} else {
								// Any code other than "0" shows the server's message as a toast
								// and adds no rows.
								UIHelper.getInstance(mContext).ToastUtil(
										jsonresult.getString("message"));
							}
						} catch (JSONException e) {
							// malformed response: just reset the loading state below
						} finally {
							// The finally block runs for a good response, an error code and a
							// JSONException alike, so the flags are always reset and the adapter
							// is notified even when the list was only cleared.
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
						// Undoes the increment made for this request, so the next load-more asks
						// for the same page again (page 2 fails, page returns to 1, the next
						// attempt asks for 2). The list is left as it was.
						if (loadmore)
							page--;
						isRefresh = false;
						isloading = false;
						loadingEnd();
						onRefreshComplete();
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(R.string.loadFail));
					}
				});

	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);

		ptrlv_content = (ChiPullToRefreshListView) findViewById(R.id.lv_post);
		lv_post = ptrlv_content.getRefreshableView();
		// createLoadingView also assigns loadingTv and loadingPb, which the loading-state helpers
		// below change.
		loadingView = createLoadingView();
		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		((TextView) emptyView.findViewById(R.id.tv_empty))
		.setText(res.getString(R.string.no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty))
		.setImageResource(R.drawable.flow_nodata);
		// The empty view is shown by ListView whenever the adapter's count is 0, for example after
		// a refresh that returned no rows.
		lv_post.setEmptyView(emptyView);
		// The footer is added before setAdapter, which older ListView versions require.
		lv_post.addFooterView(loadingView);

		adapter = new CommentsAdapter();
		lv_post.setAdapter(adapter);
		setPull2RefreshListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}

	}

	/**
	 * Builds the footer row in code: a progress bar and a label centred side by side. It uses
	 * AbsListView.LayoutParams because the row becomes a child of the list.
	 */
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(mContext);
		// The dimension is in pixels, while setTextSize(float) expects sp, hence the px2sp
		// conversion.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext,
				res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(mContext);
		// Runs only after both loadingTv and loadingPb exist, since it sets both.
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Adding 0.5f before the int cast rounds to the nearest pixel, e.g. 12.6 becomes 13 rather
		// than 12.
		pBparams.setMargins(0, 0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
				0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}

	/**
	 * 给下拉刷新控件注册一个监听器
	 */
	private void setPull2RefreshListener() {

		// 设置拉动监听器
		ptrlv_content
		.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(
					PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// The label shows the current time each time a pull event fires, not the time of
				// the last successful load.
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
			}
		});

		// 设置刷新监听器
		ptrlv_content
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While more pages remain, the footer shows the dontLoading text during the
				// refresh; page 1 is then reloaded either way.
				if (!isloadingEnd) {
					dontLoading();
				}
				getServiceData(false);
			}
		});

		// 设置加载更多监听器
		ptrlv_content
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Load-more starts only when no request is pending and the last page has not been
				// reached.
				if (!isRefresh) {
					if (!isloadingEnd) {
						loading();
					}
				}
			}
		});
	}

	/**
	 * 结束刷新操作
	 */
	public void onRefreshComplete() {

		// Completion is posted to the list view's message queue 100 ms later rather than run
		// inline.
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
	 * The isloading check makes repeated last-item events a no-op until the pending request's
	 * callback clears the flag.
	 */
	private synchronized void loading() {
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			getServiceData(true);
		}
	}

	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	/**
	 * Only hides the bar and blanks the text; the footer row itself stays in the list.
	 */
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

	class CommentsAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Guards against a call before initData has created the list.
			return list == null ? 0 : list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: views are looked up once per inflated row, stored in its tag and
			// reused when the row is recycled.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_my_comments, null);
				holder.xiv_head = (ImageView) convertView
						.findViewById(R.id.xiv_head);
				holder.tv_author = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.ll_be_reply = (LinearLayout) convertView
						.findViewById(R.id.ll_be_reply);
				holder.tv_be_reply_name = (TextView) convertView
						.findViewById(R.id.tv_be_reply_name);
				holder.tv_be_reply_content = (TextView) convertView
						.findViewById(R.id.tv_be_reply_content);
				holder.tv_my_name = (TextView) convertView
						.findViewById(R.id.tv_my_name);
				holder.tv_reply_content = (TextView) convertView
						.findViewById(R.id.tv_reply_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyCommentsBean bean = list.get(position);
			// The avatar path from the server is appended to the host to form the image URL.
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST
					+ bean.getHeadimg(), holder.xiv_head, 0);
			holder.tv_author.setText(bean.getNickname());
			// post_addtime is in seconds and is multiplied by 1000 for milliseconds, e.g. "1000"
			// becomes 1000000.
			holder.tv_time.setText(DateTimeUtil.formatDateDT(Long
					.parseLong(bean.getPost_addtime()) * 1000));
			holder.tv_title.setText(bean.getTitle());
			holder.tv_my_name.setText(bean.getReply_nickname());
			// If the HTML conversion yields empty text, the raw reply text is shown instead.
			// Otherwise "&amp;" is unescaped first so it is not shown literally.
			if (TextUtils.isEmpty(PostTextUtil.strToHtml(bean
					.getReply_content() + ""))) {
				holder.tv_reply_content.setText(bean.getReply_content());
			} else {
				holder.tv_reply_content.setText(PostTextUtil.strToHtml(bean
						.getReply_content().replace("&amp;", "&")));
			}

			String beReplyContent = bean.getSecond_content();
			String beReplyName = bean.getSecond_nickname();
			// Visibility is set in both branches because recycled rows may still show the block
			// from an earlier item.
			if (TextUtils.isEmpty(beReplyContent)) {
				holder.ll_be_reply.setVisibility(View.GONE);
			} else {
				holder.ll_be_reply.setVisibility(View.VISIBLE);
				holder.tv_be_reply_name.setText(beReplyName);
				if (TextUtils.isEmpty(PostTextUtil.strToHtml(beReplyContent
						+ ""))) {
					holder.tv_be_reply_content.setText(beReplyContent);
				} else {
					holder.tv_be_reply_content.setText(PostTextUtil
							.strToHtml(beReplyContent.replace("&amp;", "&")));
				}
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's child views so getView can skip findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView xiv_head;
		TextView tv_author;
		TextView tv_time;
		TextView tv_title;
		TextView tv_be_reply_name;
		TextView tv_be_reply_content;
		LinearLayout ll_be_reply;
		TextView tv_my_name;
		TextView tv_reply_content;
	}

}
