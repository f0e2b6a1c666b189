/*
 * Robolectric tests for the collection screen and its two pages, collected cases grouped by year
 * and month and a grid of collected pictures. Each test logs in against a fresh backend, opens
 * MyCollectActivity with setup() and settles. picturesTab moves the pager to the second page and
 * returns that page's fragment view. Removals are checked through the last request to the
 * favourite or delete path and through the text left on screen.
 */
package com.mivara.deyijia.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.R;
import com.mivara.deyijia.Screens;
import com.mivara.deyijia.activity.MyCollectActivity;
import com.mivara.deyijia.fragment.MyCollectCaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

/** 我家 → 收藏夹: collected cases by year and month, and collected pictures, chosen and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class CollectTest {

	private BackendServer backend;

	@Before
	public void setUp() {
		backend = Screens.backend();
		Screens.wifi();
		Mine.login();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private MyCollectActivity openCollect() {
		MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class)).setup().get();
		Screens.settle();
		return collect;
	}

	private View picturesTab(MyCollectActivity collect) {
		((ViewPager) collect.findViewById(R.id.viewpager)).setCurrentItem(1, false);
		Screens.settle();
		return collect.getSupportFragmentManager().getFragments().get(1).getView();
	}

	@Test
	public void casesAreGroupedByYearAndMonthAndCanBeRemoved() {
		MyCollectActivity collect = openCollect();
		String text = Mine.shown(collect);
		// Each year and month header appears once above all its entries, newest first.
		assertTrue(text, text.contains("2026\n12月\n12-08\n保利天悦 128㎡ 现代简约 三室两厅\n12-02\n万科城 89㎡ 北欧风 小户型改造\n"
				+ "10月\n10-17\n翠湖山庄 160㎡ 新中式 复式"));

		// The delete button sits in the same row as the title, so the title view's parent is the
		// row.
		View row = (View) Screens.find(collect.getWindow().getDecorView(), "万科城 89㎡ 北欧风 小户型改造").getParent();
		Mine.tap(row.findViewById(R.id.bt_delete));
		Screens.settle();
		BackendServer.Request sent = Screens.last(backend, "app.example/apiv1/new-search/fav");
		// Removing the case sends its id with typeid 1 to the favourite path, and the row
		// disappears.
		assertEquals("4390", sent.params.get("id"));
		assertEquals("1", sent.params.get("typeid"));
		assertFalse(Mine.shown(collect), Mine.shown(collect).contains("万科城"));
	}

	@Test
	public void aPullAfterEveryCaseIsRemovedEmptiesTheList() throws Exception {
		backend.stop();
		backend = Screens.backendChanging();
		MyCollectActivity collect = openCollect();
		assertTrue(Mine.shown(collect), Mine.shown(collect).contains("万科城"));
		// every case has been removed elsewhere since; a pull on the list asks again
		Files.write(backend.dataFile("app.example/apiv1/new-search/caseFav").toPath(),
				"{\"data\":[]}".getBytes(StandardCharsets.UTF_8));
		((MyCollectCaseFragment) collect.getSupportFragmentManager().getFragments().get(0)).onRefresh();
		Screens.settle();
		assertFalse(Mine.shown(collect), Mine.shown(collect).contains("万科城"));
		assertEquals(View.VISIBLE, collect.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void chosenPicturesAreDeletedTogether() {
		MyCollectActivity collect = openCollect();
		View pictures = picturesTab(collect);
		collect.findViewById(R.id.close).performClick();
		RecyclerView grid = pictures.findViewById(R.id.case_recycler_view);
		Mine.tap(grid.getChildAt(1).findViewById(R.id.rl_content));
		Mine.tap(grid.getChildAt(2).findViewById(R.id.rl_content));
		// The title counts chosen pictures, two after two taps.
		assertTrue(Mine.shown(collect), Mine.shown(collect).startsWith("我的收藏(2)"));
		pictures.findViewById(R.id.ll_detele).performClick();
		Screens.latestDialog().findViewById(R.id.ok).performClick();
		Screens.settle();
		// The chosen ids go out together in one request, as a single bracketed list.
		assertEquals("[912, 913]", Screens.last(backend, "api.example/apiv1/diary/deleteArr").params.get("id"));

		// a later delete sends only the picture chosen since
		Mine.tap(grid.getChildAt(4).findViewById(R.id.rl_content));
		pictures.findViewById(R.id.ll_detele).performClick();
		Screens.latestDialog().findViewById(R.id.ok).performClick();
		Screens.settle();
		assertEquals("[877]", Screens.last(backend, "api.example/apiv1/diary/deleteArr").params.get("id"));
	}

	@Test
	public void emptyAndFailedListsShowTheirViews() throws Exception {
		backend.stop();
		// The case list answers empty while the pictures list gets null, so one page shows its
		// empty view and the other its error view.
		backend = Screens.backendChanging("app.example/apiv1/new-search/caseFav", "{\"data\":[]}",
				"api.example/apiv1/diary/list", null);
		MyCollectActivity collect = openCollect();
		assertEquals(View.VISIBLE, collect.findViewById(R.id.empty).getVisibility());
		View pictures = picturesTab(collect);
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.error).getVisibility());
	}
}
