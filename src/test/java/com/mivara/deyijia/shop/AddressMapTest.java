package com.mivara.deyijia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.mivara.deyijia.activity.CreateAddressActivity;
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
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Shipping addresses (list, form, region picker) and the map screens. */
@RunWith(RobolectricTestRunner.class)
public class AddressMapTest {

	private BackendServer backend;
	private HomeActivity home;

	@Before
	public void setUp() {
		backend = Shop.start();
		home = Shop.shopTab();
	}

	@After
	public void tearDown() {
		AMapLocationClient.setTestLocation(null);
		backend.stop();
	}

	@Test
	public void orderTakesTheAddressPickedFromTheList() {
		OrderDetailActivity order = Shop.tapLink(home, "homedecorapp://singleProductOrder?id=301&spec=3011", OrderDetailActivity.class);
		Shop.row(order.findViewById(R.id.buy_detail_recycler_view), 0).findViewById(R.id.top_content).performClick();
		Intent asked = shadowOf(order).getNextStartedActivityForResult().intent;
		AddressActivity list = Shop.launch(asked, AddressActivity.class);
		ListView rows = list.findViewById(R.id.listview1);
		assertTrue(Screens.text(rows.getAdapter().getView(1, null, rows)).contains("新希望国际B座8楼"));
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.address_content).performClick();
		list.finish();
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals("702", ((AddressListData) picked.getSerializableExtra("data")).getId());
		shadowOf(order).receiveResult(asked, Activity.RESULT_OK, picked);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(Screens.text(Shop.row(order.findViewById(R.id.buy_detail_recycler_view), 0)).contains("高新区"));
	}

	@Test
	public void newAddressNeedsItsFieldsBeforeItIsSent() {
		AddressActivity list = Shop.start(home, new Intent(home, AddressActivity.class), AddressActivity.class);
		list.findViewById(R.id.commit).performClick();
		CreateAddressActivity form = Shop.open(list, CreateAddressActivity.class);
		((EditText) form.findViewById(R.id.phone_number)).setText("13880012345");
		form.findViewById(R.id.save).performClick();
		assertEquals(form.getString(R.string.pls_input_right), ShadowToast.getTextOfLatestToast());
		assertNull(Shop.sent(backend, "api.shop.example/apiv1/mall-user-consignee/create"));

		((EditText) form.findViewById(R.id.consignee)).setText("陈思远");
		((EditText) form.findViewById(R.id.detailed_address)).setText("天府三街19号新希望国际B座8楼");
		Intent region = new Intent().putExtra("province", "四川省").putExtra("city", "成都市").putExtra("region", "高新区").putExtra("show", "四川省成都市高新区");
		form.findViewById(R.id.province).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, region);
		form.findViewById(R.id.save).performClick();
		Screens.settle();
		BackendServer.Request created = Shop.sent(backend, "api.shop.example/apiv1/mall-user-consignee/create");
		assertEquals("高新区", created.params.get("region"));
		assertEquals("陈思远", created.params.get("consignee"));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
	}

	/** Taps the row reading `name` in the picker's lists. */
	private static void tap(ProvinceSelectActivity picker, String name) {
		java.util.List<ListView> lists = new java.util.ArrayList<>();
		collect(picker.findViewById(R.id.view_pager), lists);
		for (ListView list : lists) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (Screens.text(list.getAdapter().getView(i, null, list)).trim().equals(name)) {
					list.performItemClick(null, i, i);
					shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
					return;
				}
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static void collect(View v, java.util.List<ListView> lists) {
		if (v instanceof ListView) {
			lists.add((ListView) v);
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), lists);
			}
		}
	}

	@Test
	public void regionIsPickedInThreeLevels() {
		ProvinceSelectActivity picker = Shop.start(home, new Intent(home, ProvinceSelectActivity.class), ProvinceSelectActivity.class);
		assertTrue(Shop.shown(picker).contains("广东省"));
		tap(picker, "四川省");
		assertEquals(1, ((ViewPager) picker.findViewById(R.id.view_pager)).getCurrentItem());
		tap(picker, "成都市");
		tap(picker, "高新区");
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("成都市", result.getStringExtra("city"));
		assertEquals("四川省成都市高新区", result.getStringExtra("show"));
	}

	@Test
	public void regionWithoutCitiesIsPickedAtOnce() {
		ProvinceSelectActivity picker = Shop.start(home, new Intent(home, ProvinceSelectActivity.class), ProvinceSelectActivity.class);
		tap(picker, "香港特别行政区");
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("香港特别行政区", result.getStringExtra("region"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void mapListsNearbyPlacesAndSearchesTheCity() {
		AMapLocation here = new AMapLocation("gps");
		here.setLatitude(30.572269);
		here.setLongitude(104.068889);
		here.setCityCode("028");
		AMapLocationClient.setTestLocation(here);
		MapActivity map = Shop.start(home, new Intent(home, MapActivity.class), MapActivity.class);
		Shop.await(backend, "restapi.amap.com/v3/place/around");
		RecyclerView places = ((PullToRefreshRecycleView) map.findViewById(R.id.rlv)).getRefreshableView();
		assertTrue(Screens.text(Shop.row(places, 2)).contains("新世纪环球中心E1区"));
		assertTrue(Shop.sent(backend, "restapi.amap.com/v3/place/around").params.get("location").startsWith("104.06"));

		map.findViewById(R.id.rl_search).performClick();
		Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
		LocationSearchActivity search = Shop.launch(asked, LocationSearchActivity.class);
		((EditText) search.findViewById(R.id.search_content)).setText("春熙路");
		search.findViewById(R.id.search_cancel_btn).performClick();
		Screens.settle();
		BackendServer.Request text = Shop.sent(backend, "restapi.amap.com/v3/place/text");
		assertEquals("春熙路", text.params.get("keywords"));
		assertEquals("028", text.params.get("city"));
		RecyclerView results = ((PullToRefreshRecycleView) search.findViewById(R.id.rl_location_search)).getRefreshableView();
		Shop.row(results, 1).findViewById(R.id.rl_map_search).performClick();
		assertEquals(1, shadowOf(search).getResultCode());
		assertTrue(search.isFinishing());
	}

	@Test
	public void locationMessageShowsThePlace() {
		LocationInfoActivity place = Shop.start(home, new Intent(home, LocationInfoActivity.class).putExtra("thumUrl", "")
				.putExtra("location", "104.068889,30.572269").putExtra("location_title", "环球中心").putExtra("location_detail", "天府大道北段1700号"),
				LocationInfoActivity.class);
		String shown = Shop.shown(place);
		assertTrue(shown.contains("环球中心") && shown.contains("天府大道北段1700号"));
	}
}
