// Stand-in for the Easemob chat SDK (not served by any registry): a text message to one account, or a
// file message that came from one.
package com.easemob.chat;

public class EMMessage {

	private final String to;
	private final String text;
	private String from;
	private FileMessageBody body;

	public EMMessage(String to, String text) {
		this.to = to;
		this.text = text;
	}

	/** A file message that came from the account from. */
	public static EMMessage createReceiveMessage(String from, FileMessageBody body) {
		EMMessage message = new EMMessage(null, null);
		message.from = from;
		message.body = body;
		return message;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	/** The file of a file message, null for a text message. */
	public FileMessageBody getBody() {
		return body;
	}
}
