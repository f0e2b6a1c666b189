/*
 * Lists featured cases in a pull-to-refresh list filtered by room tag, house style and house type,
 * and adds further pages when the user swipes up at the end. loadCases posts the filter and page
 * to the case list endpoint, then replaces or appends the adapter's items and sets the adapter's
 * footer state. Load-more needs two things that may come in either order: the list settling with
 * its last row visible, recorded in loadTriggerPosition, and an upward swipe. A swipe that comes
 * first is kept in hasPendingLoad, and the scroll listener starts the load when the list settles.
 */
package com.mivara.deyijia.fragment;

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
import com.mivara.deyijia.activity.HandpickAndPinterestActivity;
import com.mivara.deyijia.adapter.LocalityCaseAdapter2;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.LocalityCaseData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 精选案例分页
 *
 */
public class HandpickFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    //数据部分
    private LocalityCaseAdapter2 adapter;


    //UI部分
    private View rootView;
    private LoadDataView emptyView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;

    //标志位
    private boolean isLoadingMore;
    private boolean refreshRequested;
    /**
     * Set when an upward swipe arrives before the list has come to rest at its end, so the scroll
     * listener can start the load then.
     */
    private boolean hasPendingLoad;
    private int lastVisiblePosition;
    /**
     * -99 means the end has not been reached while the list was at rest; any other value is the
     * last visible index recorded at that moment.
     */
    private int loadTriggerPosition = -99;
    /**
     * Y position where the gesture started; zero means it has not been captured yet, so the next
     * ACTION_MOVE records it.
     */
    private float touchStartY;

    private HandpickAndPinterestActivity activity;

    private int pageSize = App.pageSize;
    /**
     * Page sent for refreshes; nothing in this class changes it from 1.
     */
    private int currentPage = 1;
    /**
     * Filter ids sent with every request; they are empty strings until setFilter is called.
     */
    public String roomTagId = "";
    public String houseStyleId = "";
    public String houseTypeId = "";

    private void initViews() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        emptyView = (LoadDataView) rootView.findViewById(R.id.load_no_data);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new LocalityCaseAdapter2(getActivity());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setOnTouchListener((v, event) -> {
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
                    // Any upward movement of more than 10 px counts as a load-more swipe.
                    if (touchStartY - event.getY() > 10) {
                        // The end has not yet been reached at rest, so the swipe is remembered and
                        // the scroll listener starts the load later.
                        if (loadTriggerPosition == -99) {
                            hasPendingLoad = true;
                            return false;
                        }
                        // adapter.isIdle stops a second request while one is running; the trigger
                        // goes back to -99, so the next load needs the list to settle at the end
                        // again.
                        if (adapter.isIdle() && loadTriggerPosition + 1 == adapter.getItemCount()) {
                            loadTriggerPosition = -99;
                            hasPendingLoad = false;
                            touchStartY = 0;
                            adapter.setLoadState(LocalityCaseAdapter2.STATE_LOADING);
                            loadCases(true, roomTagId, houseStyleId, houseTypeId);
                        }
                    }
                    break;
            }
            return false;
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

                super.onScrollStateChanged(recyclerView, scrollState);

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Records the end only when scrolling has stopped with the final row visible and
                // no load is running.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount() && adapter.isIdle()) {
                    loadTriggerPosition = lastVisiblePosition;
                    // A swipe made before the list settled is served now, once only.
                    if (hasPendingLoad) {
                        hasPendingLoad = false;
                        adapter.setLoadState(LocalityCaseAdapter2.STATE_LOADING);
                        loadCases(true, roomTagId, houseStyleId, houseTypeId);
                    }
                }
            }
        }));

        // The host must be a HandpickAndPinterestActivity, or this cast throws ClassCastException.
        activity = (HandpickAndPinterestActivity) getActivity();

    }


    /**
     * Stops the pull spinner and the activity's loading indicator and clears isLoadingMore;
     * callers set the adapter's load state separately.
     */
    private void finishLoading() {
        swipeRefreshLayout.setRefreshing(false);
        activity.hideLoading();
        isLoadingMore = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and kept; only the first creation runs initViews and the first load, and
        // the pull spinner is not shown for it.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_handpick, null);
            initViews();
            loadCases(false, roomTagId, houseStyleId, houseTypeId);
        } else {
            // A freshly inflated view has no parent, so only a reused one needs to be detached
            // before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onRefresh() {

        // While isLoadingMore is set, a pull is dropped and its spinner stopped, so the two loads
        // do not run together.
        if (!isLoadingMore) {
            refreshRequested = true;
            loadCases(false, roomTagId, houseStyleId, houseTypeId);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /*精选案例*/
    public void loadCases(boolean flipAndLoading, final String roomTagId, final String houseStyleId, final String houseTypeId) {
        // flipAndLoading true asks for the page after those already held and appends it; false
        // asks for currentPage and replaces the list. The filter values sent come from the fields
        // that setFilter sets.
        RequestParams params = new RequestParams();

        if (flipAndLoading) {
            if (adapter != null && adapter.getItems().size() > 0) {
                // Pages already held, rounded up, plus one: 25 items with a page size of 10 give
                // ceil(2.5) + 1 = 4, sent as the text of a double such as "4.0".
                params.addBodyParameter("page", String.valueOf((Math.ceil((float) adapter.getItems().size() / pageSize) + 1)));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + currentPage);
        }

        params.addBodyParameter("rpp", "" + pageSize);
        params.addBodyParameter("house_style_id", this.houseStyleId);
        params.addBodyParameter("house_type_id", this.houseTypeId);
        params.addBodyParameter("room_tag_id", this.roomTagId);


        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://home.example/apiv1/local-livecase/list", params, new RequestCallBack<String>() {

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Parsing happens before onResult; a parse exception leaves null, which onResult
                // treats as no usable data.
                LocalityCaseData caseData = null;
                Type caseType = new TypeToken<LocalityCaseData>() {
                }.getType();
                try {
                    caseData = DataUtil.fromJson(response.result, caseType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return caseData;
            }

            @Override
            public void onResult(Object localCaseResult) {
                activity.hideLoading();
                if (localCaseResult != null) {
                    LocalityCaseData localCaseData = (LocalityCaseData) localCaseResult;
                    // total_nums arrives as text and is parsed as an int; a total of zero empties
                    // the list and shows the empty view.
                    if (Integer.parseInt(localCaseData.total_nums) > 0) {
                        emptyView.setVisibility(View.GONE);
                        ArrayList<LocalityCaseData> cases = (ArrayList) localCaseData.data;
                        if (cases != null && cases.size() > 0) {
                            if (flipAndLoading) {
                                adapter.appendItems(cases);
                            } else {
                                adapter.getItems().clear();
                                adapter.addItems(cases);
                            }
                        } else {
                            if (flipAndLoading) {
                                new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);

                                // An empty page while paging means everything is loaded; the
                                // footer switches to no-more, and the early return skips the
                                // normal state reset and finishLoading.
                                adapter.setLoadState(LocalityCaseAdapter2.STATE_NO_MORE);
                                return;
                            } else {
                                // An empty first page with a nonzero total clears the list but
                                // keeps the empty view hidden.
                                adapter.clearItems();
                            }
                        }
                    } else {
                        adapter.clearItems();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An unparsable response clears the list on refresh but keeps the loaded rows
                    // when paging.
                    if (!flipAndLoading) {
                        adapter.clearItems();
                    }
                }
                // Returning the footer to normal makes the adapter idle again, so later swipes can
                // load.
                adapter.setLoadState(LocalityCaseAdapter2.STATE_NORMAL);
                finishLoading();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // State is reset first so a failed request does not block later loads.
                adapter.setLoadState(LocalityCaseAdapter2.STATE_NORMAL);
                finishLoading();
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    // The activity's error screen appears only when there is nothing to show;
                    // otherwise the rows stay and the toast alone reports the failure.
                    if (adapter.getItems().size() == 0) {
                        activity.showError();
                    } else {
                        activity.hideError();
                    }
                } else {
                    com.google.gson.Gson parse = new com.google.gson.Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // Other failures carry a JSON error body whose message is shown; if it
                        // cannot be parsed, the generic JSON error toast is shown.
                        ErrorData errorData = parse.fromJson(error.getResult(), type);
                        new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }


    /**
     * Only stores the filter; it takes effect at the next loadCases call.
     */
    public void setFilter(String roomTagId, String houseStyleId, String houseTypeId) {
        this.roomTagId = roomTagId;
        this.houseStyleId = houseStyleId;
        this.houseTypeId = houseTypeId;
    }
}
