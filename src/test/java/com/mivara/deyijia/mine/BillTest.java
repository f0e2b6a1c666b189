/*
 * Robolectric tests that drive the bill screens against a local BackendServer and check both the
 * requests the screens send and the text they show. Each test builds its own backend, sometimes
 * with one path's answer replaced or with data files it can rewrite. It then opens a screen
 * through HomeTabScreens.open, runs queued work with settle, and inspects the last request to a
 * path and the screen text. setUp signs in before any screen opens, and tearDown calls closeAll
 * before stopping the backend the test stored in the shared field. Purchase tests share
 * purchases(), and spot-bill tests share spotBill, which fills in the form and taps pay.
 */
package com.mivara.deyijia.mine;

import static com.mivara.deyijia.Screens.backendWith;
import static com.mivara.deyijia.mine.HomeTabScreens.closeAll;
import static com.mivara.deyijia.mine.HomeTabScreens.open;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.mine.HomeTabScreens.settle;
import static com.mivara.deyijia.mine.HomeTabScreens.signIn;
import static com.mivara.deyijia.mine.HomeTabScreens.text;
import static com.mivara.deyijia.mine.HomeTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.MyBillActivity;
import com.mivara.deyijia.activity.PaymentActivity;
import com.mivara.deyijia.activity.ProcurementBillActivity;
import com.mivara.deyijia.activity.SceneBillActivity;
import com.mivara.deyijia.data.out.DataBuy;
import com.mivara.deyijia.data.out.DataPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import server.BackendServer;

