package com.prilavex.beans;

/**
 * The booking details of an order (hours, or one venue court and time). Gson fills it; the field
 * names are the JSON keys.
 */
public class OrderInfo {

	String duration;
	String p_endtime;
	String p_number;
	String p_starttime;
	String price;

	public String getDuration() {
		return duration;
	}

	public String getP_endtime() {
		return p_endtime;
	}

	public String getP_number() {
		return p_number;
	}

	public String getP_starttime() {
		return p_starttime;
	}

	public String getPrice() {
		return price;
	}

}
