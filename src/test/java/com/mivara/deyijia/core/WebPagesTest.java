/*
 * Opens the app's web-view screens and the screens beside them the way the app does. The routes
 * are its own helpers, its scheme handler, button clicks or its Intents. The tests check titles,
 * the URL each WebView loads, the menu and share controls, the JavaScript bridge, and the
 * phone-binding screen. Screens are often followed from a blank host activity. Controllers of
 * screens that must be torn down are collected in started, and tearDown pauses, stops and destroys
 * them before stopping the backend. webViewOf takes the WebView as the first child of its
 * container view.
 */
package com.mivara.deyijia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.JumpActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.ShowImageActivity;
import com.mivara.deyijia.activity.StrategyWebViewActivity;
import com.mivara.deyijia.activity.WebViewActivity;
import com.mivara.deyijia.activity.WebViewShareActivity;
import com.mivara.deyijia.share.AndroidWebBridge;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** The app's web pages and the screens that stand beside them, each opened by the app's own Intent. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	private BackendServer backend;
	/**
	 * Only controllers added here are destroyed in tearDown.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() {
		// A fresh process: screens that earlier tests left open are not on the app's stack.
		ActivityStack.stack = null;
		backend = Screens.backend();
		Screens.wifi();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			// Runs the lifecycle in order, pause then stop then destroy, so each screen's teardown
			// runs. Settling afterwards lets posted work finish before the backend stops.
			controller.pause().stop().destroy();
		}
		Screens.settle();
		backend.stop();
	}

	private static WebView webViewOf(Activity activity, int containerId) {
		// The cast is not checked. If the first child is not a WebView this throws
		// ClassCastException, and an empty container gives null.
		return (WebView) ((android.view.ViewGroup) activity.findViewById(containerId)).getChildAt(0);
	}

	@Test
	public void webPageShowsTitleMenuAndSharesWhatThePageSays() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the page with a title and false as the last argument, through the helper the app
		// uses.
		DeyiUtils.openWebPage(host, "https://www.homedecor.example/article/detail?id=12", "装修攻略", false);
		Activity page = Screens.follow(host);
		assertTrue(page instanceof WebViewActivity);
		assertEquals("装修攻略", ((TextView) page.findViewById(R.id.title)).getText().toString());
		WebView web = webViewOf(page, R.id.webview_content);
		// The loaded URL is the given link with a p parameter appended. Only the prefix is
		// checked, so the value of p is not fixed here.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://www.homedecor.example/article/detail?id=12&p="));
		// a page with the menu has no share slot beside it
		assertEquals(View.GONE, page.findViewById(R.id.edit).getVisibility());

		// The menu (MorePopupWindow) lists its four actions; "复制链接" copies the page's link.
		page.findViewById(R.id.more_ib).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = menu.getContentView().findViewById(R.id.listview);
		// There are four actions, with copy-link at position 2. Clicking that position copies the
		// link given to openWebPage, without the p parameter.
		assertEquals(4, items.getAdapter().getCount());
		assertEquals("复制链接", items.getAdapter().getItem(2));
		items.performItemClick(null, 2, 2);
		assertEquals("https://www.homedecor.example/article/detail?id=12",
				((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		// The page's script reaches the app through the bridge: it hands its share data, then asks to share.
		AndroidWebBridge bridge = (AndroidWebBridge) shadowOf(web).getJavascriptInterface("androidWeb");
		// onGetData stores the share url and image first. toShareByClient then starts
		// WebViewShareActivity with that url and the screen's title.
		bridge.onGetData("{\"url\":\"https://www.homedecor.example/share/article?id=12\",\"img\":\"https://img.homeapp.example/a12.jpg\"}");
		bridge.toShareByClient();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(WebViewShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("https://www.homedecor.example/share/article?id=12", share.getStringExtra(WebViewShareActivity.URL_KEY));
		assertEquals("装修攻略", share.getStringExtra(WebViewShareActivity.TITLE_KEY));

		// The share page opens the share sheet for that link.
		Activity sharePage = Robolectric.buildActivity(WebViewShareActivity.class, share).setup().get();
		// Building the share screen is enough to show the sheet, with no click needed.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		String sheetText = Screens.text(sheet.getContentView());
		assertTrue(sheetText, sheetText.contains("朋友圈"));
		// The link item is found by its tag. Clicking it copies the share url and finishes the
		// share screen.
		sheet.getContentView().findViewWithTag("link").performClick();
		assertEquals("https://www.homedecor.example/share/article?id=12",
				((ClipboardManager) sharePage.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(sharePage.isFinishing());
	}

	@Test
	public void couponPageFromHomesPopupShowsNeitherMenuNorShare() {
		App.userManager.setFirst(false);
		// HomeActivity is added to started so tearDown destroys it.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		started.add(home);
		Screens.settle();
		// the coupon popup's 查看
		home.get().onDetail();
		// Calling onDetail directly is the same as tapping the coupon popup's button, and it opens
		// WebViewActivity.
		Intent opened = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<WebViewActivity> coupon = Robolectric.buildActivity(WebViewActivity.class, opened).setup();
		started.add(coupon);
		Activity page = coupon.get();
		assertEquals("新人大礼包", ((TextView) page.findViewById(R.id.title)).getText().toString());
		// The coupon page hides both the menu button and the share slot.
		assertEquals(View.GONE, page.findViewById(R.id.more_ib).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.edit).getVisibility());
	}

	@Test
	public void strategyPageLoadsTheVideoItsLinkNames() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A videoList scheme link with id 15 opens StrategyWebViewActivity.
		AppUtil.handleAppScheme(host, "homedecorapp://videoList?id=15");
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(StrategyWebViewActivity.class.getName(), open.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(StrategyWebViewActivity.class, open).setup().get();
		// Settled twice so that the list request has been made and answered before the asserts
		// below.
		Screens.settle();
		Screens.settle();
		assertEquals("达人评测详情", ((TextView) page.findViewById(R.id.title)).getText().toString());
		BackendServer.Request list = null;
		// Keeps the last matching list request if more than one was sent.
		for (BackendServer.Request r : backend.requests()) {
			if (r.path.equals("app.example/apiv1/videos/list")) {
				list = r;
			}
		}
		assertNotNull(backend.requests().toString(), list);
		// The id from the scheme link reaches the backend as the id parameter.
		assertEquals("15", list.params.get("id"));
		WebView web = webViewOf(page, R.id.webview_content);
		// The video page URL carries the same id, with a p parameter appended.
		assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), shadowOf(web).getLastLoadedUrl().startsWith("https://www.homedecor.example/video/detail?id=15&p="));
		assertEquals(View.VISIBLE, page.findViewById(R.id.top_bar_right_button).getVisibility());
	}

	@Test
	public void registerPageOpensFromLogin() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register_btn).performClick();
		Activity jump = Screens.follow(login);
		assertTrue(jump instanceof JumpActivity);
		assertEquals("注册", ((TextView) jump.findViewById(R.id.title)).getText().toString());
		assertEquals("下一步", ((TextView) jump.findViewById(R.id.join_confirm)).getText().toString());
		// The register mode shows the rules row.
		assertEquals(View.VISIBLE, jump.findViewById(R.id.rule_ll).getVisibility());
	}

	@Test
	public void boundPhoneLogsInWithTheProgressLoginPassedOn() {
		// As LoginActivity sends it for an account without a mobile.
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), JumpActivity.class).putExtra("uid", "10087")
				.putExtra("usergroup_id", "2").putExtra("deploy_progress", "水电改造").putExtra("design_progress", "")
				.putExtra("order_progress", "施工阶段").putExtra("data", 3);
		// The data extra 3 selects bind-phone mode. The uid, group and progress extras are what
		// the screen stores when it logs in.
		Activity jump = Robolectric.buildActivity(JumpActivity.class, bind).setup().get();
		assertEquals("绑定手机", ((TextView) jump.findViewById(R.id.title)).getText().toString());
		((EditText) jump.findViewById(R.id.register_phone)).setText("13912345678");
		TextView getCode = jump.findViewById(R.id.get_code_btn_1);
		getCode.performClick();
		Screens.settle();
		// The first recorded request is the code request, and its mobile is the typed number.
		assertEquals("13912345678", backend.requests().get(0).params.get("mobile"));
		// The countdown runs: no second code until it ends.
		assertFalse(getCode.isEnabled());
		((EditText) jump.findViewById(R.id.get_code_ed_1)).setText("482913");
		jump.findViewById(R.id.join_confirm).performClick();
		Screens.settle();
		// The last request must be the bind call, carrying the typed code.
		BackendServer.Request sent = backend.requests().get(backend.requests().size() - 1);
		assertEquals("www.homeapp.example/apiv1/roleuser/bind", sent.path);
		assertEquals("482913", sent.params.get("verifycode"));
		// After bind, the account from the extras is logged in and its order and deploy progress
		// are stored, while the empty design progress is not checked.
		assertTrue(App.userManager.isLoggedIn());
		assertEquals("10087", App.userManager.getUid());
		assertEquals("施工阶段", App.userManager.getOrderProgress());
		assertEquals("水电改造", App.userManager.getDeployProgress());
		assertTrue(jump.isFinishing());
	}

	@Test
	public void showImageShowsTheBytesItIsHanded() {
		// Nothing in the app starts this screen; it is opened here with the extra that it reads.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The bitmap extra carries PNG bytes, which the screen decodes back into a bitmap 40
		// pixels wide.
		Intent intent = new Intent().putExtra("bitmap", ImageUtils.toPngBytes(picture));
		Activity shown = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) shown.findViewById(R.id.id_showImage)).getDrawable();
		assertEquals(40, drawable.getBitmap().getWidth());
	}
}
