/*
 * Holds five account totals as doubles; only balances has a getter, so revenues, recharge,
 * withdraw and aboutIncome can be set but not read back through this class.
 */
package com.entity.cn;

/** The account summary. */
public class MyAccountClass {
	private double balances;
	private double revenues;
	private double recharge;
	private double withdraw;
	private double aboutIncome;

	public double getBalances() {
		return balances;
	}

	public void setBalances(double balances) {
		this.balances = balances;
	}

	public void setRevenues(double revenues) {
		this.revenues = revenues;
	}

	public void setRecharge(double recharge) {
		this.recharge = recharge;
	}

	public void setWithdraw(double withdraw) {
		this.withdraw = withdraw;
	}

	public void setAboutIncome(double aboutIncome) {
		this.aboutIncome = aboutIncome;
	}
}
