/*
 * Robolectric tests of the shopping cart against the shop backend, which is started by Shop.start
 * or by Shop.startWith with one endpoint's answer replaced. Each test opens its screen from the
 * shop tab and clicks through it. It then reads the shown text, the latest toast or the last
 * request recorded for an endpoint. tearDown ends the backend the test assigned.
 */
package com.mivara.deyijia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.ShoppingCartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The cart: opened from the shop tab, goods added from their page, counts changed, goods removed. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	private BackendServer backend;

	@After
	public void tearDown() {
		Screens.end(backend);
	}

	private ShoppingCartActivity openCart() {
		HomeActivity home = Shop.shopTab();
		// shop_count in the shop tab's view starts the cart, and Shop.open launches the activity
		// it started.
		Shop.shopView(home).findViewById(R.id.shop_count).performClick();
		return Shop.open(home, ShoppingCartActivity.class);
	}

	@Test
	public void cartListsTheGoodsAndTheSelectedTotal() {
		backend = Shop.start();
		ShoppingCartActivity cart = openCart();
		String shown = Shop.shown(cart);
		assertTrue(shown.contains("购物车(3)") && shown.contains("北欧实木餐桌 1.4米"));
		// The total of the selected goods, formatted with two decimals.
		assertEquals("4878.00", Shop.text(cart.getWindow().getDecorView(), R.id.all_price_number_text));
		// the list is read twice: valid goods, then the ones no longer on sale
		assertEquals("0", Screens.last(backend, "mall.example/apiv1/mall-carts/list").params.get("goods_status"));
	}

	@Test
	public void goodsPageAddsTheChosenCountToTheCart() {
		backend = Shop.start();
		GoodsDetailsActivity goods = Shop.tapLink(Shop.shopTab(), "homedecorapp://goodsDetail?id=301", GoodsDetailsActivity.class);
		goods.findViewById(R.id.add_shopping_cart_btn).performClick();
		PopupWindow spec = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((View) Screens.find(spec.getContentView(), "原木色 1.4米").getParent()).performClick();
		// the count typed up to the purchase limit (5), then back down to 1: plus works again
		EditText count = Shop.find(spec.getContentView().findViewById(R.id.add_sub_view), EditText.class);
		// Typing 5 reaches the purchase limit; typing 1 afterwards must enable plus again.
		count.setText("5");
		count.setText("1");
		assertTrue(spec.getContentView().findViewWithTag("+").isEnabled());
		// Plus from 1 gives 2, so the add request carries goods_buy_count 2 for goods 301 and spec
		// 3011.
		spec.getContentView().findViewWithTag("+").performClick();
		spec.getContentView().findViewById(R.id.submit_btn).performClick();
		Screens.settle();
		BackendServer.Request add = Screens.last(backend, "mall.example/apiv1/mall-carts/create");
		assertEquals("301", add.params.get("goods_id"));
		assertEquals("2", add.params.get("goods_buy_count"));
		assertEquals("3011", add.params.get("spec_id"));
	}

	@Test
	public void changingACountAndRemovingGoodsGoToTheServer() {
		backend = Shop.start();
		ShoppingCartActivity cart = openCart();
		View table = Shop.row(cart.findViewById(R.id.shopping_detail_recycler_view), 1);
		// Plus on row 1 sends cart id 9001 with its new count, 2.
		table.findViewWithTag("+").performClick();
		Screens.settle();
		BackendServer.Request change = Screens.last(backend, "mall.example/apiv1/mall-carts/change-count");
		assertEquals("9001", change.params.get("id"));
		assertEquals("2", change.params.get("count"));

		// Row 1 is fetched again after the count change rather than reusing the earlier view.
		table = Shop.row(cart.findViewById(R.id.shopping_detail_recycler_view), 1);
		table.findViewById(R.id.delete_shopping_cart_text).performClick();
		Dialog confirm = Screens.latestDialog();
		// The delete does not go out while the dialog is open; exit confirms it.
		assertNull(Screens.last(backend, "mall.example/apiv1/mall-carts/delete-carts-goods"));
		confirm.findViewById(R.id.exit).performClick();
		Screens.settle();
		assertEquals("9001", Screens.last(backend, "mall.example/apiv1/mall-carts/delete-carts-goods").params.get("id"));
	}

	@Test
	public void anEmptyCartShowsItsNotice() throws Exception {
		// The list answer has zero in every count and no data.
		backend = Shop.startWith("mall.example/apiv1/mall-carts/list", "{\"total_nums\":0,\"all_nums\":0,\"select_nums\":0,\"data\":[]}");
		ShoppingCartActivity cart = openCart();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.activity_shopping_cart_null).getVisibility());
		assertTrue(Shop.shown(cart).contains("购物车(0)"));
		// nothing to settle
		cart.findViewById(R.id.shopping_settle_bill_btn).performClick();
		// Settling with nothing selected is refused with a toast and no new screen.
		assertEquals("请选择需要结算的商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedCartRequestSaysSo() throws Exception {
		// A null answer for the list makes the cart show failed_service_json_error and hide its
		// progress view.
		backend = Shop.startWith("mall.example/apiv1/mall-carts/list", null);
		ShoppingCartActivity cart = openCart();
		assertEquals(cart.getString(R.string.failed_service_json_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, cart.findViewById(R.id.progress).getVisibility());
	}
}
