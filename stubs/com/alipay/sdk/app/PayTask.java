// Stand-in for the Alipay SDK (com.alipay.sdk.app, not served by any registry). A payment service:
// every payment answers unpaid (resultStatus 6001, cancelled by the user), unless a test's own call
// to setTestResultStatus says otherwise. The answer has the real SDK's form:
// resultStatus={...};memo={...};result={...}
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String testResultStatus;

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus of later payments ("9000" paid); null brings back unpaid. */
	public static void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	/** Blocks like the real call (run it off the main thread) and returns the payment result. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = testResultStatus;
		if (status == null) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={};result={" + result + "}";
	}
}
