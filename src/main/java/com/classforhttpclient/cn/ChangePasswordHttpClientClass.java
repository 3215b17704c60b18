/*
 * Carries the login name with the current password and the replacement one, each written through
 * its own setter and not read back here.
 */
package com.classforhttpclient.cn;

/** Request body of UPDAtEPASSWORD. */
public class ChangePasswordHttpClientClass {
	private String loginname;
	private String password;
	private String newPassword;

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
