/*
 * Identifies an order by id and the recipient taking it, with its demand type and the publish
 * status to move it to; setters only.
 */
package com.classforhttpclient.cn;

/** Request body of UPDATEXUQIUSTATE. */
public class JieDanForHttpClientClass {
	private String id;
	private String recipientId;
	private int demandType;
	private int publishStatus;

	public void setId(String id) {
		this.id = id;
	}

	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}

	public void setDemandType(int demandType) {
		this.demandType = demandType;
	}

	public void setPublishStatus(int publishStatus) {
		this.publishStatus = publishStatus;
	}
}
