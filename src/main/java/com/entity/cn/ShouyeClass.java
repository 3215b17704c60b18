/*
 * Holds every field of one order, plus a user's nickname, school, gender and avatar url shown
 * alongside it. Most fields have a getter and setter; orderNumber, telName, paytype, addition,
 * labels and style only have setters, so nothing reads them back through this class.
 */
package com.entity.cn;

import java.io.Serializable;

/** An order (errand, second-hand, lesson or event) as shown in the lists and the detail page. */
public class ShouyeClass implements Serializable {
	private String id;
	/**
	 * createDate and startTime are plain strings with no parsing, so their format is whatever the
	 * setter was given.
	 */
	private String createDate;
	private String announcerId;
	private String recipientId;
	private String orderNumber;
	/**
	 * A bare int; nothing in this class limits its range.
	 */
	private int publishStatus;
	/**
	 * imgUrl holds a single string while imagesarr holds separate entries; the two are set
	 * independently and nothing here keeps them in step.
	 */
	private String imgUrl;
	/**
	 * The getter and setter pass this array itself, not a copy, so changes made through either
	 * side show up in this object.
	 */
	private String[] imagesarr;
	private String description;
	private String telName;
	private String tel;
	/**
	 * A double, so amounts are subject to binary rounding; 0.1 + 0.2, for example, gives
	 * 0.30000000000000004.
	 */
	private double price;
	private int paytype;
	/**
	 * demandType and announcerType are ints that hold 0 when never set.
	 */
	private int demandType;
	private String address;
	private String addition;
	private String labels;
	private int style;
	private String nickname;
	private String school;
	private int gender;
	private String avatarUrl;
	private int announcerType;
	private String startTime;
	/**
	 * A String rather than a numeric type, so it can hold any text.
	 */
	private String number;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getAnnouncerId() {
		return announcerId;
	}

	public void setAnnouncerId(String announcerId) {
		this.announcerId = announcerId;
	}

	public String getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public int getPublishStatus() {
		return publishStatus;
	}

	public void setPublishStatus(int publishStatus) {
		this.publishStatus = publishStatus;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String[] getImagesarr() {
		return imagesarr;
	}

	public void setImagesarr(String[] imagesarr) {
		this.imagesarr = imagesarr;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTelName(String telName) {
		this.telName = telName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public int getDemandType() {
		return demandType;
	}

	public void setDemandType(int demandType) {
		this.demandType = demandType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getAnnouncerType() {
		return announcerType;
	}

	public void setAnnouncerType(int announcerType) {
		this.announcerType = announcerType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
