/*
 * Shows a screen of merchant categories as swipeable tabs. onCreate inflates the layout, initViews
 * wires the views to an empty TitlesAdapter, and loadTitles posts to the category endpoint. A
 * successful response is parsed into buyTitles and handed to TitlesAdapter.setTitles, which
 * rebuilds the tab labels and an empty per-page fragment array and then rebinds the tab strip.
 * getItem builds each page's MerchantListFragment from buyTitles and records it in that array,
 * which onPageScrollStateChanged reads to refresh the page once a swipe settles. The popup menu
 * picks a page through onMerchantSelected.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.fragment.MerchantListFragment;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MerchantPopup;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class MerchantListActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, MerchantPopup.MerchantPopupListener {

	private TitlesAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Layout inflated in onCreate and passed to setContentView; initViews finds the pager, tabs
	 * and loading and error views through it.
	 */
	private View rootView;
	private LinearLayout loadingLayout;
	private LinearLayout errorLayout;
	private Button retryButton;
	private TextView titleView;
	private ImageButton backButton;

	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;

	/**
	 * Last category list parsed from a response; stays null until the first success. getItem and
	 * getTitleCount read it.
	 */
	private ArrayList<BuyTitlesData> buyTitles;

	/**
	 * Anchor view that the category popup drops down from.
	 */
	private View titleBar;

	/**
	 * 初始化所有的VIEW
	 */
	private void initViews() {
		titleBar = findViewById(R.id.merchant_list_title);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back_ib);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
		retryButton = (Button) rootView.findViewById(R.id.btn_retry);

		// 初始化viewpager 和 tabStrip
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs_buy);
		// The adapter starts with no titles, so the pager shows zero pages until setTitles runs.
		adapter = new TitlesAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("认证商家");

		viewPager.addOnPageChangeListener(this);
		backButton.setOnClickListener(this);

		// 字体设置
		ViewUtils.setSecondaryTypeface(new TextView[] { titleView });
	}

	/**
	 * 检查缓存是否有值
	 * 
	 * @return 0：有缓存但已超过12小时 1：有缓存且未超过12小时 2：没有缓存
	 */
	private int checkCache() {
		// Reads the cached FocusData stored under the list URL; only a cache with at least one
		// data entry counts. For example, a non-empty cache whose time tag is 13 hours old returns
		// 0, and a missing cache returns 2.
		FocusData focusData;
		final com.google.gson.reflect.TypeToken<FocusData> token = new com.google.gson.reflect.TypeToken<FocusData>() {
		};
		final Type type = token.getType();
		boolean isFullCache = false;
		focusData = (FocusData) App.userManager.getObject("https://shop.example/apiv1/worthbuying/list", type);

		if (focusData != null && focusData.getData() != null && focusData.getData().size() > 0) {
			isFullCache = true;
		}

		// 缓存存在，看看是否在12小时内，假如超过，那么返回0
		if (isFullCache) {
			boolean isOldThanHours = DateUtils.isOlderThanHours(focusData.getTimeTag(), 12);
			return isOldThanHours ? 0 : 1;
		} else {
			return 2;
		}
	}

	/**
	 * 加载分类数据
	 */
	private void loadTitles() {
		RequestParams params = new RequestParams();
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/mall-goods-cates/list-all", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// The loading view is hidden first on every failure path.
				loadingLayout.setVisibility(View.GONE);
				// A null message, or one naming an unknown host or a timeout, gets the generic
				// connection-failure text. Any other message is parsed as an ErrorData body so the
				// server's own message can be shown, with a fixed toast if parsing throws.
				if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
					Gson jsonParser = new Gson();
					final com.google.gson.reflect.TypeToken<ErrorData> token = new com.google.gson.reflect.TypeToken<ErrorData>() {
					};
					final Type type = token.getType();
					try {
						ErrorData errorData = jsonParser.fromJson(exception.getResult(), type);
						new MessageToast(MerchantListActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(MerchantListActivity.this, "图片加载失败", Toast.LENGTH_SHORT);
					}
				} else {
					new MessageToast(MerchantListActivity.this, MerchantListActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> t) {

				final com.google.gson.reflect.TypeToken<BuyTitlesData[]> titleTypeToken = new com.google.gson.reflect.TypeToken<BuyTitlesData[]>() {
				};
				final Type titleType = titleTypeToken.getType();
				BuyTitlesData[] focusDatas;
				// Stays null when parsing returns null or throws, so onResult leaves the current
				// tabs untouched. An empty JSON array gives an empty list, which clears every tab.
				ArrayList<BuyTitlesData> titlesData = null;
				try {
					focusDatas = DataUtil.fromJson(t.result, titleType);
					if (focusDatas != null) {
						titlesData = new ArrayList<BuyTitlesData>();
						for (int i = 0; i < focusDatas.length; i++) {
							titlesData.add(focusDatas[i]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return titlesData;

			}

			@Override
			public void onResult(Object response) {
				if (response != null) {
					// parseResponse only ever returns an ArrayList of BuyTitlesData or null, so this cast
					// holds.
					buyTitles = (ArrayList<BuyTitlesData>) response;
					adapter.setTitles(buyTitles);
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide-out-to-right animation when the screen closes.
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	/**
	 * 返回标题的数量
	 */
	public int getTitleCount() {
		// Returns 0 before any categories have loaded.
		if (buyTitles == null) {
			return 0;
		} else {
			return buyTitles.size();
		}
	}

	/******************************* 一系列的biubiubiu之继承实现部分 *********************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ib:
			finish();
			break;
		case R.id.expand_tv:
			// The popup gets the adapter's title list and the current page index. A choice made in
			// it comes back through onMerchantSelected.
			MerchantPopup popup = new MerchantPopup(MerchantListActivity.this, titleBar, MerchantListActivity.this, adapter.titles, viewPager.getCurrentItem());
			popup.showAsDropDownAnimated(titleBar);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.activity_merchant_list, null);
		setContentView(rootView);
		initViews();
		// initViews must run first, because the response callbacks use the adapter and views it
		// creates.
		loadTitles();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public class TitlesAdapter extends androidx.fragment.app.FragmentPagerAdapter {

		/**
		 * Tab labels in the same order as buyTitles, so position i names buyTitles.get(i).
		 */
		private final ArrayList<String> titles;
		private MerchantListFragment[] fragments = null;

		public TitlesAdapter(FragmentManager fm) {
			super(fm);
			titles = new ArrayList<String>();
		}

		@Override
		public Fragment getItem(int position) {
			// Relies on setTitles having set buyTitles and sized the fragments array to the same
			// count. Only position 0 gets true for the last argument.
			MerchantListFragment fragment = MerchantListFragment.newInstance(position, buyTitles.get(position), null, position == 0);
			fragments[position] = fragment;
			// Gives the fragment a reference back to this activity.
			fragment.setActivity(MerchantListActivity.this);
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		public Fragment[] getFragments() {
			return fragments;
		}

		/**
		 * 根据分类数据设置标题和fragment数量
		 */
		public void setTitles(final ArrayList<BuyTitlesData> buyTitles) {
			// Order matters. The labels are rebuilt first, then a fresh fragment array of the new
			// size replaces the old one and drops its entries. After that the pager is notified,
			// and only then is the strip rebound so it reads the new count and labels. A null list
			// yields zero tabs.
			titles.clear();
			if (buyTitles != null) {
				for (BuyTitlesData item : buyTitles) {
					titles.add(item.getTitle());
				}
			}
			fragments = new MerchantListFragment[titles.size()];
			this.notifyDataSetChanged();
			tabStrip.setViewPager(viewPager);
		}

	}

	// 重新加载
	public void reload() {
		// Sends the category request again without showing the loading view itself; callers can
		// use showLoading for that.
		loadTitles();
	}

	public void hideLoading() {
		// Guarded because loadingLayout is assigned only in initViews.
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	public void showLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMerchantSelected(int position) {
		// position indexes the same title list given to the popup, so it maps directly to a pager
		// page.
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onExpandClicked() {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// Runs only when a scroll has come to rest on a page other than the first. That page's
		// recorded fragment reloads its list with false; a slot whose getItem has not run since
		// the last setTitles is still null and is skipped.
		if (state == ViewPager.SCROLL_STATE_IDLE && viewPager.getCurrentItem() != 0) {
			MerchantListFragment[] fragments = (MerchantListFragment[]) adapter.getFragments();
			if (fragments != null && fragments.length >= viewPager.getCurrentItem()) {
				MerchantListFragment fragment = fragments[viewPager.getCurrentItem()];
				if (fragment != null) {
					fragment.refreshList(false);
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
