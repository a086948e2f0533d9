/*
 * Checks the coach lists reached from the home tab's sport grid. The more entry leads to a sport's
 * list with a city banner, type and order filters, and paging by scrolling. A grid sport leads to
 * a list with a tap-to-load footer and a district filter. Static helpers read coach names, pick
 * filter rows and run the region download. NATIVE graphics let the banner's bitmap be read pixel
 * by pixel.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.CoachListTestActivity;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.db.AreaController;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The coach lists: from the home tab's sport grid, and from its more entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoachListTest extends StubServerTestBase {

	/** The home tab's coach grid, once the sports are in. */
	static MainActivity homeCoachGrid() throws Exception {
		final MainActivity main = App.launch();
		main.findViewById(R.id.rl_reserve_coah).performClick();
		final View grid = main.findViewById(R.id.fram_coach);
		// The grid counts as ready once its 更多 entry shows, the entry the first test taps.
		Idle.until("the sports", () -> App.texts(grid).contains("更多"));
		return main;
	}

	@Test
	public void moreSportsOpenAListWithBannersThatFiltersSortsAndPages() throws Exception {
		MainActivity main = homeCoachGrid();
		// 攀岩 is absent from the home grid and reachable only through the more screen.
		assertFalse(App.texts(main.findViewById(R.id.fram_coach)).contains("攀岩"));
		App.tap(main.findViewById(R.id.fram_coach), "更多");
		MoreProjectActivity more = App.next(main, MoreProjectActivity.class);
		App.tap(more.findViewById(R.id.ll_content), "攀岩");
		final CoachListActivity list = App.next(more, CoachListActivity.class);
		final ListView lv = App.pulledList(list, R.id.ptrlv_coach);
		Idle.until("the climbing coach", () -> names(lv).equals(Arrays.asList("魏教练")));
		final ViewPager banners = (ViewPager) list.findViewById(R.id.vp_banner);
		Idle.until("the city's first banner", () -> {
			// With no banner page yet, d is null. The wait ends only on a bitmap whose top-left
			// pixel is rgb(230, 90, 60), so a placeholder drawable does not count.
			Drawable d = banners.getChildCount() == 0 ? null
					: ((ImageView) banners.getChildAt(0).findViewById(R.id.iv_banner)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == Color.rgb(230, 90, 60);
		});

		// Type row 0 switches the list to badminton, whose first page holds ten coaches.
		filter(list, R.id.tv_type, 0);
		Idle.until("the badminton coaches", () -> names(lv).size() == 10);
		filter(list, R.id.tv_order, 2);
		Idle.until("the cheapest first", () -> names(lv).subList(0, 2).equals(Arrays.asList("赵教练", "朱教练")));
		App.scrollToEnd(lv);
		// Scrolling to the end loads the second page: 13 coaches, 郑教练 last.
		Idle.until("the second page", () -> names(lv).size() == 13);
		assertEquals("郑教练", names(lv).get(12));
	}

	/** The system runs the region download that the app started at its launch; then the regions are in. */
	static void regions() throws Exception {
		// The intent of the service the launch started is taken from the application's shadow and
		// its service created with it, since Robolectric only records a started service.
		org.robolectric.Robolectric.buildService(com.prilavex.services.CityService.class,
				shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		// Ready once city 268, 厦门 by the wait's label, has six districts.
		Idle.until("厦门's districts", () -> AreaController.queryByCityId("268").size() == 6);
	}

	/** The coach names in the list's rows (header and footer left out). */
	static java.util.List<String> names(ListView lv) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		// The bounds skip header rows at the front and footer rows at the end, so only coach rows
		// are read.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((android.widget.TextView) row.findViewById(R.id.tv_coach_name)).getText().toString());
		}
		return out;
	}

	/** Picks row position of the filter popup that tapping the filter view id opened. */
	static void filter(android.app.Activity list, int id, int position) {
		list.findViewById(id).performClick();
		ListView popup = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_filter);
		// The row view is built through the popup's adapter and passed to the click with its
		// position.
		popup.performItemClick(popup.getAdapter().getView(position, null, popup), position, 0);
	}

	/** Taps the list's row at position. */
	static void tapRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	@Test
	public void gridSportFiltersByDistrictAndPages() throws Exception {
		MainActivity main = homeCoachGrid();
		regions();
		App.tap(main.findViewById(R.id.fram_coach), "羽毛球");
		final CoachListTestActivity list = App.next(main, CoachListTestActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.mylistview);
		Idle.until("the first page", () -> names(lv).size() == 10);
		// The footer is the load-more row tapped below.
		assertEquals("点击加载更多", App.footer(lv));
		// Position 0 is the banner header, so tapping it must start nothing.
		tapRow(lv, 0);
		assertNull("the banner is no coach", shadowOf(list).getNextStartedActivity());

		// The last adapter position is the footer; tapping it loads the next page.
		tapRow(lv, lv.getAdapter().getCount() - 1);
		Idle.until("the second page", () -> names(lv).size() == 13);
		assertEquals("没有更多数据了", App.footer(lv));
		assertTrue(names(lv).containsAll(Arrays.asList("李教练", "赵教练", "朱教练")));

		// Area row 1 is 思明区. The filter gives three coaches, and its footer says there is nothing
		// more to load.
		filter(list, R.id.tv_area, 1);
		Idle.until("the coaches of 思明区", () -> names(lv).size() == 3);
		assertEquals(Arrays.asList("赵教练", "吴教练", "沈教练"), names(lv));
		assertEquals("思明区", App.text(list, R.id.tv_area));
		assertEquals("没有更多数据了", App.footer(lv));
		// With the banner at position 0, position 2 is the second coach, 吴教练, whose page carries
		// uid 24.
		tapRow(lv, 2);
		assertEquals("24", App.next(list, CoachDetailActivity.class).getUid());
	}
}
