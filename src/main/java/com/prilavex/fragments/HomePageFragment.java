/*
 * Drives the home screen: a rotating banner, two four-per-page project grids (coach and venue),
 * and a reservation area that swaps between two child fragments. The root view is built once and
 * reused, so all fields keep their state across view recreation. City state flows from three
 * sources (the location listener, the city picker result and the switch dialog) into city_id. Each
 * source persists the id through SharedPreUtils, and when the id changes it reloads the ads and
 * passes the new id to both reservation fragments. onResume reads the persisted id back, so
 * changes made on other screens are picked up.
 */
package com.prilavex.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.prilavex.CoachListTestActivity;
import com.prilavex.R;
import com.prilavex.VenueListTestActivity;
import com.prilavex.activitys.CityLocationActivity;
import com.prilavex.activitys.MainActivity;
import com.prilavex.activitys.MoreProjectActivity;
import com.prilavex.activitys.SearchActivity;
import com.prilavex.adapter.ProjectPageAdapter;
import com.prilavex.adapter.ScrollViewListener;
import com.prilavex.application.ZZTApplication;
import com.prilavex.beans.BannerBean;
import com.prilavex.beans.ProjectGridBean;
import com.prilavex.constants.Constants;
import com.prilavex.db.CityController;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.DownloadDataUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.views.ScrollViewWithListener;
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

public class HomePageFragment extends Fragment implements View.OnClickListener {

	private String address;
	private Double Lat;
	private Double Lng;
	public static final String ARG_KEY = "key";
	private View rootView;
	private MainActivity activity;
	private LayoutInflater inflater;
	private Context mContext;
	private Resources res;
	/**
	 * Every slot ends up holding the same decoded bitmap, because initBanner decodes the default
	 * banner once and shares it.
	 */
	private Bitmap defaultBanners[] = new Bitmap[5];
	/**
	 * One radio button per banner slot; BannerPageChangeListener picks the button by page position
	 * modulo this array's length.
	 */
	private int rbresid[] = { R.id.radio0, R.id.radio1, R.id.radio2,
			R.id.radio3, R.id.radio4 };
	private ProjectPageAdapter cpageAdapter, vpageAdapter;
	private BannerPageAdapter adapter;
	/**
	 * Incremented by each new BannerPageAdapter so its item ids start from a fresh base; fragments
	 * cached under a previous adapter's ids are then not reused.
	 */
	private int bannerAdapterCount;
	private ArrayList<View> coachViews = new ArrayList<View>();// 教练项目页
	private ArrayList<View> venueViews = new ArrayList<View>();// 场馆项目页
	private TextView tv_city, tv_reserve_coach, tv_reserve_venue;
	private RadioGroup mRG_banner;
	private ImageView iv_select_coach, iv_select_venue;
	private ProgressBar progressBar;
	private ViewPager mBanner, vp_project_coach, vp_project_venue;
	private FrameLayout fram_coach, fram_venue;
	private RelativeLayout rl_reserve_coah, rl_reserve_venue;
	private View view_coach_under, view_venue_under;

	private ArrayList<BannerBean> bbList;// 轮播图数据

	private ArrayList<SprortProject> projectList;// 从网络取出的项目数据
	private ArrayList<ProjectGridBean> itemlist;// 形成的项目grid
	private LinearLayout project_coach_indicate, project_venue_indicate;
	private ArrayList<Fragment_reserve> reserveList;// 预约信息列表
	/**
	 * Either "coach" or "venue". It decides which reservation fragment and grid frame are shown,
	 * which count text the scroll view displays, and which list screen a project tile opens.
	 */
	private String type = "coach";
	
	private Dialog changeCityDialog;
	private String cityCode;
	private String province;
	/**
	 * These defaults stand until a location fix, the city picker or showCity replaces them;
	 * city_id is also the fallback showCity reads.
	 */
	private String city = "厦门";
	private String city_id = "268";
	private String selectCity;
	private SwipeRefreshLayout srl;
	private TextView tvHide;
	private LinearLayout ll_content;

	private ScrollViewWithListener sv_content;

	// 定位相关
	private LocationClient mLocationClient;
	boolean isFirstLoc = true;

