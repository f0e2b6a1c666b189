/*
 * Shows the details of one coupon bag and lets the user share it or redeem it. onCreate reads the
 * bag id from the launching intent and calls loadCouponBag, which posts that id with the user's
 * identifiers and passes the parsed CouponData to CouponAdapter2; pull-to-refresh runs the same
 * load without the loading mask. openShare picks a SharePopupWindow mode from
 * adapter.isShareAvailable() and the login state, and records the choice in the static couponMode
 * flag. A user who is not identified is sent to LoginActivity with request code 32, and a
 * successful result reloads the bag and sets granted, so finish() returns the launch extras with
 * RESULT_OK. requestCoupon redeems through DeyiUtils with this activity as the callback, and
 * onResume runs checkShareState when the user manager reports that a bag can be taken.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CouponAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * @Description 新人大礼包详情页
 */
public class CouponBagDetailActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener,
		DeyiUtils.UserDeviceCallback {

	/**
	 * Static, so every instance shares it and it keeps its last value after this activity
	 * finishes; only openShare writes it, and other code reads it through isCouponMode().
	 */
	private static boolean couponMode;

	private TextView titleView;
	private ImageButton shareButton;
	private ImageButton backButton;

	private LinearLayout loadingView;
	private LinearLayout errorView;
	private Button errorButton;

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	// layout manager to recycler view
	private LinearLayoutManager layoutManager;
	/**
	 * Receives the merged coupon list in onResult, and its isShareAvailable() decides which share
	 * mode openShare uses.
	 */
	private CouponAdapter2 adapter;

	/**
	 * onCreate finishes the activity when this is empty; it is sent as bag_id to both requests and
	 * passed to the share popup and to the redeem call.
	 */
	private String bagId;
	/**
	 * Built in parseResponse from the bag's top picture; it stays null until a load succeeds, and
	 * openShare passes it as it is.
	 */
	private String topPicUrl;

	/**
	 * Set only in parseResponse after a successful parse, so the popup gets null before the first
	 * load.
	 */
	private String bagName; // 标题，即礼包名称

	/**
	 * Kept from onCreate because every SharePopupWindow is built with it and shown against it.
	 */
	private View rootView;
	/**
	 * Created lazily in openShare and rebuilt whenever its getMode() differs from the mode that is
	 * needed.
	 */
	private SharePopupWindow shareHelper;
	private ShareAction shareAction;

	/**
	 * Returned unchanged to the caller by finish() once granted is true.
	 */
	private Bundle intentExtras;

	/**
	 * Set by a successful login result or a successful redeem; it makes finish() report RESULT_OK.
	 */
	private boolean granted;


	/**
	 * Must run after setContentView because it looks up views in the inflated layout; it attaches
	 * the empty adapter before any data arrives and routes refresh and both header buttons to this
	 * activity.
	 */
	private void initViews() {
		titleView = findViewById(R.id.title);
		shareButton = findViewById(R.id.share);
		backButton = findViewById(R.id.back);
		loadingView = findViewById(R.id.loading);
		errorView = findViewById(R.id.error);
		errorButton = findViewById(R.id.retry);
		refreshLayout = findViewById(R.id.swipe_container);
		recyclerView = findViewById(R.id.recycler_view);

		refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
		refreshLayout.setOnRefreshListener(this);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);

		adapter = new CouponAdapter2(this);
		recyclerView.setAdapter(adapter);

		titleView.setText("新人大礼包");
		titleView.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setImageResource(R.drawable.ic_share);
		shareButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		ViewUtils.setSecondaryTypeface(new TextView[]{titleView});
	}

	/**
	 * 返回当前分享是否为领券模式
	 */
	public static boolean isCouponMode() { return couponMode; }


	/**
	 * 加载礼包详情
	 *
	 * @param force 为true时表示由下拉刷新触发，不显示加载遮罩
	 */
	private void loadCouponBag(boolean force) {
		// With force true the swipe spinner already shows progress, so the full-screen mask stays
		// hidden; hideLoading clears both on every outcome.
		if (!force) {
			loadingView.setVisibility(View.VISIBLE);
		}
		RequestParams params = new RequestParams();
		// user_uid is sent only for a logged-in user, while union_id and bag_id are always sent.
		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("user_uid", App.userManager.getUid());
		}
		params.addBodyParameter("union_id", App.userManager.getUnionId());
		params.addBodyParameter("bag_id", bagId);

		BaseApplication.httpUtils.send(CouponBagDetailActivity.this,
				HttpRequest.HttpMethod.POST,
				"https://shop.example/apiv1/cash-coupon-bag/read",
				params,
				new RequestCallBack<String>() {

					@Override
					public Object parseResponse(ResponseInfo<String> responseInfo) {
						Type type = new TypeToken<CouponData>(){}.getType();
						CouponData data = null;
						try {
							data = (CouponData) DataUtil.fromJson(responseInfo.result, type);
							if (data != null) {
								// Flattens the three lists into one, ordered unused, used,
								// expired, and records the first two counts; for example 3 unused,
								// 2 used and 4 expired give a 9-item list with positions 0–2
								// unused, 3–4 used and 5–8 expired.
								ArrayList unUserList = new ArrayList<>(data.getCoupons());
								ArrayList usedList = new ArrayList<>(data.getUsed_coupons());
								ArrayList expiredList = new ArrayList<>(data.getExpired_coupons());

								data.setUnUserdSize(unUserList.size());
								data.setUsedSize(usedList.size());

								unUserList.addAll(usedList);
								unUserList.addAll(expiredList);

								data.setCoupons(unUserList);
								// After the merge the coupons list is the only list carried on to
								// the adapter.
								data.setUsed_coupons(null);
								data.setExpired_coupons(null);

								// A top picture of "a.jpg" becomes "a.jpg?act=resize&x=320".
								StringBuffer stringBuffer = new StringBuffer(data.getTop_pic());
								stringBuffer.append("?act=resize&x=320");
								topPicUrl = stringBuffer.toString(); // 用户分享用图

								bagName = data.getBag_name(); // 标题，即礼包名
							}

						} catch (Exception e) {
							// An exception thrown after fromJson succeeds still returns the parsed
							// object, which may be only partly rebuilt; a failed parse returns
							// null.
							e.printStackTrace();
						}
						return data;
					}

					@Override
					public void onResult(Object data) {
						hideLoading();
						// Null means parsing failed, so the JSON-error message is used instead of
						// binding.
						if (data != null) {
							CouponData couponData = (CouponData) data;
							adapter.bindCouponData(couponData);

						} else {
							new MessageToast(CouponBagDetailActivity.this,
									CouponBagDetailActivity.this.getResources().getString(R.string.failed_service_json_error),
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException response, String error) {
						hideLoading();
						// A null error, or a message that mentions an unknown host or a timeout,
						// counts as a connection failure; any other error body is parsed as
						// ErrorData and its message shown, with the JSON-error text as the
						// fallback when that parse throws.
						if (error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
							new MessageToast(CouponBagDetailActivity.this,
									CouponBagDetailActivity.this.getResources().getString(R.string.failed_service_connect),
									Toast.LENGTH_SHORT);

						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>(){}.getType();
							try {
								ErrorData errorData = parser.fromJson(response.getResult(), type);
								new MessageToast(CouponBagDetailActivity.this,
										errorData.error.getMessage(),
										Toast.LENGTH_SHORT);

							} catch (Exception e) {
								e.printStackTrace();

								new MessageToast(CouponBagDetailActivity.this,
										CouponBagDetailActivity.this.getResources().getString(R.string.failed_service_json_error),
										Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}

	/**
	 * Asks the server about the bag's share state; the reply is a JSON int array, and only a first
	 * element of 1 counts, so "[1]" gives TRUE while "[0]", "[]" or unparseable text give FALSE.
	 */
	private void checkShareState() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("bag_id", bagId);
		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("user_uid", App.userManager.getUid());
		}
		params.addBodyParameter("union_id", App.userManager.getUnionId());

		BaseApplication.httpUtils.send(CouponBagDetailActivity.this,
				HttpRequest.HttpMethod.POST,
				"https://shop.example/apiv1/cash-coupon-bag/share",
				params,
				new RequestCallBack<String>() {

					@Override
					public Object parseResponse(ResponseInfo<String> responseInfo) {
						Type type = new TypeToken<int[]>(){}.getType();
						try {
							int[] shareValue = (int[]) DataUtil.fromJson(responseInfo.result, type);
							if (shareValue != null && shareValue.length > 0 && shareValue[0] == 1) {
								return Boolean.TRUE;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return Boolean.FALSE;
					}

					@Override
					public void onResult(Object data) {
						Boolean isSingle = (Boolean) data;
						// TRUE reloads the bag with the mask, which onResume has already shown;
						// otherwise both loading indicators are cleared and a fixed retry message
						// is shown.
						if (isSingle) {
							loadCouponBag(false);
						} else {
							hideLoading();
							new MessageToast(CouponBagDetailActivity.this, "服务器数据异常，请重试", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(HttpException response, String error) {
						// Does the same as hideLoading before reporting the error the same way
						// loadCouponBag does.
						loadingView.setVisibility(View.GONE);
						refreshLayout.setRefreshing(false);
						if (error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
							new MessageToast(CouponBagDetailActivity.this,
									CouponBagDetailActivity.this.getResources().getString(R.string.failed_service_connect),
									Toast.LENGTH_SHORT);

						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>(){}.getType();
							try {
								ErrorData errorData = parser.fromJson(response.getResult(), type);
								new MessageToast(CouponBagDetailActivity.this,
										errorData.error.getMessage(),
										Toast.LENGTH_SHORT);

							} catch (Exception e) {
								e.printStackTrace();

								new MessageToast(CouponBagDetailActivity.this,
										CouponBagDetailActivity.this.getResources().getString(R.string.failed_service_json_error),
										Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.share:
				openShare();
				break;
		}
	}

	/**
	 * Checks run in this order: known id, no load in progress, then mode selection; only the paths
	 * that reach the end show the popup.
	 */
	public void openShare() {

		if (bagId == null) {
			new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
			return;
		}

		// 如果处于加载中，进行拦截防止多次点击
		if (loadingView.isShown()) {
			return;
		}

		if (shareAction == null) {
			shareAction = new ShareAction(this);
		}

		// Makes sure shareHelper is non-null before the branches below, which may replace it with
		// a popup in another mode.
		if (shareHelper == null) {
			shareHelper = new SharePopupWindow(this, shareAction, rootView);
		}
		int nextState;
		// With no share available it uses mode 0 and couponMode false; otherwise it needs a
		// logged-in user or a set user id, and then uses mode 2 and couponMode true.
		if (!adapter.isShareAvailable()) {
			couponMode = false;
			nextState = 0;
			if (shareHelper == null || shareHelper.getMode() != nextState) {
				shareHelper = new SharePopupWindow(this, shareAction, rootView);
			}

		} else {
			boolean userCheck = App.userManager.isLoggedIn();
			boolean unionCheck = App.userManager.isUserIdSet();
			if (userCheck || unionCheck) {
				couponMode = true;
				nextState = 2;
				if (shareHelper == null || shareHelper.getMode() != nextState) {
					shareHelper = new SharePopupWindow(this, shareAction, rootView, nextState);
				}
			} else {
				// 未登录时先跳转登录页
				Intent intent = new Intent();
				// Opens login only when no LoginActivity is already on the ActivityStack; the
				// return skips the popup either way.
				if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
					intent.setClass(this, LoginActivity.class);
					startActivityForResult(intent, 32);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				}
				return;
			}
		}

		shareHelper.show(rootView,
				topPicUrl,
				null,
				null,
				null,
				bagId,
				null,
				bagName,
				18);
	}

	/**
	 * Redeems with this activity as the UserDeviceCallback, so progress and results arrive in
	 * onRequestStart, onData and onFailure below; an unidentified user goes to login with the same
	 * request code 32.
	 */
	public void requestCoupon() {
		boolean userCheck = App.userManager.isLoggedIn();
		boolean unionCheck = App.userManager.isUserIdSet();
		if (userCheck || unionCheck) {
			DeyiUtils.redeemCoupon(this, bagId, null, this);

		} else {
			Intent intent = new Intent();
			if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 32);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the inflated root in rootView for the share popups.
		setContentView(rootView = LayoutInflater.from(this).inflate(R.layout.activity_couponbag_detail, null));
		initViews();

		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			bagId = intentExtras.getString(CouponData.BAG_ID);
		}

		// Falls back to getStringExtra when the bundle lookup gave nothing.
		if (TextUtils.isEmpty(bagId)) {
			bagId = getIntent().getStringExtra(CouponData.BAG_ID);
		}

		// 检查bagId是否为空，如果为空弹出提示
		if (TextUtils.isEmpty(bagId)) {
			new MessageToast(this, "找不到id", Toast.LENGTH_SHORT);
			// The return is needed because finish() does not stop onCreate, so no request is ever
			// sent without an id.
			finish();
			return;
		}

		loadCouponBag(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The mask is shown first so that checkShareState's TRUE path, which reloads the bag,
		// keeps it visible until the load completes.
		if (App.userManager.consumeCouponBagCanBeGet()) {
			loadingView.setVisibility(View.VISIBLE);
			checkShareState();
		}
	}

	@Override
	public void finish() {
		// A result is set only when granted is true and the launch had extras; the exit animation
		// is applied after super.finish().
		if (granted) {
			if (intentExtras != null) {
				Intent intent = new Intent();
				intent.putExtras(intentExtras);
				setResult(RESULT_OK, intent);
			}
		}
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录成功后重新加载
		if (resultCode == RESULT_OK && requestCode == 32) {
			loadCouponBag(false);
			granted = true;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads with force true, so only the swipe spinner shows.
		loadCouponBag(true);
	}

	@Override
	public void onRequestStart() {
		// The mask shown here stays until onData or onFailure hides it.
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public Object extractData(ResponseInfo<String> responseInfo) {
		return null;
	}

	@Override
	public void onData(Object data) {
		// TRUE marks granted and reloads the bag; FALSE hides the mask and shows a redeem-failed
		// message.
		Boolean isSuccee = (Boolean) data;
		if (isSuccee) {
			granted = true;
			loadCouponBag(false);
		} else {
			loadingView.setVisibility(View.GONE);
			new MessageToast(this, "领取失败", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onFailure(HttpException response, String error) {
		// The mask is always hidden, but a message built from error is created only when response
		// is null.
		loadingView.setVisibility(View.GONE);
		if (response == null) {
			new MessageToast(this, error, Toast.LENGTH_SHORT);
		}
	}
}
