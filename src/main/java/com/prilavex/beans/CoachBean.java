/*
 * Read-only holder of one listed coach or venue. It has no setters, so its fields get values only
 * by reflection or from code in this package, and a key missing from the JSON leaves its field
 * null. Every field, including coordinates, prices and counts, is a String.
 */
package com.prilavex.beans;

/**
 * A coach (or, in some lists, a venue) as the server lists it. Gson fills it; the field names are
 * the JSON keys.
 */
public class CoachBean {

	String area;
	String c_authentication;
	String c_myproject;
	String c_mytime;
	String cp_contactphone;
	String cp_ordernum;
	String cp_praisestar;
	String headimg;
	String id;
	/**
	 * lat and lng are text, so a caller that places the coach on a map has to parse them and cope
	 * with null or empty values.
	 */
	String lat;
	String lng;
	String m_signature;
	String mobile;
	String nickname;
	String oprice;
	String price;
	String sex;
	String status;
	String type;

	public String getArea() {
		return area;
	}

	public String getC_authentication() {
		return c_authentication;
	}

	public String getC_myproject() {
		return c_myproject;
	}

	public String getC_mytime() {
		return c_mytime;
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

	public String getM_signature() {
		return m_signature;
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

	public String getSex() {
		return sex;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

}
