/*
 * Robolectric tests of the wallet screens. setUp signs in before every test, and each test then
 * starts its own fake backend and reads back the requests it recorded through last. Tests drive
 * the screens with clicks and typed text. They then check the toast, the next started activity or
 * the parameters a screen sent. The recharge helper walks the two-step recharge up to the payment
 * plugin, whose answer a test can preset with UPPayAssistEx.setTestPayResult. tearDown clears that
 * preset, closes the opened screens and stops the backend, so every test must assign backend
 * before it ends.
 */
package com.mivara.deyijia.mine;

import static com.mivara.deyijia.mine.HomeTabScreens.answer;
import static com.mivara.deyijia.Screens.backendWith;
import static com.mivara.deyijia.mine.HomeTabScreens.open;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.mine.HomeTabScreens.settle;
import static com.mivara.deyijia.mine.HomeTabScreens.settleAWhile;
import static com.mivara.deyijia.mine.HomeTabScreens.signIn;
import static com.mivara.deyijia.mine.HomeTabScreens.text;
import static com.mivara.deyijia.mine.HomeTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.DeyiKing;
import com.mivara.deyijia.activity.FundActivity;
import com.mivara.deyijia.activity.PayPswSettingActivity;
import com.mivara.deyijia.activity.ReChargeActivity;
import com.mivara.deyijia.activity.ReChargeFirstActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The wallet: balance, recharge through the payment stand-in, the fund list and its details, the payment password. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Assigned at the start of each test rather than in setUp, since one test needs canned answers
	 * from backendWith; tearDown calls stop on it, so every test has to set it.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		signIn();
	}

	@After
	public void tearDown() {
		// Clears the preset plugin answer so a result set by one test does not reach the next one.
		UPPayAssistEx.setTestPayResult(null);
		HomeTabScreens.closeAll();
		backend.stop();
	}

	@Test
	public void walletShowsTheBalanceAndOpensRecharge() {
		backend = Screens.backend();
		Screens.wifi();
		DeyiKing wallet = open(DeyiKing.class);

		// The balance is shown with the currency sign and two decimals, and the account read that
		// fed it carried uid 10086.
		assertEquals("￥1280.00", ((android.widget.TextView) wallet.findViewById(R.id.my_money_num)).getText().toString());
		assertEquals("10086", last(backend, "app.example/apiv1/roleuser/read").params.get("uid"));
		wallet.findViewById(R.id.recharge_confirm).performClick();
		// The recharge button starts the amount-entry screen, not the pay screen;
		// getNextStartedActivity takes the pending intent off the queue, so it can be checked only
		// once.
		assertEquals(ReChargeFirstActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rechargeNeedsAPositiveAmount() {
		backend = Screens.backend();
		ReChargeFirstActivity first = open(ReChargeFirstActivity.class);
		((EditText) first.findViewById(R.id.input_edt)).setText("0");
		first.findViewById(R.id.btn_next).performClick();

		assertEquals("请填写金额", toast());
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	@Test
	public void rechargeOfOnlyAPointAsksForAnAmount() {
		backend = Screens.backend();
		ReChargeFirstActivity first = open(ReChargeFirstActivity.class);
		((EditText) first.findViewById(R.id.input_edt)).setText(".");
		first.findViewById(R.id.btn_next).performClick();

		assertEquals("请填写金额", toast());
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	/** Enters the amount, keeps the first pay way the server enables (UnionPay) and lets its plugin answer. */
	private ReChargeActivity recharge() {
		Screens.wifi();
		ReChargeFirstActivity first = open(ReChargeFirstActivity.class);
		((EditText) first.findViewById(R.id.input_edt)).setText("200");
		first.findViewById(R.id.btn_next).performClick();
		// follow launches the screen the first one asked for; settle lets its requests answer
		// before the amount and pay way are read.
		ReChargeActivity recharge = (ReChargeActivity) Screens.follow(first);
		settle();
		// The typed 200 is shown with two decimals as 200.00.
		assertTrue(text(recharge).contains("待支付金额：200.00元"));
		assertTrue(text(recharge).contains("银联支付"));
		recharge.findViewById(R.id.next).performClick();
		// settleAWhile gives the prepay request time to return; answer then delivers the plugin's
		// reply, which depends on any setTestPayResult preset.
		settleAWhile();
		answer(recharge);
		return recharge;
	}

	@Test
	public void anUnpaidRechargeAsksTheServerNothing() {
		backend = Screens.backend();
		ReChargeActivity recharge = recharge();

		BackendServer.Request prepay = last(backend, "api.example/apiv1/user-prepay/create");
		assertEquals("200", prepay.params.get("charge_amount"));
		// pay_via 1 goes with the UnionPay row the helper keeps.
		assertEquals("1", prepay.params.get("pay_via"));
		assertEquals("你已取消了本次支付！", toast());
		// Without a paid answer from the plugin, no paid-status query is made, and the screen
		// stays open for another try.
		assertNull(last(backend, "api.example/apiv1/user-prepay/paid-status"));
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void aPaidRechargeIsConfirmedByTheServer() {
		// Canned answers: only UnionPay switched on, a prepay answer whose trans_id is checked
		// below, and a paid status of [1].
		backend = backendWith(
				"api.example/apiv1/payvia/switch", "{\"unionpay\":\"1\",\"alipay\":\"0\",\"weixin\":\"0\"}",
				"api.example/apiv1/user-prepay/create", "{\"tn\":\"201603121021050012345\",\"trans_id\":\"YJJ20240312102105\"}",
				"api.example/apiv1/user-prepay/paid-status", "[1]");
		UPPayAssistEx.setTestPayResult("success");
		ReChargeActivity recharge = recharge();

		BackendServer.Request status = last(backend, "api.example/apiv1/user-prepay/paid-status");
		// app_status 1 reports the plugin's success, and trans_id is the one from the prepay
		// answer, which ties the two requests together.
		assertEquals("1", status.params.get("app_status"));
		assertEquals("YJJ20240312102105", status.params.get("trans_id"));
		assertEquals("充值成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
		// RESULT_OK tells the caller the recharge went through; consumeAccountRefresh returning
		// true shows the account was marked for a refresh.
		assertTrue(App.userManager.consumeAccountRefresh());
	}

	@Test
	public void fundListOpensTheDetailOfARow() {
		backend = Screens.backend();
		Screens.wifi();
		FundActivity funds = open(FundActivity.class);
		ListView list = ((PullToRefreshListView) funds.findViewById(R.id.listview)).getListView();
		// the first row as the list draws it (the list may have scrolled on to load a next page)
		View first = list.getAdapter().getView(0, null, list);
		// The row's text is title, status, time and signed amount, one per line, each ending in a
		// newline.
		assertEquals("优家金充值\n充值成功\n2024-03-12 10:21\n+500.00\n", Screens.text(first));

		// Clicking position 0 opens that row's detail. Its request names the row by from_id 8801
		// and from_where prepay, and the detail shows the pay way and the transaction number.
		list.performItemClick(null, 0, 0);
		Activity detail = Screens.follow(funds);
		settle();
		BackendServer.Request sent = last(backend, "api.example/apiv1/user-money-log/payment-info");
		assertEquals("8801", sent.params.get("from_id"));
		assertEquals("prepay", sent.params.get("from_where"));
		assertTrue(text(detail).contains("微信支付"));
		assertTrue(text(detail).contains("420000198820240312102105"));
	}

	@Test
	public void aFailedFundListShowsRetry() {
		// With no canned answers, the list's first load fails and its error view shows.
		backend = backendWith();
		Screens.wifi();
		FundActivity funds = open(FundActivity.class);

		assertEquals(View.VISIBLE, funds.findViewById(R.id.error).getVisibility());
		funds.findViewById(R.id.retry).performClick();
		settle();
		// Two requests in all: the failed first load plus the one retry.
		assertEquals(2, backend.requests().size());
	}

	/**
	 * Sets the text of the EditText with the given id; the cast fails if that view is of another
	 * type.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void paymentPasswordIsSetAfterTheSmsCode() {
		backend = Screens.backend();
		Screens.wifi();
		PayPswSettingActivity psw = open(PayPswSettingActivity.class);
		// The three steps run in order: the code is sent to the phone, the code is validated, then
		// the new password is sent. Each step has its own settle so its request finishes before
		// the next click.
		type(psw, R.id.verify_phone_ed, "13812345678");
		psw.findViewById(R.id.verify_code_btn).performClick();
		settle();
		assertEquals("13812345678", last(backend, "home.example/apiv1/roleuser/code").params.get("mobile"));

		type(psw, R.id.verify_code_ed, "482913");
		psw.findViewById(R.id.verify_confirm_button).performClick();
		settle();
		assertEquals("482913", last(backend, "home.example/apiv1/roleuser/validate").params.get("code"));

		type(psw, R.id.login_psw_ed, "secret88");
		type(psw, R.id.set_psd_ed1, "246810");
		type(psw, R.id.set_psd_ed2, "246810");
		psw.findViewById(R.id.set_psw_confirm).performClick();
		settle();
		BackendServer.Request sent = last(backend, "home.example/apiv1/roleuser/payhash");
		// The login password goes out as password, and the first of the two matching entries goes
		// out as payhash1.
		assertEquals("secret88", sent.params.get("password"));
		assertEquals("246810", sent.params.get("payhash1"));
		assertEquals("密码设置成功!", toast());
		// After the success toast, the screen finishes.
		assertTrue(psw.isFinishing());
	}

	@Test
	public void paymentPasswordsThatDifferAreNotSent() {
		backend = Screens.backend();
		// There is no network and no settle, because the mismatch is caught on the screen before
		// any request; that is why the backend records none.
		PayPswSettingActivity psw = open(PayPswSettingActivity.class);
		type(psw, R.id.login_psw_ed, "secret88");
		type(psw, R.id.set_psd_ed1, "246810");
		type(psw, R.id.set_psd_ed2, "246811");
		psw.findViewById(R.id.set_psw_confirm).performClick();

		assertEquals("两次输入的密码不一致！", toast());
		assertTrue(backend.requests().isEmpty());
	}
}
