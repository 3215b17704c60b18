/*
 * Plain holder of a charity item's name, title, image string and link url, each with a getter and
 * setter; images is one String, not an array.
 */
package com.entity.cn;

/** A charity (gongyi) item. */
public class GongYiClass {
	private String name;
	private String title;
	private String images;
	private String linkUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
