/*
 * Tests the password reset and the password change against the stub server. The reset walks three
 * screens, each built by next from the intent the screen before it started, and reads the SMS code
 * the stub server recorded. Afterwards the old password must fail and the new one must log in. The
 * change fakes a logged-in coach through the shared preferences, fails once with a wrong old
 * password, then logs in with the new one. waitForToast compares toasts with resource strings.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** Forgot password (FindPwd → CheckCode → FindPassword) and change password (Setting → ChangePassword). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends StubServerTestBase {

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The screen that a started, built from its intent. */
	private static <T extends Activity> T next(Activity a, Class<T> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Fails at once with both class names if another screen was started, so the wrong activity
		// is never built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the screen's lifecycle so its views exist before text is typed into them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void waitForToast(int id) throws Exception {
		Idle.until(string(id), () -> string(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Only taps log-in; the caller waits for the result.
	 */
	private static void logIn(String mobile, String pwd) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_phone, mobile);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.tv_login).performClick();
	}

	/** From the me tab's log-in: a new password is set, and the same log-in screen takes it into the app. */
	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		MainActivity main = App.launch();
		LoginActivity login = App.logInScreen(main);
		FindPwdActivity findPwd = App.click(login, R.id.tv_forget_pwd, FindPwdActivity.class);
		type(findPwd, R.id.et_phone_num, "13859901001");
		findPwd.findViewById(R.id.tv_next_step).performClick();

		CheckCodeActivity check = next(findPwd, CheckCodeActivity.class);
		check.findViewById(R.id.tv_get_code).performClick();
		// The stub server keeps the code it sent to each number, and the wait ends once this
		// number has one.
		Idle.until("the code to be sent", () -> server.smsCode("13859901001") != null);
		// A wrong code goes in first, so the error toast is checked before the right code is
		// typed.
		type(check, R.id.et_message_code, "wrong");
		check.findViewById(R.id.tv_next).performClick();
		waitForToast(R.string.message_code_iserror);
		type(check, R.id.et_message_code, server.smsCode("13859901001"));
		check.findViewById(R.id.tv_next).performClick();
		// The code screen finishes only after the server has accepted the code.
		Idle.until("the code to be accepted", check::isFinishing);

		FindPasswordActivity setPwd = next(check, FindPasswordActivity.class);
		type(setPwd, R.id.et_pwd, "newpass99");
		type(setPwd, R.id.et_confirm_pwd, "newpass99");
		setPwd.findViewById(R.id.tv_sure).performClick();
		Idle.until("the new password to be set", setPwd::isFinishing);
		// Setting the password returns to the log-in screen already open, so login is reused
		// below.
		assertNull("no second log-in screen", shadowOf(setPwd).getNextStartedActivity());

		type(login, R.id.et_phone, "13859901001");
		type(login, R.id.et_pwd, "abc12345");
		login.findViewById(R.id.tv_login).performClick();
		// The old password is refused now.
		waitForToast(R.string.login_fail);
		type(login, R.id.et_pwd, "newpass99");
		login.findViewById(R.id.tv_login).performClick();
		Idle.until("log-in with the new password", login::isFinishing);
		// Tab 2 is the me tab, which shows the user's name once logged in.
		App.tab(main, 2).performClick();
		Idle.until("the me tab", () -> App.screen(main).contains("小明"));
	}

	@Test
	public void loggedInUserChangesPasswordWithTheOldOne() throws Exception {
		// Writes uid 2 and type c before the settings screen starts, with no log-in screen
		// involved.
		SharedPreUtils.putBoolean("hasLogined", true);
		SharedPreUtils.putString("uid", "2");
		SharedPreUtils.putString("type", "c");
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		setting.findViewById(R.id.tv_change_pwd).performClick();

		ChangePasswordActivity change = next(setting, ChangePasswordActivity.class);
		type(change, R.id.et_old_pwd, "wrong2024");
		type(change, R.id.et_pwd, "coach2025");
		type(change, R.id.et_confirm_pwd, "coach2025");
		change.findViewById(R.id.tv_sure).performClick();
		// With the wrong old password the change is refused and the screen stays open.
		waitForToast(R.string.change_password_fail);
		type(change, R.id.et_old_pwd, "coach2024");
		change.findViewById(R.id.tv_sure).performClick();
		Idle.until("the change", change::isFinishing);

		// uid is emptied so that only the new log-in can set it back to 2.
		SharedPreUtils.putString("uid", "");
		logIn("15960201002", "coach2025");
		Idle.until("log-in with the new password", () -> "2".equals(SharedPreUtils.getString("uid")));
	}
}
