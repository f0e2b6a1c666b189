/*
 * Shows a merchant's goods categories in a list. onCreate reads the merchant passed in the intent;
 * its id goes to the adapter and becomes the supplier id used in requests. Categories already
 * carried by the merchant are shown directly; otherwise they are fetched from the server and
 * replace the adapter's contents. A missing merchant ends the screen with a toast.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.BuyTitlesAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 商品分类
 */
public class GoodsCategoryActivity extends BaseActivity {

    private ImageButton backButton;

    private RecyclerView recyclerView;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private BuyTitlesAdapter adapter;
    private GoodsMerchantDetailData merchantDetail;//商家详情
    private LinearLayoutManager layoutManager;
    /**
     * Copied from the merchant in onCreate; it must be set before loadCategories posts it.
     */
    private String supplierId;
    private View placeholderView;

    /**
     * Binds the views and attaches the adapter with a vertical LinearLayoutManager;
     * pull-to-refresh is disabled, so the refresh layout only wraps the list.
     */
    private void initViews() {
        titleText = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        loadingView = findViewById(R.id.loading);
        adapter = new BuyTitlesAdapter(this);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes will not alter the list's own size.
        recyclerView.setHasFixedSize(true);


        refreshLayout.setEnabled(false);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.title_goods_category);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取商品分类
     */
    private void loadCategories() {
        // The loading view shown here is hidden in both the failure and the result callbacks.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("supplier_id", supplierId);

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.renovation.example/apiv1/mall-goods-cates/supplierGoodCates", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpResponse, String str) {
                        loadingView.setVisibility(View.GONE);
                        // A null message, an unknown-host error or a timeout is reported as a
                        // connection failure; any other failure is expected to carry an ErrorData
                        // JSON body.
                        if (str == null
                                || str.contains("java.net.UnknownHostException")
                                || str.contains("timed out")) {
                            new MessageToast(
                                    GoodsCategoryActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = gson.fromJson(
                                        httpResponse.getResult(), type);
                                new MessageToast(GoodsCategoryActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Fallback toast used when the error body cannot be parsed as
                                // ErrorData or lacks its error object.
                                new MessageToast(GoodsCategoryActivity.this, "图片加载失败", Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // Malformed JSON yields null, which leaves the current list untouched in
                        // onResult.
                        Type type = new TypeToken<ArrayList<BuyTitlesData>>() {
                        }.getType();
                        ArrayList<BuyTitlesData> result = null;
                        try {
                            result = (ArrayList<BuyTitlesData>) DataUtil.fromJson(response.result,
                                    type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(Object result) {
                        loadingView.setVisibility(View.GONE);
                        if (result != null) {
                            ArrayList<BuyTitlesData> data = (ArrayList<BuyTitlesData>) result;
                            // Clearing first makes the server list replace the adapter's items
                            // instead of appending to them.
                            adapter.clearItems();
                            adapter.addItems(data);
                        }
                    }

                });
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.no_ani,
                R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_category);

        initViews();
        //获取商家详情
        merchantDetail = (GoodsMerchantDetailData) getIntent().getSerializableExtra("goodsMerchant_data");
        // A null merchant means the intent lacked the serializable extra under this key, and the
        // screen closes.
        if (merchantDetail != null) {
            supplierId = merchantDetail.getId();
            // The adapter receives the merchant id before any items are added.
            adapter.setMerchantId(supplierId);
            final ArrayList<BuyTitlesData> cates = merchantDetail.getGood_cates();
            // Non-empty embedded categories skip the network request: a merchant carrying 3
            // categories shows them immediately, while one carrying 0 triggers loadCategories.
            if (cates.size() > 0) {
                loadingView.setVisibility(View.GONE);
                adapter.addItems(cates);
            } else {
                loadCategories();
            }
        } else {
            // The toast is shown before finish so it stays visible while the screen closes.
            new MessageToast(this, "商家id错误", Toast.LENGTH_SHORT);
            finish();
        }
    }

}
