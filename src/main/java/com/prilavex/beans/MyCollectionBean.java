package com.prilavex.beans;

/**
 * A coach or venue the user has collected. Gson fills it; the field names are the JSON keys.
 */
public class MyCollectionBean {

	String addtime;
	String area;
	String cuid;
	String headimg;
	String id;
	String nickname;
	String oprice;
	String price;

	public String getAddtime() {
		return addtime;
	}

	public String getArea() {
		return area;
	}

	public String getCuid() {
		return cuid;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOprice() {
		return oprice;
	}

	public String getPrice() {
		return price;
	}

}
