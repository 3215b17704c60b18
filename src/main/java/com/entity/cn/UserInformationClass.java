/*
 * Holds one user's nickname, school, avatar url, phone and gender with getters and setters;
 * accountId can only be set, as it has no getter.
 */
package com.entity.cn;

import java.io.Serializable;

/** A user's profile. */
public class UserInformationClass implements Serializable {
	private String nickname;
	private String school;
	private String avatarUrl;
	private String accountId;
	/**
	 * A String, so leading zeros or a plus sign are kept as given.
	 */
	private String tel;
	/**
	 * Reads 0 when never set.
	 */
	private int gender;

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

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
