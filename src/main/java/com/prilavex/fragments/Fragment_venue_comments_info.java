/*
 * Shows one venue's comments as a paged list with pull-down refresh and a load-more footer. The
 * venue uid comes from the hosting VenueInfoActivity. getData posts the uid and a page number to
 * the comment-list endpoint. On success it parses the reply with Gson into commentList, which
 * CommentsAdapter renders row by row. The flags isRefresh, isloading and isloadingEnd are shared
 * between the request callbacks and the list listeners, so a new page is only requested when no
 * request is in flight and the server has not yet reported its last row.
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
import com.prilavex.activitys.VenueInfoActivity;
import com.prilavex.beans.CourseCommentBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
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

public class Fragment_venue_comments_info extends Fragment{
	private FragmentActivity mContext;
	private Resources res;
	private View view;
	private String uid;
	
	/**
	 * page is the last page requested, starting at 1. isRefresh is true while any request runs,
	 * isloading while a next-page request runs, and isloadingEnd once the rows received cover the
	 * server's total.
	 */
	private int page;
	private boolean isRefresh,isloading,isloadingEnd;
	// 下拉
	private ChiPullToRefreshListView ptrlv_content;	
	// 实际listView
	private ListView lv_list;
	/**
	 * Footer row that holds loadingPb and loadingTv; its text and spinner are switched by
	 * loadingReady, loading, dontLoading and loadingEnd.
	 */
	private View loadingView;				//加载
	// ui
	private TextView loadingTv;
	private ProgressBar loadingPb;
	// 数据
	private ArrayList<CourseCommentBean> commentList;
	private CommentsAdapter adapter;
	LayoutInflater inflater;
	private VenueInfoActivity activity;
	
	/**
	 * Data must be set up before initUI, because initUI reads res and inflater; page 1 is
	 * requested right after the list and adapter exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, 
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater=inflater;
		view=inflater.inflate(R.layout.listview_layout_loadmore, null);
		initData();
		initUI();
		getData(false);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// adapter is only null before onCreateView has run, so this reloads page 1 on each resume
		// once the view is built.
		if(adapter!=null) getData(false);
	}
	
	// 初始化数据
	private void initData() {
		mContext=getActivity();
		res=getResources();
		activity=(VenueInfoActivity) getActivity();
		// Casts the host to VenueInfoActivity, so hosting this fragment in any other activity
		// throws ClassCastException here.
		uid=activity.getUid();	
		commentList=new ArrayList<CourseCommentBean>();
	}
	
	// 初始化控件
	private void initUI(){
		ptrlv_content=(ChiPullToRefreshListView) view.findViewById(R.id.lv_list);
		lv_list=ptrlv_content.getRefreshableView();

		loadingView=createLoadingView();
		View emptyView = inflater.inflate(R.layout.empty_view,null);
		((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		// The empty view shows only while the adapter has no rows; the loading footer stays
		// attached under it.
		lv_list.setEmptyView(emptyView);
		lv_list.addFooterView(loadingView);
		
		adapter=new CommentsAdapter();
		lv_list.setAdapter(adapter);
		
		setPull2RefreshListener();
	}
	
	// 获取数据
	private void getData(final boolean loadmore){
		isRefresh=true;
		String url=Constants.HTTP_HOST+Constants.HTTP_COMMENT_LIST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		if(loadmore){
			// page advances before the reply arrives; onFailure undoes this so a failed page is
			// requested again.
			page = page+1;
		}else{
			page = 1;
		}
		params.put("page",page+"");
		HttpClientUtil.getInstance(mContext).post(mContext,url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string=new String(responseBody);
				Gson gson = new Gson();
				JSONObject Info;
				try {
					Info = new JSONObject(string);
					if(Info!=null){
						if (!loadmore) {
							// The old rows are cleared only once a parsable reply arrives, so a
							// refresh that fails keeps the list it had.
							commentList.clear();
						}
						if(Info.getString("code").equals("0")){
							JSONObject	result=Info.optJSONObject("result");
							if(result!=null){
								int number = Integer.valueOf(result.optString("number")).intValue();
								int pagesize = Integer.valueOf(result.optString("pagesize")).intValue();
								// Rows end when the total fits in the pages fetched so far, e.g.
								// number=25, pagesize=10: page 2 gives 25<=20, false, so more
								// remain; page 3 gives 25<=30, true, so loading stops.
								isloadingEnd = number <= page * pagesize ? true : false;
								JSONArray jsonarray = result.optJSONArray("inforow");
								if (jsonarray != null) {
									ArrayList<CourseCommentBean> tempList = gson.fromJson(jsonarray.toString(),
											new TypeToken<ArrayList<CourseCommentBean>>() {}.getType());
									commentList.addAll(tempList);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs even when parsing throws, so the flags are always released and the
					// footer and refresh header always reset.
					isRefresh = false;
					isloading = false;
					// 隐藏loadingview
					loadingEnd();
					//下拉刷新完成
					onRefreshComplete();
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(loadmore){
					// Rolls back the increment made in getData so the next scroll to the bottom
					// asks for the same page.
					page = page-1;
				}
				isRefresh = false;
				isloading = false;
				// 隐藏loadingview
				loadingEnd();
				//下拉刷新完成
				onRefreshComplete();	
			}
		});
	}
	
	// 加载更多
	private View createLoadingView(){
		LinearLayout ll=new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv=new TextView(mContext);
		// setTextSize takes sp, so the pixel dimension is converted first.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb=new ProgressBar(mContext);
		loadingReady();
		LinearLayout.LayoutParams pBparams=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5F before the int cast rounds to the nearest pixel instead of truncating, e.g.
		// 7.6 becomes 8.
		pBparams.setMargins(0,0,(int)(res.getDimension(R.dimen.loadingProgressBarMargin)+0.5F),0);
		ll.addView(loadingPb,pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
				,(int)(res.getDimension(R.dimen.loadingViewHeigth)+0.5F)));
		return ll;
	}

	// listview 下拉刷新/加载更多处理
	private void setPull2RefreshListener(){
		// 下拉
		ptrlv_content.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
									PullToRefreshBase.Mode direction) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		ptrlv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While more pages remain, a pull-down swaps the footer to the dontLoading text
				// with no spinner; getData(false) then resets to page 1.
				if(!isloadingEnd){
					dontLoading();
				}
				getData(false);
			}
		});
		// 加载更多listview
		ptrlv_content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// 正在刷新或已加载完时不再加载
				if(!isRefresh&&!isloadingEnd){
					loading();
				}
			}
		});
	}

	// 结束刷新 下拉、上拉刷新时调用
	public void onRefreshComplete(){
		// Posts the completion to the list view's queue with a 100 ms delay rather than calling it
		// straight from the response callback.
		ptrlv_content.postDelayed(new Runnable(){
			@Override
			public void run(){
				ptrlv_content.onRefreshComplete();
			}
		},100);
	}
	// 加载到底
	private void dontLoading(){
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}
	// 加载中
	private synchronized void loading(){
		// Together with synchronized, the isloading check lets only one next-page request start;
		// both callbacks reset it.
		if(!isloading){
			isloading=true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			getData(true);
		}
	}
	// 加载准备状态
	private void loadingReady(){
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}
	// 加载结束，隐藏loadingview
	private void loadingEnd(){
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		// Removes any click handler on the footer, so tapping it after a load does nothing.
		loadingView.setOnClickListener(null);
	}
	
	/**
	 * 评论列表
	 */
	class CommentsAdapter extends MyBaseAdapter {
		@Override
		public int getCount() {
			return commentList == null ? 0 : commentList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view recycling: a new row is inflated and its child views cached in a
			// ViewHolder tag; reused rows take the cached views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_coach_comments_layout, null);
				holder.coach_pic = ((ImageView) convertView.findViewById(R.id.coach_pic));
				holder.tv_author = ((TextView) convertView.findViewById(R.id.tv_author));
				holder.tv_content = ((TextView) convertView.findViewById(R.id.tv_content));
				holder.tv_date = ((TextView) convertView.findViewById(R.id.tv_date));
				holder.ratb_pj = ((RatingBar) convertView.findViewById(R.id.ratb_pj));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			final CourseCommentBean bean=commentList.get(position);
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+bean.getHeadimg(), holder.coach_pic, 0);
			
			holder.tv_author.setText(bean.getNickname()); 
			holder.tv_content.setText(bean.getCenter());
			// addtime holds seconds; appending "000" turns it into milliseconds, e.g. "1500"
			// becomes 1500000.
			holder.tv_date.setText(DateTimeUtil.formatDateD(Long.parseLong(bean.getAddtime()+"000")));
			// fw_koubei must be an integer string; it becomes a whole number of rating stars.
			holder.ratb_pj.setRating(Integer.valueOf(bean.getFw_koubei()).intValue());
			return convertView;
		}
	}
	
	class ViewHolder {
		public TextView tv_date;
		public TextView tv_content;
		public TextView tv_author;
		public RatingBar ratb_pj;
		public ImageView coach_pic;
	}
}
