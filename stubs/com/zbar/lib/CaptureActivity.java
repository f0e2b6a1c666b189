/*
 * Stand-in for the ZBar QR scanner screen the app bundles as com.zbar.lib.CaptureActivity. The
 * scanner is a device (camera and decoder) that is not rebuilt: this plain screen lets the app's
 * code run. It says that no scanner is available, answers no scan, and closes on a tap or Back.
 * Like the app's screens it keeps itself on the ActivityStack while it lives, which the app checks
 * before opening it a second time.
 */
package com.zbar.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mivara.deyijia.manager.ActivityStack;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		TextView message = new TextView(this);
		message.setBackgroundColor(Color.BLACK);
		message.setTextColor(Color.WHITE);
		message.setGravity(Gravity.CENTER);
		message.setText("扫码不可用 (no scanner on this device)");
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(message);
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onDestroy() {
		if (ActivityStack.stack != null) {
			ActivityStack.stack.remove(this);
		}
		super.onDestroy();
	}
}
