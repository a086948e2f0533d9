/*
 * Shows the user's collected coaches or venues, chosen by the "type" argument, as a paged
 * pull-to-refresh list with a footer that reports load-more state. getData posts the uid, a type
 * code and a page number, parses the JSON reply into MyCollectionBean objects and fills the shared
 * collectList, which both adapters read, though only one is attached. Pulling down reloads page 1;
 * reaching the last row or tapping the footer calls loading(), which asks for the next page. The
 * flags isRefresh, isloading and isloadingEnd gate these paths, and requestSeq makes late replies
 * from superseded requests do nothing.
 */
package com.prilavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.prilavex.activitys.CoachDetailActivity;
import com.prilavex.activitys.LoginActivity;
import com.prilavex.activitys.SessionChooseActivity;
import com.prilavex.activitys.VenueInfoActivity;
import com.prilavex.beans.MyCollectionBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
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
 * 
 * 项目名称：prilavex
 * 类名称：Fragment_my_collection
 */
public class Fragment_my_collection extends Fragment{

	/**
	 * Inflated once in onCreateView; initUI finds the list inside it.
	 */
	private View rootView;
	private Context mContext;
	private Resources res;
	/**
	 * Shared by both adapters and the row click handler; a refresh replaces its contents and a
	 * load-more appends to them.
	 */
	private ArrayList<MyCollectionBean> collectList;
	private ProgressBar loadingPb;
	private CoachCollectAdapter cadapter;
	private VenueCollectAdapter vadapter;
	private TextView loadingTv;
	
	/**
	 * isRefresh is true while any request is in flight; isloadingEnd is true once the server's
	 * total shows no further pages; isloading is true from the start of a load-more until its
	 * reply, so a second next-page request is not started.
	 */
	private boolean isRefresh , isloadingEnd, isloading;
	/**
	 * Footer built by createLoadingView, holding loadingPb and loadingTv.
	 */
	private View loadingView;
	
	private ChiPullToRefreshListView ptrlv_content;
	private ListView lv_list;

	private String uid;

