/*
 * Exercises the question-and-answer screens against the BackendServer, with the owner signed in
 * before each test and the server stopped after. One test opens a question by id and checks that
 * its answers are requested and shown. It then answers the question through IssueTopicActivity and
 * checks the posted fields and the OK result. Another test follows an answer to its own page. The
 * last walks the ask flow: an empty title is refused, typing the title brings search suggestions,
 * and then come the tag choice and the created question's read.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.follow;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AnswerActivity;
import com.mivara.deyijia.activity.AnswerHomeActivity;
import com.mivara.deyijia.activity.IWantToAnswerActivity;
import com.mivara.deyijia.activity.IWantToAnswerActivity1;
import com.mivara.deyijia.activity.IssueTopicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Questions and answers: a question with its answers, answering it, one answer's page, asking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AnswersTest {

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
	public void aQuestionShowsItsAnswersAndTakesANewOne() {
		// as a trend's question block and the "answerDetail" link open it
		Activity question = start(AnswerActivity.class, intent(AnswerActivity.class).putExtra("id", "5"));
		assertEquals("5", last(backend, "home.example/apiv1/ask-and-answer/askstreamlist").params.get("ask_answer_id"));
		assertTrue(text(question).contains("卫生间防水要刷多高？"));
		assertTrue(text(question).contains("卫生间防水先做好找平，墙面刷到1.8米高"));

		click(question, R.id.btn_answer);
		// follow starts the activity the question screen last asked for, so the answer screen
		// really runs rather than staying an intent.
		Activity answer = follow(question);
		assertTrue(answer instanceof IssueTopicActivity);
		assertTrue(text(answer).contains("我来解答"));
		((EditText) answer.findViewById(R.id.issue_content_et)).setText("淋浴区刷到1.8米，其余墙面30厘米。");
		click(answer, R.id.ensure);
		BackendServer.Request create = last(backend, "home.example/apiv1/stream/create");
		assertEquals("5", create.params.get("ask_answer_id"));
		assertEquals("淋浴区刷到1.8米，其余墙面30厘米。", create.params.get("content"));
		assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
		assertTrue(answer.isFinishing());
	}

	@Test
	public void anAnswerOpensItsOwnPage() {
		Activity question = start(AnswerActivity.class, intent(AnswerActivity.class).putExtra("id", "5"));
		// The answer's full text is clicked; click climbs to the first clickable parent, or hands
		// the tap to an AdapterView as an item click, so the row's own listener fires.
		click(question, "卫生间防水先做好找平，墙面刷到1.8米高，淋浴区要刷满，做完闭水试验48小时再贴砖。");
		Activity home = follow(question);
		assertTrue(home instanceof AnswerHomeActivity);
		assertEquals("95", last(backend, "app.decor.example/apiv1/stream/read").params.get("id"));
		assertTrue(text(home).contains("卫生间防水要刷多高？"));
		assertTrue(text(home).contains("装修小白李女士:谢谢师傅，讲得很清楚！"));
	}

	@Test
	public void aQuestionNeedsATitleAndIsAskedWithItsTags() {
		// as Home's ask button opens it
		Activity ask = start(IWantToAnswerActivity.class, intent(IWantToAnswerActivity.class));
		click(ask, "下一步");
		// With the title empty, next only shows a toast, and getNextStartedActivity returning null
		// confirms no screen was started.
		assertEquals("请正确填写", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ask).getNextStartedActivity());

		((EditText) ask.findViewById(R.id.etAnswerContent)).setText("卫生间防水怎么做");
		// Settling runs the search that typing the title sets off; its query holds the typed words
		// and the matching question is listed with its answer count.
		Screens.settle();
		assertTrue(last(backend, "api.example/apiv1/ask-and-answer/search").params.get("q").contains("防水"));
		assertTrue(text(ask).contains("卫生间防水要刷多高？\n1个回答"));
		click(ask, "下一步");
		Activity details = follow(ask);
		assertTrue(details instanceof IWantToAnswerActivity1);
		assertTrue(text(details).contains("防水\n水电\n瓷砖\n预算"));

		click(details, "防水");
		((EditText) details.findViewById(R.id.etContent)).setText("新房卫生间，淋浴区和洗手台都要做吗？");
		click(details, R.id.send);
		BackendServer.Request create = last(backend, "api.example/apiv1/ask-and-answer/create");
		assertEquals("卫生间防水怎么做", create.params.get("title"));
		assertEquals("新房卫生间，淋浴区和洗手台都要做吗？", create.params.get("content"));
		// The chosen tag travels as the indexed field tags[0], holding an id rather than the shown
		// tag text.
		assertEquals("3", create.params.get("tags[0]"));
		assertEquals("0", create.params.get("must_have_image"));
		Activity asked = follow(details);
		assertTrue(asked instanceof AnswerActivity);
		// The asked question opens on its own screen, which reads it by a new id, not the 5 the
		// other tests use.
		assertEquals("6", last(backend, "home.example/apiv1/ask-and-answer/read").params.get("id"));
	}
}
