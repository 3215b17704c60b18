package com.classforhttpclient.cn;

/** Request body of PINGLUNLIST. */
public class PingLunListForHttpClient {
	private String orderId;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
