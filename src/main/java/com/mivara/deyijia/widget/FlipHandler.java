package com.mivara.deyijia.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Flip timer of ViewFlipperExt: each message shows the next child and schedules the next one
 * after flipInterval. On the last child it stops and tells the stop listener that play ended.
 */
class FlipHandler extends Handler {
	final ViewFlipperExt flipper;

	FlipHandler(ViewFlipperExt flipper) {
		this.flipper = flipper;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && flipper.flipping) {
			if (flipper.getDisplayedChild() >= flipper.getChildCount() - 1) {
				flipper.stopFlipping();
				if (flipper.stopFlippingListener != null) {
					flipper.stopFlippingListener.onStopFlipping();
				}
				return;
			}
			flipper.showNext();
			sendMessageDelayed(obtainMessage(1), flipper.flipInterval);
		}
	}
}
