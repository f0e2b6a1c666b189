/*
 * Opens Home on its trends tab and checks the trends list, tag filter, comments, write box and
 * search against the BackendServer. setUp goes through open, which keeps the backend, controller
 * and activity in fields. tearDown destroys Home and settles before stopping the backend. One test
 * calls tearDown and then open itself, to switch to a backend built by backendChanging for the
 * hot-keywords path. The last two tests start the search screen directly through search rather
 * than from Home.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.follow;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.IssueTopicActivity;
import com.mivara.deyijia.activity.SearchHotActivity;
import com.mivara.deyijia.activity.StrategyActivity;
import com.mivara.deyijia.data.out.DataIssue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowToast;


import server.BackendServer;

/** Home's third tab (the trends list): its trends, the tag filter, a comment on a trend, and the search it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeTrendsTest {



	private BackendServer backend;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Before
	public void setUp() {
		open(Screens.backend());
	}

	/** Home on its trends tab, served by the given backend stand-in. */
	private void open(BackendServer server) {
		// Assigned first so tearDown stops whichever backend this open used, including the
		// replacement one.
		backend = server;
		Screens.wifi();
		Community.login();
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
		home = controller.get();
		Screens.settle();
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(HomeActivity.TAB_DECORATE).performClick();
		Screens.settle();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		Screens.settle();
		backend.stop();
	}

	@Test
	public void theTabListsTrendsAndFiltersThemByTag() {
		// The free tag list is requested when the tab opens, and the first stream list has no tags
		// parameter, so it is unfiltered.
		assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("app.decor.example/apiv1/topic-tags/listFree")));
		assertNull(last(backend, "app.decor.example/apiv1/stream/list").params.get("tags"));
		assertTrue(text(home).contains("客厅的吊顶终于做完了"));
		assertTrue(text(home).contains("水电改造验收完成"));

		click(home, R.id.space);
		PopupWindow tags = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = tags.getContentView().findViewById(R.id.listview);
		// The item at position 3 of the tag popup is clicked, and the next list request carries
		// tags 3 as its filter.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Screens.settle();
		assertEquals("3", last(backend, "app.decor.example/apiv1/stream/list").params.get("tags"));
	}

	@Test
	public void aQuestionTrendShowsItsQuestionAndItsTagOpensTheQuestions() {
		RecyclerView list = (RecyclerView) Community.row(home, "王先生、陈工长").getParent();
		// Scrolling far down lets the RecyclerView bind its lower rows, the question trend among
		// them, which row could not find before.
		list.scrollBy(0, 5000);
		Screens.settle();
		View question = Community.row(home, "卫生间防水先做好找平，墙面刷到1.8米高，淋浴区要刷满，做完闭水试验48小时再贴砖。");
		assertEquals(View.VISIBLE, question.findViewById(R.id.ll_ask).getVisibility());
		assertEquals("卫生间防水要刷多高？", ((TextView) question.findViewById(R.id.tv_ask_title)).getText().toString());
		// a question trend can be collected: its bottom row (after its image) shows the count, not yet collected
		TextView collect = list.getChildAt(list.indexOfChild(question) + 2).findViewById(R.id.collect_text);
		assertEquals(View.VISIBLE, collect.getVisibility());
		assertEquals("3", collect.getText().toString());
		assertFalse(collect.isSelected());

		// Clicking the tag text only records the strategy screen's intent, which is checked by
		// class and not started.
		click(home, "防水");
		assertEquals(StrategyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCommentOnATrendIsSentAndAnEmptyOneIsNot() {
		// The first trend's discuss_text opens Home's comment box, and sending with the box still
		// empty only shows a toast.
		Community.row(home, "王先生、陈工长").findViewById(R.id.discuss_text).performClick();
		click(home, R.id.btn_send);
		assertEquals(home.getString(R.string.comment_is_null), ShadowToast.getTextOfLatestToast());

		((EditText) home.findViewById(R.id.edit_content)).setText("灯带是3000K的暖光");
		click(home, R.id.btn_send);
		BackendServer.Request sent = last(backend, "api.example/apiv1/stream-comment/create");
		assertEquals("88", sent.params.get("stream_id"));
		assertEquals("灯带是3000K的暖光", sent.params.get("content"));
		// the trend is read back with the new comment under it
		assertTrue(text(home).contains("装修小白李女士:灯带是3000K的暖光"));
	}

	@Test
	public void theWriteBoxOpensANewPostForHome() {
		click(home, R.id.trends_edit_content);
		Intent post = shadowOf(home).getNextStartedActivity();
		assertEquals(IssueTopicActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("homerec_type", ((DataIssue) post.getSerializableExtra("issue_type")).getIssue_type());
	}

	@Test
	public void itsSearchFindsTrends() {
		click(home, R.id.search_layout);
		Activity search = follow(home);
		assertTrue(search instanceof SearchHotActivity);
		assertTrue(text(search).contains("吊顶\n防水\n收纳"));

		EditText box = search.findViewById(R.id.search_content);
		box.setText("吊顶");
		// onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key, which is what
		// runs the search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.settle();
		assertEquals("吊顶", last(backend, "app.decor.example/apiv1/stream/search").params.get("q"));
		assertTrue(text(search).contains("客厅的吊顶终于做完了"));
	}

	@Test
	public void itsSearchRunsWhenTheHotKeywordsCannotBeRead() {
		tearDown();
		// The first backend is already stopped, and open now serves [] for the hot keywords; the
		// test passes if searching still lists trends.
		open(Screens.backendChanging("home.example/apiv1/stream/get-hot-keywords-v2", "[]"));
		click(home, R.id.search_layout);
		Activity search = follow(home);
		EditText box = search.findViewById(R.id.search_content);
		box.setText("吊顶");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.settle();
		assertTrue(text(search).contains("客厅的吊顶终于做完了"));
	}

	/** The search screen on the topic (1) or answer (2) page, as TrendsFragment and AnswerFragment open it. */
	private Activity search(int index) {
		// The two extras mark a trends search and choose its page; the index is one of the
		// SEARCH_TYPE constants.
		return Community.start(SearchHotActivity.class, Community.intent(SearchHotActivity.class)
				.putExtra(SearchHotActivity.EXTRA_IS_TRENDS_SEARCH, true).putExtra(SearchHotActivity.EXTRA_SEARCH_INDEX, index));
	}

	@Test
	public void aTopicSearchClearedWhileLoadingHidesTheLoadingView() {
		Activity search = search(SearchHotActivity.SEARCH_TYPE_TOPIC);
		EditText box = search.findViewById(R.id.search_content);
		box.setText("收纳");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The clear button is clicked before anything has settled since the search started, so the
		// loading view is cleared while the request is still open.
		click(search, R.id.layout_image_btn);
		assertEquals(View.GONE, search.findViewById(R.id.loadingView).getVisibility());
	}

	@Test
	public void anAnswerSearchShowsItsLoadingViewThenGivesWayToTheTagsWhenTheBoxIsCleared() {
		Activity search = search(SearchHotActivity.SEARCH_TYPE_ANSWER);
		EditText box = search.findViewById(R.id.search_content);
		View loading = search.findViewById(R.id.loadingView);
		box.setText("防水");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		boolean shown = false;
		// one task at a time, so that the loading view is seen between the request's start and its answer
		for (long end = System.currentTimeMillis() + 10000; !text(search).contains("卫生间防水要刷多高？") && System.currentTimeMillis() < end; ) {
			// runOneTask runs one main-looper task, unlike settle, so visibility is sampled
			// between steps; the loop ends when the answers show or after ten seconds.
			shadowOf(Looper.getMainLooper()).runOneTask();
			shown |= loading.getVisibility() == View.VISIBLE;
		}
		assertTrue("no loading view while the answers load", shown);
		// Once the answers show, the loading view is gone again.
		assertEquals(View.GONE, loading.getVisibility());
		box.setText("");
		Screens.settle();
		// Clearing the box removes the results and brings the hot tags back.
		assertFalse(text(search), text(search).contains("卫生间防水要刷多高？"));
		assertTrue(text(search), text(search).contains("防水\n预算"));
	}
}
