/*
 * Shows the user's account entries as a paged list with pull-to-refresh at both ends. loadFunds
 * posts the page number and page size with the user's uid and role id. A pull from the start
 * requests page 1 and replaces the rows, while a pull from the end (also triggered when the last
 * row becomes visible) requests pageNumber and appends. pageNumber holds the next page to fetch:
 * it is set to 2 after a first-page load and incremented after each appended page. Tapping a row
 * opens the detail screen with that row's from_id and from_where.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.FundAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FundData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FundActivity extends BaseActivity implements OnClickListener {

	private ImageButton backButton;
	private TextView titleText;

	private View loadingView;

	private PullToRefreshListView listView;
	/**
	 * Starts at App.pageSize; reloadFunds enlarges it to cover every page loaded so far.
	 */
	private int pageSize = App.pageSize;
	/**
	 * Next page to request on a pull from the end; page 1 is always requested explicitly for a
	 * pull from the start.
	 */
	private int pageNumber = 1;
	private FundAdapter fundAdapter;

	private boolean hasLoaded;
	private View errorView;
	private Button retryButton;

	protected FundData fundData;// 页面请求到的数据集合
	private int totalCount;

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		loadingView = findViewById(R.id.loading);
		errorView = findViewById(R.id.error);
		retryButton = (Button) findViewById(R.id.retry);

		View footView = getLayoutInflater().inflate(R.layout.item_foot_bg, null);

		ViewUtils.setSecondaryTypeface(new TextView[] { titleText, retryButton });

		titleText.setText("收支明细");
		titleText.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		emptyView = findViewById(R.id.nodata_fund_rl);
		emptyView.setVisibility(View.GONE);

		// Hidden together with showing the empty view whenever the adapter has no rows.
		footerBg = footView.findViewById(R.id.foot_bg);

		listView.getListView().addFooterView(footView);// 加入列表的底部空白区域

		fundAdapter = new FundAdapter(this);
		// 设置Pull模式
		listView.setMode(Mode.BOTH);
		// 设置字体
		listView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
		listView.setAdapter(fundAdapter);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				loadFunds();
			}
		});

		// Reaching the last row starts a bottom refresh in code, which runs onRefresh and so
		// loadFunds in PULL_FROM_END mode, appending the next page. The auto-refresh flag is set
		// only around the setRefreshing call.
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				listView.setCurrentMode(Mode.PULL_FROM_END);
				listView.setAutoRefreshBottom(true);
				listView.setRefreshing(true);
				listView.setAutoRefreshBottom(false);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps while a FundDetailActivity is already in the ActivityStack, so
				// repeated taps do not stack several detail screens.
				if (ActivityStack.getInstance().containsActivity(FundDetailActivity.class)) {
					return ;
				}
				Intent it = new Intent(FundActivity.this, FundDetailActivity.class);
				// Rows that are not FundData, such as the added footer, are skipped.
				Object item = parent.getItemAtPosition(position);
				if (!(item instanceof FundData)) {
					return ;
				}
				FundData data = (FundData) item;
				
				it.putExtra("from_id", data.getFrom_id());
				it.putExtra("from_where", data.getFrom_where());
				startActivity(it);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		});

	}

	/**
	 * With pageNumber 3, a pull from the end asks for page 3 with "rpp" set to pageSize, while a
	 * pull from the start always asks for page 1.
	 */
	private void loadFunds() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("rpp", "" + pageSize);
		if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
			params.addBodyParameter("page", "1");
		} else {
			params.addBodyParameter("page", "" + pageNumber);
		}

		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("uid",App.userManager.getUid());

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/user-money-log/list", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						loadingView.setVisibility(View.GONE);

						Type type = new TypeToken<FundData>() {
						}.getType();
						try {
							fundData = DataUtil.fromJson(response.result, type);
							// A positive total with rows replaces or appends them. A positive
							// total with an empty or missing array only shows the "all loaded"
							// toast. A total of 0 clears the adapter and shows a no-data toast.
							if (fundData.getTotal_nums() > 0) {
								if(fundData.getData()!=null&&fundData.getData().length>0){
								ArrayList<FundData> dataList = new ArrayList<FundData>();
								for (int i = 0; i < fundData.getData().length; i++) {
									dataList.add(fundData.getData()[i]);
								}
								if (listView.getCurrentMode() == Mode.PULL_FROM_START) {

									
									// An empty adapter just takes the first page. Otherwise the
									// old rows are cleared first and the mode is set back to BOTH.
									// In both cases pageNumber becomes 2.
									if(fundAdapter.getItems().size()==0){
										fundAdapter.addItems(dataList);
										pageNumber = 2;
									}
									
									
									else {
										fundAdapter.getItems().clear();
										fundAdapter.addItems(dataList);
										listView.setMode(PullToRefreshBase.Mode.BOTH);
										pageNumber = 2;
									}

								} else if (listView.getCurrentMode() == Mode.PULL_FROM_END && dataList.size() != 0) {
									fundAdapter.addItems(dataList);
									// 上拉翻页
									pageNumber++;
								}
								}else{
									
									new MessageToast(FundActivity.this, getResources().getString(R.string.load_all),
											Toast.LENGTH_SHORT);
								}
							}else{
								fundAdapter.getItems().clear();
								fundAdapter.notifyDataSetChanged();
								new MessageToast(FundActivity.this, "没有数据",Toast.LENGTH_LONG);
								
							}
							listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + DateUtils.currentDateTime());
						} catch (Exception e1) {
							e1.printStackTrace();
							new MessageToast(FundActivity.this, getResources().getString(R.string.pars_data_error),
									Toast.LENGTH_LONG);
						}
						// Runs whether parsing succeeded or not, so the refresh indicator always
						// stops. The empty view and the footer background are then toggled by the
						// adapter's row count.
						listView.onRefreshComplete();
						// 空页面处理
						if (fundAdapter == null || fundAdapter.getItems().size() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
							footerBg.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.GONE);
							footerBg.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException f, String error) {

						loadingView.setVisibility(View.GONE);
						// The error view with its retry button appears only when no response has
						// been parsed yet. With data already on screen, a failure keeps the list
						// and only shows a toast.
						if (fundData == null) {
							errorView.setVisibility(View.VISIBLE);
						} else {
							errorView.setVisibility(View.GONE);
						}
						listView.onRefreshComplete();
						if(error != null && (error.contains("java.net.UnknownHostException") || error.contains("timed out"))){
							new MessageToast(
									FundActivity.this,
									getResources().getString(
											R.string.failed_service_connect),Toast.LENGTH_LONG);
							return;
							
						}
						Gson parser = new Gson();
						Type type = new TypeToken<ErrorData>() {
						}.getType();
						try {
							ErrorData errorData =parser.fromJson(f.getResult(), type);
							new MessageToast(
									FundActivity.this,
									errorData.error.getMessage(),Toast.LENGTH_LONG);
						} catch (Exception e1) {
							e1.printStackTrace();
							new MessageToast(
									FundActivity.this,
									getResources().getString(
											R.string.failed_service_json_error),Toast.LENGTH_LONG);
						}

					}
				});
	}

	/**
	 * Switches to start mode and page 1. pageSize becomes pageNumber * pageSize: with a page size
	 * of 10 and pageNumber 3 (two pages loaded), the next request asks for 30 rows.
	 */
	private void reloadFunds() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		// Reload every page loaded so far in one request
		pageSize = pageNumber * pageSize;
		pageNumber = 1;

		listView.setCurrentMode(Mode.PULL_FROM_START);
		loadFunds();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	private View emptyView,footerBg;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.retry:
			reloadFunds();
			break;
		}
	}

	/**
	 * initViews must run before loadFunds, because loadFunds reads the list's current mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund);

		initViews();
		loadFunds();
	}

}
