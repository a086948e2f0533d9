/*
 * Drives the me tab's collections screen against the stub server, with coaches on tab 0 and venues
 * on tab 1. The first test collects a venue from its page, then checks the coach list's paging, a
 * coach page, the venue row's fields, the venue page and the session screen its reserve button
 * opens. The second un-collects a seeded venue from its page and reopens the screen to find it
 * gone. toggleCollect waits for the page's collect state before tapping, so a tap never lands
 * before that state has loaded.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的 → my collections: the coaches and venues the user collected, their pages, a venue's sessions. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest extends StubServerTestBase {

	/** The list of my collections' tab position (0 coaches, 1 venues), turned to. */
	private static ListView collections(MyCollectionActivity screen, int position) {
		// The tab is turned before its list is pulled, so the list read belongs to the page shown
		// at position.
		return App.pulledList(MeTest.tab(screen, R.id.voucher_chiTabPageIndicator, position).getView(), R.id.lv_list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits until the venue page shows its collect state as icon, then taps it. */
	private static void toggleCollect(final VenueInfoActivity venue, final int icon) throws Exception {
		// A tap before the collect state loads would start from an unknown state; the wait after
		// the tap returns only once the icon has changed.
		Idle.until("the collect state", () -> VenueInfoActivityTest.collectIcon(venue) == icon);
		venue.findViewById(R.id.tv_collect).performClick();
		Idle.until("the collect state changed", () -> VenueInfoActivityTest.collectIcon(venue) != icon);
	}

	@Test
	public void collectedCoachesAndVenuesArePagedAndOpenTheirPagesAndTheVenuesSessions() throws Exception {
		MainActivity main = CoachDetailActivityTest.loggedInHome();
		CoachListTest.regions();
		// The venue starts in the ic_collecte state and is tapped, so it is listed later under the
		// venues tab.
		toggleCollect(VenueInfoActivityTest.openVenue(main, "海湾体育馆"), R.drawable.ic_collecte);

		MyCollectionActivity mine = App.mine(main, R.id.tv_mine_collection, MyCollectionActivity.class);
		final ListView coaches = collections(mine, 0);
		Idle.until("the first page, the last collected first", () -> App.column(coaches, R.id.tv_name).equals(Arrays.asList(
				"韩教练", "沈教练", "蒋教练", "冯教练", "郑教练", "吴教练", "周教练", "孙教练", "钱教练", "赵教练")));
		assertEquals("2025-09-13", App.column(coaches, R.id.tv_date).get(0));
		App.scrollToEnd(coaches);
		// The first page holds ten rows; scrolling to the end loads one more coach, 王教练, who is
		// tapped next.
		Idle.until("the second page", () -> App.column(coaches, R.id.tv_name).size() == 11);
		App.tapRow(coaches, R.id.tv_name, "王教练");
		final CoachDetailActivity coach = App.next(mine, CoachDetailActivity.class);
		Idle.until("his page", () -> App.screen(coach).containsAll(Arrays.asList("王教练", "100.00元/小时", "已收藏")));

		final ListView venues = collections(mine, 1);
		Idle.until("the venues", () -> App.column(venues, R.id.tv_venue_name).contains("海湾体育馆"));
		// getView with no convert view builds a fresh row for the venue's position, so its fields
		// can be read even when it is off screen; the same row's reserve button is used further
		// down.
		final View row = venues.getAdapter().getView(App.position(venues, R.id.tv_venue_name, "海湾体育馆"), null, venues);
		// Its price is that of its cheapest course, table tennis, which has no original price.
		assertEquals(Arrays.asList("海湾体育馆", "【思明区】", "￥30.00"), Arrays.asList(text(row, R.id.tv_venue_name),
				text(row, R.id.tv_venue_address), text(row, R.id.tv_venue_price)));
		// The cheapest course has no original price, so that field is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.tv_original_price).getVisibility());
		Idle.until("its picture", () -> ((ImageView) row.findViewById(R.id.iv_venue_pic)).getDrawable() != null);

		App.tapRow(venues, R.id.tv_venue_name, "海湾体育馆");
		final VenueInfoActivity venue = App.next(mine, VenueInfoActivity.class);
		Idle.until("its page", () -> App.screen(venue).containsAll(Arrays.asList("海湾体育馆", "0592-5550003")));
		// The reserve button of the row built above starts the session screen from mine.
		row.findViewById(R.id.tv_reserve).performClick();
		final SessionChooseActivity sessions = App.next(mine, SessionChooseActivity.class);
		Idle.until("its sessions", () -> App.screen(sessions).containsAll(Arrays.asList("1号场", "2号场", "9:00-", "￥50.00")));
	}

	@Test
	public void aVenueUncollectedOnItsPageLeavesMyCollections() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "13859901001", "abc12345");
		MyCollectionActivity mine = App.click(main, R.id.tv_mine_collection, MyCollectionActivity.class);
		final ListView venues = collections(mine, 1);
		Idle.until("my venues", () -> App.column(venues, R.id.tv_venue_name).contains("体育中心游泳馆"));
		App.tapRow(venues, R.id.tv_venue_name, "体育中心游泳馆");
		toggleCollect(App.next(mine, VenueInfoActivity.class), R.drawable.ic_collected);
		// With the first screen finished, the reopened one loads its venues from the server again.
		mine.finish();

		final ListView again = collections(App.click(main, R.id.tv_mine_collection, MyCollectionActivity.class), 1);
		// The venue's absence is checked only once the footer is empty, so a load still in
		// progress cannot pass the check.
		Idle.until("my venues again", () -> App.footer(again).isEmpty());
		assertFalse(App.column(again, R.id.tv_venue_name).contains("体育中心游泳馆"));
	}
}
