package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.db.SportPrejctController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Applying as a coach or as a venue from the me tab: pictures uploaded, numbers checked, sent once. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest extends StubServerTestBase {

	private static final String CARD = "6222020200112233445";

	/** The app started (its sports downloaded), logged in as mobile, on the me tab. */
	private static MainActivity start(String mobile, String password) throws Exception {
		MainActivity main = App.launch();
		Idle.until("the sports", () -> !SportPrejctController.queryAll().isEmpty());
		App.logIn(main, mobile, password);
		return main;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Picks the sport at position in the project popup of screen; ticks the agreement. */
	private static void pickProjectAndAgree(Activity screen, int position) {
		screen.findViewById(R.id.ll_select_project).performClick();
		ListView projects = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_projects);
		projects.performItemClick(null, position, position);
		((CheckBox) screen.findViewById(R.id.cb_agree)).setChecked(true);
	}

	/** Taps submit on screen and waits for the toast (shown at once for a refusal, or on the reply). */
	private static void submit(final Activity screen, int toast) throws Exception {
		final String text = screen.getString(toast);
		ShadowToast.reset();
		screen.findViewById(R.id.tv_submit).performClick();
		Idle.until(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The coach form opened from the me tab of main, filled in with the pictures uploaded and the ID number given. */
	private static ApplyCoachActivity coachForm(MainActivity main, String id) throws Exception {
		ApplyCoachActivity apply = App.click(main, R.id.tv_mine_apply_coach, ApplyCoachActivity.class);
		pickProjectAndAgree(apply, 0);
		type(apply, R.id.et_nick_name, "林小林");
		type(apply, R.id.et_age, "27");
		type(apply, R.id.et_height, "175");
		type(apply, R.id.et_weight, "65");
		type(apply, R.id.et_address, "思明区湖滨南路100号");
		type(apply, R.id.et_coach_experience, "5年羽毛球教学");
		type(apply, R.id.et_personal_profile, "国家二级运动员");
		type(apply, R.id.et_bank_card_num, CARD);
		type(apply, R.id.et_id_num, id);
		((CheckBox) apply.findViewById(R.id.cb_man)).setChecked(true);
		App.pickPicture(apply, R.id.iv_upload_license);
		App.pickPicture(apply, R.id.iv_upload_photo);
		App.pickPicture(apply, R.id.iv_upload_idcard);
		return apply;
	}

	@Test
	public void aCoachApplicationNeedsValidNumbersAndIsSentOnce() throws Exception {
		MainActivity main = start("13859901080", "apply2025");
		ApplyCoachActivity apply = coachForm(main, CARD);
		submit(apply, R.string.id_card_format_error);
		type(apply, R.id.et_id_num, "35020319900101123X");
		type(apply, R.id.et_bank_card_num, "6222 0202");
		submit(apply, R.string.bank_card_format_error);
		type(apply, R.id.et_bank_card_num, CARD);
		submit(apply, R.string.apply_success);
		assertTrue(apply.isFinishing());

		// The application is kept on the account: a second one is refused.
		apply = coachForm(main, "35020319900101123X");
		submit(apply, R.string.apply_repeat_forbid);
		assertFalse(apply.isFinishing());
	}

	@Test
	public void aVenueApplicationIsSentWithAValidCardNumber() throws Exception {
		ApplyVenueActivity apply = App.click(start("13859901001", "abc12345"), R.id.tv_mine_apply_venue,
				ApplyVenueActivity.class);
		// The first project offered is 综合性场馆, all sports.
		pickProjectAndAgree(apply, 0);
		type(apply, R.id.et_address, "思明区环岛路500号");
		type(apply, R.id.et_venue_name, "环岛羽毛球馆");
		type(apply, R.id.et_venue_introduce, "八片标准场地");
		type(apply, R.id.et_bank_card_num, "62220202001122");
		App.pickPicture(apply, R.id.iv_upload_license);
		App.pickPicture(apply, R.id.iv_upload_photo);
		submit(apply, R.string.bank_card_format_error);

		type(apply, R.id.et_bank_card_num, CARD);
		submit(apply, R.string.apply_success);
		assertEquals("综合性场馆", App.text(apply, R.id.tv_select_project));
		assertTrue(apply.isFinishing());
	}
}
