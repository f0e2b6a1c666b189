/*
 * Shows one merchant's details and its paged comment list in a pull-to-refresh grid. onCreate
 * builds the views and then reads the intent extras. That step passes loadCompany to
 * AppUtil.updateViewCount as a callback; loadCompany fetches the merchant, stores companyId, gives
 * the merchant to the adapter and chains loadComments(false) for page one. Later pages load when
 * an upward drag that ends on the last item sets pendingLoadMore and the list then goes idle.
 * Golden card status comes from the intent extras or, when no card_uniqid was passed, from
 * loadGoldenCard, and in both cases is pushed into the adapter.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.MerchantDetailAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.SealBalconyData;
import com.mivara.deyijia.data.SealBalconyListData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class SealMerchantDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private Button retryButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MerchantDetailAdapter adapter;
    private float touchStartY;
    /**
     * Set by the touch listener when an upward drag ends at the bottom of the list; consumed and
     * cleared in onScrollStateChanged once scrolling goes idle, so the request starts only after
     * the gesture settles.
     */
    private boolean pendingLoadMore;
    /**
     * True while a next-page request is in flight; onRefresh refuses to start while it is set, and
     * finishLoading clears it.
     */
    private boolean isLoadingMore;
    /**
     * True while a pull-to-refresh reload runs; it suppresses the full-screen loading view in
     * loadCompany and blocks load-more triggers in the touch listener.
     */
    private boolean isRefreshing;
    /**
     * One-based page for the comment list; loadComments raises it before a load-more request and
     * lowers it again when that request fails or returns no rows.
     */
    private int page = 1;
    private int rowsPerPage = App.pageSize;
    private String detailId;
    private GridLayoutManager layoutManager;
    /**
     * Every comment converted so far; parseResponse merges each new page into it or replaces it on
     * refresh, and onResult clears the adapter when it is empty.
     */
    private ArrayList<TrendData> trendList = new ArrayList();
    /**
     * Set from the merchant record in loadCompany's parseResponse and sent as company_id by
     * loadComments, so comments can only load after a merchant load has succeeded.
     */
    private String companyId;
    private int commentCount = 0;
    /**
     * Starts at -99 so that lastVisiblePosition + 1 cannot equal the adapter's item count before
     * the first scroll-state change, which keeps the touch listener from triggering load-more
     * early.
     */
    private int lastVisiblePosition = -99;
    /**
     * Card state passed to the adapter: 0 not claimed, 1 claimed and valid, 2 claimed but no
     * longer valid, as mapped in loadGoldenCard; when given by the intent it is parsed from the
     * isSbtnStatue extra instead.
     */
    private int cardStatus;
    private String cardUniqid;

    /**
     * Relies on initViews having created the adapter, since both branches write card data into it.
     */
    private void readIntentData() {
        detailId = getIntent().getStringExtra("id");
        cardUniqid = getIntent().getStringExtra("card_uniqid");
        if (!TextUtils.isEmpty(cardUniqid)) {
            // When card_uniqid is present, the isSbtnStatue extra must also be a numeric string,
            // otherwise Integer.parseInt throws.
            cardStatus = Integer.parseInt(getIntent().getStringExtra("isSbtnStatue"));
            adapter.setCardUniqid(cardUniqid);
            adapter.setReturnCashType(cardStatus);
        } else {
            // Without a card id from the caller, the card state is fetched from the server, and
            // the adapter is updated when that call returns.
            loadGoldenCard();
        }
        AppUtil.updateViewCount(this, "fyt_company", detailId, () -> loadCompany());
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        loadingView = (LinearLayout) findViewById(R.id.loading);

        errorView = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // The spinner's end position is twice the title bar height (shift left by one), for
        // example a 48px bar gives 96px.
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        adapter = new MerchantDetailAdapter(this);
        // Grid span count comes from MerchantDetailAdapter.rowWidth, so the adapter decides how
        // many columns each row uses.
        layoutManager = new GridLayoutManager(this, MerchantDetailAdapter.rowWidth, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView});

        // Remember the drag start so an upward swipe at the end of the list triggers loading more
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A start of 0 means no DOWN was recorded or the last trigger reset it, so
                        // the first MOVE captures the start point instead.
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float lastY = event.getY();
                        // Positive distance means the finger moved up; with a start of 500 and an
                        // end of 480 the distance is 20, which passes the 10px threshold.
                        float distanceY = touchStartY - lastY;
                        if (distanceY > 10 && adapter.isNotLoading()
                                && lastVisiblePosition + 1 == adapter.getItemCount()) {
                            if (!isLoadingMore && !isRefreshing) {
                                // Resetting the start point makes the next gesture capture a fresh
                                // one through the MOVE branch.
                                touchStartY = 0;
                                pendingLoadMore = true;
                            }
                        }
                        break;
                }
                // Returning false leaves the event for the RecyclerView, so normal scrolling and
                // flinging still work.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Refreshed on every state change; the touch listener reads this value to know
                // whether the list end was visible.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so a pending load-more starts only
                // once the list has stopped moving.
                if (newState == 0 && pendingLoadMore) {
                    pendingLoadMore = false;
                    isLoadingMore = true;
                    loadComments(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (adapter.getItems().size() > 0) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstItem = linearManager.findFirstVisibleItemPosition();
                }
            }
        }));

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("商家详情");
        backButton.setOnClickListener(view -> onBackClick(view));
        retryButton.setOnClickListener(view -> onRetryClick(view));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRetryClick(View view) {
        // Hides the error view and restarts the whole chain from the merchant request, which
        // reloads page one of comments on success.
        errorView.setVisibility(View.GONE);
        loadCompany();
    }

    /**
     * Requests one comment page and merges the result into trendList and the adapter; isLoadMore
     * decides whether the page number advances or resets to 1, with page 3 becoming 4 on load-more
     * and 1 on refresh.
     */
    private void loadComments(final boolean isLoadMore) {
        RequestParams params = new RequestParams();
        if (isLoadMore) {
            page = page + 1;
            adapter.setLoadState(MerchantDetailAdapter.STATE_LOADING);
        } else {
            page = 1;
        }
        params.addBodyParameter("page", "" + page);
        params.addBodyParameter("rpp", "" + rowsPerPage);
        // companyId comes from the last successful loadCompany, so calling this before then sends
        // no valid merchant id.
        params.addBodyParameter("company_id", companyId);
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/fyt-comment/list", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException errorResponse, final String message) {
                // Passing true to finishLoading also hides the error view, so a failed comment
                // page leaves the merchant content visible.
                finishLoading(true);
                // Undoes the increment made before the request, so a retried load-more asks for
                // the same page again; page 4 that fails goes back to 3.
                if (isLoadMore && page > 1) {
                    page -= 1;
                }
                // Unknown-host and timeout messages are treated as connectivity problems with a
                // generic toast; any other failure tries to read an ErrorData body, and if that
                // cannot be parsed the JSON-error string is shown.
                if (message != null && !message.contains("java.net.UnknownHostException") && !message.contains("timed out")) {
                    Gson parser = new Gson();
                    java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = parser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(SealMerchantDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(SealMerchantDetailActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(SealMerchantDetailActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<SealBalconyListData>() {
                }.getType();
                SealBalconyListData data;
                ArrayList<TrendData> list = null;
                try {
                    data = (SealBalconyListData) DataUtil.fromJson(responseInfo.result, type);
                    if (data != null && data.data != null) {
                        // The server's total comment count goes to the adapter along with the page
                        // rows.
                        adapter.setTotalNums(data.total_nums);
                        list = DeyiUtils.convertBalconyList(SealMerchantDetailActivity.this, data.data, -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list != null) {
                    if (isLoadMore) {
                        DeyiUtils.mergeTrendList(trendList, list);
                    } else {
                        trendList.clear();
                        DeyiUtils.addAllTrends(trendList, list);
                    }
                }
                // Returns only the rows of this page, or null when parsing failed or the response
                // had no data array.
                return list;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    final ArrayList<TrendData> list = (ArrayList<TrendData>) result;
                    // An empty accumulated list means there is nothing to show, so any stale rows
                    // are cleared before the new page is handled.
                    if (trendList.size() == 0) {
                        adapter.clearItems();
                    }
                    if (list.size() <= 0) {
                        // An empty page means the server has no more rows, and the user is told
                        // everything has loaded.
                        new MessageToast(SealMerchantDetailActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    } else {
                        if (isLoadMore) {
                            adapter.appendItems(list);
                        } else {
                            // On a refresh the adapter's existing rows are dropped first so page
                            // one replaces them instead of being appended.
                            if (adapter.getItems().size() > 0) {
                                adapter.getItems().clear();
                            }
                            adapter.addItems(list);
                        }
                        adapter.setLoadState(MerchantDetailAdapter.STATE_NORMAL);
                    }
                } else {
                    // A null result on refresh empties the list; on load-more it rolls the page
                    // back, never below 1, and reports that all rows have loaded.
                    if (!isLoadMore) {
                        adapter.clearItems();
                    } else {
                        page -= 1;
                        if (page < 1) {
                            page = 1;
                        }

                        new MessageToast(SealMerchantDetailActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    }
                }
                // Passing false keeps the error view as it is while clearing the refresh and
                // load-more flags.
                finishLoading(false);
            }

        });
    }

    /**
     * Fetches the merchant record by detailId, shows it through the adapter and then loads page
     * one of comments; a failure or empty result shows the error view with its retry button.
     */
    private void loadCompany() {
        // During pull-to-refresh the swipe spinner is already showing, so the full-screen loading
        // view appears only on first load or retry.
        if (!isRefreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", detailId);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/fyt-company/read", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException errorResponse, final String message) {
                finishLoading(false);
                errorView.setVisibility(View.VISIBLE);
                if (message != null && !message.contains("java.net.UnknownHostException") && !message.contains("timed out")) {
                    Gson parser = new Gson();
                    java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = parser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(SealMerchantDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(SealMerchantDetailActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(SealMerchantDetailActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }

            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<SealBalconyData>() {
                }.getType();
                SealBalconyData data = null;
                try {
                    data = (SealBalconyData) DataUtil.fromJson(responseInfo.result, type);
                    // If parsing yields null, reading its id throws, the exception is caught,
                    // companyId keeps its old value and null is returned.
                    companyId = data.id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    final SealBalconyData data = (SealBalconyData) result;
                    adapter.setMerchant(data);
                    // Comments are chained here because they need the companyId that parseResponse
                    // just stored.
                    loadComments(false);
                } else {
                    finishLoading(false);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Common cleanup after any request: stops the swipe spinner, resets the adapter footer, clears
     * both loading flags and hides the loading view; only a true argument also hides the error
     * view.
     */
    private void finishLoading(boolean error) {
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
        adapter.setLoadState(MerchantDetailAdapter.STATE_NORMAL);
        isLoadingMore = false;
        loadingView.setVisibility(View.GONE);
        if (error) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the phone click on the server and then dials the merchant's number; a failed request
     * still dials, while a successful one dials only when the body is exactly [1].
     */
    private void dialPhone(final SealBalconyData data) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "fyt-mobile");
        params.addBodyParameter("id", data.id);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/click-statistics/updateView", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException errorResponse, String message) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.mobile));
                startActivity(intent);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if ("[1]".equals(responseInfo.result)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.mobile));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks for both phone permissions as one combined result; when both are granted the call goes
     * through dialPhone, when denied with the rationale flag off the help dialog is shown, and any
     * other denial does nothing.
     */
    @SuppressLint("CheckResult")
    public void requestCallPermission(final SealBalconyData data) {
        RxPermissions permissions = new RxPermissions(this);
        permissions.requestEachCombined("android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    dialPhone(data);
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    AppUtil.showHelpDialog(SealMerchantDetailActivity.this);
                }
            }
        });
    }

    /**
     * Reads the user's golden card state and passes it to the adapter; uid and union_id are sent
     * only when they are non-empty.
     */
    public void loadGoldenCard() {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(App.userManager.getUid()))
            params.addBodyParameter("uid", App.userManager.getUid());
        if (!TextUtils.isEmpty(App.userManager.getUnionId()))
            params.addBodyParameter("union_id", App.userManager.getUnionId());

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/fyt-golden-card/getUserCard", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException errorResponse, final String message) {
                if (message != null && !message.contains("java.net.UnknownHostException") && !message.contains("timed out")) {
                    Gson parser = new Gson();
                    java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = parser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(SealMerchantDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(SealMerchantDetailActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(SealMerchantDetailActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                JSONObject jsonInfo = null;
                try {
                    jsonInfo = new JSONObject(responseInfo.result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonInfo;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    JSONObject jsonInfo = (JSONObject) result;
                    int is_get = JsonUtils.getIntOrDefault(jsonInfo, "is_get");
                    int is_valid = JsonUtils.getIntOrDefault(jsonInfo, "is_valid");
                    cardUniqid = JsonUtils.getStringOrEmpty(jsonInfo, "card_uniqid");
                    String get_status_msg = JsonUtils.getStringOrEmpty(jsonInfo, "msg");
                    // Maps the two flags to cardStatus, for example is_get 1 with is_valid 0 gives
                    // 2, and is_get 0 gives 0 whatever is_valid holds.
                    if (is_get == 1) { // 已领取
                        cardStatus = 1;
                        if (is_valid == 0) { // 已失效
                            cardStatus = 2;
                        }
                    } else { // 未领取
                        cardStatus = 0;
                    }
                }
                // Runs even when parsing failed, in which case the adapter receives the previous
                // cardStatus and cardUniqid unchanged.
                adapter.setReturnCashType(cardStatus);
                adapter.setCardUniqid(cardUniqid);
            }
        });
    }

    public void scrollToTop() {
        // Puts the item at adapter position 1 at the top of the list with no offset, so position 0
        // ends up scrolled just out of view.
        layoutManager.scrollToPositionWithOffset(1, 0);
    }

    @Override
    public void onRefresh() {

        // A refresh is refused while a next page is loading; the spinner is stopped at once so it
        // does not stay on without a request behind it.
        if (!isLoadingMore) {
            isRefreshing = true;
            errorView.setVisibility(View.GONE);
            loadCompany();
        } else {
            refreshLayout.setRefreshing(false);
        }

    }


    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with a slide out to the right.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful result for request code 32 re-reads the golden card state, which
            // updates the adapter's card display.
            if (requestCode == 32) {
                loadGoldenCard();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before readIntentData because reading the extras writes into the
        // adapter that initViews creates.
        setContentView(R.layout.activity_seal_merchant_detail);
        initViews();
        readIntentData();
    }


}
