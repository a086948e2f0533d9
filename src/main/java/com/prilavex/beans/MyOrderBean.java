package com.prilavex.beans;

/**
 * One order in the order lists. Gson fills it; the field names are the JSON keys.
 */
public class MyOrderBean {

	String addtime;
	String duration;
	String mobile;
	String nickname;
	String orderid;
	String projectname;
	String status;
	String total;
	String type;
	String uid;

	public String getAddtime() {
		return addtime;
	}

	public String getDuration() {
		return duration;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getProjectname() {
		return projectname;
	}

	public String getStatus() {
		return status;
	}

	public String getTotal() {
		return total;
	}

	public String getType() {
		return type;
	}

	public String getUid() {
		return uid;
	}

}
