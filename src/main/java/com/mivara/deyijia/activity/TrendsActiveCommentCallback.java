package com.mivara.deyijia.activity;

import android.os.Handler;
import android.os.Message;

import com.mivara.deyijia.data.TrendData;

/**
 * Result of sending a comment (arg1 1 is success, obj the trend as it now is). Success swaps the
 * trend in and closes the box; failure takes the "sending" line out and gives the text back. The
 * next comment may be sent either way.
 */
class TrendsActiveCommentCallback extends Handler {
	final TrendsActiveActivity activity;

	TrendsActiveCommentCallback(TrendsActiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.sending = false;
		if (msg.arg1 == 1 && msg.obj instanceof TrendData) {
			activity.finishComment((TrendData) msg.obj, activity.replyPosition);
			activity.commentHandler.sendMessage(activity.commentHandler.obtainMessage(1, 1, 0));
		} else {
			activity.restoreComment();
		}
	}
}
