package com.prilavex.beans;

/**
 * One of the user's event orders. Gson fills it from the order list; the field names are the JSON
 * keys.
 */
public class ActivityOrderBean {

	String addtime;
	String enddate;
	String finalprice;
	String orderid;
	String startdate;
	String title;

	public String getAddtime() {
		return addtime;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getFinalprice() {
		return finalprice;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getTitle() {
		return title;
	}

}
