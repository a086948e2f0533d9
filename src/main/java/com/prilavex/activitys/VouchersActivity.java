/*
 * Shows voucher lists in swipeable tabs whose titles come from the voucher_tab_title string array,
 * each tab backed by a Fragment_add_vouchers. The adapter creates one fragment per position,
 * configured through a "vouchAction" argument, and keeps it in voucherItemFragments. The tab
 * strip's listeners reach those same instances through instantiateItem, either to scroll one to
 * the top or to reload it when its tab is selected. onCreate must run initData before initUI
 * because the adapter's count and titles read tab_titles.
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
import com.prilavex.fragments.Fragment_add_vouchers;
import com.prilavex.views.PagerSlidingTabStrip;

public class VouchersActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mTabPager;
	private PagerSlidingTabStrip indicator;
	private Resources res;
	private Context mContext;
	private String[] tab_titles;
	private VoucherStatePageAdapter mPagerAdapter;
	/**
	 * Created lazily on the first getItem call and keyed by tab position.
	 */
	private SparseArray<Fragment> voucherItemFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers);
		initData();
		initUI();
	}

	private void initData() {
		res = getResources();
		mContext = this;
		tab_titles = res.getStringArray(R.array.voucher_tab_title);
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_explain_vouchers).setOnClickListener(this);
		indicator = (PagerSlidingTabStrip) findViewById(R.id.voucher_chiTabPageIndicator);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// Keeps one page on each side of the current tab alive.
		mTabPager.setOffscreenPageLimit(1);
		mPagerAdapter = new VoucherStatePageAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(mTabPager);
		// Every page is cast to Fragment_add_vouchers, which holds because getItem instantiates
		// only that class.
		indicator.setOnPage2TopListener(new PagerSlidingTabStrip.OnPage2TopListener() {

			@Override
			public void onPage2Top(int position) {
				((Fragment_add_vouchers) mPagerAdapter.instantiateItem(mTabPager,
						position)).list2Top();
			}
		});
		indicator.setOnPageChangeListener(new VoucherOnPageChangeListener());
	}

	class VoucherStatePageAdapter extends FragmentStatePagerAdapter {

		public VoucherStatePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page per title, so the tab count is fixed by the string array.
			return tab_titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are cached by position, so every getItem call for a position returns the
			// same instance.
			if (voucherItemFragments == null) {
				voucherItemFragments = new SparseArray<Fragment>();
			}
			if (voucherItemFragments.get(position) == null) {
				Bundle bundle = new Bundle();
				// Position 0 gets "get" and position 1 gets "mine"; any other position gets a
				// fragment with an empty bundle.
				switch (position) {
				case 0:
					bundle.putString("vouchAction", "get");
					break;
				case 1:
					bundle.putString("vouchAction", "mine");
					break;
				}
				voucherItemFragments.put(
						position,
						Fragment.instantiate(mContext,
								Fragment_add_vouchers.class.getName(), bundle));
			}
			return voucherItemFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_titles[position];
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// Opens StaticPageActivity with static id "4" and the about_vouchers string as its title.
		case R.id.tv_explain_vouchers:
			Intent intent = new Intent(mContext, StaticPageActivity.class);
			intent.putExtra("staticId", "4");
			intent.putExtra("staticTitle", res.getString(R.string.about_vouchers));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class VoucherOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Looks the fragment up by getCurrentItem instead of the position argument; both name the
		 * tab just selected.
		 */
		@Override
		public void onPageSelected(int position) {
			// Takes the newly selected tab's live fragment from the adapter and reloads
			// it on every tab switch.
			Fragment_add_vouchers vouchers = (Fragment_add_vouchers) mPagerAdapter
					.instantiateItem(mTabPager, mTabPager.getCurrentItem());
			vouchers.refresh();
		}

	}
}
