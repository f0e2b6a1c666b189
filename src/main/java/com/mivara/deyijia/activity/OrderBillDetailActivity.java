/*
 * Shows the details of one order and lets the user pay for it or request a refund. The launching
 * intent supplies the order id, status and pay order type, which decide the bottom bar and which
 * list request is posted. The response is parsed into a FundDetailData, enriched with a combined
 * address string and a delivery list, and kept in orderData. The result then fills the adapter and
 * price, and the pay button reads it to build the payment data. The refund methods take a Handler
 * from their caller and report progress through numbered messages. A successful refund sets
 * paymentState, which finish() always returns to the calling screen.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.OrderDetailAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AddressListData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.data.out.DataPay;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DialogUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.LinearLayoutManagerEx;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.CouponCodeDialog;
import com.mivara.deyijia.widget.ConfirmDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class OrderBillDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request id sent as "id" by loadOrderDetail; replaced whenever a new intent arrives.
     */
    private String orderId;
    private String status;
    /**
     * "99" selects the deal-order list request; any other value is sent as the "act" parameter.
     */
    private String payOrderType;
    private RecyclerView recyclerView;
    private TextView titleText;
    private TextView paymentText;
    private TextView paymentPriceText;
    private Button settleButton;
    private OrderDetailAdapter adapter;
    private ImageButton backButton;
    private RelativeLayout relativeBg;
    private View loadingView;
    private View bottomContent;
    /**
     * Set only by parseResponse of the detail request and null until one parses; the pay button
     * ignores taps while it is null.
     */
    private FundDetailData orderData;
    /**
     * "0" until a refund request returns exactly "[1]", then "1"; finish() always hands it back as
     * the "paymentState" extra.
     */
    private String paymentState = "0";

    @Override
    protected void onCreate(Bundle icicle) {
        // initViews must run before loadIntentData, because the latter changes settleButton,
        // bottomContent and paymentText.
        super.onCreate(icicle);
        setContentView(R.layout.activity_order_detail);
        initViews();
        loadIntentData();
    }

    /**
     * Reads the extras from getIntent(); onNewIntent repeats the same steps on its own argument
     * because getIntent() is not replaced there.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        status = intent.getStringExtra("status");
        payOrderType = intent.getStringExtra("pay_order_type");
        // Status "0" shows the bottom bar and the pay button, and "1" hides the button and changes
        // the amount label; any other status keeps the layout defaults.
        if (status.equals("0")) {
            bottomContent.setVisibility(View.VISIBLE);
            settleButton.setVisibility(View.VISIBLE);
            settleButton.setText("支付");
        } else if (status.equals("1")) {
            settleButton.setVisibility(View.GONE);
            paymentText.setText("已付款：");
        }
        // Runs after the extras are read, since the request uses orderId and payOrderType.
        loadOrderDetail();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.left_title_btn);
        titleText = (TextView) findViewById(R.id.title);
        relativeBg = (RelativeLayout) findViewById(R.id.relative_bg);
        paymentText = (TextView) findViewById(R.id.payment_text);
        paymentPriceText = (TextView) findViewById(R.id.payment_price_text);
        settleButton = (Button) findViewById(R.id.shopping_settle_bill_btn);
        loadingView = findViewById(R.id.layout_loading);
        bottomContent = findViewById(R.id.bottom_content);
        recyclerView = (RecyclerView) findViewById(R.id.buy_detail_recycler_view);
        // The adapter is created once here and reused; onNewIntent clears it with resetData
        // instead of replacing it.
        adapter = new OrderDetailAdapter(this);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("订单详情");
        backButton.setOnClickListener(this);
        settleButton.setOnClickListener(this);

        // Sets the typefaces from ViewUtils: the secondary one on the labels and button, the
        // primary one on the amount.
        ViewUtils
                .setSecondaryTypeface(new TextView[]{paymentText, settleButton, titleText});
        ViewUtils
                .setPrimaryTypeface(new TextView[]{paymentPriceText});
    }

    private void loadOrderDetail() {
        // Both overlays are shown here. A successful result hides both, while a null result or
        // failure hides only loadingView.
        loadingView.setVisibility(View.VISIBLE);
        relativeBg.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", orderId);
        // uid is sent only for a logged-in user, while union_id is always sent.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        String url = "https://api.shop.example/apiv1/mall-orders/list";
        // "99" switches to the deal-order list endpoint and sends no "act". Otherwise "act"
        // repeats payOrderType, or "1" when it is empty; for example, "3" sends act=3.
        if (payOrderType.equals("99")) {
            url = "https://api.shop.example/apiv1/mall-deal-orders/list";
        } else {
            if (payOrderType.equals("99") || TextUtils.isEmpty(payOrderType)) {
                params.addBodyParameter("act", "1");
            } else {
                params.addBodyParameter("act", payOrderType);
            }
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> responseInfo) {
                        Type type = new TypeToken<FundDetailData>() {
                        }.getType();
                        // Cleared first so a parse that fails before the first element is taken
                        // returns null, which onResult reports as a load failure.
                        orderData = null;
                        try {
                            // An exception after the first element is assigned (a missing address,
                            // say) is caught below, so that element is still returned without the
                            // extra fields.
                            FundDetailData resultData = DataUtil.fromJson(responseInfo.result, type);
                            if (resultData != null) {
                                // Only the first entry of the returned list is shown.
                                orderData = resultData.getData().get(0);
                                // Build the full address text, skipping repeated province/city/region parts
                                AddressListData consignee_sure_arr = orderData.getConsignee_sure_arr();
                                StringBuffer sb = new StringBuffer();
                                String province = consignee_sure_arr.getProvince();
                                String city = consignee_sure_arr.getCity();
                                String region = consignee_sure_arr.getRegion();
                                // Drops repeated parts of the address. With province, city and
                                // region all "A", it gives "A" plus the address. With province and
                                // city "B" and region "R", it gives "BR" plus the address. When
                                // only city equals region, all three parts are still joined.
                                if (province.equals(city) && city.equals(region)) {
                                    sb.append(province);
                                    sb.append(consignee_sure_arr.getAddress());
                                } else if (province.equals(city)) {
                                    sb.append(city);
                                    sb.append(region);
                                    sb.append(consignee_sure_arr.getAddress());
                                } else {
                                    sb.append(province);
                                    sb.append(city);
                                    sb.append(region);
                                    sb.append(consignee_sure_arr.getAddress());
                                }
                                // Stored on the address object so the adapter can show the joined
                                // text.
                                consignee_sure_arr.setLongDetailAddress(sb.toString());
                                orderData.setConsignee_sure_arr(consignee_sure_arr);

                                // Collect the distinct deliveries of the order
                                String is_receipt = orderData.getIs_receipt();
                                // Deliveries are built only when is_receipt is non-empty and not
                                // "0"; otherwise the parsed deliveries stay as they are.
                                if (!TextUtils.isEmpty(is_receipt) && !is_receipt.equals("0")) {
                                    ArrayList<DiscountGoods.Delivery> delivery_code_arr = new ArrayList<>();
                                    // A crowd-funding type of "2", or any order type other than
                                    // "1", yields at most one delivery from the order-level
                                    // fields. Order type "1" collects deliveries from every
                                    // product of every sub-order.
                                    if ((!TextUtils.isEmpty(orderData.getCrowd_funding_type())
                                            && orderData.getCrowd_funding_type().equals("2"))
                                            || !orderData.getOrder_type().equals("1")) {
                                        String delivery_orderid = orderData.getDelivery_orderid();
                                        if (!TextUtils.isEmpty(delivery_orderid)) {
                                            DiscountGoods.Delivery delivery = new DiscountGoods.Delivery(delivery_orderid);
                                            // The list is still empty here, so this check never
                                            // rejects the single order-level delivery.
                                            if (!delivery_code_arr.contains(delivery)) {
                                                delivery.setReceipt_time(orderData.getReceipt_time());
                                                delivery.setDelivery_company(orderData.getDelivery_company());
                                                delivery.setOrder_uniqid(orderData.getOrder_uniqid());
                                                delivery_code_arr.add(delivery);
                                            }
                                        }
                                    } else {
                                        for (DiscountGoods.Product order : orderData.getOrders()) {
                                            for (DiscountGoods.Product product : order.getProduct()) {
                                                String delivery_orderid = product.getDelivery_orderid();
                                                if (!TextUtils.isEmpty(delivery_orderid)) {
                                                    DiscountGoods.Delivery delivery = new DiscountGoods.Delivery(delivery_orderid);
                                                    // Duplicates are judged by Delivery.equals. If that
                                                    // compares the delivery id, then products with ids
                                                    // X, X and Y give two entries, each carrying the
                                                    // time, company and uniqid of the first product
                                                    // seen.
                                                    if (!delivery_code_arr.contains(delivery)) {
                                                        delivery.setReceipt_time(product.getReceipt_time());
                                                        delivery.setDelivery_company(product.getDelivery_company());
                                                        delivery.setOrder_uniqid(product.getOrder_uniqid());
                                                        delivery_code_arr.add(delivery);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    orderData.setDeliveries(delivery_code_arr);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return orderData;
                    }

                    @Override
                    public void onResult(Object data) {
                        if (data != null) {
                            loadingView.setVisibility(View.GONE);
                            relativeBg.setVisibility(View.GONE);
                            // Shadows the field but refers to the same object parseResponse stored
                            // there.
                            FundDetailData orderData = (FundDetailData) data;
                            AddressListData consignee_sure = orderData.getConsignee_sure_arr();
                            adapter.setAddressAndDeliveries(consignee_sure, orderData.getDeliveries());
                            String status_title = orderData.getStatus_title();
                            // The pay button is disabled only while the status title equals this
                            // text, and is re-enabled otherwise, so a reload restores it.
                            if (!TextUtils.isEmpty(status_title) && status_title.equals("对账中")) {
                                settleButton.setEnabled(false);
                            } else {
                                settleButton.setEnabled(true);
                            }
                            // Order type "3" or crowd-funding type "2" calls showFundDetail with
                            // false; every other order calls it with true.
                            if (orderData.getOrder_type().equals("3") || "2".equals(orderData.getCrowd_funding_type())) {
                                adapter.showFundDetail(orderData, false);
                            } else {
                                adapter.showFundDetail(orderData, true);
                            }
                            // Crowd-funding orders show the full price and others show the
                            // discounted amount. onClick uses the same split when it builds the
                            // payment data.
                            if ("2".equals(orderData.getCrowd_funding_type())) {
                                paymentPriceText.setText(orderData.getPrice());
                            } else {
                                paymentPriceText.setText(orderData.getDiscount_after());
                            }
                        } else {
                            loadingView.setVisibility(View.GONE);
                            new MessageToast(OrderBillDetailActivity.this, "数据异常,加载失败",
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException responseInfo, String msg) {
                        loadingView.setVisibility(View.GONE);
                        // A null message, an unknown host or a timeout gives the generic
                        // connection toast. Otherwise the body is read as ErrorData and its
                        // message is shown. If that parse fails or the error field is absent, the
                        // JSON-error toast is shown instead.
                        if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(OrderBillDetailActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData error = gson.fromJson(responseInfo.getResult(), type);
                                new MessageToast(OrderBillDetailActivity.this, error.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(OrderBillDetailActivity.this, getResources()
                                        .getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
    }

    /**
     * The orderId argument shadows the field and is what gets sent as "id". handler, when
     * non-null, receives message 1 on success.
     */
    private void requestRefund(final String money, String orderId, final Handler handler) {
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", orderId);
        params.addBodyParameter("money", money);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.shop.example/apiv1/mall-orders/good-return",
                params, new RequestCallBack<String>() {
                    @Override
                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        Object resultInfo = null;
                        String response = responseInfo.result;
                        // Only an exact "[1]" body counts as success. Any other body yields null,
                        // which onResult reports as a failed submission.
                        if (response.equals("[1]")) {
                            // Recorded here so that finish() tells the caller a refund was
                            // submitted.
                            paymentState = "1";
                            resultInfo = Boolean.TRUE;
                        }
                        return resultInfo;
                    }

                    @Override
                    public void onResult(Object data) {
                        loadingView.setVisibility(View.GONE);
                        if (data != null) {
                            if (handler != null) {
                                // Message 1 lets the caller update its own state after the refund
                                // is accepted.
                                handler.sendEmptyMessage(1);
                            }
                            new MessageToast(OrderBillDetailActivity.this,
                                    "您的退款申请已提交，商家会尽快审核，请耐心等待哦。",
                                    Toast.LENGTH_SHORT);
                        } else {
                            new MessageToast(OrderBillDetailActivity.this, "提交失败，请稍后再尝试", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException responseInfo, String msg) {
                        loadingView.setVisibility(View.GONE);
                        if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(OrderBillDetailActivity.this, getResources()
                                    .getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData error = gson.fromJson(responseInfo.getResult(), type);
                                // Unlike the other requests, the server's refund error is shown in
                                // a single-button dialog rather than a toast.
                                DialogUtils.showSingleButtonDialog(OrderBillDetailActivity.this, error.error.getMessage(),
                                        true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(OrderBillDetailActivity.this,
                                        getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });

    }

    @Override
    public void finish() {
        // Every exit goes through here, including the back button and the path after starting
        // payment, so the caller always gets RESULT_OK with the current paymentState.
        Intent intent = new Intent();
        intent.putExtra("paymentState", paymentState);
        setResult(RESULT_OK, intent);
        super.finish();
        // Applied after super.finish() so the exit slides to the right.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_title_btn:
                finish();
                break;
            case R.id.shopping_settle_bill_btn:
                // Taps before the detail has loaded, or after it failed to parse, do nothing.
                if (orderData == null) {
                    break;
                }
                Intent payIntent = new Intent(this, PaymentActivity.class);
                // Crowd-funding type "2" pays the full price through the crowd payment. Order type
                // "1" pays the discounted amount as a cart payment, and any other type pays it as
                // a single payment.
                if ("2".equals(orderData.getCrowd_funding_type())) {
                    payIntent.putExtra("pay_data", DataPay.newCrowdPay(orderData.getId(),
                            orderData.getOrder_uniqid(), orderData.getPrice()));
                } else if (orderData.getOrder_type().equals("1")) {
                    //multi order
                    payIntent.putExtra("pay_data", DataPay.newCartPay(orderData.getId(),
                            orderData.getOrder_uniqid(), orderData.getDiscount_after()));
                } else {
                    //single order
                    payIntent.putExtra("pay_data", DataPay.newSinglePay(orderData.getId(),
                            orderData.getOrder_uniqid(), orderData.getDiscount_after()));
                }

                startActivity(payIntent);
                // This screen closes once payment starts, which also returns paymentState to
                // whatever opened it.
                finish();
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same setup as loadIntentData, but taken from the delivered intent. The adapter is
        // cleared before reloading so the previous order's rows do not remain.
        orderId = intent.getStringExtra("id");
        status = intent.getStringExtra("status");
        payOrderType = intent.getStringExtra("pay_order_type");
        if (status.equals("0")) {
            bottomContent.setVisibility(View.VISIBLE);
            settleButton.setVisibility(View.VISIBLE);
            settleButton.setText("支付");
        } else if (status.equals("1")) {
            settleButton.setVisibility(View.GONE);
            paymentText.setText("已付款：");
        }
        adapter.resetData();
        loadOrderDetail();
    }

    /**
     * Shows a CouponCodeDialog built with "1" and the given message. On success, handler gets
     * message 2, but only when the dialog is no longer showing at that moment; failure does
     * nothing.
     */
    public void showTipDialog(final String motiveMsg, final Handler handler) {
        final CouponCodeDialog dialog = new CouponCodeDialog(this, "1",
                motiveMsg);
        dialog.setResultListener(new CouponCodeDialog.ResultCallback() {

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess() {
                if (!dialog.isShowing()) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Fetches refund details for one order item and opens DealDetailsActivity with them. Deal
     * orders use the deal-refund list request. The parameters are copied into finals for use
     * inside the callback.
     */
    public void loadRefundDetail(String orderItemId, int isCanRefund, boolean isDealOrder) {
        loadingView.setVisibility(View.VISIBLE);
        final boolean isDealRefund = isDealOrder;
        final int refundStatus = isCanRefund;
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id", orderItemId);
        String url = "https://api.shop.example/apiv1/refund/list";
        if (isDealOrder) {
            url = "https://api.shop.example/apiv1/mall-deal-refund/list";
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> responseInfo) {
                        Type type = new TypeToken<FundDetailData>() {
                        }.getType();
                        FundDetailData refundData = null;
                        try {
                            refundData = DataUtil.fromJson(responseInfo.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return refundData;
                    }

                    @Override
                    public void onResult(Object data) {
                        loadingView.setVisibility(View.GONE);
                        if (data != null) {
                            FundDetailData refundData = (FundDetailData) data;
                            // An empty result list ends here without any message, after the
                            // loading view has been hidden.
                            if (refundData.getData().isEmpty()) {
                                return;
                            }
                            FundDetailData refundItemData = refundData.getData().get(0);
                            if (isDealRefund) {
                                // Deal refunds carry their number in running_number, so it is
                                // copied into sn for the details screen.
                                refundItemData.setSn(refundItemData.getRunning_number());
                            }
                            // Passes the caller's refund flag on as text; for example, 2 becomes
                            // "2".
                            refundItemData.setIs_refund(String.valueOf(refundStatus));
                            Intent intent = new Intent(OrderBillDetailActivity.this,
                                    DealDetailsActivity.class);
                            intent.putExtra(FundDetailData.FUNND_DATA, refundItemData);
                            // Tells DealDetailsActivity the data came from this bill screen.
                            intent.putExtra(FundDetailData.FUNND_IS_BILL, true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_right,
                                    R.anim.no_ani);
                        }
                    }

                    @Override
                    public void onFailure(HttpException responseInfo, String msg) {
                        loadingView.setVisibility(View.GONE);
                        // Same error handling as the detail request: connection errors get the
                        // generic toast, and other errors get the server message or the JSON-error
                        // toast.
                        if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                            new MessageToast(OrderBillDetailActivity.this, getResources()
                                    .getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData error = gson.fromJson(responseInfo.getResult(), type);
                                new MessageToast(OrderBillDetailActivity.this, error.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(OrderBillDetailActivity.this,
                                        getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
    }

    /**
     * Asks for confirmation with the refund_money string formatted with the amount. Only
     * confirming sends the refund request; cancelling sends nothing and notifies no one.
     */
    public void showRefundDialog(final String money, final String orderId, final Handler handler) {
        new ConfirmDialog(this, R.style.Dialog, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Object object) {
                requestRefund(money, orderId, handler);
            }

            @Override
            public void onCancel(){
            }

        }, getString(R.string.refund_money, money)).show();
    }

}
