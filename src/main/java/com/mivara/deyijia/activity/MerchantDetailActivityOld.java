/*
 * Shows a merchant's detail in a RecyclerView backed by MerchantDetailAdapter2, with
 * swipe-to-refresh and a share button. loadMerchant has two modes. With false it asks DataCache
 * for the merchant record under "mall_suppliers" and the merchant id, handing DetailFetchCallback
 * the read URL and parameters. With true it posts the supplier's goods-list request to
 * ListCallback. onCreate chooses the starting mode: a serialized merchant in the intent is shown
 * at once and its goods list is requested, a bare id loads the record, and neither closes the
 * screen. Swipe refresh and a new intent with a different id reload the record, while onResume
 * reloads the goods list when the user manager's refresh flag is set.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.FocusAdapter;
import com.mivara.deyijia.adapter.MerchantDetailAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataCache;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class MerchantDetailActivityOld extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, FocusAdapter.OnFocusItemClickListener {
    MerchantDetailAdapter2 merchantAdapter;
    private String merchantId;
    GoodsMerchantDetailData merchantData;
    View loadView;
    SwipeRefreshLayout refreshLayout;
    private ImageButton backButton;
    private ImageButton moreButton;
    private TextView titleView;
    private HackyViewPager imageViewPager;
    private View errorView;
    private View rootView;
    private ImageView[] imageViews;
    private SharePopupWindow shareHelper;
    private UMSocialService socialService;
    private RecyclerView recyclerView;

    boolean loaded;
    int scrollOffset;
    private boolean pendingRefresh;

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        moreButton = (ImageButton) findViewById(R.id.more);
        titleView = (TextView) findViewById(R.id.title);
        loadView = findViewById(R.id.load);
        errorView = findViewById(R.id.error);
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through the two orange colors.
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView});
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        titleView.setText("商家详情");
        moreButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        // The scroll listener gets the same layout manager the list uses.
        recyclerView.addOnScrollListener(new ScrollListener(this, mLayoutManager));
        merchantAdapter = new MerchantDetailAdapter2(this);
        recyclerView.setAdapter(merchantAdapter);
    }

    final void postRequest(boolean bySupplier, RequestParams params, String url) {
        // The mode flag is passed to ListCallback together with the response.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, params, new ListCallback(this, bySupplier));
    }


    void loadMerchant(boolean bySupplier) {
        // The full-screen loading view is shown only when the swipe-refresh spinner is not already
        // running, so the two loading indicators do not overlap.
        if (!refreshLayout.isRefreshing()) {
            loadView.setVisibility(View.VISIBLE);
        }
        RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        if(bySupplier) {
            params.addBodyParameter("supplier_id", merchantId);
            params.addBodyParameter("version", "2");
            postRequest(bySupplier, params, "https://home.example/apiv1/mall-goods/list");
        } else {
            params.addBodyParameter("id", merchantId);
            // Only the id goes into the parameters here. The read URL and parameters travel inside
            // DetailFetchCallback rather than being posted directly.
            DataCache.load(this,"mall_suppliers", merchantId, new DetailFetchCallback(this, bySupplier, params, "https://home.example/apiv1/mall-suppliers/read"));
        }
    }

    private void setupPlaceholder() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String id = intent.getStringExtra("goodsMerchant_id");
        // Reloads only for a non-null id that differs from the current one. For example, current
        // "12" with an incoming "12" does nothing, while "15" switches merchantId and loads the
        // record. The refresh flag is reset to false first.
        if (id != null && (this.merchantId == null || !id.equals(this.merchantId))) {
            App.userManager.setMerchantDetailRefresh(false);
            this.merchantId = id;
            loadMerchant(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag is set, returning to this screen reloads only the goods list, not the
        // merchant record.
        if (App.userManager.consumeMerchantDetailRefresh()) {
            loadMerchant(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The inflated root is kept in a field because the share popup is built and shown
            // against it.
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_merchant_detail, null);
        } catch (Exception e) {
            finish();
        }
        setContentView(rootView);
        initViews();
        merchantData = (GoodsMerchantDetailData) getIntent().getSerializableExtra("goodsMerchant_data");
        // The hide-buy flag defaults to false when the caller omits it.
        merchantAdapter.setBillHidden(getIntent().getBooleanExtra("goodsMerchant_hide_buy", false));
        if (merchantData == null) {
            merchantId = getIntent().getStringExtra("goodsMerchant_id");
            // TextUtils.isEmpty treats both null and "" as missing, and either one closes the
            // screen.
            if (TextUtils.isEmpty(merchantId)) {
                finish();
            } else {
                loadMerchant(false);
            }
        } else {
            merchantId = merchantData.getId();
            merchantAdapter.setMerchantDetail(merchantData);
            // The passed merchant is bound to the adapter right away, and only its goods list is
            // fetched.
            loadMerchant(true);
        }
        if (App.userManager.consumeMerchantDetailRefresh()) {
            App.userManager.setMerchantDetailRefresh(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.more:
                // Sharing needs merchantData for the logo, id and supplier name. Without it a
                // toast is shown and nothing else happens.
                if (merchantData == null) {
                    new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
                    return;
                }
                // The social service and the share popup are created on the first tap and reused
                // on later taps.
                if (this.socialService == null) {
                    socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, socialService, rootView);
                }
                // The merchant's logo, id and supplier name fill three of the share slots, the
                // other slots are null, and 8 is passed as the last argument.
                shareHelper.showShare(rootView, merchantData.getLogo(), null, null, null, merchantData.getId(), null, merchantData.getSupplier_name(), 8);
            default:
                return;
        }
    }

    @Override
    public void onRefresh() {
        // A swipe refresh reloads the merchant record (mode false), not the goods list.
        loadMerchant(false);
    }

    @Override
    public void onFocusItemClick(FocusData data) {
        Intent intent = new Intent(this, ActiveDetailActivityOld.class);
        // The focus item's id is passed under GWDatas.GWDatas_id to ActiveDetailActivityOld.
        intent.putExtra(GWDatas.GWDatas_id, data.getId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }
}
