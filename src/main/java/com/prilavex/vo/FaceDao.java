package com.prilavex.vo;

/**
 * 表情（本地数据库 face 表的一行）
 */
public class FaceDao {

	/** 表情图的文件名，如 "1.png"，文件在外部存储的 ZZT/Face/ 下 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
