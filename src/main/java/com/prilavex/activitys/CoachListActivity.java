/*
 * Shows a filterable, paged list of coaches under a banner that turns its own pages. onCreate
 * reads coordinates from preferences and the project and city from the intent, builds the filter
 * lists, starts the banner request, then wires up the pull-to-refresh list. Every coach fetch goes
 * through loadData, which posts the current filter fields with a page number. A refresh or a
 * filter pick reloads page 1 and replaces coachList, while reaching the list's end asks for the
 * next page and appends it. The flags isRefresh, isloading and isloadingEnd, plus the loadSeq
 * counter, keep overlapping requests from mixing their results.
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
import android.text.Html;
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
import android.view.ViewGroup.LayoutParams;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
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
 * 教练列表页面
 */
public class CoachListActivity extends BaseActivity implements OnClickListener{
    
    private Context mContext;
    
    private LayoutInflater inflater;
    private Resources res;
    
    /**
     * Coordinates read from preferences as strings and sent unchanged with every coach request.
     */
    private String lat;
    private String lng;
    
    private ChiPullToRefreshListView ptrlv_coach;
    private ListView mLV_coach;// 教练列表
    /**
     * Binds coachList rows; the list view also holds the footer loadingView, so list positions run
     * past the adapter's count.
     */
    private ListAdapter adapter;
    
    
    private LinearLayout ll_filter;
    
    private TextView tv_type;
    private TextView tv_area;
    private TextView tv_order;
    
    private PopupWindow mFilterPopupWindow;
    
    /**
     * projectList backs the type popup; areaList backs the area popup and has an extra all-areas
     * row at index 0.
     */
    private ArrayList<SprortProject> projectList;
    private ArrayList<AreaDao> areaList;
    private ArrayList<CoachBean> coachList = new ArrayList<CoachBean>();// 教练列表
    
    private View loadingView;
    private ProgressBar loadingPb;
    private TextView loadingTv;
    
    /**
     * Project id from the intent; it is also the initial ctype filter.
     */
    private String projectId;
    /**
     * Last chosen row in each popup, passed to that popup's adapter through setPos each time the
     * popup is built.
     */
    private int type_pos = 0;
    private int order_pos = 0;
    private int area_pos = 0;
    private ArrayList<String> orderList = new ArrayList<String>();
    
    /**
     * Filter values sent by loadData; area becomes empty when the all-areas row is picked, and
     * order is empty for sort row 0.
     */
    private String ctype = "";
    private String city_id;
    private String area = "";
    private String order = "";
    private String rank = "0";
    /**
     * Page last requested: reset to 1 by a fresh load, incremented by load-more, and decremented
     * again when a load-more fails.
     */
    private int page = 1;
    /**
     * Counts loadData calls; each request keeps its own value, and its callbacks do nothing if a
     * later call has raised the counter. Example: a load-more goes out as seq 4, then a filter is
     * picked (seq 5); when the seq 4 reply arrives it is ignored, so rows for the old filter are
     * not appended to the new list.
     */
    private int loadSeq;
    
    /**
     * isRefresh blocks load-more while a page-1 load runs, isloadingEnd is set once the server's
     * total fits in the pages fetched, and isloading keeps loading() from starting a second
     * load-more.
     */
    private boolean isRefresh;// 下拉刷新
    private boolean isloadingEnd;// 没有更多数据
    private boolean isloading;
    
