/*
 * Shows one chat conversation and sends text into it through the EMChatManager singleton. onCreate
 * looks up the conversation by account and builds the list. refreshMessages then puts the
 * conversation's messages into messageList, which ChatAdapter reads on every call. Sending is
 * asynchronous, and its callbacks switch to the UI thread with runOnUiThread before touching
 * views.
 */
package com.prilavex.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.prilavex.R;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面
 * The conversation with the chat account in extra "account" ("zzt" + mobile); the title shows
 * extra "nickName". A file message shows its file's name; a tap opens ShowNormalFileActivity.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private String account;
	private EMConversation conversation;
	/**
	 * Starts as an empty list so the adapter has something to count if it is asked before
	 * refreshMessages replaces it.
	 */
	private List<EMMessage> messageList = new ArrayList<EMMessage>();
	private EditText et_content;
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		conversation = EMChatManager.getInstance().getConversation(account);
		initUI(intent.getStringExtra("nickName"));
		// Must come after initUI, because refreshMessages notifies the adapter that initUI
		// creates.
		refreshMessages();
	}

	private void initUI(String nickName) {
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(nickName);
		ListView lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.btn_send).setOnClickListener(this);
		adapter = new ChatAdapter();
		lv_chat.setAdapter(adapter);
		lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null body marks a plain text message, so tapping text does nothing. Only file
				// messages open the viewer, with their body passed as the extra "msgbody".
				FileMessageBody body = messageList.get(position).getBody();
				if (body != null) {
					startActivity(new Intent(ChatActivity.this, ShowNormalFileActivity.class).putExtra("msgbody", body));
				}
			}
		});
	}

	/** Shows the conversation's messages; the list keeps the newest in view at the bottom. */
	private void refreshMessages() {
		// Replaces the field instead of filling the old list; the adapter always reads the field,
		// so it sees the new list.
		messageList = conversation.getAllMessages();
		adapter.notifyDataSetChanged();
	}

	private void sendText() {
		String content = et_content.getText().toString().trim();
		// Input made only of spaces trims to empty and is ignored without a message.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMChatManager.getInstance().sendMessage(new EMMessage(account, content), new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The input is cleared only on success, so after a failed send the text
						// stays in the box for another try.
						et_content.setText("");
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UIHelper.getInstance(ChatActivity.this).ToastUtil(R.string.chat_send_fail);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_send:
			sendText();
			break;
		}
	}

	class ChatAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_chat_text, parent, false);
			}
			// Text messages show their text. File messages show the chat_file string filled with
			// the last path segment of the local file: a local URL ending in /files/report.pdf
			// shows report.pdf.
			EMMessage message = messageList.get(position);
			((TextView) convertView.findViewById(R.id.tv_chat_content)).setText(message.getBody() == null ? message.getText()
					: getString(R.string.chat_file, new File(message.getBody().getLocalUrl()).getName()));
			return convertView;
		}
	}
}
