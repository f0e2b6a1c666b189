/*
 * Drives the shop's order and payment screens under Robolectric, from a signed-in user on Home's
 * shop tab through the order form and the payment screen to the bill or the bank page. Each test
 * gets a fresh backend and Home from setUp, taps views, settles pending work, and then checks both
 * what is shown and the parameters of the requests the app sent. The Alipay result status is set
 * through a static call, so it outlives a test; tearDown clears it, and only the tests that expect
 * a paid order set it before paying.
 */
package com.mivara.deyijia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.MyBillActivity;
import com.mivara.deyijia.activity.OrderBillDetailActivity;
import com.mivara.deyijia.activity.OrderDetailActivity;
import com.mivara.deyijia.activity.PaymentActivity;
import com.mivara.deyijia.activity.PaymentConfirmActivity;
import com.mivara.deyijia.activity.PaymentWebActivity;
import com.mivara.deyijia.activity.ShoppingCartActivity;
import com.mivara.deyijia.data.out.DataPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Orders from the cart and from one goods, and their payment: the payment stand-in answers unpaid unless a test says paid. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentTest {

	/**
	 * Tests that need different data replace this inside the test, so tearDown ends whichever
	 * backend is current rather than the one setUp made.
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
		// Cleared because the status set with setTestResultStatus is static; if it stayed set, the
		// next test's payment would come back as made.
		PayTask.setTestResultStatus(null);
		Screens.end(backend);
	}

	/** The cart's goods ordered to the default address, on the payment screen. */
	private PaymentActivity orderTheCart() {
		// Tapping the cart count opens the cart. The cart's settle button opens the order form,
		// and the form's own settle button places the order.
		Shop.shopView(home).findViewById(R.id.shop_count).performClick();
		ShoppingCartActivity cart = Shop.open(home, ShoppingCartActivity.class);
		cart.findViewById(R.id.shopping_settle_bill_btn).performClick();
		OrderDetailActivity order = Shop.open(cart, OrderDetailActivity.class);
		assertTrue(Shop.shown(order).contains("陈思远"));
		order.findViewById(R.id.shopping_settle_bill_btn).performClick();
		// Settled so the order request is sent and its answer handled before the request is
		// checked and the payment screen is looked for.
		Screens.settle();
		// 701 is the id of the default address the form showed. The same id comes back as the
		// consignee in the order data of the last test.
		assertEquals("701", Screens.last(backend, "api.example/apiv1/mall-carts/addordersanduniqcarts").params.get("consignee_id"));
		return Shop.open(order, PaymentActivity.class);
	}

	/**
	 * Picks the payment way at list position 1, which these tests expect to be sent as pay_via 2,
	 * and confirms it. It settles twice, and the callers then check both the pay request and the
	 * paid-status report that follows it.
	 */
	private void payByAlipay(PaymentActivity pay) {
		ListView ways = pay.findViewById(R.id.listview);
		ways.performItemClick(ways.getChildAt(1), 1, 1);
		pay.findViewById(R.id.next).performClick();
		Screens.settle();
		Screens.settle();
	}

	@Test
	public void cartOrderIsLeftUnpaidWhenThePaymentIsNotMade() {
		PaymentActivity pay = orderTheCart();
		// The amount still to pay for the whole cart.
		assertTrue(Shop.shown(pay).contains("待支付金额：4878.00元"));
		payByAlipay(pay);
		BackendServer.Request paying = Screens.last(backend, "api.example/apiv1/pay/mall-pay");
		assertEquals("2", paying.params.get("pay_via"));
		assertEquals("M20250303100151", paying.params.get("order_uniqid"));
		// With no status set, the payment counts as not made: app_status 0 is reported, the
		// payment screen stays open and it starts nothing.
		assertEquals("0", Screens.last(backend, "api.example/apiv1/mall-orders/paid-status").params.get("app_status"));
		assertFalse(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void paidCartOrderOpensTheOrderAsPaid() {
		PaymentActivity pay = orderTheCart();
		// Set before paying so that this payment comes back as made.
		PayTask.setTestResultStatus("9000");
		payByAlipay(pay);
		// app_status 1 marks the order paid. The payment screen then finishes and opens the
		// order's bill, which asks the order list for order 501.
		assertEquals("1", Screens.last(backend, "api.example/apiv1/mall-orders/paid-status").params.get("app_status"));
		assertTrue(pay.isFinishing());
		OrderBillDetailActivity bill = Shop.open(pay, OrderBillDetailActivity.class);
		assertEquals("501", Screens.last(backend, "api.shop.example/apiv1/mall-orders/list").params.get("id"));
		String shown = Shop.shown(bill);
		assertTrue(shown.contains("已付款：") && shown.contains("陈思远"));
	}

	@Test
	public void oneGoodsOrderIsPricedThenPlaced() {
		// The single-goods link carries goods 301 and spec 3011. The spec is sent to the preview
		// request to price the order before the form shows 1680.00.
		OrderDetailActivity order = Shop.tapLink(home, "homedecorapp://singleProductOrder?id=301&spec=3011", OrderDetailActivity.class);
		assertEquals("3011", Screens.last(backend, "api.example/apiv1/mall-orders/preview").params.get("spec_id"));
		assertTrue(Shop.shown(order).contains("1680.00"));
		order.findViewById(R.id.shopping_settle_bill_btn).performClick();
		Screens.settle();
		// Unlike the cart, a single-goods order is placed with the create request, which carries
		// the goods id and the default address.
		BackendServer.Request placed = Screens.last(backend, "api.example/apiv1/mall-orders/create");
		assertEquals("301", placed.params.get("goods_id"));
		assertEquals("701", placed.params.get("consignee_id"));
		PaymentActivity pay = Shop.open(order, PaymentActivity.class);
		// The payment screen gets the new order's id inside the serialized DataPay of its pay_data
		// extra.
		assertEquals("M20250303100522", ((DataPay) pay.getIntent().getSerializableExtra("pay_data")).getOrder_uniqid());
	}

	@Test
	public void paymentConfirmationLeadsToPayingTheProjectBill() {
		// The bill list of kind 0. Tapping the view found by its pay label opens the payment
		// confirmation.
		MyBillActivity bills = Shop.tapLink(home, "homedecorapp://orderList?kind=0", MyBillActivity.class);
		Screens.find(bills.getWindow().getDecorView(), "支付").performClick();
		PaymentConfirmActivity confirm = Shop.open(bills, PaymentConfirmActivity.class);
		assertTrue(Shop.shown(confirm).contains("德艺装饰"));
		confirm.findViewById(R.id.next).performClick();
		// The confirmation starts payment for a result, so the test reads the intent from the
		// for-result queue instead of opening the screen.
		Intent pay = shadowOf(confirm).getNextStartedActivityForResult().intent;
		DataPay data = (DataPay) pay.getSerializableExtra("pay_data");
		// The DataPay carries the bill's transaction id and its whole fee, 34400.00.
		assertEquals("T20240320002", data.getTransId());
		assertEquals("34400.00", data.getFee());
	}

	@Test
	public void bankPaymentOpensTheBankPageAndReportsItsOutcomeToPayment() {
		PaymentActivity pay = orderTheCart();
		ListView ways = pay.findViewById(R.id.listview);
		// Position 3 of the payment list is the bank way, sent as pay_via 10. It opens a web page
		// instead of making the Alipay call.
		ways.performItemClick(ways.getChildAt(3), 3, 3);
		pay.findViewById(R.id.next).performClick();
		Screens.settle();
		assertEquals("10", Screens.last(backend, "api.example/apiv1/pay/mall-pay").params.get("pay_via"));
		PaymentWebActivity web = Shop.open(pay, PaymentWebActivity.class);
		// The bank page address ends with the order id.
		assertEquals("https://netpay.cmb.example/netpayment/BaseHttp.dll?jsonRequestData=M20250303100151", web.getIntent().getStringExtra("url"));
		assertTrue(Shop.shown(web).contains("招行一网通"));
		WebView page = Shop.find(web.getWindow().getDecorView(), WebView.class);
		// Reporting that the page began loading the return address for this order makes the web
		// screen finish and start Payment with paySuccess set to true.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://api.example/cmb/return/?order=M20250303100151", null);
		assertTrue(web.isFinishing());
		Intent back = shadowOf(web).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("paySuccess", false));
	}

	@Test
	public void orderWithANullCrowdFundingTypeShowsItsPrice() {
		// This test needs order data whose crowd_funding_type is null. It ends the backend from
		// setUp, starts one that answers with that single order, and opens Home again as setUp
		// does.
		Screens.end(backend);
		backend = Shop.startWith("api.shop.example/apiv1/mall-orders/list", "{\"total_nums\":1,\"data\":[{\"id\":\"501\","
				+ "\"order_uniqid\":\"M20250303100151\",\"order_type\":\"1\",\"crowd_funding_type\":null,\"status\":\"0\",\"status_title\":\"待付款\","
				+ "\"price\":\"1680.00\",\"discount_after\":\"1580.00\",\"is_receipt\":\"0\",\"consignee_sure_arr\":{\"id\":\"701\","
				+ "\"consignee\":\"陈思远\",\"mobile\":\"13880012345\",\"province\":\"四川省\",\"city\":\"成都市\",\"region\":\"武侯区\","
				+ "\"address\":\"天府大道北段1700号\"},\"orders\":[{\"supplier_id\":\"12\",\"supplier_name\":\"木言家居旗舰店\","
				+ "\"order_uniqid\":\"M20250303100151\",\"total_price\":\"1680.00\",\"discount_after\":\"1580.00\",\"product\":[{\"id\":\"9001\","
				+ "\"goods_id\":\"301\",\"goods_name\":\"北欧实木餐桌 1.4米\",\"unit_price\":\"1680.00\",\"buy_count\":1}]}]}]}");
		home = Shop.shopTab();
		// The bill screen is started directly with the order id, type and status extras.
		OrderBillDetailActivity bill = Shop.start(home, new Intent(home, OrderBillDetailActivity.class).putExtra("id", "501")
				.putExtra("pay_order_type", "1").putExtra("status", "0"), OrderBillDetailActivity.class);
		// The price shown is discount_after, 1580.00, not the list price of 1680.00. A null crowd
		// funding type does not stop it from being shown.
		assertEquals("1580.00", Shop.text(bill.getWindow().getDecorView(), R.id.payment_price_text));
		assertTrue(Shop.shown(bill).contains("陈思远"));
	}
}
