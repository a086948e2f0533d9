/*
 * Holds one province row, the top of the chain that cities and districts reference by id.
 */
package com.prilavex.vo;

/**
 * 省（本地数据库 province 表的一行）
 */
public class ProvinceDao {

	/** 省 id */
	private String province_id;
	/** 省名 */
	private String province;

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
