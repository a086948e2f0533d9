/*
 * Shows a paged, filterable list of venues loaded from the server, with a looping advertisement
 * banner above it. onCreate runs initData, initBanner and initUI in that order: initData reads the
 * saved location, the intent extras and the local project and area tables, then requests the
 * banner ads; initUI wires the views and starts the first refresh. Choosing an item in one of the
 * three filter popups, or pulling to refresh, reloads page 1 through loadData(false); reaching the
 * list end or tapping the footer appends the next page through loading(). The shared flags, page
 * counter and requestSeq keep one page request in flight per state and discard replies to
 * superseded requests, while the action Runnable advances the banner every five seconds.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.adapter.AreaFilterAdapter;
import com.prilavex.adapter.OrderFilterAdapter;
import com.prilavex.adapter.TypeFilterAdapter;
import com.prilavex.beans.BannerBean;
import com.prilavex.beans.VenueBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.SportPrejctController;
import com.prilavex.fragments.Fragment_banner;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.pull2refresh.PullToRefreshBase.Mode;
import com.prilavex.pull2refresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.prilavex.pull2refresh.PullToRefreshBase.OnPullEventListener;
import com.prilavex.pull2refresh.PullToRefreshBase.OnRefreshListener;
import com.prilavex.pull2refresh.PullToRefreshBase.State;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.MapUtil;
import com.prilavex.utils.ScreenUtils;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.vo.AreaDao;
import com.prilavex.vo.SprortProject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆信息列表
 * 
 * 
 */
public class VenueListActivity extends BaseActivity implements OnClickListener {
	/**
	 * The activity itself, used as the context for requests, adapters, inflation and intents.
	 */
	private Context mContext;
	/**
	 * Origin for the distance shown on each row, built once in initData from lat and lng.
	 */
	private LatLng myLatLng;
	private RadioGroup mRG_banner;
	private ViewPager mBanner;
	private PopupWindow mFilterPopupWindow;
	private ChiPullToRefreshListView ptrlv_coach;
	private ListView mLV_coach;
	private LayoutInflater inflater;
	private ProgressBar loadingPb;
	private TextView loadingTv;
	private View loadingView;
	private LinearLayout ll_filter;
	private TextView tv_type,tv_area,tv_order;
	/**
	 * Rows shown by ListAdapter: cleared when a page-1 response arrives, appended for later pages,
	 * and passed whole to the map screen.
	 */
	private ArrayList<VenueBean> venueList = new ArrayList<VenueBean>();
	private ArrayList<SprortProject> projectList;
	private ArrayList<AreaDao> areaList;
	/**
	 * Sort labels from a resource array; a label's position is what getOrderLayout maps to order
	 * and rank.
	 */
	private ArrayList<String> orderList = new ArrayList<String>();
	/**
	 * isloading blocks a second load-more while one is pending, isRefresh is true while any list
	 * request is in flight, and isloadingEnd becomes true once the server's total fits within the
	 * pages already loaded.
	 */
	private boolean isloading, isRefresh, isloadingEnd;
	private String lat,lng;
	/**
	 * Filter values sent with every list request: ctype starts as the intent's projectId, area ""
	 * matches the "all areas" entry at index 0, and order "" with rank "0" is the first sort
	 * option.
	 */
	private String city_id,ctype="", area="", order="",rank="0",projectId;
	/**
	 * page is the 1-based page of the last request; the three *_pos fields are the selected rows
	 * that each popup highlights when it is reopened.
	 */
	private int page=1,type_pos=0,order_pos=0,area_pos=0;
	private ListAdapter adapter;
	/**
	 * Incremented on every loadData call; each response handler compares its captured copy against
	 * it and ignores the reply if a newer request has started.
	 */
	private int requestSeq;
	private Resources res;
	/** 广告banner */
	private Bitmap[] defaultBanners = new Bitmap[5];
	/**
	 * Always holds five entries: initBanner fills it with defaults and getAdverData only replaces
	 * slots, never appends.
	 */
	private ArrayList<BannerBean> bbList;
	/**
	 * One indicator dot per banner slot; its length matches bbList's size, so the same modulo
	 * picks both the image and the dot.
	 */
	private int[] rbresid = { R.id.radio0, R.id.radio1, R.id.radio2,
			R.id.radio3, R.id.radio4 };
	private BannerPageAdapter badapter;
	@Override
	public void onResume() {
		// mBanner is already set by initUI in onCreate when this first runs, so auto-scroll starts
		// on the first resume.
		super.onResume();
		/** 自动轮播广告 */
		autoscroll();
	}

