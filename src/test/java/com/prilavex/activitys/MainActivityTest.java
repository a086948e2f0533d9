/*
 * Launches the main screen with App.launch and checks its four tabs against the server's seeded
 * data: home shows the city's banner, sports, coaches and venues; the events tab lists events in
 * the server's order; the community tab lists forum sections; the me tab asks for log-in when
 * logged out. It also covers the double back press and start-up with a stored uid. Native graphics
 * mode lets Robolectric decode real bitmaps, so the banner's pixel colour can be read.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: MainActivity as the launcher opens it, its four tabs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends StubServerTestBase {

	@Test
	public void homeTabShowsTheCitysBannersSportsCoachesAndVenues() throws Exception {
		final MainActivity main = App.launch();
		final ViewPager banners = (ViewPager) main.findViewById(R.id.vp_banner);
		// The first banner of 厦门 is the server's picture (a solid colour), loaded into the pager.
		Idle.until("the first banner's picture", () -> {
			// Null until the pager has a child; only a decoded bitmap with the server picture's
			// colour at (0, 0) counts as loaded.
			Drawable d = banners.getChildCount() == 0 ? null
					: ((ImageView) banners.getChildAt(0).findViewById(R.id.iv_banner)).getDrawable();
			return d instanceof BitmapDrawable
					&& ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == Color.rgb(230, 90, 60);
		});

		// Switches the home list to coaches.
		main.findViewById(R.id.rl_reserve_coah).performClick();
		Idle.until("the coaches of 厦门", () -> App.screen(main).containsAll(Arrays.asList("李教练", "王教练", "陈老师")));
		List<String> shown = App.screen(main);
		assertTrue(shown.containsAll(Arrays.asList("厦门", "羽毛球", "篮球", "足球", "网球")));
		// Coaches are filtered by city, so one seeded for another city must not appear.
		assertFalse("a coach of 福州", shown.contains("林教练"));
		// The header line shows the city's coach count as the server reports it.
		assertTrue(shown.contains("您好，共有27位教练/老师为您服务"));
		// The list takes no focus when its rows arrive, so the home tab stays at its top.
		assertEquals(0, main.findViewById(R.id.sv_content).getScrollY());

		main.findViewById(R.id.rl_reserve_venue).performClick();
		Idle.until("the venues of 厦门", () -> App.screen(main).containsAll(Arrays.asList("海湾体育馆", "体育中心游泳馆")));
		assertTrue(App.screen(main).containsAll(Arrays.asList("羽毛球馆", "您好，共有16个场馆为您服务")));
		// Same check after the venue rows arrive: no scroll away from the top.
		assertEquals(0, main.findViewById(R.id.sv_content).getScrollY());
	}

	@Test
	public void eventsAndCommunityTabsShowTheirLists() throws Exception {
		final MainActivity main = App.launch();
		// Tab 1 is events; idling lets its fragment attach before the list is looked up.
		App.tab(main, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView events = (ListView) main.findViewById(R.id.lv_activities);
		Idle.until("the events", () -> events.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<String>();
		// Every row is read through the adapter, so the check covers rows off screen and their
		// order.
		for (int i = 0; i < events.getAdapter().getCount(); i++) {
			View row = events.getAdapter().getView(i, null, events);
			titles.add(((TextView) row.findViewById(R.id.tv_activity_tit)).getText().toString());
		}
		assertEquals(Arrays.asList("环岛路周末健步走", "厦门全民健身羽毛球赛", "新春游泳挑战赛", "厦门亲子定向赛"), titles);

		// Tab 3 is the community tab.
		App.tab(main, 3).performClick();
		Idle.until("the forum sections",
				() -> App.screen(main).containsAll(Arrays.asList("球类运动", "羽毛球", "篮球", "水上运动", "游泳")));
	}

	@Test
	public void backShowsItsMessageFirstAndLeavesTheSecondTime() {
		MainActivity main = App.launch();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the exit message and keeps the screen running.
		assertEquals(main.getString(R.string.ExitApp), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press finishes the screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void meTabOpensLogInWhenLoggedOut() {
		MainActivity main = App.launch();
		App.tab(main, 2).performClick();

		// Logged out, the me tab starts log-in instead of switching.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The tab host stays on the reserve tab.
		assertEquals("tabhost_reserve", ((FragmentTabHost) main.findViewById(R.id.tab_host)).getCurrentTabTag());
	}

	/** Logged in: the profile is refreshed, the unread dot shows, and the complaint dialog of the configured window opens. */
	@Test
	public void loggedInStartRefreshesProfileShowsUnreadDotAndTakesAComplaint() throws Exception {
		// Only a uid is stored; start-up uses it to fetch the profile, which fills in the
		// nickname.
		SharedPreUtils.putString("uid", "1");
		final MainActivity main = App.launch();
		// The complaint dialog opens on start-up; waiting for its content field tells it apart
		// from other dialogs.
		Idle.until("the complaint dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_complain_content) != null);
		assertEquals("小明", SharedPreUtils.getString("nickName"));
		// The unread dot sits on the me tab's indicator.
		assertEquals(View.VISIBLE, App.tab(main, 2).findViewById(R.id.iv_unread).getVisibility());

		Dialog complain = ShadowDialog.getLatestDialog();
		((EditText) complain.findViewById(R.id.et_complain_content)).setText("希望多开几个游泳馆");
		complain.findViewById(R.id.iv_complain_yes).performClick();
		// The dialog closes once the complaint is sent.
		Idle.until("the complaint sent", () -> !complain.isShowing());
		assertEquals("希望多开几个游泳馆", server.feedbacks().get(0).getAsJsonObject().get("info").getAsString());
		// Complaints are stored as type 2, unlike feedback's type 1.
		assertEquals("2", server.feedbacks().get(0).getAsJsonObject().get("type").getAsString());
	}
}
