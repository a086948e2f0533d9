/*
 * Tests the order screens reached from the me tab against the stub server. The first test books a
 * coach and a venue, reads both detail screens, cancels both orders from the unpaid tab and finds
 * them under the cancelled tab. The second marks an order paid on the server behind the list so
 * its cancel is refused, then pages the paid tab. The third reads the seeded coach and venue
 * bookings and opens their pages. detail waits for the order state before returning; cancel
 * confirms the dialog and then waits for the whole list of names.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.utils.DateTimeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My orders and my bookings, from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest extends StubServerTestBase {

	/**
	 * The paid label is read from the app's resources, so the asserts follow its string.
	 */
	private static final String PAID = CoachBookingTest.string(R.string.payment_has_been);

	/** Taps the row of list showing name: the order's detail screen cls, once its state is shown. */
	private static <T extends android.app.Activity> T detail(MyOrderListActivity orders, ListView list, String name,
			Class<T> cls) throws Exception {
		App.tapRow(list, R.id.tv_name, name);
		final T detail = App.next(orders, cls);
		// The state text stays empty until the detail request answers, so it marks the screen as
		// loaded.
		Idle.until("the order's detail", () -> !App.text(detail, R.id.tv_order_state).isEmpty());
		return detail;
	}

	/** Cancels the order of list showing name, confirmed; waits for the list to show names. */
	private static void cancel(ListView list, String name, List<String> names) throws Exception {
		App.confirmInRow(list, R.id.tv_name, name, R.id.ll_cancle);
		// The whole column is compared in order, so a row left behind or a changed order keeps the
		// wait going.
		Idle.until("the order cancelled", () -> App.column(list, R.id.tv_name).equals(names));
	}

	@Test
	public void theOrdersMadeAreListedWithTheirDetailsAndCancelledOnesLeaveTheUnpaidTab() throws Exception {
		MainActivity main = CoachDetailActivityTest.loggedInHome();
		CoachBookingTest.submit(CoachBookingTest.bookCoach(main, 2));
		CoachBookingTest.submit(VenueBookingTest.bookVenue(main, "海湾体育馆"));
		MyOrderListActivity orders = App.mine(main, R.id.tv_mine_order, MyOrderListActivity.class);
		final ListView list = App.pulledList(orders, R.id.plv_orders);
		// The newest order comes first, so the venue, booked after the coach, heads the list.
		Idle.until("the unpaid orders", () -> App.column(list, R.id.tv_name).equals(Arrays.asList("海湾体育馆", "李教练")));

		CoachOrderDetailActivity coach = detail(orders, list, "李教练", CoachOrderDetailActivity.class);
		assertEquals(Arrays.asList("小明", "羽毛球", "思明区体育路1号", "2小时", "￥80.00元/小时", "￥160.00元", "未付款"),
				Arrays.asList(App.text(coach, R.id.tv_reserve_person), App.text(coach, R.id.tv_traning_curse),
						App.text(coach, R.id.tv_traning_address), App.text(coach, R.id.tv_traning_hours),
						App.text(coach, R.id.tv_standard_price), App.text(coach, R.id.tv_real_price),
						App.text(coach, R.id.tv_order_state)));
		VenueOrderDetailActivity venue = detail(orders, list, "海湾体育馆", VenueOrderDetailActivity.class);
		// The session lines start with the date afterNDays(null, 1) gives, in yyyy-MM-dd form, so
		// the expected text is worked out when the test runs.
		String day = DateTimeUtil.format(DateTimeUtil.afterNDays(null, 1), "yyyy-MM-dd");
		assertEquals(Arrays.asList("海湾体育馆", "思明区环岛路300号", "羽毛球", "￥100.00元", "未付款"), Arrays.asList(
				App.text(venue, R.id.tv_venue_name), App.text(venue, R.id.tv_venue_address),
				App.text(venue, R.id.tv_reserve_project), App.text(venue, R.id.tv_total_money),
				App.text(venue, R.id.tv_order_state)));
		// Two one-hour sessions at 50.00 each add up to the 100.00 total asserted above.
		assertEquals(Arrays.asList(day + "  09:00:00- 10:00:00 1号场  50.00元", day + "  10:00:00- 11:00:00 1号场  50.00元"),
				App.texts(venue.findViewById(R.id.ll_reserve_sessions)));

		// The last unpaid order cancelled leaves the tab empty.
		cancel(list, "海湾体育馆", Arrays.asList("李教练"));
		// Once the last unpaid order is cancelled, the unpaid tab lists no rows.
		cancel(list, "李教练", Collections.<String>emptyList());
		orders.findViewById(R.id.tv_has_cancled).performClick();
		// The two orders just cancelled come first, newest first, followed by one more 海湾体育馆 order
		// already on the server.
		Idle.until("the cancelled orders", () -> App.column(list, R.id.tv_name).equals(Arrays.asList("海湾体育馆", "李教练", "海湾体育馆")));
		assertEquals("已取消", App.column(list, R.id.tv_state).get(0));
	}

	@Test
	public void cancellingAnOrderPaidMeanwhileIsRefusedAndPaidOrdersArePaged() throws Exception {
		MainActivity main = CoachDetailActivityTest.loggedInHome();
		// The id shown after submitting is used both to change the order on the stub server and to
		// match the intent of the paid row tapped below.
		String id = App.text(CoachBookingTest.submit(CoachBookingTest.bookCoach(main, 1)), R.id.tv_order_id);
		MyOrderListActivity orders = App.mine(main, R.id.tv_mine_order, MyOrderListActivity.class);
		final ListView list = App.pulledList(orders, R.id.plv_orders);
		Idle.until("the unpaid order", () -> App.column(list, R.id.tv_name).equals(Arrays.asList("李教练")));
		// Paid while the list is shown (the payment's notice to the server), the order can't be cancelled.
		server.order(id).addProperty("status", "2");
		// The list still shows the order as unpaid, but the server's copy now has status 2, so the
		// cancel is refused.
		App.confirmInRow(list, R.id.tv_name, "李教练", R.id.ll_cancle);
		Idle.until("the refusal", () -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));

		// Paid: the 14 seeded and this one, 10 a page, the newest first.
		orders.findViewById(R.id.tv_has_paied).performClick();
		// 10 rows after the first page and 15 after one scroll: the 14 seeded orders plus this
		// one.
		for (final int rows : new int[] { 10, 15 }) {
			Idle.until(rows + " paid orders", () -> App.column(list, R.id.tv_name).size() == rows);
			App.scrollToEnd(list);
		}
		// The started intent's orderId proves that the tapped row is the order paid above.
		App.tapRow(list, R.id.tv_project, "项目：羽毛球");
		// Only the intent is read here; its screen is never built.
		Intent first = shadowOf(orders).getNextStartedActivity();
		assertEquals(id, first.getStringExtra("orderId"));
		// The newest paid row shows the paid label.
		assertEquals(PAID, App.column(list, R.id.tv_state).get(0));
	}

	@Test
	public void myBookingsListTheSeededCoachesAndVenuesAndOpenTheirPages() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "13859901001", "abc12345");
		MyReserveCoachActivity coaches = App.click(main, R.id.tv_mine_reserve_coach, MyReserveCoachActivity.class);
		final ListView coachList = (ListView) coaches.findViewById(R.id.lv_reserve);
		// At least seven rows must load before the last one is read as the oldest booking.
		Idle.until("my coaches", () -> App.column(coachList, R.id.tv_name).size() >= 7);
		// The oldest, last: 2 hours of 羽毛球 with 李教练, paid.
		int last = coachList.getAdapter().getCount() - 1;
		// Project and length carry two spaces after the colon; the amount carries one.
		assertEquals(Arrays.asList("李教练", PAID, "项目：  羽毛球", "时长：  2小时", "金额： 160.00元"), Arrays.asList(
				App.column(coachList, R.id.tv_name).get(last), App.column(coachList, R.id.tv_state).get(last),
				App.column(coachList, R.id.tv_project).get(last), App.column(coachList, R.id.tv_time).get(last),
				App.column(coachList, R.id.tv_price).get(last)));
		// performItemClick with a null view calls the item click listener directly for the last
		// position.
		coachList.performItemClick(null, last, last);
		assertEquals("2", App.next(coaches, CoachDetailActivity.class).getIntent().getStringExtra("uid"));

		MyReserveVenueActivity venues = App.click(main, R.id.tv_mine_reserve_venue, MyReserveVenueActivity.class);
		final ListView venueList = (ListView) venues.findViewById(R.id.lv_reserve);
		Idle.until("my venues", () -> App.column(venueList, R.id.tv_name).size() >= 5);
		// Only the last four venue rows are checked for the paid label.
		assertEquals(Arrays.asList(PAID, PAID, PAID, PAID), App.column(venueList, R.id.tv_state).subList(
				App.column(venueList, R.id.tv_state).size() - 4, App.column(venueList, R.id.tv_state).size()));
		// The first venue booking opens the venue page with uid 3.
		venueList.performItemClick(null, 0, 0);
		assertEquals("3", App.next(venues, VenueInfoActivity.class).getIntent().getStringExtra("uid"));
	}
}
