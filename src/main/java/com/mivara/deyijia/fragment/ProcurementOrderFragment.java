/*
 * Lists procurement orders in a vertical RecyclerView with pull-to-refresh and swipe-up paging;
 * the boolean passed to newInstance chooses between pending orders and orders already dealt with.
 * loadOrders posts the page request to one of two endpoints. Its callbacks fill the adapter, reset
 * the buy-list notice count when the list ends up empty, and call finishRefresh, which also hides
 * the hosting ProcurementBillActivity's loading view. The touch and scroll listeners share
 * touchStartY, pendingPosition and loadMorePending, so a load-more starts once an upward swipe and
 * an idle scroll at the last item have both occurred. deleteRecord removes one order on the server
 * and, on success, from the list and the notice count.
 */
package com.mivara.deyijia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ProcurementBillActivity;
import com.mivara.deyijia.adapter.ProcurementBillAdapter2;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.data.Notice;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.SwipeRefreshLayoutEx;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ProcurementOrderFragment extends BaseFragment implements SwipeRefreshLayout
        .OnRefreshListener {
    /**
     * Arguments key under which newInstance stores the dealt-orders flag.
     */
    private static final String KEY_FLAG="isflag";
    private View rootView;

    private SwipeRefreshLayoutEx refreshLayout;
    private RecyclerView recyclerView;
    private ProcurementBillAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Y of the last ACTION_DOWN, or of the first ACTION_MOVE after a load-more reset it to 0.
     */
    private float touchStartY;
    /**
     * True while a pull-to-refresh reload runs; it blocks load-more and suppresses the activity's
     * loading view.
     */
    private boolean isRefreshing;
    private boolean loadMorePending;
    private int lastVisiblePosition;
    /**
     * Last position recorded by the scroll listener when the list rests at its end; the touch
     * handler writes -99 after starting a load-more to mark it as not recorded.
     */
    private int pendingPosition;
    /**
     * Set only for load-more requests; onRefresh ignores pulls while it is true.
     */
    private boolean isLoading;
    private int pageSize = App.pageSize;
    private int pageNumber = 1;
    /**
     * Host activity, assigned in initViews and used for its loading and error views.
     */
    private ProcurementBillActivity activity;
    private boolean hasMore;

    /**
     * Built once and reused by every parseResponse call.
     */
    private Type fundType = new TypeToken<FundDetailData>() {}.getType();
    /**
     * 是否是已处理订单
     */
    private boolean isDealOrders = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The flag is read before initViews because the adapter is built with it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_no_payment, null);
            isDealOrders= getArguments().getBoolean(KEY_FLAG);
            initViews();
            loadOrders(false);
        }
        // Runs on every call: a freshly inflated root has no parent, and a cached root reused
        // later is detached from its old container because a View takes only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayoutEx) rootView.findViewById(R.id.swipe);
        layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new ProcurementBillAdapter2(getActivity(),isDealOrders);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2,
                R.color.orange1, R.color.orange2);
        // The shift doubles the title bar height, setting how far the spinner travels.
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        // Tells the refresh layout whether the list can still scroll up, so a pull starts a
        // refresh only when the list shows its top.
        refreshLayout.setOnChildScrollUpListener(new SwipeRefreshLayoutEx.OnChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // Any completely visible first position of 0 or more other than headerState counts
                // as scrolled; otherwise, for -1 or 0, a first child whose top is above the list
                // edge means the list is partly scrolled.
                int flag = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (flag != ProcurementBillAdapter2.headerState && flag >= 0) {
                    return true;
                } else if (flag <= 0 && layoutManager.getChildAt(0).getTop() < 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Same swipe detection as the scroll listener below: whichever of the two events comes
        // second starts the load-more.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartY == 0.0F) {
                            touchStartY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Positive for an upward swipe; 600 down and 585 up gives 15, which passes
                        // the 10px threshold.
                        float maxSwipeDistance = touchStartY - event.getY();
                        int minSwipeDistance = 10;
                        if (maxSwipeDistance > minSwipeDistance) {
                            // No end position recorded yet, so the request waits for the scroll
                            // listener through loadMorePending.
                            if (pendingPosition == -99) {
                                loadMorePending = true;
                                return false;
                            }
                            // The adapter must allow loading and the recorded position must still
                            // be the last item; with 15 items that needs position 14.
                            if (adapter.canLoadMore() && pendingPosition
                                    + 1 == adapter.getItemCount()) {
                                pendingPosition = -99;
                                loadMorePending = false;
                                touchStartY = 0.0F;
                                // During a pull-to-refresh the markers are still reset but no
                                // request is sent, so the next load-more needs a fresh swipe at
                                // the end.
                                if (!isRefreshing) {
                                    adapter.setLoadState(ProcurementBillAdapter2.STATE_LOADING);
                                    loadOrders(true);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves normal RecyclerView scrolling in place.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Only an idle list whose last visible position is the final adapter item counts
                // as having reached the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (adapter.canLoadMore()) {
                        // Recording the end lets a later swipe trigger the load; a swipe that came
                        // first is served here.
                        pendingPosition = lastVisiblePosition;
                        if (loadMorePending) {
                            loadMorePending = false;
                            if (!isRefreshing) {
                                adapter.setLoadState(ProcurementBillAdapter2.STATE_LOADING);
                                loadOrders(true);
                            }
                        }
                    }
                }
            }
        });
        // The value from getActivity() must be a ProcurementBillActivity, or this cast throws.
        activity = (ProcurementBillActivity) getActivity();
    }

    /**
     * @param isDealOrders 是否显示已处理订单
     */
    public static ProcurementOrderFragment newInstance(boolean isDealOrders) {
        ProcurementOrderFragment fragment = new ProcurementOrderFragment();
        Bundle bundle = new Bundle();
        // The flag travels in the arguments Bundle and is read back in onCreateView.
        bundle.putBoolean(KEY_FLAG,isDealOrders);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Undoes every loading indicator: the flags, the pull spinner and the activity's loading view;
     * it relies on activity having been set in initViews.
     */
    private void finishRefresh() {
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
        activity.hideLoading();
        isLoading = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 46 reloads the first page; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 46:
                    loadOrders(false);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a load-more is refused and its spinner hidden at once.
        if (!isLoading) {
            isRefreshing = true;
            loadOrders(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posts the id to the given url. Only a response body of exactly [1] removes the item at
     * position - 1 (adapter position 1 removes item index 0) and lowers the buy-list notice count
     * by one.
     */
    public void deleteRecord(String id, final int position, String url) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String error) {
                // A null error, unknown host or timeout all get the connection toast; any other
                // failure tries to show the server's ErrorData message, with the JSON-error toast
                // if that parse fails.
                if (error != null && !error.contains("java.net.UnknownHostException") && !error.contains("timed out")) {
                    Gson gson = new Gson();
                    Type errorType = new TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData data = gson.fromJson(httpResponse.getResult(),
                                errorType);
                        new MessageToast(getActivity(), data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(ResponseInfo<String> r) {
                if (r.result.equals("[1]")) {
                    adapter.getItems().remove(position - 1);
                    adapter.notifyDataSetChanged();
                    // A missing notice or any failure while updating it is caught and only logged,
                    // so the list change stands.
                    try {
                        Notice notice = NoticeManager.getInstance().getNotice(Notice.NOTICE_BUYLIST_VALUE);
                        notice.setTotal_num(notice.getTotal_num() - 1);
                        NoticeManager.getInstance().updateNotice(notice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.getItems().size();
                }

            }
        });
    }

    /**
     * Requests one page of orders; isLoadMoreAction decides the page number, whether isLoading is
     * raised and whether results append to or replace the list.
     */
    public void loadOrders(boolean isLoadMoreAction) {
        RequestParams params = new RequestParams();
        // uid is sent only for a logged-in user, while union_id is always sent.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        params.addBodyParameter("roleid", String.valueOf(1));
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        if (isLoadMoreAction) {
            // Only load-more raises isLoading, which onRefresh checks.
            isLoading = true;
            if (adapter != null && adapter.getItems().size() > 0) {
                // With pageSize 10 and 25 items, 2.5 rounds up to 3.0 and the page sent is 4.0,
                // since a double is turned into the string.
                double ceil = Math.ceil(Float.valueOf(adapter.getItems()
                        .size()).floatValue() / Float.valueOf(pageSize).floatValue());
                params.addBodyParameter("page", String.valueOf(ceil + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            // A pull-to-refresh already shows its own spinner, so the activity loading view is
            // shown only for other first-page loads.
            if (!isRefreshing) {
                activity.showLoading();
            }
            params.addBodyParameter("page", "" + pageNumber);
        }
        params.addBodyParameter("rpp", "" + pageSize);
        params.addBodyParameter("status", "0");
        String urlApi="";
        // The flag from the arguments selects the dealt-orders list or the pending-orders list.
        if (isDealOrders){
            urlApi="https://api.homeapp.example/apiv1/mall-deal-orders/list";
        }else{
            urlApi="https://api.homeapp.example/apiv1/mall-orders/list";
        }
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, urlApi, params,
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String error) {
                // The footer, spinner and loading view are reset before the error view and toast,
                // whether the failure came from a first page or a load-more.
                adapter.setLoadState(ProcurementBillAdapter2.STATE_NORMAL);
                finishRefresh();
                activity.showError();
                // A null error message goes to the ErrorData branch here, not to the connection
                // toast.
                if (error != null && (error.contains("java.net.UnknownHostException") || error.contains("timed out"))) {
                    new MessageToast(
                            getActivity(), getResources().getString(R.string.failed_service_connect),
                            Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData data = gson.fromJson(httpResponse.getResult(), type);
                        new MessageToast(
                                getActivity(), data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(
                                getActivity(), getResources().getString(R.string.failed_service_json_error),
                                Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> r) {

                FundDetailData mFundDetailData = null;
                try {
                    mFundDetailData = DataUtil.fromJson(r.result,
                            fundType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return mFundDetailData;
            }

            @Override
            public void onResult(Object bean) {
                if (bean != null) {
                    FundDetailData mFundDetailData = (FundDetailData) bean;
                    // A total of 0 clears the list on a first-page load. A load-more leaves the
                    // current list as it is.
                    if (mFundDetailData.getTotal_nums() > 0) {
                        ArrayList<FundDetailData> fundDetails = mFundDetailData.getData();
                        if (fundDetails != null && fundDetails.size() > 0) {
                            if (isLoadMoreAction) {
                                adapter.appendItems(fundDetails);
                            } else {
                                adapter.getItems().clear();
                                adapter.addItems(fundDetails);
                            }
                        } else {
                            // An empty page during load-more shows the all-loaded toast, sets the
                            // footer to no-more and returns early, skipping the notice reset and
                            // finishRefresh.
                            if (isLoadMoreAction) {
                                new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                adapter.setLoadState(ProcurementBillAdapter2.STATE_NO_MORE);
                                return;
                            }
                            adapter.clearItems();
                        }
                    } else if (!isLoadMoreAction) {
                        adapter.clearItems();
                    }
                } else {
                    // A null parse result clears the list only for a first-page load.
                    if (!isLoadMoreAction)
                        adapter.clearItems();
                }
                // An empty list after any result that did not return early zeroes the buy-list
                // notice count; failures there are only logged.
                if (adapter.getItems().size() == 0) {
                    try {
                        Notice notice = NoticeManager.getInstance().getNotice(Notice.NOTICE_BUYLIST_VALUE);
                        notice.setTotal_num(0);
                        NoticeManager.getInstance().updateNotice(notice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every path without an early return ends here, putting the footer back to normal
                // and clearing all loading indicators.
                adapter.setLoadState(ProcurementBillAdapter2.STATE_NORMAL);
                finishRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ProcurementBillActivity.isLoaded) {
            ProcurementBillActivity.isLoaded = false;
            activity.showLoading();
            loadOrders(false);
        }
    }
}
