/*
 * Covers case comments, replies, the user's own comments and a coupon report, each against the
 * BackendServer with the owner signed in. Screens are started with the intents the app builds and
 * then driven by clicks and typed text. Each test checks the fields of the last matching backend
 * request. The photo test differs: it waits with Community.await, because the upload and the
 * comment arrive from worker threads rather than at once.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.follow;
import static com.mivara.deyijia.community.Community.intent;
import static com.mivara.deyijia.Screens.last;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.CommentActivity;
import com.mivara.deyijia.activity.MyCommentActivity;
import com.mivara.deyijia.activity.MyReportActivity;
import com.mivara.deyijia.activity.ReplyActivity;
import com.mivara.deyijia.data.CouponData;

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

import javax.imageio.ImageIO;

import server.BackendServer;

/** Comments on a case, replying to one (with a photo uploaded first), the user's own comments, and a report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CommentsTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void aCaseCommentTakesAReply() {
		// as NewCaseDetailActivity opens it
		Activity comments = start(CommentActivity.class, CommentActivity.createIntent(RuntimeEnvironment.getApplication(), "101"));
		assertEquals("101", last(backend, "api.home.example/apiv1/new-search/caseCommentList").params.get("loc"));
		assertTrue(text(comments).contains("2条评论"));
		// The joined text checks that the reply and its reply label are laid out directly under
		// the comment they answer.
		assertTrue(text(comments).contains("这套北欧风的配色很舒服，请问地板是什么颜色？\n用的是原木色强化复合地板。\n回复 陈工长"));

		// Clicking the second comment opens a reply to it; that comment's id and author uid are
		// what the create request carries as id and reply_to_uid.
		click(comments, "收藏了，准备照着装。");
		Activity reply = follow(comments);
		assertTrue(reply instanceof ReplyActivity);
		((EditText) reply.findViewById(R.id.edit_text)).setText("我也想知道");
		click(reply, R.id.submit);
		BackendServer.Request sent = last(backend, "app.example/apiv1/new-search/createComment");
		assertEquals("101", sent.params.get("loc"));
		assertEquals("903", sent.params.get("id"));
		assertEquals("1003", sent.params.get("reply_to_uid"));
		assertEquals("我也想知道", sent.params.get("content"));
		// With no photo picked, the image url is sent as an empty string rather than left out.
		assertEquals("", sent.params.get("img_url"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reply.isFinishing());
	}

	@Test
	public void aReplysPhotoIsUploadedAndSentAsItsUrl() throws Exception {
		// The storage permission is granted first so the image button goes straight to the picker.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity reply = start(ReplyActivity.class, ReplyActivity.createIntent(RuntimeEnvironment.getApplication(), "101", "0", "", "0", "0"));
		click(reply, R.id.img_audio);
		Intent pick = shadowOf(reply).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "floor.jpg");
		// A real JPEG is written so the picked uri points at a file the app can read and upload.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// receiveResult hands the picker's answer back to the reply screen as if the user had
		// picked the file.
		shadowOf(reply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		((EditText) reply.findViewById(R.id.edit_text)).setText("我家的地板");
		click(reply, R.id.submit);
		assertEquals("floor.jpg", Community.await(backend, "upload.example/apiv1/storage/upload").params.get("filename"));
		BackendServer.Request sent = Community.await(backend, "app.example/apiv1/new-search/createComment");
		// The comment carries the url from the upload's response instead of a local path, so the
		// upload has to finish before the comment is sent.
		assertEquals("https://img.home.example/upload/2023/04/20/5f3a9c1e.jpg", sent.params.get("img_url"));
		assertEquals("我家的地板", sent.params.get("content"));
	}

	@Test
	public void myCommentsListsThemAndDeletesOne() {
		// as My Home's "我的评论" opens it
		Activity mine = start(MyCommentActivity.class, intent(MyCommentActivity.class));
		assertEquals("1001", last(backend, "api.example/apiv1/new-search/myComment").params.get("uid"));
		assertTrue(text(mine).contains("92平北欧风三居室"));
		assertTrue(text(mine).contains("客厅的灯具在哪里买的？"));

		// The adapter count is taken before the delete so the check after it does not depend on
		// how many comments the backend lists.
		int before = ((androidx.recyclerview.widget.RecyclerView) mine.findViewById(R.id.case_recycler_view)).getAdapter().getItemCount();
		// tap dispatches a down and up touch through the window root, so a delete control handled
		// by a touch listener reacts as it would to a finger.
		Community.tap(mine.findViewById(R.id.bt_delete));
		BackendServer.Request delete = last(backend, "api.example/apiv1/new-search/delComment");
		assertEquals("904", delete.params.get("id"));
		assertEquals("101", delete.params.get("loc"));
		assertEquals(before - 1, ((androidx.recyclerview.widget.RecyclerView) mine.findViewById(R.id.case_recycler_view)).getAdapter().getItemCount());
	}

	@Test
	public void aReportNeedsTheMerchantAndTheContent() {
		// as the coupon page's "我要举报" opens it
		Activity report = start(MyReportActivity.class, intent(MyReportActivity.class).putExtra(CouponData.COUPON_ID, "33"));
		((EditText) report.findViewById(R.id.et_report_name)).setText("宏达建材");
		click(report, R.id.st_btn_submit);
		assertEquals("请务必填写，必填项", ShadowToast.getTextOfLatestToast());
		// With the content empty the submit only toasts, and last returning null shows that no
		// complaint request was made.
		assertNull(last(backend, "jia.mivara.com/apiv1/cash-coupon-complaint/create"));

		((EditText) report.findViewById(R.id.et_report_content)).setText("到店后优惠券不给使用");
		click(report, R.id.st_btn_submit);
		BackendServer.Request sent = last(backend, "jia.mivara.com/apiv1/cash-coupon-complaint/create");
		assertEquals("33", sent.params.get("coupon_id"));
		assertEquals("宏达建材", sent.params.get("supplier_name"));
		// The salesperson field was left empty and goes out as an empty string.
		assertEquals("", sent.params.get("sales_person"));
		assertEquals("到店后优惠券不给使用", sent.params.get("content"));
		Dialog done = Screens.latestDialog();
		assertNotNull(done);
		// The dialog's exit button both closes the dialog and finishes the report screen.
		done.findViewById(R.id.exit).performClick();
		assertTrue(report.isFinishing());
		assertFalse(done.isShowing());
	}
}
