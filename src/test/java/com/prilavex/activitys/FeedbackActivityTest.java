/*
 * Checks that feedback sent from the screen the about page opens is stored by the server with the
 * user's uid, the text and type 1.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends StubServerTestBase {

	@Test
	public void aboutPageSendsFeedbackThatTheServerKeeps() throws Exception {
		// Log-in state is written straight to shared preferences, so no log-in request runs and
		// the feedback carries uid 1.
		SharedPreUtils.putBoolean("hasLogined", true);
		SharedPreUtils.putString("uid", "1");
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.tv_feedback).performClick();

		// The tap only records the intent; building the feedback screen from it gives it the same
		// extras.
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加游泳教练");
		feedback.findViewById(R.id.tv_submit).performClick();
		// The screen finishes once the send completes.
		Idle.until("the feedback to be sent", feedback::isFinishing);

		assertEquals(1, server.feedbacks().size());
		JsonObject f = server.feedbacks().get(0).getAsJsonObject();
		assertEquals("1", f.get("uid").getAsString());
		assertEquals("希望增加游泳教练", f.get("info").getAsString());
		// Type 1 marks this screen's feedback; the complaint dialog in MainActivityTest sends type
		// 2.
		assertEquals("1", f.get("type").getAsString());
	}
}