/** Bills: the contract bills, the purchase bills with their payment and details, paying a merchant on the spot. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

	/**
	 * Each test assigns this field instead of setUp, because tests need differently built servers;
	 * tearDown stops whatever is stored here, so every test must set it.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		signIn();
	}

	@After
	public void tearDown() {
		closeAll();
		backend.stop();
	}

	@Test
	public void myBillsListEachContractWithItsBills() {
		backend = Screens.backend();
		Screens.wifi();
		MyBillActivity bills = open(MyBillActivity.class);

		assertEquals("10086", last(backend, "api.example/apiv1/order/bills").params.get("uid"));
		String shown = text(bills);
		// The expected string runs one row's fields together with line breaks, so it matches only
		// when contract number, amount, status, stage name and order number appear in this order.
		assertTrue(shown.contains("施工合同SG20240301001\n25800.00\n已支付\n开工款\n订单号：T20240302001"));
		assertTrue(shown.contains("34400.00\n支付\n水电验收款"));
		assertTrue(shown.contains("合计：\n86000.00"));
	}

	@Test
	public void noBillsShowTheEmptyView() {
		// The bills path answers with an empty JSON array, so there are no contracts at all to
		// list.
		backend = backendWith("api.example/apiv1/order/bills", "[]");
		MyBillActivity bills = open(MyBillActivity.class);

		assertEquals(View.VISIBLE, bills.findViewById(R.id.nodata_caselive_tv).getVisibility());
		assertTrue(text(bills).contains("暂无账单"));
	}

	@Test
	public void finishedWorkIsConfirmedOnceEvenOnADoubleTap() throws Exception {
		// the water and power stage is done and waits for the owner's word
		backend = Screens.backendChanging("shop.example/apiv1/order/finishorder", "{}");
		// The served bills data is rewritten on disk so that every userstatus of 0 becomes 4, the
		// state the comment above describes; this has to happen before open, which fetches the
		// list.
		Path file = backend.dataFile("api.example/apiv1/order/bills").toPath();
		Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8)
				.replace("\"userstatus\": 0", "\"userstatus\": 4").getBytes(StandardCharsets.UTF_8));
		Screens.wifi();
		MyBillActivity bills = open(MyBillActivity.class);
		Screens.find(bills.getWindow().getDecorView(), "确认竣工").performClick();
		// The confirmation is taken as the most recently shown dialog, so it is fetched right
		// after the tap that opens it.
		Dialog confirm = Screens.latestDialog();
		View ok = confirm.findViewById(R.id.confirm);
		ok.performClick();
		// the buttons go at once, so a second tap finds none
		assertFalse(ok.isShown());
		// the order is sent 400 ms after the tap
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// settle then lets the delayed request go out and its answer be handled before the
		// requests are counted.
		settle();

		// Counting every request to the path, not only the last one, is what would catch a second
		// send from a double tap.
		assertEquals(1, backend.requests().stream().filter(r -> r.path.equals("shop.example/apiv1/order/finishorder")).count());
		assertEquals("501", last(backend, "shop.example/apiv1/order/finishorder").params.get("order_id"));
		assertFalse(confirm.isShowing());
	}

	/**
	 * Switches to wifi first, then opens the purchase screen with crowdExtraKey set to false, the
	 * extra the comment below ties to the 采购清单 entry.
	 */
	private ProcurementBillActivity purchases() {
		Screens.wifi();
		// as the 我家 tab's 采购清单 opens it
		return open(ProcurementBillActivity.class, new Intent().putExtra(ProcurementBillActivity.crowdExtraKey, false));
	}

	@Test
	public void unpaidPurchasesAreListedAndPaid() {
		backend = Screens.backend();
		ProcurementBillActivity bills = purchases();

		BackendServer.Request list = last(backend, "api.homeapp.example/apiv1/mall-orders/list");
		// The first tab's list is asked for status 0, the unpaid purchases, for the signed-in
		// user's uid.
		assertEquals("0", list.params.get("status"));
		assertEquals("10086", list.params.get("uid"));
		assertTrue(text(bills).contains("商家：居然之家灯饰馆\n现场买单\n1280.00\n下单时间：2024-03-12 15:20:11"));
		// The pay tap sends the order id 7301 and starts PaymentActivity; settle waits for that
		// answer before the started intent is read.
		bills.findViewById(R.id.pay).performClick();
		settle();
		assertEquals("7301", last(backend, "jia.mivara.com/apiv1/mall-orders/list").params.get("id"));
		// Robolectric records the started intent instead of launching the screen, and its pay_data
		// extra must be a DataPay carrying the order's unique number.
		Intent payment = shadowOf(bills).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		DataPay pay = (DataPay) payment.getSerializableExtra("pay_data");
		assertEquals("MO20240312001", pay.getOrder_uniqid());
	}

	@Test
	public void aCancelledPurchaseIsDeletedAfterConfirming() {
		backend = Screens.backend();
		ProcurementBillActivity bills = purchases();
		bills.findViewById(R.id.cancel_bill).performClick();
		// The cancel tap opens a confirmation dialog, and the test presses its exit button to
		// confirm.
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		settle();

		assertEquals("7301", last(backend, "jia.mivara.com/apiv1/mall-orders/delete").params.get("id"));
		// After the delete, the 居然之家灯饰馆 row is gone while the tile purchase remains, so the list
		// is redrawn rather than emptied.
		assertTrue(text(bills).contains("东鹏 800x800 抛釉砖 30片"));
		assertFalse(text(bills).contains("居然之家灯饰馆"));
	}

	@Test
	public void aPurchaseRowOpensItsDealDetails() {
		backend = Screens.backend();
		ProcurementBillActivity bills = purchases();
		bills.findViewById(R.id.rl_center).performClick();
		Activity details = Screens.follow(bills);

		String shown = text(details);
		// The details show the 1280.00 purchase as a negative amount, -1280.00, together with its
		// merchant and order number.
		assertTrue(shown.contains("-1280.00"));
		assertTrue(shown.contains("居然之家灯饰馆"));
		assertTrue(shown.contains("MO20240312001"));
	}

	@Test
	public void aPullAfterEveryPurchaseIsHandledEmptiesTheList() throws Exception {
		// backendChanging lets the test rewrite data files while the screen is open.
		backend = Screens.backendChanging();
		ProcurementBillActivity bills = purchases();
		// on each tab: every purchase has been paid or cancelled since; a pull on the list asks again
		String[][] tabs = {{"api.homeapp.example/apiv1/mall-orders/list", "居然之家灯饰馆"}, {"shop.example/apiv1/mall-orders/list", "欧派橱柜体验店"}};
		// Both tabs are checked in turn, each against its own list path and a merchant name that
		// appears only in its data.
		for (int tab = 0; tab < 2; tab++) {
			((ViewPager) bills.findViewById(R.id.pager)).setCurrentItem(tab);
			settle();
			assertTrue(text(bills).contains(tabs[tab][1]));
			// Overwrites that tab's data with zero orders; the screen still shows the old rows
			// until a refresh asks again.
			Files.write(backend.dataFile(tabs[tab][0]).toPath(), "{\"total_nums\":0,\"data\":[]}".getBytes(StandardCharsets.UTF_8));
			((SwipeRefreshLayout.OnRefreshListener) bills.getSupportFragmentManager().getFragments().get(tab)).onRefresh();
			settle();
			assertFalse(text(bills).contains(tabs[tab][1]));
		}
	}

	/** Two slow upward swipes on the list: the first stops on its last row, the second asks for the next page. */
	private static void swipeUpTwice(View list) {
		for (int i = 0; i < 2; i++) {
			// Each swipe runs from 90% to 10% of the list's height at the middle of its width, as
			// a down, one move and an up spaced a second apart; for a 1000 px list that is from
			// 900 to 100.
			long now = SystemClock.uptimeMillis();
			float x = list.getWidth() / 2f;
			float from = list.getHeight() * 0.9f;
			float to = list.getHeight() * 0.1f;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, x, to, 0));
			// Only the first swipe is followed by draining the main looper, so it finishes at the
			// last row; the second is left undrained, so its page load is still pending when the
			// test pulls.
			if (i == 0) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void aPullWhileTheNextPageLoadsIsRefusedOnBothTabs() {
		backend = Screens.backend();
		ProcurementBillActivity bills = purchases();
		String[] lists = {"api.homeapp.example/apiv1/mall-orders/list", "shop.example/apiv1/mall-orders/list"};
		for (int tab = 0; tab < 2; tab++) {
			((ViewPager) bills.findViewById(R.id.pager)).setCurrentItem(tab);
			settle();
			Fragment shown = bills.getSupportFragmentManager().getFragments().get(tab);
			// Requests are cleared per tab, so the count below covers only this tab's swipes and
			// pull.
			backend.clearRequests();
			swipeUpTwice(shown.getView().findViewById(R.id.recycler_view));
			((SwipeRefreshLayout.OnRefreshListener) shown).onRefresh();
			settle();
			// only the next page was asked for
			String list = lists[tab];
			// Exactly one request to this tab's list path means the pull added none of its own.
			assertEquals(list, 1, backend.requests().stream().filter(r -> r.path.equals(list)).count());
			// The page number is sent in floating point text form, so the exact string 2.0 is
			// compared.
			assertEquals("2.0", last(backend, list).params.get("page"));
		}
	}

	@Test
	public void noPurchasesOfferTheShop() {
		backend = backendWith("api.homeapp.example/apiv1/mall-orders/list", "{\"total_nums\":0,\"data\":[]}");
		ProcurementBillActivity bills = purchases();

		// With no purchases the screen shows a prompt to go shopping and a 去逛逛 button.
		assertTrue(text(bills).contains("暂无采购订单\n去易购挑选心仪的商品吧\n去逛逛"));
	}

	/**
	 * Opens the spot payment screen with a full-cut coupon of full_amount 1000 and full_cut 100,
	 * types the amount, sets the mobile, taps pay and settles.
	 */
	private static SceneBillActivity spotBill(String amount, String mobile) {
		Screens.wifi();
		// as a merchant's 买单 button opens it: a full-cut coupon of 100 off from 1000
		DataBuy buy = new DataBuy();
		buy.setSupplier_id("66");
		buy.setSupplier_name("居然之家灯饰馆");
		buy.setBuy_count(1);
		buy.setDiscount_name("满1000减100");
		buy.setDiscount_type("1");
		buy.setFull_amount(1000);
		buy.setFull_cut(100);
		buy.setGroupon_id("66");
		buy.setOrder_type("4");
		SceneBillActivity bill = open(SceneBillActivity.class, new Intent().putExtra("datas", buy));
		EditText money = bill.findViewById(R.id.money);
		// Appending each character separately changes the field once per character, as typing
		// would.
		for (char c : amount.toCharArray()) {
			money.getText().append(c);
		}
		((EditText) bill.findViewById(R.id.et_moblie)).setText(mobile);
		bill.findViewById(R.id.btn_pay).performClick();
		settle();
		return bill;
	}

	@Test
	public void aSpotBillTakesTheCouponOffAndOpensPayment() {
		backend = Screens.backend();
		SceneBillActivity bill = spotBill("1280", "13812345678");

		BackendServer.Request sent = last(backend, "api.example/apiv1/mall-orders/create");
		// 1280 reaches the 1000 threshold, so 100 is taken off: 1280 - 100 = 1180, sent with two
		// decimals as 1180.00, while unit_price keeps the typed text.
		assertEquals("1280", sent.params.get("unit_price"));
		assertEquals("1180.00", sent.params.get("discount_after"));
		assertEquals("13812345678", sent.params.get("mobile"));
		assertEquals("66", sent.params.get("supplier_id"));
		assertEquals(PaymentActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aOneDigitSpotBillCanBePaid() {
		backend = Screens.backend();
		SceneBillActivity bill = spotBill("5", "13812345678");

		// A one-character amount still leaves the pay button enabled after the tap.
		assertTrue(bill.findViewById(R.id.btn_pay).isEnabled());
	}

	@Test
	public void aSpotBillBelowTheThresholdKeepsItsAmountAndNeedsAMobile() {
		backend = Screens.backend();
		SceneBillActivity bill = spotBill("880", "1381234");

		// 880 is below 1000, so the amount stays 880.0 with no cut, and the seven-digit mobile is
		// refused with pls_input_right before any request is sent.
		assertTrue(text(bill).contains("880.0"));
		assertEquals(bill.getString(R.string.pls_input_right), toast());
		assertTrue(backend.requests().isEmpty());
	}
}
