/*
 * Holds an advert's name, id, link url and image; only the image has a getter, so it is the one
 * value read back from this class.
 */
package com.entity.cn;

/** A banner advert on the home page. */
public class AdvancesClass {
	private String adName;
	private String id;
	private String url;
	private String image;

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
