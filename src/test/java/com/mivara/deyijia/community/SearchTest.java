/*
 * Runs two searches on one SearchActivity, picking the type from its popup each time. The merchant
 * type must call the supplier list with title, and the 爆品 type must call the goods list with
 * goods_name. A merchant result opens MerchantDetailActivity with its id, and clearing the box
 * afterwards shows only the history of the type picked last.
 */
package com.mivara.deyijia.community;

import static com.mivara.deyijia.community.Community.click;
import static com.mivara.deyijia.community.Community.start;
import static com.mivara.deyijia.community.Community.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.activity.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

/** The search screen (nothing in the app opens it): each type searches its own kind. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Community.login();
	}

	@After
	public void tearDown() {
		Screens.end(backend);
	}

	@Test
	public void eachTypeSearchesItsOwnKind() {
		SearchActivity search = start(SearchActivity.class, Community.intent(SearchActivity.class));
		search(search, "商家", "木言");
		BackendServer.Request sent = Screens.last(backend, "shop.example/apiv1/mall-suppliers/list");
		assertEquals("木言", sent.params.get("title"));
		assertTrue(text(search), text(search).contains("木言家居旗舰店"));
		click(search, "木言家居旗舰店");
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("12", opened.getStringExtra("goodsMerchant_id"));

		search(search, "爆品", "餐桌");
		assertEquals("餐桌", Screens.last(backend, "shop.example/apiv1/mall-goods/list").params.get("goods_name"));
		assertTrue(text(search), text(search).contains("北欧实木餐桌 1.4米"));
		// an empty box shows the history of the picked type alone
		((EditText) search.findViewById(R.id.search_content)).setText("");
		// settle lets the emptied box bring up the history list before the text is read.
		Screens.settle();
		// The current type is 爆品, so only 餐桌 is listed; 木言, searched under 商家, must not appear.
		assertTrue(text(search), text(search).contains("餐桌\n清除搜索记录") && !text(search).contains("木言"));
	}

	/**
	 * Clicking search_type opens a PopupWindow, and the type is picked from the latest popup's
	 * content view by its label text. The keyword is then typed and search_cancel_btn clicked, the
	 * click that sends the search, as the request checks after each call show.
	 */
	private static void search(SearchActivity search, String type, String keyword) {
		click(search, R.id.search_type);
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Screens.find(list, type).performClick();
		((EditText) search.findViewById(R.id.search_content)).setText(keyword);
		click(search, R.id.search_cancel_btn);
	}
}
