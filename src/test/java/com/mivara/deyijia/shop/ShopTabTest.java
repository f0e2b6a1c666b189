/*
 * Tests Home's shop tab under Robolectric: its web page and cart count, the search screen, and the
 * merchant, category, pay-in-store and goods screens reached through shop page links. Each test
 * starts from setUp's signed-in user and shop tab, opens screens with Shop's helpers, and checks
 * what is shown together with the request parameters the app sent. A test that needs other backend
 * data ends setUp's backend, starts one with a changed answer and opens Home again.
 */
package com.mivara.deyijia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.F2FMerchanantListActivity;
import com.mivara.deyijia.activity.GoodsCategoryActivity;
import com.mivara.deyijia.activity.GoodsCategoryListActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.MerchantDetailActivity;
import com.mivara.deyijia.activity.MerchantListActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.SceneBillActivity;
import com.mivara.deyijia.activity.SearchBuyActivity;
import com.mivara.deyijia.activity.ShoppingCartActivity;
import com.mivara.deyijia.data.out.DataBuy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** Home's shop tab and the merchant and goods screens its page links to. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabTest {

	/**
	 * Can be replaced inside a test, so tearDown ends whichever backend is current.
	 */
	private BackendServer backend;
	private HomeActivity home;

	@Before
	public void setUp() {
		backend = Shop.start();
		home = Shop.shopTab();
	}

	@After
	public void tearDown() {
		Screens.end(backend);
	}

	@Test
	public void shopTabLoadsItsPageAndShowsTheCartCount() {
		View shop = Shop.shopView(home);
		// The tab's web view loads the shop's index page, and the cart count comes from the
		// backend data.
		assertTrue(shadowOf(Shop.find(shop, WebView.class)).getLastLoadedUrl().startsWith("https://www.app.example/worthbuy/indexv3"));
		assertEquals("3", Shop.text(shop, R.id.shop_count));
		shop.findViewById(R.id.shop_count).performClick();
		// The cart is started for a result, so its intent is taken from that queue rather than
		// opened with Shop.open.
		Intent cart = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
	}

	@Test
	public void searchSendsTheWordsAndListsTheGoods() {
		Shop.shopView(home).findViewById(R.id.search_ed).performClick();
		// Tapping the search field opens a separate search screen.
		SearchBuyActivity search = Shop.open(home, SearchBuyActivity.class);
		((EditText) search.findViewById(R.id.search_content)).setText("餐桌");
		// This button sends the search: the typed words go as goods_name, and the matching goods
		// are listed.
		search.findViewById(R.id.search_cancel_btn).performClick();
		com.mivara.deyijia.Screens.settle();
		assertEquals("餐桌", Screens.last(backend, "home.example/apiv1/mall-goods/list").params.get("goods_name"));
		assertTrue(Shop.shown(search).contains("北欧实木餐桌 1.4米"));
	}

	@Test
	public void merchantListShowsACategoryPerPage() {
		MerchantListActivity list = Shop.tapLink(home, "homedecorapp://supplierList", MerchantListActivity.class);
		String shown = Shop.shown(list);
		assertTrue(shown.contains("灯饰") && shown.contains("安居照明"));
		// The list starts on the first category, sent as pcate_id 0.
		assertEquals("0", Screens.last(backend, "api.example/apiv1/mall-suppliers/app-list").params.get("pcate_id"));
	}

	@Test
	public void merchantDetailShowsTheMerchantAndItsCategories() {
		MerchantDetailActivity merchant = Shop.tapLink(home, "homedecorapp://goodsMerchant?id=12", MerchantDetailActivity.class);
		assertTrue(Shop.shown(merchant).contains("木言家居旗舰店"));
		// The link's merchant id, 12, is sent as supplier_id to load that merchant's goods.
		assertEquals("12", Screens.last(backend, "shop.example/apiv1/mall-goods/wap-list").params.get("supplier_id"));

		RecyclerView list = merchant.findViewById(R.id.card_recycler_view);
		// The classify button in the first row of the merchant's list opens its categories.
		Shop.row(list, 0).findViewById(R.id.btn_classify).performClick();
		GoodsCategoryActivity categories = Shop.open(merchant, GoodsCategoryActivity.class);
		assertTrue(Shop.shown(categories).contains("卧室家具"));
		// a sub-category opens its goods, asked for by that category
		View sofa = Shop.row(categories.findViewById(R.id.recycler_view), 1);
		// The sub-category is found by its label within the second row.
		Screens.find(sofa, "沙发").performClick();
		GoodsCategoryListActivity goods = Shop.open(categories, GoodsCategoryListActivity.class);
		// The chosen sub-category is sent as cate_id 311.
		assertEquals("311", Screens.last(backend, "mall.example/apiv1/mall-goods/wap-list").params.get("cate_id"));
		assertTrue(Shop.shown(goods).contains("沙发"));
	}

	@Test
	public void merchantHomePageShowsTheCompany() {
		MerchantMainDetailActivity page = Shop.tapLink(home, "homedecorapp://merchantDetail?roleid=5&uid=12", MerchantMainDetailActivity.class);
		// The link's uid is the id the company's details are requested by.
		assertEquals("12", Screens.last(backend, "shop.example/apiv1/new-search/constructionDesign").params.get("uid"));
		assertTrue(Shop.shown(page).contains("十二年老店"));
	}

	@Test
	public void merchantHomePageWithoutDetailsSearchesTheTypedWords() {
		Screens.end(backend);
		// An empty details answer still leaves the page open, with its search field working.
		backend = Shop.startWith("shop.example/apiv1/new-search/constructionDesign", "{\"data\":[]}");
		home = Shop.shopTab();
		MerchantMainDetailActivity page = Shop.tapLink(home, "homedecorapp://merchantDetail?roleid=5&uid=12", MerchantMainDetailActivity.class);
		((EditText) page.findViewById(R.id.et_search)).setText("客厅");
		Screens.settle();
		// Typing alone sends the words as title; no button is tapped.
		assertEquals("客厅", Screens.last(backend, "home.example/apiv1/new-search/newAlbumCase").params.get("title"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void payInStoreListsRecentMerchantsAndOpensTheBillOfTheChosenOne() {
		F2FMerchanantListActivity f2f = Shop.tapLink(home, "homedecorapp://faceToFaceMerchantList", F2FMerchanantListActivity.class);
		assertTrue(Shop.shown(f2f).contains("安居照明"));
		// Choosing the first recent merchant and then tapping next reads that merchant, id 12, and
		// starts its bill.
		Shop.row(f2f.findViewById(R.id.search_recyclerview), 0).findViewById(R.id.item_f2f).performClick();
		f2f.findViewById(R.id.next).performClick();
		com.mivara.deyijia.Screens.settle();
		assertEquals("12", Screens.last(backend, "api.example/apiv1/mall-suppliers/read").params.get("id"));
		Intent bill = shadowOf(f2f).getNextStartedActivity();
		assertEquals(SceneBillActivity.class.getName(), bill.getComponent().getClassName());
		// The bill gets the merchant's discount inside the serialized DataBuy of its datas extra.
		assertEquals("全店满3000减300", ((DataBuy) bill.getSerializableExtra("datas")).getDiscount_name());
	}

	@Test
	public void goodsDetailShowsTheGoods() {
		GoodsDetailsActivity goods = Shop.tapLink(home, "homedecorapp://goodsDetail?id=301", GoodsDetailsActivity.class);
		// The link's goods id, 301, is sent to read the goods, whose name and price are then
		// shown.
		assertEquals("301", Screens.last(backend, "mall.example/apiv1/mall-goods/read").params.get("id"));
		String shown = Shop.shown(goods);
		assertTrue(shown.contains("北欧实木餐桌 1.4米") && shown.contains("1680.00"));
	}
}
