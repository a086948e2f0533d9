package com.prilavex.beans;

/**
 * The course details of a coach or a venue. Gson fills the coach's; the venue screen fills it by
 * hand. The field names are the JSON keys.
 */
public class CourseBean {

	String area;
	String c_advantage;
	String c_course;
	String city;
	String imgs;
	String oprice;
	String p_address;
	String p_facilities;
	String p_feature;
	String price;
	String province;
	String signature;

	public String getArea() {
		return area;
	}

	public String getC_advantage() {
		return c_advantage;
	}

	public String getC_course() {
		return c_course;
	}

	public String getCity() {
		return city;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public void setOprice(String oprice) {
		this.oprice = oprice;
	}

	public String getP_address() {
		return p_address;
	}

	public void setP_address(String p_address) {
		this.p_address = p_address;
	}

	public String getP_facilities() {
		return p_facilities;
	}

	public void setP_facilities(String p_facilities) {
		this.p_facilities = p_facilities;
	}

	public String getP_feature() {
		return p_feature;
	}

	public void setP_feature(String p_feature) {
		this.p_feature = p_feature;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvince() {
		return province;
	}

	public String getSignature() {
		return signature;
	}

}
