/*
 * Lists announcements in a pull-to-refresh list, starting from data passed in the launch intent or
 * stored in App.userManager under the announce list URL, and asking the server only when neither
 * exists. A pull from the top reloads page 1, while reaching the last row starts a bottom load of
 * the next page; onResult merges each page into the adapter and advances pageIndex. When the
 * adapter reports a change with its cache flag set, onDataChanged rewrites the stored copy from
 * the adapter's items. Tapping a row first reports a view through AppUtil.updateViewCount and then
 * opens ArticleActivity with announceData and the tapped index.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.AnnounceAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.AnnouceData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class AnnouceActivity extends BaseActivity implements View.OnClickListener, BaseListAdapter.ChangeListener {
	private TextView titleView;
	private ImageView backView;
	private Button addButton;
	private LinearLayout loadingView;
	private LinearLayout errorView;
	private TextView noDataView;
	public String tag = getClass().getSimpleName();
	private AnnounceAdapter adapter;
	private PullToRefreshListView listView;
	private int pageSize = App.pageSize, pageIndex = 1;
	/**
	 * Holds the intent or stored data, or the adapter snapshot from the last onDataChanged with
	 * cache set; network loads do not replace it, and openArticle passes it on.
	 */
	private AnnouceData announceData;
	/**
	 * Shared by onDataChanged and initData so the stored copy is written and read back with the
	 * same Gson type.
	 */
	private Type listType = new com.google.gson.reflect.TypeToken<AnnouceData>() {
	}.getType();
	private int itemIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annouce);
		initViews();
		initData();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_pre:
				finish();
				break;
			case R.id.creat_order:
				refreshAnnounces();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDataChanged(boolean cache) {
		if (cache) {
			ArrayList<AnnouceData> list = adapter.getItems();
			AnnouceData dataCache = new AnnouceData();
			dataCache.setData(list);
			// The total is the number of items held now, not a figure from the server.
			dataCache.setTotal_nums(list.size());
			dataCache.setTimeTag(SystemClock.elapsedRealtime());
			announceData = dataCache;
			App.userManager.setObject("https://api.home.example/apiv1/announce/list", dataCache, listType);
		}
	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		backView = (ImageView) findViewById(R.id.back_pre);
		titleView = (TextView) findViewById(R.id.title);
		loadingView = (LinearLayout) findViewById(R.id.loading);
		errorView = (LinearLayout) findViewById(R.id.error);
		addButton = (Button) findViewById(R.id.creat_order);
		noDataView = (TextView) findViewById(R.id.no_data);

		adapter = new AnnounceAdapter(this);
		adapter.setChangeListener(this);

		ViewUtils.setSecondaryTypeface(new TextView[]{titleView, addButton, noDataView});

		titleView.setVisibility(View.VISIBLE);
		backView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.annouce_title);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadAnnounces();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last row becomes a bottom refresh: forcing PULL_FROM_END makes
				// loadAnnounces ask for pageIndex, and auto-refresh-bottom is on only around
				// setRefreshing(true).
				listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
				listView.setAutoRefreshBottom(true);
				listView.setRefreshing(true);
				listView.setAutoRefreshBottom(false);
			}
		});
		listView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				loadingView.setVisibility(View.VISIBLE);
				// ListView positions include header views, so the header count is subtracted to
				// get the adapter index; with one header, position 1 is item 0.
				AppUtil.updateViewCount(AnnouceActivity.this, "announces", adapter.getItems().get(position - listView.getListView().getHeaderViewsCount()).getId(),
						new AppUtil.ResultCallback() {
					@Override
					public void onComplete() {
						loadingView.setVisibility(View.GONE);
						// The article opens only after the view-count call completes, and the
						// loading overlay covers the list until then.
						openArticle(position - listView.getListView().getHeaderViewsCount());
					}
				});
			}
		});
		backView.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	private void loadAnnounces() {
		noDataView.setVisibility(View.GONE);

		RequestParams params = new RequestParams();
		// rpp is pageSize, which refreshAnnounces may have enlarged; page is 1 for a top pull and
		// pageIndex otherwise.
		params.addBodyParameter("rpp", "" + pageSize);
		if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			params.addBodyParameter("page", "1");
		} else {
			params.addBodyParameter("page", "" + pageIndex);
		}
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.home.example/apiv1/announce/list", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException latestResponse, String errorMsg) {
				loadingView.setVisibility(View.GONE);
				// The error view appears only when nothing is listed; with items already shown the
				// failure is reported by toast alone.
				if (adapter.getItems().size() == 0) {
					errorView.setVisibility(View.VISIBLE);
				} else {
					errorView.setVisibility(View.GONE);
				}
				listView.onRefreshComplete();
				if ((null != errorMsg) && (!errorMsg.contains("java.net.UnknownHostException")) && (!errorMsg.contains("timed out"))) {
					Gson jsonParser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData errorData = jsonParser.fromJson(latestResponse.getResult(), type);
						new MessageToast(AnnouceActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(AnnouceActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				} else {
					new MessageToast(AnnouceActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
				}

			}

			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				Type type = new com.google.gson.reflect.TypeToken<AnnouceData>() {
				}.getType();
				AnnouceData aData = null;
				try {
					aData = DataUtil.fromJson(response.result, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return aData;
			}

			@Override
			public void onResult(Object res) {
				loadingView.setVisibility(View.GONE);
				if (res != null) {
					AnnouceData appointData = (AnnouceData) res;
					ArrayList<AnnouceData> tableList = appointData.getData();
					if (null != tableList) {
						if (tableList.size() <= 0) {
							new MessageToast(AnnouceActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
						} else {
							// A top pull replaces the items with page 1 and sets pageIndex to 2; a
							// bottom pull appends and advances pageIndex by one, e.g. from 2 to 3.
							if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								if (adapter.getItems().size() == 0) {
									adapter.addItems(tableList);
									pageIndex = 2;
								} else {
									adapter.getItems().clear();
									adapter.addItems(tableList);
									listView.setMode(PullToRefreshBase.Mode.BOTH);
									pageIndex = 2;
								}
							} else if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
								if (tableList.size() != 0) {
									adapter.appendItems(tableList);
									pageIndex++;
								}
							}
						}
					}
					// The last-updated label changes only when a response was parsed; the refresh
					// indicator is closed either way.
					String label = "上次刷新时间：" + DateUtils.currentMinuteString();
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				}
				listView.onRefreshComplete();
				if (adapter != null && adapter.getItems().size() > 0) {
					noDataView.setVisibility(View.GONE);
				} else {
					noDataView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initData() {
		// Intent data takes precedence; the stored copy is used only when the intent carries none,
		// and its time tag is not checked here.
		announceData = (AnnouceData) getIntent().getSerializableExtra("data");
		if (announceData == null) {
			announceData = (AnnouceData) App.userManager.getObject("https://api.home.example/apiv1/announce/list", listType);
		}
		if (announceData != null) {
			ArrayList<AnnouceData> list = announceData.getData();
			adapter.setNotifyEnabled(false);
			adapter.clearItems();
			adapter.setNotifyEnabled(false);
			adapter.addItems(list);
			loadingView.setVisibility(View.GONE);
			// Found data ends the method with no request; the server is asked only on a pull, the
			// reload button, or when no data was found.
			return;
		}
		refreshAnnounces();
	}

	private void refreshAnnounces() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		// Widens the request to everything loaded so far: with pageIndex 3 and pageSize 10 the
		// next request asks for 30 rows as page 1, and pageIndex returns to 1.
		int multiple = (int) Math.ceil(pageIndex);
		pageSize = multiple * pageSize;
		pageIndex = 1;
		// Forcing PULL_FROM_START makes loadAnnounces send page 1 and onResult replace the items
		// instead of appending.
		listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		loadAnnounces();
	}

	private void openArticle(int page) {
		// Returns early when ActivityStack reports an ArticleActivity already present, so a second
		// tap does not open another one.
		if (ActivityStack.getInstance().containsActivity(ArticleActivity.class))
			return;
		Intent intent = new Intent(this, ArticleActivity.class);
		intent.putExtra("data", announceData);
		intent.putExtra("page", page);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}
}
