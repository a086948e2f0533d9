/*
 * Opens the notification list as the seeded user, taps one notification and builds the detail
 * screen from the intent the list started. The screen's title, text and date are then compared
 * with the stub server's record. The log-in is faked by writing uid to the shared preferences
 * before the list starts.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A notification of the list opens on NotificationDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDetailActivityTest extends StubServerTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aTappedNotificationShowsItsTitleDateAndText() throws Exception {
		// The seeded user logged in
		SharedPreUtils.putString("uid", "1");

		NotificationActivity list = Robolectric.setupActivity(NotificationActivity.class);
		ListView lv = App.pulledList(list, R.id.plv_notification);
		// the user's three notifications, between the pull header and the loading footer
		Idle.until("the user's notifications", () -> lv.getCount() == 5);

		// The pull header sits at position 0, so position 2 is the user's second notification.
		lv.performItemClick(null, 2, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		// The started intent is only recorded, so the detail screen is built from it and set up to
		// run its lifecycle.
		NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, started)
				.setup().get();

		assertEquals("您的教练预约已确认", text(detail, R.id.tv_notify));
		assertEquals("李教练已确认您 1 月 8 日 10:00 的羽毛球课程，请准时到场。", text(detail, R.id.tv_content));
		// The date is formatted with the app's own formatter, so the expected text matches the
		// format and time zone the app uses.
		assertEquals(DateTimeUtil.formatDateDT(1736200000000L), text(detail, R.id.tv_date));
	}
}
