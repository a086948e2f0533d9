/*
 * Tests the coach side from the me tab and provides side() and coach(), which reach it logged in;
 * VenueProjectTest uses side() for a venue owner. One test checks the dashboard counts and income.
 * The other follows a withdrawal: binding a card first, the limits on the amount and the list of
 * records.
 */
package com.prilavex.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.activitys.BindCardActivity;
import com.prilavex.activitys.MainActivity;
import com.prilavex.activitys.ReflectActivity;
import com.prilavex.activitys.ReflectRecordActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The coach's side from the me tab: today's orders and income, withdrawing income to a bank card. */
@RunWith(RobolectricTestRunner.class)
public class CoachSideTest extends StubServerTestBase {

	/** Logged in on main as mobile: the me tab's coach or venue side, opened. */
	public static CoachSideActivity side(MainActivity main, String mobile, String password) throws Exception {
		App.logIn(main, mobile, password);
		return App.click(main, R.id.tv_mine_side, CoachSideActivity.class);
	}

	/** The app started, logged in as the seeded coach: the screen that the entry of his side opens. */
	public static <T extends android.app.Activity> T coach(int entry, Class<T> cls) throws Exception {
		// Launches the app, logs in as the seeded coach and returns the screen that clicking entry
		// on the side opens.
		return App.click(side(App.launch(), "15960201002", "coach2024"), entry, cls);
	}

	@Test
	public void dashboardShowsTodaysOrdersAndIncome() throws Exception {
		final CoachSideActivity side = side(App.launch(), "15960201002", "coach2024");
		// Both counts come from server replies, so the wait covers both before the third count is
		// read.
		Idle.until("today's orders and my counts", () -> App.text(side, R.id.tv_order_number).equals("2")
				&& App.text(side, R.id.tv_server_number).equals("12"));
		assertEquals("5", App.text(side, R.id.tv_collected_number));
		Idle.until("the new orders' badge", () -> side.findViewById(R.id.tv_side_order_unread).isShown());

		final MySportSideActivity stats = App.click(side, R.id.tv_my_sport_side, MySportSideActivity.class);
		Idle.until("today's income", () -> App.text(stats, R.id.tv_today_income).equals("160.00")
				&& App.text(stats, R.id.tv_history_income).equals("1200.00"));
		assertEquals("2", App.text(stats, R.id.tv_order_number));
		assertEquals("30岁", App.text(stats, R.id.tv_age));
	}

	@Test
	public void incomeIsWithdrawnToTheCardBoundFromTheSideAndListedAndNotAboveTheBalance() throws Exception {
		final CoachSideActivity side = side(App.launch(), "15960201002", "coach2024");
		// No card bound yet: withdrawing binds one first.
		Idle.until("my info", () -> App.text(side, R.id.tv_server_number).equals("12"));
		BindCardActivity bind = App.click(side, R.id.tv_reflect, BindCardActivity.class);
		((EditText) bind.findViewById(R.id.et_card_holder)).setText("李明");
		((EditText) bind.findViewById(R.id.et_card_num)).setText("6222020200556677889");
		bind.findViewById(R.id.tv_next_step).performClick();
		Idle.until("the card bound", bind::isFinishing);
		// The side may learn of the new card only from a later reply, so the tap is repeated
		// inside the wait until it starts ReflectActivity. The intent is kept in a one-element
		// array because the lambda cannot assign a local.
		final Intent[] started = new Intent[1];
		Idle.until("the side told of the card", () -> {
			side.findViewById(R.id.tv_reflect).performClick();
			started[0] = shadowOf(side).getNextStartedActivity();
			return started[0].getComponent().getClassName().equals(ReflectActivity.class.getName());
		});
		final ReflectActivity reflect = Robolectric.buildActivity(ReflectActivity.class, started[0]).setup().get();
		assertEquals("储蓄卡号：6222020200556677889", App.text(reflect, R.id.tv_card_number));
		Idle.until("my income", () -> App.text(reflect, R.id.tv_available_money).equals("本期收入：800.00元"));
		assertEquals("历史收入：400.0元", App.text(reflect, R.id.tv_history_money));

		// 300 from 800.00 leaves 500.00. 500.01 is above that balance and is refused, and . is
		// refused with the zero-amount message.
		withdraw(reflect, "300");
		Idle.until("the new balance", () -> App.text(reflect, R.id.tv_available_money).equals("本期收入：500.00元"));
		assertEquals(string(R.string.str_reflect_success), ShadowToast.getTextOfLatestToast());
		withdraw(reflect, "500.01");
		assertEquals(string(R.string.str_reflect_too_much), ShadowToast.getTextOfLatestToast());
		withdraw(reflect, ".");
		assertEquals(string(R.string.str_money_zero), ShadowToast.getTextOfLatestToast());

		ReflectRecordActivity records = App.click(reflect, R.id.tv_record, ReflectRecordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.lv_record);
		// Two records are listed, the new one first: 300.00 leaving 500.00, then an earlier 400.00
		// leaving 800.00.
		Idle.until("my withdrawals", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("300.00", "400.00"), App.column(list, R.id.tv_reflect_money));
		assertEquals(Arrays.asList("500.00", "800.00"), App.column(list, R.id.tv_balance));
	}

	private static void withdraw(ReflectActivity reflect, String money) {
		((EditText) reflect.findViewById(R.id.et_num)).setText(money);
		// Nothing is awaited here, and the refusal checks read the toast at once, so those
		// refusals must be shown during the click itself.
		reflect.findViewById(R.id.tv_sure).performClick();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
