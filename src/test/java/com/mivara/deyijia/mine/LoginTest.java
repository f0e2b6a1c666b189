/*
 * Tests LoginActivity's two sign-in paths under Robolectric against a local backend that gives
 * either its default data or, through backendWith, answers set by the test. The login helper types
 * a name and password, clicks login and settles; tapWeixin reaches the login screen from the home
 * screen's 我家 tab and registers WeChat as installed. Each test then checks the requests the
 * backend recorded, the state App.userManager holds, the toast shown and which activity is started
 * next. Because tests need different answers, each test sets backend itself, and tearDown clears
 * the static test auth result and the activity stack before ending it.
 */
package com.mivara.deyijia.mine;

import static com.mivara.deyijia.Screens.backendWith;
import static com.mivara.deyijia.mine.HomeTabScreens.open;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.mine.HomeTabScreens.settle;
import static com.mivara.deyijia.mine.HomeTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TabHost;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.JumpActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/** LoginActivity: by name and password against the backend, and through WeChat's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Assigned inside each test, not in a setup method, since the backend's answers differ from
	 * test to test.
	 */
	private BackendServer backend;

	@After
	public void tearDown() {
		// setTestAuthResult is static, so an answer left over from one test would otherwise carry
		// into the next WeChat sign-in.
		UMShareAPI.setTestAuthResult(null);
		HomeTabScreens.closeAll();
		Screens.end(backend);
	}

	/**
	 * Network state is set before the screen opens; the click is followed by a settle so the login
	 * answer and any later request have arrived when the method returns.
	 */
	private LoginActivity login(String name, String password) {
		Screens.wifi();
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_psw)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		settle();
		return login;
	}

	@Test
	public void loginSendsNameAndPasswordThenReadsTheRole() {
		backend = Screens.backend();
		LoginActivity login = login("zhangsan", "secret88");

		BackendServer.Request sent = last(backend, "home.example/apiv1/userlogin/login");
		assertEquals("zhangsan", sent.params.get("username"));
		assertEquals("secret88", sent.params.get("password"));
		// The role read carries uid 10086, which is not set by the test, so it was taken from the
		// login answer before the second request went out.
		assertEquals("10086", last(backend, "home.example/apiv1/roleuser/read").params.get("uid"));
		assertTrue(App.userManager.isLoggedIn());
		assertEquals("张先生", App.userManager.getUsername());
		// A successful password login starts HomeActivity and finishes the login screen.
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void anEmptyPasswordSendsNothing() {
		backend = Screens.backend();
		// A password made only of spaces counts as empty: the screen shows the input toast and no
		// request at all reaches the backend.
		LoginActivity login = login("zhangsan", "  ");

		assertEquals(login.getString(R.string.pls_input_right), toast());
		assertTrue(backend.requests().isEmpty());
	}

	@Test
	public void aFailedLoginLeavesTheUserSignedOut() {
		// A backend built with no answers makes the login fail. The test expects the JSON-error
		// toast, a signed-out user and the login screen still open.
		backend = backendWith();
		LoginActivity login = login("zhangsan", "secret88");

		assertEquals(login.getString(R.string.failed_service_json_error), toast());
		assertFalse(App.userManager.isLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void anAccountWithoutAMobileIsSentToBindOne() {
		// A mobile of "0" in the login answer sends the user to JumpActivity for a result, with
		// request code 32, data 3 and the new uid, and the role is never read.
		backend = backendWith("home.example/apiv1/userlogin/login", "{\"uid\":\"10087\",\"roleid\":\"1\",\"mobile\":\"0\"}");
		LoginActivity login = login("lisi", "secret88");

		ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(JumpActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(3, next.intent.getIntExtra("data", -1));
		assertEquals("10087", next.intent.getStringExtra("uid"));
		assertEquals(32, next.requestCode);
		assertEquals(null, last(backend, "home.example/apiv1/roleuser/read"));
	}

	/** Signed out, Home's 我家 tab: 去登陆 opens the login screen, and 微信登录 is tapped with WeChat installed. */
	private LoginActivity tapWeixin() {
		Screens.wifi();
		// Clearing the first-run flag keeps the home screen from opening another screen before the
		// tab is used.
		App.userManager.setFirst(false);
		HomeActivity home = open(HomeActivity.class);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(4);
		settle();
		// Signed out, the ll_no_login row is shown, and clicking it starts LoginActivity, which
		// Screens.follow then builds.
		home.findViewById(R.id.ll_no_login).performClick();
		LoginActivity login = (LoginActivity) Screens.follow(home);
		// Registers a package under WeChat's name with the shadow package manager, so the login
		// screen finds WeChat installed.
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(login.getPackageManager()).installPackage(weixin);
		login.findViewById(R.id.login_weixin_btn).performClick();
		settle();
		return login;
	}

	@Test
	public void weixinSignInFailsUnlessTheSignInAnswersAndCanBeTriedAgain() {
		backend = Screens.backend();
		LoginActivity login = tapWeixin();

		// No auth answer is set in this test, so the sign-in fails with 授权失败 and nothing reaches
		// roleuser-weixin/create. Resetting the toast shows that the second click raises a new
		// one.
		assertEquals("授权失败", toast());
		assertEquals(null, last(backend, "api.homeapp.example/apiv1/roleuser-weixin/create"));
		ShadowToast.reset();
		login.findViewById(R.id.login_weixin_btn).performClick();
		settle();
		assertEquals("授权失败", toast());
	}

	@Test
	public void aWeixinUserTheServerKnowsIsLoggedIn() throws Exception {
		// The role answer is read from the backend's default data file, so roleuser/read returns
		// the stored profile while roleuser-weixin/create answers [5120].
		String role = new String(Files.readAllBytes(new File(BackendServer.defaultDataDir(), "api.homeapp.example/apiv1/roleuser/read.json").toPath()), "UTF-8");
		backend = backendWith("api.homeapp.example/apiv1/roleuser-weixin/create", "[5120]", "api.homeapp.example/apiv1/roleuser/read", role);
		Map<String, String> answer = new HashMap<>();
		answer.put("unionid", "oXk2_5a9Qm1u7Yd3LpT0wR8e");
		answer.put("openid", "o6_bmjrPTlm6_2sgVt7hMZOPfL2M");
		answer.put("screen_name", "张先生的家");
		// The faked auth answer gives unionid, openid and screen_name; the test checks that
		// unionid goes out as union_id and screen_name as nickname.
		UMShareAPI.setTestAuthResult(answer);
		LoginActivity login = tapWeixin();

		BackendServer.Request sent = last(backend, "api.homeapp.example/apiv1/roleuser-weixin/create");
		assertEquals("oXk2_5a9Qm1u7Yd3LpT0wR8e", sent.params.get("union_id"));
		assertEquals("张先生的家", sent.params.get("nickname"));
		// the server's answer is the user's uid
		assertEquals("5120", last(backend, "api.homeapp.example/apiv1/roleuser/read").params.get("uid"));
		assertTrue(App.userManager.isLoggedIn());
		assertEquals("5120", App.userManager.getUid());
		assertEquals("张先生", App.userManager.getUsername());
		// Unlike the password path, this path starts no new screen; the login screen only
		// finishes.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
	}
}
