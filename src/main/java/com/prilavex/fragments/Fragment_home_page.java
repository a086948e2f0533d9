/*
 * Builds the home screen: an auto-advancing banner pager, two paged grids of sport projects (coach
 * and venue), and a content area that shows one of two Fragment_reserve children. onCreateView
 * builds the view tree once and caches it. It then sends an advert request and a project request,
 * and their responses fill bbList and projectList and refresh the pager adapters. The current
 * city_id is shared state. It starts at "268" and is replaced from SharedPreUtils in onResume,
 * from the city picker's result, or from a location fix; each path re-requests adverts and pushes
 * the new id to both reserve fragments. The type field ("coach" or "venue") decides the
 * highlighted tab, the visible grid, the child fragment and which list screen a project tap opens.
 */
package com.prilavex.fragments;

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
import com.prilavex.R;
import com.prilavex.activitys.CityLocationActivity;
import com.prilavex.activitys.CoachListActivity;
import com.prilavex.activitys.MainActivity;
import com.prilavex.activitys.MoreProjectActivity;
import com.prilavex.activitys.SearchActivity;
import com.prilavex.activitys.VenueListActivity;
import com.prilavex.adapter.ProjectPageAdapter;
import com.prilavex.adapter.ScrollViewListener;
import com.prilavex.application.ZZTApplication;
import com.prilavex.beans.BannerBean;
import com.prilavex.beans.ProjectGridBean;
import com.prilavex.constants.Constants;
import com.prilavex.db.CityController;
import com.prilavex.db.SportPrejctController;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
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

/**
 * One onClick handles the city label, the search box and both type tabs, switching on the clicked
 * view's id.
 */
public class Fragment_home_page extends Fragment implements View.OnClickListener 
{
	/**
	 * Kept across onCreateView calls, so the views and state built the first time survive the
	 * fragment being re-attached.
	 */
	private View rootView;
	public static final String ARG_KEY = "key"; // 参数常量
	
	private MainActivity activity;
	private Context mContext;
	private RelativeLayout rl_reserve_coah;
	private RelativeLayout rl_reserve_venue;
	private View view_coach_under;
	private View view_venue_under;
	private FrameLayout fram_coach;
	private FrameLayout fram_venue;
	private TextView tv_reserve_coach;
	private TextView tv_reserve_venue;
	private ImageView iv_select_coach;
	private ImageView iv_select_venue;
	
	private TextView tv_city;
	private ProgressBar  progressBar;
	private ArrayList<SprortProject> projectList;
	
	private Resources res;

	private String cityCode; // 城市编号
	private String province;// 获取省份

	//百度地图
    private LocationClient mLocationClient;
	private String address; // 地址
	/**
	 * Boxed Doubles stay null until MyLocationListener receives a fix.
	 */
	private Double Lat;
	private Double Lng;

	//banner
	private ViewPager mBanner;
	private RadioGroup mRG_banner;
	private ArrayList<BannerBean> bbList;
	/**
	 * All five slots point at the same decoded default bitmap, filled in initBanner.
	 */
	private Bitmap[] defaultBanners = new Bitmap[5];
	private BannerPageAdapter adapter;
	/**
	 * Ids of the five banner dots; onPageSelected picks one with position modulo 5, so five dots
	 * cycle however many adverts loaded.
	 */
	private int[] rbresid 	= 	{R.id.radio0,R.id.radio1,R.id.radio2,R.id.radio3,R.id.radio4};
	
	private ArrayList<ProjectGridBean> itemlist;
	private ChiPullToRefreshListView plv_content;
	private ScrollViewWithListener sv_content;
	private ViewPager vp_project_coach;
	private LinearLayout project_coach_indicate;
	/**
	 * Page views built by setProject and handed to cpageAdapter; setProject clears and refills
	 * this same list, so the adapter sees the new pages after notifyDataSetChanged.
	 */
	private ArrayList<View> coachViews = new ArrayList<View>();
	private ViewPager vp_project_venue;
	private LinearLayout project_venue_indicate;
	private ArrayList<View> venueViews = new ArrayList<View>();
	private ProjectPageAdapter vpageAdapter;
	private ProjectPageAdapter cpageAdapter;
	
