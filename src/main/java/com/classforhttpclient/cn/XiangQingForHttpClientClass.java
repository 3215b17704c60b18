/*
 * Asks for one order by id, along with a recipient id; both are only set.
 */
package com.classforhttpclient.cn;

/** Request body of XUQIUXIANGQING. */
public class XiangQingForHttpClientClass {
	private String id;
	private String recipientId;

	public void setId(String id) {
		this.id = id;
	}

	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}
}
