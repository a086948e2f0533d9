/*
 * Shows the user's points records as a list that can be pulled down to refresh and loads more
 * pages as it is scrolled, each page fetched by POST from the server. onCreateView builds the
 * list, its footer loading view and adapter, then requests page 1. Pulling down reloads page 1,
 * and reaching the last item asks loading() for the next page. Each reply is parsed into
 * pointsList, which the inner adapter reads. The flags isRefresh, isloading and isloadingEnd
 * decide whether another request may start.
 */
package com.prilavex.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.MyPointBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.pull2refresh.PullToRefreshBase.Mode;
import com.prilavex.pull2refresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.prilavex.pull2refresh.PullToRefreshBase.OnPullEventListener;
import com.prilavex.pull2refresh.PullToRefreshBase.OnRefreshListener;
import com.prilavex.pull2refresh.PullToRefreshBase.State;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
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
 * @desc 我的积分列表
 */
public class Fragment_points_list extends Fragment{

	private View rootView;
	private Context mContext;
	private Resources res;
	private String uid;
	private ChiPullToRefreshListView ptrlv_content;
	private ListView lv_list;
	/**
	 * True from the moment getData sends a request until its callback runs; onLastItemVisible
	 * checks it so load-more does not start while any request is outstanding.
	 */
	private boolean isRefresh;
	private MyPointAdapter adapter;
	private ArrayList<MyPointBean> pointsList;
	/**
	 * Page number last requested, counted from 1; it is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int page;
	/** 正在加载 */
	private boolean isloading;
	/** 加载结束 */
	private boolean isloadingEnd;
	private View loadingView;// listView滑动到底部显示加载loading
	private TextView loadingTv;// 加载状态提示
	private ProgressBar loadingPb;// 加载的进度条

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.listview_layout_loadmore, null);
		// Kept for the adapter's getView, so it must be set before the list asks for any rows.
		this.inflater = inflater;
		initData();
		initUI();
		// Loads page 1. initData and initUI must run first, because the callback uses pointsList,
		// the adapter and the footer views.
		getData(false);
		return rootView;
	}

	private void initData() {
		mContext = getActivity();
		res = getResources();
		uid = SharedPreUtils.getString("uid");
		pointsList = new ArrayList<MyPointBean>();
	}

	private void initUI(){
		ptrlv_content = (ChiPullToRefreshListView) rootView.findViewById(R.id.lv_list);
		lv_list = ptrlv_content.getRefreshableView();
		loadingView = createLoadingView();

		View emptyView =  LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		((TextView)emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.no_data));
		((ImageView)emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		((TextView)emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.no_data));
		((ImageView)emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		lv_list.setEmptyView(emptyView);
		lv_list.addFooterView(loadingView);
		adapter = new MyPointAdapter();
		lv_list.setAdapter(adapter);
		setPull2RefreshListener();
	}

	/**
	 * 获取数据
	 * @param loadmore 是否加载更多 true 是加载更多
	 */
	private void getData(final boolean loadmore) {
		isRefresh = true;
		String url = Constants.HTTP_HOST + Constants.HTTP_POINT_LIST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		// For example, with page at 2, a load-more request asks for page 3, while a refresh always
		// asks for page 1.
		if(loadmore){
			page++;
		}else{
			page = 1;
		}
		params.put("page",page + "");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				String string = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						// The list is cleared only when the reply arrives, so old rows stay
						// visible during a refresh. A refresh whose code is not "0" still leaves
						// the list empty.
						if (!loadmore) {
							pointsList.clear();
						}
						String code = Info.getString("code");
						if (code.equals("0")) {// 请求成功
							JSONObject result = Info.optJSONObject("result");
							if (result != null) {
								int number = Integer.valueOf(result.optString("number"));
								int pagesize = Integer.valueOf(result.optString("pagesize"));
								// Example: with number 25 and pagesize 10, page 2 gives 25 <= 20,
								// which is false, so more pages remain; page 3 gives 25 <= 30, so
								// loading ends.
								isloadingEnd = number <= page * pagesize ? true : false;
								JSONArray inforow = result.optJSONArray("inforow");
								if (inforow != null) {
									ArrayList<MyPointBean> tempList = gson.fromJson(inforow.toString(), new TypeToken<ArrayList<MyPointBean>>() {}.getType());
									pointsList.addAll(tempList);
								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs whether or not parsing succeeded, so the flags are reset and the footer
					// and pull header close on every success reply. The adapter is notified so
					// cleared or appended rows appear.
					isRefresh = false;
					isloading = false;
					loadingEnd();
					Fragment_points_list.this.onRefreshComplete();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (loadmore) {
					// Undoes the increment made in getData, so the next scroll to the bottom asks
					// for the same page again.
					page--;
				}
				isRefresh = false;
				isloading = false;
				loadingEnd();
				Fragment_points_list.this.onRefreshComplete();
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
			}
		});
	}

	// 创建加载loading
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		loadingTv = new TextView(mContext);
		// setTextSize takes sp, so the pixel dimension is converted first.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));

		loadingPb = new ProgressBar(mContext);
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adding 0.5 before the int cast rounds the pixel margin to the nearest whole pixel rather
		// than down.
		pBparams.setMargins(0, 0, (int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);

		// The footer needs AbsListView layout params because it is added to a ListView.
		ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(res.getDimension(R.dimen.loadingViewHeigth)+0.5f)));
		return ll;
	}

	private void setPull2RefreshListener() {
		ptrlv_content.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});
		ptrlv_content.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While more pages remain, the footer shows the dontLoading text during the
				// refresh. getData(false) then resets page to 1, and isloadingEnd is only
				// recomputed once a reply arrives.
				if (!isloadingEnd) {
					dontLoading();
				}
				getData(false);
			}
		});
		ptrlv_content.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Starts load-more only when no request is outstanding and the last page has not
				// been reached; loading() adds its own isloading check.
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
		// 设置延时
		ptrlv_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Called 100 ms after the request finishes, from postDelayed, so it runs on the
				// view's UI thread rather than inside the response callback.
				ptrlv_content.onRefreshComplete();
			}
		}, 100);
	}

	// 设置不在加载
	private void dontLoading() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}

	// 正在加载
	private synchronized void loading() {
		// Stops a second load-more from starting while one is running; the response callbacks set
		// isloading back to false.
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			getData(true);
		}
	}

	// 准备加载
	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	//关闭加载
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		// Removes any click listener from the footer, so tapping it does nothing after a load
		// ends.
		loadingView.setOnClickListener(null);
	}
	private LayoutInflater inflater;
	class MyPointAdapter extends MyBaseAdapter{

		@Override
		public int getCount() {
			// Reads the same pointsList that the response callbacks clear and append to, so the
			// count changes after notifyDataSetChanged.
			return pointsList == null ? 0 : pointsList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when there is no recycled view. Recycled rows reuse the
			// ViewHolder kept in their tag, which avoids calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_my_point, null);
				holder.tv_points = (TextView) convertView.findViewById(R.id.tv_points);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyPointBean bean = pointsList.get(position);
			// The type is parsed as an integer, and only 1 to 6 map to a label. Any other value
			// leaves pointType empty, so the row shows just "获得".
			int type = Integer.valueOf(bean.getType());
			String pointType = "";
			switch (type) {
				case 1:
					pointType = res.getString(R.string.point_type_one);
					break;
				case 2:
					pointType = res.getString(R.string.point_type_two);
					break;
				case 3:
					pointType = res.getString(R.string.point_type_three);
					break;
				case 4:
					pointType = res.getString(R.string.point_type_four);
					break;
				case 5:
					pointType = res.getString(R.string.point_type_five);
					break;
				case 6:
					pointType = res.getString(R.string.point_type_six);
					break;
			}
			holder.tv_type.setText(pointType + "获得");
			holder.tv_points.setText(bean.getNumber() + "积分");
			return convertView;
		}

	}
	/**
	 * Holds one row's two text views, stored as the row view's tag by getView.
	 */
	class ViewHolder{
		TextView tv_type,tv_points;
	}
}
