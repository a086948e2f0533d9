/*
 * Mutable holder of one community post: fields are written either by setters or by reflection, and
 * screens read them through getters. Every field is a String except images, which is a String
 * array; no value is parsed, so times and counts stay as received.
 */
package com.prilavex.beans;

/**
 * A community post. Gson fills the collected posts; the other lists fill it by hand. The field
 * names are the JSON keys.
 */
public class PostBean {

	String addtime;
	String cityid;
	String collnum;
	String content;
	String headimg;
	String id;
	/**
	 * setImages stores and getImages returns the same array, not a copy, so changing an element
	 * through either one changes this post.
	 */
	String[] images;
	/**
	 * isprime, moduleid, cityid, provinceid, status, updatetime, username and voice can be set,
	 * but no getter here returns them.
	 */
	String isprime;
	String moduleid;
	String nickname;
	/**
	 * postid has no setter, so a post filled by hand leaves it null unless code in this package
	 * assigns it; reflection-based filling can set it.
	 */
	String postid;
	String provinceid;
	/**
	 * replynum, collnum and shownum are text; a screen that changes a count must parse it, adjust
	 * it and set it back.
	 */
	String replynum;
	String shownum;
	String status;
	String title;
	String uid;
	String updatetime;
	String username;
	String voice;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCollnum() {
		return collnum;
	}

	public void setCollnum(String collnum) {
		this.collnum = collnum;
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

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setIsprime(String isprime) {
		this.isprime = isprime;
	}

	public void setModuleid(String moduleid) {
		this.moduleid = moduleid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPostid() {
		return postid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getReplynum() {
		return replynum;
	}

	public void setReplynum(String replynum) {
		this.replynum = replynum;
	}

	public String getShownum() {
		return shownum;
	}

	public void setShownum(String shownum) {
		this.shownum = shownum;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

}
