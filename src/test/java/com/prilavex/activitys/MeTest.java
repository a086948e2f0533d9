/*
 * Drives the me tab's screens for a logged-in user or coach: points, notifications, messages and
 * chat. open launches main, logs in and taps one entry; tab clicks a page indicator's tab and
 * returns the fragment the pager's adapter gives for that position. The chat tests import a
 * received file message through EMChatManager before opening the conversation, so it is the last
 * chat row, then tap it and wait for ShowNormalFileActivity to finish. Downloaded files live under
 * PathInfo.SDPATH plus the whole-file sub-path, which the assertions read back.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.constants.Constants;
import com.prilavex.utils.PathInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The me tab's points, notifications, messages and chat with a file message. */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends StubServerTestBase {

	/**
	 * Inflates a new row for position; in the pulled lists here position 0 is a header, so data
	 * rows start at 1.
	 */
	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The page at position of the tabbed screen, after a tap on its tab. */
	static Fragment tab(Activity screen, int strip, int position) {
		((ViewGroup) ((ViewGroup) screen.findViewById(strip)).getChildAt(0)).getChildAt(position).performClick();
		// The tab click moves the pager; the fragment then comes from the adapter's getItem for
		// the same position.
		return ((FragmentStatePagerAdapter) ((ViewPager) screen.findViewById(R.id.tabpager)).getAdapter()).getItem(position);
	}

	/** The app started, logged in as mobile: the me tab's entry id, opened. */
	private static <T extends Activity> T open(String mobile, String password, int id, Class<T> cls) throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, mobile, password);
		// Logging in first lets the entry open its screen instead of log-in.
		return App.click(main, id, cls);
	}

	@Test
	public void pointsArePagedAndTheExchangeAndRulesPagesShown() throws Exception {
		MyPointActivity points = open("13859901001", "abc12345", R.id.tv_mine_points, MyPointActivity.class);
		final ListView list = App.pulledList(points.getWindow().getDecorView(), R.id.lv_list);
		// The header, 10 rows and the footer; the newest first.
		Idle.until("the first page", () -> list.getAdapter().getCount() == 12);
		// Newest first: row 1 is the latest entry, 10 points for sharing.
		assertEquals("分享获得", rowText(list, 1, R.id.tv_type));
		assertEquals("10积分", rowText(list, 1, R.id.tv_points));
		// Scrolling to 11, the footer, loads the next page: 2 more rows, 14 in all, the oldest
		// being registration's 100 points.
		App.scroll(list, 11);
		Idle.until("the second page", () -> list.getAdapter().getCount() == 14);
		assertEquals("注册获得", rowText(list, 12, R.id.tv_type));
		assertEquals("100积分", rowText(list, 12, R.id.tv_points));

		// Tab 1 is the exchange page; tab 2, the rules page, loads its title asynchronously, so it
		// is waited for.
		View exchange = tab(points, R.id.voucher_chiTabPageIndicator, 1).getView();
		assertEquals("积分商城即将上线", ((TextView) exchange.findViewById(R.id.tv_content)).getText().toString());
		final View rules = tab(points, R.id.voucher_chiTabPageIndicator, 2).getView();
		Idle.until("the rules", () -> "积分规则说明".equals(((TextView) rules.findViewById(R.id.tv_title)).getText().toString()));
	}

	@Test
	public void theRulesPageShowsAgainWhenThePointsScreenIsRecreated() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "13859901001", "abc12345");
		main.findViewById(R.id.tv_mine_points).performClick();
		final ActivityController<MyPointActivity> points = Robolectric.buildActivity(MyPointActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		tab(points.get(), R.id.voucher_chiTabPageIndicator, 2);
		Idle.until("the rules", () -> App.screen(points.get()).contains("积分规则说明"));
		// recreate rebuilds the activity as on a configuration change, and points.get() then
		// returns the new instance, which must show the rules again.
		points.recreate();
		Idle.until("the rules again", () -> App.screen(points.get()).contains("积分规则说明"));
	}

	@Test
	public void closedPushesStayClosedWhenReopened() throws Exception {
		NotificationActivity notifications = open("13859901001", "abc12345", R.id.tv_mine_notification,
				NotificationActivity.class);
		final ListView list = App.pulledList(notifications.getWindow().getDecorView(), R.id.plv_notification);
		// 3 notifications plus the header and footer.
		Idle.until("the notifications", () -> list.getAdapter().getCount() == 3 + 2);
		assertEquals("周末羽毛球活动开始报名", rowText(list, 1, R.id.tv_notify));

		notifications.findViewById(R.id.tv_clear).performClick();
		// Clearing leaves only the 2 extra rows.
		Idle.until("the notifications closed", () -> list.getAdapter().getCount() == 2);
		notifications.finish();
		// Reopened from the same intent; the count is read only once the footer is empty, after
		// the reply, and staying at 2 shows the cleared notifications are not sent again.
		final ListView reopened = App.pulledList(Robolectric.buildActivity(NotificationActivity.class, notifications.getIntent())
				.setup().get().getWindow().getDecorView(), R.id.plv_notification);
		Idle.until("the reply", () -> App.footer(reopened).isEmpty());
		assertEquals(2, reopened.getAdapter().getCount());
	}

	/** A file message from the account, of the file at the server's path, to be kept as name. */
	private static void fileCameFrom(String account, String path, String name) {
		// Local path the file is saved to and later read back from.
		String local = PathInfo.SDPATH + PathInfo.getWholeFileSubPath() + name;
		// Imported as received from account, with the remote URL built from Constants.HTTP_HOST
		// and path.
		EMChatManager.getInstance().importMessage(EMMessage.createReceiveMessage(account,
				new FileMessageBody(Constants.HTTP_HOST + path, local, "")));
	}

	/** Taps the last message of chat, a file message: the file's screen, once it has ended. */
	private static ShowNormalFileActivity openLastFile(ChatActivity chat) throws Exception {
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat);
		// The imported file message is the newest, so it is the last row.
		int last = messages.getAdapter().getCount() - 1;
		messages.performItemClick(null, last, last);
		final ShowNormalFileActivity file = App.next(chat, ShowNormalFileActivity.class);
		// The file screen finishes whether the download succeeds or fails; both callers wait for
		// that.
		Idle.until("the file's download", () -> file.isFinishing());
		return file;
	}

	@Test
	public void aCoachChatsWithAStudentAndOpensTheFileTheStudentSent() throws Exception {
		MyMessageActivity messages = open("15960201002", "coach2024", R.id.tv_mine_message, MyMessageActivity.class);
		final ListView students = App.pulledList(tab(messages, R.id.msg_chiTabPageIndicator, 1).getView(), R.id.lv_msg);
		// Tab 1 lists the coach's students: 3 rows, the student at position 1.
		Idle.until("the students", () -> students.getAdapter().getCount() == 3);
		assertEquals("小明", rowText(students, 1, R.id.tv_name));

		// The sender is the student's chat account, seeded as zzt before the mobile; importing
		// before the chat opens puts the message in its list.
		fileCameFrom("zzt13859901001", "html/uploads/chat/plan.txt", "plan.txt");
		students.getAdapter().getView(1, null, students).performClick();
		ChatActivity chat = App.next(messages, ChatActivity.class);
		ListView chatList = (ListView) chat.findViewById(R.id.lv_chat);
		// A file message shows as its label followed by the file name.
		assertEquals("[文件] plan.txt", rowText(chatList, chatList.getAdapter().getCount() - 1, R.id.tv_chat_content));

		// A successful download starts a VIEW intent for the local file's Uri, and the saved file
		// holds the server's content.
		Intent opened = shadowOf(openLastFile(chat)).getNextStartedActivity();
		File file = new File(PathInfo.SDPATH + PathInfo.getWholeFileSubPath() + "plan.txt");
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.fromFile(file), opened.getData());
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("周一 羽毛球步法练习"));

		// The message settings, kept when reopened.
		MessageSettingActivity setting = App.click(messages, R.id.tv_msg_setting, MessageSettingActivity.class);
		// Toggling the voice row turns voice off; reopening shows it off while vibration stays on.
		setting.findViewById(R.id.ll_voice).performClick();
		setting.finish();
		setting = App.click(messages, R.id.tv_msg_setting, MessageSettingActivity.class);
		assertFalse(((CheckBox) setting.findViewById(R.id.cb_voice)).isChecked());
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_vibration)).isChecked());
	}

	/** A user's messages list the coaches the user consulted; a file from one that can't be downloaded is not opened. */
	@Test
	public void aFileThatCannotBeDownloadedIsNotOpened() throws Exception {
		MyMessageActivity messages = open("13859901001", "abc12345", R.id.tv_mine_message, MyMessageActivity.class);
		// For a user the consulted coaches are on the screen itself, not on a tab: 3 rows, the
		// coach at position 1.
		final ListView coaches = App.pulledList(messages.getWindow().getDecorView(), R.id.lv_msg);
		Idle.until("the coaches", () -> coaches.getAdapter().getCount() == 3);
		assertEquals("李教练", rowText(coaches, 1, R.id.tv_name));
		// This file cannot be downloaded, so the screen starts nothing, shows the failure toast
		// and leaves no file behind.
		fileCameFrom("zzt15960201002", "html/uploads/chat/gone.txt", "gone.txt");
		coaches.getAdapter().getView(1, null, coaches).performClick();

		ShowNormalFileActivity file = openLastFile(App.next(messages, ChatActivity.class));
		assertNull(shadowOf(file).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("文件下载失败："));
		assertFalse(new File(PathInfo.SDPATH + PathInfo.getWholeFileSubPath() + "gone.txt").exists());
	}
}
