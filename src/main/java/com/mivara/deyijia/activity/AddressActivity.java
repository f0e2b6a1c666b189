/*
 * Shows the user's shipping addresses in a swipe-to-delete list inside a pull-to-refresh scroll
 * view, loading them page by page from a POST list endpoint and deleting single entries through a
 * second endpoint. onCreate builds the views, then loadInitialData reads the "show" extra to
 * decide selection mode and starts the first load. Each list response is reshaped in
 * parseResponse, stored in App.userManager under the list endpoint URL, and merged into the
 * adapter in onResult according to the pull direction. Failures fall back to that stored copy
 * through loadCachedAddresses. pageIndex and pageSize are shared by these paths and decide what
 * the next request asks for.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.AddressListAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AddressListData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.swipelist.lib.SwipeListView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class AddressActivity extends BaseActivity implements View.OnClickListener, AddressListAdapter.AddressActionListener {
	private TextView titleView;
	private TextView commitView;
	private Button addButton;
	private ImageView backView;
	private View loadingView;
	private View errorView;
	private SwipeListView listView;
	private PullToRefreshScrollView scrollView;
	private AddressListAdapter adapter;
	private View nullView;
	private View noDataArrowView;
	/**
	 * Set once from the launch intent's "show" extra; when true the adapter allows picking an
	 * entry and finish hands the picked item back to the caller.
	 */
	private boolean selectMode;

	/**
	 * pageIndex is the page a pull-from-end load asks for next; a pull-from-start load always asks
	 * for page 1 and then sets it to 2. pageSize is sent as rpp and only changes in
	 * loadCachedAddresses.
	 */
	private int pageSize = App.pageSize, pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresses);
		initViews();
		// Must follow initViews, because loadInitialData uses the adapter and the views that
		// initViews creates.
		loadInitialData();
	}

	@Override
	public void onEdit(int position) {

	}

	@Override
	public void onDelete(int position) {
		// Only sends the delete request; the row leaves the adapter later, in
		// SwipeCallback.onDismiss, after the server confirms.
		deleteAddress(position);
	}

	@Override
	public void finish() {
		// setResult has to run before super.finish or the caller would not receive the chosen
		// address; the back_pre view also ends up here.
		if (selectMode) {
			Intent dataIntent = new Intent();
			dataIntent.putExtra("data", adapter.getSelectedItem());
			setResult(Activity.RESULT_OK, dataIntent);
		}
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Request code 36 matches the add-address launch in onClick, so only an OK result
				// from that screen reloads the list.
				case 36:
					reloadAddresses();
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_pre:
				finish();
				break;
			case R.id.commit:
				Intent intent = new Intent(this, CreateAddressActivity.class);
				startActivityForResult(intent, 36);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				break;
			// The creat_order view reloads the list from scratch with the loading overlay shown,
			// the same path used after an address is added.
			case R.id.creat_order:
				reloadAddresses();
				break;
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);

		scrollView = (PullToRefreshScrollView) findViewById(R.id.address_scroll);
		nullView = findViewById(R.id.address_null);
		noDataArrowView = findViewById(R.id.ic_no_data_arrow);
		commitView = (TextView) findViewById(R.id.commit);
		backView = (ImageView) findViewById(R.id.back_pre);
		loadingView = findViewById(R.id.loading);
		errorView = findViewById(R.id.error);
		listView = (SwipeListView) findViewById(R.id.listview1);

		commitView.setText("添加");
		commitView.setVisibility(View.VISIBLE);
		titleView.setText("管理收货地址");
		titleView.setVisibility(View.VISIBLE);
		nullView.setVisibility(View.VISIBLE);
		noDataArrowView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
		addButton = (Button) findViewById(R.id.creat_order);
		ViewUtils.setSecondaryTypeface(new TextView[]{titleView, addButton, commitView});

		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		// The starting height is the screen height minus the title bar; adjustListHeight raises it
		// later when the rows need more room.
		lp.height = (App.screenHeight - titleHeight);
		adapter = new AddressListAdapter(this, this);
		listView.setAdapter(adapter);

		// 滑动监听
		listView.setSwipeListViewListener(new SwipeCallback());

		addButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		commitView.setOnClickListener(this);
		// BOTH lets a pull from the top reload page 1 and a pull from the bottom fetch the next
		// page; loadAddressList tells them apart with getCurrentMode.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadAddressList();
			}
		});

		// A left swipe stops at a quarter of the screen width, since the shift by 2 divides by 4,
		// e.g. 270 px on a 1080 px wide screen.
		listView.setSwipeToOffsetLeft(App.screenWidth >> 2);
	}

	//刷新列表
	private void reloadAddresses() {
		// Hides any earlier error before requesting; the request goes out with whatever pull mode
		// the scroll view currently holds.
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		loadAddressList();
	}

	private void loadInitialData() {
		Intent launchIntent = getIntent();
		// Defaults to false, so a launch without the extra opens a plain management list with no
		// result handed back.
		selectMode = launchIntent.getBooleanExtra("show", false);
		adapter.setSelectable(selectMode);
		loadingView.setVisibility(View.VISIBLE);
		loadAddressList();
	}

	// 接口获取数据 添加地址list
	private void loadAddressList() {
		RequestParams params = new RequestParams();
		// uid is sent only for a logged-in user, while union_id and a fixed roleid of 1 are always
		// sent.
		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid", App.userManager.getUid());
		}
		params.addBodyParameter("roleid", String.valueOf(1));
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		params.addBodyParameter("rpp", "" + pageSize);
		// Example: after one successful load pageIndex is 2, so a pull from the bottom requests
		// page 2 while a pull from the top still requests page 1.
		if (scrollView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			params.addBodyParameter("page", "1");
		} else {
			params.addBodyParameter("page", "" + pageIndex);
		}
		BaseApplication.httpUtils.send(AddressActivity.this, HttpRequest.HttpMethod.POST, "https://api.home.example/apiv1/mall-user-consignee/list", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException latestResponse, String errorMsg) {
				// The stored list, if there is one, replaces the adapter contents; result 2 means
				// nothing was stored, and only then does the error view stay visible.
				int loadType = loadCachedAddresses();
				if (loadType == 2) {
					errorView.setVisibility(View.VISIBLE);
				} else {
					errorView.setVisibility(View.GONE);
				}
				if (adapter != null && adapter.getItems().size() > 0) {
					listView.setVisibility(View.VISIBLE);
					nullView.setVisibility(View.GONE);
					noDataArrowView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					nullView.setVisibility(View.VISIBLE);
					noDataArrowView.setVisibility(View.VISIBLE);
				}
				scrollView.onRefreshComplete();
				loadingView.setVisibility(View.GONE);
				// A null message or an unknown-host or time-out message gets the generic
				// connection toast; any other failure is read as an ErrorData JSON body whose
				// message is shown, with the JSON-error toast if that parse throws.
				if ((null != errorMsg) && (!errorMsg.contains("java.net.UnknownHostException")) && (!errorMsg.contains("timed out"))) {
					Gson jsonParser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData errorData = jsonParser.fromJson(latestResponse.getResult(), type);
						new MessageToast(AddressActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(AddressActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				} else {
					new MessageToast(AddressActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				Type type = new com.google.gson.reflect.TypeToken<AddressListData>() {
				}.getType();
				AddressListData addressListData = null;
				try {
					addressListData = DataUtil.fromJson(response.result, type);
					if (null != addressListData) {
						StringBuffer sb = new StringBuffer();
						// Builds a one-line display address per entry by dropping repeated levels:
						// province A, city A, region A gives A plus the street address; A, A, B
						// gives A, B and the street; A, C, B writes all three before the street.
						for (AddressListData Data : addressListData.getData()) {
							String province = Data.getProvince();
							String city = Data.getCity();
							String region = Data.getRegion();
							if (province.equals(city) && city.equals(region)) {
								sb.append(province);
								sb.append(Data.getAddress());
							} else {
								if (province.equals(city)) {
									sb.append(city);
									sb.append(region);
									sb.append(Data.getAddress());
								} else {
									sb.append(province);
									sb.append(city);
									sb.append(region);
									sb.append(Data.getAddress());
								}
							}
							Data.setLongDetailAddress(sb.toString());
							// The buffer is reused across entries, so it is emptied after each one
							// is written.
							sb.delete(0, sb.length());
						}
					}
					if (null != addressListData) {
						// This boot-relative time tag is what loadCachedAddresses later passes to
						// DateUtils.isOlderThanHours with a 12-hour limit.
						addressListData.setTimeTag(SystemClock.elapsedRealtime());
					}
					// Whatever was parsed, null included, is stored under the endpoint URL and
					// replaces the previous copy; loadCachedAddresses reads this copy back.
					App.userManager.setObject("https://api.home.example/apiv1/mall-user-consignee/list", addressListData, type);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return addressListData;
			}

			@Override
			public void onResult(Object res) {
				if (res != null) {
					AddressListData addressList = (AddressListData) res;
					ArrayList<AddressListData> tableList = addressList.getData();
					if (null != tableList) {
						// An empty page means there is nothing more to load, so the adapter stays
						// unchanged and pageIndex does not advance.
						if (tableList.size() <= 0) {
							new MessageToast(AddressActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
						} else {
							// A top pull replaces the contents with page 1 and resets pageIndex to
							// 2, resetting the mode to BOTH only when rows were already shown; a
							// bottom pull appends and moves pageIndex on by one, e.g. from 2 to 3.
							if (scrollView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								if (adapter.getItems().size() == 0) {
									adapter.clearItems();
									adapter.addItems(tableList);
									pageIndex = 2;
								} else {
									adapter.clearItems();
									adapter.addItems(tableList);
									scrollView.setMode(PullToRefreshBase.Mode.BOTH);
									pageIndex = 2;
								}
							} else if (scrollView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
								if (tableList.size() != 0) {
									adapter.appendItems(tableList);
									pageIndex++;
								}
							}
						}
					}
				}
				loadingView.setVisibility(View.GONE);
				// The last-updated label is refreshed even when the response could not be parsed.
				String label = "上次刷新时间：" + DateUtils.currentMinuteString();
				scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				scrollView.onRefreshComplete();
				if (adapter != null && adapter.getItems().size() > 0) {
					// Height is recomputed only when rows exist; with none the list is hidden and
					// the empty view and its arrow are shown.
					adjustListHeight();
					listView.setVisibility(View.VISIBLE);
					nullView.setVisibility(View.GONE);
					noDataArrowView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					nullView.setVisibility(View.VISIBLE);
					noDataArrowView.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	//获取本地缓存的地址list，返回 1：缓存未过期，0：缓存已过期，2：无缓存
	private int loadCachedAddresses() {
		Type type = new com.google.gson.reflect.TypeToken<AddressListData>() {
		}.getType();
		AddressListData addressListData = (AddressListData) App.userManager.getObject("https://api.home.example/apiv1/mall-user-consignee/list", type);
		// A stored copy counts only if it holds at least one entry; null or empty data returns 2
		// and leaves the adapter and pageSize untouched.
		boolean hasCache = addressListData != null && addressListData.getData() != null && addressListData.getData().size() > 0;
		if (hasCache) {
			ArrayList<AddressListData> addressList = addressListData.getData();
			// Math.ceil rounds the item count up to tens, so 25 cached items give multiple 3 and 9
			// give 1. pageSize is then App.pageSize plus multiple times App.pageSize, the same on
			// every cache load.
			int multiple = (int) Math.ceil(addressList.size() / 10.0);
			pageSize = App.pageSize + multiple * App.pageSize;
			adapter.clearItems();
			adapter.addItems(addressList);
			// An expired copy is still put into the adapter; only a fresh one, result 1, also
			// hides the error and loading views here.
			boolean expired = DateUtils.isOlderThanHours(addressListData.getTimeTag(), 12);
			if (!expired) {
				errorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				return 1;
			}
			return 0;
		}
		return 2;
	}

	//调节显示区域高度
	private void adjustListHeight() {
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.address_item_height);
		// Example: 5 rows of 100 px give 500 px, so on a 1920 px screen with a 150 px title bar
		// the height stays 1770 px; 20 rows give 2000 px and the list grows to that.
		int listHeight = adapter.getCount() * itemHeight;
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = Math.max(App.screenHeight - titleHeight, listHeight);
	}

	//删除地址
	private void deleteAddress(final int position) {
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		// The id is read when the request is built, and the same position is used in onResult, so
		// it must still index that row when the response arrives.
		params.addBodyParameter("id", adapter.getItem(position).getId());
		BaseApplication.httpUtils.send(AddressActivity.this, HttpRequest.HttpMethod.POST, "https://api.home.example/apiv1/mall-user-consignee/delete", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException latestResponse, String errorMsg) {
				// A failed delete also reloads the cached list into the adapter and sets pageSize
				// the same way.
				int loadType = loadCachedAddresses();
				if (loadType == 2) {
					errorView.setVisibility(View.VISIBLE);
				} else {
					errorView.setVisibility(View.GONE);
				}
				scrollView.onRefreshComplete();
				loadingView.setVisibility(View.GONE);
				if ((null != errorMsg) && (!errorMsg.contains("java.net.UnknownHostException")) && (!errorMsg.contains("timed out"))) {
					Gson jsonParser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData errorData = jsonParser.fromJson(latestResponse.getResult(), type);
						new MessageToast(AddressActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(AddressActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				} else {
					new MessageToast(AddressActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				}
			}

			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				// The delete endpoint answers with a string array; a parse failure returns null,
				// which onResult reports with the delete-failed toast.
				Type type = new com.google.gson.reflect.TypeToken<String[]>() {
				}.getType();
				String[] deleteStatus = null;
				try {
					deleteStatus = DataUtil.fromJson(response.result, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return deleteStatus;
			}

			@Override
			public void onResult(Object res) {
				loadingView.setVisibility(View.GONE);
				if (null != res) {
					String[] result = (String[]) res;
					// Success is a first element equal to "1"; closeAnimate and dismiss animate
					// the row away, and SwipeCallback.onDismiss does the removal from the adapter.
					if (result.length > 0 && result[0].equals("1")) {
						listView.closeAnimate(position);
						listView.dismiss(position);
						new MessageToast(AddressActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT);
					}
				} else {
					new MessageToast(AddressActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT);
				}
			}
		});
	}

	//滑动监听
	class SwipeCallback extends com.swipelist.lib.BaseSwipeListViewListener {

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Each removal shifts later rows down by one, so the positions must run from highest
			// to lowest for each to hit the intended row.
			for (int position : reverseSortedPositions) {
				adapter.getItems().remove(position);
				adapter.notifyDataSetChanged();
				// The empty view replaces the list as soon as the last row is removed.
				if (adapter != null && adapter.getItems().size() > 0) {
					listView.setVisibility(View.VISIBLE);
					nullView.setVisibility(View.GONE);
					noDataArrowView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					nullView.setVisibility(View.VISIBLE);
					noDataArrowView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onClickFrontView(int position) {

		}

		@Override
		public void onClickBackView(int position) {

		}
	}

}