	/**
	 * 停止自动轮换
	 */
	@Override
	public void onStop() {
		super.onStop();
		// The banner runnable re-posts itself, so it keeps running until removed here; onResume
		// starts it again.
		mBanner.removeCallbacks(action);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initUI, which reads projectId and builds popups from the lists
		// initData fills. getAdverData inside initData starts a request whose handlers use bbList
		// and mBanner, which are only assigned later by initBanner and initUI.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_list_layout);
		mContext = this;
		res=getResources();
		inflater=getLayoutInflater();
		initData();
		initBanner();
		initUI();
	}
	/**
	 * 默认广告海报
	 */
	private void initBanner(){
		/**默认海报**/
		bbList = new ArrayList<BannerBean>();
		// The default image is decoded once, and the same Bitmap object is shared by all five
		// slots.
		InputStream iss = res.openRawResource(
				R.drawable.default_banner);
		Bitmap bit = BitmapFactory.decodeStream(iss);
		try {
			iss.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < defaultBanners.length; i++) {
			defaultBanners[i] = bit;
			BannerBean bb = new BannerBean();
			bb.setImgbm(bit);
			bbList.add(bb);
		}
	}


	/**
	 * 自动轮播广告
	 */
	private void autoscroll() {
		// Removing any pending runnable before posting keeps at most one queued, so repeated calls
		// restart the 5 s countdown instead of speeding up the rotation.
		if (mBanner != null) {
			mBanner.removeCallbacks(action);
			mBanner.postDelayed(action, 5000L);
		}
	}

	/**
	 * 设置广告自动轮换
	 */
	private Runnable action = new Runnable() {
		@Override
		public void run() {
			// Advancing from the current item by one, with getCount at 100000000, lets the pager
			// keep moving forward; the modulo in the adapter wraps the image back to slot 0.
			int i = mBanner.getCurrentItem();
			mBanner.setCurrentItem(i + 1, true);
			mBanner.postDelayed(action, 5000L);
		}
	};

	private void initData() {
		// Both coordinates are kept as strings because they are also sent unchanged as request
		// parameters in loadData.
		lat=SharedPreUtils.getString("lat", "24.485821");
		lng=SharedPreUtils.getString("lng", "118.095915");
		
		// A missing value or the literal text "null" falls back to the same default as the
		// preference lookup.
		if (TextUtils.isEmpty(lat)||"null".equals(lat)) {
			lat="24.485821";
		}
		if (TextUtils.isEmpty(lng)||"null".equals(lng)) {
			lng="118.095915";
		}
		// Double.valueOf throws NumberFormatException if a stored value is not numeric.
		myLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		String[] order_array = res.getStringArray(R.array.order_array);
		orderList.clear();
		for (int i = 0; i < order_array.length; i++) {
			orderList.add(order_array[i]);
		}
		
		Intent intent=getIntent();
		projectId=intent.getStringExtra("projectId");
		// Turns the 1-based id returned for projectId into a 0-based position in projectList for
		// the type popup's highlight; an id of 3 gives position 2.
		int type_ids=SportPrejctController.queryIDByProjectId(projectId);
		type_pos=type_ids-1;
		ctype=projectId;
		city_id=intent.getStringExtra("city_id");
		projectList=SportPrejctController.queryAll();
		areaList=new ArrayList<AreaDao>();
		areaList.clear();
		ArrayList<AreaDao> qareaList=AreaController.queryByCityId(city_id);
		if (qareaList!=null) {
			areaList.addAll(qareaList);
		}
		// A placeholder with an empty area id is put at index 0, so choosing it sends area="" and
		// matches the initial area_pos of 0.
		AreaDao areaDao=new AreaDao();
		areaDao.setArea("所有区域");
		areaDao.setArea_id("");
		areaList.add(0, areaDao);
		
		getAdverData();
		
	}
	
