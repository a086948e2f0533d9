/*
 * Shows the current user's collected posts in a pull-to-refresh list that loads page by page, and
 * lets the user remove a post from the collection. onCreate reads the uid and calls refresh, which
 * puts the pull widget into its refreshing state; the widget's refresh listener then calls
 * loadData(false) for page 1. Reaching the last item, or tapping past the last post, calls
 * loading(), which calls loadData(true) for the next page. Each response replaces or extends
 * postList, which PostAdapter renders, while the flags isRefresh, isloading and isloadingEnd
 * decide which loads may start. A row's delete icon opens a confirm dialog whose OK button calls
 * cancleCollect with the stored canclePostId and refreshes the list on success.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

/**
 * 我收藏的帖子
 */
public class MyCollectPostActivity extends BaseActivity implements View.OnClickListener{

	/**刷新状态*/
	private boolean isRefresh;
	/**请求数据状态*/
	private boolean isloading;
	/**标志是否有更多数据*/
	private boolean isloadingEnd;
	private Context mContext;
	private PostAdapter adapter;
	private ChiPullToRefreshListView plv_post;

	private ArrayList<PostBean> postList;
	private ListView lv_post;
	private View loadingView;
	private ProgressBar loadingPb;
	private TextView loadingTv;
	private Resources res;
	private Dialog cancleDialog;
	/**
	 * 1-based number of the last page requested; raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int page=1;

	private String uid;
	/**
	 * Post id held from the delete tap until the dialog is answered; reset to "" on Cancel or when
	 * the cancel request succeeds.
	 */
	private String canclePostId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		mContext = this;
		res = getResources();
		uid = SharedPreUtils.getString("uid");
		postList = new ArrayList<PostBean>();
		initUI();
		refresh();
	}

	/**
	 * 加载数据的方法
	 */
	private void loadData(boolean loadmore) {
		// 构造访问地址
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_COMMUNITY_MY_COLLECT_POST;
		RequestParams params=new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		// A load-more asks for the next page (page 2 becomes 3), while a refresh always restarts
		// at page 1.
		if(loadmore){
			page++;
		}else{
			page=1;
		}
		params.put("page", page+"");
		//发起网络请求
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				//重置标记
				isRefresh = false;
				isloading = false;
				//解析返回数据
				String string = new String(responseBody);
				Gson gson=new Gson();
				try {
					JSONObject jsonresult = new JSONObject(string);
					if (jsonresult != null) {
						if(jsonresult.getString("code").equals("0")){
							//数据请求成功
							JSONObject json = jsonresult.optJSONObject("result");
							if(json != null){
								//判断是否有更多数据
								int number = Integer.valueOf(json.optString("number"));
								int pageSize = Integer.valueOf(json.optString("pagesize"));
								// All posts are loaded once the total count fits in the pages
								// fetched so far: with number 25 and pagesize 10, page 2 gives 25
								// <= 20, false, and page 3 gives 25 <= 30, true.
								isloadingEnd = number <= page * pageSize ? true : false;
								//取出数组
								JSONArray infoarray = json.optJSONArray("inforow");
									if (infoarray != null) {
										//清除集合
										if(!loadmore){
											postList.clear();
										}
										if (infoarray != null) {
											//将数组解析成集合
											ArrayList<PostBean> tempPostList=	gson.fromJson(infoarray.toString(), new TypeToken<ArrayList<PostBean>>(){}.getType());
											postList.addAll(tempPostList);
										}		
									}
							}
						}else {
							//数据请求失败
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
					// Runs after a JSON error as well, so the footer is reset, the pull indicator
					// stops and the adapter redraws in every outcome.
					loadingEnd();
					onRefreshComplete();
					// 刷新数据UI
					adapter.notifyDataSetChanged();
				}						
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isRefresh = false;
				isloading = false;
				// Undoes the increment made in loadData, so the next load-more asks for the same
				// page again.
				if (loadmore) {
					page--;
				}
				UIHelper.getInstance(mContext).ToastUtil(
						getResources().getString(R.string.loadingError));
				loadingEnd();
				onRefreshComplete();
			}
		});
	}
	
	/**
	 * 初始化ui
	 */
	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(res.getString(R.string.str_my_collect));
		plv_post = (ChiPullToRefreshListView) findViewById(R.id.plv_post);
		lv_post = plv_post.getRefreshableView();
		initListView();
		setPull2RefreshListener();
		setlistItemClickListener();
	}	

	/**
	 * 初始化listview
	 */
	private void initListView() {
		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.community_no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		loadingView = createLoadingView();
		lv_post.setEmptyView(emptyView);
		lv_post.addFooterView(loadingView);
		adapter = new PostAdapter();
		lv_post.setAdapter(adapter);
	}
	
	/**
	 * 设置上拉下拉刷新
	 */
	private void setPull2RefreshListener() {
		plv_post.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		// ListView下拉刷新
		plv_post.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While more pages may exist, the footer is switched to its dontLoading text for
				// the duration of the refresh.
				if (!isloadingEnd) {
					dontLoading();
				}
				isRefresh = true;
				loadData(false);//调用加载数据方法
			}
		});
		// ListView滑动到底部
		plv_post.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A load-more starts only when no refresh is running and more pages remain;
				// loading() additionally refuses to start if a page request is already in flight.
				if (!isRefresh && !isloadingEnd) {
					loading();
				}
			}
		});
	}
	
	/**
	 * ItemClickListener
	 */
	private void setlistItemClickListener() {
		lv_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are offset by one against postList; a position past the last post is
				// the footer row, which starts a load-more. With 10 posts, position 11 gives 10 >=
				// 10, so it is treated as the footer.
				if (position - 1 >= postList.size()) {
					if (!isloadingEnd && !isRefresh) {
						loading();
					}
				} else {
					// The pull widget's refresh state is completed before the detail screen is
					// opened.
					plv_post.onRefreshComplete();
					Intent intent = new Intent();
					// The detail screen receives the post's id under the "id" extra.
					intent.putExtra("id", postList.get(position-1).getPostid());
					intent.setClass(mContext, PostDetailActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**创建底部加载部件**/
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(mContext);
		// getDimension returns pixels, so the value is converted to sp, the unit setTextSize
		// expects.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(mContext);
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5f before the int cast rounds the pixel margin to the nearest whole pixel
		// instead of truncating it.
		pBparams.setMargins(0, 0, (int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);
		ll.addView(loadingPb, pBparams);// 将ProgressBar添加到布局
		ll.addView(loadingTv);
		ll.setLayoutParams(new ListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}

	/**下拉刷新完毕**/
	public void onRefreshComplete() {
		// The widget's refresh state is completed 100 ms later instead of at once.
		plv_post.postDelayed(new Runnable() {
			@Override
			public void run() {
				plv_post.onRefreshComplete();
			}
		}, 100);
	}
	
	/**刷新数据**/
	public void refresh() {
		// Does nothing while a refresh is already running or when there is no network; otherwise
		// setRefreshing puts the widget into its refreshing state, and its refresh listener
		// performs the actual load.
		if (mContext != null && !isRefresh) {
			if(NetUtil.checkNet(mContext)){
				if (!isloadingEnd) {
					dontLoading();
				}
				plv_post.setRefreshing();
			}
		} 
	}

	/**到底**/
	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	/**更多上拉加载**/
	synchronized private void loading() {
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			loadData(true);
		}
	}
	
	/**SetUp it Ready**/
	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	/**上拉加载完毕**/
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		// Removes any click listener on the footer.
		loadingView.setOnClickListener(null);
	}
	
	/**
	 * 帖子列表适配器
	 */
	class PostAdapter extends MyBaseAdapter {
		@Override
		public int getCount() {
			// Counts only posts; the footer view is added to the ListView separately and is not
			// part of this count.
			return postList == null ? 0 : postList.size();
		}
		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_post, null);
				holder.xiv_head = (ImageView) convertView.findViewById(R.id.xiv_head);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_watch_num = (TextView) convertView.findViewById(R.id.tv_watch_num);
				holder.tv_reply_num = (TextView) convertView.findViewById(R.id.tv_reply_num);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			final PostBean bean =  postList.get(index);
			holder.tv_title.setText(bean.getTitle());
			// The listener is created on every bind, so it captures the bean for this index even
			// when convertView is a recycled row.
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel request sends the post's id, as opening the detail screen does.
					canclePostId = bean.getPostid();
					// A new dialog is built on each tap; its Cancel and OK buttons are handled by
					// the activity's onClick.
					cancleDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
					cancleDialog.setContentView(R.layout.dialog_call);
					((TextView) cancleDialog.findViewById(R.id.tv_phone_num)).setText("是否取消收藏该帖子");
					cancleDialog.findViewById(R.id.btnCancel).setOnClickListener(MyCollectPostActivity.this);
					cancleDialog.findViewById(R.id.btnOK).setOnClickListener(MyCollectPostActivity.this);
					cancleDialog.show();
				}
			});
			holder.tv_name.setText(bean.getNickname());
			// 显示头像
			ImageLoaderUtil.DisplayCircleImage(
					Constants.HTTP_HOST + bean.getHeadimg(), holder.xiv_head,
					0);
			// The watch-count view gets the collect icon and shows the collection count rather
			// than a view count.
			holder.tv_watch_num.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ic_collecte), null, null, null);
			holder.tv_watch_num.setText(bean.getCollnum());
			holder.tv_reply_num.setText(bean.getReplynum());
			// Appending "" turns a null content into the text "null". When the HTML conversion
			// comes out empty, or the content itself is empty, the raw content is shown instead.
			if (TextUtils.isEmpty(bean.getContent()) || TextUtils.isEmpty(PostTextUtil.strToHtml(bean.getContent() + ""))) {
				holder.tv_content.setText(bean.getContent());
			} else {
				holder.tv_content.setText(PostTextUtil.strToHtml(bean.getContent().replace("&amp;", "&")));
			}
			// addtime is appended with "000" before parsing, so a value of "12" becomes 12000 and
			// is passed to formatDateD as milliseconds.
			holder.tv_time.setText(DateTimeUtil.formatDateD(Long.parseLong(bean.getAddtime() + "000")));
			return convertView;
		}
	}
	
	class ViewHolder {
		ImageView xiv_head,iv_delete;
		TextView tv_name,tv_time,tv_title,tv_content,tv_watch_num,tv_reply_num;
	}
	
	/**取消收藏帖子**/
	private void cancleCollect() {
		// Sends the id saved when the delete icon was tapped, so this must run only after that tap
		// has set canclePostId.
		String url = Constants.HTTP_HOST + Constants.HTTP_COMMUNITY_CANCLE_COLLECT_POST;
		RequestParams params=new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("postid", canclePostId);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// The dialog is closed and the stored id cleared before the reply is inspected,
				// whatever the outcome.
				cancleDialog.cancel();
				canclePostId = "";
				String string = new String(responseBody);
				try {
					JSONObject jsonresult = new JSONObject(string);
					if (jsonresult != null) {
						if(jsonresult.getString("code").equals("0")){
							//数据请求成功
							refresh();		
							UIHelper.getInstance(mContext).ToastUtil(
									res.getString(R.string.cancle_collect_success));
						}else {
							//数据请求失败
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
				}						
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				cancleDialog.cancel();
				UIHelper.getInstance(mContext).ToastUtil(
						getResources().getString(R.string.loadingError));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back://返回
				finish();
				break;
			case R.id.btnCancel:
				// Clears the stored id so a later OK cannot reuse it.
				canclePostId = "";
				cancleDialog.cancel();
				break;
			case R.id.btnOK:
				cancleCollect();
				break;
		}
	}
}
