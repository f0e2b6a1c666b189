/*
 * Drives the trend screens one at a time against a recording backend. It covers a single trend, a
 * user's list with its tag, delete and topic links, a merchant's list across recreation, and error
 * and empty lists. It also covers the activity and topic streams' failed comment and paging. Each
 * test builds its own backend because some need canned or changing answers, and setUp only sets
 * the network and login. Two shared helpers run the same checks on TrendsActiveActivity and
 * TrendsTopicDetailActivity, and trends builds the JSON pages those streams are served.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.follow;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.MerchantTrendActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.activity.SingleTrendActivity;
import com.mivara.deyijia.activity.TagDetailActivity;
import com.mivara.deyijia.activity.TopicDetailActivity;
import com.mivara.deyijia.activity.TrendsActiveActivity;
import com.mivara.deyijia.activity.TrendsTopicDetailActivity;
import com.mivara.deyijia.adapter.TrendsListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

/** The trend screens: a single trend, a user's trends, a tag's and a topic's page, the activity and topic streams. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TrendsTest {

	/**
	 * Assigned by each test, since backend(), backendWith and backendChanging give different
	 * answers; tearDown stops whichever one was made.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		Screens.wifi();
		Community.login();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void singleTrendShowsTheTrendItReads() {
		backend = Screens.backend();
		// as MessageAdapter.openTrend and DiaryAdapter open it
		Activity single = start(SingleTrendActivity.class, intent(SingleTrendActivity.class).putExtra("id", "95"));
		// The id extra goes unchanged to stream/read.
		assertEquals("95", last(backend, "app.decor.example/apiv1/stream/read").params.get("id"));
		assertTrue(text(single).contains("卫生间防水先做好找平，墙面刷到1.8米高"));
		assertTrue(text(single).contains("装修小白李女士:谢谢师傅，讲得很清楚！"));
	}

	@Test
	public void myTrendsListsTheAuthorsTrendsAndATagOpensItsPage() {
		backend = Screens.backend();
		// as the trend list's avatar and the "houseReport" link open it
		Activity mine = start(MyTrendsActivity.class, intent(MyTrendsActivity.class).putExtra("uid", "1001").putExtra("roleid", "1"));
		BackendServer.Request list = last(backend, "app.decor.example/apiv1/stream/list");
		assertEquals("1001", list.params.get("author_uid"));
		// The uid and roleid extras go out as author_uid and author_roleid.
		assertEquals("1", list.params.get("author_roleid"));
		assertTrue(text(mine).contains("客厅的吊顶终于做完了"));
		assertTrue(text(mine).contains("王先生、陈工长"));

		// Clicking the tag text opens TagDetailActivity; tag 7 is then read and used as the tags
		// filter of the stream list.
		click(mine, "吊顶");
		Activity tag = follow(mine);
		assertTrue(tag instanceof TagDetailActivity);
		assertEquals("7", last(backend, "app.example/apiv1/topic-tags/read").params.get("id"));
		assertEquals("7", last(backend, "app.decor.example/apiv1/stream/list").params.get("tags"));
		assertTrue(text(tag).contains("石膏板吊顶、集成吊顶"));
	}

	@Test
	public void theUsersOwnTrendIsDeletedAfterConfirming() {
		backend = Screens.backend();
		Activity mine = start(MyTrendsActivity.class, intent(MyTrendsActivity.class).putExtra("uid", "1001").putExtra("roleid", "1"));
		// only the signed-in user's trend (88) offers delete
		assertEquals(View.VISIBLE, Community.row(mine, "王先生、陈工长").findViewById(R.id.delete_text).getVisibility());
		// The delete view inside that row opens a confirm dialog, and the dialog's exit view is
		// what confirms.
		Community.row(mine, "王先生、陈工长").findViewById(R.id.delete_text).performClick();
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		Screens.settle();
		assertEquals("88", last(backend, "api.example/apiv1/stream/delete").params.get("id"));
		// After the delete the row leaves the list while the other trend stays.
		assertFalse(text(mine).contains("客厅的吊顶终于做完了"));
		assertTrue(text(mine).contains("水电改造验收完成"));
	}

	@Test
	public void aMerchantsTrendsAskForTheSameMerchantAfterTheScreenIsRecreated() {
		backend = Screens.backend();
		// nothing in the app starts it; the merchant comes in its extras
		ActivityController<MerchantTrendActivity> screen = Robolectric.buildActivity(MerchantTrendActivity.class,
				intent(MerchantTrendActivity.class).putExtra("uid", "200").putExtra("roleid", "3")).setup();
		// setup has already shown the first list; settle lets its answer arrive before the text is
		// read.
		Screens.settle();
		assertTrue(text(screen.get()).contains("水电开槽完成"));
		// Clearing first leaves only the requests made by the recreated screen.
		backend.clearRequests();
		screen.recreate();
		Screens.settle();
		assertNotNull(last(backend, "api.example/apiv1/stream/list"));
		for (BackendServer.Request list : backend.requests()) {
			assertEquals("200", list.params.get("author_uid"));
			// Every request after recreation still names merchant 200 with is_merchant 1, though
			// the extras carried roleid 3.
			assertEquals("1", list.params.get("is_merchant"));
		}
	}

	@Test
	public void aTrendsTopicOpensTheTopicPage() {
		backend = Screens.backend();
		Activity mine = start(MyTrendsActivity.class, intent(MyTrendsActivity.class).putExtra("uid", "1001").putExtra("roleid", "1"));
		click(mine, "晒晒我家的吊顶");
		Activity topic = follow(mine);
		assertTrue(topic instanceof TopicDetailActivity);
		assertEquals("9", last(backend, "app.example/apiv1/topics/read").params.get("id"));
		assertTrue(text(topic).contains("36"));
		String loaded = shadowOf((WebView) ((android.view.ViewGroup) topic.findViewById(R.id.web_content)).getChildAt(0)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("https://app.example/topics/101.html"));
	}

	@Test
	public void aFailedListShowsTheErrorView() {
		// With backendWith() given no arguments, the list is expected to fail: the error view
		// shows and some toast text exists.
		backend = Screens.backendWith();
		Activity mine = start(MyTrendsActivity.class, intent(MyTrendsActivity.class).putExtra("uid", "1001").putExtra("roleid", "1"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.error).getVisibility());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyListShowsTheNoDataRow() {
		// total_nums 0 and an empty data array give the no-data row, not the error view.
		backend = Screens.backendWith("app.decor.example/apiv1/stream/list", "{\"total_nums\":0,\"data\":[]}");
		Activity mine = start(MyTrendsActivity.class, intent(MyTrendsActivity.class).putExtra("uid", "1001").putExtra("roleid", "1"));
		assertEquals(View.GONE, mine.findViewById(R.id.error).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.nodata_caselive_ll).getVisibility());
	}

	@Test
	public void theActivityStreamKeepsACommentThatFailedAndItsBackButtonCloses() {
		// backendChanging with null for the comment path is the failing send that both comment
		// tests need.
		backend = Screens.backendChanging("api.example/apiv1/stream-comment/create", null);
		// nothing in the app starts it; it reads no extras
		failedCommentIsKeptAndBackCloses(start(TrendsActiveActivity.class, intent(TrendsActiveActivity.class)));
	}

	@Test
	public void theTopicStreamKeepsACommentThatFailedAndItsBackButtonCloses() {
		backend = Screens.backendChanging("api.example/apiv1/stream-comment/create", null);
		failedCommentIsKeptAndBackCloses(start(TrendsTopicDetailActivity.class, intent(TrendsTopicDetailActivity.class)));
	}

	private void failedCommentIsKeptAndBackCloses(Activity page) {
		// The comment link is found by its label text and opens the edit_content box.
		click(page, "评论 1");
		EditText box = page.findViewById(R.id.edit_content);
		box.setText("线管颜色怎么区分的？");
		click(page, R.id.btn_send);
		BackendServer.Request sent = Community.await(backend, "api.example/apiv1/stream-comment/create");
		assertNotNull("the send button sends nothing", sent);
		assertEquals("9001", sent.params.get("stream_id"));
		assertTrue("the sending line stays after the failure", Community.await(() -> !text(page).contains("正在发送...")));
		assertEquals("线管颜色怎么区分的？", box.getText().toString());

		click(page, R.id.back);
		assertTrue(page.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp") // a page of ten trends fills more than the screen
	public void theActivityStreamAsksForEachFurtherPage() throws Exception {
		// The first page is trends(1): ids 1 to 10 of a total of 30.
		backend = Screens.backendChanging("api.example/apiv1/stream/list", trends(1));
		pagesFollowOneAnother(start(TrendsActiveActivity.class, intent(TrendsActiveActivity.class)));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp") // a page of ten trends fills more than the screen
	public void theTopicStreamAsksForEachFurtherPage() throws Exception {
		backend = Screens.backendChanging("api.example/apiv1/stream/list", trends(1));
		pagesFollowOneAnother(start(TrendsTopicDetailActivity.class, intent(TrendsTopicDetailActivity.class)));
	}

	/** Scrolled to its end twice, the stream of ten trends a page asks for page two, then page three. */
	private void pagesFollowOneAnother(Activity page) throws Exception {
		RecyclerView list = page.findViewById(R.id.thred_recycler_view);
		TrendsListAdapter rows = (TrendsListAdapter) list.getAdapter();
		// Rewritten after the first page loaded, so the next answer is trends(11), ids 11 to 20;
		// the file is not changed again, so page three gets the same ten.
		Files.write(backend.dataFile("api.example/apiv1/stream/list").toPath(), trends(11).getBytes(StandardCharsets.UTF_8));
		// The page parameter goes out as "2.0", a number formatted with a decimal.
		assertEquals("2.0", scrollToTheEnd(list).params.get("page"));
		// 20 data rows plus HEADER_COUNT means the loading row at the end is gone once page two is
		// in.
		assertTrue("the loading row stays after the page came", Community.await(
				() -> rows.getDataCount() == 20 && rows.getItemCount() == TrendsListAdapter.HEADER_COUNT + 20));
		assertEquals("3.0", scrollToTheEnd(list).params.get("page"));
	}

	/**
	 * Clears recorded requests first so the await returns the request this scroll caused; 100000
	 * px goes past the end of the loaded rows.
	 */
	private BackendServer.Request scrollToTheEnd(RecyclerView list) {
		backend.clearRequests();
		list.scrollBy(0, 100000);
		return Community.await(backend, "api.example/apiv1/stream/list");
	}

	/** A page of ten trends, numbered from `first`. */
	private static String trends(int first) {
		// total_nums is fixed at 30, three pages of ten. Each item's id and content use its
		// number, with a comma before every item but the first. For example, trends(11) gives ids
		// "11" to "20" and content 第11条动态 to 第20条动态, each with an empty comments block.
		StringBuilder page = new StringBuilder("{\"total_nums\":30,\"data\":[");
		for (int i = first; i < first + 10; i++) {
			page.append(i == first ? "" : ",").append("{\"id\":\"").append(i).append("\",\"username\":\"王工\",\"create_time\":\"2024-03-14 16:20:00\",")
					.append("\"content\":\"第").append(i).append("条动态\",\"comments\":{\"total_nums\":0,\"data\":[]}}");
		}
		return page.append("]}").toString();
	}
}
