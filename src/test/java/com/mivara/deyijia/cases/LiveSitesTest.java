/*
 * Drives the live-site screens under Robolectric against a local backend. Each test opens a screen
 * through the app's link handler or an explicit intent, then checks the shown text and the
 * parameters of the last request the backend recorded. setUp starts the backend and tearDown hands
 * it to Screens.end. Tests that need other answers stop it and put a server from backendChanging
 * or backendWith into the field, so tearDown ends the one actually in use. Sign-in state is
 * written to App.userManager before a screen opens, because the screen reads it when it builds its
 * requests. Diary and delete cases scroll the card list first, so rows below the header are bound
 * before their views are looked up.
 */
package com.mivara.deyijia.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.CaseLiveDetailActivity;
import com.mivara.deyijia.activity.HandpickActivity;
import com.mivara.deyijia.activity.HandpickDetailActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.HomeRecActivity;
import com.mivara.deyijia.data.MerchatDetailData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;

import server.BackendServer;

/** Live building sites: a site's diary and the visit booking, a community's sites, a local pick and an owner's home file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveSitesTest {

	/**
	 * Reassigned by tests that swap the server, so tearDown ends whichever server the test last
	 * started.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
	}

	@After
	public void tearDown() {
		Screens.end(backend);
	}

	@Test
	public void siteShowsItsStagesAndTheDiaryOfItsStage() {
		// Going through Cases.link runs AppUtil.handleAppScheme. The link's id 31 therefore has to
		// survive the app's own parsing to reach the read request checked below.
		CaseLiveDetailActivity site = Cases.open(Cases.link("homedecorapp://liveCaseDetail/?id=31"));
		String shown = Cases.text(site);
		assertTrue(shown, shown.contains("光谷青年城3栋"));
		// The expected string puts the five stage labels on consecutive lines of the screen text,
		// so their order on screen is checked as well as their presence.
		assertTrue(shown, shown.contains("开工\n水电\n泥木\n油漆\n竣工"));
		assertEquals("31", Screens.last(backend, "api.example/apiv1/livecase/read").params.get("id"));
		// the diary of the site's current stage (2) of its order
		BackendServer.Request diary = Screens.last(backend, "api.example/apiv1/stream/list");
		// The order id and stage id come from the site record the read returned, not from the
		// link, whose only parameter is id 31.
		assertEquals("D2024031200031", diary.params.get("order_id"));
		assertEquals("2", diary.params.get("order_progress_id"));
		// below the site's header, as a finger scrolls to it
		((RecyclerView) site.findViewById(R.id.card_recycler_view)).scrollBy(0, 1000);
		Cases.settle();
		shown = Cases.text(site);
		assertTrue(shown, shown.contains("水电开槽完成，强弱电分管敷设，明天打压测试。"));
	}

	@Test
	public void aCommentThatFailedToSendIsTakenOutAndPutBackInTheBox() {
		backend.stop();
		// The comment-create path is given null as its answer. The asserts below expect the screen
		// to take that as a failed send.
		backend = Screens.backendChanging("api.example/apiv1/stream-comment/create", null);
		// Commenting needs a signed-in user; this sets uid 350 with role 1.
		Cases.login();
		CaseLiveDetailActivity site = Cases.open(Cases.link("homedecorapp://liveCaseDetail/?id=31"));
		((RecyclerView) site.findViewById(R.id.card_recycler_view)).scrollBy(0, 2000);
		Cases.settle();
		site.findViewById(R.id.discuss_text).performClick();
		Cases.type(site, R.id.edit_content, "水电验收约在哪天？");
		Cases.click(site, R.id.btn_send);
		Cases.settle();
		// The request did go out with the typed text. After the failure the sending note is gone
		// and the text is back in the input box.
		assertEquals("水电验收约在哪天？", Screens.last(backend, "api.example/apiv1/stream-comment/create").params.get("content"));
		assertFalse(Cases.text(site).contains("正在发送..."));
		assertEquals("水电验收约在哪天？", ((TextView) site.findViewById(R.id.edit_content)).getText().toString());
	}

	@Test
	public void theCompanysOwnDiaryEntryIsDeletedAfterConfirming() {
		// Signs in as uid 200 with role 3 rather than the role 1 that Cases.login sets. The delete
		// control of the entry is then expected on the first diary row.
		App.userManager.setUid("200");
		App.userManager.setRoleId("3");
		App.userManager.setLogin(true);
		CaseLiveDetailActivity site = Cases.open(Cases.link("homedecorapp://liveCaseDetail/?id=31"));
		// down to the first entry's bottom row
		((RecyclerView) site.findViewById(R.id.card_recycler_view)).scrollBy(0, 2000);
		Cases.settle();
		site.findViewById(R.id.delete_text).performClick();
		// The confirm dialog's exit button is the one that goes ahead with the delete; no request
		// is expected before it.
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		Cases.settle();
		// 9001 is the id of the first entry in the backend's diary data, and the deleted text must
		// leave the screen.
		assertEquals("9001", Screens.last(backend, "api.example/apiv1/stream/delete").params.get("id"));
		assertFalse(Cases.text(site).contains("水电开槽完成，强弱电分管敷设，明天打压测试。"));
	}

	/**
	 * The tall window in this test's qualifiers lets all three diary floors lay out at once, so
	 * one regex can check them in order.
	 */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void aFailedDeleteLeavesTheDiaryAsItWasAndALaterOneRemovesTheTrend() throws Exception {
		backend.stop();
		// The diary answer holds three entries, newest first: 9003 by uid 200, then 9002 and 9001
		// by uid 350. The delete path is given null, so the first delete fails.
		backend = Screens.backendChanging("api.example/apiv1/stream/list", "{\"total_nums\": 3, \"data\": ["
				+ trend("9003", "200", "吊顶龙骨安装完毕。") + "," + trend("9002", "350", "业主验收了水电。") + ","
				+ trend("9001", "350", "开工第一天。") + "]}", "api.example/apiv1/stream/delete", null);
		App.userManager.setUid("200");
		App.userManager.setRoleId("3");
		App.userManager.setLogin(true);
		App.userManager.setFirst(false);
		HomeActivity home = Cases.open(Cases.intent(HomeActivity.class));
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(HomeActivity.TAB_DECORATE).performClick();
		Cases.settle();
		View trends = Screens.find(home.getWindow().getDecorView(), "陈工长");
		// Walks up from the view showing the name to the list that holds it. If no RecyclerView
		// encloses it, the walk reaches the view root and the cast fails.
		while (!(trends instanceof RecyclerView)) {
			trends = (View) trends.getParent();
		}
		trends.scrollBy(0, 1000);
		Cases.settle();
		Cases.click(home, "施工合同：D20230412001");
		// follow waits until Home has started a screen, then builds that screen from the started
		// intent.
		CaseLiveDetailActivity site = Cases.follow(home);
		((RecyclerView) site.findViewById(R.id.card_recycler_view)).scrollBy(0, 1000);
		Cases.settle();
		// (?s) lets .* cross line breaks. Floors are numbered from the top, so the newest entry
		// 9003 is floor 1 and 9001 is floor 3.
		String floors = "(?s).*1楼.*吊顶龙骨安装完毕。.*2楼.*业主验收了水电。.*3楼.*开工第一天。.*";
		assertTrue(Cases.text(site), Cases.text(site).matches(floors));

		site.findViewById(R.id.delete_text).performClick();
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		Cases.settle();
		// The first delete targets 9003, the top entry, whose author uid 200 is the signed-in
		// user. After the failed delete all three floors still match as before.
		assertEquals("9003", Screens.last(backend, "api.example/apiv1/stream/delete").params.get("id"));
		assertTrue(Cases.text(site), Cases.text(site).matches(floors));

		// the server takes the next delete
		Files.write(backend.dataFile("api.example/apiv1/stream/list").toPath().resolveSibling("delete.json"), "{}".getBytes());
		site.findViewById(R.id.delete_text).performClick();
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		Cases.settle();
		String after = Cases.text(site);
		// After a successful delete the two remaining entries are renumbered: 9002 becomes floor 1
		// and 9001 floor 2.
		assertTrue(after, after.matches("(?s).*1楼.*业主验收了水电。.*2楼.*开工第一天。.*") && !after.contains("吊顶龙骨"));
	}

	/**
	 * Builds one diary entry as JSON. roleid is "3" for uid 200 and "1" for any other uid, so
	 * trend("9002", "350", ...) gets "1". Every entry carries the same order id and stage "2" as
	 * the site's own diary, so entries match the site being shown.
	 */
	private static String trend(String id, String uid, String content) {
		return "{\"id\": \"" + id + "\", \"uid\": \"" + uid + "\", \"user_uid\": \"" + uid + "\", \"roleid\": \"" + ("200".equals(uid) ? "3" : "1")
				+ "\", \"username\": \"u" + uid + "\", \"content\": \"" + content + "\", \"create_time\": \"2024-03-14 16:20:00\", "
				+ "\"deploy_order_progress_id\": \"2\", \"deploy_order_id\": \"D2024031200031\", \"images\": [], \"is_praised\": \"0\", "
				+ "\"praises\": {\"total_nums\": 0, \"data\": []}, \"comments\": {\"total_nums\": 0, \"data\": []}}";
	}

	@Test
	public void visitBookingChecksNameAndPhoneAndPostsThem() {
		CaseLiveDetailActivity site = Cases.open(Cases.link("homedecorapp://liveCaseDetail/?id=31"));
		Cases.click(site, R.id.stb_subscribe_visit);
		Dialog form = Screens.latestDialog();
		// With nothing filled in, the name is checked first; the phone is only checked once a name
		// is present.
		form.findViewById(R.id.join_conform).performClick();
		assertEquals("请填写姓名", Cases.toast());
		((TextView) form.findViewById(R.id.join_name_ed)).setText("陈先生");
		form.findViewById(R.id.join_conform).performClick();
		assertEquals("请输入手机号码", Cases.toast());
		((TextView) form.findViewById(R.id.join_phone_ed)).setText("13800138000");
		((TextView) form.findViewById(R.id.join_address_ed)).setText("保利城");
		form.findViewById(R.id.join_conform).performClick();
		// The booking request is sent only after both checks pass; settle hands the request and
		// answer through before the asserts.
		Cases.settle();

		BackendServer.Request sent = Screens.last(backend, "api.example/apiv1/new-inquires/kan-gongdi-create");
		assertEquals("31", sent.params.get("order_id"));
		assertEquals("陈先生", sent.params.get("real_name"));
		assertEquals("13800138000", sent.params.get("mobile"));
		assertEquals("保利城", sent.params.get("community"));
		// visit_community is not on the form. It comes from the site record that the link's id 31
		// loaded.
		assertEquals("光谷青年城", sent.params.get("visit_community"));
		// the "booked" dialog follows
		assertTrue(Screens.latestDialog() != null && Screens.latestDialog() != form);
	}

	@Test
	public void communityListsItsSitesAndOpensOne() {
		HandpickActivity community = Cases.open(Cases.link("homedecorapp://communityCaseList/?id=12"));
		// The link's id reaches the request as community_id.
		assertEquals("12", Screens.last(backend, "home.example/apiv1/livecase/community-livecase").params.get("community_id"));
		String shown = Cases.text(community);
		// no name came with the link: the server's community name is the title
		assertTrue(shown, shown.startsWith("光谷青年城\n"));
		assertTrue(shown, shown.contains("江城匠心装饰"));

		// Tapping a site's picture starts the detail screen with the whole site object in an
		// extra, not just its id.
		Cases.click(community, R.id.iv_case);
		Intent next = shadowOf(community).getNextStartedActivity();
		assertEquals(CaseLiveDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("31", ((MerchatDetailData.CompanyLiveCase) next.getSerializableExtra("CompanyLiveCase_data")).getId());
	}

	@Test
	public void communityWithoutSitesShowsTheEmptyView() {
		backend.stop();
		// The community answer has zero sites, which must show the no-data view rather than an
		// empty list.
		backend = Screens.backendWith("home.example/apiv1/livecase/community-livecase", "{\"total_nums\":0,\"data\":[]}");
		HandpickActivity community = Cases.open(Cases.link("homedecorapp://communityCaseList/?id=12"));
		assertEquals(View.VISIBLE, community.findViewById(R.id.no_data_order).getVisibility());
	}

	@Test
	public void localPickShowsItsRoomsInOneList() {
		HandpickDetailActivity pick = Cases.open(Cases.link("homedecorapp://localCaseDetail/?id=12"));
		// The local pick is read by the link's id 12.
		assertEquals("12", Screens.last(backend, "api.example/apiv1/local-livecase/read").params.get("id"));
		String shown = Cases.text(pick);
		assertTrue(shown, shown.contains("万科城 98㎡ 日式原木两居"));
		assertTrue(shown, shown.contains("原木色与米白色打底"));
	}

	@Test
	public void homeFileShowsTheOwnersOrderAndDiary() {
		HomeRecActivity home = Cases.open(Cases.intent(HomeRecActivity.class).putExtra("uid", "200"));
		// The uid comes from the intent extra, not from any signed-in user; none is set in this
		// test.
		assertEquals("200", Screens.last(backend, "home.example/apiv1/myhouse/read").params.get("uid"));
		String shown = Cases.text(home);
		assertTrue(shown, shown.contains("陈先生的家"));
		assertTrue(shown, shown.contains("合同号：D2024031200031"));
		// another user's home: the diary of that user, asked for as an owner
		BackendServer.Request diary = Screens.last(backend, "home.example/apiv1/stream/list");
		assertEquals("200", diary.params.get("user_uid"));
		assertEquals("1", diary.params.get("roleid"));
		assertTrue(shown, shown.contains("水电开槽完成"));
	}
}
