/*
 * Places a PagerSlidingTabStrip above a ViewPager with a three-page adapter, links the two with
 * setViewPager, and records the positions the strip reports to its page-selected and onPage2Top
 * listeners. The tests check that the tabs match the pages and follow the pager. They also check
 * that tapping a tab opens its page, while tapping the current tab asks for the top.
 */
package com.prilavex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabbed screens (vouchers, orders, points, ...) rely on the strip following their pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

	/**
	 * The page titles, which also become the tab texts; their count sets both the page count and
	 * the tab count.
	 */
	private static final String[] TITLES = { "可领取", "我的", "已过期" };

	private ViewPager pager;
	private PagerSlidingTabStrip strip;
	/**
	 * Positions the strip passed on as selected pages; toTop collects the positions onPage2Top
	 * reported.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private final List<Integer> toTop = new ArrayList<Integer>();

	@Before
	public void setUp() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		strip = new PagerSlidingTabStrip(activity, Robolectric.buildAttributeSet().build());
		pager = new ViewPager(activity);
		root.addView(strip, new LinearLayout.LayoutParams(480, 60));
		root.addView(pager, new LinearLayout.LayoutParams(480, 600));
		activity.setContentView(root);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(activity);
				page.setText(TITLES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The adapter is set before linking, and the first test finds three tabs right after
		// setUp.
		strip.setViewPager(pager);
		// Set on the strip, not the pager; the first test shows the strip passing the pager's page
		// changes on.
		strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		strip.setOnPage2TopListener(new PagerSlidingTabStrip.OnPage2TopListener() {
			@Override
			public void onPage2Top(int position) {
				toTop.add(position);
			}
		});
	}

	/**
	 * The tabs are the children of the strip's first child, each read as a TextView.
	 */
	private TextView tab(int position) {
		return (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(position);
	}

	@Test
	public void theStripShowsOneTabPerPageAndFollowsThePager() {
		assertEquals(TITLES.length, ((ViewGroup) strip.getChildAt(0)).getChildCount());
		assertEquals("已过期", tab(2).getText().toString());
		// Before any change, the first tab is the selected one.
		assertTrue(tab(0).isSelected());

		pager.setCurrentItem(2);
		assertTrue(tab(2).isSelected());
		assertFalse(tab(0).isSelected());
		// setCurrentItem(2) on the pager reaches the listener through the strip, so the newest
		// entry is 2.
		assertEquals(2, (int) selected.get(selected.size() - 1));
	}

	@Test
	public void aTabOpensItsPageAndTheCurrentTabAsksForTheTop() {
		// Tab 1 is not current, so the tap opens page 1 and asks for no top.
		tab(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(toTop.isEmpty());

		// A second tap on the now-current tab reports onPage2Top(1).
		tab(1).performClick();
		assertEquals(1, (int) toTop.get(0));
	}
}
