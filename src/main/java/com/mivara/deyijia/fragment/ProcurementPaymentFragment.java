/*
 * Shows a paged order list, fetching either deal orders or ordinary orders according to the flag
 * passed to newInstance. The list supports pull-to-refresh and an upward swipe that appends the
 * next page. The first load is lazy: tryLoadInitial is called from both onCreate and
 * setUserVisibleHint, and it loads only once the fragment is both created and visible, showing the
 * host ProcurementBillActivity's loading indicator first. The touch listener and the scroll
 * listener work together through pendingLoadPosition and pendingLoadMore, so a swipe released
 * before scrolling settles on the last row is remembered and replayed when it does. Each request
 * ends in finishLoading, which resets the refresh and load flags and hides the activity's
 * indicator.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ProcurementBillActivity;
import com.mivara.deyijia.adapter.BillListAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FundDetailData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.SwipeRefreshLayoutEx;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 订单列表，支持下拉刷新和加载下一页
 */
public class ProcurementPaymentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which newInstance stores the deal-order flag, read back once in
     * onCreateView.
     */
    private static final String FLAG_KEY = "isFlag";
    private static final int DEFAULT_CODE = 0;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BillListAdapter adapter;
    private SwipeRefreshLayoutEx refreshLayout;

    /**
     * Set in onCreate; together with isVisibleToUser it gates the first load.
     */
    private boolean isCreated;
    private boolean isVisibleToUser;
    /**
     * Cleared after the first lazy load, so later visibility changes do not reload the list.
     */
    private boolean needsInitialLoad=true;
    /**
     * Records an upward swipe released while the last-row position was still the -99 sentinel; the
     * scroll listener replays it when scrolling stops on the last row.
     */
    private boolean pendingLoadMore;
    /**
     * Set only for load-more requests, so a pull-to-refresh is refused only while a page is being
     * appended.
     */
    private boolean isLoading;
    private boolean isPageReady;
    private int pageSize = App.pageSize;
    /**
     * Only read, never changed in this class, so reloads request page 1.
     */
    private int currentPage = 1;
    private boolean isRefreshing;

    private ProcurementBillActivity billActivity;
    /** 如果为true则为成交订单，否则为普通订单 */
    private boolean isDealOrder = false;
    /**
     * Last row index recorded when scrolling stopped on it; -99 after a load-more fires, meaning
     * the position must be recorded again before another load.
     */
    private int pendingLoadPosition;
    private int lastVisiblePosition;
    private float touchStartY;
    private String title;

    public static ProcurementPaymentFragment newInstance(boolean isDealOrder) {
        ProcurementPaymentFragment fragment = new ProcurementPaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FLAG_KEY, isDealOrder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        tryLoadInitial();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for request code 46 triggers a reload of the first page.
            if (requestCode == 46) {
                loadOrders(false);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and adapter are built once; the deal flag is read from the arguments before
        // initViews because the adapter is created with it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_yes_payment, null);
            isDealOrder = getArguments().getBoolean(FLAG_KEY);
            initViews();
        }

        // 缓存的rootView需要判断是否已经被加开了，如果已经被加开了，先将其移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * 下拉刷新，重新加载
     */
    @Override
    public void onRefresh() {
        // A refresh is refused while a page is being appended, and the spinner is stopped at once
        // so it does not spin with no request behind it.
        if (!isLoading) {
            isRefreshing = true;
            loadOrders(false);
        } else {
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * 初始化界面
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_widget);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new BillListAdapter(getActivity(), isDealOrder);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // Shifting left by one doubles the title bar height, e.g. 48px gives an end target of 96px
        // for the refresh indicator.
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        refreshLayout.setOnChildScrollUpListener(new SwipeRefreshLayoutEx.OnChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // Pull-to-refresh can start only when this returns false. Because && binds tighter
                // than ||, it returns true when a non-negative first fully visible position
                // differs from BillListAdapter.listState, or when that position is 0 or -1 and the
                // first child's top is above the list edge.
                int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // 如果滚动到首位，使第一个item移到顶部，刷新控件可见
                return firstPosition != BillListAdapter.listState && firstPosition >= 0
                        || (firstPosition <= 0 && layoutManager.getChildAt(0).getTop() < 0);
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Prints the vertical drag distance to standard output on every release.
                        System.out.println("yyyy=" + (touchStartY - event.getY()));
                        // Any upward swipe of more than 10 pixels counts, far less than the
                        // distance required by the designer list.
                        if (touchStartY - event.getY() > 10) {
                            // While the sentinel is set, the swipe is only remembered, and the
                            // scroll listener loads once it records the last row again.
                            if (pendingLoadPosition == -99) {
                                pendingLoadMore = true;
                                return false;
                            }
                            // Loads only when the adapter reports it is not loading and the
                            // recorded position is the last row; the position, pending flag and
                            // start point are then reset so the gesture cannot fire twice.
                            if (adapter.isNotLoading() && pendingLoadPosition + 1 == adapter.getItemCount()) {
                                pendingLoadPosition = -99;
                                pendingLoadMore = false;
                                touchStartY = 0;
                                // 加载下一页
                                if (!isRefreshing) {
                                    // The footer shows the loading state before the request; the
                                    // callbacks later set it to STATE_NORMAL or STATE_NO_MORE.
                                    adapter.setLoadState(BillListAdapter.STATE_LOADING);
                                    loadOrders(true);
                                }

                            }
                        }

                        break;
                }
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change hides the soft keyboard.
                hideKeyboard();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 如果停止滚动，且显示在最后一条
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                        // Records the last row only when the adapter is not loading, and replays a
                        // swipe that was released before this point.
                        if (adapter.isNotLoading()) {
                            pendingLoadPosition = lastVisiblePosition;
                            if (pendingLoadMore) {
                                pendingLoadMore = false;
                                // 加载下一页
                                if (!isRefreshing) {
                                    adapter.setLoadState(BillListAdapter.STATE_LOADING);
                                    loadOrders(true);
                                }
                            }
                        }

                    }
                }
            }
        });
        // The cast requires the host to be a ProcurementBillActivity; this reference is used for
        // the loading and error indicators.
        billActivity = (ProcurementBillActivity)getActivity();
    }

    /**
     * 加载订单列表
     * @param isLoadMore 是否加载下一页
     */
    public void loadOrders(boolean isLoadMore) {

        RequestParams params = new RequestParams();

        // uid is sent only for a logged-in user, while roleid 1 and union_id are sent on every
        // request.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }

        params.addBodyParameter("roleid", String.valueOf(1));

        params.addBodyParameter("union_id", App.userManager.getUnionId());

        if (isLoadMore) {
            isLoading = true;
            if (adapter != null && adapter.getItems().size() > 0) {
                // Next page is ceil(items / pageSize) + 1, e.g. 30 items with pageSize 10 give 3 +
                // 1 = 4.0, which is sent as the text "4.0" because Math.ceil returns a double.
                params.addBodyParameter("page", String.valueOf(Math.ceil(Float.valueOf(adapter.getItems().size()).floatValue() / Float
                        .valueOf(pageSize).floatValue()) + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + currentPage);
        }

        params.addBodyParameter("rpp", "" + pageSize);
        params.addBodyParameter("status", "1");
        String url;
        if (isDealOrder) {
            // 如果是成交订单，则访问成交订单列表的借口
            url = "https://shop.example/apiv1/mall-deal-orders/list";
        } else {
            url = "https://shop.example/apiv1/mall-orders/list";
        }

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException response, String str) {
                        // On failure the footer goes back to normal, loading ends and the activity
                        // shows its error state before any toast appears.
                        adapter.setLoadState(BillListAdapter.STATE_NORMAL);
                        finishLoading();
                        billActivity.showError();
                        // Unlike the connection check, a null message falls through to ErrorData
                        // parsing, and any exception there, including a missing error field, shows
                        // the JSON error toast.
                        if (str != null && (str.contains("java.net.UnknownHostException")
                                || str.contains("timed out"))) {
                            new MessageToast(getActivity(),
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);

                        } else {

                            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData msg = (ErrorData) jsonParser
                                        .fromJson(response.getResult(), type);
                                new MessageToast(getActivity(),
                                        msg.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(getActivity(),
                                        getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        // Returns null when parsing fails, and onResult treats that the same as a missing
                        // result.
                        Type type = new TypeToken<FundDetailData>() {

                        }.getType();
                        FundDetailData detailData = null;
                        try {
                            detailData = DataUtil.fromJson(httpResponse.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return detailData;
                    }

                    @Override
                    public void onResult(Object o) {
                        if (o != null) {
                            FundDetailData data = (FundDetailData) o;
                            // A total of zero or less clears the list on reload and leaves it
                            // as it is on load-more.
                            if (data.getTotal_nums() > 0) {
                                ArrayList<FundDetailData> detailDataList = data.getData();
                                // A null or empty page with a positive total means no more data on
                                // load-more, while on a reload it clears the list.
                                if (detailDataList != null && detailDataList.size() > 0) {
                                    // 如果是加载下一页
                                    // 否则就是重新加载
                                    if (isLoadMore) {
                                        adapter.appendItems(detailDataList);
                                    } else {
                                        adapter.getItems().clear();
                                        adapter.addItems(detailDataList);
                                    }

                                    // 没有数据了
                                } else {
                                    if (isLoadMore) {
                                        new MessageToast(getActivity(),
                                                getResources().getString(R.string.load_all),
                                                Toast.LENGTH_SHORT);

                                        // The footer is set to STATE_NO_MORE and the method
                                        // returns early, so the STATE_NORMAL reset below does not
                                        // overwrite it.
                                        adapter.setLoadState(BillListAdapter.STATE_NO_MORE);
                                        finishLoading();
                                        return;
                                    } else {
                                        adapter.clearItems();
                                    }
                                }

                            } else if (!isLoadMore) {
                                adapter.clearItems();
                            }

                            // 如果不是加载下一页，清空列表
                        } else if (!isLoadMore) {
                            // A null result, such as a parse failure in parseResponse, clears the
                            // list on a reload but leaves appended pages untouched.
                            adapter.clearItems();
                        }
                        // Every path except the no-more case ends with the footer back at
                        // STATE_NORMAL.
                        adapter.setLoadState(BillListAdapter.STATE_NORMAL);
                        finishLoading();
                    }
                });
    }

    /**
     * Does not change the adapter's load state; each caller sets it before calling this.
     */
    private void finishLoading() {
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
        billActivity.hideLoading();
        isLoading = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the value just stored by super; becoming visible may trigger the first load, while
        // becoming hidden only clears the flag.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            tryLoadInitial();

        } else {
            this.isVisibleToUser = false;
        }
    }

    /**
     * Needs both the created flag and visibility, whichever arrives last triggers the load, and
     * needsInitialLoad makes sure the request happens only once.
     */
    private void tryLoadInitial() {
        if (isCreated && isVisibleToUser) {
            if (needsInitialLoad) {
                billActivity.showLoading();
                loadOrders(false);

                needsInitialLoad = false;
            }
        }
    }
}
