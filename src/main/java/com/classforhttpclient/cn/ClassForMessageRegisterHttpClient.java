/*
 * Holds just the login name that a message request needs.
 */
package com.classforhttpclient.cn;

/** Request body of GETMESSAGE. */
public class ClassForMessageRegisterHttpClient {
	private String loginname;

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
}
