package com.prilavex.beans;

/**
 * One withdrawal record. Gson fills it; the field names are the JSON keys.
 */
public class ReflectRecordBean {

	String addtime;
	String amount;
	String balance;

	public String getAddtime() {
		return addtime;
	}

	public String getAmount() {
		return amount;
	}

	public String getBalance() {
		return balance;
	}

}
