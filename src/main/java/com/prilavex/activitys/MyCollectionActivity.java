/*
 * Hosts two tabs of collected items in a ViewPager bound to a PagerSlidingTabStrip, with the tab
 * count and titles taken from a string-array resource. Each page is a Fragment_my_collection
 * created with a "type" argument equal to its position, and the fragments are cached in a map so
 * getItem returns one instance per position. Page changes are observed through the indicator,
 * which is bound to the pager.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prilavex.R;
import com.prilavex.fragments.Fragment_my_collection;
import com.prilavex.views.PagerSlidingTabStrip;

import java.util.HashMap;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener{
	
	private Resources res;
	private String[] tab_titles;
	/**ViewPager指针*/
	private ViewPager mTabPager;
	/**
	 * Fragment cache keyed by page position, created lazily on the first getItem call.
	 */
	private HashMap<Integer, Fragment> collectionItemFragments;
	private CollectionStatePageAdapter mPagerAdapter;
	private PagerSlidingTabStrip indicator;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		initData();
		initUI();
	}
	
	/**初始化数据**/
	private void initData() {
		res = getResources();
		mContext = MyCollectionActivity.this;
		//获取tab标题
		tab_titles = res.getStringArray(R.array.mycollection_tab_title);
	}
	
	/**初始化UI**/
	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		indicator = (PagerSlidingTabStrip) findViewById(R.id.voucher_chiTabPageIndicator);
		mTabPager = (ViewPager) findViewById(R.id.tabpager);
		// Keeps one page on each side of the current page alive.
		mTabPager.setOffscreenPageLimit(1); 
		mPagerAdapter = new CollectionStatePageAdapter(getSupportFragmentManager());
		mTabPager.setAdapter(mPagerAdapter);
		// 将ViewPager与指示器绑定
		indicator.setViewPager(mTabPager);
		// The listener is registered on the indicator, which is already bound to the pager above.
		indicator.setOnPageChangeListener(new CollectionOnPageChangeListener());
	}
	
	/**适配器**/
	class CollectionStatePageAdapter extends FragmentStatePagerAdapter {
		public CollectionStatePageAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			if(collectionItemFragments == null){
				collectionItemFragments = new HashMap<Integer, Fragment>();
			}
			if(collectionItemFragments.get(position) == null){
				Bundle bundle = new Bundle();
				// Positions 0 and 1 receive a matching "type"; any other position gets an empty
				// bundle with no type.
				switch(position){
				case 0:
					bundle.putInt("type", 0);
					break;
				case 1:
					bundle.putInt("type", 1);
					break;
				}
				collectionItemFragments.put(position, Fragment.instantiate(mContext, Fragment_my_collection.class.getName(),bundle));
			}
			return collectionItemFragments.get(position);
		}
		
		@Override
		public int getCount() {
			// The tab count follows the title array, while only positions 0 and 1 are given a
			// type.
			return tab_titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tab_titles[position];
		}	
	}
	
	/**
	 * ViewPager切换监听器
	 */
	class CollectionOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int index) {
			//再一次检查该条目指向的Fragment是不是null，如果为null就刷新一下适配器
			if(mPagerAdapter.getItem(index) == null){
				mPagerAdapter = new CollectionStatePageAdapter(getSupportFragmentManager());
				mTabPager.setAdapter(mPagerAdapter);
				mPagerAdapter.notifyDataSetChanged();
			}
			switch(index){
			case 0:
				break;
			case 1:
				break;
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
