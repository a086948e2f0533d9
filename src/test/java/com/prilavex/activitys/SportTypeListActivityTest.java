/*
 * Checks the round trip of picking a sport from the coach's profile. The test stores three sports
 * locally, logs in as uid 2, and opens CoachSetInfoActivity. It then builds the picker from the
 * intent the profile started and picks the second row. Finally it hands the picker's result back
 * to the profile by hand, so the new sport appears on the profile's label.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.db.SportPrejctController;
import com.prilavex.mine.CoachSetInfoActivity;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.vo.SprortProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The coach picks the sport of his profile on SportTypeListActivity. */
@RunWith(RobolectricTestRunner.class)
public class SportTypeListActivityTest extends StubServerTestBase {

	@Test
	public void theCoachProfileShowsThePickedSport() throws Exception {
		// The seeded coach logged in, and the sports as the home page stores them
		SharedPreUtils.putString("uid", "2");
		// Ids and project ids run from 1 to 3 in name order, so row index 1 is 篮球 with project id
		// "2", which is the value the result intent must carry.
		ArrayList<SprortProject> projects = new ArrayList<SprortProject>();
		String[] names = { "羽毛球", "篮球", "足球" };
		for (int i = 0; i < names.length; i++) {
			SprortProject p = new SprortProject();
			p.setId(i + 1);
			p.setProjectId(String.valueOf(i + 1));
			p.setProjectName(names[i]);
			projects.add(p);
		}
		SportPrejctController.addOrUpdate(projects);

		CoachSetInfoActivity coach = Robolectric.setupActivity(CoachSetInfoActivity.class);
		TextView tv_project = (TextView) coach.findViewById(R.id.tv_project);
		// The profile's current sport loads after the screen is set up, so it must arrive before
		// the picker is opened.
		Idle.until("the coach's sport", () -> "羽毛球".equals(tv_project.getText().toString()));

		coach.findViewById(R.id.ll_project).performClick();
		Intent started = shadowOf(coach).getNextStartedActivity();
		// Robolectric only records the started intent, so the picker is built and set up from that
		// intent.
		SportTypeListActivity picker = Robolectric.buildActivity(SportTypeListActivity.class, started).setup().get();
		ListView lv_projects = (ListView) picker.findViewById(R.id.lv_projects);
		assertEquals(3, lv_projects.getCount());
		// Each row view is itself the TextView, so its text is read without any child lookup.
		TextView row = (TextView) lv_projects.getAdapter().getView(1, null, lv_projects);
		assertEquals("篮球", row.getText().toString());
		lv_projects.performItemClick(row, 1, 0);

		assertTrue(picker.isFinishing());
		ShadowActivity result = shadowOf(picker);
		assertEquals("2", result.getResultIntent().getStringExtra("project"));
		// receiveResult delivers the picker's result code and intent to the profile under the
		// intent that started it, which is what makes the label change.
		shadowOf(coach).receiveResult(started, result.getResultCode(), result.getResultIntent());
		assertEquals("篮球", tv_project.getText().toString());
	}
}
