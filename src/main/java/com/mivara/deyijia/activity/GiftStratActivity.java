/*
 * Collects a receiver's name, phone and address to request a gift, after prefilling the form from
 * the server. On creation a chain of requests runs: the inquiry list fills a summary line, then
 * the order list fills the contract-number field, then a device-info lookup prefills the receiver
 * fields or falls back to locally saved data. Each tap copies the trimmed field text into fields.
 * On apply, those values are validated, device info is fetched if not yet cached, the receiver
 * details are uploaded into it, and only after that upload succeeds is the gift intention posted.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.InquiresData;
import com.mivara.deyijia.data.PracticalFunctionData;
import com.mivara.deyijia.data.ProjectData;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 礼品申请页面
 */
public class GiftStratActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Cached device record, set by fillDeviceInfo or by the lookup in submitApplication and
	 * overwritten with the receiver details in updateDeviceInfo; when null at submit time it is
	 * fetched first.
	 */
	private UserDeviceInfo deviceInfo;
	/**
	 * This and the next three fields are snapshots of the trimmed form fields, taken at the start
	 * of every onClick; the submit path reads these rather than the EditTexts.
	 */
	private String receiverName;
	private String receiverPhone;
	private String receiverAddress;
	private String contractNumber;
	private String extraText;

	private View loadingView;
	private View errorView;
	private Button retryButton;
	private TextView titleText;
	private ImageButton backButton;
	private RelativeLayout nameLayout;
	private RelativeLayout phoneNumberLayout;
	private RelativeLayout qqLayout;
	private RelativeLayout districtLayout;
	private RelativeLayout timeLayout;
	private RelativeLayout bottomLayout;
	private RelativeLayout priceLayout;
	private RelativeLayout contractNumberLayout;
	private LinearLayout presentLayout;
	private LinearLayout repeatedHintsLayout;
	private EditText nameEditText;
	private EditText qqEditText;
	private EditText districtEditText;
	private EditText phoneNumberEditText;
	private EditText priceEditText;
	private EditText contractNumberEditText;
	private CheckBox timeTypeCheckBox;
	private TextView tenPublicText;
	private TextView guaranteeText;
	private TextView nameText;
	private TextView phoneNumberText;
	private TextView qqText;
	private TextView districtText;
	private TextView timeText;
	private TextView noticeText;
	private TextView presentText;
	private TextView noticeTop;
	private TextView noticeOne;
	private TextView noticeTwo;
	private TextView noticeThree;
	private TextView priceText;
	private TextView priceRightText;
	private TextView contractNumberText;
	private TextView repeatedHintsText;
	private Button applyNowButton;

	/**
	 * Binds every view, applies the secondary typeface and turns the layout into the gift form by
	 * hiding unused rows and relabelling the rest for a receiver; must run after setContentView
	 * and before any request callback writes into these views.
	 */
	private void initViews() {
		titleText = (TextView)findViewById(R.id.title);
		backButton = (ImageButton)findViewById(R.id.back);
		nameLayout = (RelativeLayout)findViewById(R.id.name_layout);
		phoneNumberLayout = (RelativeLayout)findViewById(R.id.phone_number_layout);
		qqLayout = (RelativeLayout)findViewById(R.id.qq_layout);
		districtLayout = (RelativeLayout)findViewById(R.id.district_layout);
		timeLayout = (RelativeLayout)findViewById(R.id.time_layout);
		bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
		priceLayout = (RelativeLayout)findViewById(R.id.price_layout);
		contractNumberLayout = (RelativeLayout)findViewById(R.id.contract_number_layout);
		presentLayout = (LinearLayout)findViewById(R.id.present_layout);
		repeatedHintsLayout = (LinearLayout)findViewById(R.id.repeated_hints_layout);
		nameEditText = (EditText)findViewById(R.id.name_et);
		qqEditText = (EditText)findViewById(R.id.qq_et);
		districtEditText = (EditText)findViewById(R.id.district_et);
		phoneNumberEditText = (EditText)findViewById(R.id.phone_number_et);
		priceEditText = (EditText)findViewById(R.id.price_et);
		contractNumberEditText = (EditText)findViewById(R.id.contract_number_et);
		timeTypeCheckBox = (CheckBox)findViewById(R.id.time_type_cb);
		tenPublicText = (TextView)findViewById(R.id.ten_public_text);
		guaranteeText = (TextView)findViewById(R.id.guarantee_text);
		nameText = (TextView)findViewById(R.id.name_text);
		phoneNumberText = (TextView)findViewById(R.id.phone_number_text);
		qqText = (TextView)findViewById(R.id.qq_text);
		districtText = (TextView)findViewById(R.id.district_text);
		timeText = (TextView)findViewById(R.id.time_text);
		noticeText = (TextView)findViewById(R.id.notice_text);
		presentText = (TextView)findViewById(R.id.present_text);
		noticeTop = (TextView)findViewById(R.id.notice_top);
		noticeOne = (TextView)findViewById(R.id.notice_one);
		noticeTwo = (TextView)findViewById(R.id.notice_two);
		noticeThree = (TextView)findViewById(R.id.notice_three);
		priceText = (TextView)findViewById(R.id.price_text);
		priceRightText = (TextView)findViewById(R.id.price_right_text);
		contractNumberText = (TextView)findViewById(R.id.contract_number_text);
		repeatedHintsText = (TextView)findViewById(R.id.repeated_hints_text);
		applyNowButton = (Button)findViewById(R.id.apply_now_btn);
		loadingView = this.findViewById(R.id.loading);
		errorView = findViewById(R.id.error);
		retryButton = (Button)findViewById(R.id.retry_btn);

		ViewUtils.setSecondaryTypeface(new TextView[]{titleText, applyNowButton, timeTypeCheckBox, nameEditText, phoneNumberEditText,
				qqEditText, districtEditText, guaranteeText, nameText, priceText, phoneNumberText, qqText, districtText,
				timeText, noticeText, presentText, noticeOne, noticeThree, noticeTop, noticeTwo, priceRightText, priceEditText,
				contractNumberEditText, contractNumberText, repeatedHintsText});

		// Rows the gift form does not collect are hidden, and the contract-number row is shown so
		// loadOrderList has somewhere to write the order id.
		qqLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		timeLayout.setVisibility(View.GONE);
		contractNumberLayout.setVisibility(View.VISIBLE);
		repeatedHintsLayout.setVisibility(View.VISIBLE);

		//设置标题
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("申请礼品");

		contractNumberText.setText("安居宝合同号");
		nameText.setText("收件人姓名");
		phoneNumberText.setText("收件人电话");
		districtText.setText("收件人地址");
		tenPublicText.setText(R.string.ten_gift_content);
		tenPublicText.setTextColor(getResources().getColor(R.color.red4));
		applyNowButton.setBackgroundResource(R.drawable.apply_now_gift_btn_bg);
		// The activity is the single click listener for back, apply and retry; onClick dispatches
		// on the view id.
		applyNowButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}

	/**
	 * Posts the user id and the receiver snapshot to the gift-intention create endpoint. It is
	 * reached only through the handler started in updateDeviceInfo, after the device upload
	 * succeeded. The body is parsed into an Integer array and success means its first element is
	 * positive, so [12] shows a success toast and closes the screen while [0] shows a failure
	 * toast and leaves the form open.
	 */
	private void submitGiftIntention() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_uid", App.userManager.getUid());
		params.addBodyParameter("realname", receiverName);
		params.addBodyParameter("mobile", receiverPhone);
		params.addBodyParameter("delivery_address", receiverAddress);

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
				"https://api.renovation.example/apiv1/gift-intention/create", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException httpResponse, String str) {
						loadingView.setVisibility(View.GONE);
						// A null message, an unknown-host error or a timeout is reported as a
						// connection failure; any other failure is expected to carry an ErrorData
						// JSON body whose message is shown.
						if (str == null
								|| str.contains("java.net.UnknownHostException")
								|| str.contains("timed out")) {
							new MessageToast(
								GiftStratActivity.this,
								getResources().getString(
									R.string.failed_service_connect),
								Toast.LENGTH_LONG);
						} else {
							Gson gson = new Gson();
							Type type = new TypeToken<ErrorData>() {}.getType();
							// A body that is not valid ErrorData JSON, or lacks the error object,
							// throws here and falls through to the generic parse-error toast.
							try {
								ErrorData errorData = gson.fromJson(
										httpResponse.getResult(), type);
								new MessageToast(GiftStratActivity.this,
										errorData.error.getMessage(),
										Toast.LENGTH_LONG);
							} catch (Exception e) {
								e.printStackTrace();
								new MessageToast(
									GiftStratActivity.this,
									getResources().getString(
										R.string.failed_service_json_error),
									Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						// Malformed JSON yields null, which onResult accepts without any toast,
						// only hiding the loading view.
						Type type = new TypeToken<Integer[]>() {}.getType();
						Integer[] result = null;
						try {
							result = (Integer[])DataUtil.fromJson(response.result,
									type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					public void onResult(Object result) {
						loadingView.setVisibility(View.GONE);
						if (result != null) {
							Integer[] resultArray = (Integer[])result;
							if (resultArray[0] > 0) {
								new MessageToast(
									GiftStratActivity.this,
									getResources().getString(
										R.string.apply_for_success),
									Toast.LENGTH_LONG);
								finish();
							} else {
								new MessageToast(
									GiftStratActivity.this,
									getResources().getString(
										R.string.apply_for_failed),
									Toast.LENGTH_LONG);
							}

						}
					}
				});
	}

	/**
	 * First step of the startup chain, also rerun by the retry button. It shows the loading view
	 * and fetches the inquiry list; on data it starts loadOrderList and inserts the inquiry total,
	 * wrapped in a coloured font tag, into a string resource rendered with Html.fromHtml.
	 */
	private void loadGiftIntentions() {
		loadingView.setVisibility(View.VISIBLE);

		DeyiUtils.fetchInquiries(this, "https://api.renovation.example/apiv1/gift-intention/list", new DeyiUtils.RequestCallback() {
			@Override
			public void onFinish() {
				// onFinish hides the loading view and reveals the error view carrying the retry
				// button.
				loadingView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNotLoggedIn() {

			}

			@Override
			public void onData(Object response) {
				// The order request starts before the null check, so the chain continues even when
				// no inquiry data arrived.
				loadOrderList();
				if(null != response) {
					InquiresData inquiresData = (InquiresData) response;
					guaranteeText.setText(Html.fromHtml(getString(R.string.ten_i_decorate_content,
							"<font color='#0062e7'>" + inquiresData.getTotal_nums() + "</font>")));
				}
			}
		});
	}
	
	/**
	 * Posts the user id and role id to the order list. A parsed result puts the first order's
	 * unique id plus a suffix into the contract field when the total is positive, or a placeholder
	 * otherwise. A failure shows the error view and a toast and does not go on to the device
	 * lookup.
	 */
	private void loadOrderList(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.renovation.example/apiv1/order/list", params, new RequestCallBack<String>() {

			@Override
			public Object parseResponse(ResponseInfo<String> response) {
				Type type = new TypeToken<ProjectData>() {
				}.getType();
				ProjectData result = null;
				try{
					result = (ProjectData) DataUtil.fromJson(response.result, type);
				}catch(Exception e){
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void onFailure(HttpException httpResponse, String str) {
				loadingView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				if (str == null
						|| str.contains("java.net.UnknownHostException")
						|| str.contains("timed out")) {
					new MessageToast(
						GiftStratActivity.this,
						getResources().getString(
							R.string.failed_service_connect),
						Toast.LENGTH_LONG);
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<ErrorData>() {}.getType();
					try {
						ErrorData errorData = gson.fromJson(
								httpResponse.getResult(), type);
						new MessageToast(GiftStratActivity.this,
								errorData.error.getMessage(),
								Toast.LENGTH_LONG);
					} catch (Exception e) {
						e.printStackTrace();
						new MessageToast(
							GiftStratActivity.this,
							getResources().getString(
								R.string.failed_service_json_error),
							Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onResult(Object result) {
				if (result != null) {
					ProjectData projectData = (ProjectData)result;
					if(projectData.getTotal_nums() > 0){
						// Relies on the data list being non-empty whenever total_nums is positive;
						// only the first order's id is shown.
						contractNumberEditText.setText(projectData.getData().get(0).getOrder_uniqid() + "等");
					}else{
						contractNumberEditText.setText("无");
					}
				}

				// The device lookup runs inside onResult, so it follows every order response,
				// including one that failed to parse; its failure branch falls back to the locally
				// stored receiver details.
				DeyiUtils.markPushRead(GiftStratActivity.this,
						new DeyiUtils.UserDeviceCallback() {
							@Override
							public void onRequestStart() {
							}

							@Override
							public void onData(Object result) {
								// fillDeviceInfo also caches the record, which lets a later submit
								// skip a second lookup.
								UserDeviceInfo deviceInfo = (UserDeviceInfo)result;
								fillDeviceInfo(deviceInfo);
								loadingView.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(HttpException httpResponse, String str) {
								fillFromSavedData();
								loadingView.setVisibility(View.GONE);
							}

							@Override
							public Object extractData(ResponseInfo<String> response) {
								return null;
							}

						});
			}

		});
	}

	/**
	 * Validates the snapshot, then ensures device info exists before updateDeviceInfo. When any of
	 * contract, name, phone or address is empty, at most one message is shown, for the first
	 * missing one of name, phone and address in that order. An empty contract number with the
	 * other three filled returns with no message.
	 */
	private void submitApplication() {
		loadingView.setVisibility(View.VISIBLE);

		if (TextUtils.isEmpty(contractNumber) || TextUtils.isEmpty(receiverName)
				|| TextUtils.isEmpty(receiverPhone) || TextUtils.isEmpty(receiverAddress)) {
			if (TextUtils.isEmpty(receiverName)) {
				Toast.makeText(this, getResources().getString(R.string.tos_name_content), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(receiverPhone)) {
				String error = ValidationUtils.checkPhone(GiftStratActivity.this, phoneNumberEditText.getText().toString());
				if (error != null) {
					new MessageToast(GiftStratActivity.this, error, Toast.LENGTH_SHORT);
					loadingView.setVisibility(View.GONE);
					return;
				}
			} else if (TextUtils.isEmpty(receiverAddress)) {
				Toast.makeText(this, getResources().getString(R.string.tos_district_content), Toast.LENGTH_SHORT).show();
			}
			loadingView.setVisibility(View.GONE);
			return;
		}
		// All four values are present here, so the phone format is checked before any network call
		// is made.
		String phoneError = ValidationUtils.checkPhone(GiftStratActivity.this, receiverPhone);
		if (phoneError != null) {
			new MessageToast(GiftStratActivity.this, phoneError, Toast.LENGTH_SHORT);
			loadingView.setVisibility(View.GONE);
			return;
		}

		// With no cached record, the lookup's onData stores the result and continues to
		// updateDeviceInfo; its failure shows a network toast and stops the submission.
		if (deviceInfo == null) {
			DeyiUtils.markPushRead(this, new DeyiUtils.UserDeviceCallback() {
				@Override
				public void onRequestStart() {
				}

				@Override
				public void onData(Object result) {
					deviceInfo = (UserDeviceInfo) result;
					updateDeviceInfo();
				}

				@Override
				public void onFailure(HttpException httpResponse, String str) {
					loadingView.setVisibility(View.GONE);
					new MessageToast(GiftStratActivity.this,
							getResources().getString(R.string.network_error),
							Toast.LENGTH_SHORT);
				}

				@Override
				public Object extractData(ResponseInfo<String> response) {
					return null;
				}
			});
		} else {
				updateDeviceInfo();
		}
		// Runs as soon as the asynchronous calls are started, not when they finish; the upload's
		// onRequestStart shows the loading view again.
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Stores the record even when it is null, but writes the form only for a non-null record, so a
	 * null response clears the cache and leaves the typed text in place.
	 */
	private void fillDeviceInfo(UserDeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
		if (deviceInfo != null) {
			nameEditText.setText(deviceInfo.getFormname());
			phoneNumberEditText.setText(this.deviceInfo.getPhone());
			districtEditText.setText(deviceInfo.getCommunity());
		}
	}

	/**
	 * Reads a PracticalFunctionData object stored under a fixed key through the user manager and
	 * copies its name, phone and district into the form when one exists.
	 */
	private void fillFromSavedData() {
		PracticalFunctionData data = (PracticalFunctionData) App.userManager.getObject(
				"PRACTICALFUNCTIONDATA_DATA",
				new TypeToken<PracticalFunctionData>() {
				}.getType());
		if (data != null) {
			nameEditText.setText(data.getName());
			phoneNumberEditText.setText(data.getPhone_number());
			districtEditText.setText(data.getDistrict());
		}
	}

	/**
	 * Saves the entered receiver details to the device info, then submits the gift request.
	 */
	private void updateDeviceInfo() {
		// Requires a non-null deviceInfo; both callers in submitApplication ensure that. The
		// fields are written before the upload so the uploaded record carries the entered receiver
		// details.
		deviceInfo.setFormname(receiverName);
		deviceInfo.setPhone(receiverPhone);
		deviceInfo.setCommunity(receiverAddress);
		DeyiUtils.uploadDeviceInfo(this, deviceInfo,
				new DeyiUtils.UserDeviceCallback() {
					@Override
					public void onRequestStart() {
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onData(Object result) {
						// After a successful upload the handler is given the fixed argument 3 and
						// the receiver details; its callback is what finally runs
						// submitGiftIntention.
						new DeyiUtils.PracticalFunctionHandler(GiftStratActivity.this, new DeyiUtils.VoidCallback() {
							@Override
							public void run() {
								submitGiftIntention();
							}
						}, 3, receiverName, receiverPhone, receiverAddress);
					}

					@Override
					public void onFailure(HttpException httpResponse, String str) {
						// An upload failure ends the chain here, so no gift intention is posted.
						loadingView.setVisibility(View.GONE);
						new MessageToast(GiftStratActivity.this,
								getResources().getString(R.string.network_error),
								Toast.LENGTH_SHORT);
					}

					@Override
					public Object extractData(ResponseInfo<String> response) {
						return null;
					}
				}, true, false);

	}

	/**
	 * Every exit, including the one after a successful request, slides the screen out to the
	 * right.
	 */
	@Override
	public void finish() {
		super.finish();

		this.overridePendingTransition(R.anim.no_ani,
				R.anim.slide_out_to_right);
	}

	/**
	 * All four fields are snapshotted before dispatch on every click, including back and retry, so
	 * submitApplication always sees the current text.
	 */
	@Override
	public void onClick(View view) {
		contractNumber = contractNumberEditText.getText().toString().trim();
		receiverName = nameEditText.getText().toString().trim();
		receiverPhone = phoneNumberEditText.getText().toString().trim();
		receiverAddress = districtEditText.getText().toString().trim();
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.apply_now_btn:
				submitApplication();
				break;

			case R.id.retry_btn:
				// The error view is hidden before the chain restarts from the inquiry request.
				errorView.setVisibility(View.GONE);
				loadGiftIntentions();
				break;

			default:
				break;
		}
	}

	/**
	 * Inflates the layout, binds the views and then starts the loading chain; initViews must come
	 * first because the request callbacks write into the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_public_bebefut);
		initViews();

		loadInitialData();
	}

	/**
	 * Single entry point for the startup requests, which begin with the inquiry list.
	 */
	private void loadInitialData() {
		loadGiftIntentions();
	}
}
