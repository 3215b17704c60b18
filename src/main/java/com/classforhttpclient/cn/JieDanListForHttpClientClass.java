/*
 * Holds only the recipient id whose taken orders are listed.
 */
package com.classforhttpclient.cn;

/** Request body of MYJIEDANLIST. */
public class JieDanListForHttpClientClass {
	private String recipientId;

	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}
}
