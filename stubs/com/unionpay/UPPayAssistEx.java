// Stand-in for the UnionPay payment plugin (com.unionpay, not served by any registry). startPay opens
// the plugin's screen (com.unionpay.uppay.PayActivity, request code 10) as the real SDK does, and that
// screen answers the "pay_result" extra: "cancel" (unpaid) unless a test's own call to
// setTestPayResult says otherwise. Where the plugin screen is not declared, startPay answers
// PLUGIN_NOT_FOUND.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;
	public static final int REQUEST_CODE = 10;

	private static String testPayResult;

	/** For tests only: the pay_result of later payments ("success", "fail"); null brings back "cancel". */
	public static void setTestPayResult(String payResult) {
		testPayResult = payResult;
	}

	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(context, PayActivity.class);
		if (!(context instanceof Activity) || intent.resolveActivity(context.getPackageManager()) == null) {
			return PLUGIN_NOT_FOUND;
		}
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		intent.putExtra(PayActivity.EXTRA_ANSWER, testPayResult == null ? "cancel" : testPayResult);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		return PLUGIN_VALID;
	}

	/** Whether the UnionPay wallet app is installed; the real SDK offers to install it when not. */
	public static boolean checkWalletInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.unionpay", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
