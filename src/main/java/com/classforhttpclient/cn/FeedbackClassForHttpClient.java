/*
 * Holds one feedback message: the sender's main id, the text and a numeric channel, set through
 * setters only.
 */
package com.classforhttpclient.cn;

/** Request body of FANKUI. */
public class FeedbackClassForHttpClient {
	private String mainId;
	private String details;
	private int channel;

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
