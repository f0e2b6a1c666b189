/*
 * Shows the user's purchase bills in two swipeable tabs, unpaid and paid, and picks the list
 * endpoint, title and delete endpoint from one boolean intent extra. The pager adapter records
 * each fragment it instantiates, so the refresh button, the delete dialog and the return from the
 * payment screen can all reach the tab fragments through getFragments(). payOrder fetches one
 * order's details, builds a payment payload from its crowdfunding type and order type, and starts
 * the payment screen for a result; onActivityResult then reloads the right tab. openRefundDetail
 * fetches refund records and opens a detail screen with the first one. The loading and error
 * overlays are switched by small public methods.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.data.out.DataPay;
import com.mivara.deyijia.fragment.ProcurementPaymentFragment;
import com.mivara.deyijia.fragment.ProcurementOrderFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ConfirmDialog;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 采购账单列表页
 */
public class ProcurementBillActivity extends BaseActivity {
    /**
     * Key of the intent extra read in initViews. True selects the crowdfunding title and
     * endpoints; when the extra is absent the default is false, which means ordinary purchase
     * bills.
     */
    public static String crowdExtraKey = "isCrowd";
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to false each
     * time a new instance is created.
     */
    public static boolean isLoaded;
    /**
     * Set once in initViews from the intent. It chooses the endpoints used for listing, deleting
     * and paying, and the adapter passes it to both tab fragments when it creates them.
     */
    public boolean isCrowd;
    public boolean hasCrowdData;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private Button refreshButton;
    private OrderPagerAdapter pagerAdapter;
    private String listUrl;

