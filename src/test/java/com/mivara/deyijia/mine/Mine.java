package com.mivara.deyijia.mine;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivara.deyijia.App;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.manager.ActivityStack;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Support for the 我家 tests: a logged-in user, waiting on chained requests, clicks by text, other data files. */
final class Mine {

	private Mine() {
	}

	/** User 1025 (role 1) logged in through the app's settings store; no screen left from an earlier test. */
	static void login() {
		if (ActivityStack.stack != null) {
			ActivityStack.stack.clear();
		}
		App.userManager.setUid("1025");
		App.userManager.setRoleId("1");
		App.userManager.setLogin(true);
	}

	/** Runs the main looper until the condition holds (at most ten seconds): some jobs hop between threads. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Screens.settle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static String shown(Activity activity) {
		return Screens.text(activity.getWindow().getDecorView());
	}

	/** Clicks the view that takes the click for the shown text: the text itself or the row around it. */
	static void click(View root, String text) {
		View view = Screens.find(root, text);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** A finger tap on the middle of the view, through its window, as a touch listener sees it. */
	static void tap(View target) {
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		target.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The root view of the window added last (a popup's, say). */
	static View latestWindow() {
		try {
			Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
			List<View> views = ReflectionHelpers.getField(global, "mViews");
			return views.get(views.size() - 1);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
