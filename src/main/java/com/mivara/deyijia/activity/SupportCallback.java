package com.mivara.deyijia.activity;

import android.os.Handler;
import android.os.Message;

import com.mivara.deyijia.data.TrendData;

/**
 * Result of praising the trend (arg1 1 is success). The button was flipped before the request; the trend that comes
 * back is shown, and a failure shows the trend as it was.
 */
class SupportCallback extends Handler {
	final TrendDetailActivity activity;

	SupportCallback(TrendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			activity.dataChanged = true;
			activity.resultChanged = true;
			if (msg.obj instanceof TrendData) {
				activity.trend = (TrendData) msg.obj;
			}
		}
		activity.refreshViews();
	}
}
