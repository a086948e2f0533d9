/*
 * Hosts a board's tabs in a ViewPager with a sliding tab strip: post lists, with the search page
 * at position SEARCH_PAGE. TypeStatePageAdapter builds each fragment on first use and keeps it by
 * position in typeItemFragments. The strip's listeners look fragments up through getItem, so the
 * cache must hold the fragment actually on screen, and instantiateItem keeps it that way.
 * Selecting a list tab refreshes it, and onPage2Top on a list tab calls list2Top on that list.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.fragments.Fragment_community_list;
import com.prilavex.fragments.Fragment_community_search;
import com.prilavex.views.PagerSlidingTabStrip;

/**
 * 社区版块：最新、热门、精华、置顶四个帖子列表（Fragment_community_list 的 kind 0..3）和版块内搜索。
 * 由 Fragment_community 带着版块的 "id" 和 "name" 打开。
 */
public class CommunityTypeActivity extends BaseActivity implements View.OnClickListener {

	/** 搜索页在最后，前面各页的位置就是列表的 kind */
	private static final int SEARCH_PAGE = 4;

	private Resources res;
	private Context mContext;
	private String[] tab_titles;
	private ViewPager mTabPager;
	private PagerSlidingTabStrip indicator;
	private TypeStatePageAdapter mPagerAdapter;
	/**
	 * Maps position to fragment. getItem fills a position the first time it is asked for it, and
	 * instantiateItem overwrites the entry with whatever fragment the pager really attaches.
	 */
	private SparseArray<Fragment> typeItemFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_type);
		initData();
		initUI();
	}

	/** 版块id */
	public String classID() {
		return getIntent().getStringExtra("id");
	}

	/** 版块名称 */
	public String typeName() {
		return getIntent().getStringExtra("name");
	}

	private void initData() {
		res = getResources();
		mContext = this;
		tab_titles = res.getStringArray(R.array.community_type_tab_title);
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(typeName());
		indicator = (PagerSlidingTabStrip) findViewById(R.id.community_chiTabPageIndicator);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// Keeps every tab alive, so a list keeps its posts and the search its results while the
		// user switches tabs.
		mTabPager.setOffscreenPageLimit(SEARCH_PAGE);
		mPagerAdapter = new TypeStatePageAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(mTabPager);
		indicator.setOnPage2TopListener(new PagerSlidingTabStrip.OnPage2TopListener() {

			@Override
			public void onPage2Top(int position) {
				// Only positions below SEARCH_PAGE are list fragments, so the cast holds; the
				// search page is left as it is.
				if (position < SEARCH_PAGE) {
					((Fragment_community_list) mPagerAdapter.getItem(position)).list2Top();
				}
			}
		});
		// Page changes come in through the tab strip's listener. Selecting a list tab calls its
		// refresh; selecting the search page does nothing.
		indicator.setOnPageChangeListener(new TypeOnPageChangeListener());
	}

	class TypeStatePageAdapter extends FragmentStatePagerAdapter {

		public TypeStatePageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The tab count follows the title array, so the array needs one title per fragment
			// position, with the search page last at SEARCH_PAGE.
			return tab_titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are cached by position, so the page listeners reach the live fragment.
			if (typeItemFragments == null) {
				typeItemFragments = new SparseArray<Fragment>();
			}
			// On a miss, position SEARCH_PAGE gets the search fragment with the board's id and
			// name. Any other position gets a list fragment whose kind equals its position, so
			// position 2 builds kind 2.
			if (typeItemFragments.get(position) == null) {
				Bundle bundle = new Bundle();
				Fragment fragment;
				if (position == SEARCH_PAGE) {
					bundle.putString("classId", classID());
					bundle.putString("className", typeName());
					fragment = Fragment.instantiate(mContext,
							Fragment_community_search.class.getName(), bundle);
				} else {
					bundle.putInt("kind", position);
					fragment = Fragment.instantiate(mContext,
							Fragment_community_list.class.getName(), bundle);
				}
				typeItemFragments.put(position, fragment);
			}
			return typeItemFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The state adapter can hand back a fragment it already holds without calling getItem.
			// Storing it here makes getItem return that attached fragment instead of building a
			// new, detached one.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (typeItemFragments == null) {
				typeItemFragments = new SparseArray<Fragment>();
			}
			typeItemFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_titles[position];
		}
	}

	class TypeOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only the newest list loads by itself; a list tab loads when the user turns to it.
			if (position < SEARCH_PAGE) {
				((Fragment_community_list) mPagerAdapter.getItem(position)).refresh();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
