/*
 * Opens the two strategy screens directly and follows one row from each. The topic list leads to a
 * topic page whose WebView loads that topic's page, and the questions tab leads to an answer
 * screen. Each step is checked both on screen and by the request it recorded.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.follow;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AnswerActivity;
import com.mivara.deyijia.activity.NewStrategyActivity;
import com.mivara.deyijia.activity.StrategyActivity;
import com.mivara.deyijia.activity.TopicDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The strategy pages: the topic list and the questions tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StrategyTest {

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
	public void theTopicListOpensATopic() {
		// as a question trend's tag and the "videoList" link open it
		Activity strategy = start(StrategyActivity.class, intent(StrategyActivity.class));
		// The list asks for page 1 when it opens; the page parameter is the string "1".
		assertEquals("1", last(backend, "api.example/apiv1/topics/list").params.get("page"));
		assertTrue(text(strategy).contains("晒晒我家的吊顶"));
		assertTrue(text(strategy).contains("小户型收纳的十个办法"));

		// Community.row finds the row holding this title, and the click goes to the abreast_layout
		// inside it.
		Community.row(strategy, "晒晒我家的吊顶").findViewById(R.id.abreast_layout).performClick();
		Activity topic = follow(strategy);
		assertTrue(String.valueOf(topic), topic instanceof TopicDetailActivity);
		// The WebView is the first child of the web_content container, not that view itself.
		WebView page = (WebView) ((ViewGroup) topic.findViewById(R.id.web_content)).getChildAt(0);
		// Only the prefix is checked, so anything added after the path is allowed.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://app.example/topics/9.html"));
	}

	@Test
	public void theQuestionsTabOpensAQuestion() {
		// as the home page's "达人测评" opens it
		Activity strategy = start(NewStrategyActivity.class, intent(NewStrategyActivity.class));
		assertTrue(text(strategy).contains("问答\n攻略\n达人测评"));
		assertTrue(text(strategy).contains("卫生间防水要刷多高？\n准备自己监工，想问下卫生间墙面防水刷多高合适？\n1人回答"));

		Community.row(strategy, "卫生间防水要刷多高？").findViewById(R.id.cl_item).performClick();
		// settle before reading requests, so the view-count call made on click is recorded.
		Screens.settle();
		// The click records a view for question 5 before the answer screen opens; the same id then
		// goes to askstreamlist as ask_answer_id.
		assertEquals("5", last(backend, "www.homedecor.example/apiv1/stats/updateview").params.get("id"));
		Activity question = follow(strategy);
		assertTrue(question instanceof AnswerActivity);
		assertEquals("5", last(backend, "home.example/apiv1/ask-and-answer/askstreamlist").params.get("ask_answer_id"));
		assertTrue(text(question).contains("卫生间防水先做好找平"));
	}
}
