// Stand-in for the Alipay payment SDK (billing): it answers "not paid" unless a test switches it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean answerPaid;

	public PayTask(Activity activity) {
	}

	/** For tests only: nothing in the app calls it. */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	public boolean checkAccountIfExist() {
		return true;
	}

	public String pay(String orderInfo) {
		if (answerPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
