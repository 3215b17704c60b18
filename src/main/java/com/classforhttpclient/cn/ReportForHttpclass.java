/*
 * Names the reported order, the reason given and the reporting user's id, each written through a
 * setter and never read back here.
 */
package com.classforhttpclient.cn;

/** Request body of REPORT. */
public class ReportForHttpclass {
	private String orderId;
	private String reportReason;
	private String userId;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setReportReason(String reportReason) {
		this.reportReason = reportReason;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
