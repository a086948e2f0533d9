/*
 * Books venue sessions from start to finish and checks the refusals. sessions opens a venue from
 * the home tab, clicks a day of its week strip and waits for the session grid. cell addresses that
 * grid by hour row and court column. bookVenue picks two hours on the first court and goes through
 * the order info to the confirmation. The tests combine these helpers with CoachBookingTest's
 * pickVoucher, submit and string to book with a voucher, check the refusals and page the voucher
 * list.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Booking sessions of a venue from the home tab, with a voucher; the sessions' rules; the voucher list's pages. */
@RunWith(RobolectricTestRunner.class)
public class VenueBookingTest extends StubServerTestBase {

	/** From main's home tab, the venue's page: the sessions of the day days from today, shown. */
	static SessionChooseActivity sessions(MainActivity main, String venue, int day) throws Exception {
		// The week strip fills after the page loads, so the wait needs more children than day
		// before child day can be clicked: 0 is today and 1 tomorrow.
		VenueInfoActivity page = VenueInfoActivityTest.openVenue(main, venue);
		final ViewGroup week = (ViewGroup) page.findViewById(R.id.ll_week);
		Idle.until("the days", () -> week.getChildCount() > day);
		week.getChildAt(day).performClick();
		final SessionChooseActivity choose = App.next(page, SessionChooseActivity.class);
		// Any child of ll_grid means the day's sessions have been laid out.
		Idle.until("the sessions", () -> ((ViewGroup) choose.findViewById(R.id.ll_grid)).getChildCount() > 0);
		return choose;
	}

	/** The cell of the session grid of choose at the hour row (from its opening hour) and court (from 0). */
	static TextView cell(SessionChooseActivity choose, int row, int court) {
		// The children of ll_grid are the hour rows, and each row's children are its courts, so
		// cell(choose, 1, 0) is the second hour on the first court.
		return (TextView) ((ViewGroup) ((ViewGroup) choose.findViewById(R.id.ll_grid)).getChildAt(row)).getChildAt(court);
	}

	/** The venue's sessions of tomorrow, at its first two hours on court 1 picked: the order's confirmation. */
	static VenueOrderConfirmActivity bookVenue(MainActivity main, String venue) throws Exception {
		SessionChooseActivity choose = sessions(main, venue, 1);
		cell(choose, 0, 0).performClick();
		// Two adjacent hours on the first court; the info screen lists them as 9:00~10:00 and
		// 10:00~11:00, so row 0 of this venue is 9:00.
		cell(choose, 1, 0).performClick();
		VenueOrderInfoActivity info = App.click(choose, R.id.tv_submit, VenueOrderInfoActivity.class);
		assertEquals(Arrays.asList("场次：9:00~10:00", "场地：1号场", "场次：10:00~11:00", "场地：1号场"),
				App.texts(info.findViewById(R.id.ll_venue_layout)));
		return App.click(info, R.id.tv_submit, VenueOrderConfirmActivity.class);
	}

	@Test
	public void aUserBooksTwoSessionsOfAVenueWithAVoucherWhichAreThenTaken() throws Exception {
		MainActivity main = CoachDetailActivityTest.loggedInHome();
		VenueOrderConfirmActivity confirm = bookVenue(main, "海湾体育馆");
		// Two sessions at 50.00 each, the price shown by a free cell below, make 100.0, and the
		// voucher picked next lowers the total to 80.0, which is 20 off.
		assertEquals("100.0元", App.text(confirm, R.id.tv_total_pay));
		CoachBookingTest.pickVoucher(confirm, "订单满100.00元使用");
		assertEquals("80.0元", App.text(confirm, R.id.tv_total_pay));
		OrderPayActivity pay = CoachBookingTest.submit(confirm);
		assertEquals(Arrays.asList("海湾体育馆 羽毛球", "￥80.00元", CoachBookingTest.string(R.string.not_paying)), Arrays.asList(
				App.text(pay, R.id.tv_order_name), App.text(pay, R.id.tv_order_price), App.text(pay, R.id.tv_order_state)));
		// The payment does not complete in the test; the wait ends on the not-done toast, and the
		// sessions are still taken when the grid is opened again.
		pay.findViewById(R.id.tv_pay).performClick();
		Idle.until("the payment's end", () -> CoachBookingTest.string(R.string.order_pay_not_done).equals(ShadowToast.getTextOfLatestToast()));

		// Booked, the two sessions can't be picked again; the one beside them can.
		SessionChooseActivity again = sessions(main, "海湾体育馆", 1);
		// Taken cells show no price, while the next court at the first hour still shows its price;
		// clicking a taken cell only brings the cannot-reserve toast.
		assertEquals(Arrays.asList("", "", "￥50.00"), Arrays.asList(cell(again, 0, 0).getText().toString(),
				cell(again, 1, 0).getText().toString(), cell(again, 0, 1).getText().toString()));
		cell(again, 0, 0).performClick();
		assertEquals(CoachBookingTest.string(R.string.cannot_reserve), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noSessionPickedAndOnesOwnVenueAreRefused() throws Exception {
		SessionChooseActivity choose = sessions(CoachDetailActivityTest.loggedInHome(), "海湾体育馆", 0);
		// Submitting with no session picked is refused with a toast and starts no activity.
		choose.findViewById(R.id.tv_submit).performClick();
		assertEquals(CoachBookingTest.string(R.string.plz_choose_one_session), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(choose).getNextStartedActivity());

		// Clearing the preferences logs the user out, so the venue's own account can log in next.
		clearPreferences();
		SessionChooseActivity own = sessions(CoachDetailActivityTest.loggedInHome("18650301003", "venue888"), "海湾体育馆", 1);
		// Any free session will do, because the refusal comes on submit when the venue belongs to
		// the logged-in account.
		cell(own, 2, 1).performClick();
		own.findViewById(R.id.tv_submit).performClick();
		assertEquals(CoachBookingTest.string(R.string.not_order_by_yourself), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(own).getNextStartedActivity());
	}

	@Test
	public void theVoucherListPagesToItsLastVoucherAndNoFurther() throws Exception {
		// The coach has 11 vouchers, 10 a page.
		VenueOrderConfirmActivity confirm = bookVenue(CoachDetailActivityTest.loggedInHome("15960201002", "coach2024"), "思明羽毛球馆");
		// The voucher list is started for a result, so its intent is taken from Robolectric's
		// record and built into an activity by hand.
		confirm.findViewById(R.id.ll_use_vouchers).performClick();
		UsableVouchers vouchers = Robolectric.buildActivity(UsableVouchers.class,
				shadowOf(confirm).getNextStartedActivityForResult().intent).setup().get();
		final ListView list = App.pulledList(vouchers, R.id.ptrlv_vouchers);
		// Each pass waits for the row count and then scrolls to the end to ask for the next page:
		// 10 rows after the first page and 11 after the second.
		for (final int rows : new int[] { 10, 11 }) {
			Idle.until(rows + " vouchers", () -> App.column(list, R.id.tv_voucher_condition).size() == rows);
			App.scrollToEnd(list);
		}
		// An empty footer after the last scroll means the list offers no further page.
		assertEquals("no page after the last", "", App.footer(list));
	}
}
