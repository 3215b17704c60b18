package com.classforhttpclient.cn;

/** Request body of MYACCOUNT. */
public class MyAccountForHttpClientClass {
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
