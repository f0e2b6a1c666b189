/*
 * Inserts images into the media store and drives the photo chooser grid, its preview screen and
 * the shared-picture screen. The chooser is started the way the app's picker request builds it,
 * and a row is selected by clicking its select view. The preview is started by hand from the
 * intent the chooser asked for, and its result is handed back with receiveResult, which is how the
 * chooser's own result is checked.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.community.Community.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.PhotoChooseActivity;
import com.mivara.deyijia.activity.PhotoShareActivity;
import com.mivara.deyijia.activity.PreViewActivity;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhoto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.BackendServer;

/** Picking photos from the device's images, previewing the picked ones, and a page shared as a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PhotosTest {

	private BackendServer backend;
	/**
	 * Paths of the two images whose files exist; the third row's file is deleted in setUp.
	 */
	private String first;
	private String second;

	@Before
	public void setUp() throws Exception {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
		// the device's images, as the media store holds them (the third one's file is gone)
		first = photo("IMG_0412.jpg", 1681801200L);
		// second is older by DATE_ADDED than first, and the grid's row 1 is expected to be second,
		// so newer images come first.
		second = photo("IMG_0408.jpg", 1681455600L);
		// The row stays in the media store but its file is removed, and the grid counts only two
		// items.
		new File(photo("IMG_0401.jpg", 1680332400L)).delete();
	}

	/**
	 * Inserts a row, reads back the DATA path the store assigned to it, creates that path's
	 * folders and writes four bytes there, then returns the path; the grid only lists rows whose
	 * file exists, as the deleted third row shows.
	 */
	private static String photo(String name, long added) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
		values.put(MediaStore.Images.Media.DATE_ADDED, added);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			row.moveToFirst();
			File file = new File(row.getString(0));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
			return file.getPath();
		}
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * An empty selectImg list means nothing is preselected; max is the limit the grid enforces, as
	 * the last chooser test shows.
	 */
	private static PhotoChooseActivity choose(int max) {
		// as BaseActivity.choosePhotos opens it
		DataPhoto request = new DataPhoto();
		request.setMaxPhotoNum(max);
		request.setSelectImg(new ArrayList<PhotoChooseData>());
		return start(PhotoChooseActivity.class, intent(PhotoChooseActivity.class).putExtra(DataPhoto.PHOTO_DATAS, request));
	}

	/**
	 * row is a child index of the laid-out RecyclerView, not an adapter position; the tall screen
	 * qualifier lets both rows be laid out, and settle lets the count and buttons update.
	 */
	private static void select(Activity chooser, int row) {
		RecyclerView grid = chooser.findViewById(R.id.recycler_view);
		grid.getChildAt(row).findViewById(R.id.select).performClick();
		Screens.settle();
	}

	@Test
	public void thePickedPhotosArePreviewedAndReturned() {
		PhotoChooseActivity chooser = choose(9);
		assertEquals(2, ((RecyclerView) chooser.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		select(chooser, 1);
		assertEquals("1", ((android.widget.TextView) chooser.findViewById(R.id.photo_num)).getText().toString());

		click(chooser, R.id.preview);
		// The chooser only asks for the preview; starting the recorded intent here gives a
		// PreViewActivity carrying the chooser's selection.
		Intent previewIntent = shadowOf(chooser).getNextStartedActivity();
		PreViewActivity preview = start(PreViewActivity.class, previewIntent);
		assertTrue(((android.widget.CheckBox) preview.findViewById(R.id.select)).isChecked());
		click(preview, R.id.finish);
		// Code 3 comes from the finish button; the back button gives 2 in the next test.
		assertEquals(3, shadowOf(preview).getResultCode());
		ArrayList<?> checked = (ArrayList<?>) shadowOf(preview).getResultIntent().getSerializableExtra("imgList");
		assertEquals(second, ((PhotoChooseData) checked.get(0)).getFilePath());

		// Handing the preview's result back makes the chooser return the same list with code 3 and
		// finish.
		shadowOf(chooser).receiveResult(previewIntent, 3, shadowOf(preview).getResultIntent());
		assertEquals(3, shadowOf(chooser).getResultCode());
		ArrayList<?> returned = (ArrayList<?>) shadowOf(chooser).getResultIntent().getSerializableExtra("imgList");
		assertEquals(1, returned.size());
		assertEquals(second, ((PhotoChooseData) returned.get(0)).getFilePath());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void aPhotoUncheckedInThePreviewIsUncheckedInTheGrid() {
		PhotoChooseActivity chooser = choose(9);
		select(chooser, 0);
		click(chooser, R.id.preview);
		Intent previewIntent = shadowOf(chooser).getNextStartedActivity();
		PreViewActivity preview = start(PreViewActivity.class, previewIntent);
		// Unchecks the only selected photo before going back.
		click(preview, R.id.select);
		click(preview, R.id.back);
		assertEquals(2, shadowOf(preview).getResultCode());
		shadowOf(chooser).receiveResult(previewIntent, 2, shadowOf(preview).getResultIntent());
		// With nothing selected the count is hidden and finish is disabled.
		assertEquals(View.INVISIBLE, chooser.findViewById(R.id.photo_num).getVisibility());
		assertTrue(!chooser.findViewById(R.id.finish).isEnabled());
	}

	@Test
	public void noMoreThanTheAllowedNumberArePicked() {
		PhotoChooseActivity chooser = choose(1);
		select(chooser, 0);
		select(chooser, 1);
		// The second pick over a limit of one shows this dialog instead of selecting, so finish
		// returns a single photo.
		assertTrue(Screens.text(Screens.latestDialog().getWindow().getDecorView()).contains("您最多选择只能选择1张照片"));
		click(chooser, R.id.finish);
		assertEquals(1, ((ArrayList<?>) shadowOf(chooser).getResultIntent().getSerializableExtra("imgList")).size());
	}

	@Test
	public void aSharedPictureShowsThePageToRender() {
		// as the share sheet's "分享图片" opens it
		Activity share = start(PhotoShareActivity.class, intent(PhotoShareActivity.class)
				.putExtra("photoShareUrl", "https://app.example/case/101.html?toShare=1"));
		// The URL from the photoShareUrl extra is loaded unchanged into the WebView.
		assertEquals("https://app.example/case/101.html?toShare=1",
				shadowOf((WebView) share.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
