package com.classforhttpclient.cn;

/** Request body of CHONGZHIJIEKO and WXCHONGZHIJIEKO. */
public class ChongZhiForHttpClient {
	private String accountId;
	private String money;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
