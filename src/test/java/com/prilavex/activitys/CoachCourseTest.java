package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.mine.CourseActivity;
import com.prilavex.mine.CoachSideTest;
import com.prilavex.mine.PersonalSignActivity;
import com.prilavex.mine.ProfileTest;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coach edits his course from his side: users see it on his page and book it. */
@RunWith(RobolectricTestRunner.class)
public class CoachCourseTest extends StubServerTestBase {

	@Test
	public void editedCourseAndScheduleShowOnTheCoachPageAndTheCourseIsBooked() throws Exception {
		// The coach is free tomorrow at 10:00 (his schedule)
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		server.user("2").addProperty("c_mytime", tomorrow.getTimeInMillis() / 1000 + "|");
		final CourseActivity course = CoachSideTest.coach(R.id.type_setting, CourseActivity.class);
		Idle.until("my course", () -> App.text(course, R.id.tv_course_price).equals("80.00元/小时"));
		assertEquals("已上传2张", App.text(course, R.id.tv_upload_image));

		CoachProfileTest.typeInDialog(course, R.id.course_price, "95");
		CoachProfileTest.typeInDialog(course, R.id.per_advantage, "国家一级运动员");
		ProfileTest.forResult(course, R.id.per_sign, PersonalSignActivity.class, sign -> {
			((EditText) sign.findViewById(R.id.personal_sign_et)).setText("羽毛球双打专项");
			sign.findViewById(R.id.tv_ok).performClick();
		});
		App.pickPicture(course, R.id.upload_image);
		assertEquals("已上传3张", App.text(course, R.id.tv_upload_image));
		assertEquals(Arrays.asList("忙碌", "空闲", "忙碌"), CoachProfileTest.turnTomorrow(course, R.id.my_time, 2));
		course.findViewById(R.id.tv_save).performClick();
		Idle.until("my course saved", course::isFinishing);

		// A user, on his phone
		clearPreferences();
		final CoachDetailActivity page = CoachDetailActivityTest.openCoach(CoachDetailActivityTest.loggedInHome(), "李教练");
		// The course, and the coach's info (his phone) that brings his schedule
		Idle.until("the new course", () -> App.screen(page).containsAll(Arrays.asList("95元/小时", "国家一级运动员",
				"羽毛球双打专项", "15960201002")));
		assertEquals(3, ((android.view.ViewGroup) page.findViewById(R.id.ll_photo_album)).getChildCount());
		assertEquals(Arrays.asList("忙碌", "空闲", "空闲"), CoachDetailActivityTest.tomorrowFrom9(page));
		final OrderPayActivity pay = CoachBookingTest.submit(CoachBookingTest.bookOn(page, 1));
		Idle.until("the order's price", () -> App.text(pay, R.id.tv_order_price).equals("￥95.00元"));
	}
}
