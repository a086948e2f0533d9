package com.prilavex.beans;

/**
 * A comment on a coach or a venue. Gson fills it; the field names are the JSON keys.
 */
public class CourseCommentBean {

	String addtime;
	String center;
	String fw_koubei;
	String headimg;
	String nickname;

	public String getAddtime() {
		return addtime;
	}

	public String getCenter() {
		return center;
	}

	public String getFw_koubei() {
		return fw_koubei;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getNickname() {
		return nickname;
	}

}
