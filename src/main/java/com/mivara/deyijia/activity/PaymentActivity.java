/*
 * Drives one checkout screen. It asks the server which pay methods this order allows, lists them
 * with the user's balance, posts the chosen method to the order's pay URL, and hands the reply to
 * the matching payment SDK or web page. It then reports success or failure to the order's callback
 * URL. Order data arrives as a DataPay in the "pay_data" extra, and its orderType code decides
 * which ids are sent and where the user goes afterwards. The click handler, the network callbacks
 * and the result paths share the paying flag, payMethod, orderUniqid and payId, so loadPayWays
 * must fill the ids before any payment is submitted. Outcomes return through the Alipay handler
 * message, onActivityResult, onNewIntent or the balance reply, and their success and failure cases
 * go to reportPayResult, whose confirmation sets paySucceeded for finish to turn into RESULT_OK.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.PayKindAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.data.out.DataPay;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.pay.AlipayResult;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DialogUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ListViewExt;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PaymentDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class PaymentActivity extends BaseActivity implements View.OnClickListener, DialogUtils.PaymentPasswordCallback {
	/**
	 * Read in onResume. When it is true, each resume reloads the user with isReflash false, so the
	 * default pay method is chosen again against the fresh balance.
	 */
	public static boolean refreshOnResume = false;
	/**
	 * Pay method codes. The selected one is held in payMethod, sent to the server as pay_via, and
	 * compared in submitPayment to pick which payment flow handles the reply.
	 */
	public static final String PAY_UNIONPAY = "1"; // 银行支付
	public static final String PAY_ALIPAY = "2"; // 支付宝支付
	public static final String PAY_DEYIGOLD = "3"; // 余额支付
	public static final String PAY_WEIXIN = "7"; // 微信支付
	public static final String PAY_CMBPAY = "10"; // 招行支付
	
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	/**
	 * What values of PayHandler messages. The Alipay result is posted with the raw result string
	 * as obj.
	 */
	private static final int MSG_ALIPAY_RESULT = 1;
	private static final int MSG_CHECK_RESULT = 2;
	
	private Intent intent;
	private LoadingDialog loadingDialog;
	private ImageView backButton;
	private Button nextButton;
	private ListViewExt listView;
	private TextView titleView;
	private TextView wayView;
	private TextView noticeView;
	private TextView notice1View;
	/**
	 * Starts as the balance method and is replaced once loadPayWays or an item click picks a real
	 * entry.
	 */
	private String payMethod = PAY_DEYIGOLD;
	private PayKindAdapter payWayAdapter;
	private String orderType;
	private String orderUniqid;
	private String grouponId, payId;
	private String unionPayTn; // 储存银联支付唯一标识
    private PaymentDialog exitDialog;
	/**
	 * Balance as a decimal string. It stays "0" until a cached or freshly loaded user supplies it,
	 * and it is parsed with Float.valueOf when compared with amount.
	 */
	private String money = "0";
	// 待支付的金额
	private String amount;
	private DataPay payData = new DataPay();
	private View loadingView;
	/**
	 * Guards the next button against a second submit. It is set when a payment starts and cleared
	 * by every result, cancel, failure and resume path.
	 */
	private boolean paying = false;
	private IWXAPI wxApi;
	
	/**
	 * Compared case-insensitively with the "pay_result" extra returned to onActivityResult.
	 */
	private String resultSuccess = "success", resultFail = "fail",
			resultCancel = "cancel";
	/**
	 * Created with the no-argument Handler constructor while the activity is constructed, so it
	 * uses that thread's Looper and the toasts in handleMessage run there.
	 */
	private PayHandler handler = new PayHandler();
	private class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped once the weak reference to this activity has been cleared.
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.what) {
			case MSG_ALIPAY_RESULT: {
				AlipayResult alipayResult = new AlipayResult(
						(String) msg.obj);
				alipayResult.getResult();
				String resultStatus = alipayResult.getResultStatus();

				// An Alipay status of "9000" is reported as paid. "8000" only shows a
				// pending-confirmation toast, but like every other status it is reported to the
				// server as not paid.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PaymentActivity.this,
							"支付成功", Toast.LENGTH_SHORT).show();
					reportPayResult("1");
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PaymentActivity.this,
								"支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PaymentActivity.this,
								"支付失败", Toast.LENGTH_SHORT).show();
					}
					reportPayResult("0");
				}
			}
				break;
			case MSG_CHECK_RESULT: {
				Toast.makeText(PaymentActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				reportPayResult("0");
			}
				break;
			default:
				break;
			}
			// Any handled message ends the current attempt, so the button works again and the
			// stored UnionPay serial is discarded.
			paying = false;
			unionPayTn = "";
		}
	}

	/**
	 * Only assigned in submitPayment when the Alipay method is used.
	 */
	private WeakReference<Activity> activityRef;
	
	// 将 assets 中的文件复制到指定目录
	private boolean copyAssetFile(Context context, String filename, String atDir) {
		boolean flag=false;
		try {
			InputStream open = context.getAssets().open(filename);
			File file = new File(atDir, filename);
			OutputStream fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int read;
			while ((read = open.read(b)) != -1) {
				fos.write(b, 0, read);
			}
			open.close();
			fos.flush();
			fos.close();
			flag=true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Reads the user record that loadUser stores under the same key string, so this returns null
	 * until a user load has succeeded at least once.
	 */
	private UserData readCachedUser() {
		Type type = new TypeToken<UserData>() {}.getType();
		String path = "https://api.example/apiv1/roleuser/read";
		return (UserData) App.userManager.getObject(path, type);
	}

	/**
	 * A logged-in user with a cached record supplies the balance at once. Without a cache,
	 * loadUser(true) fetches it and reloads the pay ways itself. The "pay_data" extra must be read
	 * before loadPayWays, because that request needs payData's switch pay type.
	 */
	private void initData() {
		if (App.userManager.isLoggedIn()) {
			UserData mLoginResult = this.readCachedUser();
			if (mLoginResult == null) {
				this.loadUser(true);
			} else {
				this.money = mLoginResult.getMoney();
			}
		}
		this.payData = (DataPay) getIntent().getSerializableExtra("pay_data");
		this.orderType = this.payData.getOrderType();
		
		this.loadPayWays();
	}
	
	/**
	 * Must run before initData, because the user and pay-way requests show and hide loadingView as
	 * soon as they start.
	 */
	private void initViews() {
		this.backButton = (ImageView) this.findViewById(R.id.menu);
		this.titleView = (TextView) this.findViewById(R.id.title);
		this.wayView = (TextView) this.findViewById(R.id.way);
		this.nextButton = (Button) this.findViewById(R.id.next);
		this.noticeView = (TextView) this.findViewById(R.id.notice);
		this.notice1View = (TextView) this.findViewById(R.id.notice1);
		this.loadingView = this.findViewById(R.id.loading);
		this.listView = (ListViewExt) this.findViewById(R.id.listview);

		ViewUtils.setSecondaryTypeface(new TextView[]{
				this.titleView, this.wayView, this.notice1View, this.noticeView, this.nextButton
		});
		
		this.backButton.setVisibility(View.VISIBLE);
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setText(R.string.payment);

		this.backButton.setOnClickListener(this);
		this.nextButton.setOnClickListener(this);
	}
	
	/**
	 * Posts the order to payData's pay URL. A non-null payhash comes from the password dialog,
	 * which already shows the loading dialog. A null payhash means a third-party method, so the
	 * inline loadingView is shown instead.
	 */
	private void submitPayment(String payhash) {
		paying = true;
		RequestParams params = new RequestParams();
		if (payhash != null) {
			params.addBodyParameter("payhash", payhash);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (this.payMethod.equals(PAY_ALIPAY)) {
			if (this.activityRef == null) {
				this.activityRef = new WeakReference<Activity>(this);
            }
		}
		// Order type "1" adds an order_type field, and "5" adds the user ids. Other types send
		// neither.
		if (orderType.equals("1")) {
			params.addBodyParameter("order_type", "1");
		} else if (orderType.equals("5")) {
			if (App.userManager.isLoggedIn()) {
	            params.addBodyParameter("uid", App.userManager.getUid());
			}
            params.addBodyParameter("union_id", App.userManager.getUnionId());
		}
		params.addBodyParameter("pay_via", payMethod);
		// Order type "6" sends payId under the pay id key and orderUniqid under the card id key.
		// Every other type sends orderUniqid under the pay id key.
		if (orderType.equals("6")) {
			params.addBodyParameter(payData.getPayIdKey(), payId);
			params.addBodyParameter(payData.getPayCardIdKey(), orderUniqid);
		} else {
			params.addBodyParameter(payData.getPayIdKey(), orderUniqid);
		}
		params.addBodyParameter("type", "app");
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
				payData.getPayUrl(), params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						paying = false;
						loadingView.setVisibility(View.GONE);
						// A null message, an unknown host or a timeout is treated as a connection
						// failure. Any other error body is parsed as ErrorData so its message can
						// be shown, with a generic parse-error toast if that fails.
						if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
							new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {}.getType();
							try {
								ErrorData resultError = parser.fromJson(error.getResult(), type);
						        new MessageToast(PaymentActivity.this, resultError.error.getMessage(), Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("login err--" + error.getResult());
						        new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
							}
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
					}
					
					@Override
					public Object parseResponse(ResponseInfo<String> response) {
                        String jsonString = response.result;
						try {
							if (payMethod.equals(PAY_UNIONPAY)) {
	                        	Type type = new TypeToken<String>() {}.getType();
	            				JsonElement resultElement = new JsonParser().parse(jsonString).getAsJsonObject().get("tn");
	            				unionPayTn =(String) new Gson().fromJson(resultElement, type);
	                        	startUnionPay(unionPayTn);
							} else if (payMethod.equals(PAY_ALIPAY)) {
	                        	Type type = new TypeToken<String>() {}.getType();
	            				JsonElement resultElement = new JsonParser().parse(jsonString).getAsJsonObject().get("str");
	            				String orderInfo = (String) new Gson().fromJson(resultElement, type);
								PayTask alipay = new PayTask(PaymentActivity.this);
								// PayTask.pay does not return until the Alipay flow ends. Its
								// result string goes through the handler so that the toast and
								// report happen in handleMessage.
								String result = alipay.pay(orderInfo, true);
								Message msg = new Message();
								msg.what = MSG_ALIPAY_RESULT;
								msg.obj = result;
								handler.sendMessage(msg);
							} else if (payMethod.equals(PAY_WEIXIN)) {
								if (wxApi == null) {
									wxApi = WXAPIFactory.createWXAPI(PaymentActivity.this, SharePopupWindow.wxAppId);
								}
								// Registered before every request because onResume unregisters the
								// app whenever the user comes back to this screen.
								wxApi.registerApp(SharePopupWindow.wxAppId);
			                    PayReq request = new PayReq();
								JSONObject object = new JSONObject(jsonString);
							    request.appId = object.getString("appid");
							    request.partnerId = object.getString("partnerid");
							    request.prepayId = object.getString("prepayid");
							    request.nonceStr = object.getString("noncestr");
							    request.timeStamp = object.getString("timestamp");
							    request.packageValue = object.getString("package");
							    request.sign = object.getString("sign");
			                    request.extData = "app data"; // optional
								wxApi.sendReq(request);
							} else if (payMethod.equals(PAY_CMBPAY)) {
								JSONObject object = new JSONObject(jsonString);
								String merchantRetUrl = object.getString("MerchantRetUrl"); 
								String merchantRetPara = object.getString("MerchantRetPara"); 
								// Builds the return address as MerchantRetUrl + "/?" +
								// MerchantRetPara, passed to the web page as "okok".
								StringBuffer sb = new StringBuffer(merchantRetUrl).append("/?").append(merchantRetPara);
								String payUrl = object.getString("pay_url"); 
								String url = object.getString("url");
								String[] strings = new String[3];
								strings[0] = url; 
								// Strips the pay_url prefix and its "?" to leave only the query.
								// For example, url "P?k=v" with pay_url "P" gives "k=v".
								strings[1] = url.replace(payUrl + "?", ""); 
								strings[2] = sb.toString(); 
								return strings;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
						// Reached for the balance, UnionPay, Alipay and WeChat methods. onResult
						// only acts on the reply for the balance and PAY_CMBPAY methods.
						return jsonString;
					}
					@Override
					public void onResult(Object result) {
						if (result == null) {
							paying = false;
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							unionPayTn = "";
							new MessageToast(PaymentActivity.this, "服务器返回数据异常", Toast.LENGTH_SHORT);
							finish();
						} else {
							if (payMethod.equals(PAY_DEYIGOLD)) {
								String str = (String) result;
								// A balance payment counts as done only when the reply contains
								// "[1]". Anything else is reported to the callback URL as not
								// paid.
								if (str.contains("[1]")) {
									reportPayResult("1");
								} else {
									reportPayResult("0");
									new MessageToast(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT);
								}
							} else if (payMethod.equals(PAY_CMBPAY)) {
								String[] strings = (String[]) result; 
								// The three strings from parseResponse become the web page's
								// "url", "params" and "okok" extras, in that order.
								Intent intent = new Intent(PaymentActivity.this, PaymentWebActivity.class);
								intent.putExtra("url", strings[0]);
								intent.putExtra("params", strings[1]);
								intent.putExtra("okok", strings[2]);
								intent.putExtra("data_type", PaymentWebActivity.TYPE_PAYMENT);
								intent.putExtra("title", "招行一网通");
								startActivity(intent);
							}
						}
					}
				});
	}
	
	/**
	 * Set only when the callback server confirms success. finish reads it to choose between
	 * RESULT_OK and RESULT_CANCELED.
	 */
	private boolean paySucceeded = false;
	/**
	 * Posts "1" (paid) or "0" (not paid) to payData's callback URL. It uses the same pay id choice
	 * as submitPayment: payId for order type "6", orderUniqid otherwise.
	 */
	private void reportPayResult(String result) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(payData.getPayCallBackKey(), result);
		if (orderType.equals("6")) {
			params.addBodyParameter(payData.getPayIdKey(), payId);
		} else {
			params.addBodyParameter(payData.getPayIdKey(), orderUniqid);
		}
		if (result.equals("1")) {
		    // This early RESULT_OK is overwritten by finish unless the server later confirms and
		    // sets paySucceeded.
		    setResult(RESULT_OK);
		}
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
				payData.getPayCallBackUrl(), params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loadingView.setVisibility(View.GONE);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
				        new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
						// A failed report always leaves the screen, whichever result was being
						// sent.
						finish();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						loadingView.setVisibility(View.GONE);
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (TextUtils.isEmpty(response.result)) {
					        new MessageToast(PaymentActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
						} else {
							 // The user moves on only when this screen reported "1" and the server
							 // answers exactly "[1]". A "0" report or any other answer just hides
							 // the loading state and keeps the screen open.
							 if (result.equals("1") && response.result.equals("[1]")) {
								ProcurementBillActivity.isLoaded = true;
								paySucceeded = true;
						        new MessageToast(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT);
								// Order type "6" opens the card page. Otherwise an order with a
								// groupon id opens deal details unless one is already on the
								// stack, and types "3", "1" and "99" open the bill detail with
								// status "1".
								if (orderType.equals("6")) {
									Intent intent = new Intent(PaymentActivity.this, ReturnCashCardActivity1.class);
									intent.putExtra("card_uniqid", payData.getOrder_uniqid());
									startActivity(intent);
								} else {
									if (grouponId != null) {
										if (!ActivityStack.getInstance().containsActivity(DealDetailsActivity.class)) {
											Intent intent = new Intent(PaymentActivity.this, DealDetailsActivity.class);
											intent.putExtra("pay_data", payData);
											startActivity(intent);
										}
									} else {
										if (orderType.equals("3") || orderType.equals("1") || orderType.equals("99")) {
											Intent intent = new Intent(PaymentActivity.this, OrderBillDetailActivity.class);
											intent.putExtra("id", payData.getId());
											intent.putExtra("pay_order_type", orderType);
											intent.putExtra("status", "1");
											startActivity(intent);
										}
										App.userManager.markAccountRefresh();
									}
								}
								overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
								finish();
							}
						}
					}
				});
	}

	/**
	 * Routes the plugin launch through an RxJava chain whose onComplete is observed on the Android
	 * main thread, so UPPayAssistEx.startPay always runs there whichever thread calls this method.
	 */
	private void startUnionPay(final String tnStr) {
		Observable.just(0).map(new Function<Integer, Boolean>() {
					@Override
					public Boolean apply(Integer t) throws Exception {
						return true;
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Boolean>() {
					@Override
					public void onSubscribe(Disposable d) {
					}
					@Override
					public void onNext(Boolean tData) {
					}
					@Override
					public void onComplete() {
						String serverMode = "00";
						int ret = UPPayAssistEx.startPay(PaymentActivity.this, null, null, tnStr, serverMode);
						// A return of -1 shows the "no payment plugin" toast. The attempt is
						// released here, because no onActivityResult will follow.
						if (ret == -1) {
					        new MessageToast(PaymentActivity.this, "没有支付插件，请更换支付方式", Toast.LENGTH_SHORT);
							UPPayAssistEx.checkWalletInstalled(PaymentActivity.this);
							loadingView.setVisibility(View.GONE);
							paying = false;
						}
					}
					@Override
					public void onError(Throwable e) {
					}
				});
	}

	@Override
	public void onSuccess(String password) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.Dialog);
		}
		loadingDialog.show();
		loadingDialog.setState("正在完成支付…");
		this.submitPayment(password);
		paying = false;
	}
	
    /**
     * Fetches the user record and caches it for readCachedUser. With isReflash true, the pay-way
     * list is rebuilt so the balance row shows the new money. With false, the existing list is
     * only re-selected against the balance.
     */
    public void loadUser(final boolean isReflash) {
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", App.userManager.getUid());
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
				"https://api.example/apiv1/roleuser/read", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (!isReflash) {
							loadingView.setVisibility(View.GONE);
						}
						if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
							new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {}.getType();
							try {
								ErrorData resultError = parser.fromJson(error.getResult(), type);
						        new MessageToast(PaymentActivity.this, resultError.error.getMessage(), Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
						        new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						Type type = new TypeToken<UserData>() {}.getType();
						UserData reflashResult = null;
						try {
							// Besides caching the record, this copies the union id, user name,
							// progress values and user group id into the user manager. The design
							// progress is stored as empty when its id is empty, "0" or "4".
							reflashResult = DataUtil.fromJson(response.result, type);
							if (reflashResult != null) {
								App.userManager.setUnionId(reflashResult.getUnion_id());
								reflashResult.setTimeTag(SystemClock.elapsedRealtime());
								App.userManager.setObject("https://api.example/apiv1/roleuser/read", reflashResult,
										type);
								App.userManager.setUsername(reflashResult.getUsername());
								// 保存工程进度和服务进度
								String orprogress = App.userManager.getOrderProgress();
								if (TextUtils.isEmpty(orprogress)&& !orprogress.equals("已竣工")) {
									App.userManager
									.setOrderProgress(AppUtil.getStageName(reflashResult.getOrder_progress()));
								}
								String deprogress = App.userManager.getDeployProgress();
								if (TextUtils.isEmpty(deprogress)&& !deprogress.equals("已竣工")) {
									App.userManager
									.setDeployProgress(reflashResult.getDeploy_progress());
								}
								// 保存设计进度
								String designProgressId = reflashResult
										.getDesign_progress_id();
								if (TextUtils.isEmpty(designProgressId)
										|| (designProgressId.equals("0") || designProgressId
												.equals("4"))) {
									String designProgressName = "";
									App.userManager.setDesignProgress(designProgressName);
								} else {
									String designProgressName = reflashResult
											.getDesign_progress();
									App.userManager.setDesignProgress(designProgressName);
								}
								// 保存账户组id
								App.userManager.setUsergroupId(reflashResult.getUsergroup_id());
							}
						} catch (Exception e) {
							e.printStackTrace();
							new MessageToast(PaymentActivity.this, getResources().getString(R.string.pars_data_error), Toast.LENGTH_SHORT);
						}
						return reflashResult;
					}

					@Override
					public void onResult(Object data) {
						if (data != null) {
							UserData mLoginResult = (UserData) data;
							money = mLoginResult.getMoney();
							// The first user load can answer before the pay ways exist; they are
							// loaded again below with this balance.
							if (payWayAdapter != null) {
								payWayAdapter.setBalanceText(money);
							}
							if (isReflash) {
								payData = (DataPay) getIntent().getSerializableExtra("pay_data");
								loadPayWays();
							} else if (payWayAdapter != null) {
								// If the balance covers the amount, the balance method is chosen.
								// Otherwise the second list entry is chosen, which is the first
								// non-balance method when the balance row is present, because that
								// row is always added first.
								if (Float.valueOf(money) >= Float.valueOf(amount)) {
									payMethod = PAY_DEYIGOLD;
									payWayAdapter.markBalanceSufficient();
									payWayAdapter.selectPayMethod(true, true);
								} else {
									if (payWayAdapter.getCount() > 1) {
										payMethod = payWayAdapter.getItems().get(1)[0];
									}
									payWayAdapter.selectPayMethod(false, true);
								}
								loadingView.setVisibility(View.GONE);
							}
						} else {
							new MessageToast(PaymentActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
						}
					}

				});
	}

	/**
	 * Asks the server which methods are enabled, fills orderUniqid, payId and grouponId from
	 * payData by order type, and builds the adapter rows. Any failure, or an unparsable reply on
	 * the first load, closes the screen.
	 */
	public void loadPayWays() {
		loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", payData.getSwitchPayType());
		if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
		}
		params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
				"https://api.example/apiv1/payvia/switch", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loadingView.setVisibility(View.GONE);
						finish();
				        new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						try {
							// Each row is {method code, title, subtitle, selected flag}. The flag
							// at index 3 is "1" for the selected row and "0" for the rest.
							List<String[]> wayList = new ArrayList<String[]>();
							if (orderType.equals("0")) {
								orderUniqid = payData.getTransId();
							} else if (orderType.equals("2")) {
								orderUniqid = payData.getOrder_uniqid();
								payId = payData.getId();
								grouponId = payData.getGroupon_id(); 
							} else if (orderType.equals("4") || orderType.equals("5")) {
								orderUniqid = payData.getOrder_uniqid();
								payId = payData.getId();
								grouponId = payData.getGroupon_id(); 
							} else if (orderType.equals("1")) {
								orderUniqid = payData.getOrder_uniqid();
							} else if (orderType.equals("3")) {
								orderUniqid = payData.getOrder_uniqid();
								payId = payData.getId();
							} else if (orderType.equals("99")) {
								orderUniqid = payData.getOrder_uniqid();
								payId = payData.getId();
							} else if (orderType.equals("6")) {
								orderUniqid = payData.getOrder_uniqid();
								payId = payData.getId();
							}
							// The fee is taken as the amount due before the methods are parsed. A
							// non-numeric fee or balance makes the Float comparison below throw,
							// and the exception is caught here.
							amount = payData.getFee();
							JSONObject jsonObject = new JSONObject(response.result);
							boolean havaDey = false;
							if (!jsonObject.isNull("deyigold") && jsonObject.getString("deyigold").equals("1")) {
								wayList.add(new String[]{PAY_DEYIGOLD, "示例金支付", "当前余额：" + money + "元", "1"});
								havaDey = true;
							}
							if (!jsonObject.isNull("unionpay") && jsonObject.getString("unionpay").equals("1")) {
								wayList.add(new String[]{PAY_UNIONPAY, "银联支付", "单笔支付最高限额10万，各银行支持额度不同", "0"});
							}
							if (!jsonObject.isNull("alipay") && jsonObject.getString("alipay").equals("1")) {
								wayList.add(new String[]{PAY_ALIPAY, "支付宝支付", "支付宝", "0"});
							}
							if (!jsonObject.isNull("weixin") && jsonObject.getString("weixin").equals("1")) {
								wayList.add(new String[]{PAY_WEIXIN, "微信支付", "微信支付", "0"});
							}
							if (!jsonObject.isNull("cmbpay") && jsonObject.getString("cmbpay").equals("1")) {
								wayList.add(new String[]{PAY_CMBPAY, "招行一网通", "招行一网通", "0"});
							}
							// Example: balance "50" and amount "120.5" with balance, UnionPay and
							// Alipay enabled. 50 is less than 120.5, so the second row, "1"
							// (UnionPay), becomes the default. A balance of "200" would select the
							// balance method instead.
							if (havaDey && Float.valueOf(money) >= Float.valueOf(amount)) {
								payMethod = PAY_DEYIGOLD;
								payWayAdapter = new PayKindAdapter(PaymentActivity.this, wayList, true);
								payWayAdapter.markBalanceSufficient();
								payWayAdapter.selectPayMethod(true, havaDey);
							} else {
								if (havaDey) {
									if (wayList.size() > 1) {
										payMethod = wayList.get(1)[0];
									} else {
										// Only the balance row exists and it cannot cover the
										// amount. It stays the chosen method, and the password
										// flow is left to decide.
										payMethod = PAY_DEYIGOLD;
									}
								} else {
									if (wayList.size() > 0) {
										payMethod = wayList.get(0)[0];
									}
								}
								payWayAdapter = new PayKindAdapter(PaymentActivity.this, wayList, false);
								payWayAdapter.selectPayMethod(false, havaDey);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return payWayAdapter;
					}

					@Override
					public void onResult(Object result) {
						loadingView.setVisibility(View.GONE);
						if (payWayAdapter != null) {
		                    wayView.setText("待支付金额：" + AppUtil.formatNumberString(amount) + "元");
		                    
		                    listView.setAdapter(payWayAdapter);
		                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Moves the selection flag to the tapped row only, then reads
									// that row's method code back from the adapter.
									for (int i = 0; i < payWayAdapter.getCount(); i++) {
										if (i == position) {
											payWayAdapter.getItem(i)[3] = "1";
										} else {
											payWayAdapter.getItem(i)[3] = "0";
										}
									}
									payWayAdapter.notifyDataSetChanged();
									payMethod = payWayAdapter.getPayType(position);
									if (payMethod == null) {
				                        new MessageToast(PaymentActivity.this, "未知的支付方式", Toast.LENGTH_SHORT);
										finish();
									}
								}
							});
						} else {
							finish();
					        new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
	@Override
	public void finish() {
		if (paySucceeded) {
		    setResult(RESULT_OK);
		} else {
		    setResult(RESULT_CANCELED);
		}
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result Intent releases the button without reporting anything.
		if (data == null) {
			paying = false;
			return;
		}
		// 银联支付控件返回的结果
	    String result = data.getExtras().getString("pay_result");
	    if (result.equalsIgnoreCase(resultSuccess)) {
	    	reportPayResult("1");
	    } else if (result.equalsIgnoreCase(resultFail)) {
	    	reportPayResult("0");
	    } else if (result.equalsIgnoreCase(resultCancel)) {
	    	loadingView.setVisibility(View.GONE);
            Toast.makeText(PaymentActivity.this, "你已取消了本次订单的支付！", Toast.LENGTH_SHORT).show();
	    }
	    paying = false;
	}
	
	/**
	 * Asks before leaving an unpaid order. Types "4" and "5" use a dedicated message, "6" uses an
	 * empty string resource, and other types pass 0. Confirming on types "3" or "99" opens the
	 * bill detail with status "0".
	 */
	private void showExitDialog() {
		int messageId = 0;
		if (orderType.equals("4") || orderType.equals("5")) {
			messageId = R.string.pay_dialog_str1;
		} else if (orderType.equals("6")) {
			messageId = R.string.string_null;
		}
		exitDialog  = new PaymentDialog(
	        PaymentActivity.this, R.style.Dialog,
	        new PaymentDialog.PaymentClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.cancel_btn:
						exitDialog.dismiss();
						break;
					case R.id.exit_btn:
						exitDialog.dismiss();
	                    ProcurementBillActivity.isLoaded = true;
	        			if (orderType.equals("3") || orderType.equals("99")) {
	        				Intent intent = new Intent(PaymentActivity.this, OrderBillDetailActivity.class);
	        				intent.putExtra("id", payData.getId());
	        				intent.putExtra("pay_order_type", orderType);
	        				intent.putExtra("status", "0");
	        				startActivity(intent);
	        				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	        			}
						finish();
						break;
					default:
						break;
					}
				}
	        }, messageId);
		exitDialog.show();
	}
	
	public String getAmount() {
    	return this.amount;
    }

	/**
	 * True unless the cached user's payhash is "0". It relies on readCachedUser returning a
	 * record.
	 */
	public boolean hasPayHash() {
		UserData mLoginResult = this.readCachedUser();
		return !mLoginResult.getPayhash().equals("0");
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onForgetPassword() {
		dismissLoading();
		paying = false;
		if (!ActivityStack.getInstance().containsActivity(PayPswSettingActivity.class)) {
			Intent intent = new Intent(PaymentActivity.this, PayPswSettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		}
	}

	@Override
	public void onCancel() {
		dismissLoading();
		paying = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		this.initViews();
		this.initData();
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while a request shows the loading view. Order type "0" leaves directly,
		// and every other type asks for confirmation first.
		if (loadingView.isShown()) {
			return;
		}
		if (!orderType.equals("0")) {
			showExitDialog();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu:
			if (!orderType.equals("0")) {
				showExitDialog();
			} else {
				finish();
			}
			break;
		case R.id.next:
			if (paying) {
				return;
			}
			// The balance method needs the payment password, which arrives through onSuccess.
			// Every other method submits at once with a null payhash.
			if (payMethod.equals(PAY_DEYIGOLD)) {
				paying = true;
				DialogUtils.showPaymentPasswordDialog(this, this, amount);
			} else {
				// WeChat payment is refused when the client's package is not installed.
				if (payMethod.equals(PAY_WEIXIN) && !AppUtil.isAppInstalled(this, "com.tencent.mm")) {
					new MessageToast(this, "请安装微信客户端", Toast.LENGTH_SHORT);
					return;
				}
				
				this.submitPayment(null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadingView.setVisibility(View.GONE);
		paying = false;
		if (wxApi != null) {
			wxApi.unregisterApp();
		}
		if (refreshOnResume) {
			this.loadUser(false);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		loadingView.setVisibility(View.VISIBLE);
		if (intent.getBooleanExtra("toCheck", false)) {
			this.queryCmbOrderStatus();
		} else if (intent.getBooleanExtra("paySuccess", false)) {
			this.reportPayResult("1");
		} else {
			this.reportPayResult("0");
		}
	}
	
	/**
	 * Queries the order's status by orderUniqid. Only an "app_status" of 1 counts as paid, and a
	 * missing or unparsable status is reported as not paid. A network failure only hides the
	 * loading view and reports nothing.
	 */
	private void queryCmbOrderStatus() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_uniqid", orderUniqid);
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
				"https://api.example/apiv1/cmb-order-map/queryCmbOrder", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loadingView.setVisibility(View.GONE);
						if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
							new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
						} else {
							Gson parser = new Gson();
							Type type = new TypeToken<ErrorData>() {}.getType();
							try {
								ErrorData resultError = parser.fromJson(error.getResult(), type);
						        new MessageToast(PaymentActivity.this, resultError.error.getMessage(), Toast.LENGTH_SHORT);
							} catch (Exception e) {
								e.printStackTrace();
								System.out.println("login err--" + error.getResult());
						        new MessageToast(PaymentActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
							}
						}
					}
					
					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						boolean isPaid = false;
						try {
							Type type = new TypeToken<Integer>() {}.getType();
							JsonElement resultElement = new JsonParser().parse(response.result).getAsJsonObject().get("app_status");
							int status =(int) new Gson().fromJson(resultElement, type);
							if (status == 1) {
								isPaid = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return isPaid; 
					}

					@Override
					public void onResult(Object result) {
						if ((boolean) result) {
							reportPayResult("1");
						} else {
							reportPayResult("0");
						}
					}
				});
	}
	
}
