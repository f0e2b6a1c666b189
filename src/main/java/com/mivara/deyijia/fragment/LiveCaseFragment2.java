/*
 * Shows a two-column, pull-to-refresh list of live cases that can be filtered by style, house type
 * and progress. When the page becomes visible with an empty list, loadFilterOptions fetches the
 * three option lists and then always calls loadCases(false) for the first page. A filter popup
 * writes the chosen DefData into one of three selection fields and reloads. loadCases turns those
 * selections into POST parameters and hands the parsed reply to CaseLiveAdapter. Paging needs both
 * a touch listener and a scroll listener: the scroll listener records loadTriggerPosition or
 * consumes pendingLoadAll once the list rests on its last item, and an upward swipe there loads
 * the next page.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.adapter.CaseLiveAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MerchatDetailData.CompanyLiveCase;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.CheckBoxPopWindow;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class LiveCaseFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CheckBoxPopWindow.OnItemSelectedListener,
                                                               PopupWindow.OnDismissListener {

    /**
     * KEY_STYLE, KEY_HOUSE_TYPE and KEY_ORDER_PROGRESS become the ids of the options that
     * fillOptions builds, so they end up as POST parameter names in loadCases.
     */
    public static final String KEY_STYLE = "style";
    public static final String KEY_HOUSE_TYPE = "house_type";
    public static final String KEY_ORDER_PROGRESS = "order_progress";
    public static final String KEY_YEAR = "year";
    public static final String KEY_SROLEID = "sroleid";
    public static final String KEY_IS_DIGEST = "is_digest";
    public static final String KEY_TITLE = "title";

    /**
     * Says which filter popup is open: 0 is house type, 1 is style and 2 is progress. onClick,
     * showFilterPopup, onItemSelected and onDismiss all rely on this same mapping.
     */
    private int selectedFilterIndex;

    private LayoutInflater inflater;

    private View rootView;

    private TextView styleText;
    private TextView houseTypeText;
    private TextView spaceText;

    private View searchLayout;

    private LinearLayout errorLayout;

    private LoadDataView noDataView;

    private Button retryButton;
    private TextView headerTextOne;
    private TextView headerTextTwo;
    private TextView headerTextThree;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CaseLiveAdapter caseAdapter;
    private GridLayoutManager layoutManager;

    /**
     * Host that shows and hides the search bar and opens search. It is set only through
     * setCallback and is not stored in the arguments bundle, and several methods call it without a
     * null check.
     */
    private TrendsFragment callback;

    /**
     * Number of rows asked for per request. The loadMore page number is derived from it.
     */
    private int pageSize = App.pageSize;
    private int currentPage = 1;

    /**
     * Last value passed to setUserVisibleHint. onActivityCreated reads it to start the first load
     * when the hint arrived before the activity existed.
     */
    private boolean visibleToUser5;

    private CheckBoxPopWindow stylePopup;
    private CheckBoxPopWindow houseTypePopup;
    private CheckBoxPopWindow progressPopup;

    private TextView filterText;
    private TextView sortText;
    private TextView countText;

    private boolean pullRefreshRequested;

    private boolean loading;

    private int lastVisiblePosition;

    /**
     * Position at which the next page may be loaded; -99 when none is known yet.
     */
    private int loadTriggerPosition = -99;

    /**
     * Y position where the current gesture began. A value of 0 means "not recorded", and the
     * ACTION_MOVE case then records it.
     */
    private float touchStartY;
    /**
     * Set when the user swipes up before the scroll listener has seen the list rest on its last
     * item. The next idle-at-end scroll then loads the next page at once.
     */
    private boolean pendingLoadAll;

    /**
     * Option lists for the three popups. loadFilterOptions refills each one, and each starts with
     * a default entry whose id is "0".
     */
    private ArrayList<DefData> styleOptions = new ArrayList<>();
    private ArrayList<DefData> houseTypeOptions = new ArrayList<>();
    private ArrayList<DefData> progressOptions = new ArrayList<>();

    private int styleIndex = 0;
    private int houseTypeIndex = 0;
    private int progressIndex = 0;

    /**
     * The default title marks "no filter". loadCases skips any selection whose title contains it,
     * so a fresh fragment sends only page and rpp.
     */
    private DefData styleSelection = new DefData("\u5168\u90e8", "0");
    private DefData houseTypeSelection = new DefData("\u5168\u90e8", "0");
    private DefData progressSelection = new DefData("\u5168\u90e8", "0");

    private boolean returnedFromActivity = false;

    /**
     * Adds one option per server entry, with the entry's byname as title and the filter key as id.
     * For example, a style named X becomes DefData(X, "style"), and loadCases later sends it as
     * style=X. If the popup already exists, it gets the list again through setItems, because a
     * popup created earlier would otherwise keep stale items.
     */
    private void fillOptions(ArrayList<BuyTitlesData> array, ArrayList<DefData> dataList, CheckBoxPopWindow popupWindow, String
            key) {
        for (int i = 0; i < array.size(); i++) {
            BuyTitlesData titleData = array.get(i);
            dataList.add(new DefData(titleData.getByname(), key));
        }
        if (popupWindow != null)
            popupWindow.setItems(dataList);
    }

    private void initViews() {
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        noDataView = (LoadDataView) rootView.findViewById(R.id.load_no_data);
        searchLayout = rootView.findViewById(R.id.search_layout);

        styleText = (TextView) rootView.findViewById(R.id.style);
        houseTypeText = (TextView) rootView.findViewById(R.id.house_type);
        spaceText = (TextView) rootView.findViewById(R.id.space);
        // The end target is twice the title bar height (the shift left by one), so the spinner
        // stops below a bar of that size.
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen
                .title_bar_height) << 1);
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(false);

        caseAdapter = new CaseLiveAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(caseAdapter);
        // An upward swipe at the end of the list loads the next page.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each gesture ends as an ACTION_UP, and loading is decided only there. The
                // listener always returns false, so the RecyclerView still receives the events and
                // scrolls.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float touchEndY = event.getY();
                        // A positive difference means the finger moved up by more than 10 pixels,
                        // which pushes the list toward its end.
                        float difference = touchStartY - touchEndY;
                        if (difference > 10) {
                            // No idle-at-end position has been seen yet, so the request is
                            // deferred through pendingLoadAll to the scroll listener.
                            if (loadTriggerPosition == -99) {
                                pendingLoadAll = true;
                                return false;
                            } else if (caseAdapter.canLoadMore()) {
                                // Loads only while the recorded trigger is still the last item.
                                // For example, with 20 items a trigger of 19 gives 19 + 1 == 20.
                                // Resetting the trigger to -99 and touchStartY to 0 before loading
                                // means one swipe starts one request.
                                if (loadTriggerPosition + 1 == caseAdapter.getItemCount()) {
                                    loadTriggerPosition = -99;
                                    pendingLoadAll = false;
                                    touchStartY = 0;
                                    caseAdapter.setLoadState(CaseLiveAdapter.STATE_LOADING);
                                    loadCases(true);
                                }
                            }
                        }
                        break;
                    }
                }
                return false;
            }
        });

        LoadMoreScrollListener moreScrollListener = new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(),
                true,
                true, new RecyclerView.OnScrollListener() {


                                                       @Override
                                                       public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                           super.onScrollStateChanged(recyclerView, newState);

                                                           // The position is read on every state change, but it
                                                           // counts only when the scroll settles to idle with
                                                           // the last item visible.
                                                           lastVisiblePosition =
                                                                   layoutManager.findLastVisibleItemPosition();

                                                           if (newState == RecyclerView
                                                                   .SCROLL_STATE_IDLE &&
                                                                   lastVisiblePosition + 1 == caseAdapter.getItemCount()) {
                                                               // canLoadMore gates both the deferred load and the
                                                               // recording of the trigger. When it is false,
                                                               // loadTriggerPosition keeps its old value.
                                                               if (caseAdapter
                                                                       .canLoadMore()) {
                                                                   loadTriggerPosition =
                                                                           lastVisiblePosition;

                                                                   if (pendingLoadAll) {
                                                                       pendingLoadAll =
                                                                               false;

                                                                       caseAdapter
                                                                               .setLoadState(CaseLiveAdapter.STATE_LOADING);

                                                                       loadCases(true);
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }

        );

        recyclerView.addOnScrollListener(moreScrollListener);

        retryButton.setOnClickListener(this);

        styleText.setOnClickListener(this);
        houseTypeText.setOnClickListener(this);
        spaceText.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

    }

    /**
     * Covers the case where setUserVisibleHint(true) ran before the views and activity existed.
     * The load starts only if the list is still empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (visibleToUser5) {
            if (caseAdapter != null && caseAdapter.getItems().isEmpty()) {
                loadFilterOptions();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        returnedFromActivity = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        rootView = inflater.inflate(R.layout.activity_case_live, null);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same rootView is returned every time the view is recreated. Because a View can have
        // only one parent, it is first removed from the container it was last attached to; adding
        // it again would otherwise throw.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_case_live, null);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        // The loading flag is cleared in onLoadFinished. The else branch stops the spinner so a
        // refresh started during a load does not spin forever.
        if (!loading) {
            pullRefreshRequested = true;
            loadCases(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemSelected(DefData selected) {
        switch (selectedFilterIndex) {
            case 0:
                houseTypeSelection = selected;
                break;
            case 1:
                styleSelection = selected;
                break;
            case 2:
                progressSelection = selected;
                break;
        }
        loadCases(false);
    }

    public void setCallback(TrendsFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_button:
                // The retry button sits in the error layout. The search bar is shown again before
                // the request, and onLoadFinished hides it once the request completes.
                callback.showSearchBar();
                loadCases(false);
                break;
            case R.id.style:
                styleText.setSelected(true);
                selectedFilterIndex = 1;
                showFilterPopup();
                break;
            case R.id.house_type:
                houseTypeText.setSelected(true);
                selectedFilterIndex = 0;
                showFilterPopup();
                break;
            case R.id.space: {
                spaceText.setSelected(true);
                selectedFilterIndex = 2;
                showFilterPopup();
                break;
            }
            case R.id.search_layout:
                callback.openSearch();
                break;
        }
    }

    /**
     * Each popup is created on first use with its option list and start index, then reused. Later
     * option changes reach it only through fillOptions calling setItems.
     */
    private void showFilterPopup() {
        switch (selectedFilterIndex) {
            case 0:
                if (houseTypePopup == null) {
                    houseTypePopup = new CheckBoxPopWindow(getActivity(), houseTypeText, this, this, houseTypeOptions, houseTypeIndex, true);
                }
                houseTypePopup.showAt(houseTypeText);
                break;
            case 1:
                if (stylePopup == null) {
                    stylePopup = new CheckBoxPopWindow(getActivity(), styleText, this, this, styleOptions, styleIndex, true);
                }
                stylePopup.showAt(styleText);
                break;
            case 2:
                if (progressPopup == null) {
                    progressPopup = new CheckBoxPopWindow(getActivity(), spaceText, this, this, progressOptions, progressIndex, true);
                }
                progressPopup.showAt(spaceText);
                break;
        }
    }

    /**
     * The bundle is empty. The callback goes straight into a field and is needed before any click
     * or load completes.
     */
    public static Fragment newInstance(TrendsFragment callback) {
        Bundle bundle = new Bundle();
        LiveCaseFragment2 liveCaseFragment2 = new LiveCaseFragment2();
        liveCaseFragment2.setArguments(bundle);
        liveCaseFragment2.setCallback(callback);
        return liveCaseFragment2;
    }

    /**
     * Runs at the end of every failed load and most successful ones. It clears the pull flag,
     * stops the spinner, hides the host's search bar and clears the loading flag.
     */
    private void onLoadFinished() {
        pullRefreshRequested = false;
        refreshLayout.setRefreshing(false);
        callback.hideSearchBar();
        loading = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser5 = isVisibleToUser;
        if (isVisibleToUser) {
            // The cast assumes the host activity is a HomeActivity.
            if(getActivity()!=null){
                ((HomeActivity)getActivity()).hideEditButton();
            }
            // Skips the automatic load while the error layout is showing, so the user's retry
            // decides when to load again. The load also starts only if the adapter exists and is
            // empty.
            if (errorLayout == null || !errorLayout.isShown()) {
                if (caseAdapter != null && caseAdapter.getItems().isEmpty()) {
                    if (callback != null) {
                        callback.showSearchBar();
                    }
                    loadFilterOptions();
                }
            }
        }
    }

    /**
     * Builds the request from the paging mode and the three selections, posts it, and lets
     * parseResponse and onResult update the adapter. loadMore appends; otherwise the items are
     * replaced with the page at currentPage, which starts at 1. The error layout is hidden first
     * and reappears only if the request fails with no items shown.
     */
    private void loadCases(final boolean loadMore) {
        errorLayout.setVisibility(View.GONE);

        RequestParams params = new RequestParams();
        if (loadMore) {
            if (caseAdapter != null && caseAdapter.getItems().size() > 0) {
                // The next page comes from the loaded count. For example, 20 items with a page
                // size of 10 give ceil(2.0) = 2, so page is sent as the text of the double 3.0. An
                // empty adapter falls back to page 1.
                double count = Math.ceil(Float.valueOf(caseAdapter.getItems().size())
                        .floatValue() /
                        Float.valueOf(pageSize).floatValue());
                params.addBodyParameter("page", String.valueOf(count + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", currentPage + "");
        }
        params.addBodyParameter("rpp", pageSize + "");

        // A selection's id holds the filter key set by fillOptions and its title holds the chosen
        // value, so each active filter becomes key=value.
        if (!styleSelection.getTitle().contains("\u5168\u90e8")) {
            params.addBodyParameter(styleSelection.getId(), styleSelection.getTitle());
        }
        if (!houseTypeSelection.getTitle().contains("\u5168\u90e8")) {
            params.addBodyParameter(houseTypeSelection.getId(), houseTypeSelection.getTitle());
        }
        if (!progressSelection.getTitle().contains("\u5168\u90e8")) {
            params.addBodyParameter(progressSelection.getId(), progressSelection.getTitle());
        }

        BaseApplication.httpUtils.send(getActivity(),
                HttpRequest.HttpMethod.POST,
                "https://home-api.example/apiv1/livecase/list",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException response, String body) {
                        // The load state goes back to normal so the footer stops showing loading.
                        // The error layout appears only when nothing is listed, and existing items
                        // stay visible after a failed next-page load.
                        caseAdapter.setLoadState(CaseLiveAdapter.STATE_NORMAL);
                        onLoadFinished();
                        if (caseAdapter.getItems().size() == 0) {
                            errorLayout.setVisibility(View
                                    .VISIBLE);
                        } else {
                            errorLayout.setVisibility(View
                                    .GONE);
                        }
                        // Network unreachable or timed out
                        if (body == null ||
                                body.contains("java.net.UnknownHostException")
                                ||
                                body.contains("timed out")) {
                            new MessageToast(
                                    getActivity(), getResources()
                                    .getString(
                                            R.string
                                                    .failed_service_connect)
                                    , Toast.LENGTH_LONG);
                        } else {
                            Gson parser = new Gson();
                            Type errorType = new
                                    TypeToken<ErrorData>() {
                                    }
                                    .getType();
                            try {
                                ErrorData errorData = parser
                                        .fromJson(response.getResult(), errorType);
                                new MessageToast
                                        (getActivity(), errorData
                                                .error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast
                                        (getActivity(), getResources().getString(R.string
                                                .failed_service_json_error)
                                        , Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // Yields null when parsing fails; onResult treats that as no result.
                        Type type = new TypeToken<CompanyLiveCase>() {
                        }.getType();
                        CompanyLiveCase companyLiveCase =
                                null;
                        try {
                            companyLiveCase = (CompanyLiveCase) DataUtil
                                    .fromJson(
                                            response.result,
                                            type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return companyLiveCase;
                    }

                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            CompanyLiveCase liveCase = (CompanyLiveCase) result;
                            // A positive total hides the empty view. A total of zero or less
                            // clears the list and shows the empty view, whatever the paging mode.
                            if (liveCase.getTotal_nums() > 0) {
                                noDataView.setVisibility(View.GONE);
                                ArrayList<CompanyLiveCase>
                                        data = liveCase.getData();
                                if (data != null && data.size() > 0) {
                                    if (loadMore) {
                                        caseAdapter.appendItems(data);
                                    } else {
                                        caseAdapter.getItems().clear();
                                        caseAdapter.addItems(data);
                                    }

                                } else {
                                    // An empty page during loadMore means everything has been
                                    // loaded. The method returns with STATE_NO_MORE and skips the
                                    // normal state and onLoadFinished below, so the loading flag
                                    // and refresh spinner are left as they were.
                                    if (loadMore) {
                                        new MessageToast(
                                                getActivity(),
                                                getResources()
                                                        .getString(
                                                                R
                                                                        .string
                                                                        .load_all)
                                                , Toast.LENGTH_SHORT);
                                        caseAdapter
                                                .setLoadState(CaseLiveAdapter.STATE_NO_MORE);
                                        return;
                                    } else {
                                        caseAdapter
                                                .clearItems();
                                    }
                                }
                            } else {
                                caseAdapter
                                        .clearItems();
                                noDataView
                                        .setVisibility(
                                                View
                                                        .VISIBLE);
                            }
                        } else {
                            // A reply that could not be parsed clears the list only for a fresh
                            // load. A failed next page keeps the items already shown.
                            if (!loadMore) {
                                caseAdapter
                                        .clearItems();
                            }
                        }

                        caseAdapter
                                .setLoadState(CaseLiveAdapter.STATE_NORMAL);
                        onLoadFinished();
                    }
                }
        );
    }

    /**
     * Loads the filter options, then requests the first page of cases.
     */
    private void loadFilterOptions() {
        RequestParams params = new

                RequestParams();
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://home-api.example/apiv1/filteroptions/listasobject", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException
                                          response, String body) {
                        // The case list is requested even when the options fail, with every
                        // selection still at its default, so the page is not left empty.
                        loadCases(false);
                        if (body == null ||
                                body.contains("java.net.UnknownHostException")
                                ||
                                body.contains("timed out")) {
                            new MessageToast(
                                    getActivity(), getResources()
                                    .getString(
                                            R.string
                                                    .failed_service_connect)
                                    , Toast.LENGTH_LONG);
                        } else {
                            Gson parser = new Gson();
                            Type errorType = new
                                    TypeToken<ErrorData>() {
                                    }
                                    .getType();
                            try {
                                ErrorData errorData = parser
                                        .fromJson(response.getResult(), errorType);
                                new MessageToast
                                        (getActivity(), errorData
                                                .error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast
                                        (getActivity(), getResources().getString(R.string
                                                .failed_service_json_error)
                                        , Toast.LENGTH_LONG);
                            }
                        }


                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // The three lists are rebuilt here as the reply is parsed. Each is cleared
                        // and given the default entry first, so repeated loads do not duplicate
                        // options. If parsing throws midway, the lists filled before the exception
                        // keep their new contents.
                        Type type = new TypeToken<BuyTitlesData>() {
                        }.getType();
                        BuyTitlesData titlesData =
                                null;
                        try {
                            titlesData = (BuyTitlesData) DataUtil
                                    .fromJson(
                                            response.result,
                                            type);
                            if (titlesData != null) {
                                ArrayList<BuyTitlesData>
                                        styleList =
                                        titlesData.getStyle();
                                styleOptions.clear();
                                styleOptions.add(new DefData("\u5168\u90e8", "0"));
                                fillOptions(styleList, styleOptions,
                                        stylePopup, KEY_STYLE);
                                ArrayList<BuyTitlesData>
                                        houseTypeList = titlesData
                                        .getHousetype();
                                houseTypeOptions.clear();
                                houseTypeOptions.add(new DefData("\u5168\u90e8",
                                        "0"));
                                fillOptions(houseTypeList,
                                        houseTypeOptions, houseTypePopup,
                                        KEY_HOUSE_TYPE);
                                ArrayList<BuyTitlesData>
                                        progressList = titlesData
                                        .getProgress();
                                progressOptions.clear();
                                progressOptions.add(new DefData
                                        ("\u5168\u90e8", "0"));
                                fillOptions(progressList,
                                        progressOptions, progressPopup,
                                        KEY_ORDER_PROGRESS);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return titlesData;
                    }

                    @Override
                    public void onResult(Object result) {
                        // Runs after parseResponse, so the option lists are ready before the first
                        // page of cases is requested.
                        loadCases(false);
                    }
                }
        );
    }

    @Override
    public void onDismiss() {
        switch (selectedFilterIndex) {
            case 0:
                houseTypeText.setSelected(false);
                break;
            case 1:
                styleText.setSelected(false);
                break;
            case 2:
                spaceText.setSelected(false);
                break;
            default:
                break;
        }
    }
}
