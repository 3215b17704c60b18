/*
 * Carries the profile fields to update for the user with this id: nickname, school, avatar url and
 * a numeric gender, set through setters only.
 */
package com.classforhttpclient.cn;

/** Request body of UPDATEINFORMATION. */
public class UpDateUserInformationForHttpClient {
	private String id;
	private String nickname;
	private String school;
	private String avatarUrl;
	/**
	 * Left unset, gender holds 0.
	 */
	private int gender;

	public void setId(String id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
