/*
 * Edits the logged-in user's profile through EditPersonalInfoActivity and checks, after launching
 * the app again, what the server kept. start() runs the region download so the address picker has
 * districts. forResult() drives a screen started for a result and hands its result back, and
 * setNickname() and huli() build on it. The second test checks that an empty nickname is refused
 * and not stored.
 */
package com.prilavex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.activitys.EditAddressActivity;
import com.prilavex.activitys.MainActivity;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.services.CityService;
import com.prilavex.utils.SharedPreUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile from the me tab: nickname, head picture, album, address; saved and shown when reopened. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StubServerTestBase {

	/** The app started, its region download (the service it starts) done, logged in as the seeded user. */
	private static MainActivity start() throws Exception {
		MainActivity main = App.launch();
		// Robolectric records a started service without running it, so the CityService that launch
		// started is built and created by hand. The wait for six areas of city 268 shows that the
		// regions are stored.
		Robolectric.buildService(CityService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		Idle.until("the regions", () -> AreaController.queryByCityId("268").size() == 6);
		App.logIn(main, "13859901001", "abc12345");
		return main;
	}

	/** The me tab of main: the profile editor, loaded. */
	private static EditPersonalInfoActivity openProfile(MainActivity main) throws Exception {
		// Tab 2 is the me tab. Running the looper lets its fragment attach before the edit entry
		// is clicked.
		App.tab(main, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final EditPersonalInfoActivity edit = App.click(main, R.id.tv_mine_edit_info, EditPersonalInfoActivity.class);
		// A filled tv_city shows that the profile has loaded from the server.
		Idle.until("the profile", () -> !App.text(edit, R.id.tv_city).isEmpty());
		return edit;
	}

	/** Taps id of from; act works the screen that it started for a result, whose result from then gets. */
	public static <T extends Activity> void forResult(Activity from, int id, Class<T> cls, Consumer<T> act) {
		from.findViewById(id).performClick();
		// The started intent is checked against cls, and the screen is built from it so that act
		// works the real screen.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, intent).setup().get();
		act.accept(screen);
		// The screen's result code and intent are handed back to from, as the platform would
		// deliver them to onActivityResult.
		shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** On EditAddressActivity, the district 湖里区 (the second of 厦门) and the street, saved. */
	public static void huli(EditAddressActivity address, String street) {
		address.findViewById(R.id.tv_area).performClick();
		// Tapping tv_area opens a popup whose lv_filter lists the city's districts; position 1 is
		// the second of them.
		ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_filter);
		areas.performItemClick(null, 1, 1);
		((EditText) address.findViewById(R.id.et_detail_address)).setText(street);
		address.findViewById(R.id.tv_save).performClick();
	}

	private static void setNickname(EditPersonalInfoActivity edit, final String nickname) {
		// The nickname is typed in personal_sign_et and confirmed with tv_ok.
		forResult(edit, R.id.nick_name, PersonalNickActivity.class, nick -> {
			((EditText) nick.findViewById(R.id.personal_sign_et)).setText(nickname);
			nick.findViewById(R.id.tv_ok).performClick();
		});
	}

	private static void save(final EditPersonalInfoActivity edit) throws Exception {
		edit.findViewById(R.id.tv_save).performClick();
		Idle.until("the profile saved", () -> edit.isFinishing());
	}

	@Test
	public void newNicknameHeadPictureAlbumAndDistrictAreShownWhenReopened() throws Exception {
		EditPersonalInfoActivity edit = openProfile(start());
		assertEquals("小明", App.text(edit, R.id.tv_nick_name));
		// The address reads province-city-district-street.
		assertEquals("福建省-厦门-思明区-思明区湖滨南路100号", App.text(edit, R.id.tv_city));

		setNickname(edit, "运动达人小明");
		forResult(edit, R.id.city, EditAddressActivity.class, address -> huli(address, "枋湖路20号"));
		// The address shows on the editor as soon as the result returns, before the profile is
		// saved.
		assertEquals("福建省-厦门-湖里区-枋湖路20号", App.text(edit, R.id.tv_city));
		App.pickPicture(edit, R.id.head_pic);
		App.pickPicture(edit, R.id.iv_photo_album);
		save(edit);

		// The app opened again: the me tab and the editor show what the server kept.
		MainActivity main = App.launch();
		App.tab(main, 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("运动达人小明", App.text(main, R.id.tv_name));
		edit = openProfile(main);
		assertEquals("运动达人小明", App.text(edit, R.id.tv_nick_name));
		assertEquals("福建省-厦门-湖里区-枋湖路20号", App.text(edit, R.id.tv_city));
		LinearLayout album = (LinearLayout) edit.findViewById(R.id.ll_photo_album);
		assertEquals(2, album.getChildCount());
		String head = SharedPreUtils.getString("headImg");
		assertTrue(head.startsWith("/html/uploads/image/"));
		// The head picture's path is kept in preferences and the first album picture's path in its
		// view tag. Each is requested from HTTP_HOST and must answer 200, which shows the upload
		// reached the server.
		for (String picture : new String[] { head, (String) album.getChildAt(0).getTag() }) {
			HttpURLConnection served = (HttpURLConnection) new URL(Constants.HTTP_HOST + picture).openConnection();
			assertEquals(200, served.getResponseCode());
		}
	}

	@Test
	public void anEmptyNicknameIsNotKept() throws Exception {
		MainActivity main = start();
		EditPersonalInfoActivity edit = openProfile(main);
		setNickname(edit, "");
		// Clearing earlier toasts lets the wait see only the one that this save shows.
		ShadowToast.reset();
		edit.findViewById(R.id.tv_save).performClick();
		Idle.until("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertFalse("the screen stays open with the edit", edit.isFinishing());
		// The stored nickname is unchanged, and reopening the editor shows the old one.
		assertEquals("小明", SharedPreUtils.getString("nickName"));

		edit.finish();
		assertEquals("小明", App.text(openProfile(main), R.id.tv_nick_name));
	}
}
