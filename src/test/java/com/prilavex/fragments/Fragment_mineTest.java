/*
 * Opens MainActivity's me tab with the login state written straight into SharedPreUtils, without
 * going through the login screen. A plain user goes to settings and logs out; a coach opens the
 * coach side. Each started activity is caught as the shadow's next started intent and built by
 * hand from that intent.
 */
package com.prilavex.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.activitys.MainActivity;
import com.prilavex.activitys.SettingActivity;
import com.prilavex.mine.CoachSideActivity;
import com.prilavex.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Fragment_mineTest extends StubServerTestBase {

	/** Stores what LoginActivity stores for a seeded user, opens the app and clicks the "me" tab. */
	private static ActivityController<MainActivity> openMeTab(String uid, String nickName, String type) {
		SharedPreUtils.putBoolean("hasLogined", true);
		SharedPreUtils.putString("uid", uid);
		SharedPreUtils.putString("nickName", nickName);
		SharedPreUtils.putString("type", type);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The me tab is the third child of the tab widget. Running the looper lets the tab's
		// fragment attach before its tag and name are read.
		tabHost(main).getTabWidget().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tabhost_me", tabHost(main).getCurrentTabTag());
		assertEquals(nickName, ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		return controller;
	}

	private static FragmentTabHost tabHost(MainActivity main) {
		return (FragmentTabHost) main.findViewById(R.id.tab_host);
	}

	private static Intent click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Returns the intent that the click started, or null if it started none.
		return shadowOf(main).getNextStartedActivity();
	}

	/** A plain user has no coach side; logging out in the settings brings the app back to the home tab. */
	@Test
	public void userOpensSettingsAndLogsOutToHome() {
		ActivityController<MainActivity> controller = openMeTab("1", "小明", "u");
		MainActivity main = controller.get();
		// Type u hides the coach side entry.
		assertEquals(View.GONE, main.findViewById(R.id.tv_mine_side).getVisibility());

		Intent intent = click(main, R.id.tv_mine_setting);
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// main is paused and stopped while SettingActivity is in front, and then restarted and
		// resumed after the logout. The home tab is therefore checked after the lifecycle that
		// main goes through on coming back.
		controller.pause().stop();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		setting.findViewById(R.id.tv_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_logout_yes).performClick();
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("tabhost_reserve", tabHost(main).getCurrentTabTag());
	}

	@Test
	public void coachOpensCoachSide() {
		MainActivity main = openMeTab("2", "李教练", "c").get();
		// Type c shows the side entry.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_mine_side).getVisibility());

		Intent intent = click(main, R.id.tv_mine_side);
		assertEquals(CoachSideActivity.class.getName(), intent.getComponent().getClassName());
		// Building the side screen from the captured intent checks that it starts without
		// throwing.
		Robolectric.buildActivity(CoachSideActivity.class, intent).setup();
	}
}
