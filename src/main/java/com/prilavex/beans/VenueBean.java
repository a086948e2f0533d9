package com.prilavex.beans;

import java.io.Serializable;

/**
 * A venue as the server lists it. Gson fills it; the field names are the JSON keys. Serializable,
 * since a list of them travels in an Intent.
 */
public class VenueBean implements Serializable {

	String address;
	String area;
	String city;
	String cp_contactphone;
	String cp_ordernum;
	String cp_praisestar;
	String headimg;
	String id;
	String lat;
	String lng;
	String mobile;
	String nickname;
	String oprice;
	String price;
	String status;

	public String getAddress() {
		return address;
	}

	public String getArea() {
		return area;
	}

	public String getCity() {
		return city;
	}

	public String getCp_contactphone() {
		return cp_contactphone;
	}

	public String getCp_ordernum() {
		return cp_ordernum;
	}

	public String getCp_praisestar() {
		return cp_praisestar;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getId() {
		return id;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOprice() {
		return oprice;
	}

	public String getPrice() {
		return price;
	}

	public String getStatus() {
		return status;
	}

}