    /************************** 轮播图 **************************/
    private Bitmap [] defaultBanners = new Bitmap[5];
    private RadioGroup mRG_banner;// 装载轮播图的指示器
    /**
     * One indicator button per banner slot; a page checks the button at its position modulo 5.
     */
    private int[] rbresid = new int[] { R.id.radio0, R.id.radio1, R.id.radio2,
            R.id.radio3, R.id.radio4 };
    /**
     * Five entries that initBanner fills with the default bitmap; server banners replace some of
     * them.
     */
    private ArrayList<BannerBean> bbList;
    private BannerPageAdapter badapter;
    private ViewPager mBanner;// 轮播图

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the 5-second banner timer whenever the screen comes back to the front.
        autoscroll();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Stops the self-reposting banner runnable while the screen is hidden; onResume starts it
        // again.
        mBanner.removeCallbacks(action); 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_list_layout);
        mContext = this;
        res = getResources();
        inflater = getLayoutInflater();
        // initData starts the banner request, whose callbacks use bbList and mBanner; initBanner
        // and initUI set both later in this same main-thread call, before any callback can run.
        initData();
        initBanner();
        initUI();
    }

    private void initBanner() {
        bbList =new ArrayList<BannerBean>();
        // Decodes the default banner once and puts the same Bitmap in all five slots, so a page
        // shows it until a server entry replaces that slot.
        InputStream is= res.openRawResource(R.drawable.default_banner);
        Bitmap bitmap=BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for(int i=0;i<5;i++){
            defaultBanners[i]=bitmap;
            BannerBean bb = new BannerBean();
            bb.setImgbm(bitmap);
            bbList.add(bb);
        }
    }
    

    /**
     * 开启轮播
     */
    private void autoscroll() {
        if (null != mBanner) {
            // Removing first leaves at most one pending runnable, so repeated calls on resume or
            // touch release do not speed up the rotation.
            mBanner.removeCallbacks(action);
            mBanner.postDelayed(action, 5000);
        }
    }

    /**
     * 轮播线程
     */
    private Runnable action = new Runnable() {
        public void run() {
            // Moves one page forward with animation and posts itself again, so the page changes
            // every 5000 ms until the callbacks are removed; the pager's huge count lets
            // currentItem + 1 keep going forward.
            int currentItem = mBanner.getCurrentItem();
            mBanner.setCurrentItem(currentItem + 1, true);
            mBanner.postDelayed(action, 5000);
        }
    };

    private void initData() {
        lat = SharedPreUtils.getString("lat");
        lng = SharedPreUtils.getString("lng");
        String[] stringArray = res.getStringArray(R.array.order_array);
        Intent intent = getIntent();
        projectId = intent.getStringExtra("projectId");
        // The type popup row is the project's stored id minus one; for example, id 3 selects row
        // 2.
        int id = SportPrejctController.queryIDByProjectId(projectId);
        type_pos = id -1;
        ctype = projectId;
        city_id = intent.getStringExtra("city_id");
        // orderList copies the order_array resource in order; the order popup's switch maps rows
        // 0–4 to server fields.
        orderList.clear();
        for(int i=0;i<stringArray.length;i++){
            orderList.add(stringArray[i]);
        }
        
        projectList = SportPrejctController.queryAll();
        
        areaList = new ArrayList<AreaDao>();
        areaList.clear();
        ArrayList<AreaDao> qareaList = AreaController.queryByCityId(city_id);
        areaList.addAll(qareaList);
        // Adds an all-areas row at index 0 with an empty area_id, matching the initial empty area
        // value and area_pos 0.
        AreaDao areaDao = new AreaDao();
        areaDao.setArea("所有区域");
        areaDao.setArea_id("");
        areaList.add(0, areaDao);
        getAdverData();//加载轮播图
        
    }
    
    private void  getAdverData(){
        
        String url = Constants.HTTP_HOST + Constants.HTTP_INADVER;
        RequestParams params = new RequestParams();
        params.put("cityid", city_id);//城市ID
        params.put("device", "android");
        
        HttpClientUtil.getInstance(mContext).post(mContext, url, params,new AsyncHttpResponseHandler() {
                    
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                try {
                    JSONObject Info = new JSONObject(string);
                    if(Info!=null){
                        if (Info.getString("code").equals("0")) {
                            JSONArray jsonArray = Info.getJSONObject("result").getJSONArray("inforow");
                            // Replaces slots in place up to the smaller of the server count and
                            // bbList's size. Extra server entries are dropped, and slots with no
                            // entry keep the default bitmap. Example: 3 entries fill slots 0–2,
                            // and slots 3–4 stay default.
                            for(int i = 0;i < jsonArray.length() && i < bbList.size();i++){
                                BannerBean bb = new BannerBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                bb.setImgsrc(jsonObject.optString("img"));
                                bb.setLinkhref(jsonObject.optString("url"));
                                bbList.remove(i);
                                bbList.add(i,bb);
                            }
                        }
                        // The adapter is built even when code is not "0", so the default banners
                        // still show.
                        badapter = new BannerPageAdapter(getSupportFragmentManager());
                        mBanner.setAdapter(badapter);
                    }
                } catch (Exception e) {
                    Log.e("ok","wenti");
                    e.printStackTrace();
                }finally{
                    if (badapter != null) {
                        badapter.notifyDataSetChanged();
                    }
                }
            }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // When the request fails, the pager shows the default banners.
                        badapter = new BannerPageAdapter(getSupportFragmentManager());
                        mBanner.setAdapter(badapter);
                    }

                });
    }

    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(res.getString(R.string.str_coach_list));
        
        ll_filter = (LinearLayout)findViewById(R.id.ll_filter);
        
        tv_type = (TextView)findViewById(R.id.tv_type);
        tv_area = (TextView)findViewById(R.id.tv_area);
        tv_order = (TextView)findViewById(R.id.tv_order);
        
        tv_type.setOnClickListener(this);
        tv_area.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        
        ptrlv_coach = (ChiPullToRefreshListView) findViewById(R.id.ptrlv_coach);
        mLV_coach = ptrlv_coach.getRefreshableView();
        
        loadingView = createLoadingView();
        
        // The empty view is added to the list's parent so it is part of the layout; setEmptyView
        // then shows it instead of the list whenever the adapter count is zero.
        View emptyView = inflater.inflate(R.layout.empty_view,null);
        ((TextView)emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.no_data));
        ((ImageView)emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) mLV_coach.getParent()).addView(emptyView);
        mLV_coach.setEmptyView(emptyView);
        
        // The footer is added before setAdapter. It shows load-more status and takes the list
        // position after the last coach.
        mLV_coach.addFooterView(loadingView);
        adapter = new ListAdapter();
        mLV_coach.setAdapter(adapter);
        
        // The type label starts as the name of the intent's project.
        tv_type.setText(SportPrejctController.queryAreaByProjectId(projectId));
        mRG_banner = (RadioGroup) findViewById(R.id.rg_banner);
        mBanner = (ViewPager) findViewById(R.id.vp_banner);
        mBanner.setOnPageChangeListener(new BannerPageChangeListener());
        mBanner.setOnTouchListener(new BannerTouchListener());
        setPull2RefreshListener();
        
        
        setlistItemClickListener();
        
        // Puts the list into its refreshing state last, after the refresh and item listeners are
        // attached.
        ptrlv_coach.setRefreshing();
    }
    
    private View createLoadingView() {
        LinearLayout ll = new LinearLayout(this);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        loadingTv = new TextView(this);
        // Converts the pixel dimension to sp because setTextSize(float) takes sp.
        loadingTv.setTextSize(DensityUtils.px2sp(this,
                (res.getDimension(R.dimen.loadingTextViewSize))));
        loadingPb = new ProgressBar(this);
        loadingReady();
        LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Adding 0.5f rounds the pixel dimension to the nearest int instead of truncating it.
        pBparams.setMargins(0, 0, (int) (res
                .getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);
        ll.addView(loadingPb, pBparams);
        ll.addView(loadingTv);
        ll.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
        return ll;
    }
    
    /**
     * 设置下拉刷新监听器
     */
    private void setPull2RefreshListener() {
        ptrlv_coach.setOnPullEventListener(new OnPullEventListener<ListView>() {
            
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                    State state, Mode direction) {
                // Sets the pull header's last-updated label to the current date and time each time
                // a pull event fires.
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        // Set a listener to be invoked when the list should be refreshed.
        ptrlv_coach.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Unless the list is already known to be complete, the footer shows the
                // dontLoading text without a spinner during the refresh. isRefresh then blocks
                // load-more until the page-1 reply or failure clears it.
                if (!isloadingEnd) {
                    dontLoading();
                }
                isRefresh = true;
                loadData(false);
            }
        });
        // 加载更多的监听器
        ptrlv_coach
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // Load-more is skipped while a page-1 load is pending or after the last
                        // page; loading() also refuses to overlap through isloading.
                        if (!isRefresh && !isloadingEnd) {
                            loading();
                        }
                    }
                });
    }

    /**
     * 下拉刷新完成
     */
    public void onRefreshComplete() {
        // Ends the refresh header 100 ms later, run from the view's message queue.
        ptrlv_coach.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrlv_coach.onRefreshComplete();
            }
        }, 100);
    }
    
    /**
     * ListView条目点击监听事件
     */
    private void setlistItemClickListener() {
        mLV_coach.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions are treated as one ahead of coachList: position p opens
                // coachList[p-1]. With 10 coaches, positions 1–10 open a coach, and position 11,
                // the footer, starts a load-more instead.
                if (position > coachList.size()) {
                    if (isloadingEnd || isRefresh) {
                        return;
                    }
                    loading();
                } else {
                    // Ends any refresh animation before leaving for the detail screen.
                    ptrlv_coach.onRefreshComplete();
                    Intent intent = new Intent();
                    intent.putExtra("uid", coachList.get(position-1).getId());
                    intent.setClass(mContext, CoachDetailActivity.class);
                    startActivity(intent);
                }

            }
        });
    }
	
	private void showPopupWindow(int id){
		View layout = null;
		switch(id){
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
        // The popup spans the full screen width at a fixed 500 px height and drops down under the
        // filter bar.
        int screenwidth = ScreenUtils.getScreenWidth(mContext);
        int height = 500;
        mFilterPopupWindow = new PopupWindow(layout,screenwidth,height,true);
        // A transparent background drawable with outside touch enabled lets a tap outside the
        // popup close it.
        mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mFilterPopupWindow.setOutsideTouchable(true);
        mFilterPopupWindow.setFocusable(true);
        mFilterPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// However the popup closes, all three filter arrows point down again.
				tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
				tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
				tv_order.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
			}
		});
        mFilterPopupWindow.showAsDropDown(ll_filter);
        
	}

	private View getTypeLayout() {
		tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_up), null);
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
				// Stores the picked row and its project id as ctype, then reloads from page 1.
				SprortProject sp = projectList.get(position);
				type_pos = position;
				ctype = sp.getProjectId();
				tv_type.setText(sp.getProjectName());
				popupItemSelected();
			}
		});
		return layout;
	}
	
	private View getAreaLayout() {
		tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		
		ListView lv_area_filter = (ListView) layout.findViewById(R.id.lv_filter);
		AreaFilterAdapter adapter = new AreaFilterAdapter(areaList,mContext);
		lv_area_filter.setAdapter(adapter);
		adapter.setPos(area_pos);
		adapter.notifyDataSetChanged();
		lv_area_filter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the picked row and its area_id, which is empty for row 0, then reloads
				// from page 1.
				area_pos = position;
				AreaDao areaDao = areaList.get(position);
				
				area = areaDao.getArea_id();
				tv_area.setText(areaDao.getArea());
				popupItemSelected();
			}
		});
		return layout;
	}
	
	private View getOrderLayout() {
		tv_order.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		
		ListView lv_order_filter = (ListView) layout.findViewById(R.id.lv_filter);
		OrderFilterAdapter adapter = new OrderFilterAdapter(orderList,mContext);
		lv_order_filter.setAdapter(adapter);
		adapter.setPos(order_pos);
		adapter.notifyDataSetChanged();
		lv_order_filter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps sort rows to the server's order field and rank flag: 0 is empty order with
				// rank 0, 1 is geohash with rank 1, 2 is price with rank 1, 3 is cp_praisestar
				// with rank 0, and 4 is cp_ordernum with rank 0. A row past 4 keeps the previous
				// order and rank but still updates the label.
				order_pos = position;
				switch(position){
				   case 0:
					   	rank = "0";
					   	order="";
					break;
				   case 1:
					    rank = "1";
						order="geohash";
					break;
				   case 2:
					    rank = "1";
						order="price";
					break;
				   case 3:
					    rank = "0";
						order="cp_praisestar";
					break;
				   case 4:
					    rank = "0";
						order="cp_ordernum";
					break;
					
				}
				tv_order.setText(orderList.get(position));
				popupItemSelected();
			}
		});
		return layout;
	}
	
	private void popupItemSelected(){
		// Shared by all three popups: closes the popup, resets the arrows, and sets isRefresh so
		// load-more waits while loadData(false) replaces the list from page 1.
		mFilterPopupWindow.dismiss();
		tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
		tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
		tv_order.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
		isRefresh = true;
		loadData(false);
	}
	
	/**
	 * 加载教练数据
	 * @param loadmore
	 */
	private void loadData(final boolean loadmore) {
		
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
		// Example: after pages 1 and 2 have loaded, a load-more requests page 3, and a filter
		// change requests page 1.
		if(loadmore){
			page++;
		}else{
			page =1;
		}
		params.put("page", page+"");
		// Captured per request for the stale-reply check in both callbacks.
		final int seq = ++loadSeq;
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (seq != loadSeq) {
					return;
				}
				isRefresh = false;
				isloading = false;
				String  string = new String(responseBody);
				Gson gson = new Gson();
				// A fresh load clears the list before parsing, so an error code or bad JSON leaves
				// it empty rather than showing rows from the old filter.
				if(!loadmore){
					coachList.clear();
				}
				try {
					JSONObject jsonresult = new JSONObject(string);
					if(jsonresult!=null){
						if (jsonresult.getString("code").equals("0")) {
							JSONObject json = jsonresult.optJSONObject("result");
							if(json!=null){
								// number is the total match count and pagesize the rows per page;
								// the list is complete once they fit in the pages fetched.
								// Example: with number 25 and pagesize 10, page 2 gives 25 <= 20,
								// which is false, and page 3 gives 25 <= 30, which is true.
								int number = Integer.valueOf(json.optString("number"));
								int pageSize = Integer.valueOf(json.optString("pagesize"));
								isloadingEnd = (number <= pageSize*page)?true:false;
								Log.e("more"+page+"---->", isloadingEnd+"");
				                JSONArray infoarray = json.optJSONArray("inforow");
				                if(infoarray!=null&&infoarray.length()>0){
				                	// Gson maps each inforow object onto a CoachBean, and the rows
				                	// are appended, so load-more pages pile up after the earlier
				                	// ones.
				                	ArrayList<CoachBean> tempList = gson.fromJson(infoarray.toString(), new TypeToken<ArrayList<CoachBean>>(){}.getType());
				                	coachList.addAll(tempList);
				                }
							}
		                } else {
		                	UIHelper.getInstance(mContext).ToastUtil(jsonresult.getString("message"));
		                } 
			
					}
				} catch (JSONException e) {
					if(e!=null){
						Log.e("exception------>", e.toString());
						UIHelper.getInstance(mContext).ToastUtil(e.toString());
					}
				}finally{
					// Runs for success, error code and bad JSON alike: clears the footer, ends the
					// refresh header and redraws the list.
					loadingEnd();
					onRefreshComplete();
					adapter.notifyDataSetChanged();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (seq != loadSeq) {
					return;
				}
				// Undoes the page++ of a failed load-more so the next attempt asks for the same
				// page again; coachList is left as it was.
				if (loadmore) {
					page--;
				}
				isRefresh = false;
				isloading = false;
				UIHelper.getInstance(mContext).ToastUtil(getResources().getString(R.string.loadFail));
				loadingEnd();
				onRefreshComplete();
			}});
		
	}
	//不能加载更多
	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	//加载中
	private synchronized void loading() {
		// With isloading, a second call while a load-more is pending does nothing; the request's
		// callbacks clear the flag.
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			loadData(true);
		}
	}

	//准备加载更多
	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	//加载结束
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);

		loadingTv.setText("");
		// Leaves an empty footer row with no click handler of its own; taps on it still reach the
		// list's item click listener.
		loadingView.setOnClickListener(null);
	}
	
    /**
     * 轮播适配器
     * 
     */
    class BannerPageAdapter extends FragmentPagerAdapter {
        public BannerPageAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment_banner banner = new Fragment_banner();
            // Positions wrap over bbList with modulo; for example, position 7 with five banners
            // shows banner 2.
            banner.setimgID(bbList.get(position%bbList.size()));
            return banner;
        }
        @Override
        public long getItemId(int position) {
            // Ids repeat every bbList.size() positions, so FragmentPagerAdapter gives pages with
            // equal ids the same fragment tag and reuses the fragment already made for that tag.
            return position % bbList.size();
        }
        @Override
        public int getCount() {
          // The very large page count lets swiping and the timer keep moving forward as if the
          // banners looped without end.
          return 100000000;
        }
    }
    
    /**
     * 轮播页面改变监听器
     */
    class BannerPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
            // Checks the indicator for the page's slot; for example, page 12 checks radio2.
            mRG_banner.check(rbresid[position % rbresid.length]);
        }

    }
    
    /**
     * 轮播触点监听
     * 
     */
    class BannerTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A finger down pauses the timer; lifting or cancelling starts a fresh 5-second wait.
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

            // Returning false leaves the event to the ViewPager, so swiping still works.
            return false;
        }

    }

	@Override
	public void onClick(View v) {
		// Back closes the screen, and each filter label opens its own popup.
		switch(v.getId()){
		case R.id.iv_back:
			this.finish();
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
    
    
	class ListAdapter extends MyBaseAdapter{
		
		@Override
		public int getCount() {
            return coachList == null ? 0 : coachList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_coach_layout, null);
                holder.coach_pic = (ImageView) convertView.findViewById(R.id.coach_pic);
                holder.tv_coach_name = (TextView) convertView.findViewById(R.id.tv_coach_name);
                holder.iv_coach_sex = (ImageView) convertView.findViewById(R.id.iv_coach_sex);
                holder.ratb_evaluation = (RatingBar) convertView.findViewById(R.id.ratb_evaluation);
                holder.signature = (TextView) convertView.findViewById(R.id.signature);
                holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
                holder.tv_coach_type = (TextView) convertView.findViewById(R.id.tv_coach_type);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_old_price = (TextView)convertView.findViewById(R.id.tv_old_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
			
			CoachBean coachBean = coachList.get(position);
			
			// The head image path is relative and is put after the API host.
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+coachBean.getHeadimg(), 
					holder.coach_pic, 0);
			holder.tv_coach_name.setText(coachBean.getNickname());
			
			// Sex "1" shows the male icon; any other value, null included, shows the female icon.
			if("1".equals(coachBean.getSex())){
				holder.iv_coach_sex.setImageResource(R.drawable.sex_man);
			}else{
				holder.iv_coach_sex.setImageResource(R.drawable.sex_woman);
			}
			
			if(!TextUtils.isEmpty(coachBean.getCp_praisestar())){
				// The rating uses only the first character of the star string; for example, "4.5"
				// gives 4 stars.
				Integer pstar = Integer.valueOf(coachBean.getCp_praisestar().substring(0,1));
				holder.ratb_evaluation.setRating(pstar.intValue());
			}else{
				holder.ratb_evaluation.setRating(0);
			}
			
			holder.signature.setText(coachBean.getM_signature());
			
			String cp_ordernum = coachBean.getCp_ordernum();
			// The literal string "null" from the server counts as missing and is shown as 0.
			if(!TextUtils.isEmpty(cp_ordernum)&&!"null".equals(cp_ordernum)){
				holder.tv_order_num.setText(Html.fromHtml("订单量：<font color=#ff0000> " + coachBean.getCp_ordernum()+" </font>"));
			}else{
				holder.tv_order_num.setText(Html.fromHtml("订单量：<font color=#ff0000> 0 </font>"));
			}
			
			String projectName = SportPrejctController.queryAreaByProjectId(coachBean.getC_myproject());
			if(!TextUtils.isEmpty(projectName)){
				holder.tv_coach_type.setText(projectName);
				holder.tv_coach_type.setVisibility(View.VISIBLE);
			}else{
				holder.tv_coach_type.setVisibility(View.GONE);
			}
			String price = coachBean.getPrice();
			// An empty price or "0.00" shows the no-quote text instead of an hourly price.
			if(!TextUtils.isEmpty(price)&&!"0.00".equals(price)){
				holder.tv_price.setText("￥" + coachBean.getPrice()+"元/时");
			}else {
				holder.tv_price.setText("暂无报价");
			}
			// The strike-through flag is OR-ed in on every bind; applying it again to a recycled
			// row changes nothing.
			holder.tv_old_price.getPaint().setFlags(holder.tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The old price shows only when it is neither empty nor "0.00".
			if (!"0.00".equals(coachBean.getOprice())&&!TextUtils.isEmpty(coachBean.getOprice())) {
				holder.tv_old_price.setVisibility(View.VISIBLE);
				holder.tv_old_price.setText("￥"+coachBean.getOprice());
			}else {
				holder.tv_old_price.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		
		ImageView coach_pic;
		ImageView iv_coach_sex;
		RatingBar ratb_evaluation;
		TextView signature;
		TextView tv_coach_name;
		TextView tv_order_num;
		TextView tv_coach_type;
		TextView tv_price;
		TextView tv_old_price;
		
	}
	
    
}
