/*
 * Checks both venue lists reached from the home tab's venue grid. homeVenueGrid waits until the
 * grid shows its more entry and a location fix whose latitude starts with 24. has been stored,
 * because the distance checks read that fix. The first test pages the grid's list by tapping its
 * last row and opens a venue. The second goes through MoreProjectActivity, orders by distance,
 * checks the first distance against DistanceUtil, pages, and counts the map's markers.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.VenueListTestActivity;
import com.prilavex.utils.MapUtil;
import com.prilavex.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The venue lists: from the home tab's sport grid, and from its more entry, with the map. */
@RunWith(RobolectricTestRunner.class)
public class VenueListTest extends StubServerTestBase {

	/** The home tab's venue grid, once the sports are in and the location fix is stored. */
	private static MainActivity homeVenueGrid() throws Exception {
		final MainActivity main = App.launch();
		main.findViewById(R.id.rl_reserve_venue).performClick();
		final View grid = main.findViewById(R.id.fram_venue);
		// The lat preference starting with 24. shows the fix has been stored, not merely that a
		// sport grid is on screen.
		Idle.until("the sports and the fix", () -> App.texts(grid).contains("更多")
				&& SharedPreUtils.getString("lat").startsWith("24."));
		return main;
	}

	@Test
	public void gridSportPagesAndOpensTheVenuesPage() throws Exception {
		MainActivity main = homeVenueGrid();
		App.tap(main.findViewById(R.id.fram_venue), "羽毛球馆");
		VenueListTestActivity list = App.next(main, VenueListTestActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.mylistview);
		Idle.until("the first page", () -> App.column(lv, R.id.tv_coach_name).size() == 10);
		// Tapping the last row of this list loads the next page, taking it from 10 rows to 12.
		CoachListTest.tapRow(lv, lv.getAdapter().getCount() - 1);
		Idle.until("the second page", () -> App.column(lv, R.id.tv_coach_name).size() == 12);
		assertEquals("海湾体育馆", App.column(lv, R.id.tv_coach_name).get(0));

		CoachListTest.tapRow(lv, 1);
		assertEquals("3", App.next(list, VenueInfoActivity.class).getUid());
	}

	/** Whether the distances ("800m", "1.2km") grow down the list. */
	private static boolean nearestFirst(List<String> distances) {
		// Starting at 0 lets the first distance pass, and equal neighbours count as being in
		// order.
		double last = 0;
		for (String d : distances) {
			// Converts to metres, so "1.2km" becomes 1200.0 and "800m" becomes 800.0; km is
			// checked first because a km string also ends with m.
			double metres = d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) * 1000 : Double.parseDouble(d.replace("m", ""));
			if (metres < last) {
				return false;
			}
			last = metres;
		}
		return true;
	}

	@Test
	public void moreSportsVenueListSortsByDistancePagesAndMapsTheVenues() throws Exception {
		MainActivity main = homeVenueGrid();
		App.tap(main.findViewById(R.id.fram_venue), "更多");
		MoreProjectActivity more = App.next(main, MoreProjectActivity.class);
		App.tap(more.findViewById(R.id.ll_content), "羽毛球馆");
		VenueListActivity list = App.next(more, VenueListActivity.class);
		final ListView lv = App.pulledList(list, R.id.ptrlv_coach);
		Idle.until("the first page", () -> App.column(lv, R.id.tv_venue_name).size() == 10);

		// Option 1 of the tv_order filter is the distance order that the next wait checks for.
		CoachListTest.filter(list, R.id.tv_order, 1);
		Idle.until("the nearest first", () -> nearestFirst(App.column(lv, R.id.tv_venue_distance)));
		assertEquals("海湾体育馆", App.column(lv, R.id.tv_venue_name).get(0));
		// The expected first distance is worked out the way the list shows it: from the stored fix
		// to the venue's coordinates, cut to whole metres and formatted by MapUtil.distance.
		LatLng fix = new LatLng(Double.valueOf(SharedPreUtils.getString("lat")), Double.valueOf(SharedPreUtils.getString("lng")));
		assertEquals(MapUtil.distance((int) DistanceUtil.getDistance(fix, new LatLng(24.485821, 118.095915))),
				App.column(lv, R.id.tv_venue_distance).get(0));
		App.scrollToEnd(lv);
		Idle.until("the second page", () -> App.column(lv, R.id.tv_venue_name).size() == 12);

		list.findViewById(R.id.iv_map).performClick();
		LocationMapActivity map = App.next(list, LocationMapActivity.class);
		List<String> titles = new ArrayList<String>();
		for (Overlay o : ((MapView) map.findViewById(R.id.map)).getMap().getOverlays()) {
			titles.add(((Marker) o).getTitle());
		}
		// Every overlay is cast to Marker, so the map must hold markers only; the 12 markers match
		// both loaded pages, and each title is a name and an address on two lines.
		assertEquals(12, titles.size());
		assertTrue(titles.contains("海湾体育馆\n思明区环岛路300号"));
	}
}
