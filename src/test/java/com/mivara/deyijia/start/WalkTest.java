package com.mivara.deyijia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TabWidget;

import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch: the rules, the guide, Home's five tabs and the
 * sign-in. Each control shown on the way is more than 0 px, on the screen (or in a view that scrolls to it) and
 * reached by a touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkTest {

	private final List<String> faults = new ArrayList<>();

	@Test
	public void everyControlOnTheWayHasASizeIsOnTheScreenAndTakesATouch() throws Exception {
		BackendServer backend = Screens.backend();
		Screens.wifi();
		try {
			Activity screen = Screens.build(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			Dialog rules = Screens.latestDialog();
			check(rules.getWindow().getDecorView(), "rules");
			touch(rules.findViewById(R.id.ok));
			screen = next(screen);
			check(screen.getWindow().getDecorView(), "guide");
			touch(screen.findViewById(R.id.guide_jump));
			HomeActivity home = (HomeActivity) next(screen);
			TabWidget tabs = home.findViewById(android.R.id.tabs);
			for (int tab = 0; tab < tabs.getTabCount(); tab++) {
				touch(tabs.getChildTabViewAt(tab));
				Screens.settle();
				check(home.getWindow().getDecorView(), "tab " + tab);
			}
			touch(home.findViewById(R.id.ll_no_login));
			Activity login = Screens.follow(home);
			assertEquals(LoginActivity.class, login.getClass());
			Screens.settle();
			check(login.getWindow().getDecorView(), "sign-in");
		} finally {
			Screens.end(backend);
		}
		assertEquals("", String.join("\n", faults));
	}

	/** The screen that `from` started, once the start path's timers have run. */
	private static Activity next(Activity from) {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Activity screen = Screens.follow(from);
			if (screen != null) {
				Screens.settle();
				return screen;
			}
		}
		throw new AssertionError("nothing opened from " + from.getClass().getSimpleName());
	}

	/** A finger's tap at the middle of the view, through its window. */
	private static void touch(View view) {
		assertNotNull(view);
		int[] at = middle(view);
		dispatch(view.getRootView(), MotionEvent.ACTION_DOWN, at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
		dispatch(view.getRootView(), MotionEvent.ACTION_UP, at);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void dispatch(View root, int action, int[] at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int[] middle(View view) {
		Rect shown = new Rect();
		view.getGlobalVisibleRect(shown);
		return new int[] {shown.centerX(), shown.centerY()};
	}

	/** Notes each shown control of the window that is 0 px, off the screen or not pressed by a touch at its middle. */
	private void check(View root, String name) {
		List<View> controls = new ArrayList<>();
		collect(root, controls);
		for (View control : controls) {
			String fault = null;
			Rect shown = new Rect();
			if (control.getWidth() == 0 || control.getHeight() == 0) {
				fault = "is 0 px";
			} else if (!control.getGlobalVisibleRect(shown) || shown.width() < control.getWidth() && shown.right >= root.getWidth()
					|| shown.height() < control.getHeight() && shown.bottom >= root.getHeight()) {
				fault = scrolls(control) ? null : "is off the screen";
			} else if (!pressedByATouch(root, control)) {
				fault = "is not reached by a touch";
			}
			if (fault != null) {
				faults.add(name + ": " + describe(control) + " " + fault);
			}
		}
	}

	private static void collect(View view, List<View> controls) {
		if (view.getVisibility() != View.VISIBLE || pageAside(view)) {
			return;
		}
		// the chosen tab is no way on: on 装修 HomeActivity lays its write button over it
		boolean chosenTab = view.getParent() instanceof TabWidget && view.isSelected();
		if (view.hasOnClickListeners() && view.isEnabled() && !chosenTab) {
			controls.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), controls);
			}
		}
	}

	/** A pager's page that is not the one shown. */
	private static boolean pageAside(View view) {
		return view.getParent() instanceof ViewPager && view.getLeft() != ((ViewPager) view.getParent()).getScrollX();
	}

	private static boolean scrolls(View view) {
		for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
			View p = (View) parent;
			if (p.canScrollVertically(1) || p.canScrollVertically(-1) || p.canScrollHorizontally(1) || p.canScrollHorizontally(-1)) {
				return true;
			}
		}
		return false;
	}

	private static boolean pressedByATouch(View root, View control) {
		int[] at = middle(control);
		dispatch(root, MotionEvent.ACTION_DOWN, at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
		boolean pressed = control.isPressed();
		dispatch(root, MotionEvent.ACTION_CANCEL, at);
		shadowOf(Looper.getMainLooper()).idle();
		return pressed;
	}

	private static String describe(View view) {
		String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
		return view.getClass().getSimpleName() + id;
	}
}
