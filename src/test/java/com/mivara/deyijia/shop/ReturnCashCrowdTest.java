/*
 * Tests the return-cash card and the crowdfunding deal screens under Robolectric, each starting
 * from a signed-in user on Home's shop tab. The card is opened from the balcony sealing screen,
 * filled in, created and paid, and it then leads to the refund form; the form and its records
 * screen are checked in a separate test. The deal tests open deals from shop page links and check
 * the list, preview and create requests, as well as the error view shown when the list lacks the
 * deal. The card test sets the Alipay result status, and tearDown clears it because it is static.
 */
package com.mivara.deyijia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.CrowdFundingActivity;
import com.mivara.deyijia.activity.CrowdFundingDetailActivity;
import com.mivara.deyijia.activity.CrowdFundingListActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.OrderDetailActivity;
import com.mivara.deyijia.activity.PaymentActivity;
import com.mivara.deyijia.activity.ReturnCashCardActivity;
import com.mivara.deyijia.activity.ReturnCashCardActivity1;
import com.mivara.deyijia.activity.ReturnRecordActivity;
import com.mivara.deyijia.activity.SealBalconyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The return-cash card (bought, then used to claim a refund) and crowdfunding deals. */
@RunWith(RobolectricTestRunner.class)
public class ReturnCashCrowdTest {

	/**
	 * Replaced inside a test that needs changed data, so tearDown ends the current one.
	 */
	private BackendServer backend;
	private HomeActivity home;

	@Before
	public void setUp() {
		backend = Shop.start();
		home = Shop.shopTab();
	}

	@After
	public void tearDown() {
		PayTask.setTestResultStatus(null);
		Screens.end(backend);
	}

	/**
	 * Chooses the way at position 1, the same position the order payment tests use, and confirms
	 * it. The two settles let the pay request and what follows it go through.
	 */
	private static void pay(PaymentActivity pay) {
		ListView ways = pay.findViewById(R.id.listview);
		ways.performItemClick(ways.getChildAt(1), 1, 1);
		pay.findViewById(R.id.next).performClick();
		Screens.settle();
		Screens.settle();
	}

	@Test
	public void paidCardOpensTheRefundForm() {
		SealBalconyActivity sealers = Shop.tapLink(home, "homedecorapp://sealBalconyMain/", SealBalconyActivity.class);
		sealers.findViewById(R.id.stb_return_cash).performClick();
		ReturnCashCardActivity card = Shop.open(sealers, ReturnCashCardActivity.class);
		// The card screen shows its 99 price, which the create request then sends as card_price.
		assertTrue(Shop.shown(card).contains("99元开卡"));
		((EditText) card.findViewById(R.id.et_phone)).setText("13880012345");
		((EditText) card.findViewById(R.id.et_wechat)).setText("siyuan_chen");
		((EditText) card.findViewById(R.id.et_deyi_account_name)).setText("陈思远");
		card.findViewById(R.id.btn_submit).performClick();
		Screens.settle();
		// The create request carries the typed fields, with the wechat name sent as weixin_name.
		BackendServer.Request created = Screens.last(backend, "api.shop.example/apiv1/fyt-golden-card/create");
		assertEquals("siyuan_chen", created.params.get("weixin_name"));
		assertEquals("99", created.params.get("card_price"));

		PaymentActivity payment = Shop.open(card, PaymentActivity.class);
		// Set only after the card is created, so that just this payment comes back as made.
		PayTask.setTestResultStatus("9000");
		pay(payment);
		// The card payment names the created card by its card_uniqid, and the refund form receives
		// that same id as an extra.
		assertEquals("FC20250303120001", Screens.last(backend, "api.example/apiv1/pay/fytCardPay").params.get("card_uniqid"));
		ReturnCashCardActivity1 form = Shop.open(payment, ReturnCashCardActivity1.class);
		assertEquals("FC20250303120001", form.getIntent().getStringExtra("card_uniqid"));
	}

	@Test
	public void budgetEstimatesThePriceAndTheCashBack() {
		SealBalconyActivity sealers = Shop.tapLink(home, "homedecorapp://sealBalconyMain/", SealBalconyActivity.class);
		sealers.findViewById(R.id.btn_budget).performClick();
		Screens.settle();
		// The budget calculator opens as a dialog, and its fields and results are read from that
		// dialog.
		Dialog budget = Screens.latestDialog();
		((EditText) budget.findViewById(R.id.et_arce)).setText("12.7");
		// The style and price fields each open a popup list, and pick chooses from the latest one.
		budget.findViewById(R.id.et_kuanshi).performClick();
		pick(0);
		budget.findViewById(R.id.et_price).performClick();
		pick(1);
		budget.findViewById(R.id.btn_jisuan).performClick();
		// the area is floored: 12 m² at 880 a m², and 5% of it back
		assertEquals("10560元", Shop.text(budget.getWindow().getDecorView(), R.id.tv_price));
		// 12.7 floored to 12, times 880, gives 10560, and 5% of 10560 is 528.
		assertEquals("528元", Shop.text(budget.getWindow().getDecorView(), R.id.tv_fan_price));
	}