	/**
	 * 0 selects coaches (request code "c", CoachCollectAdapter, CoachDetailActivity); any other
	 * value selects venues.
	 */
	private int type;
	/**
	 * Last requested page, starting at 1.
	 */
	private int page;
	/**
	 * Incremented per request; each callback compares it with the copy it captured.
	 */
	private int requestSeq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle; getArguments returns null
		// otherwise and this call throws.
		type = getArguments().getInt("type");
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initData must run before initUI, which uses mContext and res, and initUI before getData,
		// whose callbacks touch the footer views.
		rootView = inflater.inflate(R.layout.listview_layout_loadmore, null);
		initData();
		initUI();
		getData(false);
		return rootView;
	}

	private void initData() {

		res = getResources();

		mContext = getActivity();

		collectList = new ArrayList<>();

		// Read once here for requests; the reserve button reads it again on each click.
		uid = SharedPreUtils.getString("uid");
				
	}

	private void initUI() {
		
		ptrlv_content = (ChiPullToRefreshListView) rootView.findViewById(R.id.lv_list);
		
		lv_list = ptrlv_content.getRefreshableView();
		
		loadingView = createLoadingView();

		// 数据为空时
		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		((TextView)emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.no_data));
		((ImageView)emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		lv_list.setEmptyView(emptyView);
		// Added before setAdapter, which older Android versions require for footer views.
		lv_list.addFooterView(loadingView);
		
		cadapter = new CoachCollectAdapter();
		vadapter = new VenueCollectAdapter();
		
		// Only one adapter is attached; getData notifies only the one matching type.
		if (type == 0) {
			lv_list.setAdapter(cadapter);
		} else {
			lv_list.setAdapter(vadapter);
		}

		setPull2RefreshListener();
		
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions are treated as one past the list index, so with 10 items the rows sit
				// at 1 to 10 and the footer at 11; the footer loads the next page only when more
				// pages exist and no request is running.
				if(position > collectList.size()){
					if(isloadingEnd == false && isRefresh == false){
						loading();
					}
				}else{
					ptrlv_content.onRefreshComplete();
					// Position 1 maps to collectList index 0.
					MyCollectionBean bean = collectList.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("uid", bean.getCuid());
					if (type == 0) {
						intent.setClass(mContext, CoachDetailActivity.class);
					} else {
						intent.setClass(mContext, VenueInfoActivity.class);
					}
					startActivity(intent);
					
				}
			}
		});		
	}
	
	private void getData(final boolean loadmore){
		isRefresh = true;
		// Captured per request so its callbacks can tell whether a newer request has started.
		final int seq = ++requestSeq;
		String url = new StringBuilder(Constants.HTTP_HOST).append(Constants.HTTP_MY_COLLECTION).toString();
		RequestParams params = new RequestParams();
		params.put("device", "android");
		if (type == 0) {
			params.put("type", "c");
		} else {
			params.put("type", "p");
		}
		params.put("uid", uid);
		// A load-more advances the page before sending; onFailure undoes this.
		if (loadmore) {
			page++;
		} else {
			page = 1;
		}
		
		params.put("page",new StringBuilder(String.valueOf(page)).toString());
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A stale reply returns without touching the flags; the newer request's callback
				// resets them.
				if (seq != requestSeq) {
					return;
				}
				
				String string = new String(responseBody);
				
				Gson s = new Gson();
				
				try {
					
					JSONObject Info = new JSONObject(string);
					
					if (Info != null) {
						
						// Clearing happens only after the body parses as JSON, so a malformed body
						// leaves the old rows; it happens even when code is not "0".
						if (!loadmore) {
							collectList.clear();
						}
						
						// getString throws JSONException when "code" is absent, which the catch
						// below handles.
						if(Info.getString("code").equals("0")){
							
							JSONObject result = Info.optJSONObject("result");
							
							if(result != null){

								// number is the total item count and pagesize the items per page;
								// with 25 and 10, page 2 gives 25 <= 20, false, so more remain,
								// and page 3 gives 25 <= 30, true, so loading ends.
								int number = Integer.valueOf(result.optString("number"));
								int  pageSize = Integer.valueOf(result.optString("pagesize"));
								
								if (number <= page * pageSize) {
									isloadingEnd = true;
								} else {
									isloadingEnd = false;
								}
								
								JSONArray inforow = result.optJSONArray("inforow");
								
								if (inforow != null) {
									// Gson maps each inforow element to a MyCollectionBean.
									ArrayList<MyCollectionBean> tempList =  s.fromJson(inforow.toString(), new TypeToken<ArrayList<MyCollectionBean>>(){}.getType());
									collectList.addAll(tempList);
								}
								
							}
							
						}
					}
					
				} catch (JSONException e) {
					UIHelper.getInstance(mContext).ToastUtil(e.toString());
					e.printStackTrace();
				}finally{
					// Runs after success or a JSONException: resets the flags, clears the footer,
					// ends the refresh animation and redraws the current adapter.
					isRefresh = false;
					isloading = false;
					loadingEnd();
					onRefreshComplete();
					if (type == 0) {
						if (cadapter != null) {
							cadapter.notifyDataSetChanged();
						}
					} else {
						if (vadapter != null) {
							vadapter.notifyDataSetChanged();
						}
					}
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (seq != requestSeq) {
					return;
				}
				if (loadmore) {
					// Keeps the page number on the last page that loaded, so the next load-more
					// asks for the same page again.
					page--;
				}
				isRefresh = false;
				isloading = false;
				loadingEnd();
				onRefreshComplete();
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
			}
		});
	}
	
	/**
	 * Caches the row's child views in the view's tag so recycled rows skip findViewById.
	 */
	class CoachViewHolder{
		TextView tv_name,tv_date;
		ImageView iv_head;
	}
	class CoachCollectAdapter extends MyBaseAdapter{

		@Override
		public int getCount() {
			return collectList == null ? 0 : collectList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CoachViewHolder holder = null;
			if(convertView == null){
				holder = new CoachViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_collection, null);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(holder);
			}else{
				holder = (CoachViewHolder) convertView.getTag();
			}
			
			MyCollectionBean bean = collectList.get(position);
			
			// headimg is appended to the host as a relative path and drawn as a circle.
			ImageLoaderUtil.DisplayCircleImage(new StringBuilder(Constants.HTTP_HOST).append(bean.getHeadimg()).toString(), holder.iv_head, 0);
			
			holder.tv_name.setText(bean.getNickname());
			// addtime is taken as seconds; appending "000" yields milliseconds, so 1500000000
			// becomes 1500000000000 before formatting.
			holder.tv_date.setText(DateTimeUtil.formatDateD(Long.parseLong(new StringBuilder(String.valueOf(bean.getAddtime())).append("000").toString())));
			
			return convertView;
		}
		
	}
	
	class VenueViewHolder{
		ImageView iv_venue_pic;
		TextView tv_venue_name,tv_venue_address,tv_venue_price
						,tv_original_price,tv_venue_distance,tv_reserve;
	}
	class VenueCollectAdapter extends MyBaseAdapter{

		@Override
		public int getCount() {
			return collectList == null ? 0 : collectList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VenueViewHolder holder = null;
			if(convertView == null){
				holder = new VenueViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reserve_venue_layout, null);
				holder.iv_venue_pic = (ImageView) convertView.findViewById(R.id.iv_venue_pic);
				holder.tv_venue_name = (TextView) convertView.findViewById(R.id.tv_venue_name);
				holder.tv_venue_address = (TextView) convertView.findViewById(R.id.tv_venue_address);
				holder.tv_venue_price = (TextView) convertView.findViewById(R.id.tv_venue_price);
				holder.tv_original_price = (TextView) convertView.findViewById(R.id.tv_original_price);
				holder.tv_venue_distance = (TextView) convertView.findViewById(R.id.tv_venue_distance);
				holder.tv_reserve = (TextView) convertView.findViewById(R.id.tv_reserve);
				convertView.setTag(holder);
			}else{
				holder = (VenueViewHolder) convertView.getTag();
			}
			// Distance is hidden on every venue row.
			holder.tv_venue_distance.setVisibility(View.GONE);
			final MyCollectionBean bean = collectList.get(position);
			String headimg = bean.getHeadimg();
			// An empty headimg, or the literal text "null", falls back to a fixed image path on
			// the host.
			if (!TextUtils.isEmpty(headimg) && !"null".equals(headimg)) {
				ImageLoaderUtil.DisplayImage(new StringBuilder(Constants.HTTP_HOST).append(bean.getHeadimg()).toString(), holder.iv_venue_pic, 0);
			} else {
				ImageLoaderUtil.DisplayImage(new StringBuilder(Constants.HTTP_HOST).append("/html/uploads/bbs/image/20150710/20150710175227_12157.png").toString(), holder.iv_venue_pic, 0);
			}
			
			holder.tv_venue_name.setText(bean.getNickname());
			String area = "";
			// The area id is looked up to a display name only when present; an empty result leaves
			// the address blank.
			if (!TextUtils.isEmpty(bean.getArea())) {
				area = AreaController.queryAreaByAreaId(bean.getArea());
			}
			if (!TextUtils.isEmpty(area)) {
				holder.tv_venue_address.setText("【" + area + "】");
			} else {
				holder.tv_venue_address.setText("");
			}
			
			// An empty price or "0.00" shows a fixed text instead of a price.
			if (!TextUtils.isEmpty(bean.getPrice()) && !"0.00".equals(bean.getPrice())) {
				holder.tv_venue_price.setText("￥" + bean.getPrice());
			} else {
				holder.tv_venue_price.setText("暂无报价");
			}
			// OR-ing in the flag is repeatable, so recycled rows keep exactly one strike-through.
			holder.tv_original_price.getPaint().setFlags(holder.tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			if (!"0.00".equals(bean.getOprice()) && !TextUtils.isEmpty(bean.getOprice())) {
				holder.tv_original_price.setVisibility(View.VISIBLE);
				holder.tv_original_price.setText("￥" + bean.getOprice());
			} else {
				holder.tv_original_price.setVisibility(View.GONE);
			}
			
			holder.tv_reserve.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Checked at click time, so a login made after the list loaded is seen;
					// without a uid the user is sent to LoginActivity.
					if (TextUtils.isEmpty(SharedPreUtils.getString("uid"))) {
						intent.setClass(mContext, LoginActivity.class);
					} else {
						intent.setClass(mContext, SessionChooseActivity.class);
						// The booking screen gets the collected venue's uid, as the row tap does.
						intent.putExtra("uid", bean.getCuid());
						intent.putExtra("weekNum", 0);
						intent.putExtra("venueName", bean.getNickname());
					}
					
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
	}
	
	private void setPull2RefreshListener(){
		
		ptrlv_content.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Each pull event stamps the header with the current date and time.
				String label = DateUtils.formatDateTime(mContext, System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
			}
		});
		
		ptrlv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// When more pages remain, the footer shows the dontLoading text while page 1
				// reloads; the reply then sets isloadingEnd again.
				if(isloadingEnd == false )
					dontLoading();
				getData(false);
			}
		});
		
		ptrlv_content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Same guard as the footer tap: nothing in flight and more pages left.
				if(isRefresh == false && isloadingEnd == false){
					loading();
				}
				
			}
		});
		
	}
	
	public void onRefreshComplete(){
		// Posted to the list's queue with a 100 ms delay rather than called at once.
		ptrlv_content.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	ptrlv_content.onRefreshComplete();  
            }  
        }, 100); 
	}
	
	private void dontLoading(){
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	/**
	 * The isloading check makes repeat calls do nothing until getData's callback clears the flag.
	 */
	private synchronized void loading(){
		if(isloading == false){
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			getData(true);
		}
		
	}
	
	/**
	 * Initial footer state, set when the footer is built.
	 */
	private void loadingReady(){
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the spinner and blanks the text after every reply, whether it succeeded or failed.
	 */
	private void loadingEnd(){
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

	private View createLoadingView(){
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(mContext);
		// getDimension returns pixels while setTextSize expects sp, hence the conversion.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(mContext);
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Adding 0.5 before the int cast rounds to the nearest pixel, so 7.6 becomes 8.
		pBparams.setMargins(0, 0, (int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		// The footer spans the list width with a fixed height taken from resources.
		ll.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, (int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}
}
