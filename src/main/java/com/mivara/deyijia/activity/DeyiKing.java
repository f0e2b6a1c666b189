/*
 * Shows the user's balance and links to the fund detail, payment-password and recharge screens. On
 * each resume it either fetches user data from the server, when
 * `App.userManager.consumeAccountRefresh()` returns true, or shows the cached `UserData` and
 * refetches only if that copy is older than 12 hours. A fetch parses `UserData` in
 * `parseResponse`, copies several of its fields into `App.userManager`, caches the object under
 * the request URL with a time tag, and hands a formatted money string to `onResult`. The
 * `userData` field filled by either path decides what the recharge button does, and `isRequesting`
 * keeps the set-password dialog from opening twice.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DialogUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class DeyiKing extends BaseActivity implements View.OnClickListener {


	private TextView titleView;
	private ImageView backButton;
	private TextView myMoneyTitle;
	private TextView moneyNum;
	private TextView incomeDetail;
	private Button rechargeButton;
	private View loadingView;
	private TextView paymentPsw;
	/**
	 * Filled either by `parseResponse` or by `showCachedUser`; it stays null until one of them
	 * succeeds, and while it is null the recharge button does nothing.
	 */
	private UserData userData;// 用户数据
	/**
	 * Set when the set-payment-password dialog is shown and cleared in `onResume` and `finish`, so
	 * the dialog opens at most once per visit to this screen.
	 */
	boolean isRequesting = false;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.title_button);
		titleView = (TextView) findViewById(R.id.title);
		loadingView = findViewById(R.id.loading);
		// Hidden at start; `loadUserInfo` shows it and its callbacks hide it again.
		loadingView.setVisibility(View.GONE);
		titleView.setText("优家金");
		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		myMoneyTitle = (TextView) findViewById(R.id.my_money_title);
		moneyNum = (TextView) findViewById(R.id.my_money_num);
		incomeDetail = (TextView) findViewById(R.id.income_detail);
		paymentPsw = (TextView) findViewById(R.id.payment_psw);
		rechargeButton = (Button) findViewById(R.id.recharge_confirm);
		ViewUtils.setSecondaryTypeface(titleView, myMoneyTitle, moneyNum, incomeDetail, paymentPsw, rechargeButton);
		backButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		incomeDetail.setOnClickListener(this);
		paymentPsw.setOnClickListener(this);
	}

	/**
	 * 获取用户信息数据
	 */
	private void loadUserInfo() {
		// Stays visible until onFailure or onResult hides it, so every outcome of the request must reach one of
		// them.
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.userManager.getUid());
		BaseApplication.httpUtils.send(DeyiKing.this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/roleuser/read", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException response, String content) {
				loadingView.setVisibility(View.GONE);
				// A null `content`, an unknown host or a timeout is treated as a connection
				// problem and gets the short connect-failure toast. Any other failure body is
				// parsed as `ErrorData` so the server's own message can be shown.
				if (content != null && !content.contains("java.net.UnknownHostException") && !content.contains("timed out")) {
					Gson parser = new Gson();
					Type type = new TypeToken<ErrorData>() {
					}.getType();
					try {
						ErrorData errorJson = parser.fromJson(response.getResult(), type);
						new MessageToast(DeyiKing.this, errorJson.error.getMessage(), Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("login err--" + response.getResult());
						// Reached when the error body is not valid `ErrorData` JSON, or has no
						// `error` part, so the user still sees a generic message.
						new MessageToast(DeyiKing.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
					}
				} else {
					new MessageToast(DeyiKing.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onResult(Object result) {
				loadingView.setVisibility(View.GONE);
				// `result` is the string returned by `parseResponse`, for example "￥12.50", or
				// "￥0.00" when parsing failed.
				moneyNum.setText((String) result);
			}

			@Override
			public Object parseResponse(ResponseInfo<String> mResponse) {
				Type type = new TypeToken<UserData>() {
				}.getType();
				try {
					userData = DataUtil.fromJson(mResponse.result, type);
					if (userData != null) {
						App.userManager.setUnionId(userData.getUnion_id());

						// Stamps the fetch time with `elapsedRealtime` before caching, so
						// `showCachedUser` can later judge the age of this copy.
						userData.setTimeTag(SystemClock.elapsedRealtime());
						// 保存登录用户阶段名称为null.
						String stageName = App.userManager.getOrderProgress();
						// Writes the order stage name only when no value is stored yet; an
						// existing stage is left unchanged.
						if (TextUtils.isEmpty(stageName) && !stageName.equals("已竣工")) {
							App.userManager.setOrderProgress(AppUtil.getStageName(userData.getOrder_progress()));
						}

						// 保存分阶段名称为null.
						String stageNameWork = App.userManager.getDeployProgress();
						if (TextUtils.isEmpty(stageNameWork) && !stageNameWork.equals("已竣工")) {
							App.userManager.setDeployProgress(userData.getDeploy_progress());
						}

						// 保存设计交房阶段
						String design_progress_id = userData.getDesign_progress_id();
						// A design progress id that is empty, "0" or "4" clears the stored design
						// stage. Any other id, such as "2", stores the text from
						// `getDesign_progress`.
						if (TextUtils.isEmpty(design_progress_id) || design_progress_id.equals("0") || design_progress_id.equals("4")) {
							App.userManager.setDesignProgress("");
						} else {
							App.userManager.setDesignProgress(userData.getDesign_progress());
						}

						App.userManager.setUsergroupId(userData.getUsergroup_id());

						// Cached under the same URL key and `UserData` type that `showCachedUser`
						// reads back.
						App.userManager.setObject("https://app.example/apiv1/roleuser/read", userData, type);

						return "￥" + userData.getMoney();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new MessageToast(DeyiKing.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
				}
				// Fallback when `fromJson` yields null or any step above throws; the balance then
				// reads zero.
				return "￥0.00";
			}
		});
	}

	/**
	 * 获取缓存的用户信息
	 */
	private void showCachedUser() {
		Type type = new TypeToken<UserData>() {
		}.getType();
		// The cached copy is read back with the same key and type that `parseResponse` used to
		// store it.
		userData = (UserData) App.userManager.getObject("https://app.example/apiv1/roleuser/read", type);
		boolean mIsCache = userData != null;
		if (mIsCache) {
			moneyNum.setText("￥" + userData.getMoney());
			// A cache stamped less than 12 hours ago is shown as is. For example, a copy from 13
			// hours ago is shown first and then replaced by a fresh fetch.
			if (!DateUtils.isOlderThanHours(userData.getTimeTag(), 12)) {
				loadingView.setVisibility(View.GONE);
			} else {
				loadUserInfo();
			}
		} else {
			loadUserInfo();
		}
	}

	@Override
	public void finish() {
		super.finish();
		isRequesting = false;
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button:
			finish();
			break;
		case R.id.income_detail:// 收支明细
			// The screen is skipped if an instance is already in the activity stack, so repeated
			// taps do not stack copies; the same check guards the other two screens below.
			if (!ActivityStack.getInstance().containsActivity(FundActivity.class)) {
				Intent intent = new Intent(DeyiKing.this, FundActivity.class);
				startActivity(intent);
				// 加入一个平滑转动画
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;
		case R.id.payment_psw:// 设置支付密码
			if (!ActivityStack.getInstance().containsActivity(PayPswSettingActivity.class)) {
				Intent intent = new Intent(DeyiKing.this, PayPswSettingActivity.class);
				startActivity(intent);
				// 加入一个平滑转动画
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}

			break;
		case R.id.recharge_confirm:// 充钱
			// Recharge needs loaded user data with a non-empty payhash; otherwise the tap is
			// ignored. A payhash of "0" leads to the set-payment-password dialog instead of the
			// recharge screen.
			if (userData != null && !TextUtils.isEmpty(userData.getPayhash())) {
				if (!userData.getPayhash().equals("0")) {
					if (!ActivityStack.getInstance().containsActivity(ReChargeFirstActivity.class)) {
						Intent intent = new Intent(DeyiKing.this, ReChargeFirstActivity.class);
						startActivity(intent);
						// 加入一个平滑转动画
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
					}
				} else {
					// Ignores taps while the dialog from an earlier tap is still counted as open.
					if (isRequesting)
						return;
					isRequesting = true;
					DialogUtils.showSetPaymentPasswordDialog(DeyiKing.this);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_main);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRequesting = false;
		// A true result forces a server fetch and skips the cache; otherwise the cached copy is
		// used when it is recent enough.
		if (App.userManager.consumeAccountRefresh()) {
			loadUserInfo();
		} else {
			showCachedUser();
		}
	}

}
