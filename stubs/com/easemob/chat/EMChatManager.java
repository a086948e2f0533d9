// Stand-in for the Easemob chat SDK (not served by any registry). No chat service can be reached
// from here: accounts and log-in are kept on this device (log-in always succeeds locally), a message
// sent stays in the conversation with its account on this device, one that came in is put there by
// importMessage, and a file download fetches the URL over HTTP.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final Set<String> accounts = new HashSet<String>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String account, String pwd) {
		accounts.add(account);
	}

	public void login(String account, String pwd, EMCallBack callback) {
		synchronized (this) {
			currentUser = account;
			accounts.add(account);
		}
		for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners)) {
			listener.onConnected();
		}
		callback.onSuccess();
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void loadAllConversations() {
	}

	/** The conversation with account, empty at first. */
	public synchronized EMConversation getConversation(String account) {
		EMConversation conversation = conversations.get(account);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(account, conversation);
		}
		return conversation;
	}

	/** Keeps the message in the conversation with its receiver and answers success. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		getConversation(message.getTo()).addMessage(message);
		callback.onSuccess();
	}

	/**
	 * Keeps a message that came from another account in the conversation with it, as the chat service
	 * delivers one (there is none here: the runs of the app put them in).
	 */
	public void importMessage(EMMessage message) {
		getConversation(message.getFrom()).addMessage(message);
	}

	/** Fetches remoteUrl into localPath on a worker thread, sending the headers given. */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
					if (connection.getResponseCode() / 100 != 2) {
						callback.onError(connection.getResponseCode(), connection.getResponseMessage());
						return;
					}
					int length = connection.getContentLength();
					File file = new File(localPath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						done += read;
						if (length > 0) {
							callback.onProgress((int) (done * 100 / length), null);
						}
					}
					out.close();
					in.close();
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.getMessage());
				}
			}
		}).start();
	}
}
