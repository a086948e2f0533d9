/*
 * Holds one reply to a post as fourteen strings, including a reply-prefixed group (content, id,
 * nickname, storey) for another reply. A parser sets each field, and the getters return the values
 * unchanged.
 */
package com.prilavex.beans;

/**
 * A reply to a post, filled by hand from the server's JSON.
 */
public class PostReplyBean {

	String addtime;
	String content;
	String headimg;
	String id;
	String nickname;
	String postid;
	String replyContent;
	String replyId;
	String replyNickname;
	String replyStorey;
	String status;
	/**
	 * storey stays text and is not parsed into a number here, so any ordering by it is left to
	 * callers.
	 */
	String storey;
	/**
	 * postid, replyId, replyStorey, status, uid and username can be set, but no getter here
	 * returns them.
	 */
	String uid;
	String username;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getId() {
		return id;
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

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getReplyNickname() {
		return replyNickname;
	}

	public void setReplyNickname(String replyNickname) {
		this.replyNickname = replyNickname;
	}

	public void setReplyStorey(String replyStorey) {
		this.replyStorey = replyStorey;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStorey() {
		return storey;
	}

	public void setStorey(String storey) {
		this.storey = storey;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
