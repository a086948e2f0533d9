package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest extends StubServerTestBase {

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void coachOrderIsShownAndStaysUnpaidAfterPaying() throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_phone)).setText("13859901001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
		login.findViewById(R.id.tv_login).performClick();
		Idle.until("log-in", () -> login.isFinishing());

		// The extras CoachOrderInfoActivity gives: 2 hours with coach 2 (course 80.00 an hour).
		Intent book = new Intent(RuntimeEnvironment.getApplication(), CoachOrderConfirmActivity.class)
				.putExtra("coachid", "2").putExtra("address", "思明区湖滨南路100号").putExtra("duration", "2")
				.putExtra("coachName", "李教练").putExtra("price", "80.00").putExtra("date", "2030-3-5");
		final CoachOrderConfirmActivity confirm = Robolectric.buildActivity(CoachOrderConfirmActivity.class, book)
				.setup().get();
		confirm.findViewById(R.id.tv_submit).performClick();
		Idle.until("the order", () -> confirm.isFinishing());

		Intent started = shadowOf(confirm).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), started.getComponent().getClassName());
		final String orderId = started.getStringExtra("orderId");
		final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, started).setup().get();
		Idle.until("the order shown", () -> !text(pay, R.id.tv_order_price).isEmpty());
		assertEquals(orderId, text(pay, R.id.tv_order_id));
		assertEquals("羽毛球", text(pay, R.id.tv_order_name));
		assertEquals("￥160.00元", text(pay, R.id.tv_order_price));
		assertEquals(string(R.string.not_paying), text(pay, R.id.tv_order_state));

		pay.findViewById(R.id.tv_pay).performClick();
		Idle.until("the payment's end",
				() -> string(R.string.order_pay_not_done).equals(ShadowToast.getTextOfLatestToast()));

		// The server still has the order unpaid, as its detail screen shows.
		final CoachOrderDetailActivity detail = Robolectric.buildActivity(CoachOrderDetailActivity.class,
				new Intent().putExtra("orderId", orderId)).setup().get();
		Idle.until("the order's state", () -> !text(detail, R.id.tv_order_state).isEmpty());
		assertEquals(string(R.string.not_paying), text(detail, R.id.tv_order_state));
	}
}
