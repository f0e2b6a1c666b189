/*
 * Shows an order confirmation screen for one of three sources (a cart, a single product or a
 * crowdfunding product) and turns the user's confirmation into a server order followed by the
 * payment screen. onCreate binds the views, then handleIntent either fetches a buy-now preview or
 * reads the product objects from the Intent. bindProductData then fills the adapter, the price and
 * the consignee address, using a cached or remote address list for carts. The settle button sends
 * one of three order requests; each hides the loading view when it completes and, on success,
 * opens PaymentActivity with a DataPay payload unless one is already on the activity stack. The
 * fields cartData, crowdProduct and goodsProduct are shared state: whichever is non-null decides
 * both how the data is bound and which submit path runs.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.OrderDetailAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AddressListData;
import com.mivara.deyijia.data.CartData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.data.OrderUniqieData;
import com.mivara.deyijia.data.out.DataPay;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LinearLayoutManagerEx;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeRelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, DeyiUtils.RequestCallback {
    /**
     * Intent extra keys for the buy-now entry. When EXTRA_GOTO_PAY is true, the goods id and spec
     * id are read from EXTRA_PAY_ID and EXTRA_SPEC_ID, and no serialized product extras are used.
     */
    public static final String EXTRA_GOTO_PAY = "gotopay";
    public static final String EXTRA_PAY_ID = "pay_id";
    public static final String EXTRA_SPEC_ID = "spec_id";
    /**
     * Receives layout-resize codes posted by the onResize listener in initViews. Code 1 (the root
     * layout grew by more than 200 px) closes the remark bar and its transparent cover. Codes 0
     * and 2 change nothing.
     */
    @SuppressLint({"HandlerLeak", "HandlerLeak", "HandlerLeak"})
    private class ResizeHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            // what = 1 is the only message type posted, and arg1 carries the code computed in
            // onResize.
            if (msg.what == 1) {
                switch (msg.arg1) {
                case 0:
                    break;
                case 1:
                    bottomChatLayout.setVisibility(View.GONE);
                    transCover.setVisibility(View.GONE);
                    break;
                case 2:
                    break;
                }
            }
            super.handleMessage(msg);
        }
        
    }
    
    private ImageButton backButton;
    private TextView titleText;
    private RecyclerView buyDetailRecycler;
    private OrderDetailAdapter adapter;
    private ResizeRelativeLayout topLayout;
    private RelativeLayout contentLayout;
    private View transCover;
    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity (the main thread on Android), which lets handleMessage touch views directly.
     */
    private ResizeHandler resizeHandler = new ResizeHandler();
    /**
     * Order sources read from the Intent. bindProductData tests them in the order cart, single
     * product, crowd product, while the settle click tests cart, crowd product, then falls back to
     * the single product.
     */
    private CartData cartData;
    private DiscountGoods.Product crowdProduct;
    private DiscountGoods.Product goodsProduct;
    /**
     * Read from the "is_show_bottom" extra. It is passed to adapter.setReadOnly and also decides
     * in submitCartOrder whether a single product goes straight to payment.
     */
    private boolean showBottomBar = false;
    private Button settleButton,sendButton;
    private EditText editContent;
    private RelativeLayout bottomChatLayout;
    /**
     * Adapter position of the item whose remark is being edited. showRemarkInput records it and
     * the send button reads it.
     */
    private int selectedIndex;
    private View loadingView;
    private TextView paymentText;
    private TextView paymentPriceText;

    /**
     * 处理数据
     */
    private void handleIntent() {
        // contentLayout is made visible while data is gathered. Each binding path hides it again
        // once items and address are in place.
        contentLayout.setVisibility(View.VISIBLE);
        // Buy-now passes no product object, so the preview is fetched from the server first and
        // bindProductData runs from its onData callback instead of here.
        if (getIntent().getBooleanExtra(EXTRA_GOTO_PAY, false)) {// 立即购买
            requestBuyNowProduct(getIntent().getStringExtra(EXTRA_PAY_ID), getIntent().getStringExtra(EXTRA_SPEC_ID));
        } else {
            // Any of these extras may be absent and come back null. bindProductData only binds the
            // first non-null one it checks.
            cartData = (CartData) getIntent().getSerializableExtra("data");
            crowdProduct = (DiscountGoods.Product) getIntent().getSerializableExtra("DiscountGoods_crowd_cart_count");
            goodsProduct = (DiscountGoods.Product) getIntent().getSerializableExtra("DiscountGoods_data");
            bindProductData();
        }
        
    }
    
    /***
     * 初始化View
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title);
        contentLayout = (RelativeLayout) findViewById(R.id.relative_bg);
        
        transCover = findViewById(R.id.trans_cover);
        
        topLayout = (ResizeRelativeLayout) findViewById(R.id.top_layout);
        
        bottomChatLayout = (RelativeLayout) findViewById(R.id.item_bottom_chat);
        editContent = (EditText) findViewById(R.id.edit_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        
        paymentText = (TextView) findViewById(R.id.payment_text);
        paymentPriceText = (TextView) findViewById(R.id.payment_price_text);
        
        settleButton = (Button) findViewById(R.id.shopping_settle_bill_btn);
        
        loadingView = findViewById(R.id.loading_layout);
        
        buyDetailRecycler = (RecyclerView) findViewById(R.id.buy_detail_recycler_view);
        adapter = new OrderDetailAdapter(this);
        // The custom layout manager stacks the order rows vertically. Fixed size lets RecyclerView
        // skip relayout of itself when only item contents change, such as notifyItemChanged after
        // a remark edit.
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(this);
        buyDetailRecycler.setLayoutManager(layoutManager);
        buyDetailRecycler.setItemAnimator(new DefaultItemAnimator());
        buyDetailRecycler.setHasFixedSize(true);
        buyDetailRecycler.setAdapter(adapter);
        
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("订单详情");
        
        backButton.setOnClickListener(this);
        transCover.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        settleButton.setOnClickListener(this);
        
        topLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                int resize;
                // Turns large height changes of the root layout into codes: a drop over 200 px
                // gives 2, a rise over 200 px gives 1, anything smaller gives 0. For example, oldh
                // 1800 and h 1000 is a drop of 800, so 2. Going back from 1000 to 1800 is a rise
                // of 800, so 1, which hides the remark bar.
                if ((oldh - h) > 200) {
                    resize = 2;
                } else if ((h - oldh) > 200) {
                    resize = 1;
                } else {
                    resize = 0;
                }
                
                // The code is posted through the handler instead of acting inline, so the
                // visibility change runs after the current layout pass finishes.
                Message message = new Message();
                message.what = 1;
                message.arg1 = resize;
                resizeHandler.sendMessage(message);
            }
        });
        
        // Applies the app's two typefaces to the title, payment label, settle button and price
        // text.
        ViewUtils.setSecondaryTypeface(new TextView[]{paymentText, settleButton, titleText});
        ViewUtils.setPrimaryTypeface(new TextView[]{paymentPriceText});
        
    }
    
    /**
     * Requests the user's consignee list with is_default set to 1. The first entry of the result
     * becomes the order's address and decides whether settling is enabled. bindProductData calls
     * this for carts when the cached list is missing, empty or older than 12 hours.
     */
    private void loadConsignees() {
        RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn())
            params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("is_default", "1");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/mall-user-consignee/list", params, new RequestCallBack<String>() {
            
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // parseResponse runs before onResult, and its return value is what onResult
                // receives. Besides parsing, it builds a display address for every entry. Any
                // parse exception is printed and the partial or null object is returned.
                AddressListData addressListData = null;
                Type type_addresslist = new com.google.gson.reflect.TypeToken<AddressListData>() {
                }.getType();
                
                try {
                    addressListData = DataUtil.fromJson(response.result, type_addresslist);
                    if (addressListData != null) {
                        StringBuffer detailAddress = new StringBuffer();
                        ArrayList<AddressListData> list = addressListData.getData();
                        for (AddressListData data : list) {
                            String province = data.getProvince();
                            String city = data.getCity();
                            String region = data.getRegion();
                            // When province, city and region are all equal, only the province is
                            // written. When only province and city match, the city and region are
                            // written. Otherwise all three are written. Example: province "X",
                            // city "X", region "Y", address "Z" gives "XYZ". The buffer is emptied
                            // after each entry so addresses don't run together.
                            if (province.equals(city) && city.equals(region)) {
                                detailAddress.append(province).append(data.getAddress());
                            } else if (province.equals(city)) {
                                detailAddress.append(city).append(region).append(data.getAddress());
                            } else {
                                detailAddress.append(province).append(city).append(region).append(data.getAddress());
                            }
                            data.setLongDetailAddress(detailAddress.toString());
                            detailAddress.delete(0, detailAddress.length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                return addressListData;
            }
            
            @Override
            public void onFailure(HttpException exception, String result) {
                loadingView.setVisibility(View.GONE);
                // A null result, or one mentioning an unknown host or a timeout, is shown as a
                // connection failure. Any other failure body is parsed as ErrorData and its
                // message is shown, with a generic JSON-error message if that parse throws.
                if (result == null || result.contains("java.net.UnknownHostException") || result.contains("timed out")) {
                    new MessageToast(OrderDetailActivity.this, getResources().getString(R.string.failed_service_connect),
                            Toast.LENGTH_LONG);
                    return;
                } else {
                    
                    ErrorData errorData = null;
                    Gson jsonParser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        errorData = jsonParser.fromJson(exception.getResult(), type);
                        new MessageToast(OrderDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(OrderDetailActivity.this,
                                getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                    return;
                }
            }
            
            @Override
            public void onResult(Object data) {
                // An empty list disables settling, because no consignee id exists to send. A null
                // list or null data leaves the button state unchanged. Otherwise the first entry
                // becomes the order address.
                if (data != null) {
                    AddressListData addressListData = (AddressListData) data;
                    ArrayList<AddressListData> list = addressListData.getData();
                    if (list != null) {
                        if (list.size() <= 0) {
                            settleButton.setEnabled(false);
                        } else {
                            settleButton.setEnabled(true);
                            adapter.setAddressAndDeliveries(list.get(0), null);
                        }
                    }
                }
                // Both overlays are hidden whatever the outcome, ending the loading state started
                // in handleIntent.
                contentLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                
            }
        });
        
    }
    
    /**
     * Looks up the cart order by the id returned from submitCartOrder (order_type 1) to obtain its
     * order_uniqid. It then opens payment with the cart pay payload and the displayed price text.
     * goodId is final because the anonymous callback reads it when building the payload.
     */
    private void requestOrderAndPay(final String goodId) {
        RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn())
            params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("id", goodId);
        params.addBodyParameter("order_type", "1");
        
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/mall-orders/list", params, new RequestCallBack<String>() {
            
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                FundDetailData fundDetailData = null;
                String uniqueId = null;
                Type type = new com.google.gson.reflect.TypeToken<FundDetailData>() {
                }.getType();
                try {
                    fundDetailData = DataUtil.fromJson(response.result, type);
                    // If parsing fails or the order list is empty, this returns null, and onResult() then
                    // shows "生成订单失败" and closes the screen.
                    fundDetailData = fundDetailData.getData().get(0);
                    uniqueId = fundDetailData.getOrder_uniqid();
                } catch (Exception e) {
                    e.printStackTrace();
                    
                }
                return uniqueId;
            }
            
            @Override
            public void onFailure(HttpException exception, String result) {
                loadingView.setVisibility(View.GONE);
                // Here a null result takes the error-body branch rather than the connection
                // message used by the other failure handlers in this class.
                if (result != null && (result.contains("java.net.UnknownHostException") || result.contains("timed out"))) {
                    new MessageToast(OrderDetailActivity.this, getResources().getString(R.string.failed_service_connect),
                            Toast.LENGTH_LONG);
                } else {
                    ErrorData errorData = null;
                    Gson jsonParser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        errorData = jsonParser.fromJson(exception.getResult(), type);
                        new MessageToast(OrderDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(OrderDetailActivity.this,
                                getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                    return;
                }
            }
            
            @Override
            public void onResult(Object data) {
                loadingView.setVisibility(View.GONE);
                if (data != null) {
                    String uniqId = (String) data;
                    // The ActivityStack check stops a second PaymentActivity from being opened. If
                    // one already exists, this screen stays open with only the loading view
                    // hidden.
                    if (!ActivityStack.getInstance().containsActivity(PaymentActivity.class)) {
                        Intent intentPay = new Intent(OrderDetailActivity.this, PaymentActivity.class);
                        // The amount passed is whatever paymentPriceText currently shows, so
                        // bindProductData must already have set the formatted total.
                        intentPay.putExtra("pay_data",
                                DataPay.newCartPay(goodId, uniqId, paymentPriceText.getText().toString()));
                        startActivity(intentPay);
                        finish();
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    new MessageToast(OrderDetailActivity.this, "生成订单失败", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
    }
    
    /**
     * Reads the consignee list cached under the list URL and returns a status code. It returns 1
     * when the list has entries and its time tag is within 12 hours, 0 when it has entries but is
     * older, and 2 when it is absent or empty. For 1 and 0 the first entry is already set on the
     * adapter, so an address is shown even while a network refresh is pending.
     */
    private int loadCachedConsignee() {
        AddressListData addressListData = (AddressListData) App.userManager.getObject(
                "https://api.example/apiv1/mall-user-consignee/list",
                new com.google.gson.reflect.TypeToken<AddressListData>() {
                }.getType());
        boolean canLoad = false;
        if (addressListData != null && addressListData.getData() != null && addressListData.getData().size() > 0) {
            canLoad = true;
        }
        
        if (canLoad) {
            ArrayList<AddressListData> consignees = addressListData.getData();
            if (!DateUtils.isOlderThanHours(addressListData.getTimeTag(), 12)) {
                adapter.setAddressAndDeliveries(consignees.get(0), null);
                return 1;
            } else {
                adapter.setAddressAndDeliveries(consignees.get(0), null);
                return 0;
            }
        } else {
            return 2;
        }
    }
    
    /**
     * Fills the adapter and the payment total from whichever source is set, checking the cart
     * first, then the single product, then the crowd product, and resolves the consignee. Single
     * and crowd products carry their own consignee in getConsignee_sure_arr, which enables
     * settling only when it has a non-empty mobile number. requestBuyNowProduct calls this again
     * once the preview arrives.
     */
    private void bindProductData() {
        if (cartData != null) {
            showBottomBar = getIntent().getBooleanExtra("is_show_bottom", false);
            adapter.addItems(cartData.getData());
            // The cart total is the cart's discount_after value, formatted with formatFloatSafe.
            paymentPriceText.setText(AppUtil.formatFloatSafe(cartData.getDiscount_after()));
            // Only a result of 1 skips the network fetch. A result of 0 or 2 still requests the
            // consignee list.
            if (loadCachedConsignee() != 1)
                loadConsignees();
            else {
                contentLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        } else {
            if (goodsProduct != null) {
                showBottomBar = getIntent().getBooleanExtra("is_show_bottom", false);
                adapter.addItem(goodsProduct);
                // For a single product the total is its discount_after string, formatted with
                // formatNumberString.
                paymentPriceText.setText(AppUtil.formatNumberString(goodsProduct.getDiscount_after()));
                AddressListData data = goodsProduct.getConsignee_sure_arr();
                if (data != null && !TextUtils.isEmpty(data.getMobile())) {
                    settleButton.setEnabled(true);
                    adapter.setAddressAndDeliveries(data, null);
                } else {
                    settleButton.setEnabled(false);
                }
                loadingView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else if (crowdProduct != null) {// 处理众筹商品
                showBottomBar = getIntent().getBooleanExtra("is_show_bottom", false);
                adapter.addItem(crowdProduct);
                // For a crowd product the total is its price, cast to float and formatted with
                // formatFloatSafe.
                paymentPriceText.setText(AppUtil.formatFloatSafe((float) crowdProduct.getPrice()));
                AddressListData data = crowdProduct.getConsignee_sure_arr();
                if (data != null && !TextUtils.isEmpty(data.getMobile())) {
                    settleButton.setEnabled(true);
                    adapter.setAddressAndDeliveries(data, null);
                } else {
                    settleButton.setEnabled(false);
                }
                loadingView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            }
        }
        // One flag controls the adapter's read-only mode for all three sources. If no source was
        // set, it stays at its initial false.
        adapter.setReadOnly(showBottomBar);
        // Clears the order-submitted flag that the settle click sets, so a newly bound screen
        // starts with it false.
        if (App.userManager.isOrderSubmitted()) {
            App.userManager.setOrderSubmitted(false);
        }
        
    }
    
    /**
     * 提交众筹订单
     */
    private void submitCrowdOrder(String remark) {
        // Creates a crowdfunding order from the chosen consignee id, the remark and the item id in
        // crowdProduct.getItem_sure_arr(). The response is parsed as OrderUniqieData, whose id and
        // order_uniqid form the crowd pay payload. The displayed total is sent along as the
        // amount.
        RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn())
            params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("consignee_id", adapter.getAddressId());
        params.addBodyParameter("remark", remark);
        params.addBodyParameter("item_id", crowdProduct.getItem_sure_arr().getId());
        
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/mall-deal-orders/create", params, new RequestCallBack<String>() {
            
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                OrderUniqieData data = null;
                Type type = new com.google.gson.reflect.TypeToken<OrderUniqieData>() {
                }.getType();
                try {
                    // A parse failure returns null, which onResult handles as a failed order: it
                    // re-enables settling, shows a message and closes the screen.
                    data = (OrderUniqieData) DataUtil.fromJson(response.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
            
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    OrderUniqieData orderUniqieData = (OrderUniqieData) data;
                    if (!ActivityStack.getInstance().containsActivity(PaymentActivity.class)) {
                        Intent intent = new Intent(OrderDetailActivity.this, PaymentActivity.class);
                        intent.putExtra("pay_data", DataPay.newCrowdPay(orderUniqieData.getId(),
                                orderUniqieData.getOrder_uniqid(), paymentPriceText.getText().toString()));
                        loadingView.setVisibility(View.GONE);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                } else {
                    settleButton.setClickable(true);
                    loadingView.setVisibility(View.GONE);
                    new MessageToast(OrderDetailActivity.this, "生成订单失败", Toast.LENGTH_SHORT);
                    finish();
                }
            }
            
            @Override
            public void onFailure(HttpException exception, String result) {
                // The settle click made the button non-clickable to block duplicate submissions,
                // so failure paths make it clickable again.
                if (!settleButton.isClickable()) {
                    settleButton.setClickable(true);
                }
                
                if (result == null || result.contains("java.net.UnknownHostException") || result.contains("timed out")) {
                    new MessageToast(OrderDetailActivity.this, getResources().getString(R.string.failed_service_connect),
                            Toast.LENGTH_LONG);
                    loadingView.setVisibility(View.GONE);
                } else {
                    ErrorData errorData = null;
                    Gson jsonParser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        errorData = jsonParser.fromJson(exception.getResult(), type);
                        new MessageToast(OrderDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                        // A server message containing "库存" closes this screen after the toast.
                        // Other messages keep it open and only hide the loading view.
                        if (errorData.error.getMessage().contains("库存")) {
                            finish();
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(OrderDetailActivity.this,
                                getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                    return;
                }
            }
        });
        
    }
    
    /**
     * 提交独个的商品订单请求
     * 
     * @param remark
     */
    private void submitSingleOrder(String remark) {
        // Builds the single-product order from goodsProduct's count, order type, goods id and
        // optional spec id, plus the chosen consignee and the remark. It hands the request to
        // DeyiUtils.createOrder with this activity as the callback, so the outcome arrives in
        // onNotLoggedIn, onFinish or onData below.
        RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn())
            params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("buy_count", String.valueOf(goodsProduct.getBuy_count()));
        params.addBodyParameter("order_type", goodsProduct.getOrder_type());
        params.addBodyParameter("goods_id", goodsProduct.getGoods_id());
        params.addBodyParameter("consignee_id", adapter.getAddressId());
        params.addBodyParameter("remark", remark);
        params.addBodyParameter("version", "2");
        // spec_id is sent only when the product has one. Products without specs omit the parameter
        // entirely.
        if (goodsProduct.getSpec_id() != null)
            params.addBodyParameter("spec_id", goodsProduct.getSpec_id());
        
        DeyiUtils.createOrder(this, this, params);
    }
    
    /***
     * 提交购物车订单请求
     * 
     * @param remark
     */
    private void submitCartOrder(String remark) {
        
        // Sends the consignee and remark for the current cart to a call that both creates orders
        // and clears the ordered cart entries. The server's order_id string is then either paid
        // directly or passed through requestOrderAndPay.
        RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn())
            params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("consignee_id", adapter.getAddressId());
        params.addBodyParameter("remark", remark);
        params.addBodyParameter("version", "2");
        
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/mall-carts/addordersanduniqcarts", params, new RequestCallBack<String>() {
            
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new com.google.gson.reflect.TypeToken<String>() {
                }.getType();
                Object orderId = null;
                JsonElement element;
                
                JsonParser jsonParser;
                Gson gson;
                
                jsonParser = new JsonParser();
                // Only the order_id field of the top-level response object is read. If that field
                // is absent, the element is null, Gson returns null for it, and onResult takes the
                // failure path.
                element = jsonParser.parse(response.result).getAsJsonObject().get("order_id");
                gson = new Gson();
                orderId = gson.fromJson(element, type);
                
                return orderId;
            }
            
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    String uniqId = (String) data;
                    // When the bottom bar is not shown, or there is no single product, the
                    // returned id goes through requestOrderAndPay, which looks up the order to
                    // get its unique id before payment.
                    if (showBottomBar && goodsProduct != null) {
                        if (!ActivityStack.getInstance().containsActivity(PaymentActivity.class)) {
                            Intent intentPay = new Intent(OrderDetailActivity.this, PaymentActivity.class);
                            intentPay.putExtra("pay_data", DataPay.newSinglePay(goodsProduct.getId(), uniqId,
                                    paymentPriceText.getText().toString()));
                            startActivity(intentPay);
                            finish();
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else {
                        requestOrderAndPay(uniqId);
                    }
                    
                } else {
                    loadingView.setVisibility(View.GONE);
                    new MessageToast(OrderDetailActivity.this, "生成订单失败", Toast.LENGTH_SHORT);
                    finish();
                }
                
            }
            
            @Override
            public void onFailure(HttpException exception, String result) {
                if (!settleButton.isClickable()) {
                    settleButton.setClickable(true);
                }
                
                if (result == null || result.contains("java.net.UnknownHostException") || result.contains("timed out")) {
                    new MessageToast(OrderDetailActivity.this, getResources().getString(R.string.failed_service_connect),
                            Toast.LENGTH_SHORT);
                    loadingView.setVisibility(View.GONE);
                } else {
                    ErrorData errorData = null;
                    Gson jsonParser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        errorData = jsonParser.fromJson(exception.getResult(), type);
                        new MessageToast(OrderDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                        if (errorData.error.getMessage().contains("库存")) {
                            finish();
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(OrderDetailActivity.this,
                                getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                    return;
                }
            }
        });
    }
    
    /**
     * 显示添加备注的输入框
     * 
     * @param position
     * @param text
     */
    public void showRemarkInput(int position, String text) {
        // Records which adapter item the remark is for and fills the remark field with the item's
        // current text, placing the cursor at its end. text must be non-null because its length is
        // read. If the bar is already visible, only the text and index change. Otherwise the bar
        // and cover are shown and the soft keyboard is toggled.
        selectedIndex = position;
        editContent.setText(text);
        editContent.setSelection(text.length());
        if (!bottomChatLayout.isShown()) {
            bottomChatLayout.setVisibility(View.VISIBLE);
            transCover.setVisibility(View.VISIBLE);
            editContent.requestFocus();
            InputMethodManager manager = (InputMethodManager) editContent.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Override
    public void onNotLoggedIn() {
        loadingView.setVisibility(View.GONE);
    }
    
    @Override
    public void onFinish() {
        if (!settleButton.isClickable()) {
            settleButton.setClickable(true);
        }
        loadingView.setVisibility(View.GONE);
    }
    
    @Override
    public void onData(Object data) {
        loadingView.setVisibility(View.GONE);
        if (data != null) {
            OrderUniqieData orderUniqieData = (OrderUniqieData) data;
            if (!ActivityStack.getInstance().containsActivity(PaymentActivity.class)) {
                Intent intent = new Intent(OrderDetailActivity.this, PaymentActivity.class);
                intent.putExtra("pay_data", DataPay.newSinglePay(orderUniqieData.getId(), orderUniqieData.getOrder_uniqid(),
                        goodsProduct.getDiscount_after()));
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        } else {
            settleButton.setClickable(true);
        }
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani,R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 38 returns a chosen address. A missing Intent or missing "data" extra falls
        // through and disables settling. Request code 32 opens AddressActivity with "show" set,
        // and its result comes back here under code 38.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 38) {// 选择了地址
                if (data != null) {
                    AddressListData addressListData = (AddressListData) data.getSerializableExtra("data");
                    if (addressListData != null) {
                        adapter.setAddressAndDeliveries(addressListData, null);
                        settleButton.setEnabled(true);
                        return;
                    }
                }
                settleButton.setEnabled(false);              
            } else if (requestCode == 32) {
                Intent intent = new Intent(OrderDetailActivity.this, AddressActivity.class);
                intent.putExtra("show", true);
                startActivityForResult(intent, 38);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
            finish();

            break;
        case R.id.trans_cover:
            if (bottomChatLayout.isShown()) {
                hideKeyboard();
            }
            break;
        case R.id.shopping_settle_bill_btn:

            // The loading view and the non-clickable button block repeated taps until a callback
            // restores them.
            loadingView.setVisibility(View.VISIBLE);
            settleButton.setClickable(false);

            // The submit path is chosen by source: cart first, then crowd product, otherwise the
            // single product. The last branch dereferences goodsProduct directly.
            if (cartData != null) {
                String productJson = null;
                try {
                    // submitCartOrder receives the cart's items serialized to JSON as its remark
                    // argument. If serialization throws, null is passed instead.
                    productJson = DataUtil.cartToJson(cartData.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                submitCartOrder(productJson);
            } else if (crowdProduct != null) {
                submitCrowdOrder(crowdProduct.getRemark());
            } else {
                submitSingleOrder(goodsProduct.getRemark());
            }
            // Both flags are set as soon as the request is sent, before any response arrives.
            // bindProductData clears the submitted flag the next time it binds.
            App.userManager.setOrderSubmitted(true);
            App.userManager.setOrderRefreshNeeded(true);
            break;
        case R.id.btn_send:
            // Send acts only while the remark bar is visible, so a stray tap with the bar hidden
            // does nothing.
            if (bottomChatLayout.isShown()) {
                String remark = editContent.getText().toString().trim();
                if (cartData != null) {
                    // selectedIndex is an adapter position, and the cart group it edits is at
                    // selectedIndex - 1. For example, position 1 is the first group and position 3
                    // is the third. Every product in that group gets the same remark and has its
                    // cart_id set to its own id.
                    ArrayList<DiscountGoods.Product> list = cartData.getData()
                            .get(selectedIndex - 1).getProduct();
                    for (int i = 0; i < list.size(); i++) {
                        DiscountGoods.Product product = list.get(i);
                        product.setRemark(remark);
                        product.setCart_id(product.getId());
                    }

                } else if (crowdProduct != null) {
                    crowdProduct.setRemark(remark);
                } else if (goodsProduct != null) {
                    goodsProduct.setRemark(remark);
                }

                // Refreshes only the edited row, then closes the bar and the keyboard through
                // hideKeyboard.
                adapter.notifyItemChanged(selectedIndex);
                hideKeyboard();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before handleIntent, because handleIntent and bindProductData use the
        // adapter and views that initViews assigns.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);

        initViews();

        handleIntent();

    }

    /**
     * 直接购买商品时，需申请接口来生成订单信息
     * 
     * @param goodsId
     * @param specId
     */
    public void requestBuyNowProduct(final String goodsId, final String specId) {
        // Requests an order preview for buying one unit (order_type 3) of the given goods and
        // spec. The returned product becomes goodsProduct and is bound as a single-product order.
        // A null preview shows "购买失败" and leaves the screen open without items.
        RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn())
            params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("goods_id", goodsId);
        params.addBodyParameter("buy_count", "1");
        params.addBodyParameter("order_type", "3");
        params.addBodyParameter("spec_id", specId);
        params.addBodyParameter("version", "2");
        DeyiUtils.previewOrder(this, params, new DeyiUtils.ResultCallback() {

            @Override
            public Object convert(Object data) {
                return null;
            }

            @Override
            public void onFinish() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(HttpException exception, String result) {
                loadingView.setVisibility(View.GONE);
                // The same connection and error-body handling as the other requests, shown as
                // short toasts.
                if (result == null || result.contains("java.net.UnknownHostException") || result.contains("timed out")) {
                    new MessageToast(OrderDetailActivity.this, getResources().getString(R.string.failed_service_connect),
                            Toast.LENGTH_SHORT);
                } else {

                    ErrorData errorData = null;
                    Gson jsonParser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        errorData = jsonParser.fromJson(exception.getResult(), type);
                        new MessageToast(OrderDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(OrderDetailActivity.this,
                                getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                    return;
                }
            }

            @Override
            public void onData(Object data) {
                if (data != null) {
                    loadingView.setVisibility(View.GONE);
                    // cartData is null on the buy-now path, so bindProductData takes the
                    // goodsProduct branch and uses the preview's own consignee.
                    goodsProduct = (DiscountGoods.Product) data;
                    bindProductData();

                } else {
                    loadingView.setVisibility(View.GONE);
                    new MessageToast(OrderDetailActivity.this, "购买失败", Toast.LENGTH_SHORT);
                }
            }
        });

    }
}
