/*
 * Shows a pull-to-refresh, pageable list of balcony-sealing companies with district and type
 * filter popups, a budget dialog and a return-cash card button. Loading runs as a chain of POST
 * requests: banners first (skipped when a "detailJump" extra is present), then filter tags, then
 * the first company page together with the budget dialog data, then the user's card state if
 * logged in. Most failure callbacks still move the chain on. Paging needs the touch listener and
 * the scroll listener to share pendingPosition and loadMoreRequested, so a load-more fires only
 * after both an upward drag and an idle stop at the last item. A filter pick stores districtId or
 * typeId and reloads page one, and the card state fetched last decides where the return-cash
 * button leads.
 */
package com.mivara.deyijia.activity;

import android.Manifest;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.BalconyAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.SealBalconyData;
import com.mivara.deyijia.data.SealBalconyDialogData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CenterDrawableTextView;
import com.mivara.deyijia.widget.CheckBoxPopWindow;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 封阳台列表
 */
public class SealBalconyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CheckBoxPopWindow.OnItemSelectedListener, PopupWindow.OnDismissListener {

    /**
     * Sent as the page number for non-load-more requests; it is not reassigned in this class, so
     * every first-page reload asks for page 1.
     */
    private int page = 1;
    /**
     * Sent as "rpp" and also used as the divisor when working out the next page number for
     * load-more.
     */
    private int pageSize = App.pageSize;
    private ImageButton backButton;
    private TextView titleView;
    private Button budgetButton;
    private StateButton returnCashButton;
    private LinearLayout loadingView;//加载中
    private LinearLayout errorView;//加载失败
    private Button retryButton;//重试
    /**
     * Created lazily on the first budget tap, so it stays null until then and callbacks check it
     * before pushing data.
     */
    private ReturnCashDialog budgetDialog;
    /**
     * Filled as a side effect of parsing in loadBudgetDialogData; while it is null, a budget tap
     * requests it again.
     */
    private SealBalconyDialogData budgetData = null;

    /**
     * 0 means no card, 1 a valid card, 2 a card that is held but no longer valid; set by
     * loadGoldenCard.
     */
    private int cardState = 0;//返现卡状态
    private String cardUniqId;//返现卡id

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BalconyAdapter listAdapter;
    private boolean isRefreshing;//是否刷新
    private LinearLayoutManager layoutManager;//Layout管理器
    private int lastVisiblePosition;//最后一个可见项Position
    /**
     * -99 is a sentinel meaning the list has not stopped at its last item since the last
     * load-more; the scroll listener stores the last position and the touch listener resets it.
     */
    private int pendingPosition = -99;//待决定Position
    /**
     * Set when an upward drag ends before scrolling has stopped at the bottom, so the scroll
     * listener can start the load once it goes idle.
     */
    private boolean loadMoreRequested;//请求加载更多
    /**
     * A value of 0 doubles as "no start recorded", which the move handler relies on after a reset.
     */
    private float touchStartY;
    /**
     * Only cleared in finishLoading; onRefresh checks it to refuse overlapping refreshes.
     */
    private boolean isLoading;//是否正在加载

    private View balconyLayout;//封阳台相关视图
    private CenterDrawableTextView placeView;//地区
    private CenterDrawableTextView typeView;//类型
    private CheckBoxPopWindow placePopup;//地区弹窗
    private CheckBoxPopWindow typePopup;//类型弹窗

    private List<DefData> districtList;//地区列表
    private List<DefData> typeList;//类型列表
    /**
     * Indexes into districtList and typeList that the popups show as checked; onRefresh puts both
     * back to 0.
     */
    private int districtIndex = 0;//地区选中项position
    private int typeIndex = 0;//类型选中项position

    /**
     * Both stay null until the user picks a filter and are sent as district_id and type_id on
     * every company request.
     */
    private String districtId;//地区id
    private String typeId;//类型id

