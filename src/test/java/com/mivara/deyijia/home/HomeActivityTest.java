/*
 * Drives HomeActivity under Robolectric against a BackendServer that each test starts fresh. The
 * checks cover the start path that ends on it, the five tabs, a forwarded jump link, the notice
 * poll for a logged-in user, the back key and the coupon popup. App and its user manager are
 * static and outlive a test, so setUp sets their flags again before every test. Activities built
 * through home() are kept in `started` so tearDown can take each one down before the backend
 * stops. A tab index is read against the parallel TAGS and FRAGMENTS arrays: the first gives the
 * fragment's tag and label, the second its expected class.
 */
package com.mivara.deyijia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.CaseDetailActivity;
import com.mivara.deyijia.activity.GuideActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.StartActivity;
import com.mivara.deyijia.activity.WebViewActivity;
import com.mivara.deyijia.fragment.BuyDetailFragment;
import com.mivara.deyijia.fragment.HotCaseFragment;
import com.mivara.deyijia.fragment.LiveCaseFragment;
import com.mivara.deyijia.fragment.MyHomeFragment1;
import com.mivara.deyijia.fragment.TrendsListFragment;
import com.mivara.deyijia.manager.NoticeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import org.robolectric.shadows.ShadowToast;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** HomeActivity: the start path that ends on it, its five tabs, a forwarded link, the notice poll, back and the coupon popup. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {



	/**
	 * Tab labels, which are also the fragment tags, in tab order; they must stay index-aligned
	 * with FRAGMENTS because assertShows reads both arrays with one index.
	 */
	private static final String[] TAGS = {"首页", "案例", "装修", "易购", "我家"};
	private static final Class<?>[] FRAGMENTS = {LiveCaseFragment.class, HotCaseFragment.class,
			TrendsListFragment.class, BuyDetailFragment.class, MyHomeFragment1.class};

	private BackendServer backend;
	/**
	 * Only controllers added here are torn down in tearDown; the forwarded-link test adds its own
	 * controller because it builds the activity without home().
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		// These static flags carry over from earlier tests, so each test sets them again rather
		// than relying on the test before it.
		App.setForeground(false);
		App.NO_VALUE = -1;
		// an install that has chosen its progress: the push bind opens no progress screen
		App.userManager.setFirst(false);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			// Moves each activity down through pause, stop and destroy in lifecycle order, so its
			// teardown callbacks run before the next test starts.
			controller.pause().stop().destroy();
		}
		// answers still on their way are delivered before the next test's looper
		Screens.settle();
		// The backend stops only after the looper has settled, so late answers still reach the
		// server that sent them.
		backend.stop();
	}

	private HomeActivity home(Intent intent) {
		// setup() takes the activity through create, start, resume and visible; the settle
		// afterwards lets requests fired during creation answer before any assertion reads the
		// screen.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		started.add(controller);
		Screens.settle();
		return controller.get();
	}

	private static Intent homeIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 rounds of 20 ms, about 10 s at most. Each round sleeps the test thread
		// so network threads can advance, then idles the main looper 20 ms so posted and delayed
		// callbacks run. The final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	private boolean requested(String path) {
		// Matches the path exactly and ignores how many times it was requested.
		return backend.requests().stream().anyMatch(r -> r.path.equals(path));
	}

	private static TabWidget tabs(HomeActivity home) {
		return ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget();
	}

	private static String label(HomeActivity home, int tab) {
		return ((TextView) tabs(home).getChildTabViewAt(tab).findViewById(R.id.tab_item_btn)).getText().toString();
	}

	/** The edit button over the decorate tab (its id is also the tab labels' id). */
	private static View editButton(HomeActivity home) {
		View left = home.findViewById(R.id.edit_btn_left);
		android.view.ViewGroup bar = (android.view.ViewGroup) left.getParent();
		// A lookup by the button's own id would find a tab label first, so the button is reached
		// as the child right after edit_btn_left; reordering that bar would break this.
		return bar.getChildAt(bar.indexOfChild(left) + 1);
	}

	private static void assertShows(HomeActivity home, int tab) {
		// Four checks: the host's current tab, the class of the fragment found under that tab's
		// tag, its visibility, and that its view hangs directly under realtabcontent.
		assertEquals(tab, home.getCurrentTab());
		Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(TAGS[tab]);
		assertTrue(FRAGMENTS[tab].isInstance(fragment));
		assertTrue(fragment.isVisible());
		assertEquals(R.id.realtabcontent, ((View) fragment.getView().getParent()).getId());
	}

	@Test
	public void startPathEndsOnHomeWithTheCaseTab() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Confirms the first dialog StartActivity shows. The next screen starts after a delay, so
		// the loop idles the looper in 200 ms steps, at most 50 steps or 10 s of looper time,
		// until an intent appears.
		Screens.latestDialog().findViewById(R.id.ok).performClick();
		Intent guide = null;
		for (int i = 0; i < 50 && guide == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			guide = shadowOf(start).getNextStartedActivity();
		}
		Activity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guideScreen.findViewById(R.id.guide_jump).performClick();

		// The intent GuideActivity fires on the skip button is fed straight into home(), so
		// HomeActivity is built from the very intent the start path produced.
		HomeActivity home = home(shadowOf(guideScreen).getNextStartedActivity());
		for (int tab = 0; tab < TAGS.length; tab++) {
			assertEquals(TAGS[tab], label(home, tab));
		}
		assertShows(home, HomeActivity.TAB_CASE);
		assertEquals(View.GONE, editButton(home).getVisibility());
	}

	@Test
	public void eachTabOpensItsFragment() throws Exception {
		HomeActivity home = home(homeIntent());
		// Clicks each of the five tab indices once and ends on 1, so the decorate tab is both
		// entered and left and both label states are seen.
		for (int tab : new int[] {0, 2, 3, 4, 1}) {
			tabs(home).getChildTabViewAt(tab).performClick();
			Screens.settle();
			assertShows(home, tab);
			// the decorate tab offers the edit button and says so on its label; any other hides it
			boolean decorate = tab == HomeActivity.TAB_DECORATE;
			assertEquals(decorate ? "我来说" : "装修", label(home, HomeActivity.TAB_DECORATE));
			assertEquals(decorate ? View.VISIBLE : View.GONE, editButton(home).getVisibility());
			if (decorate) {
				// a guest is asked to log in first
				editButton(home).performClick();
				assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// a guest polls no notices
		assertFalse(backend.requests().stream().anyMatch(r -> r.path.endsWith("/checknew")));
	}

	@Test
	public void caseTabHidesAnEmptyFilterRowAndStillListsCases() {
		// The default server is stopped and replaced by one whose answer for the search-type path
		// is swapped. Reassigning the field makes tearDown stop the replacement.
		backend.stop();
		// The answer holds two type entries and an empty style array; the screen should hide that
		// empty row (recy_2) and still request the case list.
		backend = Screens.backendChanging("app.example/apiv1/new-search/typeSel", "{\"status\": 1, \"data\": {\"data\": {"
				+ "\"type\": [{\"id\": \"\", \"title\": \"全部\"}, {\"id\": \"1\", \"title\": \"一居室\"}], \"style\": []}}}");
		HomeActivity home = home(homeIntent());
		assertShows(home, HomeActivity.TAB_CASE);
		View cases = home.getSupportFragmentManager().findFragmentByTag(TAGS[HomeActivity.TAB_CASE]).getView();
		assertEquals(View.GONE, cases.findViewById(R.id.recy_2).getVisibility());
		assertTrue(requested("app.example/apiv1/new-search/newCase"));
	}

	@Test
	public void homeTabShowsWhenFewerThanThreeRecommendsCome() {
		backend.stop();
		// One item with total_nums 1, below three; the test checks only that the home tab still
		// shows and that the list was requested.
		backend = Screens.backendChanging("app.homeapp.example/apiv1/homerecommend2/list", "{\"total_nums\": 1, \"data\": [{\"id\": \"11\", "
				+ "\"cover_img\": \"https://img.example/rec/11.jpg\", \"jump_url\": \"homedecorapp://galleryList/?page=1\"}]}");
		HomeActivity home = home(homeIntent());
		tabs(home).getChildTabViewAt(0).performClick();
		Screens.settle();
		assertShows(home, 0);
		assertTrue(requested("app.homeapp.example/apiv1/homerecommend2/list"));
	}

	@Test
	public void forwardedLinkOpensItsScreenOnce() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				homeIntent().putExtra("jump", "homedecorapp://galleryDetail/?id=2086")).setup();
		started.add(controller);
		// The id 2086 in the link's query comes out as the "id" extra of the case detail intent.
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(CaseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2086", next.getStringExtra("id"));

		// Pausing and resuming runs onResume again; no new intent afterwards shows the link is
		// acted on only once.
		controller.pause().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void noticePollMarksTheMyHomeTab() throws Exception {
		// Uid, role and login flag are set before home() so the poll starts with this uid.
		App.userManager.setUid("10086");
		App.userManager.setRoleId("1");
		App.userManager.setLogin(true);
		HomeActivity home = home(homeIntent());
		View dot = tabs(home).getChildTabViewAt(HomeActivity.TAB_MY_HOME).findViewById(R.id.dot);
		// Waits on slot 4, the last of the five channels; the loop below then checks every slot.
		await(() -> NoticeManager.getInstance().getNotice(4) != null);

		String[] chain = {"announce", "pay", "mall-orders", "chat", "notify"};
		List<BackendServer.Request> polls = new ArrayList<>();
		for (BackendServer.Request request : backend.requests()) {
			// Keeps only the first five check requests, so repeat polls later in the test are
			// ignored and poll k lines up with notice slot k.
			if (request.path.endsWith("/checknew") && polls.size() < chain.length) {
				polls.add(request);
			}
		}
		for (int k = 0; k < chain.length; k++) {
			assertEquals("api.example/apiv1/" + chain[k] + "/checknew", polls.get(k).path);
			assertEquals("10086", polls.get(k).params.get("uid"));
			assertNotNull(NoticeManager.getInstance().getNotice(k));
		}
		// Index 3 is the chat poll and index 4 the notify poll; each carries its own extra
		// parameter.
		assertEquals("3", polls.get(3).params.get("ver"));
		assertEquals("all", polls.get(4).params.get("fromwhere"));
		assertEquals(2, NoticeManager.getInstance().getNotice(3).getTotal_num());
		// The dot on the my-home tab shows once the chat notice reports a total of 2.
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void backTwiceLeavesTheApp() {
		HomeActivity home = home(homeIntent());
		// One down event is reused for both presses, with no looper idling between them.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed: it shows a toast and neither finishes the activity nor
		// starts anything.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press starts the launcher home intent, ACTION_MAIN with CATEGORY_HOME, rather
		// than finishing the activity.
		Intent desktop = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, desktop.getAction());
		assertTrue(desktop.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void couponPopupShowsWhenTheBackendOffersOne() throws Exception {
		HomeActivity home = home(homeIntent());
		// The coupon offer arrives asynchronously, so the test waits for the application to record
		// a popup; the bag status is stored as 1 at that point.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(1, App.userManager.getBagStatus());

		popup.getContentView().findViewById(R.id.detail_coupon_btn).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://jia.mivara.com/coupon/list2?uid=0", page.getStringExtra("url"));
		assertEquals("新人大礼包", page.getStringExtra("title"));
		// Dismissing the popup and clearing the coupon-window flag happen after the click returns,
		// so both are awaited.
		await(() -> !popup.isShowing() && !App.userManager.isShowCouponWindow());
	}
}
