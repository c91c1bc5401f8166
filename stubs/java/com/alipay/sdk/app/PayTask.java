/*
 * Stand-in for the Alipay SDK's PayTask (the payment service can't be had here): only the members the app
 * calls. pay() answers as Alipay does when the user leaves unpaid (resultStatus 6001); only a test's own
 * call to answerPaidInTest(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paidInTest;

	public static void answerPaidInTest(boolean paid) {
		paidInTest = paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		if (paidInTest) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