    /**
     * Must run after setContentView, because every lookup here searches that layout. isCrowd is
     * read before the adapter is built, because getItem reads it when it creates the fragments.
     */
    private void initViews() {//绑定控件
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);
        loadingView = (LinearLayout) findViewById(R.id.loading);
        errorView = (LinearLayout) findViewById(R.id.error);
        refreshButton = (Button) findViewById(R.id.refresh);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // A missing extra yields false, so callers that want the crowdfunding view must set it
        // explicitly.
        isCrowd = getIntent().getBooleanExtra(crowdExtraKey, false);
        if (isCrowd) {
            titleView.setText("我的众筹");
            listUrl = "https://jia.mivara.com/apiv1/mall-deal-orders/list";
        } else {
            titleView.setText("采购账单");
            listUrl = "https://jia.mivara.com/apiv1/mall-orders/list";
        }
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        titleView.setTypeface(App.fallbackTypeface);
        tabStrip.setTypeface(App.fallbackTypeface, Typeface.NORMAL);
        // The strip is bound after the adapter is set, because it takes its tab count and titles
        // from the pager's adapter.
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int arg0) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hides the error overlay and reloads only the visible tab. Page 0 is cast to the
        // unpaid-order fragment and any other page to the paid fragment. The casts depend on the
        // fixed order in OrderPagerAdapter.getItem.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideError();
                if (viewPager.getCurrentItem() == 0)
                    ((ProcurementOrderFragment) pagerAdapter.getFragments()[0]).loadOrders(false);
                else
                    ((ProcurementPaymentFragment) pagerAdapter.getFragments()[1]).loadOrders(false);

            }
        });
    }

    /**
     * Every close of this screen, including the back button's, goes through here, so the
     * slide-out-to-the-right exit animation is always played.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * Passes the list position into the dialog. On confirm, the value that comes back as obj is
     * unboxed and handed to the unpaid fragment's deleteRecord, together with the order id and the
     * delete endpoint chosen by isCrowd. Cancel does nothing.
     */
    public void showDeleteDialog(final String orderid, final int position) {
        ConfirmDialog dialog = new ConfirmDialog(this, R.style.Dialog, position, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(Object obj) {

                // obj must be an Integer; any other type makes this cast throw inside the
                // listener.
                int p = ((Integer)obj).intValue();
                ((ProcurementOrderFragment) pagerAdapter.getFragments()[0]).deleteRecord(orderid, p,
                        isCrowd ? "https://jia.mivara.com/apiv1/mall-deal-orders/delete" : "https://jia.mivara.com/apiv1/mall-orders/delete");
            }

            @Override
            public void onCancel() {

            }
        }, R.string.make_bill_clear);
        dialog.show();
    }

    public void hideError() {
        errorView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the loading overlay, posts the order id, and lets parseResponse reduce the reply to
     * one FundDetailData. onResult then either reports an expired bill or launches PaymentActivity
     * with request code 46, and both callbacks hide the loading overlay again.
     */
    public void payOrder(String orderid) {
        showLoading();
        RequestParams params = new RequestParams();
        // The uid is sent only for a logged-in user. The role id 1, the union id and the order id
        // are sent in every case.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("id", orderid);
        // The endpoint is picked by isCrowd in the same way initViews picks listUrl.
        String url = isCrowd ? "https://jia.mivara.com/apiv1/mall-deal-orders/list"
                : "https://jia.mivara.com/apiv1/mall-orders/list";
        HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
        BaseApplication.httpUtils.send(ProcurementBillActivity.this, method, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> arg0) {
                        Type listType = new com.google.gson.reflect.TypeToken<FundDetailData>() {
                        }.getType();
                        FundDetailData response = null;
                        FundDetailData detail = null;
                        try {
                            response = DataUtil.fromJson(arg0.result,
                                    listType);
                            if (response != null) {
                                ArrayList<FundDetailData> data = response.getData();
                                if (data != null && data.size() > 0) {
                                    detail = data.get(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return detail;
                    }

                    @Override
                    public void onResult(Object arg0) {
                        // A null from parseResponse skips straight to hideLoading, so nothing is
                        // shown to the user.
                        if (arg0 != null) {
                            FundDetailData data = (FundDetailData) arg0;
                            data.getData();
                            String is_deleted = data.getIs_deleted();
                            // "1" shows the expired toast and "0" opens the payment screen. For
                            // any other value only the loading overlay is hidden.
                            if (is_deleted.equals("1")) {
                                Toast.makeText(ProcurementBillActivity.this, "您的账单已过期，请重新购买！", Toast.LENGTH_SHORT).show();
                            } else if (is_deleted.equals("0")) {
                                Intent intent = new Intent(ProcurementBillActivity.this, PaymentActivity.class);
                                String order_type = data.getOrder_type();
                                // A crowdfunding type of "2" takes precedence over order_type. It
                                // is the only branch that uses getPrice; every other branch passes
                                // getDiscount_after.
                                if (data.getCrowd_funding_type().equals("2")) {//众筹钱包支付

                                    intent.putExtra("pay_data", DataPay.newCrowdPay(
                                            data.getId(),
                                            data.getOrder_uniqid(),
                                            data.getPrice()));
                                } else {
                                    // Order types "2", "4" and "5" all go through
                                    // newActiveOrScenePay, which also gets the group id and the
                                    // type string itself. For a type outside "1" to "5", the
                                    // intent is started without a pay_data extra.
                                    if (order_type.equals("1")) {//订单
                                        intent.putExtra("pay_data", DataPay.newCartPay(
                                                data.getId(),
                                                data.getOrder_uniqid(),
                                                data.getDiscount_after()));
                                    } else if (order_type.equals("2")) {//活动

                                        intent.putExtra("pay_data", DataPay.newActiveOrScenePay(
                                                data.getOrder_uniqid(),
                                                data.getDiscount_after(),
                                                data.getId(),
                                                data.getGroupon_id(),
                                                order_type));

                                    } else if (order_type.equals("3")) {//单品

                                        intent.putExtra("pay_data", DataPay.newSinglePay(
                                                data.getId(),
                                                data.getOrder_uniqid(),
                                                data.getDiscount_after()));
                                    } else if (order_type.equals("4") || order_type.equals("5")) {
                                        intent.putExtra("pay_data", DataPay.newActiveOrScenePay(
                                                data.getOrder_uniqid(),
                                                data.getDiscount_after(),
                                                data.getId(),
                                                data.getGroupon_id(),
                                                order_type));
                                    }
                                }
                                // 46: request code for refreshing the order lists on return
                                startActivityForResult(intent, 46);
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        }
                        // Runs after every onResult, whichever branch was taken, including the
                        // null case.
                        hideLoading();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        hideLoading();
                        if (arg1 != null && !arg1.contains("java.net.UnknownHostException")
                                && !arg1.contains("timed out")) {
                            Gson parser = new Gson();
                            Type listType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = parser.fromJson(arg0.getResult(),
                                        listType);
                                new MessageToast(ProcurementBillActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(ProcurementBillActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(ProcurementBillActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        }
                    }

                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 46:
                    if (viewPager.getCurrentItem()==0){
                        ((ProcurementOrderFragment) pagerAdapter.getFragments()[0]).loadOrders(false);
                    }else if (data.getStringExtra("paymentState").equals("1")){
                        ((ProcurementPaymentFragment) pagerAdapter.getFragments()[1]).loadOrders(false);
                    }
                    break;
            }
        }

    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_procurement_bill);
        // Reset before initViews, so each new instance starts with the flag false.
        isLoaded = false;
        initViews();
    }

    /**
     * Posts the order id to the refund endpoint. parseResponse marks the first returned record as
     * refunded and stamps it with the caller's order_type. onResult then opens DealDetailsActivity
     * with that record. Unlike payOrder, this method does not show the loading overlay.
     */
    public void openRefundDetail(String order_id, String order_type) {//打开定金退款详情页
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id", order_id);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://jia.mivara.com/apiv1/refund/list", params,
                new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> arg0) {
                        Type listType = new com.google.gson.reflect.TypeToken<FundDetailData>() {
                        }.getType();
                        FundDetailData response = null;
                        ArrayList<FundDetailData> details = null;
                        try {
                            response = DataUtil.fromJson(arg0.result,
                                    listType);
                            if (response != null) {
                                details = response.getData();
                                // If the data list is empty, get(0) throws; the exception is
                                // caught and the empty list is still returned, and onResult
                                // answers it with the toast below. A null list is returned as
                                // null.
                                details.get(0).setIs_refund("1");
                                details.get(0).setOrder_type(order_type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return details;
                    }

                    @Override
                    public void onResult(Object arg0) {
                        if (arg0 != null && !((ArrayList<?>) arg0).isEmpty()) {
                            // The detail screen is opened only when the ActivityStack holds no
                            // DealDetailsActivity, so repeated taps do not stack copies; otherwise
                            // the result is dropped silently.
                            if (!ActivityStack.getInstance().containsActivity(DealDetailsActivity.class)) {
                            Intent intent = new Intent(ProcurementBillActivity.this, DealDetailsActivity.class);
                            intent.putExtra(FundDetailData.FUNND_DATA, ((ArrayList<FundDetailData>)arg0).get(0));
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        } else {
                            // Reached for a null or empty result.
                            new MessageToast(ProcurementBillActivity.this,
                                    getResources().getString(R.string.success_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {

                        // Same failure handling as in payOrder, except that no loading overlay is
                        // hidden here, since this request never showed one.
                        if (arg1 != null && !arg1.contains("java.net.UnknownHostException")
                                && !arg1.contains("timed out")) {
                            Gson parser = new Gson();
                            Type listType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = parser.fromJson(arg0.getResult(),
                                        listType);
                                new MessageToast(ProcurementBillActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(ProcurementBillActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(ProcurementBillActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    public void showError() {
        errorView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * A fragment is stored in the array when the pager instantiates it, whether newly created or
     * restored, so the getFragments() entries stay null until then. titles.length (2) sets the tab count.
     */
    class OrderPagerAdapter extends FragmentStatePagerAdapter {
        private final String[] titles = {"待支付", "已支付"};
        /**
         * Two slots, matching titles. Both getItem and instantiateItem write into them, and they
         * are the only source for getFragments().
         */
        private Fragment[] fragments = new Fragment[2];

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentStatePagerAdapter calls this only when it has no saved fragment for the
         * position. Position 0 gives the unpaid-order fragment and every other position gives the
         * paid fragment, both created with the activity's isCrowd.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    ProcurementOrderFragment orderFragment = ProcurementOrderFragment.newInstance(isCrowd);
                    fragments[0] = orderFragment;
                    return orderFragment;
                default:
                    ProcurementPaymentFragment paymentFragment = ProcurementPaymentFragment.newInstance(isCrowd);
                    fragments[1] = paymentFragment;
                    return paymentFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the restored fragment or the one from getItem. Recording it
            // here keeps the array correct after state restoration, when getItem is not called.
            Object item = super.instantiateItem(container, position);
            fragments[position] = (Fragment) item;
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        public Fragment[] getFragments() {
            return fragments;
        }
    }
}
