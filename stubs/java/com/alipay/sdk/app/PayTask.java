// Stand-in for the Alipay SDK's PayTask: no Alipay here; every order answers "failed" (4000), nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer to every pay(). No setter: only a test changes it (by reflection). */
	private static String result = "resultStatus={4000};memo={订单支付失败};result={}";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return result;
	}
}
