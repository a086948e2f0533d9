package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.mine.CoachSetInfoActivity;
import com.prilavex.mine.CoachSideTest;
import com.prilavex.mine.PersonalNickActivity;
import com.prilavex.mine.PersonalSignActivity;
import com.prilavex.mine.ProfileTest;
import com.prilavex.utils.SharedPreUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The coach edits his profile from his side: what he saves is what users see on his page. */
@RunWith(RobolectricTestRunner.class)
public class CoachProfileTest extends StubServerTestBase {

	/**
	 * In the schedule that row of screen opens: tomorrow from 9:00 to 11:00 as it shows; then the coach turns
	 * the hour at 9:00 + slot (busy to free, or back) and closes it.
	 */
	static List<String> turnTomorrow(Activity screen, int row, int slot) {
		screen.findViewById(row).performClick();
		Dialog schedule = ShadowDialog.getLatestDialog();
		schedule.findViewById(R.id.tv_second_day).performClick();
		GridView grid = (GridView) schedule.findViewById(R.id.gv_schedule);
		List<String> shown = CoachDetailActivityTest.from9(grid);
		grid.performItemClick(null, slot, slot);
		schedule.findViewById(R.id.iv_close).performClick();
		// The dialog tells the screen it was closed once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	/** Types text in the one-line dialog that row of screen opens, and confirms it. */
	static void typeInDialog(Activity screen, int row, String text) {
		screen.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_address)).setText(text);
		dialog.findViewById(R.id.btnOK).performClick();
	}

	/** Types text as the signature on the screen that row of screen opens, and confirms it. */
	static void typeSignature(Activity screen, int row, String text) {
		ProfileTest.forResult(screen, row, PersonalSignActivity.class, sign -> {
			((EditText) sign.findViewById(R.id.personal_sign_et)).setText(text);
			sign.findViewById(R.id.tv_ok).performClick();
		});
	}

	@Test
	public void changedNameContactSportPictureAndScheduleShowOnTheCoachPage() throws Exception {
		final CoachSetInfoActivity edit = CoachSideTest.coach(R.id.tv_edit_info, CoachSetInfoActivity.class);
		Idle.until("my profile", () -> App.text(edit, R.id.tv_project).equals("羽毛球"));
		assertEquals("李教练", App.text(edit, R.id.tv_nickname));

		ProfileTest.forResult(edit, R.id.ll_nickname, PersonalNickActivity.class, nick -> {
			((EditText) nick.findViewById(R.id.personal_sign_et)).setText("李明教练");
			nick.findViewById(R.id.tv_ok).performClick();
		});
		typeInDialog(edit, R.id.ll_contact, "0592-5551234");
		// 篮球, the second sport
		ProfileTest.forResult(edit, R.id.ll_project, SportTypeListActivity.class,
				sports -> ((ListView) sports.findViewById(R.id.lv_projects)).performItemClick(null, 1, 1));
		turnTomorrow(edit, R.id.ll_time, 1);
		App.pickPicture(edit, R.id.ll_head);
		edit.findViewById(R.id.tv_save).performClick();
		Idle.until("my profile saved", edit::isFinishing);
		assertTrue(SharedPreUtils.getString("headImg").startsWith("/html/uploads/image/"));

		final CoachDetailActivity page = CoachDetailActivityTest.openCoach(App.launch(), "李明教练");
		Idle.until("the coach's new profile", () -> App.screen(page).containsAll(Arrays.asList("李明教练",
				"0592-5551234", "篮球")));
		assertEquals(Arrays.asList("忙碌", "空闲", "忙碌"), CoachDetailActivityTest.tomorrowFrom9(page));
	}
}
