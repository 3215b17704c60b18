package com.classforhttpclient.cn;

/** Request body of MYINPUTANDOUTPUTLIST and YOUHUIJUANLIST. */
public class MyAccountList {
	private String accountId;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