	/**
	 * Both values are applied to the LocationClientOption in init.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	/**
	 * Registered in init and unregistered in onDestroy; each fix it receives rewrites the city
	 * fields.
	 */
	MyLocationListener mLocationListener = new MyLocationListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup runs only on the first call. Fields outlive the view, so later calls return the
		// same tree with its loaded data.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_homepage, null);
			this.inflater = inflater;
			res = getResources();
			activity = (MainActivity) getActivity();
			mContext = getActivity();
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressBar1);
			initData();
			reserveList = new ArrayList<Fragment_reserve>();
			reserveList.clear();
			// Both fragments start with the current city_id. Other methods reach them by list
			// position, so index 0 must stay coach and index 1 venue.
			Fragment_reserve fragcoach = new Fragment_reserve(0, city_id,
					mContext);
			Fragment_reserve fragvenue = new Fragment_reserve(1, city_id,
					mContext);
			reserveList.add(fragcoach);// 教练预约
			reserveList.add(fragvenue);// 场馆预约
			initBanner();// 轮播设置
			initUI();
		}
		// A reused root view can still be attached to the container from an earlier creation, and
		// a view with a parent cannot be added again; detaching it lets the caller attach it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Runs once per fragment instance, because init assigns mLocationClient.
		if (null == mLocationClient) {
			this.init();
		}
		// Retries on each view creation until one project response has been applied.
		if (!getProjectSuccess) {
			getProjectData();
		}
		return rootView;
	}

	/**
	 * Uses the application-wide LocationClient with high accuracy, GPS, gcj02 coordinates, a 12000
	 * ms scan span and address lookup. The address lookup is what lets the listener read a city
	 * name. The listener stops the client after its first fix.
	 */
	private void init() {
		ZZTApplication.getInstance();
		mLocationClient = ZZTApplication.mLocationClient;
		mLocationClient.registerLocationListener(mLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setOpenGps(true);
		option.setCoorType(tempcoor);
		option.setScanSpan(12000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels the pending rotation step so the banner does not keep scheduling itself while
		// paused.
		mBanner.removeCallbacks(action);
	}

	@Override
	public void onResume() {
		super.onResume();
		// autoscroll posts a new step each resume, matching the removal in onPause.
		autoscroll();
		// Picks up a city chosen on another screen, which only left its id in SharedPreUtils.
		showCity();
	}

	@Override
	public void onStop() {
		super.onStop();
		mBanner.removeCallbacks(action);
		// The listener also stops the client after a fix; this covers the case where no fix
		// arrived before the fragment left the screen.
		mLocationClient.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * On the first creation Lat and Lng are still null, so no coordinates are written. The lists
	 * created here must exist before any project response appends to them.
	 */
	private void initData() {
		if (Lat != null && Lng != null) {
			SharedPreUtils.putString("lat", String.valueOf(Lat));
			SharedPreUtils.putString("lng", String.valueOf(Lng));
		}

		projectList = new ArrayList<SprortProject>();
		itemlist = new ArrayList<ProjectGridBean>();

		progressBar.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 广告
	 */
	private void getAdverData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_ADVER;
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
							if (Info != null) {
								String code = Info.getString("code");
								if (code.equals("0")) {
									JSONObject obj = Info
											.getJSONObject("result");
									JSONArray jsonArray = obj
											.getJSONArray("inforow");
									// Bounded by bbList's size (five from initBanner), so extra
									// ads are ignored and the list never grows.
									for (int i = 0; i < jsonArray.length() && i < bbList.size(); i++) {

										BannerBean bb = new BannerBean();
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										bb.setImgsrc(jsonObject.optString("img"));
										bb.setLinkhref(jsonObject
												.optString("url"));
										Log.e("setImgsrc",
												"11"
														+ jsonObject
																.optString("img"));
										Log.e("setLinkhref",
												"11"
														+ jsonObject
																.optString("url"));

										// Removing then inserting at the same index keeps the list
										// at five entries and its order intact.
										bbList.remove(i);
										bbList.add(i, bb);

									}
								}

								// A new adapter raises bannerAdapterCount, giving fresh item ids
								// so old cached banner fragments are not shown with new data.
								adapter = new BannerPageAdapter(
										getChildFragmentManager());
								mBanner.setAdapter(adapter);

							}
						} catch (Exception e) {
							Log.e("eee", "错误");
							e.printStackTrace();
						}
						finally{
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						adapter = new BannerPageAdapter(getChildFragmentManager());
						mBanner.setAdapter(adapter);
					}

				});
	}

	/**
	 * Becomes true after the first non-empty project response is applied. projectList is only
	 * appended to, so this flag keeps retries from adding duplicate projects and duplicate grid
	 * pages or dots.
	 */
	private boolean getProjectSuccess = false;

	private void getProjectData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_PROJECT;
		final RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("rank", "1");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String responseSring = new String(responseBody);
						try {
							JSONObject object = new JSONObject(responseSring);
							if (object != null) {
								String code = object.getString("code");
								if (code.equals("0")) {
									JSONArray array = object
											.optJSONArray("result");
									// The flag is checked again here because two requests can be
									// in flight at once, for example one from onCreateView and one
									// from a pull-down.
									if (array != null && array.length() > 0 && !getProjectSuccess) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.optJSONObject(i);
											SprortProject sprortProject = new SprortProject();
											// Local ids are 1-based response positions; the server
											// id is kept separately as projectId.
											sprortProject.setId(i + 1);
											sprortProject.setProjectId(obj
													.optString("id"));
											sprortProject.setProjectImg(obj
													.optString("img"));
											sprortProject.setProjectName(obj
													.optString("name"));
											projectList.add(sprortProject);
										}
										getProjectSuccess = true;
										setCProjectData(); // 教练
										setVProjectData(); // 场馆
										// A copy is handed to the thread so the database write
										// does not read projectList while the UI thread uses it.
										final ArrayList<SprortProject> saveList = new ArrayList<SprortProject>(projectList);
										// Replaces the stored project table off the UI thread:
										// every existing row is deleted, then the fresh list is
										// written.
										new Thread(new Runnable() {
											@Override
											public void run() {
												ArrayList<SprortProject> dbProjectList = SportPrejctController
														.queryAll();
												if (dbProjectList != null) {
													for (SprortProject sprortProject : dbProjectList) {
														SportPrejctController
																.delete(sprortProject);
													}
												}
												SportPrejctController
														.addOrUpdate(saveList);

											}
										}).start();
									}
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs even when parsing fails, so both pagers redraw with whatever
							// pages exist.
							if (cpageAdapter != null) {
								cpageAdapter.notifyDataSetChanged();
							}
							if (vpageAdapter != null) {
								vpageAdapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	/**
	 * 设置教练项目
	 */
	private void setCProjectData() {
		setProject(projectList, coachViews, "coach");//教练
		int size = coachViews.size();
		int maring = DensityUtils.dp2px(mContext, R.dimen.dot_margin);
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(i == 0 ? R.drawable.small_circle_checked
					: R.drawable.small_circle_unchecked);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(0, 0, maring, 0);
			project_coach_indicate.addView(iv, params);
		}
		vp_project_coach.setOnPageChangeListener(new ProjectPageChangeListener(
				project_coach_indicate));
		cpageAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置场馆项目
	 */
	private void setVProjectData() {
		setProject(projectList, venueViews, "venue");//场馆
		int size = venueViews.size();
		int maring = DensityUtils.dp2px(mContext, R.dimen.dot_margin);
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(i == 0 ? R.drawable.small_circle_checked
					: R.drawable.small_circle_unchecked);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(0, 0, maring, 0);
			project_venue_indicate.addView(iv, params);
		}
		vp_project_venue.setOnPageChangeListener(new ProjectPageChangeListener(
				project_venue_indicate));
		vpageAdapter.notifyDataSetChanged();
	}

	/**
	 * UI
	 */
	private void initUI() {
		sv_content = (ScrollViewWithListener) rootView
				.findViewById(R.id.sv_content);
		tvHide = (TextView) rootView.findViewById(R.id.tv_hide_numbers);
		ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
		srl = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

		tv_city = (TextView) rootView.findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);

		rootView.findViewById(R.id.ll_search).setOnClickListener(this);

		mRG_banner = (RadioGroup) rootView.findViewById(R.id.rg_banner);
		mBanner = (ViewPager) rootView.findViewById(R.id.vp_banner);
		mBanner.setOnPageChangeListener(new BannerPageChangeListener());
		mBanner.setOnTouchListener(new BannerTouchListener());

		fram_coach = (FrameLayout) rootView.findViewById(R.id.fram_coach);
		vp_project_coach = (ViewPager) rootView
				.findViewById(R.id.vp_project_coach);
		project_coach_indicate = (LinearLayout) rootView
				.findViewById(R.id.project_coach_indicate);// 二级指示栏
		// setProject makes at most three pages, so this limit keeps every page alive.
		vp_project_coach.setOffscreenPageLimit(3);

		cpageAdapter = new ProjectPageAdapter(coachViews);
		vp_project_coach.setAdapter(cpageAdapter);

		fram_venue = (FrameLayout) rootView.findViewById(R.id.fram_venue);
		vp_project_venue = (ViewPager) rootView
				.findViewById(R.id.vp_project_venue);
		project_venue_indicate = (LinearLayout) rootView
				.findViewById(R.id.project_venue_indicate);
		vp_project_venue.setOffscreenPageLimit(3);

		vpageAdapter = new ProjectPageAdapter(venueViews);
		vp_project_venue.setAdapter(vpageAdapter);

		// Transparent colors and a disabled widget mean the swipe gesture does not start a
		// refresh; pull-down refresh is instead detected by the scroll view's touch listener
		// below.
		srl.setColorSchemeColors(0,0,0,0);
		srl.setEnabled(false);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if(!getProjectSuccess){
					getProjectData();
				}
				if (reserveList != null) {
					for (Fragment_reserve fragment_reserve : reserveList) {
						fragment_reserve.refreshData();
					}
				}
				srl.setRefreshing(false);
			}
		});

		// 预约部分布局设置
		setReserveLayout();
		// Math.random gives 1 to 100; an even value opens the coach tab and an odd one the venue
		// tab. For example, 42 selects coach.
		int radom = (int) (Math.random() * 100 + 1);
		if (radom % 2 == 0) {
			type = "coach";
		} else {
			type = "venue";
		}
		changeType();// 改变选择预约类型
		setActive(); // 设置选中的界面

		// On finger release, the listener first reloads data when the scroll view reports an
		// overscroll past -200. It then rewrites the floating count text for the current type. It
		// returns false so the scroll view still handles the event.
		sv_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
						if (sv_content.getScrollY() < -200) {// 下拉刷新
							if(!getProjectSuccess){
								getProjectData();
							}
							if (reserveList != null) {
								for (Fragment_reserve fragment_reserve : reserveList) {
									fragment_reserve.refreshData();
								}
							}
						}
					if ("coach" == type) {
						String cNumber= reserveList.get(0).getNumber();
						int coachNum;
						try {
							coachNum = Integer.parseInt(cNumber);
							// When city_id is not "268" and the parsed count exceeds 19, 1000 is
							// added before display; for example "25" becomes "1025". Text that
							// does not parse is shown unchanged.
							if(city_id.equals("268")){//厦门
								
							}else{//非厦门地区，数字大于19加1000
								if(coachNum>19){
									coachNum = coachNum+1000;
									cNumber = String.valueOf(coachNum);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						tvHide.setText(Html.fromHtml("您好，共有"
								+ "<font color=#ff0000>" + cNumber
								+ "</font>位教练/老师为您服务"));
					} else {
						String vNumber = reserveList.get(1).getNumber();
						int venueNum;
						try {
							 venueNum = Integer.parseInt(vNumber);
							 if(city_id.equals("268")){//厦门
									
							 }else{//非厦门地区，数字大于19加1000
								if(venueNum>19){
									venueNum = venueNum+1000;
									vNumber = String.valueOf(venueNum);
								}
							 }
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						tvHide.setText(Html.fromHtml("您好，共有"
								+ "<font color=#ff0000>" + vNumber
								+ "</font>个场馆为您服务"));
					}
				}
				return false;
			}
		});
		// Shows the floating count text once the reservation container's top, in window pixels,
		// rises above 190, and hides it otherwise.
		sv_content.setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(ScrollViewWithListener scrollView,
					int x, int y, int oldx, int oldy) {
				int[] location = new int[2];
				ll_content.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				if (location[1] < 190) {
					tvHide.setVisibility(View.VISIBLE);
				} else {
					tvHide.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * 设置选中的界面
	 */
	private void setActive() {
		FragmentManager cfm = getChildFragmentManager();
		FragmentTransaction bt = cfm.beginTransaction();
		if ("coach".equals(type)) {
			bt.replace(R.id.ll_content, reserveList.get(0));
		} else {
			bt.replace(R.id.ll_content, reserveList.get(1));
		}
		bt.commit();
	}

	/**
	 * 预约部分布局设置
	 */
	private void setReserveLayout() {
		rl_reserve_coah = (RelativeLayout) rootView.findViewById(R.id.rl_reserve_coah);
		rl_reserve_venue = (RelativeLayout) rootView.findViewById(R.id.rl_reserve_venue);
		tv_reserve_coach = (TextView) rootView.findViewById(R.id.tv_reserve_coach);
		tv_reserve_venue = (TextView) rootView.findViewById(R.id.tv_reserve_venue);
		iv_select_coach = (ImageView) rootView.findViewById(R.id.iv_select_coach);
		iv_select_venue = (ImageView) rootView.findViewById(R.id.iv_select_venue);
		view_coach_under = rootView.findViewById(R.id.view_coach_under);
		view_venue_under = rootView.findViewById(R.id.view_venue_under);
		rl_reserve_coah.setOnClickListener(this);
		rl_reserve_venue.setOnClickListener(this);
	}

	/**
	 * Restyles both tabs, shows the matching project grid frame, and then swaps the reservation
	 * fragment. Every tab switch therefore commits a new fragment transaction.
	 */
	private void changeType() {
		if ("coach" == type) {
			tv_reserve_coach.setTextColor(res.getColor(R.color.app_main_color));
			tv_reserve_venue.setTextColor(res.getColor(R.color.a3_color));
			iv_select_coach.setImageResource(R.drawable.ic_reserve_selected);
			iv_select_venue.setImageResource(R.drawable.ic_reserve_default);

			view_coach_under.setVisibility(View.VISIBLE);
			view_venue_under.setVisibility(View.GONE);
			fram_coach.setVisibility(View.VISIBLE);
			fram_venue.setVisibility(View.GONE);
		} else {
			tv_reserve_coach.setTextColor(res.getColor(R.color.a3_color));
			tv_reserve_venue.setTextColor(res.getColor(R.color.app_main_color));
			iv_select_coach.setImageResource(R.drawable.ic_reserve_default);
			iv_select_venue.setImageResource(R.drawable.ic_reserve_selected);

			view_coach_under.setVisibility(View.GONE);
			view_venue_under.setVisibility(View.VISIBLE);
			fram_coach.setVisibility(View.GONE);
			fram_venue.setVisibility(View.VISIBLE);
		}
		setActive();
	}

	/**
	 * The page count is ceil(size / 4), capped at three pages, so at most twelve cells exist.
	 * Cells 0 to 10 show projects, and cell 11 becomes a "More" tile. For example, 14 projects
	 * give ceil = 4, capped to 3 pages: projects 0 to 10 are shown, cell 11 is "More", and
	 * projects 11 to 13 appear only through it. Seven projects give pages of 4 and 3 with no
	 * "More" tile. An empty or null list leaves views untouched.
	 */
	private void setProject(ArrayList<SprortProject> list,
			ArrayList<View> views, final String atype) {
		int grids;
		int numbers = 4;// 一屏显示4个
		if (list != null && list.size() > 0) {
			if (list.size() % numbers == 0) {
				grids = list.size() / numbers;
			} else {
				grids = list.size() / numbers + 1;
			}
			// Cleared only when there is data, so a failed or empty load keeps the existing pages.
			views.clear();
			for (int i = 0; i < grids && i < 3; i++) {
				LinearLayout linearLayout = new LinearLayout(mContext);
				ViewGroup.LayoutParams parm = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				itemlist.clear();
				for (int j = 0; j < numbers && i * numbers + j < list.size(); j++) {
					View item = inflater
							.inflate(R.layout.item_project_grid, null);
					if ((i * numbers + j) < 11) {//第12个作为更多形式
						final SprortProject bean = list.get(i * numbers + j);
						ImageView xiv_project = (ImageView) item
								.findViewById(R.id.xiv_project);
						System.out.println("项目"+(i * numbers + j));
						// Image paths in the response are relative and are joined to the host.
						ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+ bean.getProjectImg(), xiv_project, 0);
						TextView tv_project = (TextView) item
								.findViewById(R.id.tv_project);
						if ("coach".equals(atype)) {
							tv_project.setText(bean.getProjectName());
						} else {
							tv_project.setText(bean.getProjectName() + "馆");
						}
						tv_project.setTextColor(res.getColor(R.color.app_main_color));
						// The listener reads the fragment's type when clicked, not the grid's
						// atype, to choose the list screen.
						item.setOnClickListener(new clickLisetener(bean));
					} else {
						ImageView xiv_project = (ImageView) item
								.findViewById(R.id.xiv_project);
						
						xiv_project.setImageResource(R.drawable.more);
						TextView tv_project = (TextView) item
								.findViewById(R.id.tv_project);
						tv_project.setText("更多");
						tv_project.setTextColor(res.getColor(R.color.app_main_color));
						// Passes the grid's own type and the city id current at click time to the
						// full project list.
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("type", atype);
								intent.putExtra("city_id", city_id);
								intent.setClass(mContext, MoreProjectActivity.class);
								startActivity(intent);
							}
						});
					}
					linearLayout.addView(item, parm);
				}
				views.add(linearLayout);
			}
		}
	}

	/**
	 * Decodes the default banner once and closes the stream, then fills five entries that share
	 * that bitmap. The rest of the code relies on there being five entries.
	 */
	private void initBanner() {
		// 轮播图片设置
		bbList = new ArrayList<BannerBean>();
		bbList.clear();
		InputStream ios = res.openRawResource(R.drawable.default_banner);
		Bitmap bm = BitmapFactory.decodeStream(ios);
		try {
			ios.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < 5; i++) {
			defaultBanners[i] = bm;
			BannerBean bb = new BannerBean();
			bb.setImgbm(defaultBanners[i]);
			bbList.add(bb);
		}
	}

	/**
	 * Each run advances the pager one page and reposts itself in 5000 ms. If an exception happens
	 * before postDelayed, the loop stops until autoscroll is called again.
	 */
	private Runnable action = new Runnable() {// 自动轮播
		public void run() {
			try {
				int c = mBanner.getCurrentItem();
				mBanner.setCurrentItem(c + 1, true);
				mBanner.postDelayed(action, 5000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Callers must remove any pending action first, or two chains run and the banner advances
	 * twice as often.
	 */
	private void autoscroll() {
		/** 定时自动轮播 **/
		if (null != mBanner) {
			mBanner.postDelayed(action, 5000);
		}
	}

	private void toSelectCity() {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		intent.setClass(activity, CityLocationActivity.class);
		// Request code 1 with result code 2 is what onActivityResult handles.
		startActivityForResult(intent, 1);
	}

	private void toSearchCity() {
		Intent intent = new Intent();
		intent.putExtra("city_id", city_id);
		intent.setClass(activity, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * 界面监听回调
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			toSelectCity();
			break;
		case R.id.rl_reserve_coah:
			type = "coach";
			changeType();
			break;
		case R.id.rl_reserve_venue:
			type = "venue";
			changeType();
			break;
		case R.id.btnCancel:// 取消
			changeCityDialog.dismiss();
			break;
		case R.id.btnOK:// 切换到厦门
			changeCityDialog.dismiss();
			selectCity = "厦门";
			tv_city.setText(selectCity);
			String oldCityid = city_id;
			// If the local city table has no id, a download is started and the lookup retried with
			// the full name.
			city_id = CityController.queryCityIdByCity(selectCity.replace("市", ""));
			if (TextUtils.isEmpty(city_id)) {
				DownloadDataUtil.getCity(mContext,"");// 获取城市数据
				city_id = CityController.queryCityIdByCity(selectCity);
			}
			SharedPreUtils.putString("cityId", city_id);
			// Ads and reservation data are reloaded only when an earlier id existed and the new
			// one differs.
			if (!TextUtils.isEmpty(oldCityid)&&!city_id.equals(oldCityid)) {
				getAdverData();
				for (int i = 0; i < reserveList.size(); i++) {
					Fragment_reserve fragment_reserve = reserveList
							.get(i);
					fragment_reserve.chageCity(city_id);
				}
			}
			break;
		case R.id.ll_search:
			toSearchCity();
			break;
		default:
			break;
		}
	}
	
	
		
	/**
	 * Replaces city_id with the persisted id. When it differs from the in-memory id, the method
	 * resolves the city name for the label, downloading city data when the name is missing. It
	 * then reloads the ads and moves both reservation fragments to the new city.
	 */
	private void showCity() {
		String oldCityid = city_id;
		city_id = SharedPreUtils.getString("cityId","268");
		if (TextUtils.isEmpty(oldCityid)) {
			return;
		}
			if (!city_id.equals(oldCityid)) {
				String cityName = CityController.queryCityByCityId(city_id);
				if (TextUtils.isEmpty(cityName)) {
					DownloadDataUtil.getCity(mContext,"");// 获取城市数据
					cityName = CityController.queryCityByCityId(city_id);
				}
			if(cityName != null){
				selectCity = cityName.replace("市", "");
				tv_city.setText(selectCity);
			}
			getAdverData();
			for (int i = 0; i < reserveList.size(); i++) {
				Fragment_reserve fragment_reserve = reserveList.get(i);
				fragment_reserve.chageCity(city_id);
				}
			}
	}
	
	/**
	 * Fetches the list of open cities and, when no entry's cityid matches city_id, offers the
	 * switch dialog. Entries with empty ids are skipped.
	 */
	private void getOpenCity() {
		String url = Constants.HTTP_HOST + Constants.HTTP_OPENCITY;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								String code = Info.getString("code");
								if (code.equals("0")) {
									JSONObject jsonobj = Info
											.getJSONObject("result");
									JSONArray jsonArray = jsonobj
											.getJSONArray("inforow");
									boolean isOpen = false;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										String cityid = jsonObject
												.optString("cityid");
										if (!TextUtils.isEmpty(cityid)&&cityid.equals(city_id)) {
											isOpen = true;
										}
									}
									if(!isOpen){
										showChangeCityDialog();
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}
	
	/**
	 * Reuses the dialog_call layout for a yes/no prompt; both buttons route to this fragment's
	 * onClick, which dismisses the dialog.
	 */
	private void showChangeCityDialog() {
		try {
			changeCityDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
			changeCityDialog.setContentView(R.layout.dialog_call);
			((TextView) changeCityDialog.findViewById(R.id.tv_phone_num))
					.setText("当前城市还未开通\n是否切换到默认城市厦门");
			changeCityDialog.findViewById(R.id.btnCancel).setOnClickListener(
					this);
			changeCityDialog.findViewById(R.id.btnOK).setOnClickListener(this);
			changeCityDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles only request code 1 with result code 2 and non-null data; the city name is stripped
	 * of "市" before the id lookup.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			switch (requestCode) {
			case 1:// 选择城市
				switch (resultCode) {
				case 2:
					selectCity = data.getStringExtra("city");
					selectCity = selectCity.replace("市", "");
					tv_city.setText(selectCity);
					String oldCityid = city_id;
					city_id = CityController.queryCityIdByCity(selectCity.replace("市", ""));// 转换成city_id;
					if (TextUtils.isEmpty(city_id)) {
						DownloadDataUtil.getCity(mContext,"");// 获取城市数据
						city_id = CityController.queryCityIdByCity(selectCity);
					}
					SharedPreUtils.putString("cityId", city_id);
					if (!TextUtils.isEmpty(oldCityid)&&!city_id.equals(oldCityid)) {
					getAdverData();
					for (int i = 0; i < reserveList.size(); i++) {
						Fragment_reserve fragment_reserve = reserveList.get(i);
						fragment_reserve.chageCity(city_id);
					}
					}

					break;
				}
				break;
			}
		}
	}

	/**
	 * Checks the dot whose index equals the selected page and unchecks the rest. Every child of
	 * the layout must be an ImageView.
	 */
	class ProjectPageChangeListener implements ViewPager.OnPageChangeListener {
		LinearLayout layout;

		public ProjectPageChangeListener(LinearLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			int size = layout.getChildCount();
			for (int i = 0; i < size; i++) {
				((ImageView) layout.getChildAt(i)
						)
						.setImageResource(i == position ? R.drawable.small_circle_checked
								: R.drawable.small_circle_unchecked);
			}
		}
	}

	// 滚动图
	class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Positions run up to the adapter's huge count, so the modulo maps them onto the five
			// buttons; for example, page 100000007 checks radio2.
			mRG_banner.check(rbresid[position % rbresid.length]);
		}
	}

	/**
	 * Pauses rotation while a finger is down. On release or cancel it clears any pending step
	 * before restarting, so only one rotation chain exists. Returning false lets the pager still
	 * handle the swipe.
	 */
	class BannerTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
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

			return false;
		}

	}

	/**
	 * A count of 100000000 makes the banner effectively endless, and each position maps onto
	 * bbList modulo its size. Item ids start at bannerAdapterCount times that count: 100000000 for
	 * the first adapter, 200000000 for the second. Each adapter therefore has its own id range and
	 * reuses at most five fragments across all positions.
	 */
	class BannerPageAdapter extends FragmentPagerAdapter {
		private final long idBase;
		public BannerPageAdapter(FragmentManager fm) {
			super(fm);
			idBase = (long) (++bannerAdapterCount) * getCount();
		}
		@Override
		public long getItemId(int position) {
			return idBase + position % bbList.size();
		}
		@Override
		public Fragment getItem(int position) {
			Fragment_banner banner = new Fragment_banner();
			banner.setimgID(bbList.get(position % bbList.size()));
			return banner;
		}

		@Override
		public int getCount() {
			return 100000000;
		}
	}

	/**
	 * Holds the tapped project so the click can pass its server id and the current city to the
	 * list screen.
	 */
	private class clickLisetener implements View.OnClickListener {
		SprortProject bean;

		public clickLisetener(SprortProject bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("projectId", bean.getProjectId());
			intent.putExtra("city_id", city_id);
			if("coach".equals(type)){
			intent.setClass(mContext, CoachListTestActivity.class);
			}else{
				intent.setClass(mContext, VenueListTestActivity.class);
			}
			startActivity(intent);
		}
	}
	
	/**
	 * On a fix, stores the coordinates and city, then stops the client so the 12000 ms scan does
	 * not repeat. A non-empty city name is mapped to an id and persisted. If an id was already
	 * set, ads and both reservation fragments are refreshed, and the fragments also get the new
	 * coordinates. Finally the open-city check runs.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Lat = location.getLatitude();
				Lng = location.getLongitude();
				Log.e("lat---->", "" + String.valueOf(Lat));
				Log.e("Lng---->", "" + String.valueOf(Lng));
				city = location.getCity();
				cityCode = location.getCityCode();
				province = location.getProvince();
				province = location.getAddrStr();
				SharedPreUtils.putString("lat", String.valueOf(Lat));
				SharedPreUtils.putString("lng", String.valueOf(Lng));
				mLocationClient.stop();
				if(!TextUtils.isEmpty(city)){
					selectCity = city.replace("市", "");
					tv_city.setText(selectCity);
					String oldCityid = city_id;
					city_id = CityController.queryCityIdByCity(selectCity);// 转换成city_id;
					if (TextUtils.isEmpty(city_id)) {
						DownloadDataUtil.getCity(mContext,"");// 获取城市数据
						// The download answers later (on a first start the fix comes before the
						// city table), so the current id stays until the table has the city.
						city_id = oldCityid;
					}
					SharedPreUtils.putString("cityId", city_id);
					SharedPreUtils.putString("localCity", city);
					// The reload depends only on a previous id being present, so a fix in the same
					// city still refreshes the ads and fragments.
					if (!TextUtils.isEmpty(oldCityid)) {
						getAdverData();
					for (int i = 0; i < reserveList.size(); i++) {
						Fragment_reserve fragment_reserve = reserveList.get(i);
						fragment_reserve.chageCity(city_id);
						fragment_reserve.updateLatLng(new LatLng(Lat,Lng));
					}
					}
					// Runs after every fix that has a city name, even when the id did not change.
					getOpenCity();	
				}
			}

		}
	}

}
