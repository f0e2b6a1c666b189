/*
 * Covers merchant screens: contractor and designer lists with their filters, balcony sealers and
 * their reviews, suppliers, and a merchant's case page. Most tests open a screen through the app's
 * link handler and check the shown text plus the parameters of the last matching backend request.
 * Filter tests rewrite the backend's data files between requests, pick an entry from the popup the
 * app shows, and check the new request and the emptied list. The construction team list lives in a
 * fragment, so one test hosts it in a bare FragmentActivity and drives it with synthetic touch
 * drags from pull. tearDown settles before stopping the server, so answers still queued reach the
 * screen first.
 */
package com.mivara.deyijia.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.DepAndDesActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.SealBalconyActivity;
import com.mivara.deyijia.activity.SealMerchantDetailActivity;
import com.mivara.deyijia.fragment.ConstructionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

/** Contractors and designers, balcony sealers and their reviews, suppliers, and a merchant's cases. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MerchantsTest {

	/**
	 * Reassigned by tests that swap the server, so tearDown stops the one in use.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
	}

	@After
	public void tearDown() {
		// Answers still in flight are handed to the screen before the server goes away.
		Screens.settle();
		backend.stop();
	}

	@Test
	public void contractorsShowTheirPriceRange() {
		DepAndDesActivity contractors = Cases.open(Cases.link("homedecorapp://deployerList/"));
		String shown = Cases.text(contractors);
		// Each newline marks the next piece of text on screen, so the name, counts and the 380-680
		// price range must appear in this order.
		assertTrue(shown, shown.contains("武汉木棉装饰\n设计数:\n128单\n3260次\n签单价\n380-680"));
		// The list's first load asks for page 1.
		assertEquals("1", Screens.last(backend, "api.example/apiv1/roledeployer/list").params.get("page"));
	}

	@Test
	public void designersShowTheirFee() {
		DepAndDesActivity designers = Cases.open(Cases.link("homedecorapp://designerList/"));
		String shown = Cases.text(designers);
		assertTrue(shown, shown.contains("居然设计工作室\n案例数:\n42单\n980次\n设计费\n100-200元/㎡"));
	}

	@Test
	public void designersOfADistrictWithNoneLeaveTheListEmpty() throws Exception {
		backend.stop();
		backend = Screens.backendChanging();
		DepAndDesActivity designers = Cases.open(Cases.link("homedecorapp://designerList/"));
		assertTrue(Cases.text(designers).contains("居然设计工作室"));
		// The designer list file is emptied before the district is chosen, so only the request
		// made for the filter gets no rows.
		Files.write(backend.dataFile("shop.example/apiv1/roledesigner/list").toPath(),
				"{\"total_nums\":0,\"data\":[]}".getBytes(StandardCharsets.UTF_8));

		Cases.click(designers, R.id.dirict_ll);
		// The district choice is made by text inside the latest popup window; the request must
		// then carry district id 2.
		Cases.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "洪山区");
		assertEquals("2", Screens.last(backend, "shop.example/apiv1/roledesigner/list").params.get("district"));
		assertFalse(Cases.text(designers), Cases.text(designers).contains("居然设计工作室"));
	}

	/** A finger pulling the list by dy (down above 0, up below 0) past its loading view, then letting go. */
	private static void pull(View list, float dy) {
		// All events share one down time. Moves are 20 ms apart and the up comes 20 ms after the
		// last move.
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Step i moves the finger dy*i/10 from the start. For dy = -400 the ten moves go 40 px
			// each, up to 400 px above the middle of the list.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
		Cases.settle();
	}

	@Test
	public void constructionTeamsKeepTheirFilterAndShowNoneWhenNoneMatch() throws Exception {
		backend.stop();
		// This fragment asks a different host than the link screens. Its team list reuses the
		// default contractor data, and the district and style lists have one entry each.
		String teams = "api.homedeco.example/apiv1/roledeployer/list";
		backend = Screens.backendWith(teams, new String(Files.readAllBytes(
						new File(BackendServer.defaultDataDir(), "api.example/apiv1/roledeployer/list.json").toPath()), StandardCharsets.UTF_8),
				"api.homedeco.example/apiv1/def-district/list", "{\"total_nums\":1,\"data\":[{\"id\":\"2\",\"title\":\"洪山区\"}]}",
				"api.homedeco.example/apiv1/def-goodat-style/list", "{\"total_nums\":1,\"data\":[{\"id\":\"1\",\"title\":\"现代简约\"}]}");
		// nothing in the app hosts the page: a bare activity does
		FragmentActivity host = Screens.build(FragmentActivity.class, Cases.intent(FragmentActivity.class));
		// commitNow attaches the fragment at once, so its views exist before the text and the list
		// view are read below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ConstructionFragment.newInstance()).commitNow();
		Cases.settle();
		assertTrue(Cases.text(host), Cases.text(host).contains("武汉木棉装饰"));
		View list = host.findViewById(R.id.listview);
		// pulled up from the last row, the next page comes
		pull(list, -400);
		assertEquals("2", Screens.last(backend, teams).params.get("page"));

		// no team in 洪山区: the list starts again from its first page, and shows none
		Files.write(backend.dataFile(teams).toPath(), "{\"total_nums\":0,\"data\":[]}".getBytes(StandardCharsets.UTF_8));
		Cases.click(host, R.id.locate);
		Cases.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "洪山区");
		// A new filter resets paging to 1 even though page 2 was loaded before, and the no-data
		// view shows.
		assertEquals("1", Screens.last(backend, teams).params.get("page"));
		assertFalse(Cases.text(host), Cases.text(host).contains("武汉木棉装饰"));
		assertEquals(View.VISIBLE, host.findViewById(R.id.no_data).getVisibility());

		// a pull from the top keeps the filter
		pull(list, 400);
		// A downward pull refreshes from page 1 but still sends district 2.
		assertEquals("1", Screens.last(backend, teams).params.get("page"));
		assertEquals("2", Screens.last(backend, teams).params.get("district"));
	}

	@Test
	public void balconySealersFilterByDistrictAndOpenOne() {
		SealBalconyActivity sealers = Cases.open(Cases.link("homedecorapp://sealBalconyMain/"));
		String shown = Cases.text(sealers);
		// The filter bar starts on its whole-city and unlimited choices.
		assertTrue(shown, shown.contains("全武汉\n不限"));
		assertTrue(shown, shown.contains("封阳台 夏季特惠"));

		Cases.click(sealers, R.id.place);
		Cases.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "洪山区");
		BackendServer.Request request = Screens.last(backend, "service.example/apiv1/fyt-company/listForApp");
		assertEquals("2", request.params.get("district_id"));
		// With no type chosen, the type is sent as an empty string while the district is sent as
		// 2.
		assertEquals("", request.params.get("type_id"));

		// as the list's own filter bar does, the list moves up to its rows
		sealers.scrollToTop();
		Cases.settle();
		// The sealer is found and tapped by its shown name; a non-clickable text view passes the
		// click to its clickable parent.
		Cases.click(sealers, "江城封阳台专营店");
		Intent next = shadowOf(sealers).getNextStartedActivity();
		assertEquals(SealMerchantDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen gets the sealer id 7 as a string extra.
		assertEquals("7", next.getStringExtra("id"));
	}

	@Test
	public void sealerShowsItsRecordAndReviews() {
		SealMerchantDetailActivity sealer = Cases.open(Cases.link("homedecorapp://sealBalconyMerchDetail/?id=7"));
		String shown = Cases.text(sealer);
		assertTrue(shown, shown.contains("江城封阳台专营店"));
		assertTrue(shown, shown.contains("专注封阳台十二年"));
		assertTrue(shown, shown.contains("用户评价(2)"));
		// the reviews are asked for the company the record named
		assertEquals("7", Screens.last(backend, "home.example/apiv1/fyt-comment/list").params.get("company_id"));

		// scrolled down, each review shows its stars
		((RecyclerView) sealer.findViewById(R.id.recyclerView)).scrollBy(0, 5000);
		Cases.settle();
		shown = Cases.text(sealer);
		assertTrue(shown, shown.contains("业主小陈\n2024-03-10 15:20:00\n5分\n师傅准时上门，打胶很仔细，阳台一点不漏风。"));
		assertTrue(shown, shown.contains("刘女士\n2024-02-28 09:45:00\n4分\n价格透明，工期比约定早了两天。"));
	}

	@Test
	public void sealerCallButtonCallsOnce() {
		// Both permissions are granted up front, so the call goes straight out without a
		// permission prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE);
		SealMerchantDetailActivity sealer = Cases.open(Cases.link("homedecorapp://sealBalconyMerchDetail/?id=7"));
		Cases.click(sealer, R.id.tv_call);
		// One tap must record exactly one click-statistics request.
		assertEquals(1, backend.requests().stream()
				.filter(r -> r.path.equals("home.example/apiv1/click-statistics/updateView")).count());
		assertEquals(Intent.ACTION_CALL, shadowOf(sealer).getNextStartedActivity().getAction());
		// getNextStartedActivity takes each started intent once; null here proves only one call
		// intent was started.
		assertNull(shadowOf(sealer).getNextStartedActivity());
	}

	@Test
	public void suppliersListTheFirstCategorysMerchants() {
		Activity suppliers = Cases.open(Cases.link("homedecorapp://supplierList/"));
		// The first category is requested with pcate_id 0.
		assertEquals("0", Screens.last(backend, "api.example/apiv1/mall-suppliers/app-list").params.get("pcate_id"));
		String shown = Cases.text(suppliers);
		assertTrue(shown, shown.contains("木言家居旗舰店"));
	}

	@Test
	public void merchantPageListsItsCasesAndSites() {
		Activity merchant = Cases.open(Cases.link("homedecorapp://merchantDetail/?roleid=3&uid=200"));
		// A merchant link with role 3 must open the merchant main detail screen, whose case
		// request carries the link's uid and role.
		assertTrue(merchant instanceof MerchantMainDetailActivity);
		BackendServer.Request cases = Screens.last(backend, "home.example/apiv1/new-search/newAlbumCase");
		assertEquals("200", cases.params.get("uid"));
		assertEquals("3", cases.params.get("roleid"));
		String shown = Cases.text(merchant);
		assertTrue(shown, shown.contains("光谷青年城 89㎡ 北欧两居"));
	}
}
