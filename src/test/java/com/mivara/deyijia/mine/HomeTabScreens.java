package com.mivara.deyijia.mine;

import android.app.Activity;
import android.content.Intent;

import com.mivara.deyijia.App;
import com.mivara.deyijia.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Support for the tests of the "my home" screens: a signed-in user, screens started by an intent, requests. */
final class HomeTabScreens {

	private HomeTabScreens() {
	}

	/** The user that the backend's roleuser data describes, signed in through the app's settings store. */
	static void signIn() {
		App.userManager.setUid("10086");
		App.userManager.setRoleId("1");
		App.userManager.setLogin(true);
	}

	/** Forgets the screens a test opened: the app's activity stack outlives a test (its guards skip screens on it). */
	static void closeAll() {
		if (com.mivara.deyijia.manager.ActivityStack.stack != null) {
			com.mivara.deyijia.manager.ActivityStack.stack.clear();
		}
	}

	/** Starts the screen by the intent the app sends, and lets it load from the backend. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Screens.build(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
		settle();
		return activity;
	}

	static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent());
	}

	/** Screens.settle, then one more frame's time, so that what the answers changed is laid out (list rows). */
	static void settle() {
		Screens.settle();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	/** Lets work that a background thread hands to the main thread (RxJava, timers) arrive, then settles. */
	static void settleAWhile() {
		Screens.settle();
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		settle();
	}

	/** Starts the screen that `from` started last for a result, and hands its result back to `from`. */
	static void answer(Activity from) {
		org.robolectric.shadows.ShadowActivity.IntentForResult next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult();
		Activity screen;
		try {
			screen = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(screen);
		org.robolectric.Shadows.shadowOf(from).receiveResult(next.intent, shadow.getResultCode(), shadow.getResultIntent());
		settle();
	}

	static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	static String text(Activity activity) {
		return Screens.text(activity.getWindow().getDecorView());
	}
}
