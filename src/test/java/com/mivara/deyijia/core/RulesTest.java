/*
 * Checks the shared rules that many screens rely on, mostly without a standing backend. These
 * cover how a failed verify-code request is reported, how the user manager decides login and
 * consumes a one-time flag, how DataUtil parses place and definition JSON, and how
 * ImageListAdapter appends a page. The request tests point the app at a local HttpServer through
 * the BackendServer.BACKEND_PROPERTY system property, drive the register screen and read the
 * latest toast. tearDown stops that server and clears the property, so a later test does not reach
 * it.
 */
package com.mivara.deyijia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.activity.JumpActivity;
import com.mivara.deyijia.adapter.ImageListAdapter;
import com.mivara.deyijia.data.AMapLocationBean;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.util.DataUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** The rules that many screens rest on: failed requests, the settings store, parsing and paging. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Set only by backendAnswers, so it stays null in tests that need no server, and tearDown
	 * checks for that.
	 */
	private HttpServer failing;

	@Before
	public void setUp() {
		// A fresh process: screens that earlier tests left open are not on the app's stack.
		ActivityStack.stack = null;
	}

	@After
	public void tearDown() {
		if (failing != null) {
			failing.stop(0);
		}
		// Cleared after every test because a system property outlives the test that set it.
		System.clearProperty(BackendServer.BACKEND_PROPERTY);
	}

	/** A server that answers every request with this status and body, as a failing backend does. */
	private void backendAnswers(int status, String body) throws Exception {
		// Port 0 takes a free port on the loopback address, and the actual port is read back from
		// getAddress() below.
		failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A single context at "/" matches every path, so every endpoint the app calls gets the
		// same status and body.
		failing.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length sent is the UTF-8 byte count, not the character count. Each Chinese
			// character in the message takes three bytes.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			// Closing the exchange ends the response, so the client is not left waiting for more
			// body.
			exchange.close();
		});
		failing.start();
		System.setProperty(BackendServer.BACKEND_PROPERTY, "127.0.0.1:" + failing.getAddress().getPort());
	}

	/** The register page asks for a verify code and shows what became of the request. */
	private String verifyCodeToast() {
		Screens.wifi();
		// The data extra 0 selects the screen's mode here, and that mode must hold the register
		// phone field and the code button.
		Activity jump = Robolectric.buildActivity(JumpActivity.class,
				new android.content.Intent().putExtra("data", 0)).setup().get();
		((EditText) jump.findViewById(R.id.register_phone)).setText("13912345678");
		jump.findViewById(R.id.get_code_btn_1).performClick();
		// Lets the request finish and its result reach the screen. The latest toast is then what
		// the user was told.
		Screens.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void unreachableServerShowsConnectFailure() {
		// No backend: the host does not resolve (a time-out takes the same branch).
		System.clearProperty(BackendServer.BACKEND_PROPERTY);
		// The toast must be the app's own failed_service_connect string, not any text from a
		// server.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed_service_connect), verifyCodeToast());
	}

	@Test
	public void errorBodyShowsTheServersMessage() throws Exception {
		// A 422 status with an error.message in its JSON. The toast shows that message word for
		// word, so the error path reads the body and not only the status.
		backendAnswers(422, "{\"error\":{\"message\":\"该手机号已注册，请直接登录\"}}");
		assertEquals("该手机号已注册，请直接登录", verifyCodeToast());
	}

	@Test
	public void errorWithoutErrorDataShowsParseFailure() throws Exception {
		// A body that is not JSON on an error status gives the parse-failure string, which differs
		// from the connect-failure string above.
		backendAnswers(502, "<html>Bad Gateway</html>");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed_service_json_error), verifyCodeToast());
	}

	@Test
	public void storedAccountCountsAsLoggedInButUidZeroDoesNot() {
		// The login flag is cleared first, so the results below come from the stored uid and role
		// id.
		App.userManager.setLogin(false);
		// Uid "0" does not count as logged in, even with a role id set.
		App.userManager.setUid("0");
		App.userManager.setRoleId("1");
		assertFalse(App.userManager.isLoggedIn());
		// With uid 1025 and role 1, the same store reports logged in although the flag was false.
		App.userManager.setUid("1025");
		assertTrue(App.userManager.isLoggedIn());
		// The flag was restored, so the account stays logged in when its ids are read again.
		assertTrue(App.userManager.getPrefs().getBoolean("islogin", false));
	}

	@Test
	public void consumedFlagIsReadOnceAndOnlyByItsAccount() {
		App.userManager.setUid("1025");
		App.userManager.setRoleId("1");
		App.userManager.setLogin(true);
		// The flag is set while 1025 is the account.
		App.userManager.setCouponCanBeGet(true);
		App.userManager.setUid("2048");
		// Read under another uid it gives false, and the flag is not consumed, since 1025 still
		// gets true next.
		assertFalse(App.userManager.consumeCouponCanBeGet());
		App.userManager.setUid("1025");
		assertTrue(App.userManager.consumeCouponCanBeGet());
		// A second read by the same account gives false, so the flag is read once.
		assertFalse(App.userManager.consumeCouponCanBeGet());
	}

	@Test
	public void placesParseIntoAddressAndCoordinates() throws Exception {
		// Each poi becomes one bean. The detail address joins province, city, district and street
		// address with no separator between them.
		ArrayList<AMapLocationBean> places = DataUtil.parseLocations("{\"pois\":["
				+ "{\"id\":\"B0FF\",\"name\":\"绿城桂花园\",\"location\":\"120.153576,30.287459\",\"address\":\"文三路28号\","
				+ "\"pname\":\"浙江省\",\"cityname\":\"杭州市\",\"adname\":\"西湖区\"},"
				+ "{\"id\":\"B0FG\",\"name\":\"万科良渚文化村\",\"location\":\"120.02,30.38\",\"address\":\"\","
				+ "\"pname\":\"浙江省\",\"cityname\":\"杭州市\",\"adname\":\"余杭区\"}]}");
		assertEquals("浙江省杭州市西湖区文三路28号", places.get(0).getDetailAddress());
		// The location string is split at its comma, longitude first and then latitude.
		assertEquals("120.153576", places.get(0).getLongitude());
		assertEquals("30.287459", places.get(0).getLatitude());
		// Without a street address the place's name stands in.
		assertEquals("浙江省杭州市余杭区万科良渚文化村", places.get(1).getDetailAddress());
	}

	@Test
	public void definitionListReadsAsManyEntriesAsItsTotal() throws Exception {
		// total_nums is 2 but data holds three entries. The parser stops at the total, so the
		// third entry is dropped and the size is 2.
		ArrayList<DefData> styles = DataUtil.parseDefList("{\"total_nums\":2,\"data\":["
				+ "{\"id\":\"3\",\"title\":\"北欧\",\"status\":\"1\",\"is_deleted\":\"0\"},"
				+ "{\"id\":\"5\",\"title\":\"新中式\",\"status\":\"1\",\"is_deleted\":\"0\"},"
				+ "{\"id\":\"9\",\"title\":\"工业风\",\"status\":\"1\",\"is_deleted\":\"0\"}]}");
		assertEquals(2, styles.size());
		assertEquals("新中式", styles.get(1).getTitle());
		assertEquals("5", styles.get(1).getId());
		// A plain string array becomes DefData entries whose id and title are both the string.
		ArrayList<DefData> names = DataUtil.parseStringArray("[\"客厅\",\"卧室\"]");
		assertEquals("卧室", names.get(1).getId());
		assertEquals("卧室", names.get(1).getTitle());
	}

	@Test
	public void nextPageIsAppendedWithoutTheItemsAlreadyShown() {
		// The adapter starts empty, and appendItems skips strings it already holds.
		ImageListAdapter adapter = new ImageListAdapter(RuntimeEnvironment.getApplication());
		adapter.appendItems(new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")));
		List<String> page = new ArrayList<>(Arrays.asList("b.jpg", "c.jpg", "d.jpg", "e.jpg"));
		// The page of four overlaps two strings already shown, so only d and e are added. That
		// gives 3 + 2 = 5 items, in their order.
		adapter.appendItems(page);
		assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg"), adapter.getItems());
		adapter.appendItems(new ArrayList<>(Arrays.asList("f.jpg", "g.jpg")));
		// Two new items make 7. getItem(6) is the last one, and getItem(7) is past the end and
		// returns null instead of throwing.
		assertEquals(7, adapter.getCount());
		assertEquals("g.jpg", adapter.getItem(6));
		assertEquals(null, adapter.getItem(7));
	}
}
