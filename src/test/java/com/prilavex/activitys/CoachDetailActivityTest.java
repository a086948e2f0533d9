/*
 * Exercises a coach's page opened from the home tab. Static helpers log in, open a coach by name
 * from the home list, and read the schedule grid and the review list; the booking and course tests
 * reuse them. The tests check the page's info, photos, schedule, share and paged reviews. They
 * also check that collecting a coach holds across reopenings, and that only a user with a
 * reviewable order may review, his review then listed first.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.picture.ImagePagerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A coach's page from the home tab's coach list: info, course, photos, schedule, share, collect, reviews. */
@RunWith(RobolectricTestRunner.class)
public class CoachDetailActivityTest extends StubServerTestBase {

	/** Taps the row of the home tab's list whose text view id shows name; gives the page it opens. */
	static <T extends android.app.Activity> T openFromHome(MainActivity main, int tab, int id, String name,
			Class<T> page) throws Exception {
		// The tab click swaps its list in later, so the list is fetched again through the Callable
		// on each poll rather than held.
		main.findViewById(tab).performClick();
		// The tab's list, once the tab has swapped it in
		Callable<ListView> list = () -> (ListView) main.findViewById(R.id.ll_content).findViewById(R.id.lv_reverse);
		// The adapter check comes first, so the column is read only once the list has an adapter.
		Idle.until(name, () -> list.call().getAdapter() != null && App.column(list.call(), id).contains(name));
		ListView lv = list.call();
		// If several rows show name, the first one is used.
		int i = App.column(lv, id).indexOf(name);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
		return App.next(main, page);
	}

	static CoachDetailActivity openCoach(MainActivity main, String name) throws Exception {
		return openFromHome(main, R.id.rl_reserve_coah, R.id.tv_coach_name, name, CoachDetailActivity.class);
	}

	/** The home tab, user 13859901001 logged in from the me tab. */
	static MainActivity loggedInHome() throws Exception {
		return loggedInHome("13859901001", "abc12345");
	}

