/*
 * Opens the trend editor as Home does and checks what its confirm button sends to the stream
 * create endpoint. It covers the typed text and chosen tag id, a refusal when the text is empty,
 * and, with two picked photos, a post sent only after both uploads return. The photo test replaces
 * the static BaseApplication.httpUtils to force one upload to finish after the other. appHttp
 * keeps the client the app started with, and tearDown puts it back for later tests.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.IssueTopicActivity;
import com.mivara.deyijia.activity.PhotoChooseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataIssue;
import com.mivara.deyijia.frame.util.HttpUtilsEx;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import server.BackendServer;

/** Posting a trend (Home's "我要说"): its text and chosen tags, the empty post, and photos uploaded first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PostingTest {

	private BackendServer backend;
	private IssueTopicActivity post;
	/**
	 * Read when the test instance is built, before any test swaps the static client.
	 */
	private final HttpUtilsEx appHttp = BaseApplication.httpUtils;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
		// as HomeActivity.goToEdit opens it
		post = start(IssueTopicActivity.class, intent(IssueTopicActivity.class)
				.putExtra("issue_type", DataIssue.newIssue("homerec_type", null, null)));
	}

	@After
	public void tearDown() {
		BaseApplication.httpUtils = appHttp;
		backend.stop();
	}

	@Test
	public void aPostSendsItsTextAndChosenTags() {
		// The four tags appear in this order, one per line of the screen text.
		assertTrue(text(post).contains("吊顶\n现代简约\n防水\n软装搭配"));
		click(post, "防水");
		((EditText) post.findViewById(R.id.issue_content_et)).setText("新房刚收完，分享一下验房清单。");
		click(post, R.id.ensure);
		BackendServer.Request create = last(backend, "home.example/apiv1/stream/create");
		assertEquals("新房刚收完，分享一下验房清单。", create.params.get("content"));
		// The chosen tag goes out by id; with no photos must_have_image is "0".
		assertEquals("3", create.params.get("tags[0]"));
		assertEquals("0", create.params.get("must_have_image"));
		// RESULT_OK tells the opener the post was made.
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertTrue(post.isFinishing());
	}

	@Test
	public void anEmptyPostIsNotSent() {
		click(post, R.id.ensure);
		assertEquals("您没写评论哦~~", ShadowToast.getTextOfLatestToast());
		assertNull(last(backend, "home.example/apiv1/stream/create"));
	}

	/**
	 * The app's HTTP client, but the first photo's upload (the pool's second thread takes it while its first thread
	 * compresses the rest) is sent only after the other upload has finished its task: when that thread waits for a
	 * next task, or has interrupted this one.
	 */
	private static void holdTheFirstUpload() {
		final CountDownLatch otherSent = new CountDownLatch(1);
		final AtomicReference<Thread> other = new AtomicReference<>();
		// Every sendSync call goes through this override, so any thread not named upload-image-2
		// is treated as the other upload and recorded.
		BaseApplication.httpUtils = new HttpUtilsEx() {
			@Override
			public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
				if (!Thread.currentThread().getName().equals("upload-image-2")) {
					other.set(Thread.currentThread());
					try {
						return super.sendSync(method, url, params);
					} finally {
						// In finally, so the held upload is released even when the other send
						// throws.
						otherSent.countDown();
					}
				}
				try {
					// The result of await is ignored: after ten seconds the held upload goes ahead
					// anyway.
					otherSent.await(10, TimeUnit.SECONDS);
					// Polls every 5 ms until the other thread has ended or its stack shows
					// getTask, where a ThreadPoolExecutor worker waits for work, so the other task
					// has fully returned.
					while (other.get().isAlive() && !Arrays.toString(other.get().getStackTrace()).contains("getTask")) {
						Thread.sleep(5);
					}
				} catch (InterruptedException e) {
					// the pool was shut down while this upload ran
				}
				// Sent in every case, also after an interrupt.
				return super.sendSync(method, url, params);
			}
		};
	}

	@Test
	public void chosenPhotosAreUploadedBeforeThePost() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		ViewGroup grid = post.findViewById(R.id.add_photo_layonut);
		// The last child of the photo grid is the add cell; clicking it starts
		// PhotoChooseActivity, as asserted below.
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		Intent picker = shadowOf(post).getNextStartedActivity();
		assertEquals(PhotoChooseActivity.class.getName(), picker.getComponent().getClassName());

		ArrayList<PhotoChooseData> chosen = new ArrayList<>();
		for (String name : new String[] {"kitchen.jpg", "bath.jpg"}) {
			File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			// Real 64x48 images written by ImageIO, so the editor has decodable files to compress
			// before upload.
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			chosen.add(new PhotoChooseData(photo.getPath()));
		}
		// Result code 3 with an imgList extra is how PhotoChooseActivity hands back a selection,
		// as PhotosTest shows.
		shadowOf(post).receiveResult(picker, 3, new Intent().putExtra("imgList", chosen));

		// Installed after the photos are in place and before the confirm click that starts the
		// uploads.
		holdTheFirstUpload();
		((EditText) post.findViewById(R.id.issue_content_et)).setText("橱柜装好了");
		click(post, R.id.ensure);
		BackendServer.Request upload = Community.await(backend, "upload.example/apiv1/storage/upload");
		// Either file may be the one recorded, since the two uploads run on separate threads.
		assertTrue(upload.params.get("filename").matches("kitchen.jpg|bath.jpg"));
		BackendServer.Request create = Community.await(backend, "home.example/apiv1/stream/create");
		// the post waits for both uploads
		assertEquals("https://img.home.example/upload/2023/04/20/5f3a9c1e.jpg", create.params.get("images[0]"));
		// images[1] holds the same URL as images[0] because each upload got the same answer, so
		// these check that both slots were filled, not which file went where.
		assertEquals("https://img.home.example/upload/2023/04/20/5f3a9c1e.jpg", create.params.get("images[1]"));
		assertEquals("橱柜装好了", create.params.get("content"));
	}
}
