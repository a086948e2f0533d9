/*
 * Holds ten strings: title, post_addtime, headimg, nickname, and a content and nickname pair under
 * both the reply_ and second_ prefixes. A parser sets each field through its setter, and the
 * getters return values unchanged, so anything not set stays null.
 */
package com.prilavex.beans;

/**
 * One of the user's replies to a post, filled by hand from the server's JSON.
 */
public class MyCommentsBean {

	String headimg;
	String id;
	String nickname;
	/**
	 * post_addtime is kept as the received text; nothing here formats or compares it.
	 */
	String post_addtime;
	String reply_content;
	String reply_nickname;
	/**
	 * id and replyid can be set, but no getter here returns them.
	 */
	String replyid;
	String second_content;
	String second_nickname;
	String title;

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPost_addtime() {
		return post_addtime;
	}

	public void setPost_addtime(String post_addtime) {
		this.post_addtime = post_addtime;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public String getReply_nickname() {
		return reply_nickname;
	}

	public void setReply_nickname(String reply_nickname) {
		this.reply_nickname = reply_nickname;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}

	public String getSecond_content() {
		return second_content;
	}

	public void setSecond_content(String second_content) {
		this.second_content = second_content;
	}

	public String getSecond_nickname() {
		return second_nickname;
	}

	public void setSecond_nickname(String second_nickname) {
		this.second_nickname = second_nickname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
