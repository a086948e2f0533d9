package com.prilavex.beans;

import android.graphics.Bitmap;

/**
 * One banner picture: a bitmap of the app's own, or the server path in {@code imgsrc}, and the
 * page a tap opens.
 */
public class BannerBean {

	Bitmap imgbm;
	public String imgsrc;
	String linkhref;

	public Bitmap getImgbm() {
		return imgbm;
	}

	public void setImgbm(Bitmap imgbm) {
		this.imgbm = imgbm;
	}

	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}

	public String getLinkhref() {
		return linkhref;
	}

	public void setLinkhref(String linkhref) {
		this.linkhref = linkhref;
	}

}