	/**
	 * Clicks the option at the given position in the list of the application's latest popup
	 * window. No row view is passed, only the position and the id.
	 */
	private static void pick(int position) {
		ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		options.performItemClick(null, position, position);
	}

	@Test
	public void refundFormWantsAMerchantAndLeadsToTheRecords() {
		// The form is started directly with a card id, the same extra the paid card screen passes.
		ReturnCashCardActivity1 form = Shop.start(home, new Intent(home, ReturnCashCardActivity1.class).putExtra("card_uniqid", "FC20250303120001"),
				ReturnCashCardActivity1.class);
		form.findViewById(R.id.btn_submit).performClick();
		// Submitting with no merchant chosen only shows this toast.
		assertEquals("请选择商家", ShadowToast.getTextOfLatestToast());
		// The return-cash bar leads to the records screen, which lists the merchant and the
		// amount.
		form.findViewById(R.id.stb_return_cash).performClick();
		ReturnRecordActivity records = Shop.open(form, ReturnRecordActivity.class);
		String shown = Shop.shown(records);
		assertTrue(shown.contains("锦城装饰工程有限公司") && shown.contains("2040"));
	}

	@Test
	public void crowdfundingListShowsTheDeals() {
		CrowdFundingListActivity list = Shop.tapLink(home, "homedecorapp://crowdfunding?id=0", CrowdFundingListActivity.class);
		// The deal list is requested in start_time order.
		assertEquals("start_time", Screens.last(backend, "api.mall.example/apiv1/mall-deal/list").params.get("order_by"));
		assertTrue(Shop.shown(list).contains("全屋净水系统 众筹团购"));
	}

	@Test
	public void supportingADealOrdersTheChosenItem() {
		CrowdFundingActivity deal = Shop.tapLink(home, "homedecorapp://crowdfunding?id=3", CrowdFundingActivity.class);
		RecyclerView list = deal.findViewById(R.id.recycler_view);
		// Ordering before any item is ticked only shows a toast.
		deal.findViewById(R.id.crowd_funding_bottom_btn).performClick();
		assertEquals("请选择一件商品", ShadowToast.getTextOfLatestToast());
		// Ticks the item in the third row, the item the requests below carry as 32.
		Shop.row(list, 2).findViewById(R.id.shop_title_cb).performClick();
		Shop.row(list, 2);
		deal.findViewById(R.id.crowd_funding_bottom_btn).performClick();
		Screens.settle();
		// The preview request, and later the create request, both carry the ticked item's id.
		assertEquals("32", Screens.last(backend, "api.shop.example/apiv1/mall-deal-orders/preview").params.get("item_id"));
		OrderDetailActivity order = Shop.open(deal, OrderDetailActivity.class);
		order.findViewById(R.id.shopping_settle_bill_btn).performClick();
		Screens.settle();
		assertEquals("32", Screens.last(backend, "api.example/apiv1/mall-deal-orders/create").params.get("item_id"));
		Shop.open(order, PaymentActivity.class);
	}

	@Test
	public void dealDetailShowsItsDescription() {
		CrowdFundingActivity deal = Shop.tapLink(home, "homedecorapp://crowdfunding?id=3", CrowdFundingActivity.class);
		// The button on the first row opens the deal's detail screen.
		Shop.row(deal.findViewById(R.id.recycler_view), 0).findViewById(R.id.angry_btn).performClick();
		CrowdFundingDetailActivity detail = Shop.open(deal, CrowdFundingDetailActivity.class);
		assertTrue(Shop.shown(detail).contains("德国进口滤芯"));
	}

	@Test
	public void dealMissingFromTheListShowsTheErrorView() {
		// The backend is replaced with one whose deal list is empty, so deal 3 can't be found and
		// its screen shows the error view.
		Screens.end(backend);
		backend = Shop.startWith("api.shop.example/apiv1/mall-deal/list", "{\"total_nums\":\"0\",\"data\":[]}");
		home = Shop.shopTab();
		CrowdFundingActivity deal = Shop.tapLink(home, "homedecorapp://crowdfunding?id=3", CrowdFundingActivity.class);
		assertEquals(View.VISIBLE, deal.findViewById(R.id.error).getVisibility());
	}
}
