package com.mivara.deyijia.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Once the clipped avatar file is scanned, its path goes to ClipImageActivity's handler.
 */
class ClipImageScanListener implements MediaScannerConnection.OnScanCompletedListener {
	final ClipImageActivity activity;

	ClipImageScanListener(ClipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		activity.handler.sendMessage(activity.handler.obtainMessage(0, path));
	}
}
