/*
 * Tests the request forms that the app's tool pages open. Each test builds the form's intent from
 * a page address with AppUtil.buildFormIntent. The form helper opens Home first and waits until
 * the form's loading view hides. The field tests press submit repeatedly, filling one field at a
 * time. Each press must show the toast for the next field still missing or wrong, so the order of
 * the checks is part of what is tested. Only when all fields pass is the create request expected,
 * and its parameters are checked one by one.
 */
package com.mivara.deyijia.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.FreeNormalActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.PublicBenefitOneActivity;
import com.mivara.deyijia.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The request forms that the app's tool pages open: measuring, decoration guarantee and the house check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RequestsTest {

	/**
	 * Reassigned by the retry test, so tearDown ends the server actually in use.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		App.userManager.setFirst(false);
	}

	@After
	public void tearDown() {
		Screens.end(backend);
	}

	/** The form a tool page's link opens (the pages run over Home). */
	private static <T extends Activity> T form(String page) {
		Cases.open(Cases.intent(HomeActivity.class));
		T form = Cases.open(AppUtil.buildFormIntent(RuntimeEnvironment.getApplication(), page));
		// The form loads its data off the main thread; awaitGone polls until the loading view is
		// hidden, for up to about five seconds.
		Cases.awaitGone(form, R.id.loading);
		return form;
	}

	private static void commit(Activity form, int button, String message) {
		// Cases.click settles after the tap, and the latest toast must be this press's message.
		Cases.click(form, button);
		assertEquals(message, Cases.toast());
	}

	@Test
	public void measuringRequestChecksItsFieldsInOrderAndPostsThem() {
		FreeNormalActivity form = form("https://www.homedecor.example/tool/measure-form");
		assertTrue(Cases.text(form).contains("已有3位业主申请量房"));

		commit(form, R.id.commit, form.getString(R.string.tos_name_content));
		Cases.type(form, R.id.name_et, "陈先生");
		commit(form, R.id.commit, "请输入手机号码");
		Cases.type(form, R.id.phone_number_et, "138001380");
		// A 9-digit number passes the empty check but is rejected as a wrong number; 13800138000
		// then passes.
		commit(form, R.id.commit, form.getString(R.string.pls_input_right));
		Cases.type(form, R.id.phone_number_et, "13800138000");
		commit(form, R.id.commit, form.getString(R.string.tos_district_content));
		Cases.type(form, R.id.district_et, "保利城");
		commit(form, R.id.commit, form.getString(R.string.tos_type_content));
		// No create request is sent while any field fails its check.
		assertEquals(null, Screens.last(backend, "api.homedecor.example/apiv1/new-inquires/create"));

		Cases.click(form, R.id.type_cb);
		// The building type is chosen from a popup. This choice is sent below as house_build_type
		// 2.
		Cases.click(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "自建房");
		Cases.type(form, R.id.area_type_cb, "120");
		commit(form, R.id.commit, "提交成功");
		BackendServer.Request sent = Screens.last(backend, "api.homedecor.example/apiv1/new-inquires/create");
		// The measuring page's form sends inquire_type 1, and a successful post finishes the
		// screen.
		assertEquals("1", sent.params.get("inquire_type"));
		assertEquals("陈先生", sent.params.get("real_name"));
		assertEquals("13800138000", sent.params.get("mobile"));
		assertEquals("保利城", sent.params.get("community"));
		assertEquals("2", sent.params.get("house_build_type"));
		assertEquals("120", sent.params.get("house_area"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void guaranteeRequestCountsItsOwnRequests() {
		FreeNormalActivity form = form("https://www.homedecor.example/tool/guarantee-form");
		String shown = Cases.text(form);
		assertTrue(shown, shown.contains("申请装修保障"));
		assertTrue(shown, shown.contains("已有1位业主申请装修保障"));
		// The guarantee count is shown without any app-list request to the backend.
		assertEquals(null, Screens.last(backend, "api.homedecor.example/apiv1/new-inquires/app-list"));
	}

	@Test
	public void failedRequestListShowsTheRetryView() {
		backend.stop();
		// The server is replaced with one given no answers; the failed request list must show the
		// error view.
		backend = Screens.backendWith();
		FreeNormalActivity form = form("https://www.homedecor.example/tool/apply-form");
		assertEquals(View.VISIBLE, form.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void houseCheckChecksItsFieldsInOrderAndPostsThem() {
		PublicBenefitOneActivity form = form("https://www.homedecor.example/tool/check-form");
		assertTrue(Cases.text(form).contains("128"));

		commit(form, R.id.apply_now_btn, form.getString(R.string.tos_name_content));
		Cases.type(form, R.id.name_et, "陈先生");
		commit(form, R.id.apply_now_btn, "请输入手机号码");
		Cases.type(form, R.id.phone_number_et, "13800138000");
		commit(form, R.id.apply_now_btn, form.getString(R.string.tos_district_content));
		Cases.type(form, R.id.district_et, "保利城");
		commit(form, R.id.apply_now_btn, form.getString(R.string.tos_time_content));
		// The date is set through the form's picker callback directly. Month 6 and day 18 are sent
		// zero-padded as 06 and 18.
		form.onDateSelected(2024, 6, 18);
		commit(form, R.id.apply_now_btn, form.getString(R.string.tos_weixin_content));
		Cases.type(form, R.id.weixin_text_et, "chen_wx");
		Cases.click(form, R.id.apply_now_btn);
		// The create request is sent from another thread, so the test polls until the backend has
		// recorded it.
		Cases.await(() -> Screens.last(backend, "portal.example/apiv1/check-house/create") != null);

		BackendServer.Request sent = Screens.last(backend, "portal.example/apiv1/check-house/create");
		assertEquals("陈先生", sent.params.get("realname"));
		assertEquals("13800138000", sent.params.get("mobile"));
		assertEquals("保利城", sent.params.get("community"));
		assertEquals("chen_wx", sent.params.get("weixin"));
		assertEquals("2024-06-18", sent.params.get("possession_time"));
		// the form is kept as the device's record first
		assertEquals("chen_wx", Screens.last(backend, "api.example/apiv1/user-device/update").params.get("weixin"));
	}
}
