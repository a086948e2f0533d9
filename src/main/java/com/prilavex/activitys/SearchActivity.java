/*
 * Lets the user search coaches and venues by keyword and narrow them with a type chosen from a
 * drop-down. Results appear in one list that loads more pages as the user scrolls to its end. A
 * search starts from the keyboard's send or enter action, or from picking a filter. It resets
 * curPage to 0 and calls getReverseData, which posts the query and merges the parsed CoachBean
 * rows into resultList, the list the adapter reads. isLoading blocks overlapping requests, and
 * isEnd stops further paging once a page comes back empty. Tapping a row opens a coach or venue
 * screen chosen by the row's type.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.CoachBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.MapUtil;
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
 * 搜索页面
 *
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
	private EditText et_key_word;
	private ResultAdapter adapter;
	private ListView lv_result;
	private TextView tv_type;
	private Context mContext;
	/**
	 * Read as strings from SharedPreUtils and parsed once in initData into myLatLng.
	 */
	private String city_id,   lat, lng;  //纬度,经度
	/**
	 * Origin for the distance shown on each venue row.
	 */
	private LatLng myLatLng; //我的位置
	/**
	 * Filter key "all", "coach" or "venue"; getReverseData maps it to the request's type value "",
	 * "c" or "p".
	 */
	private String type="all";
	/**
	 * A new popup is built on each tap of tv_type, and onClick dismisses it when a filter is
	 * picked.
	 */
	private PopupWindow mFilterPopupWindow; //类型筛选弹窗
	private Resources res;
	/**
	 * Shared by the adapter and the request callback; cleared on an empty keyword, or when the
	 * server answers with page "1".
	 */
	private ArrayList<CoachBean> resultList = new ArrayList<CoachBean>();
	/**
	 * Last page requested; getReverseData increments it before sending, so setting it to 0 makes
	 * the next request ask for page 1.
	 */
	private int curPage = 0;
	/**
	 * isLoading is true while a request is in flight; isEnd stops scroll paging after an empty or
	 * missing result page and is reset when page 1 is requested.
	 */
	private boolean isLoading = false, isEnd = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		this.res = getResources();
		mContext = this;
		// Sent unchanged as the city parameter of every search.
		city_id = getIntent().getStringExtra("city_id");
		// Runs before initUI so myLatLng is set before any venue row computes its distance.
		initData();
		initUI();
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		et_key_word = (EditText)findViewById(R.id.et_key_word);
		lv_result = (ListView)findViewById(R.id.lv_result);
		lv_result.setOnScrollListener(this);
		adapter = new ResultAdapter();
		lv_result.setAdapter(adapter);
		lv_result.setOnItemClickListener(ResultItemClickListener);
		tv_type = (TextView)findViewById(R.id.tv_type);
		tv_type.setOnClickListener(this);
		et_key_word.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Clearing the box empties the results at once, while typed text does not search until
			// the editor action fires.
			@Override
			public void afterTextChanged(Editable s) {
				String content = et_key_word.getText().toString().trim();
				if (TextUtils.isEmpty(content))
				{
					resultList.clear();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				
			}
		});
		
		et_key_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Matches the IME send action, or a key event with key code 66 (KEYCODE_ENTER);
				// event can be null for soft-keyboard actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == 66)
                {
            		String key_word = et_key_word.getText().toString().trim();
					if (TextUtils.isEmpty(key_word))
					{
						UIHelper.getInstance(mContext).ToastUtil("请输入关键字");
						resultList.clear();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else 
					{
						// While a request is running the new keyword is dropped, not queued.
						if (!isLoading)
						{
							curPage = 0;
							getReverseData(key_word);
						}
					}
					// The action is consumed even when the keyword was empty.
					handled = true;
                }
				return handled;
			}
		});
	}

	AdapterView.OnItemClickListener ResultItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// position indexes resultList directly; type "c" opens the coach detail, "p" the venue
			// info, and any other type does nothing.
			CoachBean coachBean = resultList.get(position);
			intent.putExtra("uid", coachBean.getId());
			
			if ("c".equals(coachBean.getType()))
			{
				intent.setClass(mContext, CoachDetailActivity.class);
			}
			else if ("p".equals(coachBean.getType()))
			{
				intent.setClass(mContext, VenueInfoActivity.class);
			}
			else 
			{
				return;
			}
				
			startActivity(intent);
		}
	};

	// 初始化我的位置
	private void initData() {
		// Falls back to the fixed default coordinates when a saved value is missing, empty or the
		// text "null".
		lat = SharedPreUtils.getString("lat", "24.485821");
		lng = SharedPreUtils.getString("lng", "118.095915");
		if (TextUtils.isEmpty(lat) || "null".equals(lat))
		{
			lat = "24.485821";
		}
		if (TextUtils.isEmpty(lng) || "null".equals(lng))
		{
			lng = "118.095915";
		}
		// Double.valueOf throws NumberFormatException if a saved value is not numeric.
		myLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
	}

	private void changeType() {
		// The arrow turns up while the popup is open; the dismiss listener turns it back down.
		tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_up), null);
		View layout = LayoutInflater.from(mContext).inflate(R.layout.search_type_layout, null);
		layout.findViewById(R.id.tv_type_all).setOnClickListener(this);
		layout.findViewById(R.id.tv_type_coach).setOnClickListener(this);
		layout.findViewById(R.id.tv_type_venue).setOnClickListener(this);
		
		int width = tv_type.getWidth();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    // Measuring with UNSPECIFIED specs gives the layout's natural height before it is
	    // attached, which sets the popup height; its width matches tv_type.
	    layout.measure(widthSpec, heightSpec);
	    int height = layout.getMeasuredHeight();
		mFilterPopupWindow = new PopupWindow(layout, width, height, true);
		// A background drawable plus outside-touchable lets a touch outside the popup dismiss it.
		mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
			}
		});
		mFilterPopupWindow.showAsDropDown(tv_type);
		
	}

	/**
	 * 判断是否到了底部
	 * @return
	 */
	private boolean isBottom()
	{
		// True only when the last adapter row is on screen, e.g. with 20 rows the last visible
		// position must be 19.
		return lv_result != null
				&& lv_result.getAdapter() != null
				&& lv_result.getAdapter().getCount()>0
				&& lv_result.getLastVisiblePosition() == lv_result.getAdapter().getCount()-1 ;  
	}
	
	/**
	 * 获取搜索结果数据
	 * @param keyword 关键字
	 */
	private void getReverseData(String keyword) {
		// After a reset this turns curPage 0 into 1; a scroll-triggered call moves on to the next
		// page.
		curPage ++;
		// 新的搜索（第一页）重新允许翻页
		if (curPage == 1) {
			isEnd = false;
		}
		isLoading = true;
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_GET_COACH_OR_VENUE_LIST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("city", city_id);
		params.put("rank", "0");
		params.put("keyword", keyword);
		params.put("place","index");
		params.put("page", curPage + "");
		// Maps the filter key to the server's type code, where an empty value asks for both kinds.
		if ("all".equals(type))
		{
			params.put("type", "");
		}
		else if ("coach".equals(type))
		{
			params.put("type", "c");
		}
		else 
		{
			params.put("type", "p");
		}
		
		// Adapter refresh and the isLoading reset sit in finally, so a JSON parse error still
		// refreshes the list and unblocks later loads.
		HttpClientUtil.getInstance(mContext).post(mContext, url,
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						Gson s = new Gson();
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								// Only code "0" counts as success; any other code leaves
								// resultList and isEnd as they were but still reaches finally.
								if (Info.getString("code").equals("0")) {
									JSONObject result = Info.optJSONObject("result");
									if (result != null)
									{
										// The page number echoed by the server decides replace or
										// append: page "1" clears the old results before the new
										// rows are added.
										if ("1".equals(result.getString("page")))
										{
											resultList.clear();
										}
										JSONArray info = result.optJSONArray("inforow");
										if (info != null && info.length() > 0) {
											ArrayList<CoachBean> tempList = s.fromJson(
													info.toString(),
													new TypeToken<ArrayList<CoachBean>>() {
													}.getType());
											if (tempList != null)
											{
												resultList.addAll(tempList);
											}
											// A page that parses to no rows ends paging.
											if (tempList == null
													|| tempList.size() < 1) {
												isEnd = true;
											}
										}
										else
										{
											// A missing or empty inforow array also ends paging,
											// leaving rows already shown in place.
											isEnd = true;
										}
									}
									else 
									{
										// No result object at all: show nothing and stop paging.
										resultList.clear();
										isEnd = true;
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
							isLoading = false;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the loading flag is reset and curPage steps back, so the same
						// page is asked for again. The list stays as it is.
						curPage--;
						isLoading = false;
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// Read up front so each filter choice can rerun the current keyword.
		String key_word = et_key_word.getText().toString().trim();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_type:
			changeType();
			break;
		// Each filter case stores its key, closes the popup, shows the filter's label with the
		// down arrow, then either clears the list for an empty keyword or restarts from page 1
		// when no request is running.
		case R.id.tv_type_all:
			type = "all";
			mFilterPopupWindow.dismiss();
			tv_type.setText(res.getString(R.string.type_all));
			tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
			if (TextUtils.isEmpty(key_word))
			{
				resultList.clear();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else 
			{
				if (!isLoading)
				{
					curPage = 0;
					getReverseData(key_word);
				}
			}
			break;
		case R.id.tv_type_coach:
			type = "coach";
			mFilterPopupWindow.dismiss();
			tv_type.setText(res.getString(R.string.str_coach));
			tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
			if (TextUtils.isEmpty(key_word))
			{
				resultList.clear();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else 
			{
				if (!isLoading)
				{
					curPage = 0;
					getReverseData(key_word);
				}
			}
			break;
		case R.id.tv_type_venue:
			type = "venue";
			mFilterPopupWindow.dismiss();
			tv_type.setText(res.getString(R.string.str_venue));
			tv_type.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_down), null);
			if (TextUtils.isEmpty(key_word))
			{
				resultList.clear();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else 
			{
				if (!isLoading)
				{
					curPage = 0;
					getReverseData(key_word);
				}
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// onScroll fires many times per gesture; the three guards allow one load per arrival at
		// the end, continuing from curPage without resetting it.
		if (isBottom() && !isEnd && !isLoading)
		{
			String key_word = et_key_word.getText().toString().trim();
			if (TextUtils.isEmpty(key_word))
			{
				UIHelper.getInstance(mContext).ToastUtil("请输入关键字");
				resultList.clear();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else 
			{
				getReverseData(key_word);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Reads resultList directly, so every change to that list is followed by notifyDataSetChanged.
	 */
	class ResultAdapter extends MyBaseAdapter
	{

		@Override
		public int getCount() {
			return resultList == null ? 0 : resultList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row view and holder are built on every call, with the layout chosen by the
			// item's type, so convertView is not reused.
			final CoachBean coachBean = resultList.get(position);
			ViewHolder holder = new ViewHolder();
			if ("c".equals(coachBean.getType()))
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coach_layout, null);  // 初始化控件 
				holder.coach_pic = (ImageView) convertView.findViewById(R.id.coach_pic);  // 教练图像
				holder.tv_coach_name = (TextView) convertView.findViewById(R.id.tv_coach_name); // 姓名
				holder.iv_coach_sex = (ImageView) convertView.findViewById(R.id.iv_coach_sex);// 性别 
				holder.ratb_evaluation = (RatingBar) convertView.findViewById(R.id.ratb_evaluation); // 评价
				holder.signature = (TextView) convertView.findViewById(R.id.signature);	 // 个性签名
				holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);	// 教练接过几次单
				holder.tv_coach_type = (TextView) convertView.findViewById(R.id.tv_coach_type); // 教练擅长的运动类型
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);	// 课程价格
				holder.tv_old_price = (TextView) convertView.findViewById(R.id.tv_old_price);	// 课程原价
				
				ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST
						+ coachBean.getHeadimg(), holder.coach_pic, 0);
				holder.tv_coach_name.setText(coachBean.getNickname());
				if ("1".equals(coachBean.getSex())) {
					holder.iv_coach_sex.setImageResource(R.drawable.sex_man);
				} else {
					holder.iv_coach_sex.setImageResource(R.drawable.sex_woman);
				}
				if (!TextUtils.isEmpty(coachBean.getCp_praisestar())) {
					// Only the first character of the star text is parsed, e.g. "4.5" gives a
					// rating of 4.
					Integer pstar = Integer.valueOf(coachBean.getCp_praisestar().substring(
							0, 1));
					holder.ratb_evaluation.setRating(pstar);
				}
				holder.signature.setText(coachBean.getM_signature());
				holder.tv_order_num.setText(coachBean.getCp_ordernum());
				String c_myproject = coachBean.getC_myproject();
				// The label text comes from the local sport-project table keyed by c_myproject;
				// with no match or an empty name the label keeps its layout text.
				if (SportPrejctController.queryById(c_myproject) != null)
				{
					String project_name = SportPrejctController.queryById(c_myproject).getProjectName();
					if(!TextUtils.isEmpty(project_name)){
						holder.tv_coach_type.setText(project_name);
					}
				}
			
				
				// An empty price or "0.00" shows the no-quote text instead of an amount per hour.
				if (TextUtils.isEmpty(coachBean.getPrice()) || "0.00".equals(coachBean.getPrice()))
				{
					holder.tv_price.setText("暂无报价");
				}
				else 
				{
					holder.tv_price.setText("￥" + coachBean.getPrice() + "元/时");
				}
				
				// Strike-through marks the old price, which is hidden when it is empty or "0.00".
				holder.tv_old_price.getPaint().setFlags(
						holder.tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
				
				if ("0.00".equals(coachBean.getOprice()) || TextUtils.isEmpty(coachBean.getOprice()))
				{
					holder.tv_old_price.setVisibility(View.GONE);
				}
				else 
				{
					holder.tv_old_price.setVisibility(View.VISIBLE);
					holder.tv_old_price.setText("￥"+coachBean.getOprice());
				}
			}
			else if ("p".equals(coachBean.getType()))
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reserve_venue_layout, null);	//初始化控件  
				holder.iv_venue_pic = (ImageView) convertView.findViewById(R.id.iv_venue_pic);	// 场馆图片 
				holder.tv_venue_name = (TextView) convertView.findViewById(R.id.tv_venue_name);	// 场馆名称
				holder.tv_venue_address = (TextView) convertView.findViewById(R.id.tv_venue_address);	// 场馆地址
				holder.tv_venue_price = (TextView) convertView.findViewById(R.id.tv_venue_price); // 场馆单价
				holder.tv_original_price = (TextView) convertView.findViewById(R.id.tv_original_price); //场馆原单价
				holder.tv_venue_distance = (TextView) convertView.findViewById(R.id.tv_venue_distance); //场馆距离
				holder.tv_reserve = (TextView) convertView.findViewById(R.id.tv_reserve);	// 预订
				
				String headimg = coachBean.getHeadimg();
				
				// An empty headimg or the text "null" falls back to a fixed default image path on
				// the host.
				if(TextUtils.isEmpty(headimg) || "null".equals(headimg)){
					ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST
							+ "/html/uploads/bbs/image/20150710/20150710175227_12157.png", holder.iv_venue_pic, 0);
				}else{
					ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST
							+ coachBean.getHeadimg(), holder.iv_venue_pic, 0);
				}
				
				
				holder.tv_venue_name.setText(coachBean.getNickname());
				
				String area = "";
				if (!TextUtils.isEmpty(coachBean.getArea()))
				{
					// The area id is turned into a name from the local area table; an empty result
					// leaves the address blank.
					area = AreaController.queryAreaByAreaId(coachBean.getArea());
				}
				
				if (!TextUtils.isEmpty(area))
				{
					holder.tv_venue_address.setText("【"+area+"】");
				}
				else 
				{
					holder.tv_venue_address.setText("");
				}
				if (TextUtils.isEmpty(coachBean.getPrice()) || "0.00".equals(coachBean.getPrice()))
				{
					holder.tv_venue_price.setText("暂无报价");
				}
				else {
					holder.tv_venue_price.setText("￥" + coachBean.getPrice());
				}
				holder.tv_original_price.getPaint().setFlags(
						holder.tv_original_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
				if ("0.00".equals(coachBean.getOprice()) || TextUtils.isEmpty(coachBean.getOprice()))
				{
					holder.tv_original_price.setVisibility(View.GONE);
				}
				else 
				{
					holder.tv_original_price.setVisibility(View.VISIBLE);
					holder.tv_original_price.setText("￥"+coachBean.getOprice());
				}
				
				if (!TextUtils.isEmpty(coachBean.getLat()))
				{
					LatLng latLng = new LatLng(Double.valueOf(coachBean.getLat()), Double.valueOf(coachBean.getLng()));
					// 计算距离并格式化
					double s = DistanceUtil.getDistance(myLatLng, latLng);
					String distance = MapUtil.distance((int)s);
					holder.tv_venue_distance.setText(distance);
					holder.tv_venue_distance.setVisibility(View.VISIBLE);
				}
				else {
					holder.tv_venue_distance.setText("0m");
					// INVISIBLE rather than GONE keeps the space the label takes in the row.
					holder.tv_venue_distance.setVisibility(View.INVISIBLE);
				}
				
				// 预定
				holder.tv_reserve.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Without a saved uid the reserve button leads to login; otherwise it
						// opens session choice for this venue at week 0 with its id and name.
						if (TextUtils.isEmpty(SharedPreUtils.getString("uid")))
						{
							intent.setClass(mContext, LoginActivity.class);
						}
						else 
						{
							intent.setClass(mContext, SessionChooseActivity.class);
							intent.putExtra("uid", coachBean.getId());
							intent.putExtra("weekNum", 0);
							intent.putExtra("venueName", coachBean.getNickname());
						}
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
		
	}
	class ViewHolder {
		ImageView coach_pic,iv_coach_sex,iv_venue_pic; // 教练图像  教练性别  场馆图片
		TextView  tv_coach_name,tv_venue_name,
		signature,tv_order_num,tv_coach_type,tv_price,tv_old_price,
		tv_venue_address,tv_venue_price,tv_original_price,tv_reserve,tv_venue_distance;// 教练姓名  场馆名称  个性签名  接单量  运动类型  教练报价  旧价格  地址  价格  原价  预约  距离
		RatingBar ratb_evaluation;  // 教练星级评分
	}

}
