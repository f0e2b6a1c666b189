/*
 * Drives the decoration budget calculator and the decoration loan form under Robolectric against a
 * local backend, checking the requests each screen sends, the values it shows and the toasts it
 * raises. Before each test, setUp gets a backend, sets the network to wifi and logs in user 1025
 * through Mine.login, and tearDown stops that backend. Each test types into the fields, clicks,
 * settles the main looper and then reads the backend's last recorded request for an endpoint.
 */
package com.mivara.deyijia.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.DecorateBudgetActivity;
import com.mivara.deyijia.activity.DecoratePaymentActivity;
import com.mivara.deyijia.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

/** The budget calculator (预算计算器) and the decoration loan form (申请装修贷款). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class DecorateTest {

	/**
	 * The backend whose recorded requests the tests read; it is replaced in setUp and stopped in
	 * tearDown.
	 */
	private BackendServer backend;

	/**
	 * Runs before each test in this order: backend, network, then the logged-in user, whose uid
	 * 1025 the create request is checked to carry.
	 */
	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Mine.login();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Builds the budget screen from an explicit intent and runs it through setup, so it is
	 * resumed. No settle follows, because this screen sends nothing until a button is clicked.
	 */
	private DecorateBudgetActivity openBudget() {
		return Robolectric.buildActivity(DecorateBudgetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DecorateBudgetActivity.class)).setup().get();
	}

	@Test
	public void budgetForTheAreaAndInquirySubmitted() {
		DecorateBudgetActivity budget = openBudget();
		((EditText) budget.findViewById(R.id.et_area)).setText("89.5");
		// Clicking the count button sends the typed area as house_area to get-budget, and the
		// settle lets the answer arrive before tv_price is read.
		budget.findViewById(R.id.stb_count).performClick();
		Screens.settle();
		assertEquals("89.5", Screens.last(backend, "home.example/apiv1/new-inquires/get-budget").params.get("house_area"));
		// The shown price comes from the backend's get-budget answer; for this area the test
		// expects 96800.
		assertEquals("96800", ((TextView) budget.findViewById(R.id.tv_price)).getText().toString());

		((EditText) budget.findViewById(R.id.et_moblie)).setText("13812345678");
		// The submit reuses the area typed above and adds the mobile number and the logged-in uid.
		budget.findViewById(R.id.btn_submit).performClick();
		Screens.settle();
		BackendServer.Request sent = Screens.last(backend, "home.example/apiv1/new-inquires/create");
		assertEquals("13812345678", sent.params.get("mobile"));
		assertEquals("89.5", sent.params.get("house_area"));
		assertEquals("1025", sent.params.get("uid"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The screen finishes only after a delay, so one second of main-looper time is run before
		// isFinishing is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(budget.isFinishing());
	}

	@Test
	public void areaIsClampedAndNeededAndMobileChecked() {
		DecorateBudgetActivity budget = openBudget();
		EditText area = budget.findViewById(R.id.et_area);
		// With the area empty, the count click only raises the empty-input toast, so no settle is
		// needed.
		budget.findViewById(R.id.stb_count).performClick();
		assertEquals("输入不能为空，请正确填写", ShadowToast.getTextOfLatestToast());
		// The area field rewrites whatever is typed. 1200 is over the cap and becomes 999.99,
		// 85.678 is cut rather than rounded to 85.67, and 05 is reduced to 0.
		area.setText("1200");
		assertEquals("999.99", area.getText().toString());
		area.setText("85.678");
		assertEquals("85.67", area.getText().toString());
		area.setText("05");
		assertEquals("0", area.getText().toString());

		((EditText) budget.findViewById(R.id.et_moblie)).setText("1381234");
		// A seven-digit mobile number is rejected by the submit with the phone toast.
		budget.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loanFormNeedsEachFieldAndSendsTheApplication() {
		// The loan screen is opened through the app's form-intent builder with a form address, so
		// it gets the same extras the app would pass.
		Intent form = AppUtil.buildFormIntent(RuntimeEnvironment.getApplication(), "https://www.homedecor.example/tool/loan-form");
		Activity loan = Robolectric.buildActivity(DecoratePaymentActivity.class, form).setup().get();
		Screens.settle();
		// The whole screen text is passed as the assertion message, so a failure shows what was
		// actually drawn.
		assertTrue(Mine.shown(loan), Mine.shown(loan).contains("已有1286位业主申请装修"));

		// The form is checked one field at a time. With every field empty, the name toast comes
		// first; once name, phone, community and price are filled, the house-state choice is the
		// next thing reported missing.
		loan.findViewById(R.id.apply_now_btn).performClick();
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		((EditText) loan.findViewById(R.id.name_et)).setText("王芳");
		((EditText) loan.findViewById(R.id.phone_number_et)).setText("13812345678");
		((EditText) loan.findViewById(R.id.district_et)).setText("保利天悦");
		((EditText) loan.findViewById(R.id.price_et)).setText("20");
		loan.findViewById(R.id.apply_now_btn).performClick();
		assertEquals("请选择房屋状态", ShadowToast.getTextOfLatestToast());

		loan.findViewById(R.id.time_type_cb).performClick();
		// The house-state options open in a separate window, which is found as the latest window
		// added. Picking position 1 is what makes decoration_begin go out as 1.
		ListView options = Mine.latestWindow().findViewById(R.id.listview);
		options.performItemClick(options.getChildAt(1), 1, 1);
		loan.findViewById(R.id.apply_now_btn).performClick();
		// The application is sent away from the main thread, so the test polls, for up to ten
		// seconds, until the screen finishes before reading the request.
		Mine.waitFor(loan::isFinishing);
		BackendServer.Request sent = Screens.last(backend, "api.example/apiv1/loan-intention/create");
		assertEquals("王芳", sent.params.get("realname"));
		assertEquals("保利天悦", sent.params.get("community"));
		assertEquals("1", sent.params.get("decoration_begin"));
		assertEquals("20", sent.params.get("loan_money"));
		assertEquals("申请成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
	}
}
