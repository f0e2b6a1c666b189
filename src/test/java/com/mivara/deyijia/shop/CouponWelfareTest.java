/*
 * Robolectric tests that open each coupon, gift and welfare screen by tapping a homedecorapp link
 * on the shop tab, or from a page reached that way. They check the shown text and the id sent to
 * each read or receive endpoint. home() starts the backend, so tests that call it can read
 * recorded requests afterwards. The one test that needs a different answer starts its backend with
 * Shop.startWith instead. tearDown ends the backend each test assigned.
 */
package com.mivara.deyijia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AccountBookActivity;
import com.mivara.deyijia.activity.CouponBagDetailActivity;
import com.mivara.deyijia.activity.CouponDetailActivity;
import com.mivara.deyijia.activity.CouponMainActivity;
import com.mivara.deyijia.activity.GiftBagActivity;
import com.mivara.deyijia.activity.GiftStratActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.MyCouponActivity;
import com.mivara.deyijia.activity.MyWelfareActivity;
import com.mivara.deyijia.activity.PrivilegeDetailActivity;
import com.mivara.deyijia.activity.ReceiveRulesActivity;
import com.mivara.deyijia.activity.WelfareDetailWhiteActivity;
import com.mivara.deyijia.activity.WelfareJunActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Coupons, coupon bags, gift bags, privileges and welfare, opened by the links of the shop page. */
@RunWith(RobolectricTestRunner.class)
public class CouponWelfareTest {

	private BackendServer backend;

	@After
	public void tearDown() {
		Screens.end(backend);
	}

	private HomeActivity home() {
		backend = Shop.start();
		return Shop.shopTab();
	}

	@Test
	public void couponCentreListsBagsAndCouponsAndOpensMyCoupons() {
		CouponMainActivity centre = Shop.tapLink(home(), "homedecorapp://couponCenter", CouponMainActivity.class);
		String shown = Shop.shown(centre);
		assertTrue(shown.contains("新人装修大礼包") && shown.contains("全店实木家具满2000元可用"));
		// reading opens my coupons, whose list shows the coupon number.
		centre.findViewById(R.id.reading).performClick();
		MyCouponActivity mine = Shop.open(centre, MyCouponActivity.class);
		assertTrue(Shop.shown(mine).contains("YH8012503031001"));
	}

