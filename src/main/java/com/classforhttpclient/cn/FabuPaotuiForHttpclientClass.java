/*
 * Collects every value of a new order, from description, address and contact to coupon, image,
 * labels, start time and price; the class only stores them, with one setter per field and no
 * getters.
 */
package com.classforhttpclient.cn;

/** Request body of SUBMITXUXIU (publishing an order). */
public class FabuPaotuiForHttpclientClass {
	private String description;
	private String address;
	private String tel;
	private String telName;
	private String announcerId;
	/**
	 * String fields that are never set stay null, unlike the numeric fields below.
	 */
	private String couponId;
	private String imgUrl;
	private String addition;
	private String labels;
	private String number;
	private String startTime;
	/**
	 * The four numeric fields are primitives, so any left unset hold 0, or 0.0 for price, rather
	 * than null.
	 */
	private int demandType;
	private int style;
	private int announcerType;
	/**
	 * A double, so amounts carry binary floating-point rounding; 0.1, for example, is not held
	 * exactly.
	 */
	private double price;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setTelName(String telName) {
		this.telName = telName;
	}

	public void setAnnouncerId(String announcerId) {
		this.announcerId = announcerId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setDemandType(int demandType) {
		this.demandType = demandType;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setAnnouncerType(int announcerType) {
		this.announcerType = announcerType;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
