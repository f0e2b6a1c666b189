/*
 * Opens the review screen for record 3301 and presses the submit action with fields missing one at
 * a time: rating, then text, then a photo, each refused with its own toast. A photo is supplied by
 * answering the picker's request with a small JPEG written to the cache dir. The final press
 * uploads the photo first and then posts the comment with the uploaded URL. The test compares that
 * URL with the upload answer stored in the backend's data dir, and checks that the prize page
 * opens from the jiang_url extra.
 */
package com.mivara.deyijia.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.MyBaskSingleActivity;
import com.mivara.deyijia.activity.WebViewActivity;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.widget.ImageRatingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import server.BackendServer;

/** 返现记录 → 我来晒单: a rating, text and photos for one record; the photos go up first, then the comment. */
@RunWith(RobolectricTestRunner.class)
public class BaskTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Mine.login();
		// Granting storage and camera lets the add-photo click reach the picker directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void baskNeedsRatingTextAndPhotoThenUploadsAndSubmits() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBaskSingleActivity.class);
		intent.putExtra("record_id", "3301");
		intent.putExtra("position", "0");
		intent.putExtra("jiang_url", "https://app.example/fyt/jiang/3301");
		Activity bask = Robolectric.buildActivity(MyBaskSingleActivity.class, intent).setup().get();
		Screens.settle();

		// Each press is refused on the first missing field, in the order rating, text, photo.
		bask.findViewById(R.id.action).performClick();
		assertEquals("请选择评分等级", ShadowToast.getTextOfLatestToast());
		((ImageRatingView) bask.findViewById(R.id.ratingBar)).setRating(4);
		bask.findViewById(R.id.action).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		((EditText) bask.findViewById(R.id.et_content)).setText("返现很快，安装师傅也很细心");
		bask.findViewById(R.id.action).performClick();
		assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());

		((ViewGroup) bask.findViewById(R.id.add_photo_layonut)).getChildAt(0).performClick();
		Intent picker = shadowOf(bask).getNextStartedActivityForResult().intent;
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bask.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a real 40×30 JPEG at quality 90, so the chosen path points to an actual image
			// file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<PhotoChooseData> chosen = new ArrayList<PhotoChooseData>();
		chosen.add(new PhotoChooseData(photo.getPath()));
		// Answers the picker's own request intent with an imgList of one PhotoChooseData.
		shadowOf(bask).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("imgList", chosen));

		bask.findViewById(R.id.action).performClick();
		Mine.waitFor(bask::isFinishing);
		// The upload request's data parameter carries the file name.
		assertEquals("bask.jpg", Screens.last(backend, "upload.example/apiv1/storage/upload").params.get("data"));
		BackendServer.Request sent = Screens.last(backend, "api.example/apiv1/fyt-comment/create");
		assertEquals("3301", sent.params.get("record_id"));
		assertEquals("4", sent.params.get("star_level"));
		assertEquals("返现很快，安装师傅也很细心", sent.params.get("content"));
		// Reads the same JSON the backend serves for the upload path, so the expected image URL is
		// not written into the test.
		String uploaded = new String(Files.readAllBytes(new File(BackendServer.defaultDataDir(),
				"upload.example/apiv1/storage/upload.json").toPath()), StandardCharsets.UTF_8);
		assertEquals(JsonParser.parseString(uploaded).getAsJsonObject().get("url").getAsString(), sent.params.get("imgs[0]"));
		// After submitting, the screen opens the prize page from jiang_url and finishes.
		Intent prize = shadowOf(bask).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), prize.getComponent().getClassName());
		assertEquals("https://app.example/fyt/jiang/3301", prize.getStringExtra("url"));
		assertTrue(bask.isFinishing());
	}
}
