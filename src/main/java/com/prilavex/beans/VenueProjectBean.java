package com.prilavex.beans;

import java.io.Serializable;

/**
 * A sport project of a venue, with its courts, opening hours and price grid. Gson fills it; the
 * field names are the JSON keys. Serializable, since it travels in an Intent.
 */
public class VenueProjectBean implements Serializable {

	String field;
	String id;
	String img;
	String open_time1;
	String open_time2;
	String oprice;
	String pid;
	String price;
	String uid;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getOpen_time1() {
		return open_time1;
	}

	public String getOpen_time2() {
		return open_time2;
	}

	public String getOprice() {
		return oprice;
	}

	public void setOprice(String oprice) {
		this.oprice = oprice;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPrice() {
		return price;
	}

	public String getUid() {
		return uid;
	}

}