    /**
     * onDismiss also reads this to know which anchor view to unselect.
     */
    private int popupTarget = 0;//弹窗目标View 0地区 1类型
    /**
     * One-shot flag set by scrollToTop and consumed by the next onScrolled call.
     */
    private boolean skipScrollVisibility;//滚动回调隐藏不处理
    /**
     * Any non-empty value switches to filter-only mode in initViews, while bar visibility checks
     * compare against the literal "detailJump".
     */
    private String jumpFlag;
    /**
     * Read only in filter-only mode and sent as group_id.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_balcony);
        // All view setup and the first request of the load chain happen in initViews.
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        returnCashButton = (StateButton) findViewById(R.id.stb_return_cash);

        loadingView = (LinearLayout) findViewById(R.id.loading);
        errorView = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);

        balconyLayout = findViewById(R.id.cl_balcony);
        placeView = (CenterDrawableTextView) findViewById(R.id.place);
        typeView = (CenterDrawableTextView) findViewById(R.id.type);

        // The filter bar starts hidden in list mode and is shown by scrolling or by filter-only
        // mode.
        balconyLayout.setVisibility(View.GONE);
        //设置标题
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("封阳台服务");
        backButton.setVisibility(View.VISIBLE);
        //设置预算
        budgetButton = (Button) findViewById(R.id.btn_budget);
        //显示返现卡
        returnCashButton.setVisibility(View.VISIBLE);
        //设置列表
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // The refresh spinner comes to rest at twice the title bar height.
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) * 2);
        //适配器
        jumpFlag = getIntent().getStringExtra("detailJump");
        listAdapter = new BalconyAdapter(this);
        listAdapter.setJumpType(jumpFlag);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);

        backButton.setOnClickListener(this);
        budgetButton.setOnClickListener(this);
        returnCashButton.setOnClickListener(this);
        placeView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, returnCashButton, typeView, placeView});

        // Records where a drag starts and, on release, decides whether to ask for the next page.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // After a load-more resets touchStartY to 0, the first move event supplies
                        // the start point instead.
                        if (touchStartY == 0)
                            touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Positive means the finger moved up; e.g. down at 500 and up at 480 gives
                        // 20, which passes the 10-pixel threshold.
                        float dragDist = touchStartY - event.getY();
                        if (dragDist > 10) {
                            if (pendingPosition == -99) {//滚动停止时尚未记录底部位置
                                loadMoreRequested = true;
                                return false;//等滚动停止后再加载更多
                            }
                            // The adapter is checked again so no load starts while one is running
                            // or after items were appended since the stop; clearing the sentinel
                            // and flag means the next page needs a fresh stop at the bottom.
                            if (listAdapter.isNotLoading() && pendingPosition + 1 == listAdapter.getItemCount()) {//已停在底部
                                pendingPosition = -99;
                                loadMoreRequested = false;
                                touchStartY = 0;
                                listAdapter.setLoadState(BalconyAdapter.STATE_LOADING);//加载中
                                loadCompanies(true);//加载更多
                            }
                        }
                        break;
                }
                // Returning false lets the RecyclerView still handle the gesture as a normal
                // scroll.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Recomputed on every state change, so the idle check below sees the final
                // position.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (state == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动
                    // Example: with 20 items and last visible position 19, 19 + 1 == 20 counts as
                    // the bottom.
                    if (lastVisiblePosition + 1 == listAdapter.getItemCount() && listAdapter.isNotLoading()) {//到底部
                        pendingPosition = lastVisiblePosition;
                        // Covers the order where the drag ended before scrolling stopped; the load
                        // starts here instead of in the touch listener.
                        if (loadMoreRequested) {//之前已请求加载更多
                            loadMoreRequested = false;
                            listAdapter.setLoadState(BalconyAdapter.STATE_LOADING);//加载中
                            loadCompanies(true);//加载更多
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // In filter-only mode the bar stays visible, so the scroll-driven toggling is
                // skipped.
                if (!"detailJump".equals(jumpFlag)) {
                    if (skipScrollVisibility) {//过滤 滚回顶部
                        skipScrollVisibility = false;
                        return;
                    }
                    // Only first-visible positions 0 and 1 change the bar; further scrolling
                    // leaves its visibility as it was.
                    if (layoutManager.findFirstVisibleItemPosition() == 1) {//滑上去
                        balconyLayout.setVisibility(View.VISIBLE);
                    } else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        balconyLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        //初始化地区和类型
        placeView.setText("全武汉");
        typeView.setText("不限");

        // Filter-only mode skips banners and goes straight to tags, hides the budget and card
        // buttons, and pads the refresh layout by 45dp while the bar stays shown.
        if (!TextUtils.isEmpty(jumpFlag)) {
            groupId = getIntent().getStringExtra("group_id");
            loadTags();
            balconyLayout.setVisibility(View.VISIBLE);
            //隐藏预算和返现卡
            budgetButton.setVisibility(View.GONE);
            returnCashButton.setVisibility(View.GONE);
            refreshLayout.setPadding(0, AppUtil.dipToPx(this, 45), 0, 0);
        } else {
            //轮播图
            loadAds();
        }
    }

    /**
     * Starts the load chain: fetches banner data for the adapter, then calls loadTags from both
     * the success and failure paths.
     */
    private void loadAds() {
        errorView.setVisibility(View.GONE);
        // The full-screen loading view is used only when this is not a pull-to-refresh, which
        // shows its own spinner instead.
        if (!isRefreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://service.example/apiv1/fyt-ad/list", params, new RequestCallBack<String>() {

            @Override
            public Object parseResponse(final ResponseInfo<String> response) {
                Object result = null;
                // An anonymous TypeToken subclass keeps the generic type so the JSON helper knows
                // what to build.
                Type type = new TypeToken<FocusData>() {
                }.getType();
                try {
                    result = (FocusData) DataUtil.fromJson(response.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onFailure(final HttpException response, final String error) {
                // Failure still continues with tags, so the list loads without banners.
                loadTags();
                loadingView.setVisibility(View.GONE);
                // Error text mentioning an unknown host or a timeout gets the connection message;
                // anything else is parsed as an ErrorData body, falling back to the JSON error
                // message if parsing fails.
                if (error != null && (!error.contains("java.net.UnknownHostException") && !error.contains("timed out"))) {
                    Gson json = new Gson();
                    Type classType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = json.fromJson(response.getResult(), classType);
                        new MessageToast(SealBalconyActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else {
                    new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onResult(final Object data) {
                if (data != null) {
                    FocusData bannerData = (FocusData) data;
                    ArrayList<FocusData> banners = bannerData.getData();
                    listAdapter.setBanners(banners);
                }
                // Called whether or not the banner data parsed.
                loadTags();
            }
        });
    }

    /**
     * Requests one page of companies with the current filters; loadMore true appends the result,
     * false replaces the list.
     */
    private void loadCompanies(final boolean loadMore) {
        RequestParams params = new RequestParams();
        if (loadMore) {
            if (listAdapter != null && listAdapter.getItems().size() > 0) {
                // Next page is the number of full or partial pages already shown plus one; e.g. 20
                // items with pageSize 10 gives ceil(2.0) = 2, so page 3 is requested.
                double ceilValue = Math.ceil((float) listAdapter.getItems().size() / pageSize);
                params.addBodyParameter("page", String.valueOf(ceilValue + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + page);
        }
        params.addBodyParameter("rpp", "" + pageSize);
        // The group id is only attached in filter-only mode.
        if (!TextUtils.isEmpty(jumpFlag)) {
            params.addBodyParameter("group_id", groupId);
        }
        // Both ids may still be null here when no filter has been picked yet.
        params.addBodyParameter("district_id", districtId);
        params.addBodyParameter("type_id", typeId);

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://service.example/apiv1/fyt-company/listForApp", params, new RequestCallBack<String>() {

            @Override
            public Object parseResponse(final ResponseInfo<String> response) {
                Object result = null;
                Type type = new TypeToken<SealBalconyData>() {
                }.getType();
                try {
                    result = (SealBalconyData) DataUtil.fromJson(response.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onFailure(final HttpException response, final String error) {
                // Failure resets the footer, ends every loading indicator and shows the error
                // view.
                listAdapter.setLoadState(BalconyAdapter.STATE_NORMAL);
                finishLoading();
                errorView.setVisibility(View.VISIBLE);
                if (error != null && (!error.contains("java.net.UnknownHostException") && !error.contains("timed out"))) {
                    Gson json = new Gson();
                    Type classType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = json.fromJson(response.getResult(), classType);
                        new MessageToast(SealBalconyActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onResult(final Object data) {
                if (data != null) {
                    List<SealBalconyData> sealBalConyDatas = ((SealBalconyData) data).data;
                    if (sealBalConyDatas != null && sealBalConyDatas.size() > 0) {
                        // Replacing clears the adapter's item list first, then adds the new page.
                        if (loadMore) {
                            listAdapter.appendItems(sealBalConyDatas);
                        } else {
                            listAdapter.getItems().clear();
                            listAdapter.addItems(sealBalConyDatas);
                        }
                    } else {
                        // An empty page during load-more shows the no-more footer; the early
                        // return skips the normal state and finishLoading so that footer stays.
                        if (loadMore) {
                            new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                            listAdapter.setLoadState(BalconyAdapter.STATE_NO_MORE);//加载全部
                            return;
                        }
                        // An empty first page clears whatever was listed before.
                        listAdapter.clearItems();
                    }
                } else {
                    // A null parse result during load-more leaves the current items untouched.
                    if (!loadMore)
                        listAdapter.clearItems();
                }
                listAdapter.setLoadState(BalconyAdapter.STATE_NORMAL);//加载结束
                finishLoading();
            }
        });
    }

    /**
     * Fetches the budget dialog data, pushes it into the dialog if one exists, then fetches the
     * card state for logged-in users.
     */
    private void loadBudgetDialogData() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://service.example/apiv1/fyt-company/getTypeForApp", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String error) {
                // Failure also requests the first company page before showing the error message.
                loadCompanies(false);
                if (error != null && (!error.contains("java.net.UnknownHostException") && !error.contains("timed out"))) {
                    Gson json = new Gson();
                    Type classType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = json.fromJson(response.getResult(), classType);
                        new MessageToast(SealBalconyActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> httpResponse) {
                Type classType = new TypeToken<SealBalconyDialogData>() {
                }.getType();
                try {
                    // Stored straight into the field so later budget taps reuse it; on a parse
                    // exception the field keeps its previous value, and that is what gets
                    // returned.
                    budgetData = DataUtil.fromJson(httpResponse.result, classType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return budgetData;
            }

            @Override
            public void onResult(Object data) {
                // The dialog only exists after a budget tap; before that the data waits in
                // budgetData for the dialog's constructor.
                if (data != null && budgetDialog != null) {
                    budgetDialog.setDialogData((SealBalconyDialogData) data);
                }
                // Card state is only requested for logged-in users; otherwise cardState keeps its
                // current value.
                if (App.userManager.isLoggedIn()) {
                    loadGoldenCard();
                }
            }
        });
    }

    /**
     * Fetches the district and type lists for the filters, then starts the first company page and
     * the budget data from both the success and failure paths.
     */
    private void loadTags() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://service.example/apiv1/fyt-company/getTags", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String error) {
                // Failure continues the chain the same way as success, just without filter lists.
                loadCompanies(false);
                loadBudgetDialogData();
                if (error != null && (!error.contains("java.net.UnknownHostException") && !error.contains("timed out"))) {
                    Gson json = new Gson();
                    Type classType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = json.fromJson(response.getResult(), classType);
                        new MessageToast(SealBalconyActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> httpResponse) {
                Object result = null;
                Type classType = new TypeToken<DefData>() {
                }.getType();
                try {
                    result = (DefData) DataUtil.fromJson(httpResponse.result, classType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onResult(Object data) {
                if (data != null) {
                    DefData defData = (DefData) data;
                    districtList = defData.district;
                    typeList = defData.typedata;

                    // Assumes both lists are non-empty, since get(0) throws otherwise; the first
                    // entries set the labels but not districtId or typeId.
                    String districtName = districtList.get(0).getTitle();
                    String typeName = typeList.get(0).getTitle();

                    placeView.setText(districtName);
                    typeView.setText(typeName);
                    listAdapter.area = districtName;
                    listAdapter.priceFilter = typeName;

                    // Popups opened before the tags arrived get the fresh lists and keep their
                    // current selected rows.
                    if (placePopup != null) {
                        placePopup.setItems(districtList);
                        placePopup.setSelectedPosition(districtIndex);
                    }
                    if (typePopup != null) {
                        typePopup.setItems(typeList);
                        typePopup.setSelectedPosition(typeIndex);
                    }
                }
                // Runs whether or not the tag data parsed.
                loadCompanies(false);
                loadBudgetDialogData();
            }
        });
    }

    /**
     * Ends every loading indicator and clears both loading flags; called after company results or
     * failures.
     */
    private void finishLoading() {
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * Reports a view of the company, then places a phone call to its mobile number.
     */
    private void updateViewAndCall(final SealBalconyData data) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "fyt-mobile");
        params.addBodyParameter("id", data.id);

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://service.example/apiv1/click-statistics/updateView", params, new RequestCallBack<String>() {
            @SuppressLint("MissingPermission")
            @Override
            public void onFailure(HttpException response, String error) {
                // The call is still placed when the report request fails.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.mobile));
                startActivity(intent);
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // On success the call is placed only when the body is exactly "[1]"; any other
                // body places no call.
                if ("[1]".equals(responseInfo.result)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.mobile));
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * requestEachCombined emits one Permission for both requests, granted only if both are
     * granted, and only then does the view report and call go ahead.
     */
    @SuppressLint("CheckResult")
    public void callCompany(final SealBalconyData data) {
        new RxPermissions(this)
                .requestEachCombined(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            updateViewAndCall(data);
                        } else {
                            // A denial without a rationale flag means the user chose not to be
                            // asked again, so a help dialog is shown instead.
                            if (!permission.shouldShowRequestPermissionRationale) {//禁止提醒
                                AppUtil.showHelpDialog(SealBalconyActivity.this);
                            }
                        }
                    }
                });
    }

    /**
     * Pull-to-refresh restarts the whole chain from the banners unless a load is marked as
     * running.
     */
    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Filter rows go back to the first entries before the chain restarts.
            districtIndex = 0;
            typeIndex = 0;
            isRefreshing = true;
            errorView.setVisibility(View.GONE);
            loadAds();
        } else {
            // When a load is running the spinner is simply cancelled.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches the user's return-cash card and turns it into cardState, which the adapter, the
     * dialog and the return-cash button all use.
     */
    public void loadGoldenCard() {
        RequestParams params = new RequestParams();
        // uid and union_id are only sent when they are non-empty.
        if (!TextUtils.isEmpty(App.userManager.getUid())) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        if (!TextUtils.isEmpty(App.userManager.getUnionId())) {
            params.addBodyParameter("union_id", App.userManager.getUnionId());
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://service.example/apiv1/fyt-golden-card/getUserCard", params, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Object result = null;
                try {
                    result = new JSONObject(response.result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onResult(Object data) {
                if (data != null) {
                    JSONObject jsonObject = (JSONObject) data;
                    int is_get = JsonUtils.getIntOrDefault(jsonObject, "is_get");
                    int is_valid = JsonUtils.getIntOrDefault(jsonObject, "is_valid");
                    cardUniqId = JsonUtils.getStringOrEmpty(jsonObject, "card_uniqid");
                    JsonUtils.getStringOrEmpty(jsonObject, "msg");

                    // Example: is_get 1 with is_valid 0 gives state 2; is_get 1 with any other
                    // is_valid gives 1; any other is_get gives 0.
                    if (is_get == 1) {//有卡
                        cardState = 1;
                        if (is_valid == 0) {//卡失效
                            cardState = 2;
                        }
                    } else {//无卡
                        cardState = 0;
                    }
                    // The new state and card id go to the adapter, and to the dialog if it already
                    // exists.
                    listAdapter.setSbtnStatus(cardState);
                    listAdapter.setCardUniqid(cardUniqId);
                    if (budgetDialog != null) {
                        budgetDialog.setType(cardState);
                    }
                }
            }

            @Override
            public void onFailure(HttpException response, String error) {
                // Failure also reloads the first company page before showing the error message.
                loadCompanies(false);
                if (error != null && (!error.contains("java.net.UnknownHostException") && !error.contains("timed out"))) {
                    Gson json = new Gson();
                    Type classType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = json.fromJson(response.getResult(), classType);
                        new MessageToast(SealBalconyActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(SealBalconyActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Handles a pick from whichever popup popupTarget names: updates the label, the adapter text
     * and the filter id, then reloads from page one.
     */
    @Override
    public void onItemSelected(DefData defData) {
        if (popupTarget == 0) {
            placeView.setText(defData.getTitle());
            listAdapter.setArea(defData.getTitle());
            districtId = defData.getId();
            // The selected index is found by matching titles, taking the first match; if none
            // matches, the previous index stays.
            for (int i = 0; i < districtList.size(); i++) {
                if (districtList.get(i).getTitle().equals(defData.getTitle())) {
                    districtIndex = i;
                    break;
                }
            }
            if (placePopup != null) {
                placePopup.setItems(districtList);
                placePopup.setSelectedPosition(districtIndex);
            }
            // A new district filter always reloads the list from the first page.
            loadCompanies(false);
        } else if (popupTarget == 1) {
            typeView.setText(defData.getTitle());
            typeId = defData.getId();
            listAdapter.setPriceFilter(defData.getTitle());
            // Same title lookup as for districts, applied to the type list.
            for (int i = 0; i < typeList.size(); i++) {
                if (typeList.get(i).getTitle().equals(defData.getTitle())) {
                    typeIndex = i;
                    break;
                }
            }
            if (typePopup != null) {
                typePopup.setItems(typeList);
                typePopup.setSelectedPosition(typeIndex);
            }
            loadCompanies(false);
        }
    }

    /**
     * Jumps so position 1 is at the top and shows the filter bar.
     */
    public void scrollToTop() {
        layoutManager.scrollToPositionWithOffset(1, 0);
        balconyLayout.setVisibility(View.VISIBLE);
        // Swallows the next onScrolled call so the position-based toggle does not immediately undo
        // the visibility set here.
        skipScrollVisibility = true;
    }

    /**
     * Opens the district popup for target 0 or the type popup for target 1 and marks its anchor as
     * selected; other values only change popupTarget.
     */
    public void showPopup(int target) {
        popupTarget = target;
        if (target == 0) {
            placeView.setSelected(true);
            if (placePopup == null) {
                // Built once with whatever list loadTags has stored by then; later tag results
                // reach it through setItems.
                placePopup = new CheckBoxPopWindow(this, placeView, this, this, districtList, 0, true);
            }
            placePopup.showAt(placeView);
        } else if (target == 1) {
            typeView.setSelected(true);
            if (typePopup == null) {
                typePopup = new CheckBoxPopWindow(this, typeView, this, this, typeList, 0, true);
            }
            typePopup.showAt(typeView);
        }
    }

    /**
     * Adds a slide-out-to-right exit animation to every finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * Routes taps on back, the two filters, retry, budget and return-cash buttons.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.place:
                showPopup(0);
                if (!"detailJump".equals(jumpFlag)) {
                    // In list mode, when the list sits at its first item, the bar is hidden again
                    // after opening the popup.
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        balconyLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.type:
                showPopup(1);
                if (!"detailJump".equals(jumpFlag)) {
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        balconyLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.retry:
                errorView.setVisibility(View.GONE);
                // Retry restarts the whole chain from the banners, even in filter-only mode.
                loadAds();
                break;
            case R.id.btn_budget:
                // The dialog takes the card state and budget data of the first tap; later changes
                // reach it through setType and setDialogData.
                if (budgetDialog == null) {
                    budgetDialog = new ReturnCashDialog(this, R.style.Dialog, cardState, budgetData);
                }
                // Data is only requested when none has been parsed yet.
                if (budgetData == null) {
                    loadBudgetDialogData();
                }
                budgetDialog.show();
                break;
            case R.id.stb_return_cash:
                if (App.userManager.isLoggedIn()) {
                    // Only state 1 opens the card details with its id; states 0 and 2 open the
                    // other card screen.
                    if (cardState == 1) {
                        intent = new Intent(SealBalconyActivity.this, ReturnCashCardActivity1.class);
                        intent.putExtra("card_uniqid", cardUniqId);
                    } else {
                        intent = new Intent(SealBalconyActivity.this, ReturnCashCardActivity.class);
                    }
                    startActivity(intent);
                } else {
                    // Avoids stacking a second login screen; the request code is 32.
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        startActivityForResult(new Intent(SealBalconyActivity.this, LoginActivity.class), 32);
                    }
                }
                // The slide-in animation is applied in every branch, even when no screen was
                // started.
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
        }
    }

    /**
     * Clears the selected state of the anchor the popup belonged to and, in list mode at the first
     * item, hides the filter bar again.
     */
    @Override
    public void onDismiss() {
        switch (popupTarget) {
            case 0:
                placeView.setSelected(false);
                break;
            case 1:
                typeView.setSelected(false);
                break;
        }
        if (!"detailJump".equals(jumpFlag)) {
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                balconyLayout.setVisibility(View.GONE);
            }
        }
    }
}
