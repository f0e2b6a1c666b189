// Stand-in for umeng analytics (com.umeng.analytics, not served by any registry): an analytics
// service, so every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String viewName) {
	}

	public static void onPageEnd(String viewName) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	/** Called before the app kills its own process; the real SDK saves its pending events here. */
	public static void onKillProcess(Context context) {
	}
}
