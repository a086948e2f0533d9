/*
 * Drives the venue owner's project screens through the UI under Robolectric, against the server
 * that StubServerTestBase provides, and then checks what a booking user sees. Each test logs in
 * through side() and reaches the project list through projects(), which waits until a named row is
 * there. It acts on a row through tapInRow(), which builds the row from the adapter and clicks a
 * button in it. Results are checked on the owner's screens and, through sessionsToday(), on the
 * public venue page and its list of today's sessions. Idle.until waits for every condition that
 * depends on a server reply.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.mine.CoachSideActivity;
import com.prilavex.mine.CoachSideTest;
import com.prilavex.mine.VenueCourseActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The venue owner's projects, from the venue's side: created with their sessions and course, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class VenueProjectTest extends StubServerTestBase {

	/**
	 * Launches the app, logs in as the seeded venue owner and opens the side screen from the me
	 * tab; every test here starts from it.
	 */
	private static CoachSideActivity side() throws Exception {
		return CoachSideTest.side(App.launch(), "18650301003", "venue888");
	}

	/** From the venue's side, its projects, once they show the project named name. */
	private static VenueProjectListActivity projects(CoachSideActivity side, final String name) throws Exception {
		// The wait on the name column makes sure the server's list has arrived before any row is
		// looked up by name.
		final VenueProjectListActivity projects = App.click(side, R.id.type_setting, VenueProjectListActivity.class);
		Idle.until("the project " + name, () -> App.column(list(projects), R.id.tv_name).contains(name));
		return projects;
	}

	private static ListView list(VenueProjectListActivity projects) {
		return (ListView) projects.findViewById(R.id.lv_venue_project);
	}

	/** Taps the view button in the row of the project name; the screen it opens, if it is a cls. */
	private static <T extends Activity> T tapInRow(VenueProjectListActivity projects, String name, int button, Class<T> cls) {
		ListView list = list(projects);
		// The row is built straight from the adapter at the position whose tv_name equals name,
		// not read from the ListView's children, so it works whether or not that row has been laid
		// out.
		list.getAdapter().getView(App.position(list, R.id.tv_name, name), null, list).findViewById(button).performClick();
		// A null cls is for buttons that open a dialog rather than a screen, such as delete;
		// nothing is awaited and null is returned.
		return cls == null ? null : App.next(projects, cls);
	}

	/** On the venue's page, the project name's tab, once it shows all of shown: its sessions of today, as a user about to book sees them. */
	private static SessionChooseActivity sessionsToday(final VenueInfoActivity page, final String name,
			final String... shown) throws Exception {
		// The project's tab is tapped in ll_venues, and the wait for every shown string confirms
		// that its course details have loaded before today is picked in ll_week.
		Idle.until("the project " + name, () -> App.screen(page).contains(name));
		App.tap(page.findViewById(R.id.ll_venues), name);
		Idle.until("the project's course and days", () -> App.screen(page).containsAll(Arrays.asList(shown)));
		App.tap(page.findViewById(R.id.ll_week), "今天");
		return App.next(page, SessionChooseActivity.class);
	}

	@Test
	public void aNewProjectWithItsSessionsAndCourseShowsOnTheVenuePage() throws Exception {
		final CoachSideActivity side = side();
		assertEquals("场馆项目设置", App.text(side, R.id.type_setting));
		// Waiting for today's order count confirms that the dashboard has loaded before the list
		// is opened.
		Idle.until("today's order", () -> App.text(side, R.id.tv_order_number).equals("1"));
		final CreateVenueProjectActivity create = App.click(projects(side, "羽毛球"), R.id.tv_create,
				CreateVenueProjectActivity.class);
		// Saving before a project type is picked is refused with a toast, and the screen stays
		// open.
		create.findViewById(R.id.tv_save).performClick();
		Idle.until("the refusal", () -> "请选择项目".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());

		// Basketball, 60 an hour, open from 18 to 20; one court, free today at 18:00.
		create.findViewById(R.id.tv_create_project_type).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_projects)).performItemClick(null, 1, 1);
		((EditText) create.findViewById(R.id.et_create_project_price)).setText("60");
		((EditText) create.findViewById(R.id.et_create_project_time_start)).setText("18");
		((EditText) create.findViewById(R.id.et_create_project_time_end)).setText("20");
		// Confirm hides the keyboard, also when no view has focus.
		create.findViewById(R.id.btn_create_project_yes).performClick();
		// Running the main looper lets the confirm's fragments attach, and the first of them is
		// taken as today's.
		shadowOf(Looper.getMainLooper()).idle();
		View today = create.getSupportFragmentManager().getFragments().get(0).getView();
		// btn_add adds a court; the second child of its row in ll_content opens the dialog that
		// edits that session's status.
		today.findViewById(R.id.btn_add).performClick();
		((ViewGroup) ((ViewGroup) today.findViewById(R.id.ll_content)).getChildAt(0)).getChildAt(1).performClick();
		Dialog cell = ShadowDialog.getLatestDialog();
		cell.findViewById(R.id.tv_session_status).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_free)
				.performClick();
		cell.findViewById(R.id.btnOK).performClick();
		// The save only counts once the screen finishes, and the toast then confirms the creation.
		create.findViewById(R.id.tv_save).performClick();
		Idle.until("the project made", create::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

		// The new project is listed as 篮球, the item at position 1 of the type popup;
		// tv_set_project opens its course editor.
		final VenueCourseActivity course = tapInRow(projects(side, "篮球"), "篮球", R.id.tv_set_project, VenueCourseActivity.class);
		// Saving the course without a price is refused with its own toast.
		course.findViewById(R.id.tv_save).performClick();
		Idle.until("the refusal", () -> "请填写课程价格".equals(ShadowToast.getTextOfLatestToast()));
		App.pickPicture(course, R.id.upload_image);
		CoachProfileTest.typeInDialog(course, R.id.course_price, "55");
		CoachProfileTest.typeInDialog(course, R.id.course_oprice, "70");
		CoachProfileTest.typeInDialog(course, R.id.ll_venue_features, "新开的室内篮球馆");
		CoachProfileTest.typeInDialog(course, R.id.ll_venue_facilities, "1片标准场地");
		CoachProfileTest.typeInDialog(course, R.id.ll_venue_address, "思明区环岛路300号B馆");
		CoachProfileTest.typeSignature(course, R.id.per_sign, "夜场篮球");
		// Items 0 and 3 of the service list are ticked; the reopened editor shows them joined by
		// 、.
		course.findViewById(R.id.ll_venue_service).performClick();
		Dialog services = ShadowDialog.getLatestDialog();
		((ListView) services.findViewById(R.id.lv_service)).performItemClick(null, 0, 0);
		((ListView) services.findViewById(R.id.lv_service)).performItemClick(null, 3, 3);
		services.findViewById(R.id.btnOK).performClick();
		course.findViewById(R.id.tv_save).performClick();
		Idle.until("the course saved", course::isFinishing);

		// Reopening the editor shows what the server stored: the price with its 元/小时 unit, the
		// signature and the one uploaded picture.
		final VenueCourseActivity again = tapInRow(projects(side, "篮球"), "篮球", R.id.tv_set_project, VenueCourseActivity.class);
		Idle.until("the saved course", () -> App.text(again, R.id.tv_venue_service).equals("停车场、器材租借"));
		assertEquals(Arrays.asList("55元/小时", "夜场篮球", "已上传1张"), Arrays.asList(App.text(again, R.id.tv_course_price),
				App.text(again, R.id.tv_per_sign), App.text(again, R.id.tv_upload_image)));

		// On the public page, the course price of 55 shows as the offer price, and 剩余 1 matches
		// the one court made free.
		final VenueInfoActivity page = VenueInfoActivityTest.openVenue(App.launch(), "海湾体育馆");
		final SessionChooseActivity sessions = sessionsToday(page, "篮球", "剩余   1", "优惠价：55元", "新开的室内篮球馆",
				"1片标准场地", "思明区环岛路300号B馆", "停车场", "器材租借");
		// Today's session at 18:00 costs the project's hourly 60, not the course's 55.
		Idle.until("today's free session", () -> App.screen(sessions).containsAll(Arrays.asList("18:00-", "￥60")));
	}

	@Test
	public void aProjectsNewPriceShowsInItsSessionsAndADeletedProjectIsGone() throws Exception {
		CoachSideActivity side = side();
		// The wait is on 乒乓球 because that row is deleted later in this test.
		final VenueProjectListActivity projects = projects(side, "乒乓球");
		final SetVenueProjectActivity set = tapInRow(projects, "羽毛球", R.id.tv_set_price, SetVenueProjectActivity.class);
		EditText price = (EditText) set.findViewById(R.id.et_create_project_price);
		// The stored price comes back formatted with two decimals.
		assertEquals("50.00", price.getText().toString());
		price.setText("45");
		set.findViewById(R.id.btn_create_project_yes).performClick();
		set.findViewById(R.id.tv_save).performClick();
		Idle.until("the project saved", set::isFinishing);

		// Delete opens a dialog, not a screen, so no class is passed and the dialog's positive
		// button confirms.
		tapInRow(projects, "乒乓球", R.id.delete, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle.until("the project deleted", () -> !App.column(list(projects), R.id.tv_name).contains("乒乓球"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Reopening the list from the side confirms that the deletion was kept by the server, not
		// just removed from the adapter.
		assertFalse(App.column(list(projects(side, "羽毛球")), R.id.tv_name).contains("乒乓球"));

		final VenueInfoActivity page = VenueInfoActivityTest.openVenue(App.launch(), "海湾体育馆");
		// The course price stays at 40.00 while the session list takes the new project price of
		// 45, so the two prices are kept apart.
		final SessionChooseActivity sessions = sessionsToday(page, "羽毛球", "优惠价：40.00元");
		assertFalse(App.screen(page).contains("乒乓球"));
		Idle.until("the new price", () -> App.screen(sessions).contains("￥45"));
		assertFalse(App.screen(sessions).contains("￥50.00"));
	}

	@Test
	public void theCourseScreenClosesWhenItsCourseCannotBeLoaded() throws Exception {
		VenueProjectListActivity projects = projects(side(), "羽毛球");
		// With the server stopped, the course editor's load fails; it then shows 加载失败 and
		// finishes.
		server.stop();
		try {
			final VenueCourseActivity course = tapInRow(projects, "羽毛球", R.id.tv_set_project, VenueCourseActivity.class);
			Idle.until("the screen closed", course::isFinishing);
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// The finally block restarts the server on the default port even when an assertion
			// fails, and stores it back in server.
			server = StubServer.start(StubServer.DEFAULT_PORT);
		}
	}
}
