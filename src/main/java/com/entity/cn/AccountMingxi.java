/*
 * Plain holder of one ledger entry: amount, numeric status and type, an account name and the
 * creation date kept as a string, each with a getter and setter.
 */
package com.entity.cn;

/** One record of the account's income and spending. */
public class AccountMingxi {
	/**
	 * A double, so sums over several entries may show floating-point rounding.
	 */
	private double money;
	private int status;
	private int type;
	private String accountName;
	private String createDate;

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