	private LayoutInflater inflater;
	
	/**
	 * Index 0 is the coach fragment and index 1 the venue fragment; setActive, the scroll handler
	 * and every city change depend on that order.
	 */
	private ArrayList<Fragment_reserve> reserveList; //订场列表fragment
	private LinearLayout ll_content;
	private TextView tvHide;
	private String selectCity;
	
	boolean isFirstLoc = true; // 是否首次定位
	private String city = "厦门"; // 城市
	/**
	 * Matches the fallback used by showCity, so on first run with nothing stored showCity sees no
	 * change and skips its refresh.
	 */
	private String city_id = "268"; // 城市id
	private String type 				=	"coach";  //教练和场馆类别coach,venue
	
	private LocationClientOption.LocationMode tempMode 	= 	LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor 		= 	"gcj02";  //国测局坐标（百度地图默认的）	
	/**
	 * Held in a field so onDestroy can unregister the same listener object that init registered.
	 */
	MyLocationListener mLocationListener  = new MyLocationListener();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Builds everything only the first time; later calls reuse the cached tree.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_homepage_lck, null);
			this.inflater = inflater;
			res = getResources(); 
			activity = (MainActivity) getActivity();
			mContext = getActivity();
			
			progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
			// The advert request sent from here answers later on the main thread, by which time
			// initBanner and initUI below have created bbList and adapter for its handler.
			initData();
			reserveList =  new ArrayList<Fragment_reserve>();
			reserveList.clear();
			// Both children start with the default city_id; later city changes reach them through
			// chageCity.
			Fragment_reserve fragcoach = new Fragment_reserve(0,city_id,mContext);//教練type==0
			Fragment_reserve fragvenue = new Fragment_reserve(1,city_id,mContext);//場館type==1
			reserveList.add(fragcoach);
			reserveList.add(fragvenue);
			
			initBanner();
			initUI();
		}
		
		// A cached rootView may still belong to the previous container, and Android refuses to add
		// a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		//百度地图
		if(mLocationClient == null){
			init(); //百度地图
		}
		// Retried on every onCreateView until one response has been parsed, since
		// getProjectSuccess only turns true there.
		if (!getProjectSuccess){
			getProjectData();
		}
	
		return rootView;
	}
	
	/**
	 * Binds the header's banner, project pagers and tabs from the separately inflated headView,
	 * and sets up the scroll listeners.
	 */
	private void initUI() {
		tv_city = (TextView) rootView.findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
		rootView.findViewById(R.id.ll_search).setOnClickListener(this);
		tvHide=(TextView)rootView.findViewById(R.id.tv_hide_numbers);
		ll_content = (LinearLayout)rootView.findViewById(R.id.ll_content);
		sv_content = (ScrollViewWithListener)rootView.findViewById(R.id.sv_content);
		plv_content = (ChiPullToRefreshListView)rootView.findViewById(R.id.plv_home_pages);
		View headView = LayoutInflater.from(mContext).inflate(R.layout.head_home_page_list, null);
		//banner
		mRG_banner 	= (RadioGroup)headView.findViewById(R.id.rg_banner);
		mBanner 	= (ViewPager) headView.findViewById(R.id.vp_banner);
		adapter 	= new BannerPageAdapter(getChildFragmentManager());
		mBanner.setAdapter(adapter);     
		mBanner.setOnPageChangeListener(new BannerPageChangeListener());
		mBanner.setOnTouchListener(new BannerTouchListener());
		
		// -------------预约部分-----------------
		 fram_coach = (FrameLayout) headView.findViewById(R.id.fram_coach);
		vp_project_coach = (ViewPager) headView.findViewById(R.id.vp_project_coach);
		project_coach_indicate = (LinearLayout) headView.findViewById(R.id.project_coach_indicate);
		// setProject builds at most three pages, so a limit of 3 keeps every page alive.
		vp_project_coach.setOffscreenPageLimit(3);
		cpageAdapter = new ProjectPageAdapter(coachViews);
		vp_project_coach.setAdapter(cpageAdapter);
		
		 fram_venue = (FrameLayout) headView.findViewById(R.id.fram_venue);
		vp_project_venue = (ViewPager) headView.findViewById(R.id.vp_project_venue);
		project_venue_indicate = (LinearLayout) headView.findViewById(R.id.project_venue_indicate);
		vp_project_venue.setOffscreenPageLimit(3);
		vpageAdapter = new ProjectPageAdapter(venueViews);
		vp_project_venue.setAdapter(vpageAdapter);
		
		// Must run before changeType below, which styles the tab views looked up here.
		setReserveLayout();
		
		
		//随机产生type
		int radom = (int) (Math.random() * 100 + 1);  //1~100的整数
		if ((radom % 2) == 0){
			type = "coach";
		}
		else {
			type = "venue";
		}
		// changeType updates the tab styles and already ends by calling setActive.
		changeType();
		setActive();//加载当前type对应的fragment
		
		// On finger lift, a scrollY below -200 counts as a pull-down: projects are re-requested if
		// they never loaded, and both reserve fragments refresh.
		sv_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					if (sv_content.getScrollY() < -200){
						if (!getProjectSuccess){
							getProjectData();
						}
						if(reserveList!=null){
							for(Fragment_reserve fragment_reserve:reserveList){
								fragment_reserve.refreshData();
							}
						}
					}
					// The count banner is rewritten on every finger lift, from the reserve
					// fragment of the current type.
					if ("coach" == type ){
						
						String coachNumber = reserveList.get(0).getNumber();
						tvHide.setText(Html.fromHtml("您好，共有<font color=#ff0000>"+coachNumber+"</font>位教练/老师为您服务"));
					}else{
						String venueNumber = reserveList.get(1).getNumber();
						tvHide.setText(Html.fromHtml("您好，共有<font color=#ff0000>"+venueNumber+"</font>个场馆为您服务"));
					}
				}
				
				// Returning false lets the scroll view still handle the touch itself.
				return false;
			}
		});
		sv_content.setScrollViewListener(new ScrollViewListener() {
			
			@Override
			public void onScrollChanged(ScrollViewWithListener scrollView, int x,
					int y, int oldx, int oldy) {
				// tvHide shows once ll_content's top is above 190 raw pixels in the window,
				// meaning the content has scrolled up under the header, and hides otherwise.
				int[] location = new int[2];
				ll_content.getLocationInWindow(location);
				if(location[1]<190){
					tvHide.setVisibility(View.VISIBLE);
				}else{
					tvHide.setVisibility(View.GONE);
				}
			}
		});
	}

	// -----------百度地图定位申请------------------------
	  private void init() {  
		 
			// 定位初始化
			ZZTApplication.getInstance();
			// Uses the client held on the application object; the listener registered on it here
			// is removed again in onDestroy.
			mLocationClient = ZZTApplication.mLocationClient;
			mLocationClient.registerLocationListener(mLocationListener); 
			LocationClientOption option = new LocationClientOption();
	        option.setLocationMode(tempMode);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
	        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
	        option.setCoorType(tempcoor);//可选，默认gcj02，设置返回的定位结果坐标系，
	        // 12000 ms between requests, though the listener stops the client after its first
	        // non-null fix.
	        option.setScanSpan(12000);//设置发起定位请求的间隔
	        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
	        mLocationClient.setLocOption(option);
			mLocationClient.start();
		}

  
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the banner timer and rereads the stored city id, so a city saved elsewhere
		// takes effect on return.
		autoscroll();
		showCity();
	}

	/**
	 * 停止定位
	 */
	@Override
	public void onStop() {
		super.onStop();
		//停止自动轮播
		mBanner.removeCallbacks(action);
		//停止访问百度服务器
		mLocationClient.stop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guards against a fragment destroyed before onCreateView ever ran init.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
		}
	}

	private void initData() {
		// Before the first location fix Lat and Lng are null, and the stored point is kept.
		if (Lat != null && Lng != null) {
			SharedPreUtils.putString("lat", String.valueOf(Lat));
			SharedPreUtils.putString("lng", String.valueOf(Lng));
		}
		projectList = new ArrayList<SprortProject>();
		itemlist = new ArrayList<ProjectGridBean>();
	
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		//获取图片
		getAdverData();
	}

	/**
	 * 广告的URL连接图片
	 */
	private void getAdverData() {
		// Posts the city id. On code "0" it overwrites bbList entries in place, up to the smaller
		// of the array length and bbList's size of five; the other slots keep the default bitmap.
		// For example, 3 adverts replace slots 0 to 2. A failure is ignored, leaving the defaults.
		String url = Constants.HTTP_HOST +Constants.HTTP_ADVER;
		RequestParams params = new RequestParams();
		params.put("cityid", city_id);
		params.put("device", "android");

		HttpClientUtil.getInstance(mContext).post(
				mContext,
				url,
				params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the body with the platform's default charset.
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								if (Info.getString("code").equals("0")) {
									JSONObject result = Info.getJSONObject("result");
									JSONArray jsonArray = result.getJSONArray("inforow");
									for (int i=0;i<jsonArray.length() && i<bbList.size();i++) {
										BannerBean bb = new BannerBean();
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										String img = jsonObject.optString("img");
										String imghref = jsonObject.optString("url");
										bb.setImgsrc(img);
										bb.setLinkhref(imghref);
										// Removing and re-adding at the same index keeps bbList at
										// five entries, which BannerPageAdapter's modulo
										// arithmetic needs.
										bbList.remove(i);
										bbList.add(i,bb);							
									}
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finally{
							// Runs even after a JSON error, so the pager is refreshed with
							// whatever was parsed.
							adapter.notifyDataSetChanged();							
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
					});
		}
	
	
	/**
	 * 获取教练场馆项目
	 */
	private void getProjectData() {
		// On code "0" with a non-empty result and no earlier success, appends each project, builds
		// both grids and saves a copy to the database on a background thread. Failures are
		// ignored, so the next onCreateView or pull-down tries again.
		String url = Constants.HTTP_HOST +Constants.HTTP_GET_PROJECT;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("rank", "1");
		HttpClientUtil.getInstance(mContext).post(
				mContext,
				url,
				params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
						
							if (Info != null) {
								if (Info.getString("code").equals("0")) {
									JSONArray result = Info.optJSONArray("result");
									// The !getProjectSuccess test stops a second in-flight
									// response from appending the same projects to projectList
									// again.
									if (result != null && result.length() > 0 && !getProjectSuccess){
									for (int i=0;i<result.length();i++) {
										JSONObject obj = result.optJSONObject(i);
										SprortProject sprortProject = new SprortProject();
										// Local id is the 1-based position in response order.
										sprortProject.setId(i+1);
										sprortProject.setProjectId(obj.optString("id"));
										sprortProject.setProjectImg(obj.optString("img"));
										sprortProject.setProjectName(obj.optString("name"));
										projectList.add(sprortProject);
									}

									getProjectSuccess = true;
									setCProjectData();
									setVProjectData();
									//开启子线程，插入项目到数据库								
									final ArrayList<SprortProject> saveList = new ArrayList<SprortProject>(projectList);
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											// Deleting every stored row before addOrUpdate leaves
											// the table holding exactly this response, so projects
											// the server dropped do not linger.
											ArrayList<SprortProject> dbProjectList= SportPrejctController.queryAll();
											for(SprortProject sprortProject:dbProjectList){
												SportPrejctController.delete(sprortProject);
											}
											SportPrejctController.addOrUpdate(saveList);
										}
									}).start();
								  }
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finally{
							if(cpageAdapter!=null){
								cpageAdapter.notifyDataSetChanged();									
							}
							if(vpageAdapter!=null){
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
	 * Set only after a successful parse; read by onCreateView, the pull-down handler and the
	 * response handler itself.
	 */
	private boolean getProjectSuccess = false;
	
	
	/**
	 * Builds the coach pages, then adds one dot per page to the indicator with the first dot
	 * checked. Its only caller runs once because getProjectSuccess gates it.
	 */
	private void setCProjectData() {
			setProject(projectList,coachViews,"coach");
			int size = coachViews.size();
			
			int margin = DensityUtils.dp2px(mContext, R.dimen.dot_margin);
			for (int i = 0; i < size; i++) {
				//dot
				ImageView iv = new ImageView(mContext);
				iv.setImageResource(i == 0 ? R.drawable.small_circle_checked : R.drawable.small_circle_unchecked);
				// Weight 1 spreads the dots evenly across the indicator row.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				params.setMargins(0, 0, margin, 0);
				project_coach_indicate.addView(iv, params);
			}
			// The listener is bound to this pager's own indicator, so the venue pager's dots are
			// not affected.
			vp_project_coach.setOnPageChangeListener(new ProjectPageChangeListener(project_coach_indicate));
			cpageAdapter.notifyDataSetChanged();
	}
	/**
	 * Same as setCProjectData, but for the venue pager and its indicator.
	 */
	private void setVProjectData() {
			setProject(projectList,venueViews,"venue");
			int size = venueViews.size();
			
			int margin = DensityUtils.dp2px(mContext, R.dimen.dot_margin);
			for (int i = 0; i < size; i++) {
				//dot
				ImageView iv = new ImageView(mContext);
				iv.setImageResource(i == 0 ? R.drawable.small_circle_checked : R.drawable.small_circle_unchecked);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				params.setMargins(0, 0, margin, 0);
				project_venue_indicate.addView(iv, params);
			}
			vp_project_venue.setOnPageChangeListener(new ProjectPageChangeListener(project_venue_indicate));
			vpageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据type设置显示表格
	 */
	private void setActive() {
		// Replaces whatever is in ll_content with the child matching type; commit is applied
		// asynchronously by the child fragment manager.
		FragmentManager cfm = getChildFragmentManager();
		FragmentTransaction bt = cfm.beginTransaction();
		if("coach".equals(type))
		{
			bt.replace(R.id.ll_content,reserveList.get(0));		
		}
		else{
			bt.replace(R.id.ll_content,reserveList.get(1));		
		}
		bt.commit();
	}

	private void setReserveLayout() {
		rl_reserve_coah = (RelativeLayout)rootView.findViewById(R.id.rl_reserve_coah);
		rl_reserve_venue = (RelativeLayout)rootView.findViewById(R.id.rl_reserve_venue);
		tv_reserve_coach = (TextView)rootView.findViewById(R.id.tv_reserve_coach);
		tv_reserve_venue = (TextView)rootView.findViewById(R.id.tv_reserve_venue);
		iv_select_coach = (ImageView)rootView.findViewById(R.id.iv_select_coach);
		iv_select_venue = (ImageView)rootView.findViewById(R.id.iv_select_venue);
		view_coach_under = rootView.findViewById(R.id.view_coach_under);
		view_venue_under = rootView.findViewById(R.id.view_venue_under);
		rl_reserve_coah.setOnClickListener(this);
		rl_reserve_venue.setOnClickListener(this);
	}

	/**
	 * Highlights the tab, underline and project grid of the current type, dims the other's, then
	 * swaps the child fragment.
	 */
	private void changeType() {
		if ("coach" == type){
			tv_reserve_coach.setTextColor(res.getColor(R.color.app_main_color));
			tv_reserve_venue.setTextColor(res.getColor(R.color.a3_color));
			iv_select_coach.setImageResource(R.drawable.ic_reserve_selected);
			iv_select_venue.setImageResource(R.drawable.ic_reserve_default);
			view_coach_under.setVisibility(View.VISIBLE);
			view_venue_under.setVisibility(View.GONE);
			fram_coach.setVisibility(View.VISIBLE);
			fram_venue.setVisibility(View.GONE);
		}
		
		else{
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
	 * Lays out four items per page. Pages = ceil(size/4), capped at 3, so there are at most 12
	 * slots. Indexes 0 to 10 show projects, and index 11 becomes a more tile. Example: 9 projects
	 * give 2+1 = 3 pages holding 4, 4 and 1 items, with no more tile. 15 projects give 4 pages,
	 * capped at 3, so projects 0 to 10 and the more tile.
	 */
	private void setProject(ArrayList<SprortProject> list,ArrayList<View> views,String atype) {
		int numbers = 4;
		if (list != null && list.size() > 0){
			int grids = 0;
			if (list.size()%numbers == 0){
				grids = list.size()/numbers;
			} else {
				grids = list.size()/numbers + 1;
			}
			views.clear();
			for(int i=0;i<grids  && i<3;i++){
			
			LinearLayout linearLayout = new LinearLayout(mContext);
			ViewGroup.LayoutParams parm = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			itemlist.clear();
			for (int j = 0;j<numbers && (i*numbers + j)<list.size(); j++) {	
				View item = inflater.inflate(R.layout.item_project_grid, null);
				// Within three pages of four, only index 11 can fail this test, so the more tile
				// appears only when there are at least 12 projects.
				if (i*numbers + j < 11){
					SprortProject bean = list.get(i*numbers + j);
					ImageView xiv_project = (ImageView) item
							.findViewById(R.id.xiv_project);
					System.out.println("项目"+(i*numbers+j));
					// The image URL is the host prefix plus the project's relative image path.
					ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+bean.getProjectImg(), xiv_project, 0);
					TextView tv_project = (TextView) item.findViewById(R.id.tv_project);
					if("coach".equals(atype))
					{
						tv_project.setText(bean.getProjectName());
					}else{
						// Venue grid labels get the character 馆 appended to the project name.
						tv_project.setText(bean.getProjectName()+"馆");
					}
					tv_project.setTextColor(res.getColor(R.color.app_main_color));
					// The listener reads the type field at click time rather than atype; only the
					// grid of the current type is visible, so the two agree.
					item.setOnClickListener(new clickLisetener(bean));
				} else {
					ImageView xiv_project = (ImageView) item
							.findViewById(R.id.xiv_project);
					xiv_project.setImageResource(R.drawable.more);
					TextView tv_project = (TextView) item.findViewById(R.id.tv_project);
					tv_project.setText("更多");
					tv_project.setTextColor(res.getColor(R.color.app_main_color));
					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// atype is captured, so the more screen opens for the grid the tile
							// belongs to.
							intent.putExtra("type", atype);//教练和场馆类别coach,venue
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
	 * Opens the coach or venue list for one project in the current city, chosen by type when
	 * tapped.
	 */
	private class clickLisetener implements View.OnClickListener{
		
		SprortProject bean;
		public clickLisetener(SprortProject bean){
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("projectId", bean.getProjectId());
				intent.putExtra("city_id", city_id);			
				if("coach".equals(type))
				{
					intent.setClass(mContext, CoachListActivity.class);
				}else{
					intent.setClass(mContext, VenueListActivity.class);
				}
				startActivity(intent);
		}
	}
	//---------------广告部分----------------------------
	private void initBanner() {
		// Gives the banner pager five entries before any network reply; all five share one decoded
		// bitmap.
		bbList = new ArrayList<BannerBean>();
		bbList.clear();
		InputStream is = res.openRawResource(R.drawable.default_banner);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//初始默认图片
		for(int i = 0;i<5;i++){
			defaultBanners[i] = bitmap;
			BannerBean bb = new BannerBean();
			
			bb.setImgbm(bitmap);
			bbList.add(bb);
		}
	}

	/**
	 * The huge count lets the pager keep advancing. A position is mapped to a bean by modulo
	 * bbList.size(), so position 12 shows bean 2. getItemId returns the same modulo, so
	 * FragmentPagerAdapter reuses the fragment it already holds for that id. bbList always has
	 * five entries, so the modulo never divides by zero.
	 */
	class BannerPageAdapter extends FragmentPagerAdapter{
		public BannerPageAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			Fragment_banner bv = new Fragment_banner();
			bv.setimgID(bbList.get(position%bbList.size()));
			return bv;
		}
		@Override
		public long getItemId(int position) {
			return position%bbList.size();
		}
		@Override
		public int getCount() {
			return 100000000;
		}
	}
	
	/**
	 * Advances one page with animation and re-posts itself every 5000 ms; any exception ends the
	 * chain silently.
	 */
	private Runnable action = new Runnable() {
		public void run() {
			try{
				int currentItem = mBanner.getCurrentItem();
				mBanner.setCurrentItem(currentItem+1, true);
				mBanner.postDelayed(action, 5000);
			}catch(Exception e){
			}
		}
	};

	private void autoscroll(){
		//开始自动轮播
		if(mBanner!=null){
			// Removing first means repeated calls from onResume and touch release never stack two
			// timers.
			mBanner.removeCallbacks(action);
			mBanner.postDelayed(action, 5000);
		}
	}
	//切换城市
	private void toSelectCity() {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		intent.setClass(activity, CityLocationActivity.class);
		// Request code 1 is what onActivityResult checks for the picker's answer.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 去搜索
	 */
		private void toSearchCity() {
			Intent intent = new Intent();
			intent.putExtra("city_id", city_id);			
			intent.setClass(activity, SearchActivity.class);
			startActivity(intent);
			
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			toSelectCity();
			break;
		case R.id.rl_reserve_coah://教练
			type = "coach";
			changeType();
			break;
		case R.id.rl_reserve_venue://场馆
			type = "venue";
			changeType();
			break;
		case R.id.ll_search://搜索
			toSearchCity();
			break;
		}	
	}
	
	/**
	 * 显示城市
	 */
	private void showCity() {
		String oldCityid = city_id;
		// Defaults to "268" when nothing is stored.
		city_id =SharedPreUtils.getString("cityId", "268");
		// Acts only when the stored id differs from the current one. For example, with both at
		// "268" nothing happens; a stored "12" updates the label, adverts and both children.
		if(!TextUtils.isEmpty(oldCityid)&&!city_id.equals(oldCityid)){
			String cityName = CityController.queryCityByCityId(city_id);
			if(TextUtils.isEmpty(cityName)){
				// After an empty name lookup, DownloadDataUtil.getCity is called and the lookup
				// repeated once.
				DownloadDataUtil.getCity(mContext, "");
				cityName = CityController.queryCityByCityId(city_id);
			}
			if(cityName!=null){
				// Removes every 市 character, the same normalisation used before city-id lookups.
				selectCity= cityName.replace("市", "");
				tv_city.setText(selectCity);
			}
			getAdverData();
			for(int i = 0;i<reserveList.size();i++){
				Fragment_reserve fragment_reserve = reserveList.get(i);
				fragment_reserve.chageCity(city_id);
			}
		}
	}
	/**
	 * 跳转回来后，重新设置轮播图的数据并且刷新城市
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) 
		{
			// Result code 2 comes from the city picker; other results are ignored.
			if (requestCode == 1 && resultCode == 2) 
			{
				selectCity = data.getStringExtra("city");
				selectCity = selectCity.replace("市", "");//宁德市
				tv_city.setText(selectCity);
				String oldCityid = city_id;
				//获取City_id
				city_id = CityController.queryCityIdByCity(selectCity.replace("市", ""));//268
				if(TextUtils.isEmpty(city_id)){
					DownloadDataUtil.getCity(mContext, "");
					city_id = CityController.queryCityIdByCity(selectCity);
				}
				// Storing the id keeps the next showCity in onResume from seeing a change and
				// repeating this refresh.
				SharedPreUtils.putString("cityId", city_id);
				if(!TextUtils.isEmpty(oldCityid)&&!city_id.equals(oldCityid)){
					getAdverData();
					for(int i = 0;i<reserveList.size();i++){
						Fragment_reserve fragment_reserve = reserveList.get(i);
						fragment_reserve.chageCity(city_id);
					}
				}
			}
		}

	}

	//---------------------------banner图片滚动监听+点击监听------------------------------------
	class BannerPageChangeListener implements ViewPager.OnPageChangeListener{
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Position modulo 5 maps the endless page index onto the five dots.
			mRG_banner.check(rbresid[position%rbresid.length]);
		}
	}
	class ProjectPageChangeListener implements ViewPager.OnPageChangeListener{
		LinearLayout layout;
		public ProjectPageChangeListener(LinearLayout layout){
			this.layout = layout;
		}
		
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			
			// Checks the dot whose index equals the page; every child is an ImageView added by
			// setCProjectData or setVProjectData.
			int childCount = layout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ImageView iv = (ImageView) layout.getChildAt(i);
				iv.setImageResource( i == position ? R.drawable.small_circle_checked : R.drawable.small_circle_unchecked);
			}
		}
	}
	
	/**
	 * Pauses auto-advance on touch and restarts the 5000 ms timer on release or cancel, so it
	 * never moves the page mid-drag; returning false lets the pager still handle the swipe.
	 */
	class BannerTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mBanner.removeCallbacks(action);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBanner.removeCallbacks(action);
				autoscroll();
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			}
			return false;
		}
	}
	
	//---------------------------------------------百度定位部分----------------------------------
	/**
	 * 实现定位回调
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
		
			if (location != null) {
				Lat = location.getLatitude();
				Lng = location.getLongitude();
				Log.e("lat---->", ""+String.valueOf(Lat));
				Log.e("Lng---->", ""+String.valueOf(Lng));
				city = location.getCity(); // 获取城市
				cityCode = location.getCityCode(); // 获取城市编号
				province = location.getProvince(); // 获取省份
				province = location.getAddrStr(); // 地址
				SharedPreUtils.putString("lat", String.valueOf(Lat));
				SharedPreUtils.putString("lng", String.valueOf(Lng));
				 // Stops after the first fix; a later init or start call is needed for another.
				 mLocationClient.stop();
				if(!TextUtils.isEmpty(city)){
					selectCity = city.replace("市", "");//宁德市
					tv_city.setText(selectCity);
					String oldCityid = city_id;
					//获取City_id					
					city_id = CityController.queryCityIdByCity(selectCity);//268
					if(TextUtils.isEmpty(city_id)){
						DownloadDataUtil.getCity(mContext, "");
						city_id = CityController.queryCityIdByCity(selectCity);
					}
					SharedPreUtils.putString("cityId", city_id);
					//存储城市名字
					SharedPreUtils.putString("localCity", city);
					// Unlike showCity and onActivityResult, this refreshes whenever the old id is
					// non-empty, even if unchanged, and also sends the new coordinates.
					if(!TextUtils.isEmpty(oldCityid)){
						getAdverData();
						for(int i = 0;i<reserveList.size();i++){
							Fragment_reserve fragment_reserve = reserveList.get(i);
							fragment_reserve.chageCity(city_id);
							fragment_reserve.updateLatLng(new LatLng(Lat, Lng));
						}
					}
				}
			}
		}
	}
}
