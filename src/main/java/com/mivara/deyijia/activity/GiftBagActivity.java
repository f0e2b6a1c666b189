/*
 * Shows a paged list of coupons under a header with back, share and call buttons. onCreate builds
 * the views and requests the first page through DeyiUtils.fetchCoupons, whose callback fills the
 * adapter and remembers the response for sharing and the service phone number. More pages load
 * only when an upward swipe and an idle scroll at the last item both happen; the touch listener
 * and the scroll listener coordinate this through the shared fields pendingLoadPosition and
 * loadOnRelease. validateCoupon asks the server whether this account or device already claimed; if
 * neither has, it calls receiveCoupon, which posts the claim and opens MyWelfareActivity on
 * success.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CouponAdapter5;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ReportDialog;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class GiftBagActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private CouponAdapter5 adapter;
    /**
     * Used both as the rpp request size and as the divisor when working out which page to request
     * next.
     */
    private int pageSize = App.pageSize;
    /**
     * Page sent for non-appending loads; this class never changes it from 1, so refreshes always
     * restart at the first page.
     */
    private int pageNumber = 1;
    private boolean isRefreshing;
    private boolean isLoading;
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private Button retryButton;
    private ImageButton backButton, shareButton,callButton;
    private TextView titleView;

    /**
     * Last visible adapter position, sampled each time the scroll state changes.
     */
    private int lastVisiblePosition;
    // -99 means no load-more position has been reached yet
    private int pendingLoadPosition = -99;
    /**
     * Y of the touch that started the current gesture; reset to 0 after a swipe-triggered load so
     * the next ACTION_MOVE records a fresh start.
     */
    private float touchStartY;
    /**
     * Set when an upward swipe is released before the list has settled on its last item; the
     * scroll listener consumes it to start the load once scrolling stops there.
     */
    private boolean loadOnRelease;
    /**
     * Last coupon response received; the share button does nothing until it is non-null.
     */
    private CouponData couponData;
    /**
     * Inflated by hand so it can be passed to SharePopupWindow as the popup's anchor.
     */
    private View rootView;
    /**
     * Service number from the latest coupon response; the call button shows no dialog while it is
     * empty.
     */
    private String servicePhone;

    private ShareAction shareAction;
    private SharePopupWindow shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null parent means the layout's root layout params are not applied against a container.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_gift_bag, null);
        setContentView(rootView);
        initViews();
        loadCoupons(false);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        callButton = (ImageButton) findViewById(R.id.btn_call);
        loadingView = (LinearLayout) findViewById(R.id.loading);
        errorView = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) findViewById(R.id.list);

        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.VISIBLE);
        titleView.setText("新人大礼包");
        shareButton.setImageResource(R.drawable.ic_share);
        adapter = new CouponAdapter5(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        recyclerView.setAdapter(adapter);
        // An upward swipe at the end of the list triggers loading the next page
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    // Distance is positive when the finger moved upward, so only a drag of more
                    // than 10 pixels towards the top counts as a load-more swipe.
                    case MotionEvent.ACTION_UP:
                        float endY = event.getY();
                        float distance = touchStartY - endY;
                        if (distance > 10) {
                            // No idle stop at the end has been recorded yet, so the load is
                            // deferred to the scroll listener instead of starting here.
                            if (pendingLoadPosition == -99) {
                                loadOnRelease = true;
                            } else if (adapter.canLoadMore() && pendingLoadPosition + 1 == adapter.getItemCount()) {
                                // Clearing the recorded position and the deferred flag means one
                                // load per reached end, and a second swipe cannot fire a duplicate
                                // request.
                                pendingLoadPosition = -99;
                                loadOnRelease = false;
                                touchStartY = 0;
                                adapter.setLoadState(CouponAdapter5.STATE_LOADING);
                                loadCoupons(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A zero start means ACTION_DOWN was missed or the start was reset after a
                        // load, so the first move point becomes the start of the gesture.
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to RecyclerView, so normal scrolling and
                // flinging still work.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Runs only when scrolling has stopped with the final adapter item visible, for
                // example lastVisiblePosition 19 with 20 items.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount())) {
                    if (adapter.canLoadMore()) {
                        // Recorded so a later upward swipe in the touch listener can start the
                        // load directly.
                        pendingLoadPosition = lastVisiblePosition;
                        // A swipe released before this stop already asked for a load, so it starts
                        // now instead of waiting for another swipe.
                        if (loadOnRelease) {
                            loadOnRelease = false;
                            adapter.setLoadState(CouponAdapter5.STATE_LOADING);
                            loadCoupons(true);
                        }
                    }
                }
            }
        }));
        backButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * When isAdding is true the next page follows from the adapter's current size and the results
     * are appended; otherwise the first page is requested and replaces the list.
     */
    private void loadCoupons(final boolean isAdding) {
        RequestParams params = new RequestParams();
        if (isAdding) {
            if (adapter != null && adapter.getItems().size() > 0) {
                // Rounds up so a partly filled last page counts as a page: 20 items with pageSize
                // 10 gives 2, incremented to request page 3; 25 items gives 3, then page 4. The
                // value is sent in the string form of a double.
                double page = Math.ceil(Float.valueOf(adapter.getItems().size()) / Float.valueOf(pageSize));
                page++;
                params.addBodyParameter("page", String.valueOf(page));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + pageNumber);
        }
        params.addBodyParameter("rpp", "" + pageSize);
        params.addBodyParameter("user_uid", App.userManager.getUid());
        // Sent empty, so the request carries no area filter value.
        params.addBodyParameter("area_code", "");
        DeyiUtils.fetchCoupons(GiftBagActivity.this, new DeyiUtils.RequestCallback() {

            @Override
            public void onData(Object result) {
                if (result != null) {
                    couponData = (CouponData) result;
                    servicePhone = couponData.getMobile();
                    // A null result or a total of zero falls through to the final state reset
                    // below and leaves the current list unchanged.
                    if (couponData.getTotal_nums() > 0) {
                        ArrayList<CouponData> items = couponData.getData();
                        if (items == null || items.size() <= 0) {
                            // An empty appended page means the end was reached: shows the
                            // all-loaded message, marks the footer as having no more items, and
                            // returns before the state is reset to normal.
                            if (isAdding) {
                                new MessageToast(GiftBagActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                adapter.setLoadState(CouponAdapter5.STATE_NO_MORE);
                                hideLoading();
                                return;
                            } else {
                                // An empty first page, whether from the initial load or a refresh,
                                // clears any previously shown coupons.
                                adapter.clearItems();
                            }
                        } else {
                            if (isAdding) {
                                adapter.appendItems(items);
                            } else {
                                // Clears and refills the adapter's list so a refresh replaces
                                // items instead of appending duplicates.
                                adapter.getItems().clear();
                                adapter.addItems(items);
                            }
                        }
                    }
                }
                adapter.setLoadState(CouponAdapter5.STATE_NORMAL);
                hideLoading();
            }

            @Override
            public void onFinish() {
                adapter.setLoadState(CouponAdapter5.STATE_NORMAL);
                hideLoading();
            }

            @Override
            public void onNotLoggedIn() {
            }
        }, params, "GiftBag");
    }

    /**
     * Posts the claim for the current user and device. Only an exact body of [1] counts as
     * success, which shows a toast and opens MyWelfareActivity; any other body gives no feedback.
     */
    private void receiveCoupon() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_uid", App.userManager.getUid());
        params.addBodyParameter("device_token", App.userManager.getDeviceToken());
        String requestUrl = "https://shop.example/apiv1/cash-coupon-records/create";
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String body) {
                String errorMessage;
                // Connectivity problems are spotted from the exception text in the body, for
                // example an unknown host or a timeout, and get a generic connection message.
                if (body != null && (body.contains("java.net.UnknownHostException") || body.contains("timed out"))) {
                    errorMessage = getResources().getString(R.string.failed_service_connect);
                    new MessageToast(GiftBagActivity.this, errorMessage, Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // Otherwise the server's error JSON supplies the message; a parse failure
                        // or a missing error object lands in the catch and shows the generic JSON
                        // error toast.
                        ErrorData errorData = gson.fromJson(response.getResult(), type);
                        errorMessage = errorData.error.getMessage();
                        new MessageToast(GiftBagActivity.this, errorMessage, Toast.LENGTH_LONG);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new MessageToast(GiftBagActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                super.onSuccess(response);
                String body = response.result;
                if (body.equals("[1]")){
                    new MessageToast(GiftBagActivity.this,"领取成功", Toast.LENGTH_SHORT);
                    Intent intent = new Intent(GiftBagActivity.this,MyWelfareActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Resets the refresh spinner, the full-screen loading view and both busy flags; called after
     * every fetch result.
     */
    private void hideLoading() {
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        isLoading = false;
    }
    /**
     * 验证优惠券
     */
    public void validateCoupon() {
        // Stays visible until the callback reaches onFailure or onResult.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_uid", App.userManager.getUid());
        params.addBodyParameter("device_token", App.userManager.getDeviceToken());
        String requestUrl = "https://shop.example/apiv1/cash-coupon-records/validate";
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String body) {
                loadingView.setVisibility(View.GONE);
                String errorMessage;
                if (body != null && (body.contains("java.net.UnknownHostException") || body.contains("timed out"))) {
                    errorMessage = getResources().getString(R.string.failed_service_connect);
                    new MessageToast(GiftBagActivity.this, errorMessage, Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = gson.fromJson(response.getResult(), type);
                        errorMessage = errorData.error.getMessage();
                        new MessageToast(GiftBagActivity.this, errorMessage, Toast.LENGTH_LONG);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new MessageToast(GiftBagActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {

                Object couponData = null;
                String json = response.result;
                Type type = new TypeToken<CouponData>() {
                }.getType();
                try {
                    couponData = (CouponData) DataUtil.fromJson(json, type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return couponData;
            }

            @Override
            public void onResult(Object couponData) {
                loadingView.setVisibility(View.GONE);
                if (couponData != null){
                    CouponData couponData2 = (CouponData) couponData;
                    // An is_get of 1 means this account already claimed and 2 means this device
                    // already claimed; each value gets its own dialog, and any other value goes on
                    // to receiveCoupon.
                    if(couponData2.getIs_get() == 1){
                        new ReportDialog(GiftBagActivity.this,"亲，同一个账号只能领取一次哦！可在“我的优惠券”中查看和使用").show();
                    }else if (couponData2.getIs_get() == 2){
                        new ReportDialog(GiftBagActivity.this,"亲，同一个设备只能领取一次哦！").show();
                    }else{
                        receiveCoupon();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull is ignored while a load is flagged in progress, and its spinner is stopped right
        // away so it does not keep spinning.
        if (!isLoading) {
            isRefreshing = true;
            loadCoupons(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_share:
                // Sharing waits until a coupon response has arrived.
                if (couponData == null) {
                    return;
                }
                // The share action and popup are created once and reused on later taps.
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, shareAction, rootView);
                }
                // Only the "1" and 21 arguments are filled in; every other share field is passed
                // as null.
                shareHelper.showShare(rootView, null, null, null, null, null, "1", null, null, 21);
                break;
            case R.id.btn_call:
                // The confirmation dialog appears only after a coupon response has supplied a
                // non-empty number; confirming dials it through callPhone.
                if (!TextUtils.isEmpty(servicePhone)) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(this,
                            R.style.Dialog,
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm(Object o) {
                                    callPhone(servicePhone);
                                }

                                @Override
                                public void onCancel() {

                                }
                            },
                            "您确定拨打客服电话" + servicePhone + "?");
                    confirmDialog.show();
                }
                break;
            default:
                break;
        }

    }

}
