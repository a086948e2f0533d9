/*
 * Shows a tabbed points screen: a ViewPager fed by a state pager adapter, with a sliding tab strip
 * bound to it and a back button that finishes the activity. Tab count and labels come from a
 * string-array resource read in initData, which must run before initUI attaches the adapter,
 * because getCount and getPageTitle index that array. Fragments are created lazily per position
 * and cached in a SparseArray, so repeated getItem calls for one position return the same
 * instance.
 */
package com.prilavex.activitys;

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
import com.prilavex.fragments.Fragment_points_exchange;
import com.prilavex.fragments.Fragment_points_list;
import com.prilavex.fragments.Fragment_static_page;
import com.prilavex.views.PagerSlidingTabStrip;

public class MyPointActivity extends BaseActivity implements View.OnClickListener {

	private VoucherStatePageAdapter mPagerAdapter;
	private ViewPager mTabPager;
	private String[] tab_titles;
	private PagerSlidingTabStrip indicator;
	/**
	 * Per-position fragment cache; it stays null until the adapter's first getItem call creates
	 * it.
	 */
	private SparseArray<Fragment> pointItemFragments;
	private Resources res;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers);
		initData();
		initUI();
	}

	private void initData() {
		res=getResources();
		tab_titles = res.getStringArray(R.array.mypoint_tab_title);
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_explain_vouchers).setVisibility(View.GONE);
		TextView tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText(res.getString(R.string.my_points));
		indicator = (PagerSlidingTabStrip) findViewById(R.id.voucher_chiTabPageIndicator);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// Keeps one page on each side of the current page alive.
		mTabPager.setOffscreenPageLimit(1);
		mPagerAdapter = new VoucherStatePageAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(mTabPager);
		indicator.setOnPageChangeListener(new VoucherOnPageChangeListener());
	}

	class VoucherStatePageAdapter extends FragmentStatePagerAdapter {

		public VoucherStatePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (pointItemFragments == null) {
				
				pointItemFragments = new SparseArray<Fragment>();
			}
			// Position 0 gives the points list, 1 the exchange page and 2 a static page built with
			// "1"; any other position leaves the slot empty, so null is returned.
			if (pointItemFragments.get(position) == null) {
				switch (position) {
				case 0:
					pointItemFragments.put(position,new Fragment_points_list());
					break;
				case 1:
					pointItemFragments.put(position, new Fragment_points_exchange());
					
					break;
				case 2:
					pointItemFragments.put(position, new Fragment_static_page("1"));
				
					break;
				default:
					break;
				}
			}
			return pointItemFragments.get(position);
		}

		@Override
		public int getCount() {
			// Page count follows the title array, so the titles and the switch in getItem have to
			// be kept in step.
			return tab_titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_titles[position];
		}

	}

	class VoucherOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			
			// getItem also creates and caches the fragment; a new adapter is built and reattached
			// only when it yields null for this position.
			if (mPagerAdapter.getItem(position) == null) {
				mPagerAdapter = new VoucherStatePageAdapter(getSupportFragmentManager());
				
				mTabPager.setAdapter(mPagerAdapter);
				mPagerAdapter.notifyDataSetChanged();
			}
			switch (position) {
			case 0:
				
				break;

			case 2:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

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

}