	/**
	 * 获取广告数据
	 */
	private void getAdverData(){

		String url = Constants.HTTP_HOST + Constants.HTTP_INADVER;
		// 参数
		RequestParams params = new RequestParams();
		// The same city id is later sent as "city" with each list request and passed to the map
		// screen.
		params.put("cityid", city_id);
		params.put("device", "android");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						JSONObject info;
						try {
							info = new JSONObject(result);
							// A non-"0" code keeps the five default banners but still installs the
							// adapter below.
							if (info != null) {
								if (info.getString("code").equals("0")) {
									JSONObject js = info.getJSONObject(
											"result");
									JSONArray jar = js.getJSONArray("inforow");

									// At most bbList.size() server entries are used; with two
									// entries, slots 0 and 1 get server images and slots 2 to 4
									// keep the default.
									for (int i = 0; i < jar.length() && i < bbList.size(); i++) {
										BannerBean bb = new BannerBean();
										JSONObject bannerJson = jar.getJSONObject(i);
										String imgstr = bannerJson.optString("img");
										String linkhref = bannerJson.optString("url");
										bb.setImgsrc(imgstr);
										bb.setLinkhref(linkhref);
										// Each server entry replaces the default in the same slot
										// instead of being appended. This keeps bbList at exactly
										// five entries, matching defaultBanners and the five dots that
										// the modulo in getItem and onPageSelected relies on.
										bbList.remove(i);
										bbList.add(i, bb);
									}
									
								}
								// The adapter is created only after bbList is final, so the pages
								// it builds read the merged list; a JSON error before this line
								// leaves the pager without an adapter, which is why finally checks
								// for null.
								badapter = new BannerPageAdapter(
										getSupportFragmentManager());
								mBanner.setAdapter(badapter);
							}
						} catch (Exception e) {
							Log.e("OK", "wenti");
							e.printStackTrace();
						} finally {
							if (badapter != null) {
								badapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the pager still gets an adapter, showing the five default
						// banners.
						badapter = new BannerPageAdapter(
								getSupportFragmentManager());
						mBanner.setAdapter(badapter);
					}
				});
	}

	private void initUI(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		ImageView iv_map=(ImageView) findViewById(R.id.iv_map);
		iv_map.setVisibility(View.VISIBLE);
		iv_map.setOnClickListener(this);
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(res.getString(R.string.str_venues_list));
		//列表筛选栏
		ll_filter=(LinearLayout) findViewById(R.id.ll_filter);
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_area=(TextView) findViewById(R.id.tv_area);
		tv_order=(TextView) findViewById(R.id.tv_order);
		
		tv_type.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		
		//列表信息
		ptrlv_coach=(ChiPullToRefreshListView) findViewById(R.id.ptrlv_coach);	
		// The inner ListView carries the footer, empty view, adapter and item clicks.
		mLV_coach=ptrlv_coach.getRefreshableView();
		
		loadingView=createLoadingView();
		View emptyView=inflater.inflate(R.layout.empty_view, null);
		TextView tv_empty=(TextView) emptyView.findViewById(R.id.tv_empty);
		tv_empty.setText(res.getString(R.string.no_data));
		ImageView iv_empty=(ImageView) emptyView.findViewById(R.id.iv_empty);
		iv_empty.setImageResource(R.drawable.flow_nodata);

		// The footer created by createLoadingView sits after the venue rows, so its position is
		// one past the last row.
		mLV_coach.setEmptyView(emptyView);
		mLV_coach.addFooterView(loadingView);
		adapter = new ListAdapter();
		mLV_coach.setAdapter(adapter);
		//默认显示该项目运动类型
		tv_type.setText(SportPrejctController.queryAreaByProjectId(projectId));
		
		//banner初始化
		mRG_banner = (RadioGroup) findViewById(R.id.rg_banner);
		mBanner = (ViewPager) findViewById(R.id.vp_banner);
		
		mBanner.setOnPageChangeListener(new BannerPageChangeListener());
		mBanner.setOnTouchListener(new BannerTouchListener());
		setPull2RefreshListener();
		setlistItemClickListener();
		// Nothing else loads the first page: entering the refreshing state is what leads to
		// onRefresh and loadData(false).
		ptrlv_coach.setRefreshing();
	}
	/**
	 * Builds the list footer: a spinner and a text label in one row, with the text size converted
	 * with px2sp and dimensions rounded to whole pixels by adding 0.5 before the int cast.
	 */
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(this);
		loadingTv.setTextSize(DensityUtils.px2sp(this,
				res.getDimension(R.dimen.loadingTextViewSize)));

		loadingPb = new ProgressBar(this);

		// Must follow the creation of loadingTv and loadingPb, because it sets both.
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
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (res
						.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}
	/**
	 * 设置下拉刷新事件监听
	 */
	private void setPull2RefreshListener() {
		// listview监听
		ptrlv_coach.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State event, Mode direction) {
				// Updates the header's last-updated label with the current date and time on each
				// pull event.
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			}
		});
		ptrlv_coach.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While more pages may exist, the footer swaps to the dontLoading text with its
				// spinner hidden; the reload itself always restarts at page 1.
				if (!isloadingEnd)
					dontLoading();
				loadData(false);
			}
		});
		ptrlv_coach.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Load-more is skipped during any request and after the last page; loading() also
				// guards with isloading.
				if (!isRefresh && !isloadingEnd) {
					loading();
				}
			}
		});

	}
	/**
	 * mLV_coach item点击响应事件
	 */
	private void setlistItemClickListener() {
		mLV_coach.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Treats position as one more than the index in venueList (see position - 1
				// below); with 10 venues, position 11 is the footer, so tapping it starts the next
				// page instead of opening a venue.
				if (position > venueList.size()) {
					if (!isloadingEnd && !isRefresh)
						loading();
					return;
				} else {
					// Clears any pull-to-refresh state before opening the detail screen for the
					// tapped venue's id.
					ptrlv_coach.onRefreshComplete();
					Intent intent = new Intent();
					intent.putExtra("uid", venueList.get(position - 1)
							.getId());
					intent.setClass(mContext,
							VenueInfoActivity.class);
					startActivity(intent);
				}

			}
		});
	}
	/**
	 * Builds the popup for whichever filter label was tapped, full screen width and 500 px tall,
	 * and drops it below the filter bar; each tap creates a new window.
	 */
	private void showPopupWindow(int id){
		View layout = null;
		switch (id) {
		case R.id.tv_type:
			layout = getTypeLayout();
			break;
		case R.id.tv_area:
			layout = getAreaLayout();
			break;
		case R.id.tv_order:
			layout = getOrderLayout();
			break;
		default:
			break;
		}
		int screenwidth = ScreenUtils.getScreenWidth(mContext);
		int height = 500;
		mFilterPopupWindow = new PopupWindow(layout, screenwidth, height,
				true);
		// A background drawable is set so that touches outside the window dismiss it.
		mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		// Every dismissal, by outside touch or by a selection, turns all three arrows back down.
		mFilterPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				tv_type.setCompoundDrawablesWithIntrinsicBounds(
						null, null, res.getDrawable(R.drawable.ic_down), null);
				tv_area.setCompoundDrawablesWithIntrinsicBounds(
						null, null, res.getDrawable(R.drawable.ic_down), null);
				tv_order.setCompoundDrawablesWithIntrinsicBounds(
						null, null, res.getDrawable(R.drawable.ic_down), null);
			}
		});
		mFilterPopupWindow.showAsDropDown(ll_filter);
	
	}
	private View getTypeLayout(){
		// Points this label's arrow up while the popup is open; the adapter is rebuilt each time
		// and highlights type_pos.
		tv_type.setCompoundDrawablesWithIntrinsicBounds(
				null, null, res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_type_filter = (ListView) layout.findViewById(R.id.lv_filter);
		TypeFilterAdapter adapter = new TypeFilterAdapter(projectList, mContext);
		lv_type_filter.setAdapter(adapter);
		adapter.setPos(type_pos);
		adapter.notifyDataSetChanged();
		lv_type_filter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A selection stores the project's id as the ctype filter and its name as the
				// label, then reloads page 1.
				SprortProject sp=projectList.get(position);
				type_pos=position;
				ctype=sp.getProjectId();
				tv_type.setText(sp.getProjectName());
				popupItemSelected();
			}
		});
		return layout;
		
	}
	private View getAreaLayout(){
		tv_area.setCompoundDrawablesWithIntrinsicBounds(
				null, null, res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_area_filter = (ListView) layout.findViewById(R.id.lv_filter);
		AreaFilterAdapter adapter = new AreaFilterAdapter(areaList, mContext);
		lv_area_filter.setAdapter(adapter);
		adapter.setPos(area_pos);
		adapter.notifyDataSetChanged();
		lv_area_filter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing index 0 sets area to the placeholder's empty id, which drops the area
				// filter.
				area_pos=position;
				AreaDao areaDao=areaList.get(position);
				area=areaDao.getArea_id();
				tv_area.setText(areaDao.getArea());
				
				popupItemSelected();
			}
		});
		return layout;
		
	}
	private View getOrderLayout(){
		tv_order.setCompoundDrawablesWithIntrinsicBounds(
				null, null, res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_order_filter = (ListView) layout.findViewById(R.id.lv_filter);
		OrderFilterAdapter adapter = new OrderFilterAdapter(orderList, mContext);
		lv_order_filter.setAdapter(adapter);
		adapter.setPos(order_pos);
		adapter.notifyDataSetChanged();
		lv_order_filter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each sort position sets both the sort field and the rank flag; choosing position
				// 2 sends order="price" with rank="1". Any other position leaves order and rank
				// unchanged while still updating the label.
				order_pos=position;
				switch (position) {
				case 0:
					rank="0";
					order="";
					break;
				case 1:
					rank="1";
					order="geohash";
					break;
				case 2:
					rank="1";
					order="price";
					break;
				case 3:
					rank="0";
					order="cp_praisestar";
					break;
				case 4:
					rank="0";
					order="cp_ordernum";
					break;

				default:
					break;
				}
				tv_order.setText(orderList.get(position));
				popupItemSelected();
			}
		});
		return layout;
	}
	
	private void popupItemSelected(){
		// Dismissing triggers the dismiss listener, which also resets the arrows; the list is then
		// reloaded from page 1 with the new filters.
		mFilterPopupWindow.dismiss();
		tv_type.setCompoundDrawablesWithIntrinsicBounds(
				null, null,  res.getDrawable(R.drawable.ic_down), null);
		tv_area.setCompoundDrawablesWithIntrinsicBounds(
				null, null,  res.getDrawable(R.drawable.ic_down), null);
		tv_order.setCompoundDrawablesWithIntrinsicBounds(
				null, null,  res.getDrawable(R.drawable.ic_down), null);
		/**获取列表信息**/
		loadData(false);
	}
	
	
	
	/**
	 * 获取列表信息
	 * @param loadmore
	 */
	private void loadData(final boolean loadmore) {
		// Set before the request so footer taps and end-of-list events do not start a load-more
		// while this one runs.
		isRefresh = true;
		
		//请求地址
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_GET_COACH_OR_VENUE_LIST;
		//参数
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("type", "p");
		params.put("ctype", ctype);
		params.put("city", city_id);
		params.put("area", area);
		params.put("order", order);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("rank", rank);
		params.put("place", "list");
		// The page moves before the request and moves back on failure: after page 2, a load-more
		// sends page 3, and a failure returns page to 2.
		if (loadmore) {
			page++;
		} else {
			page = 1;
		}
		params.put("page", page + "");
		// Captured per request; a filter change made while page 2 is loading makes the older reply
		// stale, so its rows never mix with the new list.
		final int seq = ++requestSeq;
		
		//请求
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A stale reply returns before touching any flag; the newer request's
						// handler resets isRefresh and isloading.
						if (seq != requestSeq) {
							return;
						}
						isRefresh = false;
						isloading = false;
						String result = new String(responseBody);
						Gson gson = new Gson();
						// A page-1 reply clears the rows before parsing, so the list ends up empty
						// if the body cannot be parsed.
						if (!loadmore) {
							venueList.clear();
						}
						try {
							JSONObject jsonresult = new JSONObject(result);
							if (jsonresult != null) {
								if (jsonresult.getString("code").equals("0")) {
									JSONObject json = jsonresult.optJSONObject(
											"result");

									if (json != null) {
										int number = Integer.valueOf(json
												.optString("number"));
										int pageSize = Integer.valueOf(json
												.optString("pagesize"));
										// Marks the end once the total fits in the pages loaded:
										// with number 25 and pagesize 10, page 2 gives 25 <= 20,
										// false, and page 3 gives 25 <= 30, true.
										isloadingEnd = number <= page * pageSize ? true
												: false;
										Log.e("more" + page + "---->",
												isloadingEnd + "");
										JSONArray infoarray = json
												.optJSONArray("inforow");
										if (infoarray != null) {
											// Gson maps each row object in inforow to a VenueBean
											// field by field.
											ArrayList<VenueBean> tempList = gson
													.fromJson(infoarray
															.toString(),
															new TypeToken<ArrayList<VenueBean>>() {
															}.getType());
											venueList.addAll(tempList);
										}
									}
								} else {
									// A non-"0" code shows the server's message and leaves the
									// list as cleared or appended above.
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
							// Runs after success and JSON errors alike: clears the footer, ends
							// the refresh indicator and redraws the rows.
							loadingEnd();
							onRefreshComplete();
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// As in onSuccess, a reply to a superseded request changes nothing.
						if (seq != requestSeq) {
							return;
						}
						if (loadmore) {
							page--;
						}
						isRefresh = false;
						isloading = false;
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(R.string.loadFail));
						loadingEnd();
						onRefreshComplete();
					}
				});
	}
	
	public void onRefreshComplete() {
		// Ends the pull-to-refresh state 100 ms later through a post on the list view instead of
		// at once.
		ptrlv_coach.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptrlv_coach.onRefreshComplete();
			}
		}, 100);
	}
	
	private void dontLoading() {

		// Footer state for a pull-to-refresh: spinner hidden and the dontLoading text shown.
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	private synchronized void loading() {
		// isloading stays true until a current response handler clears it, so repeated end-of-list
		// events send only one page request.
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

	private void loadingEnd() {
		// Leaves the footer blank and without a click listener; item clicks on the footer position
		// are still handled by the list's item listener.
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}
	
	private void toMapLayout(){
		Intent  intent=new Intent();
		intent.setClass(mContext, LocationMapActivity.class);
		intent.putExtra("cityId", city_id);
		intent.putExtra("ctype", ctype);
		// The ArrayList goes in as a Serializable extra, so each VenueBean must be serializable
		// when the intent is written.
		intent.putExtra("data", venueList);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// Routes the back and map buttons and the three filter labels, which all share this
		// listener.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_map:
			toMapLayout();
			break;
		case R.id.tv_type:
			showPopupWindow(R.id.tv_type);
			break;
		case R.id.tv_area:
			showPopupWindow(R.id.tv_area);
			break;
		case R.id.tv_order:
			showPopupWindow(R.id.tv_order);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 图片广告状态指示圆点
	 * 
	 * 
	 */
	class BannerPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int i, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Maps the virtual page to its dot: page 12 gives 12 % 5 = 2, checking radio2.
			mRG_banner.check(rbresid[arg0 % rbresid.length]);
		}
	}
	/**
	 * BannerPageAdapter 图片循环适配器
	 * 
	 */
	class BannerPageAdapter extends FragmentPagerAdapter {
		public BannerPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Virtual page 7 shows bbList slot 2; the list size, not getCount, sets the period of
			// the loop.
			Fragment_banner fbanner = new Fragment_banner();
			fbanner.setimgID(bbList.get(position % bbList.size()));
			return fbanner;
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter looks fragments up by this id, so pages five apart reuse the
			// same fragment instead of calling getItem again.
			return position % bbList.size();
		}

		@Override
		public int getCount() {
			// A very large count lets the forward auto-advance and swipes continue without
			// reaching the last page.
			return 100000000;
		}

	}
	class BannerTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch pauses auto-scroll; releasing or cancelling restarts the full 5 s delay.
			// Returning false leaves the swipe to the ViewPager.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 0
				mBanner.removeCallbacks(action);
				break;
			case MotionEvent.ACTION_MOVE:// 2
				break;
			case MotionEvent.ACTION_UP:// 1
			case MotionEvent.ACTION_CANCEL:// 3
				mBanner.removeCallbacks(action);
				autoscroll();
				break;
			default:
				break;
			}
			return false;
		}

	}
	class ListAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Row count covers only venues; the footer and empty view are supplied by the ListView
			// itself.
			return venueList == null ? 0 : venueList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag, so every field below is reset on
			// each bind to avoid values left over from another venue.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_venue_layout, null);
				holder.iv_venue_pic = (ImageView) convertView
						.findViewById(R.id.iv_venue_pic);
				holder.tv_venue_name = (TextView) convertView
						.findViewById(R.id.tv_venue_name);
				holder.tv_venue_addres = (TextView) convertView
						.findViewById(R.id.tv_venue_addres);
				holder.tv_venue_distance = (TextView) convertView
						.findViewById(R.id.tv_venue_distance);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_old_price = (TextView) convertView
						.findViewById(R.id.tv_old_price);
				holder.tv_order_number = (TextView) convertView
						.findViewById(R.id.tv_order_number);
				holder.tv_praise_star = (TextView) convertView
						.findViewById(R.id.tv_praise_star);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VenueBean bean = venueList.get(position);

			
			String headimg=bean.getHeadimg();
			// An empty or "null" image path falls back to a fixed server image so a recycled row
			// never keeps the previous picture.
			if (!TextUtils.isEmpty(headimg)&&!"null".equals(headimg)) {
				ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST
						+ bean.getHeadimg(), holder.iv_venue_pic, 0);
			}else {
				ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST
						+ "/html/uploads/bbs/image/20150710/20150710175227_12157.png", holder.iv_venue_pic, 0);
			}
			holder.tv_venue_name.setText(bean.getNickname());
			// 场馆地址
			String area = "";
			// The area id is resolved to a name through the local area table; an empty id or an
			// empty result leaves the address blank.
			if (!TextUtils.isEmpty(bean.getArea())) {
				area = AreaController.queryAreaByAreaId(bean.getArea());
			}
			if (!TextUtils.isEmpty(area)) {
				holder.tv_venue_addres.setText("【" + area + "】");

			} else {
				holder.tv_venue_addres.setText("");
			}
			// 价格
			
			if (!TextUtils.isEmpty(bean.getPrice())&&!"0.00".equals(bean.getPrice())) {
				holder.tv_price.setText("￥"+bean.getPrice()+"起");
			}else {
				holder.tv_price.setText("暂无报价");
			}

			// 原价
			holder.tv_old_price.getPaint().setFlags(
					holder.tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			// The original price is hidden when it is empty or "0.00" and shown with the currency
			// sign otherwise.
			if ("0.00".equals(bean.getOprice())||TextUtils.isEmpty(bean.getOprice())) {
				holder.tv_old_price.setVisibility(View.GONE);
			} else {
				holder.tv_old_price.setVisibility(View.VISIBLE);
				holder.tv_old_price.setText("￥" +bean.getOprice());
			}

			// 订单数量
			if (!TextUtils.isEmpty(bean.getCp_ordernum())) {
				holder.tv_order_number.setText("订单量："
						+ bean.getCp_ordernum());
			}else {
				holder.tv_order_number.setText("订单量："+0);
			}
			// 好评数
			if (!TextUtils.isEmpty(bean.getCp_praisestar())) {
				
				holder.tv_praise_star.setText("好评数：" + bean.getCp_praisestar());
			}else {
				holder.tv_praise_star.setText("好评数：0");
			}
			// 场馆距离，格式处理
			if(!TextUtils.isEmpty(bean.getLat())&&!TextUtils.isEmpty(bean.getLng())
					&&!"null".equals(bean.getLat())&&!"null".equals(bean.getLng())){
				LatLng venueLatLng = new LatLng(Double.valueOf(bean.getLat()),
						Double.valueOf(bean.getLng()));
				double dis = DistanceUtil.getDistance(myLatLng, venueLatLng);
				String distance = MapUtil.distance((int) dis);
				holder.tv_venue_distance.setText(distance);
			}else {
				holder.tv_venue_distance.setText("");
			}

			return convertView;
		}

	}

	/**
	 * Cached row views, stored as each row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		ImageView iv_venue_pic;
		TextView tv_venue_name, tv_venue_addres, tv_venue_distance, tv_price,
				tv_old_price, tv_order_number, tv_praise_star;
	}
}
