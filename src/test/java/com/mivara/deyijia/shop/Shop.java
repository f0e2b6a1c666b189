package com.mivara.deyijia.shop;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.fragment.BuyDetailFragment;

import server.BackendServer;

/** Test support for the shopping part: a signed-in user, Home's shop tab and the links of its page. */
final class Shop {

	private Shop() {
	}

	/** The backend stand-in and a signed-in returning user (the first-run progress picker done). */
	static BackendServer start() {
		return signIn(Screens.backend());
	}

	/** start() on a copy of the data in which HOST/PATH holds json (null: no such file). */
	static BackendServer startWith(String hostAndPath, String json) {
		return signIn(Screens.backendChanging(hostAndPath, json));
	}

	private static BackendServer signIn(BackendServer backend) {
		Screens.wifi();
		App.userManager.setUid("1001");
		App.userManager.setRoleId("1");
		App.userManager.setLogin(true);
		App.userManager.setFirst(false);
		return backend;
	}

	/** Home, opened on its fourth tab (the shop), loaded. */
	static HomeActivity shopTab() {
		HomeActivity home = Screens.build(HomeActivity.class, null);
		Screens.settle();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		Screens.settle();
		return home;
	}

	static View shopView(HomeActivity home) {
		BuyDetailFragment shop = (BuyDetailFragment) home.getSupportFragmentManager()
				.findFragmentByTag(home.getString(R.string.easy_buy));
		return shop.getView();
	}

	/** Taps a link on the shop tab's web page and opens the screen it leads to. */
	static <T extends Activity> T tapLink(HomeActivity home, String url, Class<T> screen) {
		WebView web = find(shopView(home), WebView.class);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return open(home, screen);
	}

	/** Opens the screen of class `screen` that `from` started last, loaded. */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent last = null;
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
				last = i;
			}
		}
		assertNotNull(screen.getSimpleName() + " was not started", last);
		T next = Screens.build(screen, last);
		Screens.settle();
		return next;
	}

	/** Opens `screen` for an intent the app already started (for a result), loaded. */
	static <T extends Activity> T launch(Intent intent, Class<T> screen) {
		T next = Screens.build(screen, intent);
		Screens.settle();
		return next;
	}

	/** Starts `screen` with `intent` from `from`, as the app's own code does, and opens it. */
	static <T extends Activity> T start(Activity from, Intent intent, Class<T> screen) {
		from.startActivity(intent);
		return open(from, screen);
	}

	static String shown(Activity screen) {
		return Screens.text(screen.getWindow().getDecorView());
	}

	/** Waits (at most five seconds) for a request to HOST/PATH that the app sends after work off the main thread. */
	static BackendServer.Request await(BackendServer backend, String hostAndPath) {
		long end = System.currentTimeMillis() + 5000;
		BackendServer.Request r;
		while ((r = Screens.last(backend, hostAndPath)) == null && System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Screens.settle();
		}
		return r;
	}

	/** The child of a list at position, laid out. */
	static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, list.getWidth(), list.getMeasuredHeight());
		return list.getLayoutManager().findViewByPosition(position);
	}

	static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
