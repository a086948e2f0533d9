/*
 * Drives the register screen under Robolectric against the stub server, reached through the server
 * field inherited from StubServerTestBase. The first test goes from MainActivity to the log-in
 * screen and opens the agreement page. It then asks for an SMS code, reads that code back with
 * server.smsCode, registers, and checks the stored mobile and the me tab. The second test feeds
 * the refusals one by one into a single RegisterActivity and reads each result from the latest
 * toast.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering from the log-in screen: the mobile check, the SMS code, the new account and its log-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends StubServerTestBase {

	/**
	 * A number with no account on the stub server: the first test registers it, and the second
	 * uses it for the password and code checks once the taken number has been refused.
	 */
	private static final String MOBILE = "13700001234";

	/**
	 * Sets all four fields and ticks the agreement box, so passing empty strings clears what an
	 * earlier call typed; the box is always ticked, so no step tests an unticked agreement.
	 */
	private static void fill(Activity a, String mobile, String code, String pwd, String confirm) {
		((EditText) a.findViewById(R.id.et_phone_num)).setText(mobile);
		((EditText) a.findViewById(R.id.et_message_code)).setText(code);
		((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.et_confirm_pwd)).setText(confirm);
		((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
	}

	/**
	 * Polls through Idle.until, with the text doubling as the wait's label, until the newest toast
	 * equals text; any earlier toast with the same text satisfies it too.
	 */
	private static void waitForToast(String text) throws Exception {
		Idle.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void newAccountRegistersFromLogInAndIsLoggedIn() throws Exception {
		MainActivity main = App.launch();
		LoginActivity login = App.logInScreen(main);
		RegisterActivity register = App.click(login, R.id.tv_register, RegisterActivity.class);

		// The agreement opens as a StaticPageActivity whose content title arrives later, so the
		// wait comes before the header check.
		StaticPageActivity agreement = App.click(register, R.id.tv_apply_role, StaticPageActivity.class);
		Idle.until("the agreement", () -> App.text(agreement, R.id.tv_content_tit).equals("用户协议"));
		assertEquals("用户协议", App.text(agreement, R.id.tv_title));

		// Only the mobile is needed to ask for a code; the stub server records the code it sends,
		// and the test types it back.
		fill(register, MOBILE, "", "", "");
		register.findViewById(R.id.tv_get_code).performClick();
		Idle.until("the SMS code", () -> server.smsCode(MOBILE) != null);
		fill(register, MOBILE, server.smsCode(MOBILE), "new12345", "new12345");
		register.findViewById(R.id.tv_register).performClick();
		// Registering finishes the register screen and, with the log-in that follows, the log-in
		// screen as well; waiting for both means the preferences are read after log-in.
		Idle.until("register and log-in", () -> register.isFinishing() && login.isFinishing());

		assertEquals(MOBILE, SharedPreUtils.getString("mobile"));
		App.tab(main, 2).performClick();
		Idle.until("the me tab of the new account", () -> App.screen(main).contains(MOBILE));
	}

	@Test
	public void refusesTakenMobileMissingOrUnequalPasswordAndWrongCode() throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		fill(register, "13859901001", "", "", "");
		register.findViewById(R.id.tv_get_code).performClick();
		// This number already has an account, so the code request is refused with a toast and the
		// server records no code for it.
		waitForToast("该手机号已注册");
		assertNull(server.smsCode("13859901001"));

		// The empty-password and unequal-confirmation refusals are checked without waiting,
		// because their toasts are read straight after the click.
		fill(register, MOBILE, "123456", "", "");
		register.findViewById(R.id.tv_register).performClick();
		assertEquals(string(R.string.str_pwd_isempty), ShadowToast.getTextOfLatestToast());
		fill(register, MOBILE, "123456", "new12345", "new12346");
		register.findViewById(R.id.tv_register).performClick();
		assertEquals(string(R.string.str_pwd_no_equal), ShadowToast.getTextOfLatestToast());

		register.findViewById(R.id.tv_get_code).performClick();
		Idle.until("the SMS code", () -> server.smsCode(MOBILE) != null);
		// Appending a digit makes the code wrong whatever was sent (123456 would become 1234560),
		// so registration fails, the screen stays open and uid stays empty.
		fill(register, MOBILE, server.smsCode(MOBILE) + "0", "new12345", "new12345");
		register.findViewById(R.id.tv_register).performClick();
		waitForToast(string(R.string.register_fail));
		assertFalse(register.isFinishing());
		assertEquals("", SharedPreUtils.getString("uid"));
	}
}
