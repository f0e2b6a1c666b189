/*
 * Walks the app from a launcher start through each screen it opens, printing every screen's
 * visible view tree and, under native graphics, saving a numbered PNG of it. Each pass of the loop
 * idles the main looper, waits for HTTP, clicks past the guide and follows the activity the
 * current screen started. Reaching HomeActivity shows each of its other tabs and ends the walk.
 * The backend's request log is printed last, and the server is stopped even when a screen throws.
 */
package com.mivara.deyijia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivara.deyijia.activity.GuideActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.StartActivity;
import com.mivara.deyijia.home.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.BackendServer;

/**
 * The start command (README): launches StartActivity as a phone would, with the backend stand-in, agrees to the
 * rules dialog, follows each activity that the app starts, and prints each screen's views as text and saves a PNG
 * of it to target/screens/ where native graphics load. Not a test: the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

	/**
	 * Counts saved images. It is raised just before a file is named, so the first is 01-… and the
	 * files sort in the order the screens were shown.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// Screens.backend clears the app's static singletons, so it must run before any activity
		// is built.
		BackendServer backend = Screens.backend();
		Screens.wifi();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// The launcher intent matches what a tap on the app icon sends, and setup() takes the
			// activity through create, start and resume and makes its window visible.
			Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
			show(activity.getWindow().getDecorView(), "StartActivity");
			// latestDialog returns null unless a dialog is showing, so the accept click is skipped
			// when no rules dialog came up.
			Dialog rules = Screens.latestDialog();
			if (rules != null) {
				show(rules.getWindow().getDecorView(), "rules dialog");
				rules.findViewById(R.id.ok).performClick();
			}
			for (int i = 0; i < 10 && activity != null; i++) {
				// Advancing the main looper's clock by two seconds lets delayed posts run before
				// follow looks for a started activity.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				Screens.settle();
				if (activity instanceof GuideActivity) {
					activity.findViewById(R.id.guide_jump).performClick();
				}
				// A null here means the current screen started nothing, which ends the walk.
				Activity next = Screens.follow(activity);
				if (next == null) {
					break;
				}
				Screens.settle();
				show(next.getWindow().getDecorView(), next.getClass().getSimpleName());
				activity = next;
				if (activity instanceof HomeActivity) {
					TabHost tabs = activity.findViewById(android.R.id.tabhost);
					// The tab shown on arrival was already printed above, so it is skipped.
					int first = tabs.getCurrentTab();
					for (int tab = 0; tab < tabs.getTabWidget().getTabCount(); tab++) {
						if (tab == first) {
							continue;
						}
						tabs.getTabWidget().getChildTabViewAt(tab).performClick();
						Screens.settle();
						show(activity.getWindow().getDecorView(), "HomeActivity tab " + tab);
					}
					break;
				}
			}
			System.out.println("== requests to the backend stand-in");
			for (BackendServer.Request request : backend.requests()) {
				System.out.println(request);
			}
		} finally {
			backend.stop();
		}
	}

	private void show(View root, String name) {
		System.out.println("== screen: " + name);
		print(root, "");
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			return;
		}
		try {
			// createBitmap rejects a zero width or height, so a root that was never laid out still
			// gets a 1×1 bitmap. Any failure here is printed instead of thrown, and the walk goes
			// on.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			// For example, the third image taken, named "HomeActivity tab 2", is saved as
			// 03-HomeActivity_tab_2.png.
			File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '_')));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved " + file);
		} catch (Throwable e) {
			System.out.println("no PNG here: " + e);
		}
	}

	/**
	 * Prints depth first, two more spaces per level. A view that is not VISIBLE is skipped
	 * together with its whole subtree.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// getResourceEntryName throws a RuntimeException for an id with no resource entry,
				// and the id is then left off the line.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException ignored) {
				// an id made in code
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
