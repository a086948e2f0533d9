/*
 * Holds one sport project row. id is an int that numbers local rows, while projectId is the
 * server's own String id, so lookups must use the right one of the two.
 */
package com.prilavex.vo;

/**
 * 运动项目（本地数据库 sport_project 表的一行）
 */
public class SprortProject {

	/** 本地序号，从 1 起，按服务器返回的顺序 */
	private int id;
	/** 服务器上的项目 id */
	private String projectId;
	/** 项目名 */
	private String projectName;
	/** 项目图片，相对路径，接在 HTTP_HOST 之后 */
	private String projectImg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectImg() {
		return projectImg;
	}

	public void setProjectImg(String projectImg) {
		this.projectImg = projectImg;
	}
}
