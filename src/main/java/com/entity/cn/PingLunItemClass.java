/*
 * Plain holder of one displayed comment: the commenter's avatar url, nickname, school and numeric
 * gender, plus the time label and text, each with a getter and setter.
 */
package com.entity.cn;

/** A comment row; time is already the display label. */
public class PingLunItemClass {
	private String avatarUrl;
	private String nickname;
	private String school;
	/**
	 * Kept as given, with no parsing or formatting in this class.
	 */
	private String time;
	private String description;
	/**
	 * A primitive, so a missing value reads as 0 rather than null.
	 */
	private int gender;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
