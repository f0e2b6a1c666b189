/*
 * Starts the favourites screen with an extra naming the article tab. It checks that the ViewPager
 * opens on that tab and that the tab titles show. It also checks that the signed-in uid 1001 goes
 * with the favourites list request and that a favourite's title appears. setUp signs in and starts
 * the BackendServer; tearDown settles pending looper work before stopping it.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.DiaryAndArticleActivity;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** 收藏夹 (DiaryAndArticleActivity, which nothing in the app opens): the tab its Intent names, with the user's favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FavoritesTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
	}

	@After
	public void tearDown() {
		Screens.settle();
		backend.stop();
	}

	@Test
	public void favouritesOpenOnTheTabTheIntentNames() {
		DiaryAndArticleActivity favourites = start(DiaryAndArticleActivity.class, intent(DiaryAndArticleActivity.class)
				.putExtra(DiaryAndArticleActivity.EXTRA_POSITION, DiaryAndArticleActivity.TAB_ARTICLE));
		assertEquals(DiaryAndArticleActivity.TAB_ARTICLE, ((ViewPager) favourites.findViewById(R.id.pager)).getCurrentItem());
		// The shown text is read once and passed as the assertion message, so a failure prints
		// what the screen held.
		String shown = text(favourites);
		assertTrue(shown, shown.contains("收藏夹\n美图\n好文\n问答"));
		assertEquals("1001", last(backend, "api.example/apiv1/topics/listfav").params.get("uid"));
		assertTrue(shown, shown.contains("卫生间防水怎么做"));
	}
}
