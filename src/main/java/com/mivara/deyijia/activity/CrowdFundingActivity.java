/*
 * Shows one crowd-funding deal with its header and selectable items in a refreshable list, and
 * starts the order for the chosen item. loadDeal fetches the deal by the id in the intent, puts
 * the first entry in the adapter header and sets up the bottom button, then chains to
 * loadDealItems, which replaces the item list. A swipe refresh or the retry button reruns that
 * chain. setSelectedItemId, showSupportAmount and resetSupportText are public so the item list can
 * set the chosen item and the button label. The bottom button needs a chosen item and a login (a
 * login started with request code 37 resumes here), and then previewOrder fetches the order
 * preview and opens OrderDetailActivity.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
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
import com.mivara.deyijia.adapter.CrowdFundingAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.NetUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class CrowdFundingActivity extends BaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * First entry of the deal response; null until loadDeal succeeds, so sharing does nothing
     * before that.
     */
    private CrowdFundingData crowdFunding;
    private ShareAction shareAction;
    /**
     * Created lazily on the first share click and reused after that.
     */
    private SharePopupWindow shareHelper;
    /**
     * Set to "" each time an open deal loads, so a new item must be chosen after a refresh.
     */
    private String selectedItemId;
    /**
     * Read once from the intent and used by every load, refresh and retry.
     */
    private String dealId;
    /**
     * The root view is kept so the share popup can use it as its parent and anchor.
     */
    private View rootView;
    private ImageButton back;
    private TextView title;
    private ImageButton share;
    private TextView bottomButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * True during a swipe refresh. While it is set, the full-screen loading view is skipped.
     */
    private boolean isRefreshing;
    private LinearLayoutManager layoutManager;
    private CrowdFundingAdapter adapter;
    private LinearLayout loading;
    private LinearLayout error;
    private Button retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(
                R.layout.activity_crowd_funding_and_detail, null);
        setContentView(rootView);
        initViews();
        readIntentData();
    }

    /** 初始化数据 */
    private void readIntentData() {
        // The extra key is CrowdFundingData.ID_DATA; the deal load starts as soon as the id is
        // read.
        dealId = getIntent().getStringExtra(CrowdFundingData.ID_DATA);
        loadDeal();
    }

    /** 初始化所有的控件 */

    private void initViews() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        // The header's generic edit button is reused here as the share button.
        share = (ImageButton) findViewById(R.id.edit);
        bottomButton = (TextView) findViewById(R.id.crowd_funding_bottom_btn);
        loading = (LinearLayout) findViewById(R.id.loading);
        error = (LinearLayout) findViewById(R.id.error);
        retry = (Button) findViewById(R.id.retry);
        title.setVisibility(View.VISIBLE);
        title.setText("优选众筹");
        back.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);
        share.setImageResource(R.drawable.ic_share);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1,
                R.color.orange2, R.color.orange1, R.color.orange2);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new CrowdFundingAdapter(this);
        recyclerView.setAdapter(adapter);
        share.setOnClickListener(this);
        back.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        ViewUtils.setSecondaryTypeface(new TextView[] {
                bottomButton, title });
        // Retry reloads the whole deal, not only the items; isRefreshing is normally false here,
        // so the full-screen loading view shows.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDeal();
            }
        });

    }

    /** 预览订单 */
    private void previewOrder() {
        // Posts the selected item with the user identifiers and turns the response into a product
        // ready for the order screen.
        loading.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("item_id", selectedItemId);
        // uid is sent only for a logged-in user, while roleid "1" and union_id are always sent.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.shop.example/apiv1/mall-deal-orders/preview", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(
                            HttpException response,
                            String responseInfo) {
                        loading.setVisibility(View.GONE);
                        // Failure handling matches the other screens: no connection or timeout
                        // gives a connection message, and otherwise the body is parsed as
                        // ErrorData.
                        if (responseInfo == null
                                || responseInfo
                                .contains("java.net.UnknownHostException")
                                || responseInfo.contains("timed out")) {// 无网络连接
                            new MessageToast(CrowdFundingActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {// 服务器返回错误信息
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = gson.fromJson(
                                        response.getResult(), type);
                                new MessageToast(
                                        CrowdFundingActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        CrowdFundingActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> response) {
                        DiscountGoods.Product product = null;
                        Type type = new TypeToken<DiscountGoods.Product>() {
                        }.getType();
                        try {
                            product = DataUtil.fromJson(response.result,
                                    type);
                            // The parsed product is completed for the order screen: its item
                            // confirmation list is converted by newGoodsSureArr, the discounted
                            // price is set to the plain price and the quantity to one.
                            if (product != null) {
                                product.setGoods_sure_arr(DiscountGoods.Product
                                        .newGoodsSureArr(product
                                                .getItem_sure_arr()));
                                product.setDiscount_after(String.valueOf(product
                                        .getPrice()));
                                product.setBuy_count(1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return product;
                    }

                    @Override
                    public void onResult(Object result) {
                        loading.setVisibility(View.GONE);
                        // A null product (a parse failure) only hides the loading view, with no
                        // message.
                        if (result != null) {
                            DiscountGoods.Product product = (DiscountGoods.Product) result;
                            Intent intent = new Intent(
                                    CrowdFundingActivity.this,
                                    OrderDetailActivity.class);
                            // The order screen reads the product under this exact key.
                            intent.putExtra("DiscountGoods_crowd_cart_count",
                                    product);
                            startActivity(intent);
                            overridePendingTransition(
                                    R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    }
                });
    }

    /** 加载子项目 */
    private void loadDealItems() {
        // Must run after loadDeal, since it reads the id of the loaded deal; it ends the loading
        // and refresh states that loadDeal left active.
        RequestParams params = new RequestParams();
        params.addBodyParameter("deal_id", crowdFunding.getId());
        NetUtils.fetchCrowdFunding(this, "https://api.shop.example/apiv1/mall-deal-item/list",
                params, new NetUtils.RequestCallback() {
                    @Override
                    public void onResult(Object result) {
                        loading.setVisibility(View.GONE);
                        error.setVisibility(View.GONE);
                        // A null result leaves the old items in place while still ending the
                        // loading state.
                        if (result != null) {
                            CrowdFundingData categoryData = (CrowdFundingData) result;
                            ArrayList<CrowdFundingData> crowdFundingList = (ArrayList) categoryData
                                    .getData();
                            // Every load, refresh or retry, replaces the whole list.
                            adapter.getItems().clear();
                            adapter.addItems(crowdFundingList);
                        }
                        // Clearing the flag means the next retry shows the full-screen loading
                        // view again.
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure() {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                        loading.setVisibility(View.GONE);
                        error.setVisibility(View.VISIBLE);
                    }
                });
    }

    /** 加载众筹详情 */
    private void loadDeal() {
        // Hides any earlier error and shows the loading view unless a swipe refresh already shows
        // its own spinner.
        error.setVisibility(View.GONE);
        if (!isRefreshing) {
            loading.setVisibility(View.VISIBLE);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", dealId);
        NetUtils.fetchCrowdFunding(this, "https://api.shop.example/apiv1/mall-deal/list",
                params, new NetUtils.RequestCallback() {
                    @Override
                    public void onResult(Object result) {
                        CrowdFundingData data = (CrowdFundingData) result;
                        // An empty deal list is handled like an error: spinners stop and the retry
                        // view is shown.
                        if (data != null && !data.getData().isEmpty()) {
                            crowdFunding = data.getData().get(0);
                            String isEnd = crowdFunding.getIs_end();
                            // With an empty is_end value the button keeps whatever state and text
                            // it already had.
                            if (!TextUtils.isEmpty(isEnd)) {
                                // "1" marks an ended deal: the button is disabled and relabelled.
                                // Any other value clears the selection, resets the label and
                                // enables the button.
                                if (isEnd.equals("1")) {
                                    bottomButton.setEnabled(false);
                                    bottomButton.setText("众筹已结束");
                                } else {
                                    setSelectedItemId("");
                                    resetSupportText();
                                    bottomButton
                                            .setEnabled(true);
                                }
                            }
                            // The header is set before the items are requested, so the loading
                            // view stays up until loadDealItems finishes.
                            adapter.setHeaderData(crowdFunding);
                            loadDealItems();
                        } else {
                            isRefreshing = false;
                            swipeRefreshLayout.setRefreshing(false);
                            loading.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure() {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                        loading.setVisibility(View.GONE);
                        error.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void setSelectedItemId(String itemId) {
        this.selectedItemId = itemId;
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // The adapter's selected position goes back to the first entry before the deal and its
        // items are reloaded.
        adapter.selectedPosition = 0;
        loadDeal();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 37 is the code the login screen was started with, so a successful login continues
        // straight to the order preview.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            previewOrder();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit://分享
                if (null == shareAction)
                    shareAction = new ShareAction(CrowdFundingActivity.this);
                if (null == shareHelper) {
                    shareHelper = new SharePopupWindow(CrowdFundingActivity.this,
                            shareAction, rootView);
                }
                CrowdFundingData shareData = crowdFunding;
                // Before the deal loads there is nothing to share, so the click is ignored.
                if (shareData == null) {
                    break;
                }
                shareHelper.showShareWithLocalUrl(rootView, null,
                        shareData.getImage(), null, null, null, shareData.getId(),
                        null, shareData.getName(), 16);
                break;
            case R.id.crowd_funding_bottom_btn://我要支持
                // The default label means no item has been chosen; an empty selectedItemId is
                // rejected as well.
                if (bottomButton.getText().toString().trim().equals("我要支持")
                        || TextUtils.isEmpty(selectedItemId)) {
                    Toast.makeText(this, "请选择一件商品", Toast.LENGTH_SHORT).show();
                } else if (!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {//进行登录
                    // Skips opening login when a LoginActivity is already in the activity stack.
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
                        startActivityForResult(intent, 37);
                        overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.no_ani);
                    }
                } else {
                    previewOrder();
                }
                break;
        }
    }

    /**
     * Replaces the default label, which is what lets the bottom button pass its check in onClick.
     */
    public void showSupportAmount(String amount) {
        bottomButton.setText(new StringBuilder("支持：").append(amount));
    }

    /**
     * Restoring this exact text makes a click on the bottom button ask for an item again.
     */
    public void resetSupportText() {
        bottomButton.setText("我要支持");
    }
}
