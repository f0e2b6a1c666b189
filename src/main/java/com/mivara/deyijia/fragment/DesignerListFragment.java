/*
 * Shows a paged list of designers filtered by the district and style ids read from the host
 * DepAndDesActivity. The list supports pull-to-refresh and a long upward swipe that appends the
 * next page. Pull-to-refresh is handed to activity.retryLoad, and loadNextPage reloads currentPage
 * into a fresh list. The scroll listener and the touch listener share pendingLoadPosition: a drag
 * that starts on the last row records it, and the release only loads more if that row is still the
 * last one. isLoadingMore and isRefreshing stop a refresh and a load-more from overlapping, and
 * finishLoading clears both once a request fails or returns.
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
import com.mivara.deyijia.activity.DepAndDesActivity;
import com.mivara.deyijia.adapter.ContractorAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ConstructionData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.DataUtil;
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

public class DesignerListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ContractorAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Used both as the rpp parameter and as the divisor when deriving the next page number.
     */
    private int pageSize = App.pageSize;
    /**
     * Only read, never changed in this class, so reloads request page 1.
     */
    private int currentPage = 1;
    private boolean isLoadingMore;
    /**
     * Index of the last row recorded when a drag began there; set to -99 once a load-more fires,
     * so a later release cannot fire again until the scroll listener records the last row afresh.
     */
    private int pendingLoadPosition;
    private int lastVisiblePosition;
    // 记录触控滑动手势开始的位置
    private float touchStartY;
    /**
     * True from pull-to-refresh until finishLoading; while it is set, load-more is blocked and
     * loadDesigners skips activity.showList.
     */
    private boolean isRefreshing;
    private DepAndDesActivity activity;

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.contractor_recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_widget);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new ContractorAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start of the gesture, compared with the release position on ACTION_UP.
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // After a load-more has reset touchStartY to 0, the first move event
                        // stands in as the start when no down event has set it.
                        if (touchStartY == 0f) {
                            touchStartY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A load-more fires only for an upward swipe longer than a fifth of
                        // App.screenHeight (e.g. over 400 on a 2000 screen), when
                        // adapter.canRefresh() holds and the drag began on the last row.
                        if (touchStartY - event.getY() > App.screenHeight / 5
                            && adapter.canRefresh() && pendingLoadPosition + 1 == adapter.getItemCount()) {
                            // Consumes the recorded position and resets the start so the same
                            // gesture cannot trigger a second page.
                            pendingLoadPosition = -99;
                            touchStartY = 0;
                            // Requires a footer and no load or refresh already running;
                            // isLoadingMore stays true until finishLoading.
                            if (!isLoadingMore && adapter.hasFooter() && !isRefreshing) {
                                isLoadingMore = true;
                                loadDesigners(true);
                            }
                        }
                        break;
                }
                // Returns false so the RecyclerView still receives and handles the touch events.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(
                com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // 拖动时若已显示最后一条，记录其位置
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                        pendingLoadPosition = lastVisiblePosition;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        }));
        // The cast requires the host to be a DepAndDesActivity, or a ClassCastException is thrown
        // while the views are set up.
        activity = (DepAndDesActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so the adapter and its items survive the view being requested
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.designer_fragment, null);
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
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh is refused while a page is being appended, and the spinner is stopped at once
        // so it does not keep spinning with no request behind it.
        if (!isLoadingMore) {
            isRefreshing = true;
            activity.retryLoad(false);
        }else {
            refreshLayout.setRefreshing(false);
        }

    }

    public boolean isAdapterEmpty() {
        return adapter.getItems().size() == 0;
    }

    /**
     * 加载设计师列表
     * @param isLoadMore 是否加载下一页
     */
    private void loadDesigners(boolean isLoadMore) {

        RequestParams params = new RequestParams();
        // Every request asks for status 1 and adds district and style only when they are non-blank
        // after trimming.
        params.addBodyParameter("status", "1");

        String district = activity.getDistrictId();
        if (district != null && !district.trim().equals("")) {
            params.addBodyParameter("district", district);
        }

        String designStyle = activity.getStyleId();
        if (designStyle != null && !designStyle.trim().equals("")) {
            params.addBodyParameter("goodat_style", designStyle);
        }

        if (isLoadMore) {
            adapter.setRefreshing(true);
            if (adapter != null && adapter.getItems().size() > 0) {
                // Next page is ceil(items / pageSize) + 1, e.g. 25 items with pageSize 10 give
                // ceil(2.5) + 1 = 4.0; Math.ceil returns a double, so the value is sent as the
                // text "4.0".
                params.addBodyParameter("page", String.valueOf(Math.ceil(Float.valueOf(adapter.getItems().size()).floatValue() / Float
                        .valueOf(pageSize).floatValue()) + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            // Pull-to-refresh has its own spinner, so the activity's list indicator is shown only
            // for other reloads.
            if (!isRefreshing) {
                activity.showList();
            }
            params.addBodyParameter("page", "" + currentPage);
        }

        params.addBodyParameter("rpp", "" + pageSize);

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://shop.example/apiv1/roledesigner/list", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException response, String str) {
                        finishLoading();

                        // A null message or one naming an unknown host or a timeout shows the
                        // connection toast. Otherwise the response body is parsed as ErrorData for
                        // the server's message, and any exception, including a missing error
                        // field, shows the JSON error toast.
                        if (str == null || str.contains("java.net.UnknownHostException")
                                || str.contains("timed out")) {
                            new MessageToast(getActivity(),
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);

                        } else {

                            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData msg = (ErrorData) jsonParser
                                        .fromJson(response.getResult(), type);
                                new MessageToast(getActivity(),
                                        msg.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(getActivity(),
                                        getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }

                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        // Returning from finally hands back null whenever DataUtil.fromJson
                        // throws, and onResult then treats it as an empty result.
                        Type type = new TypeToken<ConstructionData>() {
                        }.getType();
                        ConstructionData data = null;
                        try {
                            data = DataUtil.fromJson(httpResponse.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            return data;
                        }
                    }

                    @Override
                    public void onResult(Object o) {

                        if (o != null) {
                            ConstructionData data = (ConstructionData) o;
                            ArrayList<ConstructionData> dataList = data.getData();

                            // A null result leaves the list unchanged, and a zero total clears
                            // it on a reload. An empty page with a positive total shows the "all
                            // loaded" toast on reloads too.
                            if (data.getTotal_nums() > 0) {
                                if (dataList.size() <= 0) {
                                    new MessageToast(getActivity(),
                                            getResources().getString(R.string.load_all),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    // Load-more appends the page, while a reload clears the
                                    // current items and adds the new page in their place.
                                    if (isLoadMore) {
                                        adapter.appendItems(dataList);
                                    } else {
                                        adapter.getItems().clear();
                                        adapter.addItems(dataList);
                                    }
                                }
                            } else if (!isLoadMore) {
                                adapter.clearItems();
                            }
                        }

                        // Runs for every result, including null ones, so the spinners, adapter
                        // state and flags are always reset after a successful response.
                        finishLoading();
                    }
                });
    }

    /**
     * Shared end of both callbacks: clears both flags, stops the refresh spinner and the adapter's
     * refreshing state, and hides the activity's list indicator.
     */
    private void finishLoading() {
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
        adapter.setRefreshing(false);
        activity.hideList();
        isLoadingMore = false;
    }

    /**
     * 重新加载列表
     */
    public void loadNextPage() {
        // Calls with isLoadMore false, so it requests currentPage, replaces the items, and shows
        // the activity's list indicator unless a pull refresh is running.
        loadDesigners(false);
    }
}
