/*
 * Lists the current user's community posts in a pull-to-refresh list with paging, and lets the
 * user open a post or delete it. onCreate reads the uid, builds the list and calls refresh, which
 * starts the pull-to-refresh control; its refresh listener calls loadData(false), while reaching
 * the last row calls loading, which calls loadData(true) for the next page. The flags isRefresh,
 * isloading and isloadingEnd are shared between these paths to keep requests from overlapping and
 * to stop paging once the server's total count is reached. Deleting goes through a confirm dialog
 * whose buttons are handled by onClick, with the target id held in canclePostId.
 */
package com.prilavex.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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

public class MyPostActivity extends BaseActivity implements View.OnClickListener {

	private Resources res;

	private ChiPullToRefreshListView plv_post;
	private ArrayList<PostBean> postList;
	private ListView lv_post;
	private Context mContext;
	private PostAdapter adapter;
	private boolean isRefresh;
	private View loadingView;
	private ProgressBar loadingPb;
	private TextView loadingTv;
	/**
	 * isloading blocks a second next-page request while one is out; isloadingEnd turns true once
	 * the loaded pages cover the server's total count.
	 */
	private boolean isloading, isloadingEnd;
	/**
	 * Current 1-based page: reset to 1 on refresh, advanced before a load-more request and stepped
	 * back when that request fails.
	 */
	private int page = 1;
	private String uid;
	private Dialog cancleDialog;
	/**
	 * Id of the post awaiting delete confirmation; empty when no deletion is pending.
	 */
	private String canclePostId = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		mContext = this;
		uid = SharedPreUtils.getString("uid");
		res = getResources();
		postList = new ArrayList<PostBean>();
		initUI();
		refresh();
	}
	/**
	 * Posts device, uid and page to the my-posts endpoint and fills postList from the reply; with
	 * loadmore false the rows are replaced, otherwise the new page is appended.
	 */
	private void loadData(final boolean loadmore) {
		// Set for every request, load-more included, so refresh and the last-item listener both
		// skip while a request is out.
		isRefresh = true;
		String url = Constants.HTTP_HOST + Constants.HTTP_COMMUNITY_MY_POST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		
		if(loadmore){
			page++;
		}else{
			page=1;
		}
		params.put("page", page + "");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isRefresh = false;
				isloading = false;
				String string = new String(responseBody);
				JSONObject jsonresult;
				try {
					jsonresult = new JSONObject(string);
					if (jsonresult != null) {
						if (jsonresult.getString("code").equals("0")) {
							JSONObject json = jsonresult.optJSONObject("result");
							if (json != null) {
								int number = Integer.valueOf(json.optString("number"));
								int pageSize = Integer.valueOf(json.optString("pagesize"));
								// Example: number 45 and pagesize 20 leave the end flag false at
								// page 2 (45 > 40) and set it at page 3 (45 <= 60).
								isloadingEnd = number <= page * pageSize;
								JSONArray infoarray = json.optJSONArray("inforow");
								if (infoarray != null) {
									// Old rows are cleared only once an inforow array has been
									// parsed, so a refresh that fails or returns no array keeps
									// the previous list.
									if(!loadmore){
										postList.clear();
									}
									if (infoarray != null) {

										for (int i = 0; i < infoarray.length(); i++) {
											JSONObject jsonObject = infoarray.getJSONObject(i);
											PostBean postBean = new PostBean();
											postBean.setId(jsonObject.getString("id"));
											postBean.setModuleid(jsonObject.getString("moduleid"));
											postBean.setProvinceid(jsonObject.getString("provinceid"));
											postBean.setCityid(jsonObject.getString("cityid"));
											postBean.setUid(jsonObject.getString("uid"));
											postBean.setTitle(jsonObject.getString("title"));
											postBean.setContent(jsonObject.optString("content"));
											postBean.setVoice(jsonObject.getString("voice"));
											JSONArray jsonImgs = jsonObject.optJSONArray("images");
											if (jsonImgs != null) {
												String[] imgs = new String[jsonImgs.length()];
												for (int j = 0; j < jsonImgs.length(); j++) {
													// Each image entry is an object whose img field
													// holds the path.
													imgs[j] = jsonImgs.getJSONObject(j).getString("img");
												}
												postBean.setImages(imgs);
											}
											postBean.setIsprime(jsonObject.getString("isprime"));
											postBean.setIsprime(jsonObject.getString("istop"));
											postBean.setStatus(jsonObject.getString("status"));
											postBean.setShownum(jsonObject.getString("shownum"));
											postBean.setReplynum(jsonObject.getString("replynum"));
											postBean.setCollnum(jsonObject.getString("collnum"));
											postBean.setUpdatetime(jsonObject.getString("updatetime"));
											postBean.setAddtime(jsonObject.getString("addtime"));
											postBean.setHeadimg(jsonObject.getString("headimg"));
											postBean.setUsername(jsonObject.getString("username"));
											postBean.setNickname(jsonObject.getString("nickname"));

											postList.add(postBean);
										}
									}
								}
							}
						} else {
							// A non-zero code shows the server's message and leaves the list as it
							// was.
							UIHelper.getInstance(mContext).ToastUtil(jsonresult.getString("message"));
						}
					}
				} catch (JSONException e) {
					if (e != null) {
						Log.e("exception------>", e.toString());
						UIHelper.getInstance(mContext).ToastUtil(e.toString());
					}
				}finally{
					// Runs after success, an error code or a JSON error alike: the footer is
					// cleared, the pull indicator is closed and the list is redrawn.
					loadingEnd();
					onRefreshComplete();
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isRefresh = false;
				isloading = false;
				if (loadmore) {
					// Undoes the increment made before the request, so the same page is asked for
					// again next time.
					page--;
				}
				UIHelper.getInstance(mContext).ToastUtil(getResources().getString(R.string.loadingError));
				loadingEnd();
				onRefreshComplete();
			}
		});
	}
	private void initUI() {

		// 初始化点击事件
		findViewById(R.id.iv_back).setOnClickListener(this);
		plv_post = (ChiPullToRefreshListView) findViewById(R.id.plv_post);
		lv_post = plv_post.getRefreshableView();
		initListView();
		// 初始化可刷新listview
		setPull2RefreshListener();
		setlistItemClickListener();

	}

	/**
	 * 初始化listview
	 */
	private void initListView() {

		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);// 添加空数据页面
		((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.community_no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		loadingView = createLoadingView();
		// The empty view shows only while the adapter has no rows; the footer is added before
		// setAdapter, which older Android releases require.
		lv_post.setEmptyView(emptyView);
		lv_post.addFooterView(loadingView);// 添加脚布局
		adapter = new PostAdapter();
		lv_post.setAdapter(adapter);
	}
	private void setPull2RefreshListener() {
		// 下拉刷新
		plv_post.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// Stamps the pull header with the current date and time, abbreviated, each time a
				// pull event fires.
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		plv_post.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While more pages remain, the footer switches to its not-loading text for the
				// length of the refresh.
				if (!isloadingEnd) {
					dontLoading();
				}
				// loadData(false) is called only from here, so the first load and every refresh go
				// through setRefreshing reaching this listener.
				loadData(false);
			}
		});
		// listview尾部加载监听
		plv_post.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Paging starts only when no request is out and more pages remain.
				if (!isRefresh && !isloadingEnd) {
					loading();
				}
			}
		});

	}

	private void setlistItemClickListener() {
		lv_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats row 0 as a header, so position-1 indexes postList; a position
				// past the data is the loading footer, and tapping it asks for the next page.
				if (position - 1 >= postList.size()) {
					if (!isloadingEnd && !isRefresh) {
						loading();
					}
				} else {
					plv_post.onRefreshComplete();
					Intent intent = new Intent();
					intent.putExtra("id", postList.get(position-1).getId());
					intent.setClass(mContext, PostDetailActivity.class);
					startActivity(intent);

				}
			}

		});

	}

	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		loadingTv = new TextView(mContext);
		// The dimension is read in pixels and converted to sp, the unit setTextSize uses by
		// default.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(mContext);
		loadingReady();
		android.widget.LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5f before the int cast rounds the pixel size to the nearest whole pixel instead
		// of truncating it.
		pBparams.setMargins(0, 0, (int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}

	public void onRefreshComplete() {
		// Closes the pull indicator after a 100 ms delay rather than at once.
		plv_post.postDelayed(new Runnable() {
			@Override
			public void run() {
				plv_post.onRefreshComplete();
			}
		}, 100);
	}

	public void refresh() {
		// Skips when a request is already out, when there is no network, or before mContext is set
		// in onCreate.
		if (mContext != null && !isRefresh && NetUtil.checkNet(mContext)) {

			if (!isloadingEnd) {
				dontLoading();
			}
			plv_post.setRefreshing(); // 刷新帖子列表
		}
	}

	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	/**
	 * synchronized together with isloading allows one load-more request at a time; both response
	 * callbacks clear isloading.
	 */
	private synchronized void loading() {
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
	 * Called after every response; the footer stays blank until loading or dontLoading sets its
	 * text again.
	 */
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

	class PostAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Counts only posts; the header and the loading footer are added by the ListView
			// itself.
			return postList == null ? 0 : postList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_post, null);
				holder.xiv_head = (ImageView) convertView.findViewById(R.id.xiv_head);// 头像
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);// 用户名
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);// 发帖时间
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);// 帖子标题
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);// 帖子内容
				holder.tv_watch_num = (TextView) convertView.findViewById(R.id.tv_watch_num);// 观看数
				holder.tv_reply_num = (TextView) convertView.findViewById(R.id.tv_reply_num);// 回复数
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);// 删除按钮
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each bind sets a new delete listener capturing this row's bean, so a recycled view
			// deletes the post it currently shows.
			final PostBean bean = postList.get(position);
			holder.tv_title.setText(bean.getTitle());
			//删除
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancleDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
					cancleDialog.setContentView(R.layout.dialog_call);
					TextView tv_modify = (TextView) cancleDialog.findViewById(R.id.tv_phone_num);
					tv_modify.setText("是否删除该帖子");
					cancleDialog.findViewById(R.id.btnCancel).setOnClickListener(MyPostActivity.this);
					cancleDialog.findViewById(R.id.btnOK).setOnClickListener(MyPostActivity.this);
					cancleDialog.show();
					// Stored when the dialog opens; OK in onClick reads it through deleteMyPost.
					canclePostId = bean.getId();
				}
			});
			holder.tv_name.setText(bean.getNickname());
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + bean.getHeadimg(), holder.xiv_head,0);
			holder.tv_watch_num.setText(bean.getShownum());
			holder.tv_reply_num.setText(bean.getReplynum());
			// If the HTML rendering of the content is empty, the raw content is shown instead.
			// Otherwise "&amp;" is turned back into "&" before rendering.
			if (TextUtils.isEmpty(PostTextUtil.strToHtml(bean.getContent() + ""))) {
				holder.tv_content.setText(bean.getContent());
			} else {
				holder.tv_content.setText(PostTextUtil.strToHtml(bean.getContent().replace("&amp;", "&")));
			}
			// addtime is taken as seconds: appending "000" makes milliseconds, so "45" becomes
			// 45000.
			holder.tv_time.setText(DateTimeUtil.formatDateD(Long.parseLong(bean.getAddtime() + "000")));
			return convertView;
		}

	}
	/**
	 * Posts device, uid and the pending canclePostId to the delete endpoint; on code 0 the list is
	 * reloaded from page 1 and a success toast shown, otherwise the server's message is shown.
	 */
	private void deleteMyPost(){
		String url = Constants.HTTP_HOST + Constants.HTTP_COMMUNITY_DELETE_POST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("postid", canclePostId);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				cancleDialog.dismiss();
				// Cleared as soon as a reply arrives, so the pending id does not outlive its
				// request.
				canclePostId = "";

				String string = new String(responseBody);
				JSONObject jsonresult;
				try {
					jsonresult = new JSONObject(string);
					if (jsonresult != null) {
						if (jsonresult.getString("code").equals("0")) {
							refresh();
							UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.delete_post_success));
						} else {
							UIHelper.getInstance(mContext).ToastUtil(jsonresult.getString("message"));
						}
					}
				} catch (JSONException e) {
					if (e != null) {
						Log.e("exception------>", e.toString());
						UIHelper.getInstance(mContext).ToastUtil(e.toString());
					}
				}
				
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the dialog closes but canclePostId keeps its value.
				cancleDialog.dismiss();
				UIHelper.getInstance(mContext).ToastUtil(getResources().getString(R.string.delete_post_fail));
				
			}
		});
	}
	/**
	 * Holds a row's child views in the row's tag, so getView looks them up once per inflated row.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		ImageView xiv_head;
		TextView tv_title;
		TextView tv_content;
		TextView tv_watch_num;
		TextView tv_reply_num;
		ImageView iv_delete;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btnCancel:// 取消按钮
			// Cancel drops the pending id and closes the dialog without sending a request.
			canclePostId = "";
			cancleDialog.cancel();
			break;
		case R.id.btnOK:// 确认按钮
			// OK sends the delete; the dialog stays open until a response dismisses it.
			deleteMyPost();
			break;
		}
		
	}
}
