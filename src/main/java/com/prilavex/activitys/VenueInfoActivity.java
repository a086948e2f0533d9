/*
 * Shows a venue's detail screen as two swipeable tabs, introduction and comments, whose fragments
 * are created on first request and cached in a SparseArray keyed by tab position. The venue id
 * comes from the launching intent. The signed-in user's id is read from SharedPreUtils at start
 * and read again whenever a login broadcast arrives. Tapping the comment button sends a user who
 * is not signed in to LoginActivity; otherwise it posts a server check and opens CommentActivity
 * only when the reply's code is "0". The login receiver is registered in onCreate and unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package com.prilavex.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.fragments.Fragment_venue_comments_info;
import com.prilavex.fragments.Fragment_venue_info;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.PagerSlidingTabStrip;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场馆详情页
 * 
 */
public class VenueInfoActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private Resources res;

	private ViewPager mTabPager;

	// 标题页数的标题
	private String[] tab_titles;

	// 指示器开源控件
	private PagerSlidingTabStrip indicator;

	private VenueStatePageAdapter mPagerAdapter;

	// 各个页面（简介、评论）
	private SparseArray<Fragment> VenueItemFragments;
	/**
	 * uid is the venue id passed in the launching intent; myUid is the signed-in user's id, empty
	 * or null when nobody is logged in.
	 */
	private String myUid, uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_info);

		// initData must run before initUI, because setting the adapter calls getCount, which reads
		// the tab_titles filled here.
		initData();
		initUI();
		
		IntentFilter i = new IntentFilter("zzt.brocast.login");
		registerReceiver(broadcastReceiver, i);
	}

	// 登录广播接收者，更新当前用户uid
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshing myUid here lets a later tap on the comment button skip the login screen
			// once the user has signed in.
			myUid = SharedPreUtils.getString("uid");
		}
	};

	private void initData() {
		mContext = this;
		res = getResources();
		tab_titles = res.getStringArray(R.array.venue_tab_title);

		uid = getIntent().getStringExtra("uid");
		myUid = SharedPreUtils.getString("uid");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		// 评论按钮
		findViewById(R.id.tv_comment).setOnClickListener(this);

		indicator = (PagerSlidingTabStrip) findViewById(R.id.venue_indicator);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// With a limit of one page on each side, both tabs stay attached while either one is
		// shown.
		mTabPager.setOffscreenPageLimit(1);

		mPagerAdapter = new VenueStatePageAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(mTabPager);

		indicator.setOnPageChangeListener(new CoachOnPageChangeListener());
	}
	
	class CoachOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// getItem builds fragments for positions 0 and 1, so this branch is reached only for a
			// position it has no fragment for; the adapter is then replaced and reattached.
			if (mPagerAdapter.getItem(position) == null) {
				mPagerAdapter = new VenueStatePageAdapter(
						getSupportFragmentManager());
				mTabPager.setAdapter(mPagerAdapter);
				mPagerAdapter.notifyDataSetChanged();
			}

			switch (position) {
			case 0:
				break;

			default:
				break;
			}

		}
	}

	// 场馆详情两个页面（简介、评论）的适配器
	class VenueStatePageAdapter extends FragmentStatePagerAdapter {

		public VenueStatePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The SparseArray belongs to the activity, so an adapter created in onPageSelected
			// reuses the fragments already cached.
			if (VenueItemFragments == null) {
				VenueItemFragments = new SparseArray<Fragment>();
			}
			// Only positions 0 and 1 are filled; any other position stays empty and null is
			// returned.
			if (VenueItemFragments.get(position) == null) {
				switch (position) {
				// 简介
				case 0:
					VenueItemFragments.put(position,
							new Fragment_venue_info());
					break;
				// 评论
				case 1:
					VenueItemFragments.put(position,
							new Fragment_venue_comments_info());
					break;
				}
			}

			return VenueItemFragments.get(position);
		}

		@Override
		public int getCount() {
			// The tab count follows the venue_tab_title resource array, not the two cases handled
			// in getItem.
			return tab_titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_titles[position];
		}

	}

	/**
	 * Exposes the venue id read from the intent in initData.
	 */
	public String getUid() {
		return uid;
	}

	
	/**
	 * 检查是否有评论资格
	 */
	private void checkOrder() {
		// Sends the user id as uid and the venue id as cuid; the server's code field decides
		// whether commenting is allowed.
		String url = Constants.HTTP_HOST + Constants.HTTP_CHECK_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("cuid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject Info;
						try {
							Info = new JSONObject(string);
							if (Info != null) {
								// Only the string "0" opens the comment screen. Any other code,
								// and any request failure below, shows the same no-permission
								// toast, while malformed JSON only prints a stack trace and shows
								// nothing.
								if (Info.getString("code").equals("0")) {
									Intent intent = new Intent();
									intent.putExtra("myUid", myUid);
									intent.putExtra("uid", uid);
									intent.setClass(mContext,
											CommentActivity.class);
									startActivity(intent);
								} else {
									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.no_permission_comment));
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(
								res.getString(R.string.no_permission_comment));
						return;
					}
				});
	}

	private void comment() {
		// 如果没有登录
		if (TextUtils.isEmpty(myUid)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			// 验证是否有评论资格
			checkOrder();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_comment:
			comment();
			break;
		}

	}
}