	@Test
	public void couponCentreClosesWhenItsNotesFailToLoad() throws Exception {
		// With an empty object as the notes answer, the centre finishes right after it opens.
		backend = Shop.startWith("shop.example/apiv1/cash-coupon-notes/read", "{}");
		CouponMainActivity centre = Shop.tapLink(Shop.shopTab(), "homedecorapp://couponCenter", CouponMainActivity.class);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void couponDetailShowsTheMerchantAndTakesTheCoupon() {
		CouponDetailActivity coupon = Shop.tapLink(home(), "homedecorapp://couponDetail?id=801", CouponDetailActivity.class);
		// The link's id goes out as coupon_id 801, and the take button then sends the same id to
		// the receive endpoint.
		assertEquals("801", Screens.last(backend, "api.homeshop.example/apiv1/cash-coupon/read").params.get("coupon_id"));
		assertTrue(Shop.shown(coupon).contains("成都市武侯区天府大道北段1700号环球中心N3-2楼"));
		coupon.findViewById(R.id.take_coupon_tv).performClick();
		Screens.settle();
		assertEquals("801", Screens.last(backend, "api.example/apiv1/coupon/receive").params.get("coupon_id"));
	}

	@Test
	public void couponBagIsTakenFromItsFirstCoupon() {
		CouponBagDetailActivity bag = Shop.tapLink(home(), "homedecorapp://couponPackage?id=7", CouponBagDetailActivity.class);
		assertEquals("7", Screens.last(backend, "shop.example/apiv1/cash-coupon-bag/read").params.get("bag_id"));
		androidx.recyclerview.widget.RecyclerView list = bag.findViewById(R.id.recycler_view);
		// Row 1's button takes the whole bag: the receive request carries bag_id 7, the bag's id
		// from the link.
		Shop.row(list, 1).findViewById(R.id.no_get_btn).performClick();
		Screens.settle();
		assertEquals("7", Screens.last(backend, "api.example/apiv1/coupon/receive").params.get("bag_id"));
	}

	@Test
	public void giftBagListsItsGiftsAndShowsTheRules() {
		// The couponNewList link with id 0 opens the gift bag, while the same link with id 5 opens
		// a privilege in the next test.
		GiftBagActivity gifts = Shop.tapLink(home(), "homedecorapp://couponNewList?id=0", GiftBagActivity.class);
		assertTrue(Shop.shown(gifts).contains("开工大吉 免费除甲醛"));
		gifts.findViewById(R.id.tv_get_rules).performClick();
		ReceiveRulesActivity rules = Shop.open(gifts, ReceiveRulesActivity.class);
		assertTrue(Shop.shown(rules).contains("每位用户每张优惠券限领一张"));
	}

	@Test
	public void privilegeShowsItsTermsAndMerchants() {
		PrivilegeDetailActivity privilege = Shop.tapLink(home(), "homedecorapp://couponNewList?id=5", PrivilegeDetailActivity.class);
		assertEquals("5", Screens.last(backend, "coupons.example/apiv1/cash-coupon/read").params.get("coupon_id"));
		String shown = Shop.shown(privilege);
		assertTrue(shown.contains("绿居环保") && shown.contains("签约装修即可领取"));
	}

	@Test
	public void myWelfareShowsMyCouponsThenMySignUps() {
		MyWelfareActivity welfare = Shop.tapLink(home(), "homedecorapp://myRecords", MyWelfareActivity.class);
		assertTrue(Shop.shown(welfare).contains("免费水电验收"));
		((ViewPager) welfare.findViewById(R.id.pager)).setCurrentItem(1);
		Screens.settle();
		assertTrue(Shop.shown(welfare).contains("2025-03-08 10:00"));
	}

	@Test
	public void welfareDetailShowsTheBenefit() {
		WelfareDetailWhiteActivity benefit = Shop.tapLink(home(), "homedecorapp://grouponPayment?id=5&type=benefit", WelfareDetailWhiteActivity.class);
		assertEquals("5", Screens.last(backend, "api.home.example/apiv1/benefit/read").params.get("bid"));
		assertTrue(Shop.shown(benefit).contains("业主专享：免费上门除甲醛"));
	}

	@Test
	public void welfareListShowsWhatIsLeft() {
		HomeActivity home = home();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		Screens.settle();
		RecyclerView cases = Shop.find(home.getSupportFragmentManager().findFragmentByTag("首页").getView(), RecyclerView.class);
		View more = null;
		// Stops at the first row that has the tv_weal_more view.
		for (int i = 0; more == null && i < cases.getAdapter().getItemCount(); i++) {
			more = Shop.row(cases, i).findViewById(R.id.tv_weal_more);
		}
		more.performClick();
		WelfareJunActivity list = Shop.open(home, WelfareJunActivity.class);
		assertTrue(Shop.shown(list).contains("剩余114份"));
	}

	@Test
	public void giftApplicationSendsTheReceiver() {
		// a link to the form on the account book's page
		AccountBookActivity book = Shop.tapLink(home(), "homedecorapp://booklist", AccountBookActivity.class);
		WebView page = Shop.find(book.getWindow().getDecorView(), WebView.class);
		// The page's own WebViewClient is given the form URL as if the page had navigated there,
		// then told that the page started. After that, the gift screen is expected to have been
		// started.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.homedecor.example/tool/gift-form");
		shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
		GiftStratActivity gift = Shop.open(book, GiftStratActivity.class);
		assertTrue(Shop.shown(gift).contains("已有1268位业主申请装修"));
		((EditText) gift.findViewById(R.id.name_et)).setText("陈思远");
		((EditText) gift.findViewById(R.id.phone_number_et)).setText("13880012345");
		((EditText) gift.findViewById(R.id.district_et)).setText("武侯区天府大道北段1700号");
		gift.findViewById(R.id.apply_now_btn).performClick();
		// await waits until the apply request arrives, since there is no settle after the click.
		BackendServer.Request apply = Shop.await(backend, "api.renovation.example/apiv1/gift-intention/create");
		assertEquals("陈思远", apply.params.get("realname"));
		assertEquals("武侯区天府大道北段1700号", apply.params.get("delivery_address"));
	}
}
