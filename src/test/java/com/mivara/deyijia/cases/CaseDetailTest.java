/*
 * Tests the case detail screen, the photo viewer's collect toggle and the merchant inquiry form
 * against BackendServer. Screens are built from their own createIntent or newIntent helpers and
 * opened through Cases. Each check reads the shown text, the selected state of views, dialogs and
 * toasts, and the parameters of the last request sent to a path. Where a test needs a different
 * answer, it stops the default server and starts one that serves only the given paths.
 */
package com.mivara.deyijia.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.CollectUserActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.NewCaseDetailActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.activity.SumbitUserActivity;
import com.mivara.deyijia.data.PhotoViewData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import server.BackendServer;

/** A case's detail, its photos with collect, and asking its merchant (the inquiry form). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaseDetailTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
	}

	@After
	public void tearDown() {
		Screens.settle();
		backend.stop();
	}

	@Test
	public void detailShowsTheCaseByRoomAndCollectsIt() {
		// Collect needs a signed-in user; guestCollectGoesToLogin makes the same click without
		// this and lands on LoginActivity.
		Cases.login();
		NewCaseDetailActivity detail = Cases.open(NewCaseDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "101"));
		String shown = Cases.text(detail);
		assertTrue(shown, shown.contains("光谷青年城 89㎡ 北欧两居"));
		assertTrue(shown, shown.contains("15万"));
		// the catalog lists the rooms
		Cases.click(detail, R.id.img_root);
		// The room catalog opens as a dialog. Its text is read from the dialog's decor view, one
		// room per line in catalog order.
		String rooms = Screens.text(Screens.latestDialog().getWindow().getDecorView());
		assertTrue(rooms, rooms.contains("客厅\n卧室"));
		Screens.latestDialog().dismiss();
		BackendServer.Request read = Screens.last(backend, "api.example/apiv1/new-search/readCase");
		assertEquals("101", read.params.get("id"));
		assertEquals("350", read.params.get("uid"));

		Cases.click(detail, R.id.rl_collect);
		assertEquals("101", Screens.last(backend, "api.example/apiv1/new-search/fav").params.get("id"));
		// A successful collect selects the icon and updates the shown count.
		assertTrue(detail.findViewById(R.id.img_collect).isSelected());
		assertTrue(Cases.text(detail).contains("129"));

		Cases.click(detail, R.id.img_ask);
		Intent ask = shadowOf(detail).getNextStartedActivity();
		assertEquals(CollectUserActivity.class.getName(), ask.getComponent().getClassName());
		// Asking opens the merchant's page with the case owner's uid, not the detail's id.
		assertEquals("200", ask.getStringExtra("uid"));
	}

	@Test
	public void guestCollectGoesToLogin() {
		NewCaseDetailActivity detail = Cases.open(NewCaseDetailActivity.newIntent(RuntimeEnvironment.getApplication(), "101"));
		Cases.click(detail, R.id.rl_collect);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// A guest's collect sends no fav request at all.
		assertEquals(null, Screens.last(backend, "api.example/apiv1/new-search/fav"));
	}

	private static PhotoViewActivity photos() {
		ArrayList<PhotoViewData> list = new ArrayList<>();
		// The first photo starts uncollected ("0") and the second collected ("1"), so add creates
		// on the first and deletes on the second. The later fields come back as owner_uid and
		// owner_role_id.
		list.add(new PhotoViewData("", "https://img.example/case/101/1w.jpg", "0", "200", "3"));
		list.add(new PhotoViewData("", "https://img.example/case/101/2w.jpg", "1", "200", "3"));
		return Cases.open(PhotoViewActivity.createIntent(RuntimeEnvironment.getApplication(), 3, list, 0));
	}

	@Test
	public void photoCollectSendsThePhotoAndReportsTheChange() {
		Cases.login();
		PhotoViewActivity viewer = photos();
		assertTrue(Cases.text(viewer).contains("1/2"));
		Cases.click(viewer, R.id.add);
		BackendServer.Request request = Screens.last(backend, "app.example/apiv1/diary/create");
		assertEquals("https://img.example/case/101/1w.jpg", request.params.get("image_url"));
		assertEquals("200", request.params.get("owner_uid"));
		assertEquals("3", request.params.get("owner_role_id"));
		assertEquals("收藏成功", Cases.toast());

		// Finishing sets the result, so it is read only after finish: isCollect and the changed
		// list, in which the first photo now has selected "1".
		viewer.finish();
		ShadowActivity shadow = shadowOf(viewer);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(shadow.getResultIntent().getBooleanExtra("isCollect", false));
		ArrayList<?> back = (ArrayList<?>) shadow.getResultIntent().getSerializableExtra("list");
		assertEquals("1", ((PhotoViewData) back.get(0)).selected);
	}

	@Test
	public void collectedPhotoIsRemovedAndAFailureSaysSo() {
		Cases.login();
		backend.stop();
		// Only the delete path answers, with "[0]"; every other path gets a 404. That answer makes
		// the viewer report a failure and keep the photo selected.
		backend = Screens.backendWith("app.example/apiv1/diary/delete", "[0]");
		PhotoViewActivity viewer = photos();
		// Moves to the second photo, the collected one.
		viewer.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(1);
		assertTrue(Cases.text(viewer).contains("2/2"));
		Cases.click(viewer, R.id.add);
		assertEquals("https://img.example/case/101/2w.jpg", Screens.last(backend, "app.example/apiv1/diary/delete").params.get("image_url"));
		assertEquals("取消收藏失败", Cases.toast());
		assertTrue(viewer.findViewById(R.id.add).isSelected());
	}

	@Test
	public void inquiryFormChecksItsFieldsInOrderAndPostsThem() {
		// These arguments come back in the post as user_uid "0", focus_company_uid "200" and
		// f_picture_id "101".
		CollectUserActivity merchant = Cases.open(CollectUserActivity.createIntent(RuntimeEnvironment.getApplication(), "0", "200", "3", "101"));
		assertTrue(Cases.text(merchant).contains("武汉木棉装饰"));
		Cases.click(merchant, R.id.order_two);
		Cases.click(merchant, R.id.order_next);
		SumbitUserActivity form = Cases.follow(merchant);

		// The fields are checked in order: community, then a valid eleven-digit phone, then house
		// type, then start time. Each failing click shows its message, and the null check below
		// proves no post went out.
		Cases.click(form, R.id.sumbit);
		assertEquals("请填写小区名", Cases.toast());
		Cases.type(form, R.id.et_place, "光谷青年城");
		Cases.type(form, R.id.et_name, "陈先生");
		Cases.type(form, R.id.et_phone, "1380013800");
		Cases.type(form, R.id.et_sms, "6688");
		Cases.click(form, R.id.sumbit);
		assertEquals("请填写有效的手机号码", Cases.toast());
		Cases.type(form, R.id.et_phone, "13800138000");
		Cases.click(form, R.id.sumbit);
		assertEquals("请填写房屋户型", Cases.toast());
		assertEquals(null, Screens.last(backend, "shop.example/apiv1/new-search/caseJk"));

		Cases.click(form, R.id.tv_type_house);
		// Accepting the picker with its first choice sends shi "1". The start time picker below
		// does the same for build_time.
		Screens.latestDialog().findViewById(R.id.ok).performClick();
		Cases.type(form, R.id.et_size, "89");
		Cases.type(form, R.id.et_price, "15");
		Cases.click(form, R.id.sumbit);
		assertEquals("请填写开工时间", Cases.toast());
		Cases.click(form, R.id.ll_work_time);
		Screens.latestDialog().findViewById(R.id.ok).performClick();
		Cases.click(form, R.id.sumbit);
		BackendServer.Request sent = Screens.last(backend, "shop.example/apiv1/new-search/caseJk");
		// the second tab (a second-hand house) of a video case, for merchant 200 and case 101
		assertEquals("3", sent.params.get("inq_type"));
		assertEquals("4", sent.params.get("ad_inq_type"));
		assertEquals("1", sent.params.get("shi"));
		assertEquals("1", sent.params.get("build_time"));
		assertEquals("89", sent.params.get("house_area"));
		assertEquals("13800138000", sent.params.get("mobile"));
		assertEquals("200", sent.params.get("focus_company_uid"));
		assertEquals("101", sent.params.get("f_picture_id"));
		assertEquals("0", sent.params.get("user_uid"));
	}
}
