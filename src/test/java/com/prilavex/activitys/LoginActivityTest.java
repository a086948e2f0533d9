/*
 * Tests the log-in screen: typeAndLogIn builds a new LoginActivity, fills phone and password and
 * taps log-in, and each test then checks the toast, whether the screen finished, and what shared
 * preferences hold.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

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

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StubServerTestBase {

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * A new activity per call lets one test try several inputs without leftover field text.
	 */
	private static LoginActivity typeAndLogIn(String phone, String pwd) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
		((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
		activity.findViewById(R.id.tv_login).performClick();
		return activity;
	}

	@Test
	public void logsSeededCoachInAndStoresTheProfile() throws Exception {
		final LoginActivity activity = typeAndLogIn("15960201002", "coach2024");

		// A successful log-in finishes the screen once the server has replied.
		Idle.until("log-in to finish the screen", () -> activity.isFinishing());

		assertTrue(SharedPreUtils.getBoolean("hasLogined", false));
		assertEquals("2", SharedPreUtils.getString("uid"));
		assertEquals("李教练", SharedPreUtils.getString("nickName"));
		// The seeded coach is stored with uid 2 and type c.
		assertEquals("c", SharedPreUtils.getString("type"));
		assertEquals("15960201002", SharedPreUtils.getString("mobile"));
		assertEquals(string(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesWrongPasswordWithItsMessage() throws Exception {
		final LoginActivity activity = typeAndLogIn("13859901001", "wrong1234");

		Idle.until("the refusal", () -> string(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));

		// A refused log-in keeps the screen open and stores no uid.
		assertFalse(activity.isFinishing());
		assertFalse(SharedPreUtils.contains("uid"));
	}

	@Test
	public void refusesEmptyOrMalformedFieldsWithoutAsking() {
		// No waiting here: an empty or malformed field is refused with a toast on the tap itself,
		// before any request.
		typeAndLogIn("", "abc12345");
		assertEquals(string(R.string.phone_num_isempty), ShadowToast.getTextOfLatestToast());

		typeAndLogIn("13859901001", "");
		assertEquals(string(R.string.str_pwd_isempty), ShadowToast.getTextOfLatestToast());

		LoginActivity activity = typeAndLogIn("13859901001", "abc");
		assertEquals(string(R.string.str_pwd_tip), ShadowToast.getTextOfLatestToast());
		// A three-letter password is refused locally, so the progress overlay is never shown.
		assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
	}
}
