/*
 * Shows a paged contractor list that supports pull-to-refresh, fetched by POST with district and
 * style filters taken from the host DepAndDesActivity. onCreateView inflates and caches the view
 * once, and initViews wires up the adapter, the refresh listener and gesture detection. initViews
 * must run before any request, because requestList reads the activity field that it sets. A swipe
 * refresh goes through activity.retryLoad, while an upward swipe past a fifth of the screen at the
 * list end calls requestList for the next page. Non-empty responses are cached in App.userManager
 * with a time tag, then replace or extend the list. Both callbacks end in finishLoading, which
 * clears the flags that keep refresh and load-more from overlapping.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.os.SystemClock;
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
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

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
 * 包工Fragment
 */
public class ContractorFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity, assigned at the end of initViews. requestList reads its district and style
     * filters and calls its showList and hideList, so no request may run before initViews.
     */
    private DepAndDesActivity activity;
    private View rootView;  //缓存Fragment view
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private ContractorAdapter adapter;

    /**
     * Page size comes from App.pageSize; the same value is sent as rpp and divides the current
     * list size when the next load-more page is computed.
     */
    private int pageSize = App.pageSize;
    /**
     * Page requested by refresh loads. Nothing in this class changes it, so a refresh always asks
     * for the first page.
     */
    private int currentPage = 1;

    /**
     * Y position where the current gesture started. A value of 0 means it has not been captured
     * yet, so ACTION_MOVE fills it in, and ACTION_UP resets it after starting a load-more.
     */
    private float touchStartY;

    /**
     * 是否上拉加载
     */
    private boolean isLoadingMore;

    /**
     * Set by onRefresh while a swipe refresh runs and cleared in finishLoading. It blocks
     * load-more and stops requestList from calling showList over the spinner.
     */
    private boolean isRefreshing;

    private int lastVisibleItem;

    /**
     * Index of the last item when a drag began with that item visible. The touch handler compares
     * it to getItemCount and sets it to -99 once used, so each load-more needs a new drag at the
     * list end.
     */
    private int pendingLoadPosition;

    private boolean pendingFlag;


    /**
     * 初始化view
     */
    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contractor_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_contractor_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new ContractorAdapter(this.getActivity());
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);


        // Load-more detection: the scroll listener records a drag that starts at the list end, and
        // this handler fires the request on ACTION_UP when the finger has moved up far enough.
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
                        // The span is positive when the finger moved up. With a screenHeight of
                        // 1920, diff is 384, so a swipe from y=1500 to y=1000 (span 500)
                        // qualifies, while one ending at y=1200 (span 300) does not.
                        float touchYSpan = touchStartY - event.getY();
                        int diff = App.screenHeight / 5;
                        if (touchYSpan > diff) { //如果上滑大于1/5个屏幕高度时
                            if (adapter.canRefresh()) {
                                // The swipe only counts when the drag began with the last item
                                // visible, as recorded by the scroll listener.
                                if (pendingLoadPosition + 1 == adapter.getItemCount()) {
                                    pendingLoadPosition = -99;
                                    touchStartY = 0;
                                    // The adapter must have a footer and no refresh or load-more
                                    // may be running, so at most one page request is in flight at
                                    // a time.
                                    if (!isLoadingMore && adapter.hasFooter() && !isRefreshing) {
                                        isLoadingMore = true;
                                        requestList(true, true);
                                    }
                                }

                            }
                        }
                        break;
                }

                // Returning false leaves the event to RecyclerView, so normal scrolling still
                // works.
                return false;
            }
        });


        //设置滑动监听事件
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //获取最后可见的item位置
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Records the position only when a drag starts while the last adapter item is on
                // screen.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && (lastVisibleItem + 1) == adapter.getItemCount()) {
                    pendingLoadPosition = lastVisibleItem;
                }

            }
        }));

        activity = (DepAndDesActivity) getActivity();

    }


    private void fetchList(boolean useCache) {
        requestList(false, useCache);
    }


    /**
     * 请求列表
     */
    private void requestList(final boolean isLoadmore, final boolean isFormCache) {
        RequestParams params = new RequestParams();
        // status is always 1. district and goodat_style are added only when the activity returns a
        // non-blank id, so a blank filter sends no filter.
        params.addBodyParameter("status", "1");
        String district = activity.getDistrictId();
        if (district != null && !district.trim().equals("")) {
            params.addBodyParameter("district", district);
        }

        String goodAtStyle = activity.getStyleId();
        if (goodAtStyle != null && !goodAtStyle.trim().equals("")) {
            params.addBodyParameter("goodat_style", goodAtStyle);
        }


        if (isLoadmore) {

            adapter.setRefreshing(true);
            if (adapter != null && adapter.getItems().size() > 0) {
                // The next page follows from how many items are already loaded: with 20 items and
                // a pageSize of 10, ceil(20/10)+1 gives page 3.
                params.addBodyParameter("page", "" + (Math.ceil(Float.valueOf(adapter.getItems().size())
                        / Float.valueOf(pageSize)) + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            // During a swipe refresh the spinner is already visible, so the activity's loading
            // view is not shown as well.
            if (!isRefreshing) {
                activity.showList();
            }
            params.addBodyParameter("page", "" + currentPage);

        }

        params.addBodyParameter("rpp", "" + pageSize);


        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/roledeployer/list", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException response, String errMsg) {
                // Clears the loading state before any toast, so a failed request never leaves a
                // spinner running.
                activity.hideList();
                finishLoading();

                // A null message, an unknown host or a timeout means the server was not reached,
                // so there is no error body to parse.
                if (errMsg == null || errMsg.contains("java.net.UnknownHostException")
                        || errMsg.contains("timed out")) {

                    new MessageToast(getActivity(),
                            getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);

                } else {

                    Gson gson = new Gson();
                    Type errorDataType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // Reads the server's JSON error body. If it does not parse, or gives a
                        // null ErrorData or error field, the catch shows the generic JSON error
                        // toast instead.
                        ErrorData errorData = gson.fromJson(response.getResult(), errorDataType);
                        new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(),
                                getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }


            }

            @Override
            public Object parseResponse(ResponseInfo<String> result) {
                // Stays null when parsing throws, which onResult treats as no data and only
                // finishes loading.
                ConstructionData constructionData = null;
                Type type = new TypeToken<ConstructionData>() {
                }.getType();
                try {
                    constructionData = DataUtil.fromJson(result.result, type);

                    // Only non-empty results are cached, stamped with SystemClock.elapsedRealtime,
                    // under the same key that loadCachedThenNetwork reads.
                    if (constructionData.getData() != null
                            && constructionData.getData().size() > 0) {
                        constructionData.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://api.example/apiv1/roledeployer/list",
                                constructionData, type);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    // 其他错误同样忽略，返回已解析的结果
                }

                return constructionData;

            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    ConstructionData constructionData = (ConstructionData) result;
                    ArrayList<ConstructionData> listData = ((ConstructionData) result).getData();

                    // With total_nums of 0 a refresh empties the list. An empty page while
                    // total_nums is above 0 means everything is loaded.
                    if (constructionData.getTotal_nums() > 0) {
                        if (listData.size() <= 0) {
                            new MessageToast(getActivity(),
                                    getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        } else {
                            // Load-more appends the page, while a refresh replaces the whole list
                            // with it.
                            if (isLoadmore) {
                                adapter.appendItems(listData);
                            } else {
                                adapter.getItems().clear();
                                adapter.addItems(listData);
                            }
                        }
                    } else if (!isLoadmore) {
                        adapter.getItems().clear();
                        adapter.notifyDataSetChanged();
                    }
                }

                // Runs for null and empty results too, so flags and spinners are reset after every
                // response.
                finishLoading();

            }
        });

    }

    /**
     * 先加载缓存后进行http访问
     */
    private void loadCachedThenNetwork() {
        activity.hideList();

        boolean isFormCache = false;

        ConstructionData constructionData = null;
        Type type = new TypeToken<ConstructionData>() {
        }.getType();
        // Reads back what parseResponse stored under the same key and type, that is, the last
        // non-empty list received.
        constructionData = (ConstructionData) App.userManager
                .getObject("https://api.example/apiv1/roledeployer/list", type);
        if (constructionData != null) {
            isFormCache = true;
        }

        if (isFormCache) {
            ArrayList<ConstructionData> listData = constructionData.getData();
            adapter.getItems().clear();
            adapter.addItems(listData);

            long timeTag = constructionData.getTimeTag();
            // A cached list whose time tag is within 12 hours is shown without a request. An older
            // one stays on screen while fetchList reloads it.
            if (!DateUtils.isOlderThanHours(timeTag, 12)) {
                activity.hideList();
            } else {
                fetchList(isFormCache);
            }

        } else {
            fetchList(isFormCache);
        }


    }


    /**
     * 加载完成
     */
    private void finishLoading() {
        // Resets every flag and spinner set by refresh and load-more, so the next gesture can
        // start a request.
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        adapter.setRefreshing(false);
        activity.hideList();
        isLoadingMore = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs only on the first call. Later calls reuse the cached view, adapter and
        // listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.contractor_fragment, null);
            initViews();
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }


        return rootView;
    }


    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // A refresh during load-more is refused and its spinner stopped at once, so two requests
        // never overlap. Otherwise the reload goes through the activity.
        if (!isLoadingMore) {
            isRefreshing = true;
            activity.retryLoad(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * 列表是否为空
     */
    public boolean isListEmpty() {
        if (adapter.getItems().size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * 刷新列表
     *
     */
    public void refreshList() {
        // Reloads the first page with the current filters and replaces the list on success.
        requestList(false, false);
    }
}
