/*
 * Holds only the announcer id whose published orders are listed.
 */
package com.classforhttpclient.cn;

/** Request body of MYXUQIULISt. */
public class MyFaBuForHttpClientClass {
	private String announcerId;

	public void setAnnouncerId(String announcerId) {
		this.announcerId = announcerId;
	}
}
