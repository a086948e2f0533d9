// Stand-in for the Easemob chat SDK (not served by any registry): a text message to one account.
package com.easemob.chat;

public class EMMessage {

	private final String to;
	private final String text;

	public EMMessage(String to, String text) {
		this.to = to;
		this.text = text;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
