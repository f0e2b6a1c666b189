/*
 * Exercises flows that pass through background work and several backend hosts: exporting account
 * books, uploading a picked image with a reply, the photo cache, logout clearing notices, and
 * WeChat sign-in. Tests log in through the user manager where needed and drive real screens under
 * Robolectric. They wait with awaitRequest, which idles the main looper and polls the backend's
 * recorded requests until a path appears. Assertions then read the parameters of those recorded
 * requests and the app's state. tearDown clears the UMShareAPI test auth result and stops the
 * backend, so neither carries into the next test.
 */
package com.mivara.deyijia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.EditText;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.activity.ExportBooksActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.SettingActivity;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.activity.JumpActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.ReplyActivity;
import com.mivara.deyijia.data.PhotoViewData;
import com.mivara.deyijia.widget.database.PhotoViewCache;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/** Account book sync, image upload, the photo database and the WeChat sign-in, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndUploadTest {
	private BackendServer backend;

	@Before
	public void setUp() {
		// A fresh process: screens that earlier tests left open are not on the app's stack.
		ActivityStack.stack = null;
		backend = Screens.backend();
		Screens.wifi();
	}

	@After
	public void tearDown() {
		// Undoes the stubbed WeChat user. This runs after every test, including the tests that set
		// nothing.
		UMShareAPI.setTestAuthResult(null);
		backend.stop();
	}

	/**
	 * A uid other than "0", together with a role id and the login flag, is the state these flows
	 * need.
	 */
	private static void logIn() {
		App.userManager.setUid("1025");
		App.userManager.setRoleId("1");
		App.userManager.setLogin(true);
	}

	/** Idles the main looper until the backend got a request for path (work on other threads included). */
	private BackendServer.Request awaitRequest(String path) throws InterruptedException {
		// Up to 200 rounds. Each round idles the looper for 50 ms of virtual time and sleeps 20 ms
		// of real time, so the test fails after about 4 s of real waiting.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (BackendServer.Request r : backend.requests()) {
				// Matches the first recorded request with this exact path, host included.
				if (r.path.equals(path)) {
					// Settles once more, so the reply to this request has been handled before the
					// caller asserts.
					Screens.settle();
					return r;
				}
			}
			Thread.sleep(20);
		}
		// The failure message lists every request the backend did see.
		throw new AssertionError(path + " not requested; got " + backend.requests());
	}

	@Test
	public void exportSyncsTheBooksThenMailsTheCurrentOne() throws Exception {
		logIn();
		Activity export = Robolectric.buildActivity(ExportBooksActivity.class).setup().get();
		((EditText) export.findViewById(R.id.email_edt)).setText("zhang.wei@homeapp.example");
		export.findViewById(R.id.btn_send).performClick();
		// The mail request comes at the end of the export, so waiting for it also waits for the
		// sync requests checked below.
		BackendServer.Request mail = awaitRequest("sync.example/apiv1/books/syncexport");
		assertEquals("zhang.wei@homeapp.example", mail.params.get("to_email"));
		// The book the server listed was read and became the current book.
		assertEquals("0110257d3f1718600000000", mail.params.get("bookid"));
		java.util.List<String> paths = new java.util.ArrayList<>();
		for (BackendServer.Request r : backend.requests()) {
			paths.add(r.path);
		}
		// Categories must be fetched before all books are read, judged by the recorded order of
		// paths.
		assertTrue(paths.toString(), paths.indexOf("sync.example/apiv1/books/getcategories") < paths.indexOf("sync.example/apiv1/books/syncreadall"));
		assertTrue(paths.toString(), paths.contains("sync.example/apiv1/books/syncread"));
		assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedImageIsUploadedWithTheReply() throws Exception {
		logIn();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.startActivity(ReplyActivity.createIntent(host, "3308", "0", "", "0", "0"));
		Activity reply = Screens.follow(host);
		reply.findViewById(R.id.img_audio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The image button starts a picker for a result. The intent is kept so that the result can
		// be delivered against it.
		Intent pick = shadowOf(reply).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_20240612_101500.jpg");
		// A 2400x1800 RGB image written as a real JPEG gives the upload a nonzero byte count.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(2400, 1800, java.awt.image.BufferedImage.TYPE_INT_RGB);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			javax.imageio.ImageIO.write(img, "jpg", out);
		}
		// Delivers RESULT_OK with the file's URI, as a picker returning that photo would.
		shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		((EditText) reply.findViewById(R.id.edit_text)).setText("瓷砖颜色很好看，求品牌");
		reply.findViewById(R.id.submit).performClick();

		// The upload carries the picked file's name, the logged-in uid and the file bytes under
		// the data part.
		BackendServer.Request upload = awaitRequest("upload.example/apiv1/storage/upload");
		assertEquals("IMG_20240612_101500.jpg", upload.params.get("filename"));
		assertEquals("1025", upload.params.get("uid"));
		assertTrue(upload.files.get("data").length > 0);
		// The comment is sent after the upload, and its img_url must match the upload's answer.
		BackendServer.Request comment = awaitRequest("app.example/apiv1/new-search/createComment");
		// The expected url is read from the JSON file that backend.dataFile gives for the upload
		// path.
		String answered = new String(java.nio.file.Files.readAllBytes(backend.dataFile(upload.path).toPath()), "UTF-8");
		assertEquals(new org.json.JSONObject(answered).getString("url"), comment.params.get("img_url"));
		assertEquals("瓷砖颜色很好看，求品牌", comment.params.get("content"));
	}

	@Test
	public void photoCacheKeepsOneRowPerUrlNewestFirst() {
		// As the collected-pictures list stores each picture it shows, and the viewer deletes one.
		PhotoViewCache cache = PhotoViewCache.getInstance();
		// The cache is a singleton, so it is cleared first in case earlier tests left rows.
		cache.clearAll();
		cache.add(new PhotoViewData("71", "https://img.homeapp.example/c/71.jpg", "1", "1025", "1"));
		cache.add(new PhotoViewData("72", "https://img.homeapp.example/c/72.jpg", "1", "1025", "1"));
		cache.add(new PhotoViewData("73", "https://img.homeapp.example/c/73.jpg", "1", "1025", "1"));
		// Adding url 72 again replaces its row instead of adding a fourth. It moves the row to the
		// front with the new selected value "0".
		cache.add(new PhotoViewData("72", "https://img.homeapp.example/c/72.jpg", "0", "1025", "1"));
		// Newest first, so the order is 72, 73, 71.
		assertEquals(java.util.Arrays.asList("72", "73", "71"), ids(cache));
		assertEquals("0", cache.getPhotos().get(0).selected);
		// Removes index 1, which is 73 after the reordering.
		cache.remove(cache.getPhotos().get(1));
		// The list is read again after open(), so the removal must hold across it.
		cache.open();
		assertEquals(java.util.Arrays.asList("72", "71"), ids(cache));
		assertEquals("1025", cache.getPhotos().get(1).owner_uid);
	}

	/**
	 * Reduces each url to its file name without the extension, so ".../c/72.jpg" gives "72".
	 */
	private static java.util.List<String> ids(PhotoViewCache cache) {
		java.util.List<String> ids = new java.util.ArrayList<>();
		for (PhotoViewData p : cache.getPhotos()) {
			ids.add(p.url.substring(p.url.lastIndexOf('/') + 1, p.url.lastIndexOf('.')));
		}
		return ids;
	}



	@Test
	public void logoutClearsTheNoticesAndTheirMark() throws Exception {
		logIn();
		App.userManager.setFirst(false);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// Polls up to 100 times, settling between tries, until the notice manager exists and holds
		// notice 4.
		for (int i = 0; i < 100 && (NoticeManager.getInstance() == null || NoticeManager.getInstance().getNotice(4) == null); i++) {
			Screens.settle();
			Thread.sleep(20);
		}
		// The dot on the My Home tab is the notice mark that logout must hide.
		View dot = ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget()
				.getChildTabViewAt(HomeActivity.TAB_MY_HOME).findViewById(R.id.dot);
		assertTrue(NoticeManager.getInstance().hasNotices());
		assertEquals(View.VISIBLE, dot.getVisibility());

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The settings exit button opens a confirm dialog, and that dialog's own exit button logs
		// out.
		settings.findViewById(R.id.exit).performClick();
		Screens.latestDialog().findViewById(R.id.exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NoticeManager.getInstance().hasNotices());
		// The same dot view that was read before logout is now GONE.
		assertEquals(View.GONE, dot.getVisibility());
		assertFalse(App.userManager.isLoggedIn());
		// Destroys the home screen and settles, so its work does not run into the next test.
		controller.pause().stop().destroy();
		Screens.settle();
	}

	@Test
	public void weChatUserIsRegisteredAndAskedToBindAPhone() throws Exception {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// A package named com.tencent.mm is registered with the shadow package manager, so the app
		// finds WeChat installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
		Map<String, String> user = new HashMap<>();
		user.put("unionid", "oU7xk0Zq3uN9");
		user.put("openid", "oP2mWq81");
		user.put("screen_name", "李晓梅");
		user.put("gender", "女");
		user.put("city", "杭州");
		// The map is handed to UMShareAPI as the auth result that the sign-in reads.
		UMShareAPI.setTestAuthResult(user);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WeChatLoginManager.init(login); // as HomeActivity does at the start
		login.findViewById(R.id.login_weixin_btn).performClick();
		// The create call carries the WeChat user to the backend.
		awaitRequest("api.homeapp.example/apiv1/roleuser-weixin/create");
		// The backend knows no account for this WeChat user: it is kept as a WeChat sign-in and asked to bind a phone.
		Intent bind = shadowOf(login).getNextStartedActivity();
		assertEquals(JumpActivity.class.getName(), bind.getComponent().getClassName());
		// The intent opens JumpActivity in mode 5 for phone binding.
		assertEquals(5, bind.getIntExtra("data", -1));
		// The username can arrive after the screen starts, so it is polled up to 100 times at 10
		// ms until it is non-empty.
		for (int i = 0; i < 100 && App.userManager.getUsername().isEmpty(); i++) {
			Thread.sleep(10);
		}
		// The account is marked as a third-party sign-in and keeps the WeChat screen name.
		assertTrue(App.userManager.isThirdLogin());
		assertEquals("李晓梅", App.userManager.getUsername());
	}
}
