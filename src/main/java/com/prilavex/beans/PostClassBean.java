/*
 * Holds one community module as plain strings (id, pid, name, info, img, status), set one by one
 * by a parser. status has a setter but no getter, and any field left unset stays null.
 */
package com.prilavex.beans;

/**
 * A community module (post class), filled by hand from the server's JSON.
 */
public class PostClassBean {

	String id;
	String img;
	String info;
	String name;
	String pid;
	String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
