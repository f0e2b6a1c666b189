/*
 * Shows a community's live cases as a paged list that is fetched by POST and can be refreshed by
 * pulling down or extended by swiping up. onCreate inflates the layout, initViews wires the views
 * and listeners, and then the first page is requested. loadLiveCases sends the request. Its
 * callback either replaces the adapter's items (first page) or appends to them (load more), and it
 * also stores the share link and share icon. The touch handler and the scroll listener share
 * loadMorePending, lastLoadPosition and touchStartY to decide when a load-more request may start,
 * and finishLoading resets the refresh and loading state after each request.
 */
package com.mivara.deyijia.activity;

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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CompanyLiveCaseAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HandpickActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private Button retryButton;
    private ImageButton backButton;
    private ImageButton shareButton;
    private TextView titleView;
    private LoadDataView noDataView;
    private boolean refreshing;
    private boolean loading;
    private boolean loadMorePending;
    private CompanyLiveCaseAdapter2 adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Last visible adapter position, read again by the scroll listener on every scroll-state
     * change.
     */
    private int lastVisiblePosition;
    /**
     * Position at which the last load-more was allowed; -99 means a swipe gesture has already
     * started one.
     */
    private int lastLoadPosition;
    /**
     * Y coordinate where the current touch began; 0 means no start point is recorded.
     */
    private float touchStartY;
    private LoadDataView loadMoreView;
    private int pageSize = App.pageSize;
    private int page = 1;
    /**
     * Stays empty until a response arrives, and the share button refuses to share while it is
     * empty.
     */
    private String shareLink = "";
    private String shareIcon = "";
    private String communityId = "";
    private ShareAction shareAction;
    private SharePopupWindow shareHelper;
    private String communityName;
    private View rootView;

    private void openPromotionPage(View view) {
        final String smallPromoUrl = "https://home.example/tool/zxzt";
        DeyiUtils.openWebPage(HandpickActivity.this, smallPromoUrl, "四大装修服务极速预约", true);

    }

    /**
     * 获取案例列表
     */
    private void loadLiveCases(final boolean isLoadMore) {
        // Load-more requests compute the next page from the number of items held, while refreshes
        // and retries send the page field, which starts at 1 and is not changed in this class.
        RequestParams requestParams = new RequestParams();
        if (!isLoadMore) {
            requestParams.addBodyParameter("page", page + "");
        } else if (adapter != null && adapter.getItems().size() > 0) {
            // Example: 25 items with pageSize 10 gives ceil(2.5) = 3, plus 1 = 4.0, and
            // String.valueOf sends "4.0" because the value is a double.
            double i = Math.ceil((float) adapter.getItems().size() / pageSize) + 1.0;
            requestParams.addBodyParameter("page", String.valueOf(i));
        } else {
            requestParams.addBodyParameter("page", "1");
        }
        requestParams.addBodyParameter("rpp", pageSize + "");

        if (!TextUtils.isEmpty(communityName)) {
        }
        // The community id comes from the launching intent's extras.
        requestParams.addBodyParameter("community_id", communityId);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/livecase/community-livecase", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String errorMessage) {

                // Clears any loading footer first so that a failed request does not leave the list
                // stuck in the loading state.
                adapter.setLoadState(CompanyLiveCaseAdapter2.STATE_NORMAL);
                finishLoading();
                errorLayout.setVisibility(View.GONE);
                // Unknown-host and timeout messages count as connectivity failures. Any other
                // failure is assumed to carry a JSON ErrorData body whose message is shown, and a
                // body that does not parse falls back to a generic error text.
                if (errorMessage != null && !errorMessage.contains("java.net.UnknownHostException") && !errorMessage.contains("timed out")) {
                    Gson jsonParser = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = jsonParser.fromJson(response.getResult(), type);
                        new MessageToast(HandpickActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(HandpickActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                } else {
                    // The full error layout appears only when there is nothing to show, so a
                    // failed load-more keeps the existing items visible.
                    if (adapter.getItems().size() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    new MessageToast(HandpickActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new com.google.gson.reflect.TypeToken<MerchatDetailData.CompanyLiveCase>() {
                }.getType();
                // Returns null when parsing fails; onResult then treats it as no data, clearing the list
                // only for a first-page load.
                MerchatDetailData.CompanyLiveCase data = null;
                try {
                    data = (MerchatDetailData.CompanyLiveCase) DataUtil.fromJson(response.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    MerchatDetailData.CompanyLiveCase data = (MerchatDetailData.CompanyLiveCase) result;
                    // Share data and, when no name came from the intent, the title are taken from
                    // every non-null response.
                    shareLink = data.shareWebLink;
                    shareIcon = data.shareIcon;
                    if (TextUtils.isEmpty(communityName)) {
                        titleView.setText(data.communityName);
                    }

                    // Each response carries a total count alongside the current page. A total of 0
                    // means the community has no cases at all, so the list is emptied and the
                    // no-data view is shown.
                    if (data.getTotal_nums() > 0) {
                        noDataView.setVisibility(View.GONE);
                        ArrayList<MerchatDetailData.CompanyLiveCase> entityList = data.getData();

                        if (entityList != null && entityList.size() > 0) {
                            if (isLoadMore) {
                                adapter.appendItems(entityList);
                            } else {
                                // A first-page load discards the old items before adding the new
                                // page, so pulling to refresh does not duplicate entries.
                                adapter.getItems().clear();
                                adapter.addItems(entityList);
                            }
                        } else {
                            // When the total is non-zero but this page is empty, the list has been
                            // exhausted.
                            if (isLoadMore) {
                                new MessageToast(HandpickActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                adapter.setLoadState(CompanyLiveCaseAdapter2.STATE_NO_MORE);
                                // Returns early, so the adapter stays in STATE_NO_MORE and the
                                // reset to STATE_NORMAL and finishLoading below are skipped.
                                return;
                            } else {
                                adapter.clearItems();
                            }
                        }
                    } else {
                        adapter.clearItems();
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A response that failed to parse during load-more leaves the items already
                    // shown untouched.
                    if (!isLoadMore) {
                        adapter.clearItems();

                    }
                }
                adapter.setLoadState(CompanyLiveCaseAdapter2.STATE_NORMAL);
                finishLoading();
            }
        });
    }

    /**
     * 结束加载
     */
    private void finishLoading() {
        // Hides every loading indicator (pull-to-refresh spinner and loading layout) and clears
        // the flags, so the next refresh or load can proceed.
        refreshing = false;
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        loading = false;
    }

    private void initViews() {

        // Both extras may be absent; the title is then filled in from the first response.
        communityName = getIntent().getStringExtra("CompanyLiveCase_name");
        communityId = getIntent().getStringExtra("CompanyLiveCase_id");
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back_button);
        // The button with this id serves as the share button, and onClick handles it under the
        // same id.
        shareButton = findViewById(R.id.notification_empty);
        loadingLayout = findViewById(R.id.loading);
        errorLayout = findViewById(R.id.error);
        retryButton = findViewById(R.id.retry);
        noDataView = findViewById(R.id.no_data_order);
        recyclerView = findViewById(R.id.card_recycler_view);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange1,
                R.color.orange2, R.color.orange1, R.color.orange2);
        if (!TextUtils.isEmpty(communityName)) {
            titleView.setText("" + communityName);
        }


        shareButton.setImageResource(R.drawable.ic_share);

        shareButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        refreshLayout.setOnRefreshListener(this);

        adapter = new CompanyLiveCaseAdapter2(this);

        recyclerView.setAdapter(adapter);


        //列表触摸监听
        recyclerView.setOnTouchListener((view, event) -> onListTouch(view, event));


        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Fires only when scrolling stops with the final adapter item visible. For
                // example, with getItemCount() returning 21 the last visible position must be 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (adapter.isNotLoading()) {
                        // Recording the position here lets a later upward swipe in onListTouch see
                        // that the list end was reached. It also overwrites the -99 marker.
                        lastLoadPosition = lastVisiblePosition;
                        // Reaching the end by scrolling alone does not load anything; a load
                        // starts only if an upward swipe set loadMorePending beforehand.
                        if (loadMorePending) {
                            loadMorePending = false;
                            adapter.setLoadState(CompanyLiveCaseAdapter2.STATE_LOADING);
                            loadLiveCases(true);
                        }
                    }
                }
            }
        }));


        /**
         * 设置监听器
         */
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        noDataView.setMode(2);
        noDataView.setTitle1Text(R.string.zan_shi_xiaoqu1);
        noDataView.setTitle2Text(R.string.zan_shi_xiaoqu2);
        noDataView.setTopsetImageResource(R.drawable.icon_noresults_bg);
        // The empty-state button opens a promotional web page instead of retrying the request.
        noDataView.getButton().setOnClickListener(view -> openPromotionPage(view));
    }


    private boolean onListTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // After a gesture-triggered load resets the start point to 0, the first move event
                // supplies a fresh one.
                if (touchStartY == 0f) {
                    touchStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A finger lifted more than 10 pixels above where it went down counts as an upward
                // swipe. For example, a start at 500 and an end at 480 gives 20.
                if (touchStartY - ev.getY() > 10) {
                    // -99 表示已由手势触发加载更多
                    if (lastLoadPosition == -99) {
                        loadMorePending = true;
                        break;
                    }
                    // Loads immediately only if the scroll listener last recorded the final item
                    // and the adapter is not already loading.
                    if (adapter.isNotLoading() && lastLoadPosition + 1 == adapter.getItemCount()) {
                        lastLoadPosition = -99;
                        loadMorePending = false;
                        touchStartY = 0f;
                        adapter.setLoadState(CompanyLiveCaseAdapter2.STATE_LOADING);
                        loadLiveCases(true);
                    }
                }
                break;
        }
        return false;
    }


    @Override
    public void onRefresh() {
        // When loading is set, the pull gesture is cancelled by hiding the spinner instead of
        // starting a second request.
        if (!loading) {
            refreshing = true;
            loadLiveCases(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation on every close, including the one from the back button.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.retry:
                // Retry hides the error layout and requests the first page again.
                errorLayout.setVisibility(View.GONE);
                loadLiveCases(false);
                break;
            case R.id.notification_empty:
                if (TextUtils.isEmpty(shareLink)) {
                    new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
                    return;
                }
                // The share action and popup are created on first use and then reused, anchored to
                // the root view kept from onCreate.
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, shareAction, rootView);
                }
                shareHelper.show(rootView
                        , shareLink
                        , shareIcon
                        , null
                        , null
                        , null
                        , null
                        , null
                        , communityName
                        , 24);
                break;

            case R.id.title:
                // Tapping the title scrolls the list back to the top.
                recyclerView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept in a field because the share popup needs it as its anchor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_order_list, null);
        setContentView(rootView);
        initViews();
        // The first page is requested once the views and adapter exist, because the callback
        // writes to them.
        loadLiveCases(false);
    }
}
