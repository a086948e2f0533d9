/*
 * Checks a venue's page reached from the home tab, along with the screens it opens. openVenue goes
 * through CoachDetailActivityTest.openFromHome with the venue entry and the name column.
 * collectIcon reports which drawable resource the collect button's icon came from, and that is how
 * the collected state is read. One test covers the page's texts, photos, map, share, project
 * switch and reviews; another runs the map screen with empty coordinates; the third collects and
 * uncollects a venue and is refused a review.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.picture.ImagePagerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A venue's page from the home tab's venue list: info, projects, course, photos, map, share, collect, reviews. */
@RunWith(RobolectricTestRunner.class)
public class VenueInfoActivityTest extends StubServerTestBase {

	/**
	 * Hands openFromHome the home tab's venue entry, the tv_venue_name column and the name to
	 * match, and returns the VenueInfoActivity that opens.
	 */
	static VenueInfoActivity openVenue(MainActivity main, String name) throws Exception {
		return CoachDetailActivityTest.openFromHome(main, R.id.rl_reserve_venue, R.id.tv_venue_name, name,
				VenueInfoActivity.class);
	}

	/** The resource the collect button's icon was made from. */
	static int collectIcon(VenueInfoActivity page) {
		// Index 0 of getCompoundDrawables is the start-side drawable, and its shadow keeps the
		// resource id it was created from.
		return shadowOf(((TextView) page.findViewById(R.id.tv_collect)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void venuePageShowsInfoProjectsCoursePhotosMapShareAndReviews() throws Exception {
		MainActivity main = App.launch();
		final VenueInfoActivity page = openVenue(main, "海湾体育馆");
		// containsAll keeps the wait going until every listed text is on the screen at the same
		// time.
		Idle.until("the venue and its badminton course", () -> App.screen(page).containsAll(Arrays.asList("海湾体育馆",
				"4分", "0592-5550003", "羽毛球", "乒乓球", "今天", "剩余   24", "优惠价：40.00元", "8片标准场地，木地板",
				"环岛路边的海景球馆", "思明区环岛路300号", "停车场", "淋浴", "更衣室", "2")));

		page.findViewById(R.id.iv_venue_pic).performClick();
		VenuePhotoActivity photos = App.next(page, VenuePhotoActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.gv_photo);
		// The venue has two photos; tapping the second starts ImagePagerActivity with image_index
		// 1, and the default 0 in the check applies only when the extra is absent.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent pager = shadowOf(photos).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", 0));

		page.findViewById(R.id.ll_address).performClick();
		VenueMapActivity map = App.next(page, VenueMapActivity.class);
		// The map's first overlay is cast to Marker and holds the venue's address as its title and
		// its latitude.
		Marker marker = (Marker) ((MapView) map.findViewById(R.id.map)).getMap().getOverlays().get(0);
		assertEquals("思明区环岛路300号", marker.getTitle());
		assertEquals(24.485821, marker.getPosition().latitude, 1e-6);

		page.findViewById(R.id.tv_share).performClick();
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

		App.tap(page.findViewById(R.id.ll_venues), "乒乓球");
		// Tapping the other project reloads the course figures, and the 停车场 text shown with the
		// badminton course is gone afterwards.
		Idle.until("the table tennis course", () -> App.screen(page).containsAll(Arrays.asList("剩余   4", "优惠价：30.00元")));
		assertTrue(!App.screen(page).contains("停车场"));

		Idle.until("the venue's reviews", () -> App.column(CoachDetailActivityTest.reviews(page), R.id.tv_content)
				.equals(Arrays.asList("场地干净，灯光好", "停车方便", "周末人有点多")));
	}

	@Test
	public void theMapOfAVenueWithoutCoordinatesStopsSearchingWhenNoPlaceIsFound() {
		// As the venue page opens it before the venue's coordinates have come
		Intent intent = new Intent().putExtra("lat", "").putExtra("lng", "").putExtra("city", "268")
				.putExtra("address", "思明区环岛路300号");
		// Empty lat and lng leave the map screen to find the place from the city and address
		// extras, and that work is queued on the main looper.
		Robolectric.buildActivity(VenueMapActivity.class, intent).create().start().resume();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs queued main-looper tasks one by one, at most 100; an idle looper at the end shows
		// the search stopped instead of posting itself again.
		for (int i = 0; i < 100 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
		assertTrue(looper.isIdle());
	}

	@Test
	public void aUserCollectsAndUncollectsAVenueAndIsRefusedAReviewWithoutOrder() throws Exception {
		MainActivity main = CoachDetailActivityTest.loggedInHome();
		final VenueInfoActivity page = openVenue(main, "思明羽毛球馆");
		Idle.until("the venue", () -> App.screen(page).contains("思明羽毛球馆"));
		// ic_collecte is the icon before collecting and ic_collected the one after; each click
		// flips the icon once the server answers, and a new page for the same venue shows the
		// stored state.
		assertEquals(R.drawable.ic_collecte, collectIcon(page));
		page.findViewById(R.id.tv_collect).performClick();
		Idle.until("collected", () -> collectIcon(page) == R.drawable.ic_collected);
		final VenueInfoActivity again = openVenue(main, "思明羽毛球馆");
		Idle.until("still collected", () -> collectIcon(again) == R.drawable.ic_collected);
		again.findViewById(R.id.tv_collect).performClick();
		Idle.until("not collected", () -> collectIcon(again) == R.drawable.ic_collecte);

		again.findViewById(R.id.tv_comment).performClick();
		// The logged-in user has no order for this venue that can be reviewed, so the review is
		// refused with a toast and no screen starts.
		Idle.until("the refusal", () -> "您还没有可评价的订单，不能评价".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
