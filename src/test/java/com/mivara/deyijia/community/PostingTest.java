package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.community.Community.last;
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
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataIssue;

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

import javax.imageio.ImageIO;

import server.BackendServer;

/** Posting a trend (Home's "我要说"): its text and chosen tags, the empty post, and photos uploaded first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PostingTest {

	private BackendServer backend;
	private IssueTopicActivity post;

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
		backend.stop();
	}

	@Test
	public void aPostSendsItsTextAndChosenTags() {
		assertTrue(text(post).contains("吊顶\n现代简约\n防水\n软装搭配"));
		click(post, "防水");
		((EditText) post.findViewById(R.id.issue_content_et)).setText("新房刚收完，分享一下验房清单。");
		click(post, R.id.ensure);
		BackendServer.Request create = last(backend, "home.example/apiv1/stream/create");
		assertEquals("新房刚收完，分享一下验房清单。", create.params.get("content"));
		assertEquals("3", create.params.get("tags[0]"));
		assertEquals("0", create.params.get("must_have_image"));
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
		assertTrue(post.isFinishing());
	}

	@Test
	public void anEmptyPostIsNotSent() {
		click(post, R.id.ensure);
		assertEquals("您没写评论哦~~", ShadowToast.getTextOfLatestToast());
		assertNull(last(backend, "home.example/apiv1/stream/create"));
	}

	@Test
	public void chosenPhotosAreUploadedBeforeThePost() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		ViewGroup grid = post.findViewById(R.id.add_photo_layonut);
		grid.getChildAt(grid.getChildCount() - 1).performClick();
		Intent picker = shadowOf(post).getNextStartedActivity();
		assertEquals(PhotoChooseActivity.class.getName(), picker.getComponent().getClassName());

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kitchen.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ArrayList<PhotoChooseData> chosen = new ArrayList<>();
		chosen.add(new PhotoChooseData(photo.getPath()));
		shadowOf(post).receiveResult(picker, 3, new Intent().putExtra("imgList", chosen));

		((EditText) post.findViewById(R.id.issue_content_et)).setText("橱柜装好了");
		click(post, R.id.ensure);
		BackendServer.Request upload = Community.await(backend, "upload.example/apiv1/storage/upload");
		assertEquals("kitchen.jpg", upload.params.get("filename"));
		BackendServer.Request create = Community.await(backend, "home.example/apiv1/stream/create");
		assertEquals("https://img.home.example/upload/2023/04/20/5f3a9c1e.jpg", create.params.get("images[0]"));
		assertEquals("橱柜装好了", create.params.get("content"));
	}
}
