/*
 * Drives the groupon activity screen under Robolectric while a live Home screen sits under it.
 * setUp starts the BackendServer, switches to wifi, signs the owner in and brings Home up.
 * tearDown takes Home down before it stops the backend. The single test starts the activity page
 * with an id extra and checks that the id reached the backend's groupon read request. It then
 * checks the page's title and goods, and checks the goods screen that clicking a goods row's get
 * button would start.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.ActiveDetailActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.data.GWDatas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** A groupon activity page (opened over Home, which it registers with): its goods and a goods' page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ActivePageTest {

	private BackendServer backend;
	private ActivityController<HomeActivity> home;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
		// Home is built through resume and kept in a field so tearDown can pause, stop and destroy
		// it; the activity page is opened while Home is alive.
		home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
		Screens.settle();
	}

	@After
	public void tearDown() {
		// Home is closed and the looper settled before the backend stops, so any work Home posts
		// while closing runs while the backend still answers.
		home.pause().stop().destroy();
		Screens.settle();
		backend.stop();
	}

	@Test
	public void theActivityListsItsGoodsAndOpensOne() {
		// as the "grouponPayment" link and the search results open it
		Activity page = start(ActiveDetailActivity.class, intent(ActiveDetailActivity.class).putExtra(GWDatas.GWDatas_id, "12"));
		assertEquals("12", last(backend, "api.example/apiv1/groupon/read").params.get("id"));
		assertTrue(text(page).contains("五一期间精选瓷砖、地板、卫浴限时秒杀"));
		assertTrue(text(page).contains("800x800通体大理石瓷砖"));
		assertTrue(text(page).contains("恒温淋浴花洒套装"));

		// row climbs from the matching text to the list's direct child, so findViewById finds only
		// that goods' get button; the click starts nothing here but records the intent read next.
		Community.row(page, "800x800通体大理石瓷砖").findViewById(R.id.get).performClick();
		Intent goods = shadowOf(page).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("3301", goods.getStringExtra("DiscountGoods_id"));
	}
}
