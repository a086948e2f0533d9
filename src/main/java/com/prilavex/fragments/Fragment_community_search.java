/*
 * Searches community posts by keyword within one class and city, shows them in a pull-to-refresh
 * list that loads further pages, and opens a post's detail screen when it is tapped. Submitting
 * the keyword field or pulling down calls searchData for page one. Reaching the last row or
 * tapping the footer calls loading(), which calls searchData for the next page. The response
 * handler fills the shared list with PostBean objects, sets isloadingEnd from the total count and
 * page size, and clears the isRefresh and isloading flags. The footer row's spinner and text show
 * these states.
 */
package com.prilavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.prilavex.R;
import com.prilavex.activitys.PostDetailActivity;
import com.prilavex.beans.PostBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.pull2refresh.PullToRefreshBase.Mode;
import com.prilavex.pull2refresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.prilavex.pull2refresh.PullToRefreshBase.OnPullEventListener;
import com.prilavex.pull2refresh.PullToRefreshBase.OnRefreshListener;
import com.prilavex.pull2refresh.PullToRefreshBase.State;
import com.prilavex.utils.DateTimeUtil;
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

public class Fragment_community_search extends Fragment {

	private View rootView;

	/**
	 * ptrlv_content wraps the inner lv_community; the empty view, footer, adapter and click
	 * listener are all set on the inner ListView.
	 */
	private ChiPullToRefreshListView ptrlv_content;
	private ListView lv_community;
	private listAdapter adapter;
	private View loadingView;
	private TextView loadingTv;
	private ProgressBar loadingPb;
	private Context mContext;
	/**
	 * Shared by the adapter and the response handler; a new search empties it on success and a
	 * load-more appends to it.
	 */
	private ArrayList<PostBean> list;
	/**
	 * isloading stops a second next-page request while one is pending; isRefresh is true while any
	 * search request is in flight; isloadingEnd is true once the server reports that every result
	 * has been delivered.
	 */
	private boolean isloading;
	private boolean isRefresh;
	private boolean isloadingEnd;
	private Resources res;
	/**
	 * One-based page of the last request; raised before a load-more request and lowered again if
	 * that request fails.
	 */
	private int page;
	private EditText et_key_word;
	private String classId;
	private String className;
	private String cityId = "268";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		res = getResources();

		Bundle arguments = getArguments();
		// The fragment must be created with an arguments bundle, because getArguments() is
		// dereferenced here without a null check.
		classId = arguments.getString("classId");
		className = arguments.getString("className");

		// A saved city id replaces the default; TextUtils.isEmpty treats null and "" alike, so
		// either falls back to "268".
		cityId = SharedPreUtils.getString("cityId");
		if (TextUtils.isEmpty(cityId)) {
			cityId = "268";
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_community_search,
				container, false);
		mContext = getActivity();

		// Each new view starts with an empty list, so results do not survive the view being
		// recreated.
		list = new ArrayList<PostBean>();

		initUI();

