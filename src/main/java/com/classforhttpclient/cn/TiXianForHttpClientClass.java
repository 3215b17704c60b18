/*
 * Describes a withdrawal: the account, a name and an account name, the amount and a numeric type,
 * set through setters only.
 */
package com.classforhttpclient.cn;

/** Request body of TIXIANAPPLICATION. */
public class TiXianForHttpClientClass {
	private String accountId;
	private String name;
	private String accountName;
	/**
	 * An int, so the amount carries no fractional part.
	 */
	private int money;
	private int type;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setType(int type) {
		this.type = type;
	}
}
