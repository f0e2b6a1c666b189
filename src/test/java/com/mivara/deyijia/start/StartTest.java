/*
 * Tests the app's start screen under Robolectric, from a first run through later runs. On a first
 * run it shows the rules dialog: agreeing leads to the guide and then to Home, while declining
 * closes the screen. Later runs, set up by laterRun, skip both steps and open either a cached
 * startup ad or Home, passing a launch link on. The start screen waits for a fade and for an ad
 * loader thread, so next polls the main looper until some screen is started.
 */
package com.mivara.deyijia.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AdPageActivity;
import com.mivara.deyijia.activity.GuideActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.StartActivity;
import com.mivara.deyijia.data.AdData;
import com.mivara.deyijia.dialog.RuleWebDialog;
import com.mivara.deyijia.manager.AdManager;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.BackendServer;

/** The start path: the rules dialog on a first run, the guide, and the cached ad on a later run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Replaced in the test that needs a different startup ad answer, so tearDown stops the current
	 * one.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static Activity launch(Intent intent) {
		// setup takes the start screen through create, start and resume, so the rules dialog or
		// the wait begins at once.
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/** The one-second fade, then the answer of the ad loader's thread. */
	private static Intent next(Activity activity) throws InterruptedException {
		// Runs at most 50 rounds of 200 ms of looper time, 10 s in all. The short real sleep gives
		// the loader's thread time to run, and the method returns null if nothing was started.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(10);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void firstRunShowsTheRulesThenTheGuideWhichOpensHome() throws Exception {
		Activity start = launch(new Intent(Intent.ACTION_MAIN));
		Dialog rules = Screens.latestDialog();
		assertTrue(rules instanceof RuleWebDialog);
		// While the rules dialog is open, nothing is started.
		assertNull(next(start));

		rules.findViewById(R.id.ok).performClick();
		Intent guide = next(start);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(start.isFinishing());

		Activity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guideScreen.findViewById(R.id.guide_jump).performClick();
		Intent home = shadowOf(guideScreen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(guideScreen.isFinishing());

		// the next launch asks no more
		Activity again = launch(new Intent(Intent.ACTION_MAIN));
		// Agreeing and seeing the guide are remembered, so there is no dialog this time and Home
		// opens without the guide.
		assertNull(Screens.latestDialog());
		assertEquals(HomeActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void decliningTheRulesClosesTheScreen() throws Exception {
		Activity start = launch(new Intent(Intent.ACTION_MAIN));
		Screens.latestDialog().findViewById(R.id.cancel).performClick();
		assertTrue(start.isFinishing());
		// Declining starts nothing and leaves the agreed-rules flag unset.
		assertNull(next(start));
		assertFalse(App.userManager.isShowService());
	}

	/** A run after the first: rules agreed, this version's guide already seen. */
	private static void laterRun() {
		// Marking the rules as agreed and storing the current version code as the one seen skips
		// both the dialog and the guide.
		App.userManager.setShowService(true);
		App.userManager.setVersionCode(String.valueOf(AppUtil.getVersionCode(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void laterRunOpensTheCachedAd() throws Exception {
		laterRun();
		// Home fetches the startup ads and caches them; the ad's image is saved as AdManager names it.
		AdManager.getInstance().fetchStartupAd(RuntimeEnvironment.getApplication(), null);
		Screens.settle();
		String image = "https://img.example/startup/spring.jpg";
		// A file named by the MD5 of the image address plus .jpg in App.imagePath makes the ad's
		// image count as saved.
		try (FileOutputStream out = new FileOutputStream(new File(App.imagePath, Md5Util.stringMd5(image) + ".jpg"))) {
			out.write(new byte[] {1, 2, 3});
		}

		Intent ad = next(launch(new Intent(Intent.ACTION_MAIN)));
		assertEquals(AdPageActivity.class.getName(), ad.getComponent().getClassName());
		// The ad screen gets the cached ad, id 12, in its data extra.
		assertEquals("12", ((AdData) ad.getSerializableExtra("data")).getId());
		assertNull(Screens.latestDialog());
	}

	@Test
	public void laterRunWithoutAdOpensHomeAndALinkIsPassedOn() throws Exception {
		laterRun();
		Intent home = next(launch(new Intent(Intent.ACTION_MAIN)));
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// A plain launch passes no jump link, while a view launch passes its link on to Home as
		// jump.
		assertNull(home.getStringExtra("jump"));

		String link = "homedecorapp://couponCenter/";
		home = next(launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(link, home.getStringExtra("jump"));

		// a running ad without an image is no ad either
		backend.stop();
		// This answer holds a single running ad whose play_imgs is empty, so no image can be saved
		// and the launch opens Home.
		backend = Screens.backendWith("api.example/apiv1/startup/list", "{\"countdown\":3,\"total_nums\":1,\"data\":[{\"id\":\"13\","
				+ "\"start_time\":\"2020-01-01 00:00:00\",\"end_time\":\"2099-12-31 23:59:59\",\"play_imgs\":\"\"}]}");
		AdManager.getInstance().fetchStartupAd(RuntimeEnvironment.getApplication(), null);
		Screens.settle();
		home = next(launch(new Intent(Intent.ACTION_MAIN)));
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}
}
