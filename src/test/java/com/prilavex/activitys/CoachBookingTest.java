package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.views.NumberPicker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a coach from the home tab, with a voucher, up to the unpaid order's payment. */
@RunWith(RobolectricTestRunner.class)
public class CoachBookingTest extends StubServerTestBase {

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Taps OK in the alert dialog shown last. */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From main's home tab, 李教练's page: his booking form filled (see bookOn): its confirmation. */
	static CoachOrderConfirmActivity bookCoach(MainActivity main, int hours) throws Exception {
		return bookOn(CoachDetailActivityTest.openCoach(main, "李教练"), hours);
	}

	/** On a coach's page, once his course is shown: the booking form filled (address typed, today, hours): its confirmation. */
	static CoachOrderConfirmActivity bookOn(final CoachDetailActivity page, int hours) throws Exception {
		Idle.until("his course", () -> App.text(page, R.id.tv_price).endsWith("元/小时"));
		CoachOrderInfoActivity info = App.click(page, R.id.tv_place_order, CoachOrderInfoActivity.class);
		info.findViewById(R.id.ll_address).performClick();
		Dialog address = ShadowDialog.getLatestDialog();
		((EditText) address.findViewById(R.id.et_address)).setText("思明区体育路1号");
		address.findViewById(R.id.btnOK).performClick();
		info.findViewById(R.id.ll_date).performClick();
		ok();
		info.findViewById(R.id.ll_hours).performClick();
		NumberPicker picker = (NumberPicker) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		for (int i = 1; i < hours; i++) {
			picker.getChildAt(2).performClick();
		}
		ok();
		return App.click(info, R.id.tv_submit_order, CoachOrderConfirmActivity.class);
	}

	/**
	 * On confirm, the voucher list (the user's vouchers it may use), once shown, has the row that asks for an
	 * order of condition tapped: the list, which gives the voucher back to confirm when it takes it.
	 */
	static UsableVouchers pickVoucher(Activity confirm, String condition) throws Exception {
		confirm.findViewById(R.id.ll_use_vouchers).performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivityForResult().intent;
		final UsableVouchers vouchers = Robolectric.buildActivity(UsableVouchers.class, pick).setup().get();
		final ListView list = App.pulledList(vouchers, R.id.ptrlv_vouchers);
		Idle.until("the vouchers", () -> App.column(list, R.id.tv_voucher_condition).contains(condition));
		App.tapRow(list, R.id.tv_voucher_condition, condition);
		if (vouchers.isFinishing()) {
			shadowOf(confirm).receiveResult(pick, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
		}
		return vouchers;
	}

	/** Submits confirm: the payment screen it opens, with the order shown. */
	static OrderPayActivity submit(Activity confirm) throws Exception {
		confirm.findViewById(R.id.tv_submit).performClick();
		Idle.until("the order", () -> confirm.isFinishing());
		final OrderPayActivity pay = App.next(confirm, OrderPayActivity.class);
		Idle.until("the order shown", () -> !App.text(pay, R.id.tv_order_price).isEmpty());
		return pay;
	}

	@Test
	public void aUserBooksACoachWithAVoucherAndHisOrderStaysUnpaid() throws Exception {
		CoachOrderConfirmActivity confirm = bookCoach(CoachDetailActivityTest.loggedInHome(), 1);
		assertEquals(Arrays.asList("李教练", "1", "80.00元/小时", "80.0元"), Arrays.asList(App.text(confirm, R.id.tv_coach),
				App.text(confirm, R.id.tv_hours), App.text(confirm, R.id.tv_price), App.text(confirm, R.id.tv_total_pay)));
		// A voucher for orders of 100 or more is refused for 80; one for 30 or more takes 10 off.
		assertTrue(!pickVoucher(confirm, "订单满100.00元使用").isFinishing());
		assertEquals("您的所需支付的金额为80.0元，不满足该代金券的条件！", ShadowToast.getTextOfLatestToast());
		pickVoucher(confirm, "订单满30.00元使用");
		assertEquals("70.0元", App.text(confirm, R.id.tv_total_pay));

		OrderPayActivity pay = submit(confirm);
		assertEquals(Arrays.asList("羽毛球", "￥70.00元", string(R.string.not_paying)), Arrays.asList(
				App.text(pay, R.id.tv_order_name), App.text(pay, R.id.tv_order_price), App.text(pay, R.id.tv_order_state)));
		pay.findViewById(R.id.tv_pay).performClick();
		Idle.until("the payment's end", () -> string(R.string.order_pay_not_done).equals(ShadowToast.getTextOfLatestToast()));
	}

}
