/*
 * Bundles the login name, the captcha received for it and the chosen password into one body,
 * written through setters only.
 */
package com.classforhttpclient.cn;

/** Request body of REGIST. */
public class ClassForMessageRegisterLoginHttpClilent {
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
