/*
 * Opens "my home" activities directly, each with the extras it reads, on a tall screen and with
 * MediaScannerConnection shadowed. setUp starts a backend, sets wifi and signs in user 10086, and
 * tearDown clears the activity stack and stops the backend. The tests cover the account's bill
 * totals, the two-step guarantee application, uploading a clipped avatar, the QR code's save
 * dialog and the verify-code screen.
 */
package com.mivara.deyijia.mine;

import static com.mivara.deyijia.mine.HomeTabScreens.open;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.mine.HomeTabScreens.settle;
import static com.mivara.deyijia.mine.HomeTabScreens.signIn;
import static com.mivara.deyijia.mine.HomeTabScreens.text;
import static com.mivara.deyijia.mine.HomeTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AccountActivity;
import com.mivara.deyijia.activity.ClipImageActivity;
import com.mivara.deyijia.activity.DecorateSecurityOneActivity;
import com.mivara.deyijia.activity.DecorateSecurityTwoActivity;
import com.mivara.deyijia.activity.VarifyCodeActivity;
import com.mivara.deyijia.activity.WeixinStewardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.BackendServer;

/** The "my home" screens that nothing in the app opens, each started by the intent its code reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp", shadows = UnopenedScreensTest.AnsweringScanner.class)
public class UnopenedScreensTest {

	/** The device's media scanner: reports each file scanned, as a phone's does. */
	@Implements(MediaScannerConnection.class)
	public static class AnsweringScanner {
		/**
		 * Calls the listener at once, on the caller's thread, with the first path and a file URI
		 * built from it.
		 */
		@Implementation
		protected static void scanFile(Context context, String[] paths, String[] types,
				MediaScannerConnection.OnScanCompletedListener listener) {
			listener.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
		}
	}

	/**
	 * Set in setUp and stopped in tearDown; each test reads its last recorded requests.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		signIn();
	}

	@After
	public void tearDown() {
		HomeTabScreens.closeAll();
		backend.stop();
	}

	@Test
	public void accountSumsTheOrdersAndListsTheirBills() {
		// The account screen asks for the order list with roleid 1 and the first page of payments.
		// It shows a bill total of 72200.00 with 37800.00 paid, plus each bill's amount, name and
		// state.
		AccountActivity account = open(AccountActivity.class);

		assertEquals("1", last(backend, "app.example/apiv1/order/list").params.get("roleid"));
		assertEquals("1", last(backend, "app.example/apiv1/pay/list").params.get("page"));
		String shown = text(account);
		assertTrue(shown, shown.contains("账单总额\n72200.00\n已支付\n37800.00"));
		assertTrue(shown, shown.contains("17200.00"));
		assertTrue(shown, shown.contains("泥瓦阶段工程款"));
		assertTrue(shown, shown.contains("待确认"));
	}

	@Test
	public void decorationGuaranteeIsAppliedForThenItsHouseDescribed() {
		DecorateSecurityOneActivity one = open(DecorateSecurityOneActivity.class);
		assertTrue(text(one), text(one).contains("已有862位业主申请装修保障"));
		((EditText) one.findViewById(R.id.name_et)).setText("王芳");
		((EditText) one.findViewById(R.id.phone_number_et)).setText("13812345678");
		((EditText) one.findViewById(R.id.district_et)).setText("保利天悦");
		// After the form fields are filled, picking 旧房翻新 from the popup is what makes
		// building_type go out as 2.
		one.findViewById(R.id.time_type_cb).performClick();
		pick("旧房翻新");
		one.findViewById(R.id.apply_now_btn).performClick();
		// Sending happens away from the main thread, so the test polls until step one finishes.
		Mine.waitFor(one::isFinishing);

		BackendServer.Request applied = last(backend, "api.example/apiv1/decoration-guarantee/create");
		assertEquals("保利天悦", applied.params.get("community"));
		assertEquals("2", applied.params.get("building_type"));
		// Step one starts step two; the settle lets the new screen load before its grade list is
		// opened.
		Activity two = Screens.follow(one);
		assertTrue(two instanceof DecorateSecurityTwoActivity);
		settle();
		two.findViewById(R.id.grade_type_cb).performClick();
		// Choosing 高档 sends decoration_level 3 in the edit request, which names guarantee id 863.
		pick("高档");
		two.findViewById(R.id.apply_now_btn).performClick();
		Mine.waitFor(two::isFinishing);

		BackendServer.Request edited = last(backend, "api.example/apiv1/decoration-guarantee/edit");
		assertEquals("863", edited.params.get("id"));
		assertEquals("3", edited.params.get("decoration_level"));
		assertEquals("提交成功", toast());
	}

	/** Picks the option of that title in the list the screen popped up. */
	private static void pick(String title) {
		// Settling first lets the popup list lay out its rows. The position is taken from the row
		// view itself, so the pick does not depend on the order of the options.
		settle();
		View row = Screens.find(Mine.latestWindow(), title);
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	@Test
	public void clippedAvatarIsUploadedAndSavedToTheProfile() throws IOException {
		// Writes a real 400×300 JPEG to the cache directory, so the clip screen has a file at the
		// path extra to load.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ClipImageActivity clip = open(ClipImageActivity.class, new Intent().putExtra("path", photo.getPath()));
		clip.findViewById(R.id.confirm).performClick();
		// The upload and the profile edit run away from the main thread, so the test polls until
		// the clip screen finishes.
		Mine.waitFor(clip::isFinishing);

		BackendServer.Request saved = last(backend, "app.example/apiv1/roleuser/edit");
		assertEquals("10086", saved.params.get("uid"));
		// The avatar address in the edit comes from the upload answer, and the screen returns
		// RESULT_OK.
		assertEquals("https://img.home.example/upload/2023/04/20/5f3a9c1e.jpg", saved.params.get("avatar_url"));
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
	}

	@Test
	public void weixinStewardOffersToSaveItsQrCode() {
		WeixinStewardActivity steward = open(WeixinStewardActivity.class);
		assertEquals("微信管家", ((TextView) steward.findViewById(R.id.title)).getText().toString());
		// A long press on the QR image opens a dialog that offers 保存到相册.
		steward.findViewById(R.id.iv1).performLongClick();

		assertTrue(Screens.text(Screens.latestDialog().getWindow().getDecorView()).contains("保存到相册"));
	}

	@Test
	public void verifyCodeShowsTheCodeEnteredAndCloses() {
		VarifyCodeActivity verify = open(VarifyCodeActivity.class);
		((EditText) verify.findViewById(R.id.verify_code)).setText("386417");
		// The next button shows the typed code in a toast and closes the screen; no request is
		// checked.
		verify.findViewById(R.id.next).performClick();

		assertEquals("386417", toast());
		assertTrue(verify.isFinishing());
	}
}
