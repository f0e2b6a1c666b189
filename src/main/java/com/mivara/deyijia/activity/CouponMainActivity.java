/*
 * Shows a paged, pull-to-refresh list of coupons and lets the user claim them. Loading is a chain:
 * loadNotes fetches the tip text, then loadBagList fetches the top coupons for the adapter, then
 * loadCoupons fetches the main list, and a failure at any step stops the chain. The refreshing and
 * loadingMore flags keep swipe refresh and scroll-to-end paging from overlapping, and hideLoading
 * clears both flags. A claim starts in claimCoupon, which saves the coupon's type, row and id and
 * calls DeyiUtils.redeemCoupon. The answer comes back through onData, which either calls
 * readCoupon to mark the row or opens a CouponPopupWindow whose onDetail opens the bag detail
 * screen.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CouponAdapter3;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CouponPopupWindow;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.TextPopup;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * The activity is its own click, swipe-refresh, device-callback and popup listener. claimCoupon is
 * public and starts claims; onData, readCoupon and onDetail later read the couponType, row and
 * couponId it stores.
 */
public class CouponMainActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DeyiUtils.UserDeviceCallback, CouponPopupWindow.CouponListener {

	private View rootView;

	private LinearLayoutManager layoutManager;

	private RecyclerView recyclerView;

	private CouponAdapter3 adapter;

	private View titleBar;

	private ImageButton backButton;

	private Button actionButton;

	private LinearLayout loadingLayout;

	private LinearLayout errorLayout;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Set in onRefresh and cleared by hideLoading; while it is true the scroll listener does not
	 * start a load-more.
	 */
	private boolean refreshing;

	/**
	 * Set by the scroll listener before a load-more request and cleared by hideLoading; while it
	 * is true onRefresh ignores swipes.
	 */
	private boolean loadingMore;

	/**
	 * Holds the result of findLastVisibleItemPosition, updated on each scroll state change.
	 */
	private int firstVisiblePosition;

	/**
	 * Nothing shown here reassigns it, so loads that are not load-more always request page 1.
	 */
	private int page = 1;

	private int pageSize = App.pageSize;

	private TextView titleView;

	private TextView bagView;

	/**
	 * Cleared after the first successful loadCoupons result, so the tip popup opens on its own
	 * only once; after that it opens only from a title tap.
	 */
	private boolean firstLoad = true;

	/**
	 * Set in claimCoupon; readCoupon sends it as coupon_id and onDetail passes it as the bag id.
	 */
	private String couponId;

	/**
	 * Set in claimCoupon; onData calls readCoupon for type 1 and opens the popup for any other
	 * type.
	 */
	private int couponType;

	/**
	 * Adapter row of the coupon being claimed, used to mark that row once the claim succeeds.
	 */
	private int row;

	/**
	 * Tip text from the last successful loadNotes; it is null until then and is passed to
	 * TextPopup.
	 */
	private String notes;

