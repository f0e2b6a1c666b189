/*
 * Shows a two-column staggered grid of decoration pictures that can be narrowed by house type,
 * style and space, each picked from a popup list. Start-up runs a chain of requests: house types,
 * then styles, then spaces. Only after that does it either apply a filter passed in the intent
 * under "defData" or show cached pictures. Each list and the unfiltered picture page are stored
 * through App.userManager with an elapsedRealtime time tag, and are reused when a request fails or
 * the copy is under 12 hours old. filterKind, the three id fields and pageNumber are shared state
 * that the click handlers, popup callbacks and fetchPins all read and write.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.PinterestAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.PinterestData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CheckBoxPopWindow;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Acts as its own listener for clicks, popup selection, popup dismissal and pull-to-refresh, so
 * the popup callbacks read filterKind to know which header they concern.
 */
public class PinterestActivity extends BaseActivity implements View.OnClickListener, CheckBoxPopWindow.OnItemSelectedListener, PopupWindow.OnDismissListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView titleView, houseTypeView, styleView, spaceView, noDataView;
    private LinearLayout progressView, errorLayout;
    private PinterestAdapter adapter;
    /**
     * These are the "all" entries with id 0, put back at index 0 of each list on every refill so
     * the first popup row stands for no filter of that kind.
     */
    private DefData defaultHouseType, defaultStyle, defaultSpace;
    /**
     * Buffer for findLastVisibleItemPositions; its length of 2 matches the two spans of the layout
     * manager.
     */
    private final int[] lastPositions = new int[2];
    /**
     * Last visible adapter position per column, refreshed on every scroll; it stays null until the
     * first scroll, which keeps load-more from firing before then.
     */
    private int[] visibleRange;
    private View loadingView, errorView, contentView, loadMoreView;
    /**
     * Each list holds the default entry first, then server or cached entries; popups display these
     * lists and applyFilter searches them.
     */
    private ArrayList<DefData> styleList = new ArrayList<>();
    private ArrayList<DefData> houseTypeList = new ArrayList<>();
    private ArrayList<DefData> spaceList = new ArrayList<>();
    private ImageView refreshImage;
    private int pageSize = App.pageSize;
    private StaggeredGridLayoutManager layoutManager;
    private ImageButton backButton;
    /**
     * Which filter the next popup or selection concerns: 0 house type, 1 style, 2 space, 5 all
     * three at once from an intent extra. It starts at 4, which showFilterPopup and onDismiss
     * ignore and applyFilter treats like a space filter.
     */
    private int filterKind = 4;
    /**
     * Ids sent as filter body parameters by fetchPins; null or blank means the parameter is left
     * out of the request.
     */
    private String houseTypeId;
    private String styleId;
    private String spaceId;
    /**
     * Positions of the current choices, passed only when a popup is first built, to mark its
     * checked row.
     */
    private int houseTypeIndex, styleIndex, spaceIndex;
    private CheckBoxPopWindow houseTypePopup, stylePopup, spacePopup;
    /**
     * Pages are 1-based. 1 is forced when the list is empty, on a filter change or on pull-to-refresh.
     */
    private int pageNumber = 1;
    private SwipeRefreshLayout refreshLayout;
    private Button retryButton;
    private RecyclerView recyclerView;
    private Animation refreshAnimation;
    /**
     * True while a load-more request is in flight. It blocks further triggers from the scroll
     * listener and makes fetchPins compute the next page and onResult append instead of replace.
     * Both result callbacks clear it.
     */
    private boolean loadingMore;

    /**
     * Applies a choice from a popup or the intent, then reloads from page 1 with all three current
     * ids, so filters combine. A choice from a single popup is matched back to its list by title,
     * taking the first equal title, to record its index.
     */
    private void applyFilter(DefData data) {
        progressView.setVisibility(View.VISIBLE);
        // The default branch covers kind 2 and every kind other than 0, 1 and 5, since Java
        // matches case labels regardless of where default is written.
        switch (filterKind) {
            //按户型
            case 0:
                houseTypeView.setText(data.getTitle());
                houseTypeId = data.getId();
                for (int i = 0; i < houseTypeList.size(); i++) {
                    if (houseTypeList.get(i).getTitle().equals(data.getTitle())) {
                        houseTypeIndex = i;
                        break;
                    }
                }
                break;
            //按风格
            case 1:
                styleView.setText(data.getTitle());
                styleId = data.getId();
                for (int i = 0; i < styleList.size(); i++) {
                    if (styleList.get(i).getTitle().equals(data.getTitle())) {
                        styleIndex = i;
                        break;
                    }
                }
                break;
            //按空间
            default:
                spaceView.setText(data.getTitle());
                spaceId = data.getId();
                for (int i = 0; i < spaceList.size(); i++) {
                    if (spaceList.get(i).getTitle().equals(data.getTitle())) {
                        spaceIndex = i;
                        break;
                    }
                }
                break;
            //同时按风格、户型、空间
            case 5:
                for (DefData itemData : styleList) {
                    if (itemData.getId().equals(data.getStyleid())) {
                        styleView.setText(itemData.getTitle());
                        styleId = itemData.getId();
                        break;
                    }
                }
                for (DefData itemData : houseTypeList) {
                    if (itemData.getId().equals(data.getRoomid())){
                        houseTypeView.setText(itemData.getTitle());
                        houseTypeId = itemData.getId();
                        break;
                    }
                }
                for (DefData itemData : spaceList) {
                    if (itemData.getId().equals(data.getStructureid())) {
                        spaceView.setText(itemData.getTitle());
                        spaceId = itemData.getId();
                        break;
                    }
                }
                break;
        }
        // Reset before fetching; fetchPins only recomputes the page itself when the list is empty
        // or a load-more is running.
        pageNumber = 1;
        fetchPins(true, houseTypeId, styleId, spaceId);
    }

    /**
     * Builds the three default entries before the first request, since every list refill inserts
     * them at index 0.
     */
    private void initDefaultFilters() {
        defaultHouseType = new DefData();
        defaultHouseType.setTitle("全部户型");
        defaultHouseType.setId(0);
        defaultStyle = new DefData();
        defaultStyle.setTitle("全部风格");
        defaultStyle.setId(0);
        defaultSpace = new DefData();
        defaultSpace.setTitle("全部空间");
        defaultSpace.setId(0);
        // Starts the request chain; it must follow the defaults, or the lists would start with
        // null entries.
        loadHouseTypes();
    }

    /**
     * Binds views, sets up the header and the grid, and wires every click, refresh and scroll
     * listener; onCreate runs it before any request so the callbacks find these fields set.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);
        houseTypeView = (TextView) findViewById(R.id.house_type);
        styleView = (TextView) findViewById(R.id.style);
        spaceView = (TextView) findViewById(R.id.space);
        noDataView = (TextView) findViewById(R.id.no_data);
        progressView = (LinearLayout) findViewById(R.id.progress);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        loadMoreView = findViewById(R.id.busy_loadmore);
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        refreshImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        titleView.setText("装修美图");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.updating);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, houseTypeView, styleView, spaceView, noDataView});
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        //搭建瀑布流
        adapter = new PinterestAdapter(this);
        adapter.setItemListener(new PinterestAdapter.OnPinterestItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the detail screen only if none is already on ActivityStack, so repeated
                // taps do not stack several copies.
                if (!ActivityStack.getInstance().containsActivity(CaseDetailActivity.class)) {
                    Intent intent = new Intent(PinterestActivity.this, CaseDetailActivity.class);
                    // Passes the tapped entity's id under "id" to the detail screen.
                    intent.putExtra("id", adapter.getItem(position).getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Two vertical columns; lastPositions relies on this span count.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Triggers the next page in two cases. In the first, scrolling has stopped and the
                // second column's last visible item is the final adapter item. In the second, the
                // first column's last visible item is the final item, in any scroll state. For
                // example, with 20 items and visibleRange {19, 18}, the second test passes.
                // loadingMore allows only one request at a time.
                if (null != adapter && adapter != null && visibleRange != null && visibleRange.length > 0 && ((newState == RecyclerView.SCROLL_STATE_IDLE && visibleRange[1] + 1 == adapter.getItemCount())
                        || visibleRange[0] + 1 == adapter.getItemCount()) && !loadingMore) {
                    loadingMore = true;
                    loadMoreView.setVisibility(View.VISIBLE);
                    refreshImage.startAnimation(refreshAnimation);
                    // Passes refresh true, so a failed load-more hides the error layout and keeps
                    // the items already shown.
                    loadPins(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fills lastPositions with each column's last visible adapter position.
                visibleRange = layoutManager.findLastVisibleItemPositions(lastPositions);
            }
        }));
        recyclerView.setAdapter(adapter);
        styleView.setOnClickListener(this);
        spaceView.setOnClickListener(this);
        houseTypeView.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * First request of the start-up chain. A good response refreshes houseTypeList and any
     * existing popup, caches the list, and calls loadStyles.
     */
    private void loadHouseTypes() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/def-style/list", params, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<DefData>() {
                }.getType();
                DefData data = null;
                try {
                    // Parsing and caching run in parseResponse; a parse exception is printed, and
                    // null or whatever was parsed is returned to onResult.
                    data = (DefData) DataUtil.fromJson(response.result, type);
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        // The time tag is elapsedRealtime, the clock that the cached-copy age
                        // checks are later given.
                        data.setTimeTag(SystemClock.elapsedRealtime());
                        // Only non-empty lists are cached, so an empty reply never overwrites a
                        // usable cached copy.
                        App.userManager.setObject("https://api.example/apiv1/def-style/list", data, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object result) {
                // A null result skips the list update but still continues the chain to loadStyles.
                if (result != null) {
                    DefData data = (DefData) result;
                    // An empty list leaves houseTypeList as it was and shows the load_all message.
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        houseTypeList.clear();
                        houseTypeList.add(0, defaultHouseType);
                        houseTypeList.addAll(data.getData());
                        // Popups are built lazily in showFilterPopup, so one receives new items
                        // only if it already exists.
                        if (houseTypePopup != null) {
                            houseTypePopup.setItems(houseTypeList);
                        }
                    } else {
                        new MessageToast(PinterestActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    }
                }
                loadStyles();
            }

            @Override
            public void onFailure(HttpException error, String errorMessage) {
                // On failure, the cached list is loaded if present and the progress view is
                // hidden; this callback makes no further request.
                loadCachedHouseTypes();
                progressView.setVisibility(View.GONE);
                // A null message, or one naming an unknown host or a time-out, is shown as a
                // connection failure; any other message leads to parsing the error body as
                // ErrorData.
                if (errorMessage == null || errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                    new MessageToast(PinterestActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = gson.fromJson(error.getResult(), type);
                        // Any exception here, including a null ErrorData or a null error field,
                        // falls to the generic JSON error message below.
                        new MessageToast(PinterestActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(PinterestActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Refills houseTypeList from the cached copy and reports its state: 0 fresh, 1 older than 12
     * hours by DateUtils.isOlderThanHours, 2 no usable cache. A stale copy still replaces the
     * list.
     */
    private int loadCachedHouseTypes() {
        boolean cached;
        Type type = new TypeToken<DefData>() {
        }.getType();
        DefData data = (DefData) App.userManager.getObject("https://api.example/apiv1/def-style/list", type);
        cached = data != null && data.getData() != null && data.getData().size() > 0;
        if (cached) {
            houseTypeList.clear();
            houseTypeList.add(0, defaultHouseType);
            houseTypeList.addAll(data.getData());
            if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * Last list request of the chain; its onResult decides how the pictures are first loaded.
     */
    private void loadSpaces() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/def-space/list", params, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<DefData>() {
                }.getType();
                DefData data = null;
                try {
                    data = (DefData) DataUtil.fromJson(response.result, type);
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        data.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://api.example/apiv1/def-space/list", data, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    DefData data = (DefData) result;
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        spaceList.clear();
                        spaceList.add(0, defaultSpace);
                        spaceList.addAll(data.getData());
                        if (spacePopup != null) {
                            spacePopup.setItems(spaceList);
                        }
                    } else {
                        new MessageToast(PinterestActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    }
                }
                // A "defData" extra selects a starting filter; its kind is copied into filterKind
                // first because applyFilter switches on it. Without the extra, cached or fresh
                // unfiltered pictures are shown.
                DefData defData = (DefData) getIntent().getSerializableExtra("defData");
                if (defData != null) {
                    filterKind = defData.getKind();
                    applyFilter(defData);
                } else {
                    loadCachedPins();
                }
            }

            @Override
            public void onFailure(HttpException error, String errorMessage) {
                loadCachedSpaces();
                progressView.setVisibility(View.GONE);
                if (errorMessage == null || errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                    new MessageToast(PinterestActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = gson.fromJson(error.getResult(), type);
                        new MessageToast(PinterestActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(PinterestActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Same cache rule and return codes as loadCachedHouseTypes, but a fresh copy also starts the
     * first picture load, just as loadSpaces' onResult does. A stale or missing copy starts none.
     */
    private int loadCachedSpaces() {
        boolean cached;
        Type type = new TypeToken<DefData>() {
        }.getType();
        DefData data = (DefData) App.userManager.getObject("https://api.example/apiv1/def-space/list", type);
        cached = data != null && data.getData() != null && data.getData().size() > 0;
        if (cached) {
            spaceList.clear();
            spaceList.add(0, defaultSpace);
            spaceList.addAll(data.getData());
            if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
                return 1;
            } else {
                DefData defData = (DefData) getIntent().getSerializableExtra("defData");
                if (defData != null) {
                    filterKind = defData.getKind();
                    applyFilter(defData);
                } else {
                    loadCachedPins();
                }
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * Middle request of the chain, reached from loadHouseTypes' onResult; on success it hands on
     * to loadSpaces.
     */
    private void loadStyles() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/def-goodat-style/list", params, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<DefData>() {
                }.getType();
                DefData data = null;
                try {
                    data = (DefData) DataUtil.fromJson(response.result, type);
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        data.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://api.example/apiv1/def-goodat-style/list", data, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    DefData data = (DefData) result;
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        styleList.clear();
                        styleList.add(0, defaultStyle);
                        styleList.addAll(data.getData());
                        if (stylePopup != null) {
                            stylePopup.setItems(styleList);
                        }
                    } else {
                        new MessageToast(PinterestActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    }
                }
                loadSpaces();
            }

            @Override
            public void onFailure(HttpException error, String errorMessage) {
                // On failure only the cached styles are loaded and the progress view hidden; the
                // chain is not continued from here.
                loadCachedStyles();
                progressView.setVisibility(View.GONE);
                if (errorMessage == null || errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                    new MessageToast(PinterestActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = gson.fromJson(error.getResult(), type);
                        new MessageToast(PinterestActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(PinterestActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Same cache rule as loadCachedHouseTypes, for styleList: 0 fresh, 1 stale but loaded, 2
     * nothing usable.
     */
    private int loadCachedStyles() {
        boolean cached;
        Type type = new TypeToken<DefData>() {
        }.getType();
        DefData data = (DefData) App.userManager.getObject("https://api.example/apiv1/def-goodat-style/list", type);
        cached = data != null && data.getData() != null && data.getData().size() > 0;
        if (cached) {
            styleList.clear();
            styleList.add(0, defaultStyle);
            styleList.addAll(data.getData());
            if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    /**
     * Fetches with the filter ids held in the fields; the scroll listener and loadCachedPins call
     * it.
     */
    private void loadPins(boolean refresh) {
        fetchPins(refresh, houseTypeId, styleId, spaceId);
    }

    /**
     * Requests one page of pictures with the given filter ids; callers pass the fields, so the
     * parameters shadow them with the same values.
     */
    private void fetchPins(final boolean refresh, final String houseTypeId, final String styleId, final String spaceId) {
        RequestParams params = new RequestParams();
        // Page choice: an empty adapter forces page 1. During load-more, the page is the
        // rounded-up count of pages already held, plus one. Otherwise the page set by the caller
        // stands. With pageSize 10 and 20 items, ceil(20/10)+1 gives page 3; with 25 items,
        // ceil(2.5)+1 gives 4.
        if (adapter.getItemCount() == 0) {
            pageNumber = 1;
        } else if (loadingMore) {
            Float entitiesCount = Float.valueOf(adapter.getItems().size());
            Float pageCount = Float.valueOf(pageSize);
            pageNumber = (int)(Math.ceil(entitiesCount / pageCount) + 1);
        }
        // rpp and page are sent as decimal strings in the POST body.
        params.addBodyParameter("rpp", "" + pageSize);
        params.addBodyParameter("page", "" + pageNumber);
        // Blank or null ids are left out rather than sent empty.
        if (houseTypeId != null && !houseTypeId.trim().equals("")) {
            params.addBodyParameter("structag", houseTypeId);
        }
        if (styleId != null && !styleId.trim().equals("")) {
            params.addBodyParameter("styletag", styleId);
        }
        if (spaceId != null && !spaceId.trim().equals("")) {
            params.addBodyParameter("roomtag", spaceId);
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/album/falls", params, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<PinterestData>() {
                }.getType();
                PinterestData data = null;
                try {
                    data = (PinterestData) DataUtil.fromJson(response.result, type);
                    if (data != null) {
                        ArrayList<PinterestData.PinterestEntity> entities = data.getData();
                        if (entities != null && entities.size() > 0) {
                            for (int i = 0; i < entities.size(); i++) {
                                // Reads each cover's width and height from its cover string; a
                                // null result leaves that entity's size unset. A non-numeric part
                                // throws, which the catch below prints; data is then returned with
                                // the sizes set so far, and nothing is cached.
                                String[] sizeParts = AppUtil.parseImageSize(entities.get(i).getCover());
                                if (sizeParts != null) {
                                    entities.get(i).setCovertWidth(Integer.valueOf(sizeParts[0]));
                                    entities.get(i).setCovertHeight(Integer.valueOf(sizeParts[1]));
                                }
                            }
                            // Only results without any filter id are cached, so the cache holds
                            // the latest unfiltered non-empty page fetched, whichever page number
                            // it was.
                            if (TextUtils.isEmpty(houseTypeId) && TextUtils.isEmpty(styleId) && TextUtils.isEmpty(spaceId)) {
                                data.setTimeTag(SystemClock.elapsedRealtime());
                                App.userManager.setObject("https://api.example/apiv1/album/falls", data, type);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    PinterestData data = (PinterestData) result;
                    // A positive total with items appends during load-more and otherwise replaces
                    // the list. A positive total with an empty page shows load_all. A total of
                    // zero clears the grid.
                    if (data.getTotal_nums() > 0) {
                        if (data.getData() != null && data.getData().size() > 0) {
                            if (loadingMore) {
                                adapter.appendItems(data.getData());
                            } else {
                                adapter.getItems().clear();
                                adapter.addItems(data.getData());
                            }
                        } else {
                            new MessageToast(PinterestActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                    } else {
                        adapter.clearItems();
                    }
                }
                // Reset only after the append-or-replace decision above, which reads loadingMore.
                loadingMore = false;
                loadMoreView.setVisibility(View.GONE);
                refreshImage.clearAnimation();
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                // The no-data text follows the item count after every result, including a null
                // one.
                if (adapter != null && adapter.getItems().size() > 0) {
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException error, String errorMessage) {
                loadingMore = false;
                loadMoreView.setVisibility(View.GONE);
                refreshImage.clearAnimation();
                refreshLayout.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                // The full-screen error with its retry button appears only for a non-refresh load
                // that leaves the list empty; otherwise the shown items stay and only a toast
                // appears.
                if (refresh || adapter.getItems().size() != 0) {
                    errorLayout.setVisibility(View.GONE);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                if (errorMessage == null || errorMessage.contains("java.net.UnknownHostException") || errorMessage.contains("timed out")) {
                    new MessageToast(PinterestActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = gson.fromJson(error.getResult(), type);
                        new MessageToast(PinterestActivity.this, data.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(PinterestActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Shows the cached unfiltered page at once. If its tag is under 12 hours old, no request is
     * made. Otherwise it fetches with refresh set to whether a cache existed, so a failure then
     * keeps the cached items instead of showing the error layout.
     */
    private void loadCachedPins() {
        progressView.setVisibility(View.VISIBLE);
        Type type = new TypeToken<PinterestData>() {
        }.getType();
        PinterestData data = (PinterestData) App.userManager.getObject("https://api.example/apiv1/album/falls", type);
        boolean cached = data != null;
        if (cached) {
            ArrayList<PinterestData.PinterestEntity> entities = data.getData();
            adapter.getItems().clear();
            adapter.addItems(entities);
            if (!DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
                progressView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                return;
            }
        }
        loadPins(cached);
    }

    /**
     * Restarts the whole chain from house types rather than only the picture request, so all three
     * lists reload before pictures.
     */
    private void retryLoad() {
        errorLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        loadHouseTypes();
    }

    /**
     * Builds each popup once, on its first opening, with the current list and index, then shows it
     * under its header. Kinds other than 0, 1 and 2 open nothing.
     */
    private void showFilterPopup() {
        switch (filterKind) {
            case 0:
                if (houseTypePopup == null) {
                    houseTypePopup = new CheckBoxPopWindow(this, houseTypeView, this, this, houseTypeList, houseTypeIndex, true);
                }
                houseTypePopup.showAt(houseTypeView);
                break;
            case 1:
                if (stylePopup == null) {
                    stylePopup = new CheckBoxPopWindow(this, styleView, this, this, styleList, styleIndex, true);
                }
                stylePopup.showAt(styleView);
                break;
            case 2:
                if (spacePopup == null) {
                    spacePopup = new CheckBoxPopWindow(this, spaceView, this, this, spaceList, spaceIndex, true);
                }
                spacePopup.showAt(spaceView);
                break;
        }
    }

    private void showState(int state) {
        switch (state) {
            case 1:
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            case 2:
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            case 0:
            case 4:
                contentView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            default:
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        adapter.getItems();
        pageNumber = 1;
        fetchPins(true, houseTypeId, styleId, spaceId);
    }

    @Override
    public void onItemSelected(DefData data) {
        applyFilter(data);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        // Each header click marks its view selected and records its kind before showFilterPopup,
        // which reads filterKind; onDismiss later clears the selection.
        switch (view.getId()) {
            case R.id.retry:
                retryLoad();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.house_type:
                houseTypeView.setSelected(true);
                filterKind = 0;
                showFilterPopup();
                break;
            case R.id.style:
                styleView.setSelected(true);
                filterKind = 1;
                showFilterPopup();
                break;
            case R.id.space:
                spaceView.setSelected(true);
                filterKind = 2;
                showFilterPopup();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinterest);
        // initViews must come first, because the request chain started by initDefaultFilters uses
        // the adapter and views it sets.
        initViews();
        initDefaultFilters();
    }

    @Override
    public void onDismiss() {
        switch (filterKind) {
            case 0:
                houseTypeView.setSelected(false);
                break;
            case 1:
                styleView.setSelected(false);
                break;
            case 2:
                spaceView.setSelected(false);
                break;
        }
    }
}
