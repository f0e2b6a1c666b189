/*
 * Tests SettingActivity and the screens it reaches: account management for user 10086, reuse of
 * the account data on a second open, a failed account load, signed-out behaviour and the about
 * page. Each test assigns the backend and sets wifi and signIn as it needs, and tearDown clears
 * the activity stack and stops the backend.
 */
package com.mivara.deyijia.mine;

import static com.mivara.deyijia.Screens.backendWith;
import static com.mivara.deyijia.mine.HomeTabScreens.closeAll;
import static com.mivara.deyijia.mine.HomeTabScreens.open;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.mine.HomeTabScreens.settle;
import static com.mivara.deyijia.mine.HomeTabScreens.signIn;
import static com.mivara.deyijia.mine.HomeTabScreens.text;
import static com.mivara.deyijia.mine.HomeTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AboutActivity;
import com.mivara.deyijia.activity.IdManageActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Settings: the account it manages, the about page and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private BackendServer backend;

	@After
	public void tearDown() {
		closeAll();
		backend.stop();
	}

	@Test
	public void accountManagementShowsTheUser() {
		backend = Screens.backend();
		Screens.wifi();
		signIn();
		SettingActivity settings = open(SettingActivity.class);
		// The account row starts IdManageActivity, which follow builds; the settle lets its
		// profile request complete.
		settings.findViewById(R.id.account).performClick();
		Activity account = Screens.follow(settings);
		settle();

		assertTrue(account instanceof IdManageActivity);
		assertEquals("10086", last(backend, "app.example/apiv1/roleuser/read").params.get("uid"));
		// The account screen shows the name, then the phone and the WeChat nickname, each after
		// its label.
		assertTrue(text(account).contains("张先生\n联系电话\n13812345678\n微信昵称\n张先生的家"));
	}

	@Test
	public void aFreshAccountIsNotFetchedAgain() {
		backend = Screens.backend();
		Screens.wifi();
		signIn();
		open(IdManageActivity.class);
		// Requests from the first open are cleared, so an empty log proves the second open sent
		// none and reused the data already fetched.
		backend.clearRequests();
		IdManageActivity again = open(IdManageActivity.class);

		assertTrue(backend.requests().isEmpty());
		assertTrue(text(again).contains("13812345678"));
	}

	@Test
	public void anAccountThatFailsToLoadSaysSo() {
		backend = backendWith();
		Screens.wifi();
		signIn();
		// A backend with no answers gives the JSON-error toast, and the loading view is hidden
		// rather than left spinning.
		IdManageActivity account = open(IdManageActivity.class);

		assertEquals(account.getString(R.string.failed_service_json_error), toast());
		assertEquals(View.GONE, account.findViewById(R.id.loading_view).getVisibility());
	}

	@Test
	public void signedOutTheAccountRowAsksToLogIn() {
		backend = Screens.backend();
		SettingActivity settings = open(SettingActivity.class);

		// Signed out, the exit row is hidden and the account row starts LoginActivity.
		assertEquals(View.GONE, settings.findViewById(R.id.exit).getVisibility());
		settings.findViewById(R.id.account).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutOpensTheServiceAgreement() {
		backend = Screens.backend();
		SettingActivity settings = open(SettingActivity.class);
		settings.findViewById(R.id.about).performClick();
		Activity about = Screens.follow(settings);
		assertTrue(about instanceof AboutActivity);
		about.findViewById(R.id.user).performClick();

		Intent page = shadowOf(about).getNextStartedActivity();
		// The about screen's user row starts a page whose intent URI contains service-agreement.
		assertTrue(page.toUri(0).contains("service-agreement"));
	}
}
