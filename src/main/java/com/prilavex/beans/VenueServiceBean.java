package com.prilavex.beans;

/**
 * A service a venue offers. Gson fills it; the field names are the JSON keys.
 */
public class VenueServiceBean {

	String id;
	String img;
	String name;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

}
