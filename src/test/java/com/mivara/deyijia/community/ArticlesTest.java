/*
 * Checks the announcement screens against the BackendServer with the owner signed in. The list
 * test opens an article by its title and checks that the view count is updated on the click and
 * that the article is marked read. It then pages with the next button to another announcement,
 * which is marked read in turn. The push test starts the article screen with only a push_data id
 * and checks that it reads the article by that id.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.follow;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AnnouceActivity;
import com.mivara.deyijia.activity.ArticleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** Announcements: the list, an article paged from it, and an article opened by a push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ArticlesTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void theListOpensAnArticleThatPagesToTheNext() {
		// as the message list's announcement row opens it
		Activity list = start(AnnouceActivity.class, intent(AnnouceActivity.class));
		assertTrue(text(list).contains("五一装修节活动公告"));
		assertTrue(text(list).contains("系统维护通知"));

		click(list, "五一装修节活动公告");
		// The view-count update is recorded on the click itself, before follow starts the article
		// screen.
		assertEquals("31", last(backend, "www.homedecor.example/apiv1/stats/updateview").params.get("id"));
		Activity article = follow(list);
		assertTrue(article instanceof ArticleActivity);
		assertTrue(text(article).contains("五一期间在平台签约装修的业主"));
		assertEquals("31", last(backend, "portal.example/apiv1/announce/markasread").params.get("id"));

		// Paging stays on the same activity: the next button swaps in announcement 30 and marks it
		// read as well.
		click(article, R.id.article_next);
		assertTrue(text(article).contains("系统维护通知"));
		assertEquals("30", last(backend, "portal.example/apiv1/announce/markasread").params.get("id"));
	}

	@Test
	public void aPushedArticleIsReadById() {
		// as PushMessageReceiver opens it for an announcement push
		Activity article = start(ArticleActivity.class, intent(ArticleActivity.class).putExtra("push_data", "31"));
		assertEquals("31", last(backend, "portal.example/apiv1/announce/read").params.get("id"));
		assertTrue(text(article).contains("五一装修节活动公告"));
		assertTrue(text(article).contains("发表时间：2023-04-28 00:00:00"));
	}
}
