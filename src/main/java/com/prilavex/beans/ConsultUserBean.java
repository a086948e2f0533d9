/*
 * Holds one person entry as six plain strings. A parser sets each field through its setter, and
 * the getters return the values unchanged, so any value that was not set stays null. Nothing here
 * checks one field or derives it from another.
 */
package com.prilavex.beans;

/**
 * A person in the message list, filled by hand from the server's JSON.
 */
public class ConsultUserBean {

	String headimg;
	String message;
	String mobile;
	String nickname;
	String uid;
	String username;

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
