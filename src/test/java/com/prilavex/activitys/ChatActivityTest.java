/*
 * Takes a coach from his customer list into a chat and sends a message. The preferences are set to
 * coach uid 2 before the message screen starts. The customer row's intent is replayed into
 * ChatActivity. A second ChatActivity built from the same intent then shows whether the message
 * outlives the first screen.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends StubServerTestBase {

	/** The text of the last row of the chat's message list. */
	private static String lastMessage(ChatActivity chat) {
		// Builds the last row through the adapter rather than reading a laid-out child, so it
		// works before the list is drawn. With an empty adapter, last would be -1.
		ListView list = (ListView) chat.findViewById(R.id.lv_chat);
		int last = list.getAdapter().getCount() - 1;
		return ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.tv_chat_content)).getText().toString();
	}

	@Test
	public void coachChatsWithAConsultingUserFromTheCustomerList() throws Exception {
		// Both values are written before setupActivity, so they are in place when the screen first
		// starts.
		SharedPreUtils.putString("uid", "2");
		SharedPreUtils.putString("type", "c");
		MyMessageActivity messages = Robolectric.setupActivity(MyMessageActivity.class);
		// Tab 0 (my customers): the header, the consulting user 小明 and the loading footer.
		final ListView customers = App.pulledList(messages, R.id.lv_msg);
		Idle.until("the customer list", () -> customers.getAdapter().getCount() == 3);
		// Row 1 is the customer, because row 0 is the header and row 2 the footer, as counted
		// above.
		customers.getAdapter().getView(1, null, customers).performClick();

		Intent intent = shadowOf(messages).getNextStartedActivity();
		assertEquals("zzt13859901001", intent.getStringExtra("account"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("小明", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		((EditText) chat.findViewById(R.id.et_content)).setText("明天下午三点可以上课吗？");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("明天下午三点可以上课吗？", lastMessage(chat));
		assertEquals("", ((EditText) chat.findViewById(R.id.et_content)).getText().toString());

		// Reopened, the conversation still holds the message.
		chat.finish();
		// The first chat is finished and a fresh one built from the same intent, so the message
		// must come back from kept state, not from the old screen's views.
		assertEquals("明天下午三点可以上课吗？", lastMessage(Robolectric.buildActivity(ChatActivity.class, intent).setup().get()));
	}
}
