// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the error log call.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static String TAG = "xUtils";

	public static void e(String content) {
		Log.e(TAG, String.valueOf(content));
	}
}
