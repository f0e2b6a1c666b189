/*
 * Shows community live cases in a two-column grid. It loads the first page when the view is
 * created, reloads it on pull-to-refresh or when the error panel is closed, and appends later
 * pages when the user swipes up at the end of the list. The touch listener and the scroll listener
 * share touchStartY, pendingPosition and loadMorePending, so a load-more starts only once an
 * upward swipe and an idle scroll at the last item have both happened, in either order.
 * loadLiveCases posts the page request, and its callbacks update the adapter, the no-data view and
 * the footer load state, then call finishLoading to stop the spinner. The search button forwards
 * to NeighborActivity.upAnimation.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.NeighborActivity;
import com.mivara.deyijia.adapter.CompanyLiveCaseAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 左邻右舍-实景案例
 */
public class NeighborFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private View rootView;
    /**
     * Y of the last ACTION_DOWN, or of the first ACTION_MOVE after a load-more reset it to 0;
     * compared with the ACTION_UP Y to detect an upward swipe.
     */
    private float touchStartY;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CompanyLiveCaseAdapter adapter;
    private LayoutInflater layoutInflater;
    /**
     * Last visible adapter position, refreshed on every scroll-state change.
     */
    private int lastVisiblePosition;
    private GridLayoutManager layoutManager;
    //错误信息显示控件
    private LinearLayout errorLayout;
    private Button closeErrorButton;
    private TextView emptyText;
    private TextView footerText;
    private TextView headerText;
    private TextView titleText;
    private TextView tipText;
    private TextView countText;
    /**
     * Checked by onRefresh and cleared by finishLoading.
     */
    private boolean isLoading;
    /**
     * Set when a pull-to-refresh starts a reload, cleared by finishLoading.
     */
    private boolean refreshRequested;
    /**
     * Set when an upward swipe ends before the scroll listener has recorded the list end; the
     * scroll listener then starts the load once the list settles on its last item.
     */
    private boolean loadMorePending;
    private int pageSize = App.pageSize;
    /**
     * Page sent for first-page loads; load-more computes its page from the item count instead.
     */
    private int pageNumber = 1;
    //-99 表示还未记录到列表底部的位置
    private int pendingPosition = -99;
    /**
     * Set only by the NeighborActivity factory; onClick falls back to getActivity() when it is
     * null.
     */
    private NeighborActivity activity;
    private LoadDataView noDataView;
    private StateButton searchButton;
    /**
     * Set only by the TrendsFragment factory.
     */
    private TrendsFragment host;

    /**
     * 初始化views
     */
    private void initViews() {
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        closeErrorButton = (Button) rootView.findViewById(R.id.btn_close_error);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        noDataView = rootView.findViewById(R.id.load_no_data);
        searchButton = (StateButton) rootView.findViewById(R.id.sbtn_search);

        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2,
                R.color.orange1, R.color.orange2);
        // The shift doubles the title bar height, so the spinner stops two bar heights below the
        // top; a 48px bar gives 96px.
        refreshLayout.setProgressViewEndTarget(true, getResources()
                .getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        refreshLayout.setOnRefreshListener(this);
        this.layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        adapter = new CompanyLiveCaseAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // Tracks the vertical travel of each gesture so an upward swipe near the end of the list
        // can request the next page.
        recyclerView.setOnTouchListener((v, event) -> {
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
                        // Positive when the finger moved up: starting at 500 and lifting at 480
                        // gives 20, which passes the 10px threshold.
                        float maxSwipeDistance = touchStartY - event.getY();
                        int minSwipeDistance = 10;
                        if (maxSwipeDistance > minSwipeDistance) {
                            // -99 means the scroll listener has not yet seen the list rest on its
                            // last item, so the request is handed to it through loadMorePending.
                            if (pendingPosition == -99) {
                                loadMorePending = true;
                                return false;
                            }
                            // The recorded position must still be the last item; with 20 items
                            // that needs position 19, so items added since then block this path.
                            if (adapter.isNotLoading() && pendingPosition
                                    + 1 == adapter.getItemCount()) {
                                // Clearing the marker and touchStartY before loading means the
                                // next load-more needs a fresh idle-at-end and a fresh swipe.
                                pendingPosition = -99;
                                loadMorePending = false;
                                touchStartY = 0.0F;
                                adapter.setLoadState(CompanyLiveCaseAdapter.STATE_LOADING);
                                loadLiveCases(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the RecyclerView still handle the touch and scroll
                // normally.
                return false;
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(
                com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Only an idle list whose last visible position is the final adapter item counts
                // as having reached the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (adapter.isNotLoading()) {
                        // Recording the position lets a later upward swipe start the load; if a
                        // swipe came first, the load starts here instead.
                        pendingPosition = lastVisiblePosition;
                        if (loadMorePending) {
                            loadMorePending = false;
                            adapter.setLoadState(CompanyLiveCaseAdapter.STATE_LOADING);
                            loadLiveCases(true);
                        }
                    }
                }
            }
        }));
        //点击事件
        closeErrorButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * Posts one page request; isLoadMoreAction decides both the page number and whether the
     * results append to or replace the adapter items.
     */
    private void loadLiveCases(boolean isLoadMoreAction) {
        RequestParams params = new RequestParams();
        if (isLoadMoreAction) {
            if (adapter != null && adapter.getItems().size() > 0) {
                // The next page comes from the loaded count: with pageSize 10 and 20 items, ceil
                // gives 2.0 and the page sent is 3.0, since a double is turned into the string.
                double ceil = Math.ceil(adapter.getItems()
                        .size() / (float) pageSize);
                params.addBodyParameter("page", String.valueOf(ceil + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + pageNumber);
        }
        params.addBodyParameter("rpp", "" + pageSize);
        // Both filters are sent empty.
        params.addBodyParameter("staus", "");
        params.addBodyParameter("community", "");
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://api.homeapp.example/apiv1/community-livecase/list", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpResponse, String error) {
                        adapter.setLoadState(CompanyLiveCaseAdapter.STATE_NORMAL);
                        finishLoading();
                        errorLayout.setVisibility(View.VISIBLE);
                        if (error != null) {
                            // Unknown-host or timeout text means no server reply, so a connection
                            // toast is shown; any other message leads to reading the server's
                            // ErrorData from the response body.
                            if (error.contains(
                                    "java.net.UnknownHostException") || error.contains(
                                    "timed out")) {
                                if (adapter.getItems().size() == 0) {
                                    errorLayout.setVisibility(View.VISIBLE);
                                }
                                new MessageToast(
                                        getActivity(), getResources().getString(
                                        R.string.failed_service_connect),
                                        Toast.LENGTH_LONG);
                            } else {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ErrorData>() {}.getType();
                                try {
                                    ErrorData data = gson.fromJson(httpResponse.getResult(), type);
                                    new MessageToast(
                                            getActivity(), data.error.getMessage(),
                                            Toast.LENGTH_LONG);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new MessageToast(
                                            getActivity(), getResources().getString(
                                            R.string.failed_service_json_error),
                                            Toast.LENGTH_LONG);
                                }
                            }
                        } else {
                            // A null error message is handled like a connection failure.
                            if (adapter.getItems().size() == 0) {
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                            new MessageToast(
                                    getActivity(), getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> r) {
                        Type fundType = new TypeToken<MerchatDetailData
                                .CompanyLiveCase>() {}.getType();
                        MerchatDetailData.CompanyLiveCase mCompanyLiveCase = null;
                        try {
                            mCompanyLiveCase = DataUtil.fromJson(r.result, fundType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return mCompanyLiveCase;
                    }

                    @Override
                    public void onResult(Object bean) {
                        if (bean != null) {
                            MerchatDetailData.CompanyLiveCase mCompanyLiveCase
                                    = (MerchatDetailData.CompanyLiveCase) bean;
                            if (mCompanyLiveCase.getTotal_nums() > 0) {
                                noDataView.setVisibility(View.GONE);
                                ArrayList<MerchatDetailData.CompanyLiveCase> fundDetails = mCompanyLiveCase.getData();
                                if (fundDetails != null && fundDetails.size() > 0) {
                                    if (isLoadMoreAction) {
                                        adapter.appendItems(fundDetails);
                                    } else {
                                        adapter.getItems().clear();
                                        adapter.addItems(fundDetails);
                                    }
                                } else {
                                    // An empty page during load-more means every item is loaded:
                                    // the footer switches to no-more, and the early return skips
                                    // finishLoading.
                                    if (isLoadMoreAction) {
                                        new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                        adapter.setLoadState(CompanyLiveCaseAdapter.STATE_NO_MORE);
                                        return;
                                    }
                                    adapter.clearItems();
                                }
                            } else {
                                adapter.clearItems();
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A null parse result clears the list only for a first-page load, so
                            // pages already loaded survive a failed load-more.
                            if (!isLoadMoreAction)
                                adapter.clearItems();
                        }
                        // Every path without an early return ends here, putting the footer back to
                        // normal and stopping the spinner.
                        adapter.setLoadState(CompanyLiveCaseAdapter.STATE_NORMAL);
                        finishLoading();
                    }
                });
    }

    /**
     * The activity is kept in a field through setActivity, so the arguments Bundle stays empty.
     */
    public static NeighborFragment newInstance(NeighborActivity host) {
        Bundle args = new Bundle();
        NeighborFragment fragment = new NeighborFragment();
        fragment.setArguments(args);
        fragment.setActivity(host);
        return fragment;
    }

    /**
     * @param host 来自于 趋势
     */
    public static NeighborFragment newInstance(TrendsFragment host) {
        // Like the other factory, but records the TrendsFragment host and leaves activity null.
        Bundle args = new Bundle();
        NeighborFragment fragment = new NeighborFragment();
        fragment.setArguments(args);
        fragment.setHost(host);
        return fragment;
    }

    /**
     * Clears both loading flags and stops the refresh spinner; both request callbacks call it.
     */
    private void finishLoading() {
        refreshRequested = false;
        refreshLayout.setRefreshing(false);
        isLoading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept across view re-creation, so views are set up and the first
        // page requested only once.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_neighbor, null);
            initViews();
            // The spinner is turned on by hand because this first load is not started by a pull
            // gesture.
            refreshLayout.setRefreshing(true);
            loadLiveCases(false);
        } else {
            // A reused root may still be attached to its old container; a View takes only one
            // parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        // While isLoading is set, the pull is dropped and the spinner is hidden at once.
        if (!isLoading) {
            refreshRequested = true;
            loadLiveCases(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public void setActivity(NeighborActivity activity) {
        this.activity = activity;
    }

    public void setHost(TrendsFragment activity) {
        this.host = activity;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing the error panel retries the first page.
            case R.id.btn_close_error:
                errorLayout.setVisibility(View.GONE);
                loadLiveCases(false);
                break;
            case R.id.sbtn_search:
                // Prefers the activity given to the factory, then the hosting activity if it is a
                // NeighborActivity; with neither, the click does nothing.
                NeighborActivity target = activity != null ? activity
                        : (getActivity() instanceof NeighborActivity ? (NeighborActivity) getActivity() : null);
                if (target != null) {
                    target.upAnimation();
                }

                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (adapter != null) {
                adapter.getItems().size();
            }
        }
    }
}
