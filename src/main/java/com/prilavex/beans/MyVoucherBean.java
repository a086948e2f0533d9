package com.prilavex.beans;

/**
 * One of the user's own vouchers. Gson fills it; the field names are the JSON keys.
 */
public class MyVoucherBean {

	String city;
	String enddate;
	String maxprice;
	String message;
	String minprice;
	String sites;
	String startdate;
	String type;

	public String getCity() {
		return city;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getMaxprice() {
		return maxprice;
	}

	public String getMessage() {
		return message;
	}

	public String getMinprice() {
		return minprice;
	}

	public String getSites() {
		return sites;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getType() {
		return type;
	}

}
