/*
 * Hosts a TrendsFragment inside a started HomeActivity and checks its pager. The pager must hold
 * LiveCaseFragment2 then NeighborFragment, both tab titles must show, and the first page's list
 * request must ask for page 1.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.Screens.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivara.deyijia.App;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.fragment.LiveCaseFragment2;
import com.mivara.deyijia.fragment.NeighborFragment;
import com.mivara.deyijia.fragment.TrendsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/**
 * TrendsFragment (nothing in the app hosts it): its pager of 装修圈 and 找邻居. It is hosted in Home, the host that its
 * code and its pages' code call.
 */
@RunWith(RobolectricTestRunner.class)
public class TrendsPagerTest {

	private BackendServer backend;
	/**
	 * Kept so tearDown can run the activity down; null when the test failed before building it.
	 */
	private ActivityController<HomeActivity> home;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
		App.userManager.setFirst(false);
	}

	@After
	public void tearDown() {
		if (home != null) {
			// Home is destroyed and its queued work settled before the backend is stopped.
			home.pause().stop().destroy();
		}
		Screens.settle();
		backend.stop();
	}

	@Test
	public void pagerFillsWithTheDecorationCircleAndTheNeighbours() {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		Screens.settle();
		TrendsFragment trends = new TrendsFragment();
		// commitNow attaches the fragment at once, so getFragment can be read after a single
		// settle.
		home.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, trends).commitNow();
		Screens.settle();
		assertTrue(trends.getFragment(0) instanceof LiveCaseFragment2);
		assertTrue(trends.getFragment(1) instanceof NeighborFragment);
		String shown = Screens.text(trends.getView());
		assertTrue(shown, shown.contains("装修圈\n找邻居"));
		// the 装修圈 page asks for its first page of cases
		BackendServer.Request cases = last(backend, "home-api.example/apiv1/livecase/list");
		// All recorded requests form the failure message, to show what was asked instead.
		assertNotNull(backend.requests().toString(), cases);
		assertEquals("1", cases.params.get("page"));
	}
}
