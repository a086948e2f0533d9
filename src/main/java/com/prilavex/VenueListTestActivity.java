/*
 * Shows a server-backed list of CoachBean rows under a rotating banner header, with three popup
 * filters (type, area, order) above it. onCreate reads the intent and stored coordinates, builds
 * the filter choices, requests banner data, wires the views and loads page 1. Picking a filter
 * changes the shared request fields (ctype, area, order, rank) and reloads from page 1. Tapping
 * the footer loads the next page. The banner is a pager over five slots that advances every five
 * seconds while the activity is between onResume and onStop.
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
import com.prilavex.activitys.VenueInfoActivity;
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

public class VenueListTestActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_filter;// 筛选容器
	private PopupWindow mFilterPopupWindow;
	private TextView tv_type, tv_area, tv_order;
	private LayoutInflater inflater;
	private Resources res;
	private View loadingView;
	private Context mContext;
	private ProgressBar loadingPb;
	private TextView loadingTv;
	private ArrayList<SprortProject> projectList;
	private ArrayList<AreaDao> areaList;
	/**
	 * Selected index in each filter popup. It is handed to the popup adapter so the current choice
	 * is highlighted when the popup reopens.
	 */
	private int type_pos = 0;
	private int order_pos = 0;
	private int area_pos = 0;
	private ArrayList<String> orderList = new ArrayList<String>();
	private ListView listview;
	private ArrayList<CoachBean> coachList = new ArrayList<CoachBean>();
	/**
	 * Filter and sort values sent with every list request. An empty string means no filter or the
	 * default order.
	 */
	private String projectId;
	private String city_id;
	private String ctype = "";
	private String area = "";
	private String order = "";
	private String rank = "0";
	/**
	 * Current page, starting at 1. loadData resets it to 1 on a refresh, raises it for load-more,
	 * and lowers it again when a load-more request fails.
	 */
	private int page = 1;
	/**
	 * Incremented for every list request. A response is applied only if its captured number still
	 * equals this field, so a response from an older filter or page is dropped.
	 */
	private int loadSeq;
	private String lat, lng;
	private boolean isloading, isloadingEnd, isRefresh;// 是否加载中

	@Override
	public void onResume() {
		super.onResume();
		// mBanner is already set by initUI in onCreate, so the first resume starts the five-second
		// auto-advance. Later resumes restart it after onStop removed it.
		autoscroll();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops auto-advance while the activity is not visible. onResume posts it again.
		mBanner.removeCallbacks(action);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_list_test);
		mContext = this;
		res = getResources();
		inflater = getLayoutInflater();
		// The order matters: getAdverData, called from initData, answers asynchronously and uses
		// bbList and mBanner. initBanner and initUI set those here, before the response is
		// handled.
		initData();
		initBanner();
		initUI();
		loadData(false);
	}

	private ViewPager mBanner;
	private RadioGroup mRG_banner;
	private BannerPageAdapter badapter;
	/**
	 * One RadioGroup indicator id per banner slot. Its length of 5 matches the five placeholders
	 * built in initBanner.
	 */
	private int[] rbresid = { R.id.radio0, R.id.radio1, R.id.radio2,
			R.id.radio3, R.id.radio4 };
	private Bitmap[] defaultBanners = new Bitmap[5];
	private ArrayList<BannerBean> bbList;

	/**
	 * Fills bbList with five BannerBean placeholders that share one decoded default bitmap. The
	 * banner therefore has content even if the ad request fails, and getAdverData can replace
	 * entries by index.
	 */
	private void initBanner() {
		bbList = new ArrayList<BannerBean>();
		InputStream is = res.openRawResource(R.drawable.default_banner);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < 5; i++) {
			defaultBanners[i] = bitmap;
			BannerBean bb = new BannerBean();
			bb.setImgbm(bitmap);
			bbList.add(bb);
		}
	}

	/**
	 * Moves the banner one page forward with animation, then reposts itself. This keeps a single
	 * recurring five-second cycle going until removeCallbacks is called.
	 */
	private Runnable action = new Runnable() {
		@Override
		public void run() {
			int currentItem = mBanner.getCurrentItem();
			mBanner.setCurrentItem(currentItem + 1, true);
			mBanner.postDelayed(this, 5000);
		}
	};

	private void autoscroll() {
		if (mBanner != null) {
			// Any pending run is removed first, so repeated calls, such as every resume or touch
			// release, never stack two cycles.
			mBanner.removeCallbacks(action);
			mBanner.postDelayed(action, 5000);
		}
	}

	private void initData() {
		lat = SharedPreUtils.getString("lat");
		lng = SharedPreUtils.getString("lng");
		String[] stringArray = res.getStringArray(R.array.order_array);
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		int id = SportPrejctController.queryIDByProjectId(projectId);
		// The type popup highlights index type_pos, so the stored id is shifted by one. For
		// example, an id of 3 selects position 2 of projectList.
		type_pos = id - 1;
		ctype = projectId;
		city_id = intent.getStringExtra("city_id");
		orderList.clear();
		for (int i = 0; i < stringArray.length; i++) {
			orderList.add(stringArray[i]);
		}
		projectList = SportPrejctController.queryAll();
		areaList = new ArrayList<AreaDao>();
		areaList.clear();
		ArrayList<AreaDao> qareaList = AreaController.queryByCityId(city_id);
		areaList.addAll(qareaList);
		AreaDao areaDao = new AreaDao();
		areaDao.setArea("所有区域");
		areaDao.setArea_id("");
		// A sentinel at index 0 with an empty area id. Choosing it sends an empty area parameter,
		// which the list request treats as no area filter.
		areaList.add(0, areaDao);
		getAdverData();
	}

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
							if (Info == null)
								return;

							// Only code "0" replaces placeholders. For any other code, the adapter
							// below is still created, so the default banners are shown.
							if (Info.getString("code").equals("0")) {

								JSONObject results = Info
										.getJSONObject("result");
								JSONArray jsonArray = results
										.getJSONArray("inforow");
								for (int i = 0; i < jsonArray.length()
										&& i < bbList.size(); i++) {
									BannerBean bb = new BannerBean();
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									bb.setImgsrc(jsonObject.optString("img"));
									bb.setLinkhref(jsonObject.optString("url"));
									// Each server row, up to the number of slots, replaces the
									// placeholder at the same index,
									// so bbList keeps its size. Slots with no server row keep the
									// default bitmap.
									bbList.remove(i);
									bbList.add(i, bb);
								}
							}
							// The adapter is created only after bbList is final for this response,
							// because getItem reads bbList lazily by position.
							badapter = new BannerPageAdapter(
									getSupportFragmentManager());
							mBanner.setAdapter(badapter);

						} catch (Exception e) {
							Log.e("ok", "wenti");
							e.printStackTrace();
						} finally {
							// badapter stays null if parsing threw before it was created, so the
							// null check avoids notifying a missing adapter.
							if (badapter != null) {
								badapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On network failure, the pager still gets an adapter over the five
						// default placeholders.
						badapter = new BannerPageAdapter(
								getSupportFragmentManager());
						mBanner.setAdapter(badapter);
					}
				});

	}

	private void initUI() {
		View findViewById = findViewById(R.id.iv_back);

		findViewById.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(res.getString(R.string.str_venues_list));
		ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_order = (TextView) findViewById(R.id.tv_order);
		listview = (ListView) findViewById(R.id.mylistview);

		myadapter = new myadapter();
		// The banner layout becomes the list header, so list position 0 is the banner, rows are at
		// 1..coachList.size(), and the footer added below is at coachList.size()+1.
		View inflate = inflater.inflate(R.layout.mybanner, null);
		mBanner = (ViewPager) inflate.findViewById(R.id.vp_banner);
		mRG_banner = (RadioGroup) inflate.findViewById(R.id.rg_banner);
		listview.addHeaderView(inflate);
		listview.setAdapter(myadapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 头部（Banner）与底部（加载更多）不是场馆
				if (position < 1 || position > coachList.size()) {
					// A tap on the footer asks for the next page, but not when every page is
					// loaded or a filter refresh is in progress.
					if (position > coachList.size() && !isloadingEnd && !isRefresh) {
						loading();
					}
					return;
				}
				Intent intent = new Intent();
				// position 0 is the banner header
				intent.putExtra("uid", coachList.get(position - 1).getId());
				intent.setClass(mContext, VenueInfoActivity.class);
				startActivity(intent);
			}
		});
		tv_type.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		// The footer is added after setAdapter. It shows the ready, loading or finished state
		// driven by the loading helpers.
		loadingView = createLoadingView();
		listview.addFooterView(loadingView);
		View emptyView = inflater.inflate(R.layout.empty_view, null);
		TextView emptyTv = (TextView) emptyView.findViewById(R.id.tv_empty);
		emptyTv.setText(res.getString(R.string.no_data));
		ImageView emptyIv = (ImageView) emptyView.findViewById(R.id.iv_empty);
		emptyIv.setImageResource(R.drawable.flow_nodata);
		// The type label starts with the project name looked up from the id passed in the intent.
		tv_type.setText(SportPrejctController.queryAreaByProjectId(projectId));

		mBanner.setOnPageChangeListener(new BannerPageChangeListener());
		mBanner.setOnTouchListener(new BannerTouchListener());
	}

	/**
	 * 创建loadingView
	 * 
	 * @return
	 */
	private View createLoadingView() {
		// A horizontal row of spinner and text, centred, sized as a list item so it can be a
		// ListView footer.
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(this);
		// setTextSize takes sp, so the pixel dimension is converted first.
		loadingTv.setTextSize(DensityUtils.px2sp(this,
				res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(this);
		// Needs loadingTv and loadingPb to exist already. It sets the initial "ready" text and
		// hides the spinner.
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5f before the int cast rounds to the nearest pixel. For example, 12.6 px
		// becomes 13 rather than 12.
		pBparams.setMargins(0, 0, (int) (res
				.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}

	/**
	 * 弹出popupwindow
	 * 
	 * @param id
	 */
	private void showPopupWindow(int id) {
		// Each getXxxLayout also flips its own label's arrow to "up" before returning the popup
		// content.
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
		// Width is the full screen and height a fixed 500 px. A new window is created each time,
		// so the adapter and highlight are rebuilt from current state.
		mFilterPopupWindow = new PopupWindow(layout, screenwidth, height, true);
		// A transparent background together with setOutsideTouchable lets a touch outside the
		// popup close it.
		mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		mFilterPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// On any dismissal, all three arrows go back to "down", whichever popup
						// was open.
						tv_type.setCompoundDrawablesWithIntrinsicBounds(null,
								null, res.getDrawable(R.drawable.ic_down), null);
						tv_area.setCompoundDrawablesWithIntrinsicBounds(null,
								null, res.getDrawable(R.drawable.ic_down), null);
						tv_order.setCompoundDrawablesWithIntrinsicBounds(null,
								null, res.getDrawable(R.drawable.ic_down), null);
					}
				});
		// Anchored under the filter bar, so the list appears directly below the three labels.
		mFilterPopupWindow.showAsDropDown(ll_filter);
	}

	/**
	 * 加载分类filter
	 * 
	 * @return
	 */
	private View getTypeLayout() {
		tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_type_filter = (ListView) layout
				.findViewById(R.id.lv_filter);
		// The adapter receives type_pos so the previously chosen type is marked.
		TypeFilterAdapter adapter = new TypeFilterAdapter(projectList, mContext);
		lv_type_filter.setAdapter(adapter);
		adapter.setPos(type_pos);
		adapter.notifyDataSetChanged();
		lv_type_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SprortProject sp = projectList.get(position);
				type_pos = position;
				// The chosen project's id becomes the ctype request parameter, and its name
				// becomes the label.
				ctype = sp.getProjectId();
				tv_type.setText(sp.getProjectName());
				popupItemSelected();
			}

		});
		return layout;
	}

	/**
	 * 加载区域filter
	 * 
	 * @return
	 */
	private View getAreaLayout() {
		tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_area_filter = (ListView) layout
				.findViewById(R.id.lv_filter);
		// areaList includes the "所有区域" sentinel at index 0, so position maps straight to areaList
		// without an offset.
		AreaFilterAdapter adapter = new AreaFilterAdapter(areaList, mContext);
		lv_area_filter.setAdapter(adapter);
		adapter.setPos(area_pos);
		adapter.notifyDataSetChanged();
		lv_area_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				area_pos = position;
				AreaDao areaDao = areaList.get(position);
				area = areaDao.getArea_id();
				tv_area.setText(areaDao.getArea());
				popupItemSelected();
			}

		});
		return layout;
	}

	/**
	 * 加载排序filter
	 * 
	 * @return
	 */
	private View getOrderLayout() {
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map to the order_array entries. Each case sets the sort column and the
				// rank flag that the request sends. Position 0 clears the column. A position above
				// 4 keeps the previous order and rank.
				order_pos = position;
				switch (position) {
				case 0:
					// 默认
					rank = "0";
					order = "";
					break;
				case 1:
					// 距离最近
					rank = "1";
					order = "geohash";
					break;
				case 2:
					// 价格最低
					rank = "1";
					order = "price";
					break;
				case 3:
					// 好评最多
					rank = "0";
					order = "cp_praisestar";
					break;
				case 4:
					// 销量最高
					rank = "0";
					order = "cp_ordernum";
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

	/**
	 * 弹出popupwindow的条目选择后
	 */
	private void popupItemSelected() {
		// Dismissing triggers the dismiss listener as well. The arrows are also reset here
		// directly.
		mFilterPopupWindow.dismiss();
		tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
		tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
		tv_order.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
		// While isRefresh is true, footer taps are ignored until the page-1 response or failure
		// clears it.
		isRefresh = true;
		loadData(false);
	}

	private myadapter myadapter;

	/**
	 * 加载数据
	 */
	private void loadData(final boolean loadmore) {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_COACH_OR_VENUE_LIST;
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
		if (loadmore) {
			// Load-more asks for the next page. Any other load restarts from page 1, so results
			// after a filter change are not mixed with earlier ones.
			page++;
		} else {
			page = 1;
		}
		params.put("page", page + "");
		// seq is captured by the handler below and compared with loadSeq when the response
		// arrives.
		final int seq = ++loadSeq;
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (seq != loadSeq) {
							return;
						}
						isRefresh = false;
						isloading = false;
						String string = new String(responseBody);
						Gson gson = new Gson();
						// A refresh empties the list before parsing. If the response has no rows
						// or a bad code, the list shows empty rather than the old results.
						if (!loadmore) {
							coachList.clear();
						}
						try {
							JSONObject jsonresult = new JSONObject(string);
							if (jsonresult != null) {
								if (jsonresult.getString("code").equals("0")) {
									JSONObject json = jsonresult
											.optJSONObject("result");
									if (json != null) {
										int number = Integer.valueOf(json
												.optString("number"));
										int pageSize = Integer.valueOf(json
												.optString("pagesize"));
										// More pages exist only while the total exceeds the rows
										// covered so far. For example, with number 25 and pagesize
										// 10: page 2 covers 20, so more remain; page 3 covers 30,
										// so loading ends.
										isloadingEnd = !(number > page
												* pageSize);
										Log.e("more" + page + "---->",
												isloadingEnd + "");

										JSONArray infoarray = json
												.optJSONArray("inforow");
										if (infoarray != null
												&& infoarray.length() > 0) {
											// Gson maps each inforow object onto CoachBean, and
											// the rows are appended after any earlier pages.
											ArrayList<CoachBean> tempList = gson
													.fromJson(
															infoarray
																	.toString(),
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
							if (e != null) {
								Log.e("exception------>", e.toString());

								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						} finally {
							// Runs for success and for parse failures. The list redraws and the
							// footer shows "no more" or "ready" from the latest isloadingEnd.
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
						// Undoes the increment made for this load-more, so the next attempt
						// requests the same page again.
						if (loadmore) {
							page--;
						}
						UIHelper.getInstance(mContext).ToastUtil(
								getResources()
										.getString(R.string.loadFail));
						// After a failure, the footer is left blank with its click listener
						// removed.
						loadingEnd();
					}
				});
	}

	/**
	 * 不再刷新
	 */
	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	/**
	 * 加载更多数据
	 */
	private synchronized void loading() {
		// The isloading flag, cleared by either response handler, lets only one load-more request
		// be in flight. Extra footer taps in the meantime do nothing.
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			loadData(true);
		}
	}

	/**
	 * 准备加载更多数据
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
		// Clears the footer text and detaches the footer view's own click listener.
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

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
		default:
			break;
		}
	}

	class myadapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Only data rows are counted. The ListView wraps this adapter with the banner header
			// and loading footer, which is why the item click handler offsets positions by one.
			return coachList == null ? 0 : coachList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when no recycled view is offered. Its child views
			// are cached in a ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_coach_layout, null);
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
			if ("1".equals(coachBean.getSex())) {
				holder.iv_coach_sex.setImageResource(R.drawable.sex_man);
			} else {
				holder.iv_coach_sex.setImageResource(R.drawable.sex_woman);
			}

			// Only the first character is parsed as the star count. For example, "4.5" yields 4.
			if (!TextUtils.isEmpty(coachBean.getCp_praisestar())) {
				Integer pstar = Integer.valueOf(coachBean.getCp_praisestar()
						.substring(0, 1));
				holder.ratb_evaluation.setRating(pstar);
			} else {
				holder.ratb_evaluation.setRating(0);
			}
			holder.signature.setText(coachBean.getM_signature());
			String cp_ordernum = coachBean.getCp_ordernum();
			// An empty value or the literal string "null" is displayed as an order count of 0.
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

			// An empty price or "0.00" shows the no-quote text instead of an hourly price.
			if (TextUtils.isEmpty(coachBean.getPrice())
					|| "0.00".equals(coachBean.getPrice())) {
				holder.tv_price.setText("暂无报价");
			} else {
				holder.tv_price.setText("￥" + coachBean.getPrice() + "元/时");
			}
			// Adds the strike-through bit on every bind. OR-ing an already-set flag leaves the
			// paint unchanged, so recycled rows are not affected.
			holder.tv_old_price.getPaint().setFlags(
					holder.tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The struck-through original price is shown only when it is non-empty and not "0.00".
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

	class ListAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return coachList == null ? 0 : coachList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_coach_layout, null);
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
	 * Cached child views of one row layout, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView coach_pic;
		TextView tv_coach_name, signature, tv_order_num, tv_coach_type,
				tv_price, tv_old_price;
		ImageView iv_coach_sex;
		RatingBar ratb_evaluation;
	}

	/**
	 * Presents the five banner slots as a very long pager, so swiping and auto-advance can keep
	 * moving forward without reaching an end.
	 */
	class BannerPageAdapter extends FragmentPagerAdapter {
		public BannerPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment_banner banner = new Fragment_banner();
			// A position is folded onto a slot. For example, with five entries, position 7 shows
			// bbList index 2.
			banner.setimgID(bbList.get(position % bbList.size()));
			return banner;
		}

		@Override
		public long getItemId(int position) {
			// Equal positions modulo the list size report the same item id.
			return position % bbList.size();
		}

		@Override
		public int getCount() {
			return 100000000;
		}
	}

	class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The indicator uses the same modulo as the adapter. For example, page 12 checks radio
			// index 2.
			mRG_banner.check(rbresid[position % rbresid.length]);
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}
	}

	class BannerTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the banner pauses auto-advance. Lifting or cancelling restarts the full
			// five-second delay.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mBanner.removeCallbacks(action);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBanner.removeCallbacks(action);
				autoscroll();
				break;
			}
			// Returning false leaves the event unconsumed, so the ViewPager still handles swipes.
			return false;
		}
	}
}
