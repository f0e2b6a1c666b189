package com.mivara.deyijia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.WeChatLoginManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import server.BackendServer;

/** Test support: the backend stand-in, waiting for the app's requests, and reading what a screen shows. */
public final class Screens {

	private static final List<ActivityController<?>> STARTED = new ArrayList<>();

	private Screens() {
	}

	/** Starts the backend stand-in; the app's singletons start empty, as in a new process. */
	public static BackendServer backend() {
		STARTED.clear();
		ActivityStack.stack = null;
		HomeActivity.setInstance(null);
		ReflectionHelpers.setStaticField(BookSyncManager.class, "instance", null);
		for (String field : new String[] {"instance", "contextRef", "handler"}) {
			ReflectionHelpers.setStaticField(WeChatLoginManager.class, field, null);
		}
		WeChatLoginManager.setFromHome(false);
		// a request of an earlier test still on its way ends first; its answer is not delivered to this test
		for (long end = System.currentTimeMillis() + 10000; HttpHandler.getRunningCount() > 0
				&& System.currentTimeMillis() < end; ) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		HttpHandler.forgetUndelivered();
		try {
			return BackendServer.start();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The backend stand-in answering only the given HOST/PATH, JSON pairs (a 404 for the rest). */
	public static BackendServer backendWith(String... pathsAndJson) {
		try {
			return backendOn(Files.createTempDirectory("data"), pathsAndJson);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The backend stand-in on a copy of its data files in which each HOST/PATH given answers the JSON after it, or
	 * fails (no file, 404) for null.
	 */
	public static BackendServer backendChanging(String... pathsAndJson) {
		Path from = BackendServer.defaultDataDir().toPath();
		try (Stream<Path> files = Files.walk(from)) {
			Path to = Files.createTempDirectory("data");
			for (Path f : (Iterable<Path>) files::iterator) {
				if (Files.isRegularFile(f)) {
					Files.createDirectories(to.resolve(from.relativize(f)).getParent());
					Files.copy(f, to.resolve(from.relativize(f)));
				}
			}
			return backendOn(to, pathsAndJson);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static BackendServer backendOn(Path dir, String... pathsAndJson) throws IOException {
		for (int i = 0; i < pathsAndJson.length; i += 2) {
			Path file = dir.resolve(pathsAndJson[i] + ".json");
			Files.deleteIfExists(file);
			if (pathsAndJson[i + 1] != null) {
				Files.createDirectories(file.getParent());
				Files.write(file, pathsAndJson[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		System.setProperty(BackendServer.DATA_PROPERTY, dir.toString());
		try {
			return backend();
		} finally {
			System.clearProperty(BackendServer.DATA_PROPERTY);
		}
	}

	/** The last request the backend got for HOST/PATH, or null. */
	public static BackendServer.Request last(BackendServer backend, String path) {
		BackendServer.Request last = null;
		for (BackendServer.Request request : backend.requests()) {
			if (request.path.equals(path)) {
				last = request;
			}
		}
		return last;
	}

	/** A phone on Wi-Fi: the active network names its type, as a device's does. */
	public static void wifi() {
		Context context = RuntimeEnvironment.getApplication();
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * Runs the main looper until no request of the HTTP library is pending, or the count has stood still for three
	 * seconds (an answer that a finished screen never took).
	 */
	public static void settle() {
		int last = -1;
		long still = System.currentTimeMillis();
		long end = still + 15000;
		while (System.currentTimeMillis() - still < 3000 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			int pending = HttpHandler.getPendingCount();
			if (pending == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (HttpHandler.getPendingCount() == 0) {
					return;
				}
			}
			if (pending != last) {
				last = pending;
				still = System.currentTimeMillis();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Starts the activity that `from` started last, the way the app asked for it. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		return build(classOf(next), next);
	}

	/** Starts a screen by its intent, kept for end(). */
	public static <T extends Activity> T build(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		STARTED.add(controller);
		return controller.get();
	}

	/**
	 * Ends what the test started: each screen that build() started (Home's polls with it) is destroyed, the answers
	 * still on their way are delivered, then the backend stand-in stops.
	 */
	public static void end(BackendServer backend) {
		for (int i = STARTED.size() - 1; i >= 0; i--) {
			Activity screen = (Activity) STARTED.get(i).get();
			// the bank page runs in a process of its own, which ends with it: here it would end the tests
			if (ownProcess(screen)) {
				STARTED.get(i).close();
			}
		}
		STARTED.clear();
		settle();
		backend.stop();
	}

	private static boolean ownProcess(Activity screen) {
		try {
			return screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0).processName
					.equals(screen.getApplicationInfo().processName);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** All the text that the shown views of a tree hold, one piece a line. */
	public static String text(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** The shown TextView under `view` whose text is exactly `text`, or null. */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
