/*
 * Holds one coupon: id, title, amount, a validity window as start and end strings, and a numeric
 * use flag, each with a getter and setter; it is Serializable.
 */
package com.entity.cn;

import java.io.Serializable;

/** A coupon. */
public class YouHuiJuanClass implements Serializable {
	private String id;
	private String titleName;
	private double money;
	/**
	 * starttime and endtime are plain strings; nothing here checks that the start comes before the
	 * end.
	 */
	private String starttime;
	private String endtime;
	private int isUse;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getIsUse() {
		return isUse;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}
}
