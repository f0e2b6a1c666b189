/*
 * Takes a recharge amount from the launching intent and lets the user pick an enabled payment
 * channel for it. It creates a prepay order on the server, hands that order to the matching
 * payment SDK or to a web payment page, and then asks the server for the final paid status.
 * loadPayWays fills the channel list and sets the default payWay; the next button runs
 * submitPrepay, which stores transId and branches on payWay. Results come back through
 * onActivityResult, PayHandler messages or onNewIntent, and most of them end in queryPayStatus.
 * That call sets paySuccess, which finish turns into the activity result, while the paying flag
 * blocks repeated submissions.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.pay.AlipayResult;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ListViewExt;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ReChargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the amount string read in initData; ReChargeFirstActivity puts the typed text under
     * this key.
     */
    public static final String MONEY_EXTRA = "money";
    public static final int STATE_NONE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;

    private ImageView backButton;
    private TextView titleView;
    private Button nextButton;
    private ListViewExt listView;
    private PayKindAdapter payWayAdapter;
    private View loadingView;
    private View payInfoView;

    /**
     * Channel code as a string: "1" UnionPay, "2" Alipay, "7" WeChat, "10" web payment page. It
     * stays "1" until loadPayWays picks the first enabled entry or the user taps a row.
     */
    private String payWay = "1";
    private String payTn;
    /**
     * Server order id taken from the prepay reply; queryPayStatus and queryCmbOrder send it, so
     * they only make sense after a successful prepay.
     */
    private String transId;

    private LoadingDialog progressDialog;
    private Intent pendingIntent;

    /**
     * True from submitPrepay until a result path, a failure or onResume clears it; onClick ignores
     * the next button while it is set.
     */
    private boolean paying = false;
    /**
     * Compared case-insensitively with the pay_result extra in onActivityResult.
     */
    private String resultSuccess = "success";
    private String resultFail = "fail";
    private String resultCancel = "cancel";

    /**
     * Set only in submitPrepay for Alipay; PayHandler drops messages once the referenced activity
     * is gone.
     */
    private WeakReference<Activity> activityRef;

    private TextView amountView;
    private TextView noticeView;
    private TextView secondNoticeView;
    private String money;
    private final static int MSG_PAY_RESULT = 1;
    private final static int MSG_CHECK_RESULT = 2;
    // 支付返回信息处理
    private PayHandler payHandler = new PayHandler();
    // 微信
    private IWXAPI wxApi;
    /**
     * Set only by queryPayStatus once the server confirms payment; finish maps it to RESULT_OK or
     * RESULT_CANCELED.
     */
    private boolean paySuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Views must exist before initData, because loadPayWays shows loadingView straight away.
        initViews();
        initData();
    }

    private void initData() {
        // May be null if the extra is missing; it is sent as charge_amount and shown in the amount
        // label.
        money = getIntent().getStringExtra(MONEY_EXTRA);
        loadPayWays();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back_button);
        titleView = (TextView) findViewById(R.id.title);
        amountView = (TextView) findViewById(R.id.way);
        nextButton = (Button) findViewById(R.id.next);
        noticeView = (TextView) findViewById(R.id.notice);
        secondNoticeView = (TextView) findViewById(R.id.notice1);
        loadingView = findViewById(R.id.loading_view);
        listView = (ListViewExt) findViewById(R.id.listview);

        ViewUtils.setSecondaryTypeface(new TextView[]{
                titleView, amountView, secondNoticeView, noticeView, nextButton
        });

        payInfoView = findViewById(R.id.pay_info);
        payInfoView.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.payment);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    /**
     * Posts role id, uid, channel code and amount to create a prepay order. parseResponse reads
     * the JSON reply and either starts the channel directly ("1", "2", "7") or returns three
     * strings that onResult uses to open the web payment page ("10").
     */
    private void submitPrepay() {

        loadingView.setVisibility(View.VISIBLE);
        paying = true;

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("roleid", App.userManager.getRoleId());
        requestParams.addBodyParameter("uid", App.userManager.getUid());
        requestParams.addBodyParameter("pay_via", payWay);
        requestParams.addBodyParameter("charge_amount", money);

        // Created once for Alipay so that PayHandler can tell whether the activity is still alive.
        if (payWay == "2" && activityRef == null) {
            activityRef = new WeakReference<Activity>(this);
        }

        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                String result = response.result;
                try {
                    JSONObject jo = new JSONObject(result);
                    if (payWay.equals("1")) {
                        payTn = jo.getString("tn");
                        transId = jo.getString("trans_id");
                        // 启动银联支付
                        startUnionPay(payTn);
                    } else if (payWay.equals("2")) {
                        // 启动支付宝支付
                        String orderInfo = jo.getString("tn");
                        transId = jo.getString("trans_id");
                        PayTask alipay = new PayTask(ReChargeActivity.this);
                        // The second argument asks the Alipay SDK to show its own loading UI. The
                        // returned result string is posted to payHandler as MSG_PAY_RESULT and
                        // parsed there.
                        String payResult = alipay.pay(orderInfo, true);

                        Message msg = new Message();
                        msg.what = MSG_PAY_RESULT;
                        msg.obj = payResult;
                        payHandler.sendMessage(msg);
                    } else if (payWay.equals("7")) {
                        // 启动微信支付
                        if (wxApi == null) {
                            // Created lazily and reused. It is registered before every request,
                            // and onResume unregisters it again.
                            wxApi = WXAPIFactory.createWXAPI(
                                    ReChargeActivity.this,
                                    SharePopupWindow.wxAppId);
                        }
                        wxApi.registerApp(SharePopupWindow.wxAppId);
                        PayReq request = new PayReq();
                        // For WeChat, "tn" is a nested object whose signed fields are copied
                        // one-to-one into the PayReq.
                        JSONObject jo1 = jo.getJSONObject("tn");
                        transId = jo.getString("trans_id");
                        request.appId = jo1.getString("appid");
                        request.partnerId = jo1.getString("partnerid");
                        request.prepayId = jo1.getString("prepayid");
                        request.nonceStr = jo1.getString("noncestr");
                        request.timeStamp = jo1.getString("timestamp");
                        request.packageValue = jo1.getString("package");
                        request.sign = jo1.getString("sign");
                        request.extData = "app data";
                        wxApi.sendReq(request);
                    } else if (payWay.equals("10")){
                        // 启动招商银行支付
                        org.json.JSONObject cmbJO = new org.json.JSONObject(result);
                        transId = jo.getString("trans_id");
                        String MerchantRetUrl = cmbJO.getString("MerchantRetUrl");
                        String MerchantRetPara = cmbJO.getString("MerchantRetPara");
                        StringBuffer returnUrl = new StringBuffer(MerchantRetUrl).append("/?").append(MerchantRetPara);
                        String pay_url = cmbJO.getString("pay_url");

                        String url = cmbJO.getString("url");
                        // Query string: with url "P?a=1&b=2" and pay_url "P", query becomes
                        // "a=1&b=2".
                        String query = url.replace(pay_url + "?","");
                        // Third element is the return address, e.g. MerchantRetUrl "R" and
                        // MerchantRetPara "x=1" give "R/?x=1".
                        return new String[]{url,query,returnUrl.toString()};
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Channels "1", "2", "7" and any parse error return the raw text, so onResult only
                // does its null check for them.
                return result;
            }

            @Override
            public void onResult(final Object result) {
                // Null is treated as a bad server reply: the state is reset and the screen closes.
                if (result == null) {
                    paying = false;
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    payTn = "";
                    new MessageToast(ReChargeActivity.this, "服务器返回数据异常", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    if (payWay.equals("10")) {
                        // A non-array result for "10" means parsing failed before the array was
                        // built; the screen stays open so the user can retry.
                        if (!(result instanceof String[])) {
                            paying = false;
                            loadingView.setVisibility(View.GONE);
                            new MessageToast(ReChargeActivity.this, "服务器返回数据异常", Toast.LENGTH_SHORT);
                            return;
                        }
                        String[] payPage = (String[]) result;
                            Intent intent = new Intent(ReChargeActivity.this, PaymentWebActivity.class);
                            intent.putExtra("url", payPage[0]);
                            intent.putExtra("params", payPage[1]);
                            intent.putExtra("okok", payPage[2]);
                            intent.putExtra("data_type", 1);
                            intent.putExtra("title", "招行一网通");
                            startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(HttpException response, String error) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                paying = false;
                loadingView.setVisibility(View.GONE);
                // A null message, an unknown host or a timeout gets the connection message. Any
                // other error body is parsed as ErrorData to show the server's own message, and if
                // that parse fails the JSON-error message is shown.
                if (error == null || error.contains("java.net.UnknownHostException")
                        || error.contains("timed out")) {
                    new MessageToast(ReChargeActivity.this,
                            getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    return;
                }

                com.google.gson.Gson parser = new com.google.gson.Gson();
                Type errorType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                }.getType();
                try {
                    ErrorData errorData = parser.fromJson(response.getResult(), errorType);
                    new MessageToast(ReChargeActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + response.getResult());
                    new MessageToast(ReChargeActivity.this,
                            getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
            }
        };

        BaseApplication.httpUtils
                .send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/user-prepay/create",
                        requestParams, callback);
    }

    /**
     * Reports the app-side outcome ("1" paid, "0" otherwise) for transId. Only status "1" with a
     * body of exactly "[1]" sets paySuccess and marks account and fund data for refresh. Because
     * parseResponse returns the field, an earlier true is never reset.
     */
    private void queryPayStatus(final String status) {

        RequestParams rp = new RequestParams();
        rp.addBodyParameter("app_status", status);
        rp.addBodyParameter("trans_id", transId);
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                if (status.equals("1") && response.result.equals("[1]")) {
                    paySuccess = true;
                    // PaymentActivity is flagged to reload on resume only when it is in the
                    // activity stack.
                    if (ActivityStack.getInstance().containsActivity(PaymentActivity.class)) {
                        PaymentActivity.refreshOnResume = true;
                    }
                    App.userManager.markAccountRefresh();
                    App.userManager.markFundRefresh();
                }
                return paySuccess;
            }

            @Override
            public void onResult(Object result) {
                loadingView.setVisibility(View.GONE);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // parseResponse always returns a Boolean, so this cast holds.
                Boolean b = (Boolean) result;
                if (b) {
                    new MessageToast(ReChargeActivity.this, "充值成功", Toast.LENGTH_SHORT);
                    finish();
                } else {
                    new MessageToast(ReChargeActivity.this, "未完成充值", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(HttpException response, String error) {
                loadingView.setVisibility(View.GONE);
                if (progressDialog != null)
                    progressDialog.dismiss();
                new MessageToast(ReChargeActivity.this, getResources()
                        .getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                // Closes the screen; the result code still depends on whatever paySuccess holds.
                finish();
            }
        };
        BaseApplication.httpUtils
                .send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/user-prepay/paid-status",
                        rp, callback);
    }

    /**
     * Emits one value on the io scheduler and observes it on the main thread. Only onComplete
     * acts, so the UnionPay plugin is started on the main thread after this hop, with mode "00".
     */
    private void startUnionPay(final String tn) {
        Observable.just(0)
                .map(integer -> {
                    return true;
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                int ret = UPPayAssistEx.startPay(ReChargeActivity.this, null, null, tn, "00");
                // -1：未安装支付插件
                if (ret == -1) {
                    UPPayAssistEx.checkWalletInstalled(ReChargeActivity.this);
                    new MessageToast(ReChargeActivity.this, "没有支付插件，请更换支付方式", Toast.LENGTH_SHORT);
                    // Hides the loading view and clears paying so the user can pick another
                    // channel.
                    loadingView.setVisibility(View.GONE);
                    paying = false;
                }
            }
        });
    }


    /**
     * Asks the server whether the order transId is paid, then forwards "1" or "0" to
     * queryPayStatus. Any reply containing the character '1' counts as paid: "[1]" and "10" both
     * give true, "[0]" gives false.
     */
    private void queryCmbOrder(){
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("order_uniqid", transId);
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                String result = response.result;
                try {
                    if (result.contains("1"))
                        return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onResult(Object result) {
                Boolean b = (Boolean) result;
                if (b) {
                    queryPayStatus("1");
                } else {
                    queryPayStatus("0");
                }
            }

            @Override
            public void onFailure(HttpException response, String error) {
                // Only the loading view is hidden here; paying is left as it is.
                loadingView.setVisibility(View.GONE);
                if (error == null || error.contains("java.net.UnknownHostException")
                        || error.contains("timed out")) {
                    new MessageToast(ReChargeActivity.this,
                            getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                    return;
                }
                com.google.gson.Gson parser = new com.google.gson.Gson();
                Type errorType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                }.getType();
                try {
                    ErrorData errorData = parser.fromJson(response.getResult(), errorType);
                    new MessageToast(ReChargeActivity.this,
                            errorData.error.getMessage(), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("login err--" + response.getResult());
                    new MessageToast(ReChargeActivity.this,
                            getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                }
            }
        };

        BaseApplication.httpUtils
                .send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/cmb-order-map/queryCmbOrder",
                        rp, callback);
    }
    /**
     * Fetches the channel switches for the "deyigold" type and builds one row per enabled channel
     * as [code, title, subtitle, selected flag]. The unionpay, alipay and weixin keys must be
     * present, because getString throws otherwise and the adapter stays unset; cmbpay is optional.
     */
    public void loadPayWays() {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "deyigold");
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }

        // Role id is fixed at "1" here, while submitPrepay sends the user's own role id.
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());

        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                try {
                    List<String[]> list = new ArrayList<>();
                    JSONObject jo = new JSONObject(response.result);
                    if (jo.getString("unionpay").equals("1")) {
                        list.add(new String[]{
                                "1", "银联支付", "单笔支付最高限额10万，各银行支持额度不同", "0"
                        });
                    }

                    if (jo.getString("alipay").equals("1")) {
                        list.add(new String[]{"2", "支付宝支付", "支付宝", "0"});
                    }
                    if (jo.getString("weixin").equals("1")) {
                        list.add(new String[]{"7", "微信支付", "微信支付", "0"});
                    }

                    if (!jo.isNull("cmbpay")) {
                        String cmbpay = jo.getString("cmbpay");
                        if (cmbpay.equals("1")){
                            list.add(new String[]{"10", "招行一网通", "招行一网通", "0"});
                        }
                    }

                    // The first enabled channel becomes the default: with only alipay and weixin
                    // on, payWay becomes "2". An empty list leaves "1".
                    if(list.size()>0){
                        payWay = list.get(0)[0];
                    }

                    payWayAdapter = new PayKindAdapter(ReChargeActivity.this, list, false);
                    payWayAdapter.selectPayMethod(false, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stays null if parsing threw on the first load, which makes onResult close the
                // screen.
                return payWayAdapter;
            }

            @Override
            public void onResult(Object result) {
                loadingView.setVisibility(View.GONE);
                if (payWayAdapter != null) {
                    String amountText = "待支付金额：" + AppUtil.formatNumberString(money) + "元";
                    amountView.setText(amountText);
                    listView.setAdapter(payWayAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int index,
                                                long l) {
                            // Marks only the tapped row with flag "1" and every other row with
                            // "0", then redraws the list.
                            for (int i = 0; i < payWayAdapter.getCount(); i++) {
                                if (i == index)
                                    payWayAdapter.getItem(i)[3] = "1";
                                else
                                    payWayAdapter.getItem(i)[3] = "0";
                            }
                            payWayAdapter.notifyDataSetChanged();
                            // The channel code is taken from the adapter; a null code closes the
                            // screen as an unknown channel.
                            payWay = payWayAdapter.getPayType(index);
                            if (payWay == null) {
                                new MessageToast(ReChargeActivity.this, "未知的支付方式", Toast.LENGTH_SHORT);
                                finish();
                            }
                        }
                    });
                } else {
                    finish();
                    new MessageToast(ReChargeActivity.this, getResources()
                            .getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(HttpException response, String error) {
                loadingView.setVisibility(View.GONE);
                finish();
                new MessageToast(ReChargeActivity.this, getResources()
                        .getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
            }
        };

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/payvia/switch",
                params, callback);
    }

    @Override
    public void finish() {

        // The caller learns the outcome only through this code, so every close path passes through
        // here.
        if (paySuccess) {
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
        // No result data means there is nothing to report; paying is cleared so the user can
        // retry.
        if (data == null) {
            paying = false;
            return;
        }
        // A non-null result is expected to carry pay_result. Values other than the three known
        // strings only clear paying.
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase(resultSuccess)) {

            queryPayStatus("1");

        } else if (str.equalsIgnoreCase(resultFail)) {

            queryPayStatus("0");

        } else if (str.equalsIgnoreCase(resultCancel)) {

            loadingView.setVisibility(View.GONE);
            Toast.makeText(this, "你已取消了本次支付！", Toast.LENGTH_LONG).show();
        }
        paying = false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is shown, i.e. while a request or payment is in
        // progress.
        if (loadingView.isShown())
            return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.next:
                if (paying)
                    return;
                submitPrepay();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadingView.setVisibility(View.VISIBLE);
        if(intent.getBooleanExtra("paySuccess",false)){
            queryPayStatus("1");
        }else {
            queryCmbOrder();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from a payment app, so the user can submit
        // again.
        loadingView.setVisibility(View.GONE);
        paying = false;
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }

    /**
     * Handles the Alipay result posted from submitPrepay: status "9000" confirms with "1", and
     * every other status, including "8000", reports "0". After any message, paying and payTn are
     * cleared.
     */
    private class PayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    payResult.getResult();
                    String resultInfo = payResult.getResultStatus();

                    String resultStatus = resultInfo;

                    // “9000”表示支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ReChargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        queryPayStatus("1");
                    } else {
                        // “8000”表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ReChargeActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值视为支付失败
                            Toast.makeText(ReChargeActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        queryPayStatus("0");
                    }
                    break;
                case MSG_CHECK_RESULT:
                    Toast.makeText(ReChargeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    queryPayStatus("0");
                    break;
            }
            paying = false;
            payTn = "";
        }
    }
}