		return rootView;
	}

	private void initUI() {

		et_key_word = (EditText) rootView.findViewById(R.id.et_key_word);

		ptrlv_content = (ChiPullToRefreshListView) rootView
				.findViewById(R.id.lv_community);

		lv_community = ptrlv_content.getRefreshableView();

		loadingView = createLoadingView();

		View emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res
				.getString(R.string.no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty))
				.setImageResource(R.drawable.flow_nodata);
		lv_community.setEmptyView(emptyView);

		// The footer is added before setAdapter, which older ListView versions require for header
		// and footer views.
		lv_community.addFooterView(loadingView);

		adapter = new listAdapter();

		lv_community.setAdapter(adapter);

		setPull2RefreshListener();

		setlistItemClickListener();

		// 设置搜索事件
		et_key_word.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// && binds tighter than ||, so either the IME send action or an Enter key event
				// triggers a search; event is null for IME actions, so it is checked first.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					String key_word = et_key_word.getText().toString().trim();
					if (TextUtils.isEmpty(key_word)) {
						Toast.makeText(mContext, "请输入关键字", Toast.LENGTH_SHORT)
								.show();
						// The action is consumed even when the keyword is empty, so the keyboard
						// does not act on it further.
						return true;
					}

					// A submitted keyword always starts over at page one, replacing the current
					// results.
					searchData(key_word, false);

					return true;
				}

				return false;
			}
		});

	}

	private void setlistItemClickListener() {
		lv_community.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions run one ahead of list indices: with 3 posts, positions 1 to 3 open
				// list items 0 to 2, and position 4 is the loading footer, which asks for the next
				// page.
				if (position > list.size()) {
					if (!isloadingEnd && !isRefresh) {
						loading();
					}
				} else {

					// Stops any pull-refresh indicator before the detail screen opens.
					ptrlv_content.onRefreshComplete();

					// 跳转到帖子详情页
					PostBean bean = list.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("id", bean.getId());
					intent.putExtra("uid", bean.getUid());
					intent.setClass(mContext, PostDetailActivity.class);
					startActivity(intent);

				}
			}

		});
	}

	/* 搜索数据请求 */
	private void searchData(final String key, final boolean loadmore) {

		// The flag is set for load-more requests as well, which keeps onLastItemVisible from
		// starting another request until this one answers.
		isRefresh = true;
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_COMMUNITY_SEARCH_POST;

		RequestParams params = new RequestParams();

		params.put("device", "android");
		params.put("class", classId);

		// Example: a load-more after page 1 asks for page 2; any new search resets to 1.
		if (loadmore) {
			page++;
		} else {
			page = 1;
		}
		params.put("page", "" + page);
		params.put("keyword", key);
		params.put("cityid", cityId);

		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String string = new String(responseBody);

						try {

							JSONObject jsonresult = new JSONObject(string);

							if (jsonresult != null) {

								// The old results are cleared only once a response arrives, and
								// before the code check, so a new search with a non-zero code
								// leaves the list empty.
								if (!loadmore) {
									list.clear();
								}

								String code = jsonresult.getString("code");
								if (code.equals("0")) {

									JSONObject json = jsonresult
											.optJSONObject("result");

									if (json != null) {

										int number = Integer.valueOf(json
												.optString("number"));
										int pagesize = Integer.valueOf(json
												.optString("pagesize"));

										// Example: number 45 and pagesize 20 give 45 <= 40, false,
										// on page 2, so more pages remain; on page 3 it is 45 <=
										// 60, true, so loading stops.
										isloadingEnd = number <= page * pagesize;

										JSONArray infoarray = json
												.optJSONArray("inforow");

										if (infoarray != null
												&& infoarray.length() > 0) {
											for (int i = 0; i < infoarray
													.length(); i++) {
												JSONObject jsobj = infoarray
														.optJSONObject(i);
												PostBean bean = new PostBean();
												bean.setId(jsobj
														.optString("id"));
												bean.setModuleid(jsobj
														.optString("moduleid"));
												bean.setUid(jsobj
														.optString("uid"));
												bean.setTitle(jsobj
														.optString("title"));
												bean.setReplynum(jsobj
														.optString("replynum"));
												bean.setAddtime(jsobj
														.optString("addtime"));
												JSONArray optJSONArray = jsobj
														.optJSONArray("images");
												// Images are set only when the array is non-empty;
												// the adapter shows the picture marker only for a
												// non-null, non-empty array.
												if (optJSONArray != null
														&& optJSONArray
																.length() > 0) {

													String[] bmcatimgs = new String[optJSONArray
															.length()];
													for (int j = 0; j < optJSONArray
															.length(); j++) {
														String img = optJSONArray
																.getString(j);
														bmcatimgs[j] = img;
													}
													bean.setImages(bmcatimgs);
												}
												list.add(bean);
											}
										}

									}

								} else {
									// A non-zero code shows the server's message in place of
									// results.
									UIHelper.getInstance(mContext).ToastUtil(
											jsonresult.getString("message"));
								}
							}

						} catch (JSONException e) {
							UIHelper.getInstance(mContext).ToastUtil(
									res.getString(
											R.string.loadingError));
						} finally {
							// The finally block runs after both a parsed response and a JSON
							// error, so the flags, footer and refresh indicator always reset and
							// the list redraws.
							isRefresh = false;
							isloading = false;
							loadingEnd();
							onRefreshComplete();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						// Undoing the increment makes the next load-more retry the same page; a
						// failed new search leaves page at 1.
						if (loadmore) {
							page--;
						}
						isRefresh = false;
						isloading = false;
						loadingEnd();
						onRefreshComplete();
						UIHelper.getInstance(mContext).ToastUtil(
								res.getString(
										R.string.loadingError));

					}
				});
	}

	/** 创建页脚View */
	private View createLoadingView() {

		// The footer is built in code: a spinner followed by a text label, centered in a
		// horizontal row.
		LinearLayout ll = new LinearLayout(mContext);

		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		loadingTv = new TextView(mContext);
		// The dimension is converted from pixels to sp because setTextSize takes sp.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext,
				res.getDimension(R.dimen.loadingTextViewSize)));

		loadingPb = new ProgressBar(mContext);

		// Sets the footer's starting text; loadingTv and loadingPb must already exist when it is
		// called.
		loadingReady();
		LayoutParams pBparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pBparams.setMargins(
				0,
				0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
				0);

		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);

		// AbsListView.LayoutParams is used because the row becomes a direct child of the ListView.
		ll.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (res
						.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));

		return ll;
	}

	private void setPull2RefreshListener() {

		ptrlv_content.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// The label is the time of the current pull, not of the last successful load.
				final String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 更新刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			}
		});

		ptrlv_content.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// While a pull refresh runs, the footer shows the dontLoading text, unless the
				// last page has already loaded.
				if (!isloadingEnd) {
					dontLoading();
				}

				String key_word = et_key_word.getText().toString().trim();

				if (!TextUtils.isEmpty(key_word)) {
					searchData(key_word, false);
				} else {
					// With no keyword, no request is sent; only the pull indicator is closed.
					onRefreshComplete();
				}

			}
		});

		ptrlv_content
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						// A next-page load starts only when no request is in flight and more pages
						// remain.
						if (!isRefresh && !isloadingEnd) {
							loading();
						}
					}

				});

	}

	public void onRefreshComplete() {
		// Completion is posted to the list's queue 100 ms later instead of being called directly.
		ptrlv_content.postDelayed(new Runnable() {
			public void run() {
				ptrlv_content.onRefreshComplete();
			}
		}, 100);
	}

	/** 不加载 */
	private void dontLoading() {

		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));

	}

	/**
	 * 加载数据
	 */
	private synchronized void loading() {

		// Guards against sending the same next page twice; the flag is cleared by the response
		// callbacks, or at once when no request is sent.
		if (!isloading) {

			isloading = true;

			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);

			String key_word = et_key_word.getText().toString().trim();

			if (!TextUtils.isEmpty(key_word)) {
				searchData(key_word, true);
			} else {
				// With no keyword, no request is sent, so the flag is cleared here and the footer
				// returns to its ready text.
				isloading = false;
				loadingReady();
			}

		}
	}

	/** 准备加载 */
	private void loadingReady() {

		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);

	}

	/** 加载完毕，注销监听器 */
	private void loadingEnd() {

		// Called after every response, not only after the last page, so the footer is blank until
		// loading() sets it again.
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);

	}

	class listAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// The count covers posts only; the ListView adds the footer row itself.
			return list == null ? 0 : list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_post_layout, null);

				holder.tv_post_tit = (TextView) convertView
						.findViewById(R.id.tv_post_tit);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tv_reply_num = (TextView) convertView
						.findViewById(R.id.tv_reply_num);
				// The holder is stored in the row's tag, so findViewById runs only when a row is
				// first inflated.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PostBean bean = list.get(position);
			holder.tv_post_tit.setText(bean.getTitle());
			if (bean.getImages() != null){
				if(bean.getImages().length >0){
					holder.iv_pic.setVisibility(View.VISIBLE);
				}else{
					holder.iv_pic.setVisibility(View.GONE);
				}
			} else {
				holder.iv_pic.setVisibility(View.GONE);
			}
			// Every row shows the fragment's className, not a value from the post.
			holder.tv_type.setText(className);
			holder.tv_reply_num.setText(bean.getReplynum());

			// addtime is read as seconds since the epoch and scaled to milliseconds: "1500000000"
			// becomes 1500000000000; it must be numeric for Long.parseLong.
			String addTime = DateTimeUtil.formatDateD(Long.parseLong(bean
					.getAddtime()) * 1000);
			holder.tv_date.setText(addTime);

			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_post_tit;
		TextView tv_type;
		TextView tv_date;
		ImageView iv_pic;
		TextView tv_reply_num;
	}

}
