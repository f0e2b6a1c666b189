// Stand-in for umeng share (com.umeng.socialize, not served by any registry). A share service: no
// platform client (QQ, WeChat) is on this device, so share() answers onStart and then onError,
// unless a test's own call to setTestResult says the platform answers otherwise. Callbacks come on
// the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	/** What the platform answers: RESULT_ERROR (the default), RESULT_CANCEL or RESULT_SUCCESS. */
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_SUCCESS = 2;
	private static int testResult = RESULT_ERROR;

	private final Activity activity;
	private Object media;
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	/** For tests only: how every later share is answered. */
	public static void setTestResult(int result) {
		testResult = result;
	}

	public ShareAction withMedia(UMImage image) {
		this.media = image;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.media = web;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		final UMShareListener listener = callback;
		final SHARE_MEDIA target = platform;
		final int result = testResult;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(target);
				if (result == RESULT_SUCCESS) {
					listener.onResult(target);
				} else if (result == RESULT_CANCEL) {
					listener.onCancel(target);
				} else {
					listener.onError(target, new Throwable("2008 " + target + " is not installed"));
				}
			}
		});
	}
}
