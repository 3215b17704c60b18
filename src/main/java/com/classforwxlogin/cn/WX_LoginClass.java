/*
 * Collects the WeChat profile values used to log in: gender, name, open id and type, user type,
 * avatar, city and region, plus a numeric type; setters only.
 */
package com.classforwxlogin.cn;

/** Request body of THIRDLOGINANDLOGIN for a WeChat login. */
public class WX_LoginClass {
	/**
	 * gender is a String here while WX_UnionClass reports sex as an int, so a caller has to
	 * convert it before setting.
	 */
	private String gender;
	private String name;
	private String openid;
	private String opentype;
	private String userType;
	private String avatarUrl;
	private String city;
	private String region;
	private int type;

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setOpentype(String opentype) {
		this.opentype = opentype;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setType(int type) {
		this.type = type;
	}
}
