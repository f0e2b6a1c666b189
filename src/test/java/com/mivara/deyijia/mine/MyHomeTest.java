/*
 * Tests the 我家 tab, which is tab index 4 of HomeActivity, both signed in and signed out. myHome
 * sets wifi, clears the first-run flag, opens HomeActivity and switches to the tab; tests that
 * need a user call signIn first, which gives uid 10086. The tests cover loading the profile,
 * falling back to a saved copy when the load fails, the login prompts shown when signed out, and
 * signing out from settings. tearDown clears the activity stack and ends the backend.
 */
package com.mivara.deyijia.mine;

import static com.mivara.deyijia.Screens.backendWith;
import static com.mivara.deyijia.mine.HomeTabScreens.closeAll;
import static com.mivara.deyijia.mine.HomeTabScreens.open;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.mine.HomeTabScreens.settle;
import static com.mivara.deyijia.mine.HomeTabScreens.signIn;
import static com.mivara.deyijia.mine.HomeTabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.google.gson.Gson;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.DeyiKing;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.manager.WeChatLoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;




import server.BackendServer;

/** The 我家 tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MyHomeTest {



	/**
	 * Assigned by each test, since one test needs a backend with no answers.
	 */
	private BackendServer backend;

	@After
	public void tearDown() {
		closeAll();
		Screens.end(backend);
	}

	/**
	 * Opens the home screen with the 我家 tab showing; the settle after switching lets the tab's
	 * requests and layout finish.
	 */
	private static HomeActivity myHome() {
		Screens.wifi();
		// an install that has chosen its progress: the push bind opens no progress screen
		App.userManager.setFirst(false);
		HomeActivity home = open(HomeActivity.class);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		settle();
		return home;
	}

	@Test
	public void myHomeShowsTheUserAndOpensTheWallet() {
		backend = Screens.backend();
		signIn();
		HomeActivity home = myHome();

		// The profile is read for uid 10086, the user set by signIn.
		assertEquals("10086", last(backend, "api.example/apiv1/roleuser/read").params.get("uid"));
		// The name, post count 12 and praise count 36 come from the backend's roleuser data.
		assertTrue(text(home).contains("张先生\n发布 12\n获赞 36"));
		home.findViewById(R.id.deyiking).performClick();
		assertEquals(DeyiKing.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aProfileThatFailsToLoadShowsTheSavedOne() {
		// With no answers the profile read fails. A UserData saved under the read address is then
		// what the tab shows, with counts 11 and 30.
		backend = backendWith();
		signIn();
		UserData saved = new Gson().fromJson("{\"username\":\"张先生\",\"is_ask_user\":\"1\",\"stream_nums\":\"11\",\"praise_nums\":\"30\"}", UserData.class);
		App.userManager.putScopedObject("https://api.example/apiv1/roleuser/read", saved, UserData.class);
		HomeActivity home = myHome();

		assertTrue(text(home).contains("张先生\n发布 11\n获赞 30"));
	}

	@Test
	public void signedOutTheRowsAskToLogIn() {
		backend = Screens.backend();
		HomeActivity home = myHome();

		// Without signIn, the login row is shown, the profile row is hidden and the profile is
		// never read.
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_login).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.rl_login).getVisibility());
		assertEquals(null, last(backend, "api.example/apiv1/roleuser/read"));
		home.findViewById(R.id.acconut).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The buy row also leads to login, but its intent carries the thirdLoginAction extra set
		// to true.
		home.findViewById(R.id.buy).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertTrue(login.getBooleanExtra(WeChatLoginManager.thirdLoginAction, false));
	}

	@Test
	public void signingOutInTheSettingsForgetsTheUser() {
		backend = Screens.backend();
		signIn();
		HomeActivity home = myHome();
		home.findViewById(R.id.setting).performClick();
		Activity settings = Screens.follow(home);
		settings.findViewById(R.id.exit).performClick();
		// Signing out needs both the settings exit and the dialog's confirm. Afterwards the user
		// is signed out, the uid is back to "0" and the settings screen finishes.
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		settle();

		assertFalse(App.userManager.isLoggedIn());
		assertEquals("0", App.userManager.getUid());
		assertTrue(settings.isFinishing());
	}
}
