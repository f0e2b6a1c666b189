package com.mivara.deyijia.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mivara.deyijia.App;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.manager.ActivityStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.BackendServer;

/** Test support for the community screens: login, starting a screen, reading and clicking what it shows. */
final class Community {

	private Community() {
	}

	/**
	 * A signed-in owner (uid 1001, role 1), set through the app's own settings store. The app's activity
	 * stack is emptied first: activities left in it by an earlier test of this JVM would keep screens that
	 * open only once from opening.
	 */
	static void login() {
		if (ActivityStack.stack != null) {
			ActivityStack.stack.clear();
		}
		App.userManager.setUid("1001");
		App.userManager.setRoleId("1");
		App.userManager.setLogin(true);
	}

	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** Starts the screen by the intent, as the app does, and lets it load. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Screens.settle();
		return activity;
	}

	/** Starts the screen that `from` started last and lets it load. */
	static Activity follow(Activity from) {
		Activity next = Screens.follow(from);
		Screens.settle();
		return next;
	}

	static String text(Activity activity) {
		return Screens.text(activity.getWindow().getDecorView());
	}

	/** Taps the shown view whose text is exactly `text` (a tap lands on it or its first clickable parent), then lets the screen load. */
	static void click(Activity activity, String text) {
		View view = Screens.find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows \"" + text + "\" in:\n" + text(activity));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				Screens.settle();
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		Screens.settle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Screens.settle();
	}

	/** The list row (a direct child of a RecyclerView or AdapterView) that shows `text`. */
	static View row(Activity activity, String text) {
		View view = Screens.find(activity.getWindow().getDecorView(), text);
		while (view != null && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView
				|| view.getParent() instanceof android.widget.AdapterView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			throw new AssertionError("no row shows \"" + text + "\" in:\n" + text(activity));
		}
		return view;
	}

	/** A finger tap (down and up) in the middle of the view, as touch listeners see it. */
	static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		Screens.settle();
	}

	/** Waits (idling the main looper) until the backend got a request for HOST/PATH from a worker thread. */
	static BackendServer.Request await(BackendServer backend, String path) {
		await(() -> Screens.last(backend, path) != null);
		Screens.settle();
		return Screens.last(backend, path);
	}

	/** Waits (idling the main looper, at most ten seconds) until work of a worker thread makes `done` true. */
	static boolean await(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		return done.getAsBoolean();
	}
}
