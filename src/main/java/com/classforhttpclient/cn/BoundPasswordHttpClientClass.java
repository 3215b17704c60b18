/*
 * Collects a password, login name and third-party open id, open type and user id into one body;
 * its fields are only written, never read here.
 */
package com.classforhttpclient.cn;

/** Request body of SETPASSWORD. */
public class BoundPasswordHttpClientClass {
	private String password;
	private String loginname;
	private String openid;
	/**
	 * A primitive int, so left unset it holds 0.
	 */
	private int opentype;
	private String userId;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setOpentype(int opentype) {
		this.opentype = opentype;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
