/*
 * Shows the details of one order or refund record, which either arrives ready in the launching
 * intent or is fetched by a POST request keyed by an order id or a receipt number. Either way,
 * bindOrderDetail fills the screen from the shared fundDetail field. onCreate must run initViews
 * before readIntentData, because binding writes into the views and the image adapter created
 * there. Each successful server reply replaces fundDetail with its first entry. Paying an unpaid
 * order opens PaymentActivity, and a successful return from it reloads the record.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.DealImageAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.data.out.DataPay;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class DealDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Column count of the image grid, used both for the GridLayoutManager and for padding the last
     * grid row with placeholders, so the two always agree.
     */
    private static final int GRID_SPAN_COUNT = 3;

    /**
     * Record being displayed, set from the intent or from onResult; bindOrderDetail and the pay
     * click both dereference it, so it must be set before either runs.
     */
    private FundDetailData fundDetail;

    private LinearLayout loadingLayout;
    private TextView remarkText, dealImgText, payText, mobileText, mobileTagText;
    private LinearLayout mobileLayout;
    private View imageLayout, payButton;

    /**
     * Request keys for requestOrderDetail: orderId is sent as "id" when non-empty, otherwise
     * receiptNum is sent as "order_uniqid".
     */
    private String receiptNum;
    private String orderId;

    /**
     * Read from the intent only when a full record was passed in, and false on the other paths;
     * when true, bindOrderDetail uses the refund-bill layout instead of the transaction layout.
     */
    private boolean isBill;

    /**
     * Sent as "order_type" only when non-empty; the receipt-number path never sets it.
     */
    private String orderType;
    private LinearLayout remarkLayout;

    private TextView timeText;
    private TextView shopText;
    private TextView typeText;
    private TextView grouponIdText;
    private TextView payStatusText;
    private TextView priceText;
    private TextView payTitleText, runningNumberText;
    private TextView refundAmountLabel, label2Text, label3Text, applyTimeLabel, refundOrderLabel, originalOrderLabel, label9Text, refundMerchantLabel, activityIdLabel;
    private TextView orderUniqIdText;
    private TextView titleBarText;
    private RecyclerView imageRecyclerView;
    private ImageButton backButton;
    private DataPay payData;
    /**
     * Raw image list from the record, without the placeholder entries that are added for the
     * adapter.
     */
    private ArrayList<String> orderImages;
    private RelativeLayout orderPriceLayout, backAccountLayout, grouponLayout, dealPayNumberLayout, balancePaidLayout;
    private TextView orderPriceTag, orderPriceText, backAccountTag, backAccountText, refundRemindText;

    private GridLayoutManager gridLayoutManager;

    private DealImageAdapter imageAdapter;

    @Override
    public void finish() {
        // The caller always receives RESULT_OK, whether or not a payment happened; the exit
        // animation is set after super.finish so it applies to this close.
        setResult(RESULT_OK);
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    public ArrayList<String> getOrderImages() {
        return orderImages;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 46 is the request code passed to startActivityForResult in onClick, so only a successful
        // return from the payment screen triggers a reload, which refreshes the paid status.
        if (requestCode == 46 && resultCode == RESULT_OK) {
            requestOrderDetail();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_back) {
            finish();

        } else if (id == R.id.pay_btn) {

            Intent intent = new Intent(this, PaymentActivity.class);
            // Payment data is built from the displayed record: unique order id, discounted amount,
            // id, groupon id and order type. The button itself is made visible only for unpaid
            // orders of type 4 or 5.
            intent.putExtra("pay_data", DataPay.newActiveOrScenePay(fundDetail.getOrder_uniqid(),
                    fundDetail.getDiscount_after(), fundDetail.getId(), fundDetail.getGroupon_id(), fundDetail.getOrder_type()));
            startActivityForResult(intent, 46);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trading_particulars);

        // Views and the adapter must exist first, because readIntentData may call bindOrderDetail
        // straight away.
        initViews();
        readIntentData();
    }

    /**
     * Hides the loading overlay and writes the record into the views. Which rows show and what
     * they hold depends on order type, on isBill and on the is_refund value.
     */
    private void bindOrderDetail() {
        this.loadingLayout.setVisibility(View.GONE);

        typeText.setText(fundDetail.getOrder_type_title());

        String order_type = fundDetail.getOrder_type();
        String mobile = fundDetail.getMobile();
        // The mobile row is shown only for type 4 with a non-empty mobile; otherwise it keeps the
        // visibility set by the layout.
        if ("4".equals(order_type) && !"".equals(mobile)) {
            mobileLayout.setVisibility(View.VISIBLE);
            mobileText.setText(mobile);
        }
        // Types 4 and 5 never show the groupon row. When the status title is the unpaid string,
        // the pay button replaces the payment-number and balance rows; any other status shows
        // those rows and hides the button.
        if (order_type.equals("4") || order_type.equals("5")) {
            grouponLayout.setVisibility(View.GONE);
            if (fundDetail.getStatus_title().equals("未支付")) {
                dealPayNumberLayout.setVisibility(View.GONE);
                balancePaidLayout.setVisibility(View.GONE);
                payButton.setVisibility(View.VISIBLE);
            } else {
                dealPayNumberLayout.setVisibility(View.VISIBLE);
                balancePaidLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
            }

        } else if (order_type.equals("2")) {
            // Type 2 overrides the type title set above and relabels the id row.
            typeText.setText("活动抢购");
            activityIdLabel.setText("活动ID");
        }

        orderImages = fundDetail.getOrder_images();
        if (orderImages != null) {
            //用占位项补齐最后一行
            ArrayList<String> newImages = new ArrayList<>(orderImages);
            int size = orderImages.size();
            int remainder = size % GRID_SPAN_COUNT;
            if (remainder > 0) {
                int lastStart = size - remainder;
                for (int i = remainder; i < GRID_SPAN_COUNT; i++) {
                    newImages.add(lastStart, "null_url");
                }
                // The adapter receives the placeholder count and the index where they begin; with
                // 4 images that is 2 and 3. When the count divides evenly, nothing is inserted and
                // this call is skipped.
                imageAdapter.setPhotoPositions(GRID_SPAN_COUNT - remainder, lastStart);
            }

            imageAdapter.clearItems();
            imageAdapter.addItems(newImages);

            // An empty image list gives zero items, so the image section is hidden just as when
            // the list is null.
            if (imageAdapter.getItems().size() > 0) {
                imageLayout.setVisibility(View.VISIBLE);
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }

        // is_refund is parsed as an integer. In the transaction view, 1 selects the refund layout;
        // in the bill view, it chooses between cases 1, 2 and 3.
        int isRefund = Integer.parseInt(fundDetail.getIs_refund());

        String receiptNumber = fundDetail.getSn();

        // Transaction view: a refund record shows refund amounts and ids, and any other record
        // shows the paid amount with a minus sign.
        if (!isBill) {
            //交易详情
            if (isRefund == 1) {
                //退款详情
                backAccountLayout.setVisibility(View.VISIBLE);
                orderPriceLayout.setVisibility(View.VISIBLE);
                refundAmountLabel.setText("退款金额");
                originalOrderLabel.setText("原订单号");
                refundMerchantLabel.setText("退款商户名");
                refundOrderLabel.setText("退款订单号");
                backAccountText.setText(fundDetail.getPaytitle());
                orderPriceText.setText(fundDetail.getOrder_price());
                typeText.setText(fundDetail.getTitle());
                priceText.setTextColor(getResources().getColor(R.color.orange3));
                priceText.setText("+" + fundDetail.getRefund_price());
                shopText.setText(fundDetail.getSupplier_name());
                payStatusText.setText(fundDetail.getStatus_title());
                orderUniqIdText.setText(fundDetail.getRefund_id());
                timeText.setText(fundDetail.getRefund_time());
                payTitleText.setText(fundDetail.getOrder_id());
                grouponIdText.setText(fundDetail.getGroupon_id());
                // The payment-number row is hidden when sn is empty; otherwise it shows sn.
                if (TextUtils.isEmpty(receiptNumber)) {
                    dealPayNumberLayout.setVisibility(View.GONE);
                } else {
                    runningNumberText.setText(receiptNumber);
                }
            } else {
                priceText.setText("-" + fundDetail.getDiscount_after());
                shopText.setText(fundDetail.getSupplier_name());
                orderUniqIdText.setText(fundDetail.getOrder_uniqid());
                // An update time equal to the all-zero timestamp is treated as never updated, so
                // the creation time is shown instead.
                if (DateUtils.isSameDateTime(fundDetail.getUpdate_time(), "0000-00-00 00:00:00")) {
                    timeText.setText(fundDetail.getCreate_time());
                } else {
                    timeText.setText(fundDetail.getUpdate_time());
                }
                payTitleText.setText(fundDetail.getPay_title());
                grouponIdText.setText(fundDetail.getGroupon_id());
                runningNumberText.setText(fundDetail.getRunning_number());
                payStatusText.setText(fundDetail.getStatus_title());

                // The remark row stays hidden unless the remark is non-empty.
                if (!fundDetail.getRemark().isEmpty()) {
                    remarkLayout.setVisibility(View.VISIBLE);
                    remarkText.setText(fundDetail.getRemark());
                }
            }

        } else {
            //账单详情
            titleBarText.setText("退款详情");

            // The switch only picks the time value and the reminder line; a value other than 1, 2
            // or 3 leaves the time text unchanged and the reminder as the layout set it.
            switch (isRefund) {
                case 1:
                    refundRemindText.setVisibility(View.VISIBLE);
                    // The expiry time is passed to DateUtils.reformatDate with two date patterns,
                    // and the result fills the placeholder of the refund_remind_info string.
                    String reformat = DateUtils.reformatDate(fundDetail.getExpire_time(), "yyyy年MM月dd日", "yyyy-MM-dd HH:mm:ss");
                    refundRemindText.setText(getString(R.string.refund_remind_info, reformat));
                    timeText.setText(fundDetail.getCreate_time());
                    applyTimeLabel.setText("申请时间");
                    break;

                case 2:
                    refundRemindText.setVisibility(View.GONE);
                    timeText.setText(fundDetail.getCreate_time());
                    break;

                case 3:
                    refundRemindText.setVisibility(View.GONE);
                    timeText.setText(fundDetail.getRefund_time());
                    break;
            }
            // Every bill record, whatever its is_refund value, gets the refund-style labels and
            // values below.
            backAccountLayout.setVisibility(View.VISIBLE);
            orderPriceLayout.setVisibility(View.VISIBLE);
            grouponLayout.setVisibility(View.GONE);
            refundAmountLabel.setText("退款金额");
            originalOrderLabel.setText("原订单号");
            refundMerchantLabel.setText("退款商户名");
            refundOrderLabel.setText("退款订单号");
            backAccountText.setText(fundDetail.getPaytitle());
            orderPriceText.setText(fundDetail.getOrder_price());
            typeText.setText(fundDetail.getTitle());
            priceText.setTextColor(getResources().getColor(R.color.orange3));
            priceText.setText("+" + fundDetail.getRefund_price());
            shopText.setText(fundDetail.getSupplier_name());
            payStatusText.setText(fundDetail.getStatustitle());
            orderUniqIdText.setText(fundDetail.getRefund_id());
            payTitleText.setText(fundDetail.getOrder_id());
            grouponIdText.setText(fundDetail.getGroupon_id());
            if (TextUtils.isEmpty(receiptNumber)) {
                dealPayNumberLayout.setVisibility(View.GONE);
            } else {
                runningNumberText.setText(receiptNumber);
            }
        }
    }

    /**
     * Chooses the data source from the intent. A FundDetailData extra is bound directly with no
     * request; a "pay_data" extra supplies the id and order type; otherwise a receipt number
     * string is required.
     */
    private void readIntentData() {
        FundDetailData data = (FundDetailData) getIntent().getSerializableExtra(FundDetailData.FUNND_DATA);
        if (data != null) {
            this.fundDetail = data;
            this.isBill = getIntent().getBooleanExtra(FundDetailData.FUNND_IS_BILL, false);
            orderType = fundDetail.getOrder_type();
            this.orderId = fundDetail.getId();
            this.receiptNum = fundDetail.getOrder_uniqid();
            // Only this path reads isBill, and it shows the record without any network call.
            bindOrderDetail();

        } else {
            DataPay payData = (DataPay) getIntent().getSerializableExtra("pay_data");
            if (payData != null) {
                this.payData = payData;
                this.orderType = payData.getOrderType();
                this.orderId = payData.getId();
                // A payment extra without an id shows a parameter-error toast and closes the
                // screen.
                if (TextUtils.isEmpty(orderId)) {
                    new MessageToast(this, "参数错误", Toast.LENGTH_SHORT);
                    this.finish();
                }
            } else {
                this.receiptNum = getIntent().getStringExtra(FundDetailData.FUNND_RECEIPT_NUM);
                if (TextUtils.isEmpty(receiptNum)) {
                    new MessageToast(this, "参数错误", Toast.LENGTH_SHORT);
                    this.finish();
                }
            }

            // Both fallback paths fetch the record, which then arrives through onResult.
            requestOrderDetail();
        }
    }

    /**
     * Looks up every view, creates the image adapter and grid, applies the secondary typeface, and
     * wires the back and pay buttons to onClick.
     */
    private void initViews() {
        refundAmountLabel = (TextView) findViewById(R.id.textview1);
        label2Text = (TextView) findViewById(R.id.textview2);
        label3Text = (TextView) findViewById(R.id.textview4);
        applyTimeLabel = (TextView) findViewById(R.id.textview6); //申请时间
        originalOrderLabel = (TextView) findViewById(R.id.textview8);
        refundMerchantLabel = (TextView) findViewById(R.id.textview10);
        activityIdLabel = (TextView) findViewById(R.id.textview11);//活动ID
        label9Text = (TextView) findViewById(R.id.textview9);
        refundOrderLabel = (TextView) findViewById(R.id.textview7);

        refundRemindText = (TextView) findViewById(R.id.refund_remind_info);
        orderPriceTag = (TextView) findViewById(R.id.order_price_tag);
        orderPriceText = (TextView) findViewById(R.id.order_price_text);
        backAccountTag = (TextView) findViewById(R.id.back_account_tag);
        backAccountText = (TextView) findViewById(R.id.back_account_text);
        remarkText = ((TextView) findViewById(R.id.tv_remark));
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        remarkLayout = ((LinearLayout) findViewById(R.id.remark_layout));
        mobileLayout = ((LinearLayout) findViewById(R.id.ll_deal_moblie));
        titleBarText = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.title_bar_back);
        priceText = (TextView) findViewById(R.id.price);
        typeText = (TextView) findViewById(R.id.group);
        payStatusText = (TextView) findViewById(R.id.pay_succeed);
        timeText = (TextView) findViewById(R.id.time);
        payTitleText = (TextView) findViewById(R.id.balance_paid);
        shopText = (TextView) findViewById(R.id.shop);
        grouponIdText = (TextView) findViewById(R.id.group_pay_id); //拼团ID、活动ID
        orderUniqIdText = (TextView) findViewById(R.id.indent_group);
        runningNumberText = (TextView) findViewById(R.id.deal_pay_succeed);
        imageLayout = findViewById(R.id.image_layout);
        payButton = findViewById(R.id.pay_btn);
        dealImgText = (TextView) findViewById(R.id.deal_img_tv);
        payText = (TextView) findViewById(R.id.pay_tv);
        mobileText = (TextView) findViewById(R.id.tv_deal_mobile);
        mobileTagText = (TextView) findViewById(R.id.tv_deal_moblie_tag);
        imageRecyclerView = (RecyclerView) findViewById(R.id.image_recycler_view);

        // The adapter starts empty here; bindOrderDetail clears and refills it each time a record
        // is bound.
        imageAdapter = new DealImageAdapter(this);
        imageRecyclerView.setAdapter(imageAdapter);
        gridLayoutManager = new GridLayoutManager(this, GRID_SPAN_COUNT);
        imageRecyclerView.setLayoutManager(gridLayoutManager);

        balancePaidLayout = (RelativeLayout) findViewById(R.id.rl_balance_paid);

        grouponLayout = (RelativeLayout) findViewById(R.id.groupon_relative);

        backAccountLayout = (RelativeLayout) findViewById(R.id.back_account_layout);// 退款账号
        orderPriceLayout = (RelativeLayout) findViewById(R.id.order_price_layout);// 订单原价

        dealPayNumberLayout = (RelativeLayout) findViewById(R.id.deal_pay_number_layout);

        // All labels and value views share one typeface, so a text view added to the layout needs
        // adding to this array to match.
        ViewUtils.setSecondaryTypeface(new TextView[]{refundAmountLabel, label2Text, label3Text, applyTimeLabel,
                refundOrderLabel, originalOrderLabel, label9Text, refundMerchantLabel, activityIdLabel, payStatusText, typeText,
                grouponIdText, priceText, timeText, payTitleText, shopText, orderUniqIdText, runningNumberText,
                titleBarText, orderPriceTag, orderPriceText, backAccountTag, backAccountText, refundRemindText, remarkText,
                dealImgText, payText, mobileText, mobileTagText});

        titleBarText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        titleBarText.setText("交易详情");
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * Shows the loading overlay and posts the lookup; the callbacks below hide it again, except
     * when parseResponse returns null.
     */
    private void requestOrderDetail() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();

        // uid is sent only for a logged-in user; roleid is always 1 and union_id is always sent.
        if (App.userManager.isLoggedIn()) {
            requestParams.addBodyParameter("uid", App.userManager.getUid());
        }
        requestParams.addBodyParameter("roleid", String.valueOf(1));
        requestParams.addBodyParameter("union_id", App.userManager.getUnionId());
        // The id wins over the receipt number, so a record reloaded after payment is looked up by
        // its id.
        if (!TextUtils.isEmpty(orderId)) {
            requestParams.addBodyParameter("id", orderId);
        } else {
            requestParams.addBodyParameter("order_uniqid", receiptNum);
        }
        if (!TextUtils.isEmpty(orderType)) {
            requestParams.addBodyParameter("order_type", orderType);
        }

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/mall-orders/list", requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpException, String strMsg) {
                DealDetailsActivity.this.loadingLayout.setVisibility(View.GONE);

                // Connection problems are recognised by the message text (unknown host or timeout)
                // and get the connection-failure toast.
                if (strMsg != null && (strMsg.contains("java.net.UnknownHostException") || strMsg.contains("timed out"))) {
                    new MessageToast(DealDetailsActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);

                } else {
                    Gson jsonParser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // Any other failure body is parsed as ErrorData and its message shown. Any
                        // exception here, including an empty or differently shaped body, falls
                        // back to the generic JSON-error toast.
                        ErrorData errorData = jsonParser.fromJson(httpException.getResult(), type);
                        new MessageToast(DealDetailsActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(DealDetailsActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                // This runs first and hands its result to onResult. A parse failure returns null, and onResult
                // then does nothing.
                String jsonData = responseInfo.result;

                Type type = new com.google.gson.reflect.TypeToken<FundDetailData>() {
                }.getType();
                FundDetailData fundDetailData = null;
                try {
                    fundDetailData = DataUtil.fromJson(jsonData, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return fundDetailData;
            }

            @Override
            public void onResult(Object jsonData) {
                if (jsonData != null) {
                    FundDetailData fundData = (FundDetailData) jsonData;
                    // Only the first entry of the returned list is used; a missing or empty list
                    // hides the loader and shows the JSON-error toast.
                    ArrayList<FundDetailData> d = fundData.getData();
                    if (d != null && d.size() > 0) {
                        fundDetail = d.get(0);
                        bindOrderDetail();
                    } else {
                        DealDetailsActivity.this.loadingLayout.setVisibility(View.GONE);
                        new MessageToast(DealDetailsActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

}
