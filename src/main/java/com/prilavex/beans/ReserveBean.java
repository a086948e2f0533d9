package com.prilavex.beans;

/**
 * One of the user's coach or venue reservations. Gson fills it; the field names are the JSON keys.
 */
public class ReserveBean {

	String addtime;
	String cp_id;
	String finalprice;
	String mobile;
	String nickname;
	OrderInfo orderinfo;
	String project;
	String status;
	String uid;

	public String getAddtime() {
		return addtime;
	}

	public String getCp_id() {
		return cp_id;
	}

	public String getFinalprice() {
		return finalprice;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public OrderInfo getOrderinfo() {
		return orderinfo;
	}

	public String getProject() {
		return project;
	}

	public String getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

}
