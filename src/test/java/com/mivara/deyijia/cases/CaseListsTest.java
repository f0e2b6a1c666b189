/*
 * Tests Home's home and case tabs, the case list by house kind, the case search with its
 * suggestions, history and empty result, and the community list of "find my home". Every test
 * starts a fresh server and app state with the user manager's first flag cleared, then opens
 * HomeActivity or SearchCaseActivity through Cases. Checks read the shown text, the started
 * intents and the parameters of the last request to a path. tearDown destroys the started screens
 * before the server stops.
 */
package com.mivara.deyijia.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TabHost;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.CaseHotActivity;
import com.mivara.deyijia.activity.FindMyHomeCaseActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.activity.SearchCaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** Home's two case tabs, the case lists by house kind, the case search and "find my home". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaseListsTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		// Set before any screen opens, since Home reads the user manager as it starts.
		App.userManager.setFirst(false);
	}

	@After
	public void tearDown() {
		// Screens.end destroys the screens that Screens.build started, then lets pending answers
		// arrive and stops the server; settling alone would leave Home's polls running.
		Screens.end(backend);
	}

	private HomeActivity home() {
		return Cases.open(Cases.intent(HomeActivity.class));
	}

	/**
	 * This test's smaller screen replaces the class qualifiers, and the tab row must still sit
	 * flush under the filter row there.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void caseTabListsTheNewestCasesAndOpensOne() {
		HomeActivity home = home();
		String shown = Cases.text(home);
		assertTrue(shown, shown.contains("保利城 75㎡ 现代简约小两居"));
		assertTrue(shown, shown.contains("汉口家美装饰"));
		// the tabs 最新/最热 stand right below the filters, and the list below them gets the rest
		assertEquals(home.findViewById(R.id.recy_3).getBottom(), home.findViewById(R.id.tab_layout).getTop());
		// Home's own list asks for the newest cases, without a house kind
		BackendServer.Request request = Screens.last(backend, "app.example/apiv1/new-search/newCase");
		assertEquals("0", request.params.get("status"));
		// Home's list differs from the house-kind lists below in sending no case_type at all.
		assertFalse(request.params.containsKey("case_type"));

		Cases.click(home, "保利城 75㎡ 现代简约小两居");
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NewCaseDetailActivity.class.getName(), next.getComponent().getClassName());
		// The clicked title opens that case's detail, case 103.
		assertEquals("103", next.getStringExtra("id"));
	}

	@Test
	public void homeTabShowsBannersAndWelfares() {
		HomeActivity home = home();
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
		// Clicking the first tab view switches Home to its home tab, and settle waits for the
		// banners and welfares it requests.
		Cases.settle();
		String shown = Cases.text(home);
		assertTrue(shown, shown.contains("春季装修节 设计费全免"));
		assertTrue(shown, shown.contains("全屋净水器免费安装"));
		// 50 places, 12 taken
		assertTrue(shown, shown.contains("剩余38份"));
	}

	@Test
	public void talentReviewsListTheVideosOfTheFirstKind() {
		HomeActivity home = home();
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).performClick();
		Cases.settle();
		Cases.click(home, R.id.tv_talent_evaluation);
		Activity strategy = Cases.follow(home);
		Cases.click(strategy, "达人测评");
		// Clicking the 达人测评 tab loads the first page of videos.
		assertEquals("1", Screens.last(backend, "app.example/apiv1/videos/list").params.get("page"));
		String shown = Cases.text(strategy);
		assertTrue(shown, shown.contains("老房翻新：90平两居室水电改造实测"));
	}

	@Test
	public void houseKindListSendsItsKindAndSwapsTheStyleKeys() {
		HomeActivity home = home();
		Cases.click(home, R.id.case_balnk);
		CaseHotActivity blank = Cases.follow(home);
		String shown = Cases.text(blank);
		assertTrue(shown, shown.contains("毛坯&精装房案例"));
		assertTrue(shown, shown.contains("光谷青年城 89㎡ 北欧两居"));
		// The blank-and-finished list asks typeSel for its kind as type "1".
		assertEquals("1", Screens.last(backend, "app.example/apiv1/new-search/typeSel").params.get("type"));

		// a style pick reloads the list; outside Home the style goes out as dat_style
		Cases.click(blank, "北欧");
		BackendServer.Request request = Screens.last(backend, "app.example/apiv1/new-search/listCase");
		assertEquals("6", request.params.get("dat_style"));
		assertEquals("0", request.params.get("case_type"));
	}

	@Test
	public void searchOffersTheHintWordAndSearchesAPickedSuggestion() {
		HomeActivity home = home();
		Cases.click(home, R.id.search);
		SearchCaseActivity search = Cases.follow(home);
		EditText box = search.findViewById(R.id.search);
		assertEquals("北欧风两居", box.getHint().toString());
		assertTrue(Cases.text(search).contains("小户型"));

		// typed text brings suggestions; a picked one is searched
		box.setText("北欧");
		Cases.settle();
		assertEquals("北欧", Screens.last(backend, "portal.example/apiv1/new-search/lxWord").params.get("word"));
		Cases.click(search, "北欧风小户型");
		BackendServer.Request request = Screens.last(backend, "api.example/apiv1/new-search/alGdSj");
		assertEquals("北欧风小户型", request.params.get("sh_title"));
		// A picked suggestion is searched as sh_title with sh_type "1".
		assertEquals("1", request.params.get("sh_type"));
		assertTrue(Cases.text(search).contains("光谷青年城 89㎡ 北欧两居"));
	}

	@Test
	public void findMyHomeGroupsCommunitiesByLetterAndListsTheirCases() {
		// Both location permissions are granted before Home opens, as on a phone where the user
		// allowed them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		HomeActivity home = home();
		Cases.click(home, R.id.case_my_home);
		Activity find = Cases.follow(home);
		String shown = Cases.text(find);
		assertTrue(shown, shown.contains("G\n光谷青年城\n"));
		// Communities are grouped under their initial letter, with the letter as a header line
		// before its names.
		assertTrue(shown, shown.contains("W\n万科城\n万科城市花园\n"));

		Cases.click(find, "万科城");
		FindMyHomeCaseActivity cases = Cases.follow(find);
		// A community's cases are asked for by its name.
		assertEquals("万科城", Screens.last(backend, "api.example/apiv1/new-search/communityCase").params.get("community_name"));
		assertTrue(Cases.text(cases).contains("万科城 98㎡ 日式原木两居"));
	}

	@Test
	public void emptySearchResultFallsBackToRecommendations() {
		backend.stop();
		// Only these three paths answer: an empty hot word, an empty search result and empty
		// recommendations. Every other path gets a 404.
		backend = Screens.backendWith("portal.example/apiv1/new-search/hotWord", "{\"data\":{\"data\":\"\"}}",
				"api.example/apiv1/new-search/alGdSj", "{\"data\":[]}",
				"api.example/apiv1/new-search/youLike", "{\"data\":[]}");
		SearchCaseActivity search = Cases.open(Cases.intent(SearchCaseActivity.class));
		EditText box = search.findViewById(R.id.search);
		box.setText("阁楼");
		// Enter in the box submits the search. An empty result then asks youLike with type "3" and
		// shows the not-found message with the word.
		box.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Cases.settle();
		assertEquals("阁楼", Screens.last(backend, "api.example/apiv1/new-search/alGdSj").params.get("sh_title"));
		assertEquals("3", Screens.last(backend, "api.example/apiv1/new-search/youLike").params.get("type"));
		assertTrue(Cases.text(search).contains("没有找到与“阁楼”相关的案例"));
	}

	@Test
	public void aClearedHistoryWordShowsAgainWhenSearchedAgain() {
		SearchCaseActivity search = Cases.open(Cases.intent(SearchCaseActivity.class));
		EditText box = search.findViewById(R.id.search);
		// the keyboard left a space after the word; searched, the history cleared, then searched again
		for (int round = 0; round < 2; round++) {
			// Each round searches the word with its trailing space, empties the box with clear_btn
			// so the history shows, checks the word is listed, then deletes the history. The
			// second round proves a deleted word is recorded again.
			box.setText("阁楼 ");
			box.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			Cases.settle();
			Cases.click(search, R.id.clear_btn);
			assertTrue(Cases.text(search), Cases.text(search).contains("阁楼"));
			Cases.click(search, R.id.his_detele);
		}
	}
}
