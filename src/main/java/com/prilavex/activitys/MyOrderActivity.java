/*
 * Shows the user's orders in two tabs and marks a badge when the server reports unread items. The
 * tab titles come from a string array, and the pager adapter creates one Fragment_my_order per
 * position with an "action" argument: "current" for 0 and "history" for 1. It caches each fragment
 * in a SparseArray so the same instance is returned for a position. On creation the activity also
 * posts uid and city to the unread-count endpoint and shows or hides tv_side_order_unread from the
 * "cmy" value in the result. The view setup must come before that request because the callback
 * changes the badge.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.fragments.Fragment_my_order;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.views.PagerSlidingTabStrip;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	private SparseArray<Fragment> collectionItemFragments;
	private CollectionStatePageAdapter mPagerAdapter;
	private Resources res;
	private Context mContext;
	private ViewPager mTabPager;
	private PagerSlidingTabStrip indicator;
	private String[] tab_titles;
	/**
	 * Badge whose visibility is driven only by the unread-count response.
	 */
	private TextView tv_side_order_unread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initData();
		initUI();
		// Called after initUI so the badge view exists when the callback sets it.
		getUnreadNum();
	}

	private void initData() {
		res = getResources();
		mContext = this;
		tab_titles = res.getStringArray(R.array.myorder_tab_title);
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_side_order_unread = (TextView) findViewById(R.id.tv_side_order_unread);
		indicator = (PagerSlidingTabStrip) findViewById(R.id.voucher_chiTabPageIndicator);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		mTabPager.setOffscreenPageLimit(1);
		mPagerAdapter = new CollectionStatePageAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(mTabPager);
		indicator.setOnPageChangeListener(new CollectionOnPageChangeListener());
	}

	private void getUnreadNum() {
		String url = Constants.HTTP_HOST + Constants.HTTP_UNREAD_NUM;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", SharedPreUtils.getString("uid"));
		// The city sent is the value stored under "cityId".
		params.put("city", SharedPreUtils.getString("cityId"));
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								if (Info.getString("code").equals("0")) {
									// optInt returns 0 when "cmy" is missing or not numeric, so
									// the badge is then hidden; e.g. 3 shows it and 0 hides it.
									int unread_cmy = Info
											.optJSONObject("result").optInt(
													"cmy");
									if (unread_cmy > 0) {
										tv_side_order_unread
												.setVisibility(View.VISIBLE);
									} else {
										tv_side_order_unread
												.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// On failure the badge keeps whatever visibility the layout gave it.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}

	}

	class CollectionStatePageAdapter extends FragmentStatePagerAdapter {
		public CollectionStatePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tab_titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// The cache is created on first use; each position's fragment is built once and reused
			// on later calls.
			if (collectionItemFragments == null)
				collectionItemFragments = new SparseArray<Fragment>();
			if (collectionItemFragments.get(position) == null) {
				Bundle bundle = new Bundle();
				switch (position) {
				case 0:
					// The action string passed here is what distinguishes the two
					// Fragment_my_order instances.
					bundle.putString("action", "current");
					break;
				case 1:
					bundle.putString("action", "history");
					break;
				}
				collectionItemFragments.put(position,
						Fragment.instantiate(mContext, Fragment_my_order.class
								.getName(), bundle));

			}
			return collectionItemFragments.get(position);
		}

	}

	class CollectionOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (mPagerAdapter.getItem(position) == null) {
				// no fragment for this page: rebuild the adapter
				mPagerAdapter = new CollectionStatePageAdapter(
						getSupportFragmentManager());
				mTabPager.setAdapter(mPagerAdapter);
				mPagerAdapter.notifyDataSetChanged();
			}
			switch (position) {
			case 0:
				break;

			case 1:

				break;
			}
		}

	}
}
