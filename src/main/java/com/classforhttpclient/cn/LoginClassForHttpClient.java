/*
 * Carries a login type string together with the login name and password for a password login, set
 * through setters only.
 */
package com.classforhttpclient.cn;

/** Request body of THIRDLOGINANDLOGIN (phone and password). */
public class LoginClassForHttpClient {
	private String type;
	private String loginname;
	private String password;

	public void setType(String type) {
		this.type = type;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
