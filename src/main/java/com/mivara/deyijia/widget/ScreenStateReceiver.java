package com.mivara.deyijia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses ViewFlipperExt while the screen is off and resumes it when the user is present again.
 */
class ScreenStateReceiver extends BroadcastReceiver {
	final ViewFlipperExt flipper;

	ScreenStateReceiver(ViewFlipperExt flipper) {
		this.flipper = flipper;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			flipper.userPresent = false;
			flipper.updateFlipping();
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			flipper.userPresent = true;
			flipper.updateFlippingState(false);
		}
	}
}
