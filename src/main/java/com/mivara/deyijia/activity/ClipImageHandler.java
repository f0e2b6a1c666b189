package com.mivara.deyijia.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Brings the path of the saved avatar from the media scanner's thread back to
 * ClipImageActivity's thread, where its upload starts.
 */
class ClipImageHandler extends Handler {
	final ClipImageActivity activity;

	ClipImageHandler(ClipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// ClipImageScanListener is the only sender; obj holds the scanned path.
		ClipImageActivity.access$2600(activity, (String) msg.obj);
	}
}
