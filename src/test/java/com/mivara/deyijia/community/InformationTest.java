/*
 * Starts the house information form the way a designer's booking page would. A saved inquiry is
 * already in the user store, and the designer comes in the DataUserInfoSubmit extra, against a
 * recording backend. One test checks that the form shows the saved values and that saving sends
 * them with the designer's suid and sroleid. The other checks that a short phone number stops the
 * send.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.InformationActivity;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.data.out.DataUserInfoSubmit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The house information form: filled from the saved inquiry, checked, and sent with the designer it is for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class InformationTest {

	/**
	 * A fresh backend for each test, stopped in tearDown; its recorded requests are what the
	 * assertions read.
	 */
	private BackendServer backend;
	private Activity form;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
		// the inquiry the user filled in before, as the app's store keeps it
		InquiresData saved = new InquiresData();
		saved.setReal_name("李女士");
		saved.setMobile("13812345678");
		saved.setProvince("江苏省");
		saved.setCity("南京市");
		saved.setRegion("鼓楼区");
		saved.setCommunity("金域蓝湾");
		saved.setHouse_area("96");
		saved.setHouse_type_id("3");
		saved.setHouse_type_id_title("三室两厅");
		saved.setInquires_budget("3");
		saved.setInquires_budget_title("10-20万");
		// Stored before the form starts, so the form finds these values when it opens; the
		// community_name and community_area checks depend on this order.
		App.userManager.setObject("InquiresData", saved, new TypeToken<InquiresData>() {
		}.getType());
		// as a designer's page ("立即预约") opens it
		DataUserInfoSubmit submit = new DataUserInfoSubmit();
		submit.setIsSubmit(true);
		submit.setComeFrom(1);
		// These two values come back unchanged as the sroleid and suid parameters of the create
		// request.
		submit.setSroleid("2");
		submit.setSuid("3005");
		form = start(InformationActivity.class, intent(InformationActivity.class)
				.putExtra("title_text", "预约设计师").putExtra("DataUserInfoSubmit_data", submit));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void theSavedInquiryIsSentForTheDesigner() {
		// Opening the form alone requests the style list, before anything is clicked.
		assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("api.example/apiv1/def-style/list")));
		assertEquals("金域蓝湾", ((TextView) form.findViewById(R.id.community_name)).getText().toString());
		// The area line joins province, city and region with no separator: 江苏省 + 南京市 + 鼓楼区.
		assertEquals("江苏省南京市鼓楼区", ((TextView) form.findViewById(R.id.community_area)).getText().toString());

		click(form, R.id.save);
		BackendServer.Request sent = last(backend, "api.example/apiv1/new-inquires/create");
		assertEquals("李女士", sent.params.get("real_name"));
		assertEquals("13812345678", sent.params.get("mobile"));
		assertEquals("金域蓝湾", sent.params.get("community"));
		// The ids set in setUp are what go out under these keys; the title fields are not checked
		// here.
		assertEquals("3", sent.params.get("house_type_id"));
		assertEquals("3", sent.params.get("inquires_budget"));
		assertEquals("3005", sent.params.get("suid"));
		assertEquals("2", sent.params.get("sroleid"));
		// the edited inquiry is saved again before the form closes
		assertTrue(Community.await(() -> form.isFinishing()));
	}

	@Test
	public void aWrongPhoneNumberIsNotSent() {
		((EditText) form.findViewById(R.id.mobile_tv)).setText("1381234");
		// The number typed above has seven digits instead of the eleven saved, and the form
		// refuses it before any request.
		click(form, R.id.save);
		assertEquals(form.getString(R.string.pls_input_right), ShadowToast.getTextOfLatestToast());
		// Screens.last returns null when no request to the path was recorded.
		assertNull(last(backend, "api.example/apiv1/new-inquires/create"));
	}
}
