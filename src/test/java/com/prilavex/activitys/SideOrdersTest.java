/*
 * Follows an order that a user books as it reaches the coach's side. A logged-in user books the
 * coach and submits, keeping the order id. The preferences are then cleared, the coach logs in on
 * the same app, and the test reads the new-orders list, the order's detail, the new-orders list
 * again, and both tabs of MyOrderActivity. Lists are read through App.pulledList and App.column,
 * and each read waits with Idle.until because the rows arrive after the screens open.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.mine.CoachSideActivity;
import com.prilavex.mine.CoachSideTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The orders that come in to a coach: new ones, current ones and the history, each order's detail. */
@RunWith(RobolectricTestRunner.class)
public class SideOrdersTest extends StubServerTestBase {

	/** The list of the orders tab at position (0 current, 1 history) of the coach's orders. */
	private static ListView orders(MyOrderActivity mine, int position) {
		// MeTest.tab gives the fragment at position under the tab indicator; the pulled list is
		// looked up in that fragment's view.
		return App.pulledList(MeTest.tab(mine, R.id.voucher_chiTabPageIndicator, position).getView(), R.id.lv_list);
	}

	@Test
	public void aUsersNewOrderComesInNewAndCurrentAndIsNoLongerNewOnceOpened() throws Exception {
		// The screen that submit returns carries the new order's id as its orderId extra, which
		// the detail check below compares against.
		String orderId = CoachBookingTest.submit(CoachBookingTest.bookCoach(CoachDetailActivityTest.loggedInHome(), 1))
				.getIntent().getStringExtra("orderId");

		// The coach, on his phone
		clearPreferences();
		// Clearing the preferences drops the user's log-in, so the coach logs in on an app that is
		// logged out.
		final CoachSideActivity side = CoachSideTest.side(App.launch(), "15960201002", "coach2024");
		// The count is awaited before the new-orders screen opens, so its three orders are already
		// on the server.
		Idle.until("today's orders", () -> App.text(side, R.id.tv_order_number).equals("3"));
		NewOrderActivity news = App.click(side, R.id.tv_new_order, NewOrderActivity.class);
		final ListView list = App.pulledList(news, R.id.lv_list);
		Idle.until("the new orders", () -> App.column(list, R.id.tv_name).size() == 3);
		assertEquals(Arrays.asList("小明", "小明", "跑跑"), App.column(list, R.id.tv_name));
		assertEquals(Arrays.asList("未付款", "已付款", "未付款"), App.column(list, R.id.tv_status));
		// Row 1 is the order just booked, as the orderId check on the detail confirms.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		final CoachOrderDetailActivity detail = App.next(news, CoachOrderDetailActivity.class);
		assertEquals(orderId, detail.getIntent().getStringExtra("orderId"));
		Idle.until("the order", () -> App.text(detail, R.id.tv_real_price).equals("￥80.00元"));
		assertEquals("思明区体育路1号", App.text(detail, R.id.tv_traning_address));

		// Opening the detail marked that order as seen, so a fresh new-orders list leaves it out
		// and keeps the other two in order.
		final ListView again = App.pulledList(App.click(side, R.id.tv_new_order, NewOrderActivity.class), R.id.lv_list);
		Idle.until("the orders still new", () -> App.column(again, R.id.tv_name).equals(Arrays.asList("小明", "跑跑")));

		MyOrderActivity mine = App.click(side, R.id.tv_my_order, MyOrderActivity.class);
		final ListView current = orders(mine, 0);
		// The current tab still lists all three orders, opened or not.
		Idle.until("the current orders", () -> App.column(current, R.id.tv_name).equals(Arrays.asList("小明", "小明", "跑跑")));
		final ListView history = orders(mine, 1);
		// The history pages ten rows at a time, so 16 rows after scrolling to the end means a
		// second page of six.
		Idle.until("the history's first page", () -> App.column(history, R.id.tv_name).size() == 10);
		assertEquals("已付款", App.column(history, R.id.tv_status).get(0));
		assertEquals("已取消", App.column(history, R.id.tv_status).get(1));
		App.scrollToEnd(history);
		Idle.until("the history's last orders", () -> App.column(history, R.id.tv_name).size() == 16);
	}
}
