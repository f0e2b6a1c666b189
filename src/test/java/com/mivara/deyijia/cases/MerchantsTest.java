package com.mivara.deyijia.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.DepAndDesActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.SealBalconyActivity;
import com.mivara.deyijia.activity.SealMerchantDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

/** Contractors and designers, balcony sealers and their reviews, suppliers, and a merchant's cases. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MerchantsTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
	}

	@After
	public void tearDown() {
		Screens.settle();
		backend.stop();
	}

	@Test
	public void contractorsShowTheirPriceRange() {
		DepAndDesActivity contractors = Cases.open(Cases.link("homedecorapp://deployerList/"));
		String shown = Cases.text(contractors);
		assertTrue(shown, shown.contains("武汉木棉装饰\n设计数:\n128单\n3260次\n签单价\n380-680"));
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
		Files.write(backend.dataFile("shop.example/apiv1/roledesigner/list").toPath(),
				"{\"total_nums\":0,\"data\":[]}".getBytes(StandardCharsets.UTF_8));

		Cases.click(designers, R.id.dirict_ll);
		Cases.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "洪山区");
		assertEquals("2", Screens.last(backend, "shop.example/apiv1/roledesigner/list").params.get("district"));
		assertFalse(Cases.text(designers), Cases.text(designers).contains("居然设计工作室"));
	}

	@Test
	public void balconySealersFilterByDistrictAndOpenOne() {
		SealBalconyActivity sealers = Cases.open(Cases.link("homedecorapp://sealBalconyMain/"));
		String shown = Cases.text(sealers);
		assertTrue(shown, shown.contains("全武汉\n不限"));
		assertTrue(shown, shown.contains("封阳台 夏季特惠"));

		Cases.click(sealers, R.id.place);
		Cases.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "洪山区");
		BackendServer.Request request = Screens.last(backend, "service.example/apiv1/fyt-company/listForApp");
		assertEquals("2", request.params.get("district_id"));
		assertEquals("", request.params.get("type_id"));

		// as the list's own filter bar does, the list moves up to its rows
		sealers.scrollToTop();
		Cases.settle();
		Cases.click(sealers, "江城封阳台专营店");
		Intent next = shadowOf(sealers).getNextStartedActivity();
		assertEquals(SealMerchantDetailActivity.class.getName(), next.getComponent().getClassName());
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
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE);
		SealMerchantDetailActivity sealer = Cases.open(Cases.link("homedecorapp://sealBalconyMerchDetail/?id=7"));
		Cases.click(sealer, R.id.tv_call);
		assertEquals(1, backend.requests().stream()
				.filter(r -> r.path.equals("home.example/apiv1/click-statistics/updateView")).count());
		assertEquals(Intent.ACTION_CALL, shadowOf(sealer).getNextStartedActivity().getAction());
		assertNull(shadowOf(sealer).getNextStartedActivity());
	}

	@Test
	public void suppliersListTheFirstCategorysMerchants() {
		Activity suppliers = Cases.open(Cases.link("homedecorapp://supplierList/"));
		assertEquals("0", Screens.last(backend, "api.example/apiv1/mall-suppliers/app-list").params.get("pcate_id"));
		String shown = Cases.text(suppliers);
		assertTrue(shown, shown.contains("木言家居旗舰店"));
	}

	@Test
	public void merchantPageListsItsCasesAndSites() {
		Activity merchant = Cases.open(Cases.link("homedecorapp://merchantDetail/?roleid=3&uid=200"));
		assertTrue(merchant instanceof MerchantMainDetailActivity);
		BackendServer.Request cases = Screens.last(backend, "home.example/apiv1/new-search/newAlbumCase");
		assertEquals("200", cases.params.get("uid"));
		assertEquals("3", cases.params.get("roleid"));
		String shown = Cases.text(merchant);
		assertTrue(shown, shown.contains("光谷青年城 89㎡ 北欧两居"));
	}
}
