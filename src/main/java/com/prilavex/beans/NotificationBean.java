package com.prilavex.beans;

/**
 * A notification. Gson fills it; the field names are the JSON keys.
 */
public class NotificationBean {

	String alert;
	String id;
	String is_show;
	String pushtime;
	String title;

	public String getAlert() {
		return alert;
	}

	public String getId() {
		return id;
	}

	public String getIs_show() {
		return is_show;
	}

	public String getPushtime() {
		return pushtime;
	}

	public String getTitle() {
		return title;
	}

}
