package com.prilavex.beans;

/**
 * A voucher that can be received or used. Gson fills it; the field names are the JSON keys.
 */
public class VoucherBean {

	String city;
	String enddate;
	String id;
	String maxprice;
	String message;
	String minprice;
	String record;
	String sites;
	String startdate;
	String sum;

	public String getCity() {
		return city;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getId() {
		return id;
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

	public String getRecord() {
		return record;
	}

	public String getSites() {
		return sites;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getSum() {
		return sum;
	}

}
