// Stand-in for umeng share (com.umeng.socialize, not served by any registry). Sign-in through a
// platform (WeChat): getPlatformInfo answers onStart and then onError, unless a test's own call to
// setTestAuthResult gives the user data that the platform would answer (onComplete). isInstall asks
// the device's package manager whether the platform's app is installed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	/** The action code of getPlatformInfo in the auth callbacks. */
	public static final int ACTION_GET_PROFILE = 2;
	private static UMShareAPI instance;
	private static Map<String, String> testAuthResult;

	private UMShareConfig config = new UMShareConfig();

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** For tests only: the user data of the next sign-ins; null (the default) makes them fail. */
	public static void setTestAuthResult(Map<String, String> data) {
		testAuthResult = data;
	}

	public void setShareConfig(UMShareConfig config) {
		if (config != null) {
			this.config = config;
		}
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		String pkg;
		switch (platform) {
			case WEIXIN:
			case WEIXIN_CIRCLE:
				pkg = "com.tencent.mm";
				break;
			default:
				pkg = "com.tencent.mobileqq";
				break;
		}
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = testAuthResult == null ? null : new HashMap<>(testAuthResult);
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (data != null) {
					listener.onComplete(platform, ACTION_GET_PROFILE, data);
				} else {
					listener.onError(platform, ACTION_GET_PROFILE, new Throwable("sign-in is not available"));
				}
			}
		});
	}

	/** The platform's sign-in and share screens answer here in the real SDK; the stand-in has none. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
