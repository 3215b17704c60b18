/*
 * Pairs a login name and its captcha with the new password to reset to; all three are only written
 * through setters.
 */
package com.classforhttpclient.cn;

/** Request body of RESERTPASSWORD. */
public class ForgetPasswordAndNewHttpClientClass {
	private String loginname;
	private String captchas;
	private String password;

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setCaptchas(String captchas) {
		this.captchas = captchas;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
