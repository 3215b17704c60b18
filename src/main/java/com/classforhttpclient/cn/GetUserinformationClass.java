package com.classforhttpclient.cn;

/** Request body of GETUSERINFORMATION. */
public class GetUserinformationClass {
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
