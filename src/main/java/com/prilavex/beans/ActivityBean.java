/*
 * Holds one event as plain strings: a parser calls each setter, and the getters return the values
 * unchanged, with no parsing or checks. cityid, href and status can be set, but no getter returns
 * them.
 */
package com.prilavex.beans;

/**
 * An event in the events list, filled by hand from the server's JSON.
 */
public class ActivityBean {

	String cityid;
	String enddate;
	String href;
	String id;
	String images;
	String lnnum;
	/**
	 * startdate and enddate stay as the server's text; nothing here parses them or checks their
	 * order.
	 */
	String startdate;
	String status;
	String title;

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getLnnum() {
		return lnnum;
	}

	public void setLnnum(String lnnum) {
		this.lnnum = lnnum;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
