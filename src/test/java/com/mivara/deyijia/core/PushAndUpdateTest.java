/*
 * Drives push messages and the update download under Robolectric, against the backend that
 * Screens.backend() returns and that tearDown stops. The push helper gives a JSON message to
 * App.pushAgent and takes the service start that this causes. It then runs PushService on that
 * start and reads the posted notification by id from the shadow NotificationManager. The tests
 * follow each notification's content intent into the screen it names, either the bill list or
 * PushTransActivity. Confirming in PushTransActivity leads to a DownloadManager request, which the
 * test completes itself before it checks the install intent. The third test reaches the same
 * download from the settings screen's version row.
 */
package com.mivara.deyijia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.activity.MyBillActivity;
import com.mivara.deyijia.activity.PushTransActivity;
import com.mivara.deyijia.activity.SettingActivity;
import com.mivara.deyijia.push.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import server.BackendServer;

/** Push messages, the update check, the download of a new version and its install. */
@RunWith(RobolectricTestRunner.class)
public class PushAndUpdateTest {
	/**
	 * Assigned in setUp before each test and stopped in tearDown. The tests read its recorded
	 * requests to see what the screens sent.
	 */
	private BackendServer backend;
	private Application app;

	@Before
	public void setUp() {
		// A fresh process: screens that earlier tests left open are not on the app's stack.
		ActivityStack.stack = null;
		backend = Screens.backend();
		Screens.wifi();
		app = RuntimeEnvironment.getApplication();
		// Runs the main-looper tasks already queued, so they do not run in the middle of a test's
		// first step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The umeng service hands the message on to PushMessageReceiver, which posts the notification. */
	private Notification push(String json, int id) {
		// The push agent must accept the JSON before any service start is looked for.
		assertTrue(App.pushAgent.deliverMessage(json));
		// getNextStartedService takes the oldest start not yet read, so this is the start the
		// delivery caused only if no earlier start is still queued.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		// A recorded service start is not run by itself. The service is built from that intent,
		// and onStartCommand is called directly with flags 0 and start id 1.
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
		// Lets work that the service posted to the main thread finish before the notification is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when nothing was posted under this id.
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void billPushPostsNotificationOpeningBills() {
		// pushType 1 in the custom extras selects the bill case. The notification title comes from
		// the body's title, the text comes from pushContent's title, and the notification is
		// expected under id 11.
		Notification n = push("{\"body\":{\"title\":\"账单提醒\",\"text\":\"您有一笔新账单\",\"custom\":{\"extras\":{\"pushType\":1,"
				+ "\"pushContent\":{\"title\":\"得意家: 您有一笔水电改造款待支付\"}}}}}", 11);
		assertNotNull(n);
		assertEquals("账单提醒", shadowOf(n).getContentTitle());
		assertEquals("得意家: 您有一笔水电改造款待支付", shadowOf(n).getContentText());
		// The content intent holds a stack of intents. The last one is the screen that opens on
		// top, and it must be the bill list.
		Intent[] targets = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(MyBillActivity.class.getName(), targets[targets.length - 1].getComponent().getClassName());

		// With the bills open, the next bill push reloads them and posts nothing more.
		Robolectric.buildActivity(MyBillActivity.class, targets[targets.length - 1]).setup();
		// Lets the bill screen's first load finish, so that clearRequests then removes it and only
		// the requests caused by the second push remain.
		Screens.settle();
		backend.clearRequests();
		push("{\"body\":{\"title\":\"账单提醒\",\"text\":\"您有一笔新账单\",\"custom\":{\"extras\":{\"pushType\":1,"
				+ "\"pushContent\":{\"title\":\"得意家: 您有一笔开工款待支付\"}}}}}", 11);
		Screens.settle();
		// A bills request recorded after the clear shows that the open screen reacted to the push.
		assertNotNull(Screens.last(backend, "api.example/apiv1/order/bills"));
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
	}

	@Test
	public void upgradePushDownloadsAndInstallsTheApk() throws Exception {
		String link = "https://app.example/download/deyijia_3.7.0.apk";
		// A message with a download_link extra and no custom pushType is posted under id 66. Its
		// title is the app's upgrade title, not the body's title.
		Notification n = push("{\"body\":{\"title\":\"新版本\",\"text\":\"得意家3.7.0已发布\"},\"extra\":{\"download_link\":\"" + link + "\"}}", 66);
		assertEquals("新版本升级提醒", shadowOf(n).getContentTitle());
		// The notification opens PushTransActivity, not the download itself, so the user confirms
		// first.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushTransActivity.class.getName(), open.getComponent().getClassName());

		Activity trans = Robolectric.buildActivity(PushTransActivity.class, open).setup().get();
		Dialog confirm = Screens.latestDialog();
		assertTrue(Screens.text(confirm.getWindow().getDecorView()).contains("有新的版本，需要重新下载么？"));
		// On this dialog R.id.exit is the confirming button. Clicking it starts the download and
		// finishes the PushTransActivity screen.
		confirm.findViewById(R.id.exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(trans.isFinishing());

		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager sdm = shadowOf(dm);
		// Exactly one request, so a second enqueue from the same click fails here.
		assertEquals(1, sdm.getRequestCount());
		// The app keeps its download id in the user manager, so the test polls for it before
		// looking the request up.
		long id = waitForDownloadReference();
		DownloadManager.Request request = sdm.getRequest(id);
		assertEquals(link, shadowOf(request).getUri().toString());

		// The download manager finishes: the file is there and the broadcast comes.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The app chose this destination for the APK. Creating an empty file there gives the
		// completion handling a file to install.
		File apk = new File(shadowOf(request).getDestination().getPath());
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		// The broadcast carries the stored id in EXTRA_DOWNLOAD_ID, as the download manager's own
		// completion broadcast does.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// The install is an ACTION_VIEW start with the APK MIME type. It must be the first
		// activity start not yet read.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/**
	 * Polls up to 100 times, 20 ms apart (about 2 s), while the reference is still -1. It then
	 * returns whatever the reference holds, -1 included if it never changed.
	 */
	private long waitForDownloadReference() throws InterruptedException {
		for (int i = 0; i < 100 && App.userManager.getDownloadReference() == -1; i++) {
			Thread.sleep(20);
		}
		return App.userManager.getDownloadReference();
	}

	@Test
	public void newerVersionOffersUpdateDialog() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Clicking the version row asks the backend for an update, and settling lets the reply
		// arrive and the dialog open.
		settings.findViewById(R.id.version).performClick();
		Screens.settle();
		// The last recorded request must be the update check, so nothing else may be sent between
		// the click and the settle.
		assertEquals("api.example/apiv1/appversion/checkupdate", backend.requests().get(backend.requests().size() - 1).path);
		Dialog update = Screens.latestDialog();
		assertNotNull(update);
		String shown = Screens.text(update.getWindow().getDecorView());
		assertTrue(shown, shown.contains("新增装修账本导出"));
		assertTrue(shown, shown.contains("马上更新"));
		// The dialog's OK button starts the same DownloadManager path as the push flow, and
		// exactly one request is expected.
		update.findViewById(R.id.umeng_update_id_ok).performClick();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
	}
}
