package com.mivara.deyijia.activity;

import android.os.Handler;
import android.os.Message;

import com.mivara.deyijia.data.TrendData;

/**
 * Result of sending a comment (arg1 1 is success). On success the input is cleared, the trend that
 * comes back replaces the shown one, and the caller learns of the change on finish.
 */
class CommentSendCallback extends Handler {
	final TrendDetailActivity activity;

	CommentSendCallback(TrendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.arg1 == 1) {
			activity.contentEdit.setText("");
			activity.dataChanged = true;
			activity.resultChanged = true;
			if (msg.obj instanceof TrendData) {
				activity.trend = (TrendData) msg.obj;
				activity.refreshViews();
			}
		}
		activity.commentHandler.handleMessage(msg);
	}
}
