/*
 * Hosts a tabbed pager of message lists with a tab strip and a button that opens
 * MessageSettingActivity. The tab titles come from a string array resource, and their count sets
 * the number of pages. The adapter creates one Fragment_message per position, whose int argument
 * "msg" equals that position, and keeps it in a SparseArray so later requests for the same
 * position return that instance. The tab strip is bound to the pager and forwards page changes to
 * MsgOnPageChangeListener.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.prilavex.R;
import com.prilavex.fragments.Fragment_message;
import com.prilavex.views.PagerSlidingTabStrip;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {
	private Resources res;
	private SparseArray<Fragment> msgItemFragments;
	private MsgStatePageAdapter mPagerAdapter;
	private Context mContext;
	private PagerSlidingTabStrip indicator;
	private ViewPager mTabPager;
	private String[] tab_titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		// initData must run first: the adapter's getCount reads tab_titles and getItem uses
		// mContext.
		initData();
		initUI();
	}

	private void initData() {
		res = getResources();
		tab_titles = res.getStringArray(R.array.msg_tab_title);
		mContext = this;
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_msg_setting).setOnClickListener(this);
		indicator = (PagerSlidingTabStrip) findViewById(R.id.msg_chiTabPageIndicator);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// Keeps one page on each side of the current one alive while swiping.
		mTabPager.setOffscreenPageLimit(1);
		mPagerAdapter = new MsgStatePageAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(mTabPager);
		indicator.setOnPageChangeListener(new MsgOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_msg_setting:
			startActivity(new Intent(this, MessageSettingActivity.class));
			break;
		}
	}

	class MsgStatePageAdapter extends FragmentStatePagerAdapter {
		public MsgStatePageAdapter(FragmentManager fm) {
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
			// The cache is created on first use and keyed by position. Positions other than 0 and
			// 1 get an empty argument bundle.
			if (msgItemFragments == null)
				msgItemFragments = new SparseArray<Fragment>();
			if (msgItemFragments.get(position) == null) {
				Bundle bundle = new Bundle();
				switch (position) {
				case 0:
					bundle.putInt("msg", 0);
					break;
				case 1:
					bundle.putInt("msg", 1);
					break;
				}
				msgItemFragments.put(
						position,
						Fragment.instantiate(mContext,
								Fragment_message.class.getName(), bundle));

			}
			return msgItemFragments.get(position);
		}

	}

	class MsgOnPageChangeListener implements ViewPager.OnPageChangeListener {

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
				mPagerAdapter = new MsgStatePageAdapter(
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
