package com.classforhttpclient.cn;

/** Request body of GETMESSAGE (forgotten password). */
public class ForgetPasswordHttpClientClass {
	private String loginname;

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}
}
