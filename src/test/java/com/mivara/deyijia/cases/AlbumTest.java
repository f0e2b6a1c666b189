/*
 * Tests the album detail, the picture wall and the two-step free design request against
 * BackendServer with its default data. Screens are opened through Cases, by deep link or by
 * following the intent a click started. Each check reads what the screen shows and the parameters
 * of the last request the app sent to a path. setUp gives every test a fresh server and app state,
 * and tearDown lets pending answers arrive before the server stops.
 */
package com.mivara.deyijia.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.CaseDetailActivity;
import com.mivara.deyijia.activity.FreeDesignAccomplishActivity;
import com.mivara.deyijia.activity.FreeDesignActivity;
import com.mivara.deyijia.activity.FreeDesignInformActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.activity.PinterestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Album cases and the picture wall, and the free design request that an album offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumTest {

	/**
	 * Reassigned when a test swaps servers, so tearDown always stops the one that is current.
	 */
	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
	}

	@After
	public void tearDown() {
		// settle runs the main looper until no HTTP request is pending, so answers still on their
		// way are handled before the server goes away.
		Screens.settle();
		backend.stop();
	}

	private static CaseDetailActivity album() {
		// Album 101: the tests expect this id to reach readforApp as "id" and the create request
		// as "f_picture_id".
		return Cases.open(Cases.link("homedecorapp://galleryDetail/?id=101"));
	}

	@Test
	public void albumShowsItsStoryTagsAndPhotos() {
		CaseDetailActivity album = album();
		String shown = Cases.text(album);
		assertTrue(shown, shown.contains("业主是一对年轻夫妻"));
		assertTrue(shown, shown.contains("北欧   |   原木色   |   两居室   |   89m²"));
		assertTrue(shown, shown.contains("申请免费设计"));
		assertEquals("101", Screens.last(backend, "site.example/apiv1/album/readforApp").params.get("id"));

		Cases.click(album, R.id.case_image);
		// The viewer opens at the first photo, shown as position over count.
		PhotoViewActivity photos = Cases.follow(album);
		assertTrue(Cases.text(photos).contains("1/3"));
	}

	@Test
	public void failedAlbumShowsTheErrorView() {
		// The default server is stopped first. backendWith() with no pairs serves an empty
		// directory, so every request gets a 404 and the album falls back to its error view.
		backend.stop();
		backend = Screens.backendWith();
		CaseDetailActivity album = album();
		assertEquals(View.VISIBLE, album.findViewById(R.id.error).getVisibility());
	}

	@Test
	public void pictureWallTakesTheLinksFiltersAndOpensAnAlbum() {
		PinterestActivity wall = Cases.open(Cases.link("homedecorapp://galleryList/?page=1&styleid=2&roomid=3&structureid=1"));
		// the style, the room (a house type) and the structure (a space) of the link
		BackendServer.Request request = Screens.last(backend, "api.example/apiv1/album/falls");
		assertEquals("2", request.params.get("styletag"));
		assertEquals("3", request.params.get("structag"));
		assertEquals("1", request.params.get("roomtag"));
		String shown = Cases.text(wall);
		// The three filter labels may come out in either of two orders, so both are accepted.
		assertTrue(shown, shown.contains("北欧\n三室两厅\n客厅") || shown.contains("三室两厅\n北欧\n客厅"));
		assertTrue(shown, shown.contains("新中式茶室"));

		Cases.click(wall, "新中式茶室");
		// Only the intent is checked here, so the album is not started.
		Intent next = shadowOf(wall).getNextStartedActivity();
		assertEquals(CaseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("id"));

		// a link with the style alone opens the wall of that style
		Cases.open(Cases.link("homedecorapp://galleryList/?page=1&styleid=3"));
		// Screens.last keeps the latest request to the path, so this sees the second wall's
		// styletag and not the first wall's "2".
		assertEquals("3", Screens.last(backend, "api.example/apiv1/album/falls").params.get("styletag"));
	}

	@Test
	public void freeDesignChecksThePhoneFirstAndPostsTheRequest() {
		CaseDetailActivity album = album();
		Cases.click(album, R.id.bottom_case);
		FreeDesignActivity design = Cases.follow(album);
		// The form loads before it can be used, so the test waits for its loading view to go.
		Cases.awaitGone(design, R.id.loading);

		Cases.type(design, R.id.name, "陈先生");
		Cases.click(design, R.id.apply);
		// Only the name is filled, and the phone is checked next.
		assertEquals("请输入手机号码", Cases.toast());
		// Ten digits, one short, fail the format check with a message of their own.
		Cases.type(design, R.id.phone_number, "1380013800");
		Cases.click(design, R.id.apply);
		assertEquals(design.getString(R.string.pls_input_right), Cases.toast());
		Cases.type(design, R.id.phone_number, "13800138000");
		Cases.click(design, R.id.apply);
		// With name and phone valid, the missing region still blocks the request, and the null
		// check below proves nothing was posted.
		assertEquals("请正确填写！", Cases.toast());
		assertEquals(null, Screens.last(backend, "api.example/apiv1/new-inquires/create"));

		Cases.click(design, R.id.province_checkbox);
		// The region picker is another activity. Its result is handed straight back with the
		// extras the form reads, instead of running the picker.
		shadowOf(design).receiveResult(shadowOf(design).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("province", "湖北省").putExtra("city", "武汉市").putExtra("region", "洪山区").putExtra("show", "湖北省武汉市洪山区"));
		Cases.settle();
		Cases.click(design, R.id.apply);
		BackendServer.Request sent = Screens.last(backend, "api.example/apiv1/new-inquires/create");
		assertEquals("陈先生", sent.params.get("real_name"));
		assertEquals("13800138000", sent.params.get("mobile"));
		assertEquals("洪山区", sent.params.get("region"));
		assertEquals("101", sent.params.get("f_picture_id"));

		// the request lacks the house details: their form comes next, for inquiry 55
		Cases.await(() -> shadowOf(design).peekNextStartedActivity() != null);
		// peekNextStartedActivity inside the await leaves the intent queued, so it is still there
		// to take here. The form starts only after the create answer arrives.
		Intent next = shadowOf(design).getNextStartedActivity();
		assertEquals(FreeDesignInformActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("55", next.getStringExtra("inquires_id"));
	}

	/**
	 * Opens a drop-down by clicking its box, then clicks the option's text inside the latest
	 * PopupWindow's content.
	 */
	private static void pick(Activity activity, int box, String option) {
		Cases.click(activity, box);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Cases.click(popup.getContentView(), option);
	}

	@Test
	public void houseDetailsNeedTheStarredFieldsAndEditTheRequest() {
		CaseDetailActivity album = album();
		Cases.click(album, R.id.bottom_case);
		FreeDesignActivity design = Cases.follow(album);
		Cases.awaitGone(design, R.id.loading);
		Cases.type(design, R.id.name, "陈先生");
		Cases.type(design, R.id.phone_number, "13800138000");
		Cases.click(design, R.id.province_checkbox);
		shadowOf(design).receiveResult(shadowOf(design).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("province", "湖北省").putExtra("city", "武汉市").putExtra("region", "洪山区").putExtra("show", "湖北省武汉市洪山区"));
		Cases.settle();
		Cases.click(design, R.id.apply);
		FreeDesignInformActivity details = Cases.follow(design);
		assertTrue(Cases.text(details).contains("湖北省武汉市洪山区"));

		Cases.type(details, R.id.community_name, "光谷青年城");
		Cases.click(details, R.id.free_design_submit);
		// The community name alone leaves the starred area, house type and budget empty.
		assertEquals("请正确填写带\"*\"内容！", Cases.toast());

		Cases.type(details, R.id.area_edit, "89");
		pick(details, R.id.house_edit, "两室一厅");
		pick(details, R.id.cost_edit, "10-20万");
		Cases.click(details, R.id.free_design_submit);
		BackendServer.Request sent = Screens.last(backend, "api.example/apiv1/new-inquires/edit");
		// The edit targets inquiry 55, the id that the create answer passed on as inquires_id.
		assertEquals("55", sent.params.get("id"));
		assertEquals("光谷青年城", sent.params.get("community"));
		assertEquals("89", sent.params.get("house_area"));
		// The picked options go out as ids: 两室一厅 as house_type_id "2" and 10-20万 as
		// inquires_budget "3".
		assertEquals("2", sent.params.get("house_type_id"));
		assertEquals("3", sent.params.get("inquires_budget"));
		assertEquals(details.getString(R.string.update_house_info_success), Cases.toast());
		// the finished request is shown with what was entered
		FreeDesignAccomplishActivity done = Cases.follow(details);
		// The finished screen loads the inquiry before showing it, so the test waits for its
		// loading layout to go.
		Cases.awaitGone(done, R.id.loading_layout);
		String shown = Cases.text(done);
		assertTrue(shown, shown.contains("光谷青年城") && shown.contains("两室一厅") && shown.contains("10-20万"));
	}
}
