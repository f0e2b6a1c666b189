package com.mivara.deyijia.cases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.util.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support for the case screens: starting a screen as the app does, reading and clicking it, the requests it sent. */
final class Cases {

	private Cases() {
	}

	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * Starts the screen by the intent and lets it load. As on a phone, the first frame is drawn before any
	 * answer of the backend is handed to the screen (a local stand-in can answer faster than a frame).
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		int barrier = ReflectionHelpers.callInstanceMethod(queue, "postSyncBarrier");
		T activity;
		try {
			activity = (T) Screens.build(classOf(intent), intent);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} finally {
			ReflectionHelpers.callInstanceMethod(queue, "removeSyncBarrier", ClassParameter.from(int.class, barrier));
		}
		settle();
		return activity;
	}

	/** Lets the screen take every answer of the backend and draw what it got. */
	static void settle() {
		Screens.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Starts the screen that `from` started last. */
	static <T extends Activity> T follow(Activity from) {
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The intent that the app's link handler starts for an in-app link. */
	static Intent link(String url) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtil.handleAppScheme(host, url);
		return shadowOf(host).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper until `done` holds: work that the app hands to its own threads (at most five seconds). */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("still waiting");
		}
		settle();
	}

	/** Waits until the screen's view `id` is hidden (its loading view once the stored inquiry is read). */
	static void awaitGone(Activity activity, int id) {
		await(() -> activity.findViewById(id).getVisibility() != View.VISIBLE);
	}

	static String text(Activity activity) {
		return Screens.text(activity.getWindow().getDecorView());
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Taps the shown view whose text is exactly `text` (or its first clickable parent). */
	static void click(Activity activity, String text) {
		click(activity.getWindow().getDecorView(), text);
	}

	static void click(View root, String text) {
		View view = Screens.find(root, text);
		if (view == null) {
			throw new AssertionError("nothing shows \"" + text + "\" in:\n" + Screens.text(root));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A signed-in owner, set through the app's own settings store. */
	static void login() {
		App.userManager.setUid("350");
		App.userManager.setRoleId("1");
		App.userManager.setLogin(true);
	}
}
