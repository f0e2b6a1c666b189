/*
 * Shows the user's online decoration contracts in a paged list. It loads them by POSTing uid, role
 * id, page and page size to the order list endpoint. A full load replaces the adapter's items and
 * a load-more appends them; startup, pull-to-refresh and returning create-contract results all
 * trigger a full load. Load-more is armed in two steps: the scroll listener records the last
 * visible position when a drag starts at the end of the list, and the touch listener fires the
 * request only if the finger then moved up far enough. The success and failure callbacks both end
 * in resetLoadingState, which clears the flags and spinners that gate further requests.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.ProjectOrderAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.ProjectData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 在线装修合同
 */
public class OrderListActivity extends BaseActivity implements OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private TextView titleView,talkView;
	private ImageButton backButton;
	private TextView commitView;

	private LoadDataView loadDataView;
	private LinearLayout progressLayout;
	private LinearLayout errorLayout;
	private Button actionButton;
	private TextView hintView;
	private ImageView hintImage;

	/**
	 * 如果当前已经在请求数据则不继续请求
	 */
	private boolean isRequesting;
	/**
	 * 下拉刷新控件
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * 当前列表适配器
	 */
	private ProjectOrderAdapter adapter;

	/**
	 * 获取当前页数
	 */
	private int currentPage = 1;
	/**
	 * 每页数据条数
	 */
	private int pageSize = App.pageSize;

	/**
	 * Despite the name, this is set from findLastVisibleItemPosition, so it holds the last visible
	 * item's position each time the scroll state changes.
	 */
	private int firstVisiblePosition;
	/**
	 * Last-item position recorded when a drag began at the end of the list; reset to -99 after a
	 * trigger so that position + 1 cannot equal the item count until the scroll listener records
	 * it again.
	 */
	private int loadTriggerPosition;
	/**
	 * True while a load-more request is in flight; blocks a second one until resetLoadingState
	 * clears it.
	 */
	private boolean isLoadingMore;
	/**
	 * Y coordinate where the current touch began; 0 means not yet recorded.
	 */
	private float touchStartY;
	private LinearLayoutManager layoutManager;
	/**
	 * 列表控件
	 */
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initViews();
		// Loads only after initViews, because the callbacks write into the adapter, the empty view
		// and the progress layout.
		loadOrders(false);
	}

	/**
	 * Runs at the end of every response, success or failure; without it isLoadingMore would stay
	 * true, the touch listener would never request another page, and the spinners would stay on
	 * screen.
	 */
	private void resetLoadingState() {
		isRequesting = false;
		swipeRefreshLayout.setRefreshing(false);
		adapter.setRefreshing(false);
		progressLayout.setVisibility(View.GONE);
		isLoadingMore = false;
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		talkView= (TextView) findViewById(R.id.talk);

		backButton = (ImageButton) findViewById(R.id.back);
		commitView = (TextView) findViewById(R.id.commit);
		commitView.setText("新建合同");
		commitView.setOnClickListener(this);
		progressLayout = (LinearLayout) findViewById(R.id.progress);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		actionButton = (Button) findViewById(R.id.action);
		recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_container);
		swipeRefreshLayout.setColorSchemeResources(R.color.orange1,
				R.color.orange2, R.color.orange1, R.color.orange2);
		adapter = new ProjectOrderAdapter(this);
		recyclerView.setAdapter(adapter);
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView.setText("在线装修合同");
		loadDataView = (LoadDataView) findViewById(R.id.no_data_order);
		loadDataView.getButton().setVisibility(View.GONE);
		ViewUtils.setSecondaryTypeface(titleView, talkView,commitView);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Returns false for every event, so the RecyclerView still scrolls normally; the listener
		// only watches the gesture.
		recyclerView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// If no down event recorded a start point (value still 0), the first move
					// supplies it.
					if (touchStartY == 0) {
						touchStartY = event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					// Fires when the finger moved up by more than a fifth of the screen height, no
					// footer load is showing, and the drag started with the last item visible; for
					// example, with a screen 1920 px high the release must be more than 384 px
					// above the start.
					if (touchStartY - event.getY() > App.screenHeight / 5
							&& adapter.isNotRefreshing()
							&& (loadTriggerPosition + 1) == adapter.getItemCount()) {// 当滑动距离足够并且当前不是上滑动并且不是正在下拉刷新，并且是最后一个的时候加载更多
						// Disarm and clear the start point so one gesture cannot trigger twice.
						loadTriggerPosition = -99;
						touchStartY = 0;
						// A request is sent only while the adapter reports a footer and no other
						// load is running.
						if (!isLoadingMore && adapter.hasFooter()
								&& !isRequesting) {
							isLoadingMore = true;
							loadOrders(true);
						}

					}
					break;
				}
				return false;
			}
		});

		recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
				new RecyclerView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						firstVisiblePosition = layoutManager
								.findLastVisibleItemPosition();
						// Arm load-more only when a drag starts with the last item visible; with
						// 20 items, the last visible position must be 19.
						if (newState == RecyclerView.SCROLL_STATE_DRAGGING
								&& firstVisiblePosition + 1 == adapter
										.getItemCount()) {
							loadTriggerPosition = firstVisiblePosition;
						}
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

					}
				}));
		AppUtil.setTextWithDrawable(this,talkView,R.drawable.icon_gift, 1,"领开工礼");
		talkView.setTextColor(getResources().getColor(R.color.zorange17));
		talkView.setOnClickListener(v->openDecorationGift(v));

	}

	/**
	 * 领开工礼
	 *
	 * @param v
	 */
	private void openDecorationGift(View v) {
		AppUtil.handleAppScheme(this, AppUtil.SCHEME_DECORATION_GIFT);
	}

	/**
	 * 载入合同列表
	 * 
	 * @param isLoadMore 是否加载更多
	 */
	private void loadOrders(final boolean isLoadMore) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		// A load-more asks for the page after those already shown, computed from the item count:
		// 25 items with a page size of 10 gives ceil(2.5) + 1 = 4.0, and because the value is a
		// double it is sent as the text 4.0.
		if (isLoadMore) {
			adapter.setRefreshing(true);
			if (adapter != null && adapter.getItems().size() > 0) {
				params.addBodyParameter("page", String.valueOf(Math.ceil(Float
						.valueOf(adapter.getItems().size())
						/ Float.valueOf(pageSize)) + 1));
			} else {
				params.addBodyParameter("page", "1");
			}
		} else {
			// A full load uses currentPage, which is never changed in this class, so refresh
			// always restarts from page 1.
			params.addBodyParameter("page", "" + currentPage);
		}

		params.addBodyParameter("rpp", "" + pageSize);
		// onResult casts its argument to ProjectData, matching what parseResponse below returns,
		// or null when parsing threw.
		BaseApplication.httpUtils.send(this,
				HttpRequest.HttpMethod.POST,
				"https://shop.example/apiv1/order/list", params,
				new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String ex) {
								// Clear flags first so a failed request never blocks the next
								// refresh or load-more.
								resetLoadingState();
								// A null message, or one naming an unknown host or a timeout,
								// falls through to the generic connection toast; any other failure
								// tries to read error.getResult() as ErrorData JSON and shows its
								// message.
								if (ex != null
										&& !ex.contains("java.net.UnknownHostException")
										&& !ex.contains(
										"timed out")) {
									Gson gson = new Gson();
									Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
									}
											.getType();
									try {
										ErrorData errorData = (ErrorData) gson
												.fromJson(error.getResult(),
														type);
										new MessageToast(
												OrderListActivity.this,
												errorData.error.getMessage(),
												Toast.LENGTH_LONG);
									} catch (Exception e1) {
										// If the body is not ErrorData JSON or has no error
										// object, the generic JSON-error text is shown instead.
										e1.printStackTrace();
										new MessageToast(
												OrderListActivity.this,
												getResources()
														.getString(
																R.string
																		.failed_service_json_error),
												Toast.LENGTH_LONG);
									}
									// Return so the connection-failure toast below is not shown as
									// well.
									return;
								}
								new MessageToast(
										OrderListActivity.this,
										getResources()
												.getString(
														R.string
																.failed_service_connect),
										Toast.LENGTH_LONG);
							}

							@Override
							public void onResult(Object object) {
								// A null object means parsing failed; the list is left as it is
								// and only the loading state is reset.
								if (object != null) {
									ProjectData course = ((ProjectData) object);
									ArrayList<ProjectData> orders = course.getData();
									// A total above 0 with an empty page means every page is
									// already loaded, as with a load-more past the last page, so
									// only a toast is shown.
									if (course.getTotal_nums() > 0) {
										loadDataView.setVisibility(View.GONE);
										if (orders.size() <= 0) {
											new MessageToast(
													OrderListActivity.this,
													getResources().getString(
															R.string.load_all),
													Toast.LENGTH_SHORT);
										} else if (isLoadMore) {
											adapter.appendItems(orders);
										} else {
											// A full load replaces the list: clear first, then add
											// the new page.
											adapter.getItems().clear();
											adapter.addItems(orders);
										}
									} else {
										// A total of 0 empties the list, redraws it and shows the
										// empty-state view.
										adapter.getItems().clear();
										adapter.notifyDataSetChanged();
										loadDataView
												.setVisibility(View.VISIBLE);
									}
								}
								resetLoadingState();
							}

							@Override
							public ProjectData parseResponse(
									ResponseInfo<String> response) {
								// Any exception or error during JSON conversion yields null, which
								// onResult treats as no data.
								Type type = new com.google.gson.reflect.TypeToken<ProjectData>() {
								}.getType();
								ProjectData d = null;
								try {
									d = (ProjectData) DataUtil
											.fromJson(response.result,
													type);
								} catch (Exception e) {
									e.printStackTrace();
								} catch (Throwable e) {
									// 其他错误时返回 null
								}
								return d;
							}
						});

	}

	@Override
	public void onRefresh() {
		loadOrders(false);
	}

	@Override
	public void finish() {
		super.finish();
		// Slides out to the right on close, the reverse of the slide-in used when screens here are
		// opened.
		overridePendingTransition(R.anim.no_ani,
				R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results reload; cancelled ones keep the current list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 8: reload the list, then open MyTrendsActivity on top of it.
			case 8:
				loadOrders(false);
				Intent it = new Intent(this, MyTrendsActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
				break;
				// Request code 42 is the one used for CreateProjectActivity below, so a newly
				// created contract reloads the list.
				case 42:
			loadOrders(false);
		break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			// Skip the launch if a CreateProjectActivity is already in the activity stack, so
			// repeated taps cannot open two.
			if (!ActivityStack.getInstance().containsActivity(
					CreateProjectActivity.class)) {
				Intent intent = new Intent(this,
						CreateProjectActivity.class);
				startActivityForResult(intent, 42);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.no_ani);
			}
			break;

		}

	}
}
