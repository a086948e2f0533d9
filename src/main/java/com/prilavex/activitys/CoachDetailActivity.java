/*
 * Shows one coach's details in a tab pager and lets the signed-in user comment on that coach. The
 * coach id comes from the "uid" extra and the viewer's id from SharedPreUtils. A receiver for
 * "zzt.brocast.login" refreshes the viewer's id, so a login started from here is seen on return.
 * Tapping comment sends a user without an id to LoginActivity; otherwise checkOrder asks the
 * server for permission and opens CommentActivity on code "0". Tab pages come from
 * CoachStatePageAdapter, which creates and caches the fragments lazily.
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
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.fragments.Fragment_coach_comments_info;
import com.prilavex.fragments.Fragment_personal_info;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.PagerSlidingTabStrip;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CoachDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Per-position fragment cache filled by the adapter's getItem. It belongs to the activity
	 * rather than to an adapter, so a recreated adapter reuses the same fragments.
	 */
	private SparseArray<Fragment> coachItemFragments;
	private String[] tab_titles;
	/**
	 * uid is the coach being viewed and myUid the logged-in user; an empty myUid means nobody is
	 * signed in.
	 */
	private String uid;
	private String myUid;
	private PagerSlidingTabStrip indicator;
	private ViewPager mTabPager;
	private CoachStatePageAdapter mPagerAdapter;
	private Resources res;
	private Context mContext;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_detail);
		mContext = this;
		initData();
		initUI();
		IntentFilter filter = new IntentFilter("zzt.brocast.login");
		this.registerReceiver(broadcastReceiver, filter);

		getIntent().getIntExtra("pay_status", 0);

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the stored uid after a login so that comment() stops sending the user to
			// LoginActivity.
			myUid = SharedPreUtils.getString("uid");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		this.unregisterReceiver(broadcastReceiver);
	}

	private void initData() {
		res = getResources();
		tab_titles = res.getStringArray(R.array.coach_tab_title);
		uid = getIntent().getStringExtra("uid");
		myUid = SharedPreUtils.getString("uid");
	}

	// 验证当前登录用户是否有评论权限
	private void checkOrder() {
		String url = Constants.HTTP_HOST + Constants.HTTP_CHECK_ORDER;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// uid is the commenter and cuid the coach; the server decides from these two whether the
		// user may comment.
		params.put("uid", myUid);
		params.put("cuid", uid);

		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								// Only code "0" grants permission; any other code and any network
								// failure show the same no-permission toast.
								if (Info.getString("code").equals("0")) {
									Intent intent = new Intent();
									intent.putExtra("myUid", myUid);
									intent.putExtra("uid", uid);
									intent.setClass(mContext, CommentActivity.class);
									startActivity(intent);
								} else {
									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.no_permission_comment));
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
					}
				});
	}

	private void initUI() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
		indicator = (PagerSlidingTabStrip) findViewById(R.id.coach_chiTabPageIndicator);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// Keeps one page on each side of the current one alive instead of rebuilding it on each
		// swipe.
		mTabPager.setOffscreenPageLimit(1);
		mPagerAdapter = new CoachStatePageAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(mTabPager);
		indicator.setOnPageChangeListener(new CoachOnPageChangeListener());
	}

	/**
	 * Public accessors that give other code holding this activity the coach id and the title view.
	 */
	public String getUid() {
		return uid;
	}

	public TextView title() {
		return tv_title;
	}

	private void comment() {
		// TextUtils.isEmpty covers both a missing (null) stored uid and an empty one.
		if (TextUtils.isEmpty(myUid)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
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
		default:
			break;
		}

	}

	class CoachOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// getItem returns null only for positions that have no case, and then the adapter is
			// replaced and reattached to the pager.
			if (mPagerAdapter.getItem(position) == null) {
				mPagerAdapter = new CoachStatePageAdapter(getSupportFragmentManager());
				mTabPager.setAdapter(mPagerAdapter);
				mPagerAdapter.notifyDataSetChanged();
			}

			switch (position) {
			case 0:

				break;
			case 1:

				break;

			default:
				break;
			}
		}

	}

	class CoachStatePageAdapter extends FragmentStatePagerAdapter {
		public CoachStatePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (coachItemFragments == null) {
				coachItemFragments = new SparseArray<Fragment>();
			}
			Fragment fragment = coachItemFragments.get(position);

			// Positions 0 and 1 map to the personal info and comment fragments; any other position
			// stays null in the cache, and getItem returns null.
			if (fragment == null) {
				switch (position) {
				case 0:
					Fragment_personal_info fragment1 = new Fragment_personal_info();
					coachItemFragments.put(position, fragment1);
					break;
				case 1:
					Fragment_coach_comments_info fragment2 = new Fragment_coach_comments_info();
					coachItemFragments.put(position, fragment2);
					break;

				default:
					break;
				}
			}
			return coachItemFragments.get(position);
		}

		@Override
		public int getCount() {
			// The page count follows the coach_tab_title array, so it must not exceed the two
			// positions that getItem builds.
			return tab_titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_titles[position];
		}
	}

}
