/*
 * Robolectric tests that reach the address and map screens through the same taps a user makes. A
 * shop link opens an order or goods page, and a click there starts an activity for a result. The
 * test launches that intent with Shop.launch, then hands the finished screen's result back with
 * receiveResult. The helpers keep each request intent in a field so the later receiveResult call
 * can be matched to it. setUp starts the shop backend and the shop tab for every test; tearDown
 * clears the preset location and ends the backend.
 */
package com.mivara.deyijia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.AddressActivity;
import com.mivara.deyijia.activity.ChatMessageActivity;
import com.mivara.deyijia.activity.CreateAddressActivity;
import com.mivara.deyijia.activity.GoodsDetailsActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LocationInfoActivity;
import com.mivara.deyijia.activity.LocationSearchActivity;
import com.mivara.deyijia.activity.MapActivity;
import com.mivara.deyijia.activity.OrderDetailActivity;
import com.mivara.deyijia.activity.ProvinceSelectActivity;
import com.mivara.deyijia.data.AddressListData;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Shipping addresses (the order's address row, the new-address form, its region picker) and the map screens (the
 * chat's location button and the location message it sends), each opened the way the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressMapTest {

	private BackendServer backend;
	/**
	 * The shop tab that every helper starts from.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		backend = Shop.start();
		home = Shop.shopTab();
	}

	@After
	public void tearDown() {
		AMapLocationClient.setTestLocation(null);
		Screens.end(backend);
	}

	private OrderDetailActivity order;
	/** What the order, the form and the chat asked for a result with. */
	private Intent addressAsked;
	/**
	 * Set by regionPicker; the form gets the picker's result back with it.
	 */
	private Intent regionAsked;
	/**
	 * Set by mapFromChat; the location test hands the map's result back to the chat with it.
	 */
	private Intent placeAsked;

	/** The order of a goods item (its buy link on the shop tab); its address row opens the address list for a pick. */
	private AddressActivity addressesFromOrder() {
		// The link carries goods id 301 and spec 3011; row 0 of the order's list holds the address
		// row that is clicked.
		order = Shop.tapLink(home, "homedecorapp://singleProductOrder?id=301&spec=3011", OrderDetailActivity.class);
		Shop.row(order.findViewById(R.id.buy_detail_recycler_view), 0).findViewById(R.id.top_content).performClick();
		// getNextStartedActivityForResult takes the pending intent off the queue, so it is read
		// once and kept for receiveResult.
		addressAsked = shadowOf(order).getNextStartedActivityForResult().intent;
		return Shop.launch(addressAsked, AddressActivity.class);
	}

	/** The list's 新增 opens the new-address form. */
	private CreateAddressActivity newAddressForm(AddressActivity list) {
		list.findViewById(R.id.commit).performClick();
		return Shop.launch(shadowOf(list).getNextStartedActivityForResult().intent, CreateAddressActivity.class);
	}

	/** The form's region row opens the region picker. */
	private ProvinceSelectActivity regionPicker(CreateAddressActivity form) {
		form.findViewById(R.id.province).performClick();
		regionAsked = shadowOf(form).getNextStartedActivityForResult().intent;
		return Shop.launch(regionAsked, ProvinceSelectActivity.class);
	}

	/** Taps the row reading `name` in the picker's lists. */
	private static void tap(ProvinceSelectActivity picker, String name) {
		// The picker's lists sit inside the view pager's pages, so they are gathered from the
		// pager rather than looked up by id.
		java.util.List<ListView> lists = new java.util.ArrayList<>();
		collect(picker.findViewById(R.id.view_pager), lists);
		for (ListView list : lists) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// The row's whole trimmed text must equal the name, so a row that only contains it
				// does not match.
				if (Screens.text(list.getAdapter().getView(i, null, list)).trim().equals(name)) {
					list.performItemClick(null, i, i);
					// One second of main-looper time lets the picker move to its next level, or
					// finish, before the caller checks.
					shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
					return;
				}
			}
		}
		// Reached when no list on any page has the name, for example a level that has not loaded
		// yet.
		throw new AssertionError(name + " is not listed");
	}

	/**
	 * Depth-first walk that stops at each ListView, so views inside a list's rows are not
	 * searched; views that are neither lists nor groups are skipped.
	 */
	private static void collect(View v, java.util.List<ListView> lists) {
		if (v instanceof ListView) {
			lists.add((ListView) v);
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), lists);
			}
		}
	}

	/** A goods item's merchant chat (聊天 on its page), with location allowed. */
	private ChatMessageActivity merchantChat() {
		GoodsDetailsActivity goods = Shop.tapLink(home, "homedecorapp://goodsDetail?id=301", GoodsDetailsActivity.class);
		goods.findViewById(R.id.service_online).performClick();
		// Granted to the application before the chat opens, so the chat is created with location
		// already allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		return Shop.open(goods, ChatMessageActivity.class);
	}

	/** The chat's 位置 opens the map (for a result), here at 环球中心; it lists the places around once located. */
	private MapActivity mapFromChat(ChatMessageActivity chat) {
		// The preset fix: its coordinates, city code 028, place name and address are what the
		// nearby list, the search and the sent message are later checked against.
		AMapLocation here = new AMapLocation("gps");
		here.setLatitude(30.572269);
		here.setLongitude(104.068889);
		here.setCityCode("028");
		here.setPoiName("环球中心");
		here.setAddress("四川省成都市武侯区天府大道北段1700号");
		AMapLocationClient.setTestLocation(here);
		chat.findViewById(R.id.btn_location).performClick();
		placeAsked = shadowOf(chat).getNextStartedActivityForResult().intent;
		MapActivity map = Shop.launch(placeAsked, MapActivity.class);
		// Returns only once the map has asked for the places around, so the callers can read the
		// list at once.
		Shop.await(backend, "restapi.amap.com/v3/place/around");
		return map;
	}

	@Test
	public void orderTakesTheAddressPickedFromTheList() {
		AddressActivity list = addressesFromOrder();
		ListView rows = list.findViewById(R.id.listview1);
		// Row 1, not row 0, holds the checked address; clicking its content picks it.
		assertTrue(Screens.text(rows.getAdapter().getView(1, null, rows)).contains("新希望国际B座8楼"));
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.address_content).performClick();
		// The test finishes the list itself so the result intent set by the click can be read; it
		// carries the AddressListData with id 702.
		list.finish();
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals("702", ((AddressListData) picked.getSerializableExtra("data")).getId());
		// The order receives the result as if the list had returned. One idle second then lets it
		// redraw row 0 with the new address's district.
		shadowOf(order).receiveResult(addressAsked, Activity.RESULT_OK, picked);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(Screens.text(Shop.row(order.findViewById(R.id.buy_detail_recycler_view), 0)).contains("高新区"));
	}

	@Test
	public void newAddressNeedsItsFieldsAndTakesTheRegionPickedInThreeLevels() {
		CreateAddressActivity form = newAddressForm(addressesFromOrder());
		((EditText) form.findViewById(R.id.phone_number)).setText("13880012345");
		// With only the phone filled in, save is refused with pls_input_right and no create
		// request goes out.
		form.findViewById(R.id.save).performClick();
		assertEquals(form.getString(R.string.pls_input_right), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.last(backend, "api.shop.example/apiv1/mall-user-consignee/create"));

		((EditText) form.findViewById(R.id.consignee)).setText("陈思远");
		((EditText) form.findViewById(R.id.detailed_address)).setText("天府三街19号新希望国际B座8楼");
		ProvinceSelectActivity picker = regionPicker(form);
		assertTrue(Shop.shown(picker).contains("广东省"));
		// Province, city and district are tapped in turn. After the province the pager stands on
		// page 1, and the district tap finishes the picker.
		tap(picker, "四川省");
		assertEquals(1, ((ViewPager) picker.findViewById(R.id.view_pager)).getCurrentItem());
		tap(picker, "成都市");
		tap(picker, "高新区");
		assertTrue(picker.isFinishing());
		// The picker's own result code and intent are passed on, so the form sees exactly what the
		// picker set.
		shadowOf(form).receiveResult(regionAsked, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		// The three names are joined with no separator in the region row.
		assertEquals("四川省成都市高新区", Shop.text(form.getWindow().getDecorView(), R.id.province));

		form.findViewById(R.id.save).performClick();
		Screens.settle();
		BackendServer.Request created = Screens.last(backend, "api.shop.example/apiv1/mall-user-consignee/create");
		// Each level goes out as its own parameter: province, city and region.
		assertEquals("四川省", created.params.get("province"));
		assertEquals("成都市", created.params.get("city"));
		assertEquals("高新区", created.params.get("region"));
		assertEquals("陈思远", created.params.get("consignee"));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
	}

	@Test
	public void regionWithoutCitiesIsPickedAtOnce() {
		ProvinceSelectActivity picker = regionPicker(newAddressForm(addressesFromOrder()));
		// A region with no cities finishes the picker on the first tap and puts its name in the
		// region extra.
		tap(picker, "香港特别行政区");
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("香港特别行政区", result.getStringExtra("region"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void mapListsNearbyPlacesAndSearchesTheCity() {
		MapActivity map = mapFromChat(merchantChat());
		RecyclerView places = ((PullToRefreshRecycleView) map.findViewById(R.id.rlv)).getRefreshableView();
		assertTrue(Screens.text(Shop.row(places, 2)).contains("新世纪环球中心E1区"));
		// The around request's location starts with the longitude 104.068889, so startsWith 104.06
		// also checks that longitude comes first.
		assertTrue(Screens.last(backend, "restapi.amap.com/v3/place/around").params.get("location").startsWith("104.06"));

		map.findViewById(R.id.rl_search).performClick();
		Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
		LocationSearchActivity search = Shop.launch(asked, LocationSearchActivity.class);
		((EditText) search.findViewById(R.id.search_content)).setText("春熙路");
		// After the keyword is typed, clicking search_cancel_btn sends the keyword search.
		search.findViewById(R.id.search_cancel_btn).performClick();
		Screens.settle();
		BackendServer.Request text = Screens.last(backend, "restapi.amap.com/v3/place/text");
		assertEquals("春熙路", text.params.get("keywords"));
		// City 028 is the preset fix's city code, carried from the map to the search.
		assertEquals("028", text.params.get("city"));
		RecyclerView results = ((PullToRefreshRecycleView) search.findViewById(R.id.rl_location_search)).getRefreshableView();
		Shop.row(results, 1).findViewById(R.id.rl_map_search).performClick();
		// Picking row 1 ends the search with result code 1, not RESULT_OK.
		assertEquals(1, shadowOf(search).getResultCode());
		assertTrue(search.isFinishing());
	}

	@Test
	public void ownPlaceIsSentWithItsAddressAndItsMessageShowsIt() throws Exception {
		ChatMessageActivity chat = merchantChat();
		MapActivity map = mapFromChat(chat);
		// the first row, chosen from the start, is where the user is
		RecyclerView places = ((PullToRefreshRecycleView) map.findViewById(R.id.rlv)).getRefreshableView();
		assertTrue(Screens.text(Shop.row(places, 0)).contains("环球中心"));
		map.findViewById(R.id.map_confirm).performClick();
		assertTrue(map.isFinishing());
		// Requests are cleared so that the chat/pull read after the result can only be the
		// location message.
		backend.clearRequests();
		shadowOf(chat).receiveResult(placeAsked, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Screens.settle();
		String sent = Screens.last(backend, "api.example/apiv1/chat/pull").params.get("msg");
		// The message holds title as the place name, a comma, then the address, ended by an
		// ampersand.
		assertTrue(sent, sent.contains("title=环球中心,四川省成都市武侯区天府大道北段1700号&"));

		RecyclerView messages = ((PullToRefreshRecycleView) chat.findViewById(R.id.listview)).getRefreshableView();
		// The newest message is the adapter's last row.
		View message = Shop.row(messages, messages.getAdapter().getItemCount() - 1);
		assertEquals("四川省成都市武侯区天府大道北段1700号", Shop.text(message, R.id.rl_tv_right_location));
		message.findViewById(R.id.rl_right_img).performClick();
		LocationInfoActivity place = Shop.open(chat, LocationInfoActivity.class);
		String shown = Shop.shown(place);
		assertTrue(shown, shown.contains("环球中心\n四川省成都市武侯区天府大道北段1700号"));
		// Makes sure no missing field was drawn as the text null.
		assertTrue(shown, !shown.contains("null"));

		// with the map app installed, navigation opens its route to the place
		ComponentName baidu = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Main");
		// The map app's main activity is registered with a launcher filter so the package manager
		// reports that app as installed.
		shadowOf(place.getPackageManager()).addActivityIfNotPresent(baidu);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(place.getPackageManager()).addIntentFilterForActivity(baidu, launcher);
		place.findViewById(R.id.sbtn_navigation).performClick();
		// text2 in the dialog chooses that app; the intent it starts carries the direction URI as
		// its data.
		Screens.latestDialog().findViewById(R.id.text2).performClick();
		String route = shadowOf(place).getNextStartedActivity().getDataString();
		assertTrue(route, route.startsWith("baidumap://map/direction?"));
	}
}
