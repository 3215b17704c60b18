/*
 * Describes one comment to save: its comment id, text, the order it belongs to, the announcer id
 * and a numeric type; values are only set here.
 */
package com.classforhttpclient.cn;

/** Request body of SAVEPINGLUN. */
public class PingLunForHttpClientClass {
	private String commentId;
	private String detail;
	private String orderId;
	private String announcerId;
	private int type;

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setAnnouncerId(String announcerId) {
		this.announcerId = announcerId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
