/*
 * Holds one city row as unchecked Strings, with province_id naming the province it belongs to.
 * Setters store values as given, without validation or trimming.
 */
package com.prilavex.vo;

/**
 * 市（本地数据库 city 表的一行）
 */
public class CityDao {

	/** 市 id */
	private String city_id;
	/** 市名 */
	private String city;
	/** 所属省 id */
	private String province_id;

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}
}