	/** The home tab, the account of mobile logged in from the me tab. */
	static MainActivity loggedInHome(String mobile, String password) throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, mobile, password);
		// Logging in leaves the me tab shown; tab 0 is tapped to go home, and the wait is for the
		// home view's coach entry.
		App.tab(main, 0).performClick();
		Idle.until("the home tab", () -> main.findViewById(R.id.rl_reserve_coah) != null);
		return main;
	}

	/** On the coach's page, his schedule of tomorrow from 9:00 to 11:00. */
	static List<String> tomorrowFrom9(CoachDetailActivity page) {
		// tv_second_day switches the dialog to tomorrow, whose grid from9 then reads.
		ScheduleDialogActivity schedule = App.click(page, R.id.tv_schedule, ScheduleDialogActivity.class);
		schedule.findViewById(R.id.tv_second_day).performClick();
		return from9((GridView) schedule.findViewById(R.id.gv_schedule));
	}

	/** The states of the first three hours (from 9:00) of a schedule's grid. */
	static List<String> from9(GridView grid) {
		List<String> hours = new ArrayList<String>();
		// Only the first three cells are read, the hours 9:00, 10:00 and 11:00.
		for (int i = 0; i < 3; i++) {
			hours.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_state)).getText().toString());
		}
		return hours;
	}

	/** The page's reviews, newest first. */
	static ListView reviews(android.app.Activity page) {
		return App.pulledList(page, R.id.lv_list);
	}

	@Test
	public void coachPageShowsInfoCoursePhotosScheduleShareAndPagedReviews() throws Exception {
		// The coach is free tomorrow at 10:00 (his schedule)
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		// Minutes are set to 0 so the free slot is exactly 10:00; the division to seconds drops
		// only the milliseconds.
		tomorrow.set(Calendar.MINUTE, 0);
		server.user("2").addProperty("c_mytime", tomorrow.getTimeInMillis() / 1000 + "|");
		MainActivity main = App.launch();
		// Runs the region download the launch started, and waits for 厦门's districts, before the
		// page is opened.
		CoachListTest.regions();
		final CoachDetailActivity page = openCoach(main, "李教练");
		Idle.until("the coach and his course", () -> App.screen(page).containsAll(Arrays.asList("李教练", "80.00元/小时",
				"15960201002", "专业羽毛球教练，十年教龄", "福建省-厦门-湖里区", "热身、基本功、实战对抗", "国家二级运动员")));

		ViewGroup photos = (ViewGroup) page.findViewById(R.id.ll_photo_album);
		assertEquals(2, photos.getChildCount());
		// Tapping the second photo should open the pager at index 1 with both URLs. These hold a
		// double slash, as they join the host to a path that starts with one.
		photos.getChildAt(1).performClick();
		Intent pager = shadowOf(page).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(Arrays.asList("http://127.0.0.1:8870//html/uploads/course/1.png", "http://127.0.0.1:8870//html/uploads/course/2.png"),
				pager.getStringArrayListExtra("image_urls"));
		assertEquals(1, pager.getIntExtra("image_index", 0));

		// Only 10:00 is free, from the schedule set at the start of the test.
		assertEquals(Arrays.asList("忙碌", "空闲", "忙碌"), tomorrowFrom9(page));

		page.findViewById(R.id.tv_share).performClick();
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

		final ListView lv = reviews(page);
		// Reviews come ten per page: 10 at first, 12 once scrolling to the end loads the rest.
		Idle.until("the first page of reviews", () -> App.column(lv, R.id.tv_content).size() == 10);
		assertEquals("教得很耐心，进步很快", App.column(lv, R.id.tv_content).get(0));
		App.scrollToEnd(lv);
		Idle.until("the last reviews", () -> App.column(lv, R.id.tv_content).size() == 12);
	}

	@Test
	public void aUserCollectsAndUncollectsACoachKeptOnHisAccount() throws Exception {
		MainActivity main = loggedInHome();
		final CoachDetailActivity page = openCoach(main, "李教练");
		final TextView collect = (TextView) page.findViewById(R.id.tv_collecte);
		Idle.until("not collected", () -> "收藏".equals(collect.getText().toString()));
		collect.performClick();
		Idle.until("collected", () -> "已收藏".equals(collect.getText().toString()));

		// Each reopening builds a new page, so its collect state must come from the account, not
		// from the earlier page.
		final CoachDetailActivity again = openCoach(main, "李教练");
		final TextView collect2 = (TextView) again.findViewById(R.id.tv_collecte);
		Idle.until("still collected", () -> "已收藏".equals(collect2.getText().toString()));
		collect2.performClick();
		Idle.until("not collected", () -> "收藏".equals(collect2.getText().toString()));
		final CoachDetailActivity third = openCoach(main, "李教练");
		final TextView collect3 = (TextView) third.findViewById(R.id.tv_collecte);
		Idle.until("not collected any more", () -> "收藏".equals(collect3.getText().toString()));
	}

	@Test
	public void aUserWithAPaidOrderReviewsTheCoachAndOthersAreRefused() throws Exception {
		MainActivity main = loggedInHome();
		CoachDetailActivity other = openCoach(main, "王教练");
		other.findViewById(R.id.tv_comment).performClick();
		Idle.until("the refusal", () -> "您还没有可评价的订单，不能评价".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal starts no screen.
		assertNull(shadowOf(other).getNextStartedActivity());

		final CoachDetailActivity page = openCoach(main, "李教练");
		page.findViewById(R.id.tv_comment).performClick();
		// The review screen opens only after a reply, so the next intent is peeked while polling,
		// leaving it for App.next to take.
		Idle.until("the review screen", () -> shadowOf(page).peekNextStartedActivity() != null);
		final CommentActivity comment = App.next(page, CommentActivity.class);
		((RatingBar) comment.findViewById(R.id.rb_praise)).setRating(4);
		((EditText) comment.findViewById(R.id.et_comment)).setText("发球练得很扎实");
		comment.findViewById(R.id.tv_submit).performClick();
		Idle.until("the review kept", () -> comment.isFinishing());

		final ListView lv = reviews(openCoach(main, "李教练"));
		Idle.until("the new review first", () -> App.column(lv, R.id.tv_content).size() > 0
				&& "发球练得很扎实".equals(App.column(lv, R.id.tv_content).get(0)));
		assertEquals("小明", App.column(lv, R.id.tv_author).get(0));
		// Still ten on the first page: the new review is the newest and fills the first slot.
		assertTrue(App.column(lv, R.id.tv_content).size() == 10);
	}
}
