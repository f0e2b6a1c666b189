// Stand-in for the UnionPay payment plugin's screen (com.unionpay.uppay, not served by any registry):
// it answers at once with the "pay_result" extra that UPPayAssistEx gives ("cancel" = unpaid,
// unless a test set another).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	public static final String EXTRA_ANSWER = "stand_in_pay_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", getIntent().getStringExtra(EXTRA_ANSWER));
		setResult(RESULT_OK, data);
		finish();
	}
}
