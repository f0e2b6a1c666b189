/*
 * Runs an on-site bill payment screen, where the user enters an amount and a mobile number and
 * creates an order to pay a supplier. Purchase data comes from the "datas" intent extra, or from a
 * supplier lookup keyed by the uid extra. bindBuyData stores the discount type, threshold, cut and
 * rate in fields that InputWatcher reads to work out the discount and the final bill on every
 * amount edit. The watchers also set amountValid and mobileValid, which gate the pay button.
 * submitOrder hands off to DeyiUtils.createOrder, whose callbacks (onData, onFinish,
 * onNotLoggedIn) hide the spinner, and onData opens PaymentActivity.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.data.OrderUniqieData;
import com.mivara.deyijia.data.out.DataBuy;
import com.mivara.deyijia.data.out.DataPay;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.widget.StateButton;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class SceneBillActivity extends BaseActivity implements View.OnClickListener, DeyiUtils.RequestCallback {

	/**
	 * Intent extra key for the supplier id; it is read only when no "datas" extra is present, and
	 * is then posted as "id" to the supplier lookup.
	 */
	public static final String UID_EXTRA = "uid";
	private TextView tv_tltle;
	private ImageButton btn_back;
	private TextView tv_shopname;
	private TextView full_text;
	private TextView tv_price, tv_price_bill;
	private TextView full_subtract_tag; // 优惠、折扣标签
	private StateButton btn_pay;
	private TextView tv_edit_hint;
	private LinearLayout layout_favorable;
	/**
	 * discountType holds "0" (no discount), "1" (full amount then cut) or "2" (ratio), as branched
	 * on in bindBuyData and InputWatcher.
	 */
	private String supplierName, supplierId, discountType;
	private String grouponId;
	/**
	 * fullAmount is the bill threshold and fullCut the amount subtracted once the bill reaches it;
	 * both stay 0 unless the discount type is "1".
	 */
	private float fullAmount, fullCut;
	/**
	 * Multiplier applied to the entered amount, derived as 1 - ratio/100; a ratio of 20 gives 0.8.
	 */
	private float discountRate;
	private String userId;// 店铺ID，未传递DataBuy时需要根据id获取一次

	private EditText et_money, et_remark, et_moblie;
	private TextView tv_mobile;
	private String mobile, money;
	/**
	 * Set by the two InputWatchers; the pay button is enabled only while both are true.
	 */
	private boolean mobileValid, amountValid;
	private View v_progress;
	private DataBuy buyData;

	/**
	 * Select which branch of InputWatcher.afterTextChanged handles a field.
	 */
	private static final int FIELD_AMOUNT = 0;
	private static final int FIELD_MOBILE = 1;
	private TextView tv_sjje;
	private TextView tv_remark;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.activity_spot_bill);
		// Views must be bound before loadBuyData, because bindBuyData writes to them straight away
		// when the extra is present.
		initViews();
		loadBuyData();
	}

	/**
	 * 加载订单确认数据
	 *
	 */
	private void loadBuyData() {
		// The serialized extra wins; the network fetch runs only without it, and with neither the
		// screen stays open behind a toast.
		buyData = (DataBuy) getIntent().getSerializableExtra("datas");
		userId = getIntent().getStringExtra(UID_EXTRA);
		if (buyData != null) {
			bindBuyData();
		} else {
			if (userId != null) {
				fetchBuyData();
			} else {
				new MessageToast(SceneBillActivity.this, "数据找不到", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login is required only when neither a uid nor a user id is set; a non-OK result from
		// this request makes onActivityResult close the screen.
		if (!App.userManager.hasUid() && !App.userManager.isUserIdSet()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
			startActivityForResult(intent, 0x20);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	private void initViews() {
		tv_tltle = ((TextView) findViewById(R.id.title));
		btn_back = ((ImageButton) findViewById(R.id.back_img));
		tv_shopname = ((TextView) findViewById(R.id.shop_name));
		v_progress = findViewById(R.id.waiting);
		full_text = ((TextView) findViewById(R.id.full_text));
		tv_price = ((TextView) findViewById(R.id.price));
		tv_sjje = ((TextView) findViewById(R.id.sjje));
		tv_price_bill = ((TextView) findViewById(R.id.price_bill));
		full_subtract_tag = ((TextView) findViewById(R.id.full_subtract_tag));
		tv_remark = ((TextView) findViewById(R.id.tv_remark));
		tv_edit_hint = ((TextView) findViewById(R.id.edit_hint));
		btn_pay = ((StateButton) findViewById(R.id.btn_pay));
		layout_favorable = ((LinearLayout) findViewById(R.id.layout_favorable));
		et_money = ((EditText) findViewById(R.id.money));
		et_remark=((EditText) findViewById(R.id.et_remark));

		et_moblie = ((EditText) findViewById(R.id.et_moblie));
		tv_mobile = ((TextView) findViewById(R.id.tv_mobile));
		ViewUtils.setSecondaryTypeface(tv_tltle, et_money, tv_edit_hint, full_text, tv_price, tv_sjje, tv_price, btn_pay, tv_price_bill,
				full_subtract_tag, tv_remark, tv_mobile);
		tv_tltle.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		tv_tltle.setText("买单");
		btn_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		// Stays disabled until updatePayButton sees both a valid amount and a valid mobile.
		btn_pay.setEnabled(false);
		// 输入价格变化检测
		TextWatcher watcherMoney = new InputWatcher(FIELD_AMOUNT, et_money);
		et_money.addTextChangedListener(watcherMoney);
		// 输入手机号变化检测
		TextWatcher watcherMobile = new InputWatcher(FIELD_MOBILE, et_moblie);
		et_moblie.addTextChangedListener(watcherMobile);
	}


	/**
	 * One instance per field, with mode choosing amount pricing or mobile length checking; both
	 * share the outer validity flags.
	 */
	private class InputWatcher implements TextWatcher{
		/**
		 * Selection end of the edited field; prices are recomputed only when it is non-zero.
		 */
		private int cursor;
		private int mode = FIELD_AMOUNT; // 0 输入是价格输入框
		private EditText target;

		public InputWatcher(int mode, EditText target) {
			this.mode = mode;
			this.target = target;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (mode) {
				case FIELD_AMOUNT:
					// Clearing the amount resets both price views to "0", marks the amount invalid
					// and restores the left-aligned field with its hint.
					if (TextUtils.isEmpty(s)) {
						amountValid = false;
						tv_price.setText("0");
						tv_price_bill.setText("0");
						et_money.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						tv_edit_hint.setVisibility(View.VISIBLE);
					} else {
						// The hint is visible only on the first non-empty edit, so this hides it
						// and centers the text once.
						if (tv_edit_hint.isShown()) {
							amountValid = true;
							tv_edit_hint.setVisibility(View.GONE);
							et_money.setGravity(Gravity.CENTER);
						} else {
							amountValid = true;
						}
						// 自动补0
						if (s.charAt(0) == '.') {
							// Inserting into the Editable notifies this watcher again, so a nested
							// call prices "0." before the outer call continues.
							s.insert(0, "0");
						}
						String temp = AppUtil.formatNumberString(s.toString());
						double sour = Double.parseDouble(temp);
						cursor = target.getSelectionEnd();
						if (cursor != 0) {
							// The watcher is detached while the price views are updated, and
							// re-attached below.
							target.removeTextChangedListener(this);
							// discountType is still null until bindBuyData runs, so the literal
							// is compared against it.
							if ("2".equals(discountType)) {
								if (discountRate > 0) {
									// With a rate of 0.8 and an entry of 100, mNew is 80: tv_price
									// gets the formatted -20 and the bill gets the formatted 80.
									double mNew = sour * discountRate;
									tv_price.setText(AppUtil.formatDecimal(mNew - sour));
									tv_price_bill.setText(AppUtil.formatDecimal(mNew));
								} else {
									tv_price.setText("0");
									tv_price_bill.setText(String.valueOf(sour));
								}
							} else if ("1".equals(discountType)) {
								if (fullAmount > 0 && fullCut > 0) {
									// With a threshold of 100 and a cut of 20, an entry of 150
									// shows "-20" and a bill of 130, while an entry of 90 shows
									// "0" and a bill of "90.0" from String.valueOf.
									if ((sour - fullAmount) >= 0) {
										double bill_price = sour - fullCut;
										tv_price.setText("-" + AppUtil.formatFloatSafe(fullCut));
										tv_price_bill.setText(AppUtil.formatDecimal(bill_price));
									} else {
										tv_price.setText("0");
										tv_price_bill.setText(String.valueOf(sour));
									}
								} else {
									tv_price.setText("0");
									tv_price_bill.setText(String.valueOf(sour));
								}
							} else {
								// With no discount, or before the data is bound, only the bill is
								// updated and tv_price keeps its previous text.
								tv_price_bill.setText(String.valueOf(sour));
							}
						}
						target.addTextChangedListener(this);
					}break;
				case FIELD_MOBILE:
					// Only length is checked here, and 11 or more characters counts as valid; the
					// number's format is validated by ValidationUtils on click.
					if (s.length() < 11 || TextUtils.isEmpty(s)) {
						mobileValid = false;
					} else {
						mobileValid = true;
					}
					break;
			}
			// Runs after every edit of either field, so the button tracks both flags together.
			updatePayButton();

		}

		/**
		 * Changes the enabled state only when it differs from the wanted one.
		 */
		private void updatePayButton() {
			if (mobileValid && amountValid) {
				if (!btn_pay.isEnabled()) {
					btn_pay.setEnabled(true);
				}
			} else {
				if (btn_pay.isEnabled()) {
					btn_pay.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Copies the purchase data into fields that InputWatcher and submitOrder use, and sets the
	 * discount tag label according to the type.
	 */
	private void bindBuyData() {
		if (buyData != null) {
			grouponId = buyData.getGroupon_id();
			supplierName = buyData.getSupplier_name();
			supplierId = buyData.getSupplier_id();
			discountType = buyData.getDiscount_type();
			// 优惠券名
			full_text.setText(buyData.getDiscount_name());
			if (discountType.equals("1")) {
				fullAmount = buyData.getFull_amount();
				fullCut = buyData.getFull_cut();
				full_subtract_tag.setText("优惠");
			} else if (discountType.equals("2")) {
				// A ratio of 30 gives a rate of 0.7, meaning the user pays 70% of the entered
				// amount.
				discountRate = 1.0f - (buyData.getDiscount_ratio() / 100.0f);
				full_subtract_tag.setText("折扣");
			} else if (discountType.equals("0")) {
				// Type "0" hides the discount row entirely.
				layout_favorable.setVisibility(View.GONE);
			}
			// Builds grey/orange/grey HTML around the supplier name for the heading line.
			String temp = "<font color='#646464'>" + "您准备向" + "</font><font color='#FF7864'>" + supplierName
					+ "</font>" + "<font color='#646464'>支付" + "</font>";
			tv_shopname.setText(Html.fromHtml(temp));
			ViewUtils.setSecondaryTypeface(tv_shopname);

		} else {
			// With no data the screen closes; the spinner is still hidden below in both cases.
			finish();
		}
		v_progress.setVisibility(View.GONE);
	}

	private void setAmountHint() {
		SpannableString ss = new SpannableString("请输入付款金额");
		// The second argument makes 17 a dip value, applied across the whole hint text.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(17, true);
		ss.setSpan(ass, 0, ss.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_money.setHint(new SpannedString(ss));
	}

	/**
	 * 提交订单
	 *
	 */
	private void submitOrder() {
		// Stays visible until a DeyiUtils callback (onFinish, onData or onNotLoggedIn) hides it.
		v_progress.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		// uid and union_id are each sent only when set, so a request can carry either one or both.
		if (App.userManager.hasUid()) {
			params.addBodyParameter("uid", App.userManager.getUid());
		}

		if (App.userManager.isUserIdSet()) {
			params.addBodyParameter("union_id", App.userManager.getUnionId());
		}

		// unit_price is the raw entry, while discount_after below is the bill text InputWatcher
		// computed.
		params.addBodyParameter("unit_price", et_money.getText().toString());
		params.addBodyParameter("buy_count", buyData.getBuy_countString());
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("supplier_id", supplierId);
		params.addBodyParameter("order_type", buyData.getOrder_type());
		params.addBodyParameter("groupon_id", grouponId);
		params.addBodyParameter("discount_after", tv_price_bill.getText().toString());// 实际付款价格
		params.addBodyParameter("remark",et_remark.getText().toString());// 现场买单备注
		params.addBodyParameter("version", "2");// 版本号

		// This activity is passed as the RequestCallback, so the results arrive in onNotLoggedIn,
		// onFinish and onData.
		DeyiUtils.createOrder(this, this, params);
	}

	private void fetchBuyData() {
		// Filled inside parseResponse and handed on to onResult as its return value.
		DataBuy localBuyData = new DataBuy();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userId);
		BaseApplication.httpUtils.send(SceneBillActivity.this, HttpRequest.HttpMethod.POST,
				"https://mall.example/apiv1/mall-suppliers/read",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException aResponse, String aMsg) {
						String errorMessage;
						// A null message or one naming an unknown host or a timeout is treated as
						// a connection failure; otherwise the error body is parsed as ErrorData,
						// falling back to a JSON error string.
						if (aMsg != null && !aMsg.contains("java.net.UnknownHostException")
								&& !aMsg.contains("timed out")) {
							Gson gson = new Gson();
							Type type = new TypeToken<ErrorData>() {
							}.getType();
							try {
								ErrorData errorData = gson.fromJson(aResponse.getResult(), type);
								errorMessage = errorData.error.getMessage();
							} catch (Exception e) {
								errorMessage = getResources().getString(R.string.failed_service_json_error);
								e.printStackTrace();
							}
						} else {
							errorMessage = getResources().getString(R.string.failed_service_connect);
						}
						new MessageToast(SceneBillActivity.this, errorMessage, Toast.LENGTH_SHORT);
					}

					@Override
					public Object parseResponse(ResponseInfo<String> aResult) {
						Type type = new TypeToken<GoodsMerchantDetailData>() {
						}.getType();
						try {
							GoodsMerchantDetailData goods = DataUtil.fromJson(aResult.result, type);
							if (goods != null) {
								DiscountGoods coupon = goods.getDiscount();
								localBuyData.setSupplier_name(goods.getSupplier_name());// 商家名
								// A non-empty cate_id marks a coupon, and that id becomes the
								// discount type ("1" or "2" in bindBuyData); without one the
								// supplier's own id is used with type "0".
								if (!TextUtils.isEmpty(coupon.getCate_id())) {// 优惠券
									localBuyData.setSupplier_id(coupon.getSupplier_id());// 优惠券对应商家ID
									localBuyData.setBuy_count(1);
									localBuyData.setDiscount_name(coupon.getTitle());// 优惠券名称
									localBuyData.setDiscount_type(coupon.getCate_id());// 优惠券类型
									localBuyData.setFull_amount(coupon.getFull_amount());
									localBuyData.setDiscount_ratio(coupon.getDiscount_ratio());
									localBuyData.setFull_cut(coupon.getFull_cut());
									localBuyData.setGroupon_id(coupon.getSupplier_id());
								} else {// 无优惠券，商家
									localBuyData.setSupplier_id(goods.getId());// 商家本身ID
									localBuyData.setDiscount_type("0");
									localBuyData.setBuy_count(1);
								}
								// Both branches create order type "4".
								localBuyData.setOrder_type("4");// 订单类型
								return localBuyData;
							}
						} catch (Exception aE) {
							aE.printStackTrace();
						}
						return null;
					}

					@Override
					public void onResult(Object aResult) {
						// A null result from parseResponse ends in the JSON error toast instead of
						// binding.
						if (aResult != null) {
							buyData = (DataBuy) aResult;
							bindBuyData();
						} else {
							String errorMessage = getResources().getString(R.string.failed_service_json_error);
							new MessageToast(SceneBillActivity.this, errorMessage, Toast.LENGTH_SHORT);
						}
					}
				});
	}

	@Override
	public void onNotLoggedIn() {
		v_progress.setVisibility(View.GONE);
	}

	@Override
	public void onFinish() {
		v_progress.setVisibility(View.GONE);
	}

	@Override
	public void onData(Object aResult) {
		v_progress.setVisibility(View.GONE);
		if (aResult != null) {
			OrderUniqieData orderUniqueData = (OrderUniqieData) aResult;
			// 目标界面已经存在则不跳入支付界面
			if (!ActivityStack.getInstance().containsActivity(PaymentActivity.class)) {
				Intent intent = new Intent(SceneBillActivity.this, PaymentActivity.class);
				DataPay payData = DataPay.newActiveOrScenePay(orderUniqueData.getOrder_uniqid(),
						tv_price_bill.getText().toString(), orderUniqueData.getId(), grouponId, buyData.getOrder_type());
				intent.putExtra("pay_data", payData);
				startActivity(intent);

				finish();
				// Called after finish(), so this slide-in replaces the exit animation that
				// finish() set.
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		}
	}

	/**
	 * 退出时动画
	 */
	@Override
	public void finish() {
		// Every close, including back and the error paths, uses the slide-out animation.
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// The request code is not checked, so any non-OK result closes this screen.
		if (aResultCode != RESULT_OK) {
			new MessageToast(SceneBillActivity.this, "取消操作", Toast.LENGTH_SHORT);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		money = et_money.getText().toString();
		switch (v.getId()) {
			case R.id.btn_pay:
				/**
				 * 点击付款按钮
				 */
				mobile = et_moblie.getText().toString().trim();
				// checkPhone returns null for a valid number and an error message otherwise.
				String phoneError =ValidationUtils.checkPhone(this, mobile);
				// The empty amount is reported before any phone error, and either one stops
				// submission.
				if(TextUtils.isEmpty(et_money.getText())){
					new MessageToast(SceneBillActivity.this, "价格不能为空", Toast.LENGTH_SHORT);
				     return;
				}else if(null!=phoneError){
					new MessageToast(SceneBillActivity.this,phoneError, Toast.LENGTH_SHORT);
				     return;
				}
				submitOrder();
				break;
			case R.id.back_img:
				finish();
				break;
			default:
				break;
		}
	}

}
