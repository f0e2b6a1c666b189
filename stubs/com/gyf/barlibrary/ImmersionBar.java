/*
 * Stand-in for ImmersionBar 2.x (com.gyf.barlibrary.ImmersionBar): sets the status bar colour and
 * its light/dark icon flag on an activity's window and lays the content out under the status bar.
 * Own code, only the members the app calls.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class ImmersionBar {

	private static final Map<String, ImmersionBar> mMap = new HashMap<String, ImmersionBar>();

	private final Activity mActivity;
	private final Window mWindow;
	private final String mImmersionBarName;
	private int mStatusBarColor = 0x00000000;
	private boolean mDarkFont = false;

	private ImmersionBar(Activity activity) {
		mActivity = activity;
		mWindow = activity.getWindow();
		mImmersionBarName = activity.getClass().getName() + "@" + System.identityHashCode(activity);
	}

	/** The bar of this activity; the same object until destroy(). */
	public static ImmersionBar with(Activity activity) {
		String name = activity.getClass().getName() + "@" + System.identityHashCode(activity);
		ImmersionBar bar = mMap.get(name);
		if (bar == null) {
			bar = new ImmersionBar(activity);
			mMap.put(name, bar);
		}
		return bar;
	}

	public ImmersionBar statusBarColor(@ColorRes int statusBarColor) {
		mStatusBarColor = ContextCompat.getColor(mActivity, statusBarColor);
		return this;
	}

	public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
		mDarkFont = isDarkFont;
		return this;
	}

	public void init() {
		mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		if (mDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		mWindow.getDecorView().setSystemUiVisibility(uiFlags);
		mWindow.setStatusBarColor(mStatusBarColor);
	}

	public void destroy() {
		mMap.remove(mImmersionBarName);
	}
}
