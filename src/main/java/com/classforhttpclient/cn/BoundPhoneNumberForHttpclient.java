/*
 * Gathers a user id, the phone login name, its captcha and the open id and open type into one
 * body; the class exposes setters only.
 */
package com.classforhttpclient.cn;

/** Request body of BOUNDPHONENUMBER. */
public class BoundPhoneNumberForHttpclient {
	private String userId;
	private String loginname;
	private String captchas;
	private String openid;
	/**
	 * Holds 0 when setOpentype is never called.
	 */
	private int opentype;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setCaptchas(String captchas) {
		this.captchas = captchas;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setOpentype(int opentype) {
		this.opentype = opentype;
	}
}
