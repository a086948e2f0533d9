/*
 * Shows a paged list of coaches, filtered by sport type, area and sort order, under a banner
 * header that scrolls by itself. onCreate runs initData, initBanner and initUI, then
 * loadData(false). initData reads the intent extras, the stored location and the filter lists, and
 * starts the banner request. That request's handlers read bbList and mBanner, which initBanner and
 * initUI set later in onCreate. Each filter popup writes its part of the shared request state
 * (ctype, area, order, rank) and reloads page 1 through popupItemSelected. A tap on the list
 * footer fetches the next page through loading(), and loadSeq lets only the newest request's
 * response change coachList and the footer.
 */
package com.prilavex;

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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.activitys.CoachDetailActivity;
import com.prilavex.adapter.AreaFilterAdapter;
import com.prilavex.adapter.OrderFilterAdapter;
import com.prilavex.adapter.TypeFilterAdapter;
import com.prilavex.beans.BannerBean;
import com.prilavex.beans.CoachBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.SportPrejctController;
import com.prilavex.fragments.Fragment_banner;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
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
 * 教练列表
 * 
 */
public class CoachListTestActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;

	private Resources res;

	private LayoutInflater inflater;

	private TextView tv_type;

	private TextView tv_area;

	private TextView tv_order;

	private TextView loadingTv;

	private ProgressBar loadingPb;

	private ListView listview;

	private ViewPager mBanner;

	private RadioGroup mRG_banner;

	/**
	 * Rows shown by myadapter. A page-1 response clears it and a load-more response appends to it.
	 * List positions are offset by one because of the banner header.
	 */
	private ArrayList<CoachBean> coachList = new ArrayList<CoachBean>();

	/**
	 * A new popup is built on every showPopupWindow call. popupItemSelected dismisses whichever
	 * one this field last points to.
	 */
	private PopupWindow mFilterPopupWindow;

	private LinearLayout ll_filter;

	/**
	 * Index into projectList that is highlighted in the type popup. initData derives it from the
	 * database id, so a project with id 3 is highlighted at index 2.
	 */
	private int type_pos = 0;

	private int order_pos = 0;

	/**
	 * Index into areaList, where index 0 is the all-areas row that initData inserts, so 0 means no
	 * area filter.
	 */
	private int area_pos = 0;

	private ArrayList<SprortProject> projectList;

	private ArrayList<AreaDao> areaList;

	private ArrayList<String> orderList = new ArrayList<String>();

	/**
	 * Sent as "ctype". It starts as the intent's projectId and is replaced by the id of the
	 * project picked in the type popup.
	 */
	private String ctype = "";

	/**
	 * Sent as "area". It is the chosen AreaDao's area_id, which is the empty string for the
	 * all-areas row.
	 */
	private String area = "";

	private String order = "";

	private String lat;

	private String lng;

	private String projectId;

	private String city_id;

	/**
	 * Sent together with order. getOrderLayout always sets both at once, so they change as a pair.
	 */
	private String rank = "0";

	/**
	 * 1-based page number. It resets to 1 on fresh loads, goes up by one on load-more and is
	 * stepped back when a load-more fails.
	 */
	private int page = 1;
	/**
	 * Increases with every list request, and each handler keeps its own value. Example: a refresh
	 * sends seq 3, then a filter change sends seq 4; when response 3 arrives, 3 != 4 and it is
	 * ignored.
	 */
	private int loadSeq;

	private boolean isRefresh;// 是否下拉刷新

	private boolean isloading; // 是否正在加载，用来控制上拉加载时防止多次重复加载

	private boolean isloadingEnd;// 上拉加载是否结束

	private myadapter myadapter;

	/**
	 * Stays null until the banner request succeeds or fails, because getAdverData creates it in
	 * its handlers.
	 */
	private BannerPageAdapter badapter;

	private ArrayList<BannerBean> bbList;// Banner图片组

	private View loadingView;

	/**
	 * Each of the five slots holds the same decoded bitmap.
	 */
	private Bitmap[] defaultBanners = new Bitmap[5];

	/**
	 * Five indicator radio ids, one per banner slot. onPageSelected maps a page to one of them by
	 * modulo.
	 */
	private int[] rbresid = { R.id.radio0, R.id.radio1, R.id.radio2,
			R.id.radio3, R.id.radio4, };

	/**
	 * Restarts auto-scroll whenever the activity returns to the foreground. onStop cancels it, so
	 * the two calls stay paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		autoscroll();
	}

	@Override
	public void onStop() {
		super.onStop();
		// action re-posts itself, so it keeps running every 5 seconds until it is removed here.
		mBanner.removeCallbacks(action);
	}

	/**
	 * The order of steps matters. initUI reads projectId, which initData sets, and loadData's
	 * handler touches myadapter and the footer views, which initUI creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_list_test);
		mContext = this;
		res = getResources();
		inflater = getLayoutInflater();
		initData();
		initBanner();
		initUI();

		// The first load asks for page 1, using the project from the intent and the default area
		// and order.
		loadData(false);
	}

	// 初始化Banner视图
	private void initBanner() {
		// Fills bbList with five default entries before any ad data arrives. Later, the banner
		// response overwrites these entries in place.
		bbList = new ArrayList<BannerBean>();
		
			// One decoded bitmap is shared by all five default slots and by defaultBanners.
			InputStream is = res.openRawResource(R.drawable.default_banner);
			// BitmapFactory.decodeStream returns null when decoding fails, and then every slot
			// holds null.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Five slots match the five radio ids in rbresid and the cap on ads in getAdverData.
			for (int i = 0; i < 5; i++) {
				defaultBanners[i] = bitmap;
				BannerBean bb = new BannerBean();
				bb.setImgbm(bitmap);
				bbList.add(bb);
			}
		
	}

	// 每隔5秒触发一次滑动处理
	private void autoscroll() {
		// mBanner is only set in initUI, so this guards calls made before it exists.
		if (null != mBanner) {
			// Removing before posting keeps a single pending runnable, so repeated calls from
			// onResume and touch-up never make the banner advance twice per interval.
			mBanner.removeCallbacks(action);
			mBanner.postDelayed(action, 5000);
		}
	}

	/**
	 * Moves the banner forward one page with animation, then schedules itself again after 5000 ms.
	 * This forms a loop that only removeCallbacks ends.
	 */
	private Runnable action = new Runnable() {
		@Override
		public void run() {
			int currentItem = mBanner.getCurrentItem();
			// Because getCount is 100000000, the incremented index practically never reaches the
			// end; at one page per 5 seconds that is far longer than any session.
			mBanner.setCurrentItem(++currentItem, true);
			mBanner.postDelayed(action, 5000);
		}
	};

	// 初始化数据
	private void initData() {
		// Location is read from shared preferences and sent unchanged as "lat" and "lng" on each
		// list request.
		lat = SharedPreUtils.getString("lat");
		lng = SharedPreUtils.getString("lng");
		String[] stringArray = res.getStringArray(R.array.order_array);
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		// Example: if the query returns 3, type_pos becomes 2. This assumes the list order in
		// projectList follows those ids starting at 1.
		int id = SportPrejctController.queryIDByProjectId(projectId);
		type_pos = id - 1;
		ctype = projectId;
		city_id = intent.getStringExtra("city_id");
		orderList.clear();
		// Index i here is the position that getOrderLayout's switch turns into a rank/order pair.
		for (int i = 0; i < stringArray.length; i++) {
			orderList.add(stringArray[i]);
		}
		projectList = SportPrejctController.queryAll();
		areaList = new ArrayList<AreaDao>();
		areaList.clear();
		ArrayList<AreaDao> qareaList = AreaController.queryByCityId(city_id);
		areaList.addAll(qareaList);

		// Inserted at index 0 with an empty area_id, so choosing it sends area "" and the city's
		// real areas start at index 1.
		AreaDao areaDao = new AreaDao();
		areaDao.setArea("所有区域");
		areaDao.setArea_id("");
		areaList.add(0, areaDao);
		// Started here, before initBanner; its callback runs later on the main thread, after
		// onCreate has set bbList and mBanner.
		getAdverData();

	}

	/**
	 * Posts cityid and device. On a success response with code "0", each entry of result.inforow
	 * replaces the default BannerBean at the same index with its img and url. Either outcome then
	 * sets a fresh BannerPageAdapter on mBanner.
	 */
	private void getAdverData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_INADVER;
		RequestParams params = new RequestParams();
		params.put("cityid", city_id);
		params.put("device", "android");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (null != Info) {
								// Any code other than "0" keeps the default bitmaps but still sets
								// the adapter below.
								if (Info.getString("code").equals("0")) {
									JSONArray jsonArray = Info.getJSONObject(
											"result").getJSONArray("inforow");
									// Bounded by both sizes. Example: 3 ads replace slots 0–2 and
									// slots 3–4 keep the default bitmap; 8 ads replace only the
									// first 5.
									for (int i = 0; i < jsonArray.length() && i < bbList.size(); i++) {
										BannerBean bb = new BannerBean();
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										bb.setImgsrc(jsonObject.optString("img"));
										bb.setLinkhref(jsonObject
												.optString("url"));
										// Removing and re-adding at i keeps bbList at five
										// entries, so the modulo in BannerPageAdapter keeps the
										// same cycle length.
										bbList.remove(i);
										bbList.add(i, bb);
									}
								}
								// The banner gets an adapter here, after a response has been
								// parsed, or in onFailure over the defaults. Before that, the
								// pager shows nothing.
								badapter = new BannerPageAdapter(
										getSupportFragmentManager());
								mBanner.setAdapter(badapter);
							}
						} catch (Exception e) {
							// Any exception, including a missing "result" or "inforow" key, lands
							// here and is logged.
							Log.e("ok", "wenti");
							e.printStackTrace();
						} finally {
							// badapter may still be null if parsing threw before the adapter was
							// created, hence the check.
							if (null != badapter) {
								badapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a network failure, the pager gets an adapter over the five default
						// entries.
						badapter = new BannerPageAdapter(
								getSupportFragmentManager());
						mBanner.setAdapter(badapter);
					}
				});
	}

	/**
	 * Presents bbList as an almost endless pager by mapping every position onto it by modulo.
	 * getItem builds a new Fragment_banner for the entry at position % size; for example, position
	 * 12 with five entries shows entry 2.
	 */
	class BannerPageAdapter extends FragmentPagerAdapter {

		public BannerPageAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			Fragment_banner banner = new Fragment_banner();
			banner.setimgID(bbList.get(position % bbList.size()));
			return banner;
		}

		/**
		 * Ids repeat every bbList.size() positions, so positions 2 and 7 both get id 2.
		 * FragmentPagerAdapter tags its fragments by this id, so those positions can share one
		 * fragment.
		 */
		@Override
		public long getItemId(int position) {
			return position % bbList.size();
		}

		/**
		 * A huge count makes the pager feel endless to the right. The pager starts at item 0, so
		 * there is nothing to its left.
		 */
		@Override
		public int getCount() {
			return 100000000;
		}
	}

	class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps the dot indicator in step with the page. Example: page 13 gives 13 % 5 = 3, so
		 * radio3 is checked.
		 */
		@Override
		public void onPageSelected(int position) {
			mRG_banner.check(rbresid[position % rbresid.length]);
		}
	}

	/**
	 * Pauses auto-scroll while a finger is on the banner. On release or cancel it restarts with a
	 * full 5-second delay.
	 */
	class BannerTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 删除handler任务队列
				mBanner.removeCallbacks(action);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBanner.removeCallbacks(action);
				autoscroll();
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the ViewPager still handles the
			// swipe itself.
			return false;
		}
	}

	// 初始化UI
	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(res.getString(R.string.str_coach_list));

		ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_order = (TextView) findViewById(R.id.tv_order);

		listview = (ListView) findViewById(R.id.mylistview);
		myadapter = new myadapter();
		View inflate = inflater.inflate(R.layout.mybanner, null);
		mBanner = (ViewPager) inflate.findViewById(R.id.vp_banner);
		mRG_banner = (RadioGroup) inflate.findViewById(R.id.rg_banner);

		// The header occupies list position 0. Coach i therefore sits at position i + 1, and the
		// footer at coachList.size() + 1.
		listview.addHeaderView(inflate);
		listview.setAdapter(myadapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 头部（Banner）与底部（加载更多）不是教练
				if (position < 1 || position > coachList.size()) {
					// Example with 10 coaches: positions 1–10 open details, and position 11 is the
					// footer. It starts a load-more only while more pages remain and no refresh is
					// in flight.
					if (position > coachList.size() && !isloadingEnd && !isRefresh) {
						loading();
					}
					return;
				}
				Intent intent = new Intent();
				// 列表有一个Banner头部，位置需减一
				intent.putExtra("uid", coachList.get(position - 1).getId());
				intent.setClass(mContext, CoachDetailActivity.class);
				startActivity(intent);

			}
		});

		tv_type.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_order.setOnClickListener(this);

		// The footer's text and spinner are switched by loading, loadingReady, dontLoading and
		// loadingEnd.
		loadingView = createLoadingView();
		listview.addFooterView(loadingView);
		View emptyView = inflater.inflate(R.layout.empty_view, null);
		TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);
		tv_empty.setText(res.getString(R.string.no_data));
		ImageView iv_empty = (ImageView) emptyView.findViewById(R.id.iv_empty);
		iv_empty.setImageResource(R.drawable.flow_nodata);
		// The type label starts as the name of the intent's project.
		tv_type.setText(SportPrejctController.queryAreaByProjectId(projectId));
		mBanner.setOnPageChangeListener(new BannerPageChangeListener());
		mBanner.setOnTouchListener(new BannerTouchListener());
	}

	/**
	 * Builds the list footer as a spinner followed by a text line, centred, with a height taken
	 * from a dimension. It starts in the ready state set by loadingReady.
	 */
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(this);
		// TextView.setTextSize(float) takes sp, so the pixel dimension is converted before use.
		loadingTv.setTextSize(DensityUtils.px2sp(this,
				res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(this);
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pBparams.setMargins(0, 0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
				0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (res
				.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}

	// 显示筛选项列表
	private void showPopupWindow(int id) {
		// The layout builders called below also flip their label's arrow to point up. The popup
		// spans the screen width, is 500 px tall, and drops below the filter bar.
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
		}
		int screenwidth = ScreenUtils.getScreenWidth(mContext);
		int height = 500;
		mFilterPopupWindow = new PopupWindow(layout, screenwidth, height, true);
		// Giving the popup a background, even a transparent one, lets outside touches and the back
		// key dismiss it on older platform versions.
		mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mFilterPopupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
		mFilterPopupWindow.setFocusable(true);

		// However the popup closes, all three arrows are reset to point down.
		mFilterPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						tv_type.setCompoundDrawablesWithIntrinsicBounds(null,
								null, res.getDrawable(R.drawable.ic_down), null);
						tv_area.setCompoundDrawablesWithIntrinsicBounds(null,
								null, res.getDrawable(R.drawable.ic_down), null);
						tv_order.setCompoundDrawablesWithIntrinsicBounds(null,
								null, res.getDrawable(R.drawable.ic_down), null);
					}
				});
		mFilterPopupWindow.showAsDropDown(ll_filter);
	}

	// 运动类型筛选菜单
	private View getTypeLayout() {
		// Builds the type list with the current type_pos highlighted. A pick stores the index,
		// sets ctype to that project's id, relabels tv_type and reloads.
		tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_type_filter = (ListView) layout.findViewById(R.id.lv_filter);
		TypeFilterAdapter adapter = new TypeFilterAdapter(projectList, mContext);
		lv_type_filter.setAdapter(adapter);
		adapter.setPos(type_pos);
		adapter.notifyDataSetChanged();
		lv_type_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				SprortProject sp = projectList.get(position);
				type_pos = position;
				ctype = sp.getProjectId();
				tv_type.setText(sp.getProjectName());
				popupItemSelected();
			}
		});
		return layout;
	}

	// 区域筛选菜单
	private View getAreaLayout() {
		// Builds the area list. Picking index 0 sets area to "", which drops the area filter from
		// the next request.
		tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_area_filter = (ListView) layout.findViewById(R.id.lv_filter);
		AreaFilterAdapter adapter = new AreaFilterAdapter(areaList, mContext);
		lv_area_filter.setAdapter(adapter);
		adapter.setPos(area_pos);
		adapter.notifyDataSetChanged();
		lv_area_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				area_pos = position;
				AreaDao areaDao = areaList.get(position);
				area = areaDao.getArea_id();
				tv_area.setText(areaDao.getArea());
				popupItemSelected();
			}
		});
		return layout;
	}

	// 排序筛选菜单
	private View getOrderLayout() {
		// Builds the sort list. A pick maps its position to a rank/order pair; for example,
		// position 2 gives rank "1" and order "price", and position 0 gives rank "0" with no
		// order. A position above 4 leaves rank and order as they were.
		tv_order.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_order_filter = (ListView) layout
				.findViewById(R.id.lv_filter);

		OrderFilterAdapter adapter = new OrderFilterAdapter(orderList, mContext);
		lv_order_filter.setAdapter(adapter);
		adapter.setPos(order_pos);
		adapter.notifyDataSetChanged();

		lv_order_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				order_pos = position;
				switch (position) {
				case 0:
					rank = "0";
					order = "";
					break;
				case 1:
					rank = "1";
					order = "geohash";
					break;
				case 2:
					rank = "1";
					order = "price";
					break;
				case 3:
					rank = "0";
					order = "cp_praisestar";
					break;
				case 4:
					rank = "0";
					order = "cp_ordernum";
				}
				tv_order.setText(orderList.get(position));
				popupItemSelected();
			}
		});
		return layout;
	}

	// 选中后关闭PopugWindw，并使图标回到初始状态
	private void popupItemSelected() {
		// Dismissing also fires the popup's onDismiss, which resets the same arrows.
		mFilterPopupWindow.dismiss();
		tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
		tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
		tv_order.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
		// While isRefresh is true, footer taps cannot start a load-more. Either response handler
		// clears it.
		isRefresh = true;
		loadData(false);
	}

	// 加载数据
	private void loadData(final boolean loadmore) {
		// Sends every current filter with the page number. A fresh load (loadmore false) resets
		// page to 1, and load-more moves to the next page.
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_COACH_OR_VENUE_LIST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("type", "c");
		params.put("ctype", ctype);
		params.put("city", city_id);
		params.put("area", area);
		params.put("order", order);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("rank", rank);
		params.put("place", "list");
		if (loadmore) {
			page++;
		} else {
			page = 1;
		}
		params.put("page", page + "");
		// Each handler compares its captured seq with loadSeq, so only the newest request's
		// response is applied.
		final int seq = ++loadSeq;
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A stale response is dropped without clearing the flags, because the
						// newer request's handler will clear them.
						if (seq != loadSeq) {
							return;
						}
						isRefresh = false;
						isloading = false;
						String string = new String(responseBody);
						Gson s = new Gson();
						// Clearing happens before parsing, so a page-1 response that fails to
						// parse leaves the list empty.
						if (!loadmore) {
							coachList.clear();
						}
						try {
							JSONObject jsonresult = new JSONObject(string);
							if (null != jsonresult) {
								if (jsonresult.getString("code").equals("0")) {
									JSONObject json = jsonresult
											.optJSONObject("result");
									if (null != json) {
										int number = Integer.valueOf(json
												.optString("number"));
										int pageSize = Integer.valueOf(json
												.optString("pagesize"));
										// The last page is reached once number <= page * pageSize.
										// Example: with 23 results and page size 10, page 2 gives
										// 23 <= 20, which is false, so more remain; page 3 gives
										// 23 <= 30, which is true.
										isloadingEnd = number <= (page * pageSize) ? true
												: false;
										Log.e("more" + page + "---->", isloadingEnd
												+ "");
										JSONArray infoarray = json
												.optJSONArray("inforow");
										// A missing or empty inforow adds no rows but still
										// updates isloadingEnd.
										if (null != infoarray
												&& infoarray.length() > 0) {
											// 将json数组转换为对象数组
											ArrayList<CoachBean> tempList = s
													.fromJson(
															infoarray.toString(),
															new TypeToken<ArrayList<CoachBean>>() {
															}.getType());
											coachList.addAll(tempList);
										}
									}
								} else {
									UIHelper.getInstance(mContext).ToastUtil(
											jsonresult.getString("message"));
								}
							}
						} catch (JSONException e) {
							if (null != e) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						} finally {
							// Runs on every path through this handler, so the list and the footer
							// text always reflect the latest state.
							myadapter.notifyDataSetChanged();
							if (isloadingEnd) {
								dontLoading();
							} else {
								loadingReady();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (seq != loadSeq) {
							return;
						}
						isloading = false;
						isRefresh = false;
						// Undoes the increment so the next load-more asks for the same page again.
						// Example: page moved from 2 to 3, the request failed, page returns to 2,
						// and the next tap requests 3.
						if (loadmore) {
							page--;
						}
						// A failed request keeps the rows, and shows the failure text.
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(R.string.loadFail));
						loadingEnd();
					}
				});
	}

	/**
	 * Binds each coachList row with the same rules as myadapter.
	 */
	class ListAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Counts only coaches. The ListView adds the header and footer around these rows
			// itself.
			return coachList == null ? 0 : coachList.size();
		}

		/**
		 * Reuses convertView and the ViewHolder stored in its tag, so findViewById runs only when
		 * a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.item_coach_layout, null);
				holder.coach_pic = (ImageView) convertView
						.findViewById(R.id.coach_pic);
				holder.tv_coach_name = (TextView) convertView
						.findViewById(R.id.tv_coach_name);
				holder.iv_coach_sex = (ImageView) convertView
						.findViewById(R.id.iv_coach_sex);
				holder.ratb_evaluation = (RatingBar) convertView
						.findViewById(R.id.ratb_evaluation);
				holder.signature = (TextView) convertView
						.findViewById(R.id.signature);
				holder.tv_order_num = (TextView) convertView
						.findViewById(R.id.tv_order_num);
				holder.tv_coach_type = (TextView) convertView
						.findViewById(R.id.tv_coach_type);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_old_price = (TextView) convertView
						.findViewById(R.id.tv_old_price);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CoachBean coachBean = coachList.get(position);
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST
					+ coachBean.getHeadimg(), holder.coach_pic, 0);
			holder.tv_coach_name.setText(coachBean.getNickname());
			// Only "1" picks the male icon; any other value, including null, picks the female one.
			if ("1".equals(coachBean.getSex())) {
				holder.iv_coach_sex.setImageResource(R.drawable.sex_man);
			} else {
				holder.iv_coach_sex.setImageResource(R.drawable.sex_woman);
			}
			if (!TextUtils.isEmpty(coachBean.getCp_praisestar())) {
				// Only the first character of the rating string is read. For example, "4.5" gives
				// 4 stars.
				Integer pstar = Integer.valueOf(coachBean.getCp_praisestar()
						.substring(0, 1));
				holder.ratb_evaluation.setRating(pstar);
			} else {
				holder.ratb_evaluation.setRating(0);
			}
			holder.signature.setText(coachBean.getM_signature());

			String cp_ordernum = coachBean.getCp_ordernum();
			// An empty value or the literal text "null" is shown as 0 orders.
			if (TextUtils.isEmpty(cp_ordernum) || "null".equals(cp_ordernum)) {
				holder.tv_order_num.setText(Html
						.fromHtml("订单量："
								+ "<font color=#ff0000> "
								+ 0
								+ " </font>"));
			} else {
				holder.tv_order_num.setText(Html
						.fromHtml("订单量："
								+ "<font color=#ff0000> "
								+ coachBean.getCp_ordernum()
								+ " </font>"));
			}
			String projectName = SportPrejctController
					.queryAreaByProjectId(coachBean.getC_myproject());
			if (!TextUtils.isEmpty(projectName)) {
				holder.tv_coach_type.setText(projectName);
				holder.tv_coach_type.setVisibility(View.VISIBLE);
			} else {
				holder.tv_coach_type.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(coachBean.getPrice())
					|| "0.00".equals(coachBean.getPrice())) {
				holder.tv_price.setText("暂无报价");
			} else {
				holder.tv_price.setText("￥" + coachBean.getPrice() + "元/时");
			}
			holder.tv_old_price.getPaint().setFlags(
					holder.tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			if ("0.00".equals(coachBean.getOprice())
					|| TextUtils.isEmpty(coachBean.getOprice())) {
				holder.tv_old_price.setVisibility(View.GONE);
			} else {
				holder.tv_old_price.setVisibility(View.VISIBLE);
				holder.tv_old_price.setText("￥" + coachBean.getOprice());
			}
			return convertView;
		}
	}

	/**
	 * The adapter set on the list. It renders coachList rows and is refreshed from loadData's
	 * success handler.
	 */
	class myadapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return coachList == null ? 0 : coachList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.item_coach_layout, null);
				holder.coach_pic = (ImageView) convertView
						.findViewById(R.id.coach_pic);
				holder.tv_coach_name = (TextView) convertView
						.findViewById(R.id.tv_coach_name);
				holder.iv_coach_sex = (ImageView) convertView
						.findViewById(R.id.iv_coach_sex);
				holder.ratb_evaluation = (RatingBar) convertView
						.findViewById(R.id.ratb_evaluation);
				holder.signature = (TextView) convertView
						.findViewById(R.id.signature);
				holder.tv_order_num = (TextView) convertView
						.findViewById(R.id.tv_order_num);
				holder.tv_coach_type = (TextView) convertView
						.findViewById(R.id.tv_coach_type);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_old_price = (TextView) convertView
						.findViewById(R.id.tv_old_price);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position is already header-free here, because the ListView wraps this adapter and
			// subtracts the header itself.
			CoachBean coachBean = coachList.get(position);
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST
					+ coachBean.getHeadimg(), holder.coach_pic, 0);
			holder.tv_coach_name.setText(coachBean.getNickname());
			if ("1".equals(coachBean.getSex())) {
				holder.iv_coach_sex.setImageResource(R.drawable.sex_man);
			} else {
				holder.iv_coach_sex.setImageResource(R.drawable.sex_woman);
			}
			if (!TextUtils.isEmpty(coachBean.getCp_praisestar())) {
				Integer pstar = Integer.valueOf(coachBean.getCp_praisestar()
						.substring(0, 1));
				holder.ratb_evaluation.setRating(pstar);
			} else {
				holder.ratb_evaluation.setRating(0);
			}
			holder.signature.setText(coachBean.getM_signature());

			String cp_ordernum = coachBean.getCp_ordernum();
			if (TextUtils.isEmpty(cp_ordernum) || "null".equals(cp_ordernum)) {
				holder.tv_order_num.setText(Html
						.fromHtml("订单量："
								+ "<font color=#ff0000> "
								+ 0
								+ " </font>"));
			} else {
				holder.tv_order_num.setText(Html
						.fromHtml("订单量："
								+ "<font color=#ff0000> "
								+ coachBean.getCp_ordernum()
								+ " </font>"));
			}
			String projectName = SportPrejctController
					.queryAreaByProjectId(coachBean.getC_myproject());
			if (!TextUtils.isEmpty(projectName)) {
				holder.tv_coach_type.setText(projectName);
				holder.tv_coach_type.setVisibility(View.VISIBLE);
			} else {
				holder.tv_coach_type.setVisibility(View.GONE);
			}

			// A missing price or "0.00" shows a placeholder instead of a price.
			if (TextUtils.isEmpty(coachBean.getPrice())
					|| "0.00".equals(coachBean.getPrice())) {
				holder.tv_price.setText("暂无报价");
			} else {
				holder.tv_price.setText("￥" + coachBean.getPrice() + "元/时");
			}
			// The strike-through flag is ORed in on every bind, so a recycled row always has it,
			// whatever row it last showed.
			holder.tv_old_price.getPaint().setFlags(
					holder.tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The old price row appears only when a non-zero old price is present.
			if ("0.00".equals(coachBean.getOprice())
					|| TextUtils.isEmpty(coachBean.getOprice())) {
				holder.tv_old_price.setVisibility(View.GONE);
			} else {
				holder.tv_old_price.setVisibility(View.VISIBLE);
				holder.tv_old_price.setText("￥" + coachBean.getOprice());
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's child views and is stored as the row's tag, so recycled rows skip the
	 * lookups.
	 */
	class ViewHolder {
		ImageView coach_pic;
		TextView tv_coach_name;
		TextView tv_price;
		TextView tv_old_price;
		ImageView iv_coach_sex;
		RatingBar ratb_evaluation;
		TextView signature;
		TextView tv_order_num;
		TextView tv_coach_type;
	}

	/**
	 * 降底部为loading状态，并开始加载更多
	 */
	private synchronized void loading() {
		// The isloading flag lets only one load-more run at a time. Either response handler clears
		// it, unless that response was stale.
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			loadData(true);
		}
	}

	/**
	 * 将底部置为可以加载更多的状态
	 */
	private void loadingReady() {
		// Ready state: the spinner is hidden and the text invites another load. It is used while
		// more pages remain.
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	/**
	 * 将底部置为不可加载更多的状态
	 */
	private void dontLoading() {
		// End state after the last page: the spinner is hidden and the text says nothing more can
		// load.
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	/**
	 * 将底部置为加载结束，不再加载更多的状态
	 */
	private void loadingEnd() {
		// Used after a failed request. It empties the footer text and hides the spinner.
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

	/**
	 * The back icon closes the screen, and each filter label opens its own popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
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
		}
	}

}
