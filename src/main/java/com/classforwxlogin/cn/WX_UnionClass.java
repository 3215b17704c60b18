/*
 * Read-only view of a WeChat user: the fields have getters but no setters, so Gson fills them by
 * field name, and renaming a field breaks that mapping.
 */
package com.classforwxlogin.cn;

/** Gson target of WeChat's userinfo reply. */
public class WX_UnionClass {
	private int sex;
	private String nickname;
	private String openid;
	private String headimgurl;
	private String city;
	private String country;
	private String province;

	public int getSex() {
		return sex;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOpenid() {
		return openid;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}
}
