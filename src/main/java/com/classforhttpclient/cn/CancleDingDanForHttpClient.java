/*
 * Names one order by id together with its announcer id; both are only set, never read here.
 */
package com.classforhttpclient.cn;

/** Request body of CANCLEDINGDAN. */
public class CancleDingDanForHttpClient {
	private String announcerId;
	private String id;

	public void setAnnouncerId(String announcerId) {
		this.announcerId = announcerId;
	}

	public void setId(String id) {
		this.id = id;
	}
}
