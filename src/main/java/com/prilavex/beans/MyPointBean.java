package com.prilavex.beans;

/**
 * One entry of the user's points record. Gson fills it; the field names are the JSON keys.
 */
public class MyPointBean {

	String number;
	String type;

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

}
