/*
 * Drives the events flow in Robolectric against the test server. openEvent picks an event by title
 * on the main screen's events tab and opens its detail. signUp logs the seeded user in first, then
 * taps apply to reach the confirmation. submit taps the confirmation's submit and waits for either
 * outcome. The tests chain these helpers, so each step relies on the previous one having left the
 * expected screen. Order and voucher rows are read by inflating them through the adapter, not from
 * views on screen.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The events: an event's detail and page, signing up with a voucher, paying, my event orders. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends StubServerTestBase {

	/**
	 * Title of the event most tests open; openEvent compares row text with equals, so it must
	 * match the seeded title exactly.
	 */
	private static final String BADMINTON = "厦门全民健身羽毛球赛";

	/**
	 * Resolves a string resource through the Robolectric application, so assertions follow the
	 * app's resources instead of copying their text.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Inflates a new view for position straight from the adapter with no recycled view, so rows
	 * that are not laid out on screen can be read too.
	 */
	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The events tab of main, the event titled title tapped: its detail, loaded. */
	private static ActivityDetailActivity openEvent(MainActivity main, String title) throws Exception {
		// Tab 1 is events; the tab switch posts fragment work to the main looper, and idling it
		// lets the events list exist before it is looked up.
		App.tab(main, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView events = (ListView) main.findViewById(R.id.lv_activities);
		// The list fills from the server asynchronously, so the lookup waits for at least one row.
		Idle.until("the events", () -> events.getAdapter().getCount() > 0);
		// Linear search with no bound check: the title must be among the loaded events.
		int i = 0;
		while (!title.equals(rowText(events, i, R.id.tv_activity_tit))) {
			i++;
		}
		// Passing the found position as both position and id starts the detail screen, which
		// App.next then picks up.
		events.performItemClick(null, i, i);
		final ActivityDetailActivity detail = App.next(main, ActivityDetailActivity.class);
		// The detail counts as loaded once tv_info has text, which the tests read next.
		Idle.until("the event's detail", () -> !App.text(detail, R.id.tv_info).isEmpty());
		return detail;
	}

	/** Logged in as the seeded user, the confirmation of signing up for the event titled title. */
	private static ActivityOrderConfirmActivity signUp(MainActivity main, String title) throws Exception {
		// Logging in before opening the event makes apply lead to the confirmation instead of to
		// log-in, as the first test shows.
		App.logIn(main, "13859901001", "abc12345");
		return App.click(openEvent(main, title), R.id.tv_apply, ActivityOrderConfirmActivity.class);
	}

	/** Taps submit on confirm and waits for its end: the started activity's intent, or null. */
	private static Intent submit(final ActivityOrderConfirmActivity confirm, final String toast) throws Exception {
		// Reset so that the toast check below cannot be met by a toast from an earlier step.
		ShadowToast.reset();
		confirm.findViewById(R.id.tv_submit).performClick();
		// Ends on either outcome: success finishes the confirmation, refusal shows the given
		// toast.
		Idle.until("the order's reply", () -> confirm.isFinishing() || toast.equals(ShadowToast.getTextOfLatestToast()));
		// Null when nothing was started, as for a refused sign-up.
		return shadowOf(confirm).getNextStartedActivity();
	}

	@Test
	public void eventDetailShowsItsFeeOpensItsPageAndAsksToLogInToSignUpThenSignsUp() throws Exception {
		ActivityDetailActivity detail = openEvent(App.launch(), BADMINTON);
		assertTrue(App.text(detail, R.id.tv_info).startsWith("单打、双打分组比赛，欢迎报名。"));
		assertEquals("报名费： ￥50.00", App.text(detail, R.id.tv_apply_price));
		assertEquals(string(R.string.str_attend_now), App.text(detail, R.id.tv_apply));

		// The event's page opens in a WebView; Robolectric records the URL it was asked to load.
		ActivityWebActivity web = App.click(detail, R.id.tv_detail, ActivityWebActivity.class);
		assertEquals("http://127.0.0.1:8870/html/activity/2.html",
				shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
		// Logged out, apply opens log-in; after logging in there, the same detail now leads to the
		// confirmation.
		App.logIn(App.click(detail, R.id.tv_apply, LoginActivity.class), "13859901001", "abc12345");
		// Back on the detail, logged in now
		App.click(detail, R.id.tv_apply, ActivityOrderConfirmActivity.class);
	}

	@Test
	public void anEndedEventCannotBeJoinedAndAFullOneIsRefused() throws Exception {
		MainActivity main = App.launch();
		ActivityDetailActivity ended = openEvent(main, "环岛路周末健步走");
		// An ended event shows the finished label and its apply button is disabled.
		assertEquals(string(R.string.str_has_finish), App.text(ended, R.id.tv_apply));
		assertFalse(ended.findViewById(R.id.tv_apply).isEnabled());

		ActivityOrderConfirmActivity confirm = signUp(main, "厦门亲子定向赛");
		// A full event is refused with a toast, so submit returns null and the confirmation stays
		// open.
		assertNull(submit(confirm, "活动名额已满"));
		assertFalse(confirm.isFinishing());
	}

	@Test
	public void signingUpWithAVoucherMakesAnUnpaidOrderAtTheLowerPrice() throws Exception {
		final ActivityOrderConfirmActivity confirm = signUp(App.launch(), BADMINTON);
		// The full fee before any voucher: 50.0.
		assertEquals("50.0元", App.text(confirm, R.id.tv_total_pay));
		confirm.findViewById(R.id.ll_use_vouchers).performClick();
		// The voucher picker is started for result; Robolectric only records it, so the picker is
		// built from the captured intent.
		Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
		final UsableVouchers vouchers = Robolectric.buildActivity(UsableVouchers.class, pick).setup().get();
		final ListView list = App.pulledList(vouchers, R.id.ptrlv_vouchers);
		// The user's unused vouchers in date: not the used one nor the expired one.
		Idle.until("the vouchers", () -> list.getAdapter().getCount() == 4);
		// These thresholds decide the picks below: 30.00 fits the 50.0 order, 100.00 does not.
		assertEquals("订单满30.00元使用", rowText(list, 1, R.id.tv_voucher_condition));
		assertEquals("订单满100.00元使用", rowText(list, 2, R.id.tv_voucher_condition));

		// 50.0 is below 100.00, so this pick is refused with a toast and the picker stays open.
		list.performItemClick(null, 2, 2);
		assertEquals("您的所需支付的金额为50.0元，不满足该代金券的条件！", ShadowToast.getTextOfLatestToast());
		// The 30.00 voucher fits, so picking it finishes the picker with a result.
		list.performItemClick(null, 1, 1);
		assertTrue(vouchers.isFinishing());
		// Hands the picker's result code and intent back to the confirmation, as the system would
		// on return.
		shadowOf(confirm).receiveResult(pick, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
		assertEquals("代金券抵用10.0元", App.text(confirm, R.id.tv_voucher_name));
		// 50.0 minus the 10.0 voucher gives 40.0.
		assertEquals("40.0元", App.text(confirm, R.id.tv_total_pay));

		Intent started = submit(confirm, "");
		// The successful submit started the payment screen; built from that intent, it shows the
		// order the server created.
		final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, started).setup().get();
		Idle.until("the order shown", () -> !App.text(pay, R.id.tv_order_price).isEmpty());
		assertEquals(BADMINTON, App.text(pay, R.id.tv_order_name));
		assertEquals("￥40.00元", App.text(pay, R.id.tv_order_price));
		assertEquals(string(R.string.not_paying), App.text(pay, R.id.tv_order_state));
		pay.findViewById(R.id.tv_pay).performClick();
		// The order stays unpaid: the pay tap ends with the not-done toast.
		Idle.until("the payment's end", () -> string(R.string.order_pay_not_done).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The me tab's event orders of main: the unpaid tab, loaded. */
	private static MyActivityOrderActivity myEventOrders(MainActivity main) throws Exception {
		// Tab 2 is me; idling the looper lets its fragment exist before the entry is clicked.
		App.tab(main, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final MyActivityOrderActivity orders = App.click(main, R.id.tv_mine_activity_order, MyActivityOrderActivity.class);
		// More than two rows means at least one order besides the two extra rows the list also
		// counts (compare 10 + 2 below).
		Idle.until("the unpaid event orders", () -> orders(orders).getAdapter().getCount() > 2);
		return orders;
	}

	private static ListView orders(Activity orders) {
		return App.pulledList(orders, R.id.plv_orders);
	}

	@Test
	public void anEventOrderIsListedAsUnpaidAndCanBeCancelled() throws Exception {
		MainActivity main = App.launch();
		submit(signUp(main, BADMINTON), "");
		final MyActivityOrderActivity orders = myEventOrders(main);
		final ListView list = orders(orders);
		// Remembered so the cancel can be seen as exactly one row fewer.
		final int unpaid = list.getAdapter().getCount();
		// Newest first: the order just made.
		assertEquals(BADMINTON, rowText(list, 1, R.id.tv_name));
		assertEquals(string(R.string.not_paying), rowText(list, 1, R.id.tv_state));
		assertEquals("金额： 50.00", rowText(list, 1, R.id.tv_price));

		// Cancel is clicked on a row view inflated for the purpose, not one on screen.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_cancle).performClick();
		// The cancelled order leaves the unpaid tab, so the count drops by one.
		Idle.until("the cancelled order gone", () -> list.getAdapter().getCount() == unpaid - 1);
		assertEquals(string(R.string.cancle_order_success), ShadowToast.getTextOfLatestToast());
		// Row 1 now holds another order, so its amount differs.
		assertNotEquals("金额： 50.00", rowText(list, 1, R.id.tv_price));

		orders.findViewById(R.id.tv_has_cancled).performClick();
		// The cancelled tab shows 4 rows, the just-cancelled order first with its 50.00 amount.
		Idle.until("the cancelled orders", () -> list.getAdapter().getCount() == 4);
		assertEquals(string(R.string.has_been_cancelled), rowText(list, 1, R.id.tv_state));
		assertEquals("金额： 50.00", rowText(list, 1, R.id.tv_price));

		orders.findViewById(R.id.tv_help).performClick();
		// Help opens a page keyed by staticId 2.
		assertEquals("2", shadowOf(orders).getNextStartedActivity().getStringExtra("staticId"));
	}

	@Test
	public void paidEventOrdersArePagedToTheirEnd() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "13859901001", "abc12345");
		final MyActivityOrderActivity orders = myEventOrders(main);
		final ListView list = orders(orders);
		orders.findViewById(R.id.tv_has_paied).performClick();
		// Paid tab: a first page of 10 orders plus the two extra rows.
		Idle.until("the first page", () -> list.getAdapter().getCount() == 10 + 2);
		// Scrolling to 11, the last row, asks for the next page.
		App.scroll(list, 11);
		// The second page adds 2 orders, 12 in all.
		Idle.until("the second page", () -> list.getAdapter().getCount() == 12 + 2);
		assertEquals(string(R.string.payment_has_been), rowText(list, 12, R.id.tv_state));

		// All 12 are shown: scrolling to the end again loads nothing more.
		App.scroll(list, 0);
		// Scrolling back to the top and then to 13, the end, runs the end-of-list check again; a
		// footer without the loading text shows no further page was asked for.
		App.scroll(list, 13);
		assertNotEquals(string(R.string.loading), App.footer(list));
	}
}