	private void initViews() {
		titleBar = findViewById(R.id.main_title);
		titleView = (TextView) findViewById(R.id.title);
		// The title is set to wrap its text and is centred so the tips drawable sits right after
		// the text rather than at the edge of a wider view.
		RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		titleLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_title_tips, 0);
		// Converts 6dp to pixels for the current screen; at a density of 2.0 this gives 12px.
		titleView.setCompoundDrawablePadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6F, getResources().getDisplayMetrics()));
		bagView = (TextView) findViewById(R.id.reading);
		backButton = (ImageButton) findViewById(R.id.btnBack);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		actionButton = (Button) findViewById(R.id.action_button);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
		refreshLayout.setOnRefreshListener(this);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		adapter = new CouponAdapter3(this);
		recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				hideKeyboard();
				// Position of the last visible row, compared with the item count to detect that
				// the end of the list is shown.
				firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
				// Load the next page once the list comes to rest on its last item
				if (newState == RecyclerView.SCROLL_STATE_IDLE && firstVisiblePosition + 1 == adapter.getItemCount()) {
					if (!loadingMore) {
						// Pages only while the adapter shows its footer and no swipe refresh runs.
						// loadingMore is set before the request, so further idle events do not
						// send duplicates. For example, with 20 items, stopping with index 19
						// visible triggers one request.
						if (adapter.hasFooter() && !refreshing) {
							loadingMore = true;
							loadCoupons(true);
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		}));
		recyclerView.setAdapter(adapter);

		titleView.setText("折上折中心");
		titleView.setVisibility(View.VISIBLE);
		bagView.setText("我的券包");
		bagView.setVisibility(View.VISIBLE);
		bagView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		ViewUtils.setSecondaryTypeface(new TextView[]{titleView, bagView});
	}

	/**
	 * When refresh is false the full-screen loading view is shown; a swipe refresh relies on the
	 * SwipeRefreshLayout indicator instead. user_uid is sent only when logged in, and union_id is
	 * always sent.
	 */
	private void loadBagList(final boolean refresh) {
		if(!refresh) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		boolean hasLogin = App.userManager.isLoggedIn();
		RequestParams params = new RequestParams();
		if (hasLogin) {
			params.addBodyParameter("user_uid", App.userManager.getUid());
		}
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/cash-coupon-bag/list", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				hideLoading();
				// A null message, an unknown host or a timeout gives the connection toast.
				// Otherwise the error body is parsed as ErrorData. A parse failure, or a null
				// errorData that makes the next line throw, is caught and gives the JSON error
				// toast.
				if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
					new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData errorData = gson.fromJson(error.getResult(), type);
						new MessageToast(CouponMainActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
					}
				}

			}

			@Override
			public Object parseResponse(ResponseInfo<String> rs) {
				Type type = new TypeToken<CouponData>(){}.getType();
				ArrayList topCoupons = null;
				String content = rs.result;
				try {
					CouponData topData = DataUtil.fromJson(content, type);
					if (topData != null) {
						if(topData.getTotal_nums() > 0 && topData.getData() != null) {
							topCoupons = new ArrayList<>();
							topCoupons.addAll(topData.getData());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return topCoupons;
			}

			@Override
			public void onResult(Object data) {
				ArrayList topCoupons = (ArrayList) data;
				adapter.setTopCoupons(topCoupons);
				loadCoupons(false);
			}
		});
	}

	/**
	 * With loadMore the next page is appended; without it the list is replaced with page 1.
	 */
	private void loadCoupons(final boolean loadMore) {
		boolean hasLogin = App.userManager.isLoggedIn();
		RequestParams params = new RequestParams();
		if (hasLogin) {
			params.addBodyParameter("user_uid", App.userManager.getUid());
		}
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		if (loadMore) {
			adapter.setRefreshing(true);
			// Next page is derived from the number of items already loaded
			if (adapter != null && adapter.getItems().size() > 0) {
				// Requests ceil(loaded / pageSize) + 1. With 20 items and a pageSize of 10 this is
				// ceil(2.0) + 1 = 3. Math.ceil returns a double, so the value is sent in decimal
				// form as 3.0.
				params.addBodyParameter("page", String.valueOf(Math.ceil(Float.valueOf(adapter.getItems().size()).floatValue() / Float.valueOf(pageSize).floatValue()) + 1));
			} else {
				params.addBodyParameter("page", "1");
			}
		} else {
			params.addBodyParameter("page", "" + page);
		}
		params.addBodyParameter("rpp", "" + pageSize);
		params.addBodyParameter("rpp", String.valueOf(pageSize));

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/cash-coupon/list", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				hideLoading();
				if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
					new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData errorData = gson.fromJson(error.getResult(), type);
						new MessageToast(CouponMainActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
					}
				}

			}

			@Override
			public Object parseResponse(ResponseInfo<String> rs) {
				Type type = new TypeToken<CouponData>(){}.getType();
				ArrayList items = null;
				String content = rs.result;
				try {
					CouponData data = DataUtil.fromJson(content, type);
					if (data != null) {
						if(data.getTotal_nums() > 0 && data.getData() != null) {
							items = new ArrayList<>();
							items.addAll(data.getData());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return items;
			}

			@Override
			public void onResult(Object object) {
				ArrayList items = null;
				if (object != null) {
					items = (ArrayList) object;
					if (items != null && items.size() > 0) {
						if (loadMore) {
							adapter.appendItems(items);
						} else {
							adapter.getItems().clear();
							adapter.addItems(items);
						}
					} else {
						new MessageToast(CouponMainActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
					}
				} else {
					new MessageToast(CouponMainActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
				}
				hideLoading();
				if (firstLoad) {
					firstLoad = false;
					showTipDialog();
				}
			}
		});
	}

	/**
	 * Needs couponId, couponType and row from claimCoupon, since the response arrives after the
	 * request returns. If parsing fails the serial is null, but the row is still marked.
	 */
	private void readCoupon() {
		RequestParams params = new RequestParams();
		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("user_uid", App.userManager.getUid());
		}
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		params.addBodyParameter("coupon_id", couponId);

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/cash-coupon/read", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				hideLoading();
				if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
					new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData errorData = gson.fromJson(error.getResult(), type);
						new MessageToast(CouponMainActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
					}
				}

			}

			@Override
			public Object parseResponse(ResponseInfo<String> rs) {
				Type type = new TypeToken<CouponData>(){}.getType();
				String content = rs.result;
				try {
					CouponData data = DataUtil.fromJson(content, type);
					if (data != null) {
						return data.getCoupon_serial();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onResult(Object object) {
				// Hides only the loading view rather than calling hideLoading, so the refresh and
				// load-more flags are left as they are.
				loadingLayout.setVisibility(View.GONE);
				String serial = (String) object;
				adapter.markCouponReceived(couponType, row, serial);
			}
		});
	}

	/**
	 * First link of the load chain; the request carries no parameters, and refresh is passed on to
	 * loadBagList.
	 */
	private void loadNotes(final boolean refresh) {
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/cash-coupon-notes/read", null, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				hideLoading();
				if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
					new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<ErrorData>(){}.getType();
					try {
						ErrorData errorData = gson.fromJson(error.getResult(), type);
						new MessageToast(CouponMainActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
					}
				}

			}

			@Override
			public Object parseResponse(ResponseInfo<String> rs) {
				String content = rs.result;
				Type type = new TypeToken<String>(){}.getType();
				String notes = null;
				try {
					// Reads the content field of the top-level JSON object; a body that is not an
					// object, or any parse error, leaves notes null.
					JsonElement element = new JsonParser().parse(content).getAsJsonObject().get("content");
					notes = (String) new Gson().fromJson(element, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return notes;
			}

			@Override
			public void onResult(Object object) {
				// A missing tip text is treated as fatal: a toast is shown and the activity
				// closes, so neither coupon list is loaded.
				if(object == null) {
					new MessageToast(CouponMainActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
					finish();
				} else {
					notes = (String) object;
					loadBagList(refresh);
				}
			}
		});
	}

	/**
	 * Resets both flags and all three loading indicators; every onFailure above calls it, and so
	 * does the loadCoupons result.
	 */
	private void hideLoading() {
		refreshing = false;
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setRefreshing(false);
		adapter.setRefreshing(false);
		loadingMore = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.activity_coupon, null);
		setContentView(rootView);
		initViews();
		// Starts the notes, then bag list, then coupons chain with the full-screen loading view.
		loadNotes(false);
	}

	@Override
	public void onRequestStart() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public Object extractData(ResponseInfo<String> rs) {
		return null;
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		loadingLayout.setVisibility(View.GONE);
		if(error == null) {
			new MessageToast(this, msg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(requestCode == 37) {
				if(data != null) {
					Bundle bundle = data.getExtras();
					adapter.markCouponReceived(0, bundle.getInt(CouponData.ROW), null);
				}
			} else if(requestCode == 32) {
				loadBagList(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.reading:
				boolean hasLogin = App.userManager.isLoggedIn();
				boolean hasBinding = App.userManager.isBound();
				intent = new Intent();
				// Either a login or a binding is enough to open the coupon bag; with neither the
				// login screen opens instead. The ActivityStack check avoids opening a second
				// instance of either screen.
				if (!hasLogin && !hasBinding) {
					if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
						intent.setClass(this, LoginActivity.class);
						startActivityForResult(intent, 32);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				} else {
					if (!ActivityStack.getInstance().containsActivity(MyCouponActivity.class)) {
						intent.setClass(this, MyCouponActivity.class);
						startActivityForResult(intent, 32);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				}
				break;
			case R.id.title:
				showTipDialog();
				break;
		}
	}

	/**
	 * A title tap before the first notes load finishes passes a null notes value to the popup.
	 */
	private void showTipDialog() {
		TextPopup tipDialog = new TextPopup(titleView, CouponMainActivity.this, notes, R.string.coupon_tip);
		tipDialog.showAt(titleBar);
	}

	@Override
	public void onRefresh() {
		if (!loadingMore) {
			refreshing = true;
			loadNotes(true);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onData(Object object) {
		boolean loggedIn = (boolean) object;
		if(loggedIn) {
			if(couponType == 1) {
				readCoupon();
			} else {
				loadingLayout.setVisibility(View.GONE);
				CouponPopupWindow popup = new CouponPopupWindow(CouponMainActivity.this, CouponMainActivity.this);
				popup.showAtCenter(rootView);
			}
		} else {
			new MessageToast(CouponMainActivity.this, "领取失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Users with neither a login nor a binding are sent to the login screen with code 32, and the
	 * claim is not resumed afterwards.
	 */
	public void claimCoupon(int couponType, String couponValue, String couponId, int row) {
		boolean loggedIn = App.userManager.isLoggedIn();
		boolean hasBinding = App.userManager.isBound();
		if (!loggedIn && !hasBinding) {
			Intent intent = new Intent();
			if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 32);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		} else {
			// Saved before the call because the outcome comes back later through onData, which
			// uses these fields.
			this.couponType = couponType;
			this.row = row;
			this.couponId = couponId;
			DeyiUtils.redeemCoupon(this, couponValue, couponId, this);
		}
	}

	@Override
	public void onDetail() {
		Intent intent = new Intent();
		intent.setClass(this, CouponBagDetailActivity.class);
		intent.putExtra(CouponData.BAG_ID, couponId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}
}
