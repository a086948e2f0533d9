/*
 * Holds one district row as unchecked Strings. Each setter stores its argument as given, nulls
 * included, and city_id ties the row to its city.
 */
package com.prilavex.vo;

/**
 * 区（本地数据库 area 表的一行）
 */
public class AreaDao {

	/** 区 id */
	private String area_id;
	/** 区名 */
	private String area;
	/** 所属市 id */
	private String city_id;

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
}
