/*
 * Drives the coach's course screen against the test server. One test edits an existing course and
 * schedule, then, as a user, sees them on the coach page and books at the new price. One creates a
 * course for a newly approved coach and reopens it twice to check what was saved. One stops the
 * server to see the screen close with a load-failure toast. Helpers from the coach side, profile,
 * detail and booking tests do the tapping and reading.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.mine.CoachSideActivity;
import com.prilavex.mine.CourseActivity;
import com.prilavex.mine.CoachSideTest;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The coach adds or edits his course from his side: he sees it again there, users see it on his page and book it. */
@RunWith(RobolectricTestRunner.class)
public class CoachCourseTest extends StubServerTestBase {

	@Test
	public void editedCourseAndScheduleShowOnTheCoachPageAndTheCourseIsBooked() throws Exception {
		// The coach is free tomorrow at 10:00 (his schedule)
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		// The schedule entry is tomorrow at 10 in Unix seconds, with minutes left as they are now,
		// followed by a bar. For example, a time of 1700000000123 ms becomes "1700000000|".
		server.user("2").addProperty("c_mytime", tomorrow.getTimeInMillis() / 1000 + "|");
		final CourseActivity course = CoachSideTest.coach(R.id.type_setting, CourseActivity.class);
		Idle.until("my course", () -> App.text(course, R.id.tv_course_price).equals("80.00元/小时"));
		// The course starts with two pictures; the one picked below makes it three.
		assertEquals("已上传2张", App.text(course, R.id.tv_upload_image));

		CoachProfileTest.typeInDialog(course, R.id.course_price, "95");
		CoachProfileTest.typeInDialog(course, R.id.per_advantage, "国家一级运动员");
		CoachProfileTest.typeSignature(course, R.id.per_sign, "羽毛球双打专项");
		App.pickPicture(course, R.id.upload_image);
		assertEquals("已上传3张", App.text(course, R.id.tv_upload_image));
		// Index 2 is the third hour from 9:00. Once saved, the user's page below reads these three
		// hours as 忙碌, 空闲, 空闲.
		assertEquals(Arrays.asList("忙碌", "空闲", "忙碌"), CoachProfileTest.turnTomorrow(course, R.id.my_time, 2));
		course.findViewById(R.id.tv_save).performClick();
		Idle.until("my course saved", course::isFinishing);

		// A user, on his phone
		clearPreferences();
		final CoachDetailActivity page = CoachDetailActivityTest.openCoach(CoachDetailActivityTest.loggedInHome(), "李教练");
		// The course, and the coach's info (his phone) that brings his schedule
		Idle.until("the new course", () -> App.screen(page).containsAll(Arrays.asList("95元/小时", "国家一级运动员",
				"羽毛球双打专项", "15960201002")));
		// Three photos: the two the course had plus the one picked above.
		assertEquals(3, ((android.view.ViewGroup) page.findViewById(R.id.ll_photo_album)).getChildCount());
		assertEquals(Arrays.asList("忙碌", "空闲", "空闲"), CoachDetailActivityTest.tomorrowFrom9(page));
		// One booked hour at the new rate gives an order of 95.00.
		final OrderPayActivity pay = CoachBookingTest.submit(CoachBookingTest.bookOn(page, 1));
		Idle.until("the order's price", () -> App.text(pay, R.id.tv_order_price).equals("￥95.00元"));
	}

	@Test
	public void aNewCoachAddsACourseWithoutAreaAndReopensItToSeeAndEditIt() throws Exception {
		// 小林, whose application to coach was approved; he has no course yet
		server.user("80").addProperty("type", "c");
		CoachSideActivity side = CoachSideTest.side(App.launch(), "13859901080", "apply2025");
		final CourseActivity course = App.click(side, R.id.type_setting, CourseActivity.class);
		Idle.until("no course yet", () -> true);
		CoachProfileTest.typeInDialog(course, R.id.course_price, "120");
		CoachProfileTest.typeInDialog(course, R.id.course_oprice, "150");
		CoachProfileTest.typeInDialog(course, R.id.per_advantage, "十年网球教学");
		CoachProfileTest.typeInDialog(course, R.id.service_process, "热身、技术、对抗");
		CoachProfileTest.typeSignature(course, R.id.per_sign, "网球入门");
		App.pickPicture(course, R.id.upload_image);
		assertEquals(Arrays.asList("忙碌", "忙碌", "忙碌"), CoachProfileTest.turnTomorrow(course, R.id.my_time, 1));
		course.findViewById(R.id.tv_save).performClick();
		Idle.until("my course added", course::isFinishing);

		final CourseActivity reopened = App.click(side, R.id.type_setting, CourseActivity.class);
		// The reopened price shows as typed, 120, without the two decimals the existing course
		// shows (80.00).
		Idle.until("my course", () -> App.text(reopened, R.id.tv_course_price).equals("120元/小时"));
		// The service scope was never typed, so it reads empty; one picture was uploaded.
		assertEquals(Arrays.asList("150元/小时", "网球入门", "十年网球教学", "热身、技术、对抗", "", "已上传1张"),
				Arrays.asList(App.text(reopened, R.id.tv_course_oprice), App.text(reopened, R.id.tv_per_sign),
						App.text(reopened, R.id.tv_per_advantage), App.text(reopened, R.id.tv_service_process),
						App.text(reopened, R.id.tv_service_scope), App.text(reopened, R.id.tv_upload_image)));
		assertEquals(Arrays.asList("忙碌", "空闲", "忙碌"), CoachProfileTest.turnTomorrow(reopened, R.id.my_time, 2));
		CoachProfileTest.typeInDialog(reopened, R.id.course_price, "130");
		reopened.findViewById(R.id.tv_save).performClick();
		Idle.until("my course edited", reopened::isFinishing);

		final CourseActivity edited = App.click(side, R.id.type_setting, CourseActivity.class);
		Idle.until("my edited course", () -> App.text(edited, R.id.tv_course_price).equals("130元/小时"));
		// Changing only the price keeps the single uploaded picture.
		assertEquals("已上传1张", App.text(edited, R.id.tv_upload_image));
		assertEquals(Arrays.asList("忙碌", "空闲", "空闲"), CoachProfileTest.turnTomorrow(edited, R.id.my_time, 0));
	}

	@Test
	public void theCourseScreenClosesWhenItsCourseCannotBeLoaded() throws Exception {
		CoachSideActivity side = CoachSideTest.side(App.launch(), "15960201002", "coach2024");
		// With the server stopped, the course load fails. The finally block starts a new server on
		// the default port, so the field again holds a running server after the test.
		server.stop();
		try {
			final CourseActivity course = App.click(side, R.id.type_setting, CourseActivity.class);
			Idle.until("the screen closed", course::isFinishing);
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		} finally {
			server = StubServer.start(StubServer.DEFAULT_PORT);
		}
	}
}
