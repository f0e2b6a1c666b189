/*
 * Shows one page of hot cases for a given type and status, loading them in numbered pages through
 * POST requests. A pull, a reload tap and a filter update from the parent all go through
 * onRefresh, which restarts at page 1 and replaces the list. Reaching the end of the list calls
 * onLoadMoreRequested, which appends the next page. The page counter, the refreshing flag and
 * requestSeq are shared between these entry points and the request callbacks. The callbacks use
 * them to decide whether to replace or append and whether a reply is still current.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.HotCaseAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.HomeCaseData;
import com.mivara.deyijia.widget.SwipeRefreshLayoutVertical;
import com.mivara.deyijia.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 热门案例列表Fragment
 */
public class HotCaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    private View rootView;
    private SwipeRefreshLayoutVertical refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private HotCaseAdapter adapter;
    private View loadingView;
    private View errorView;
    private View emptyView;
    /**
     * Next page to request. It rises by one after each non-empty reply, and showEmpty sets it to 0
     * to mark the end of the data.
     */
    private int page = 1;
    private boolean hasMore = true;
    /**
     * True for requests from onRefresh, false for load-more. onResult replaces the list when it is
     * true and appends when it is false; onFailure and showEmpty check it too.
     */
    boolean refreshing;
    /**
     * Goes up by one on each refresh. A response whose request began before the latest refresh is
     * ignored.
     */
    private int requestSeq;
    /**
     * type and status come from the arguments; status is stored under the "mPosition" key.
     */
    private int type;
    private int status;
    /**
     * Set on any response that reaches onResult, even an empty one. The parent clears it on a filter
     * change so this page reloads when its tab is selected.
     */
    public boolean loaded;

    private void loadCases() {
        // Captured when the request is sent. Only onRefresh raises requestSeq, so a load-more
        // still in flight when a refresh starts is dropped as well.
        final int seq = requestSeq;
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("page", page + "");
        requestParams.addBodyParameter("status", status + "");
        // For type 0, datStyle goes under dat_style and style under style; for other types the two
        // are swapped.
        if (type == 0) {
            requestParams.addBodyParameter("dat_style", datStyle);
            requestParams.addBodyParameter("style", style);
        } else {
            requestParams.addBodyParameter("dat_style", style);
            requestParams.addBodyParameter("style", datStyle);
        }
        requestParams.addBodyParameter("area_size", areaSize);
        requestParams.addBodyParameter("cost_fee", costFee);
        // The first filter id is sent as case_type for type 1, as decoration_type for type 2, and
        // not at all for other types.
        if (type == 1) {
            requestParams.addBodyParameter("case_type", filterType);
        } else if (type == 2) {
            requestParams.addBodyParameter("decoration_type", filterType);
        }
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                type == 0 ? "https://app.example/apiv1/new-search/newCase"
                        : "https://app.example/apiv1/new-search/listCase",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException response, String content) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Ends the load-more footer and stops the spinner, whichever kind of
                        // request failed.
                        adapter.loadMoreFail();
                        loadingView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // The error view appears only during a refresh and only when adapter.getItemCount()
                        // is 0; a failed load-more leaves it hidden.
                        if (refreshing && adapter.getItemCount() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        String response = httpResponse.result;
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        HomeCaseData caseData = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String str = JsonUtils.getStringOrEmpty(jsonObject, "data");
                            // A "[]" data value, like a JSON parse error, yields null, and onResult then
                            // calls showEmpty.
                            if (!"[]".equals(str))
                                caseData = gson.fromJson(str.toString(), HomeCaseData.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return caseData;
                    }

                    @Override
                    public void onResult(Object o) {
                        if (seq != requestSeq) {
                            return;
                        }
                        loaded = true;
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        if (o != null) {
                            HomeCaseData result = (HomeCaseData) o;
                            List list = result.data;
                            // Paging example: a refresh sends page 1 and on success replaces the
                            // list and sets page to 2. Each further non-empty load-more appends
                            // and adds one. An empty reply calls showEmpty, which sets page to 0.
                            if (list != null && list.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                if (refreshing) {
                                    adapter.getData().clear();
                                    adapter.setNewData(list);
                                } else {
                                    adapter.addData(list);
                                }
                                adapter.loadMoreComplete();
                                page++;
                            } else {
                                showEmpty();
                            }
                        } else {
                            showEmpty();
                        }
                    }
                });
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayoutVertical) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.loading);
        errorView = rootView.findViewById(R.id.error);
        emptyView = rootView.findViewById(R.id.empty_case);
        rootView.findViewById(R.id.reload).setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data. loadingView stays visible until the first reply or
        // failure hides it.
        adapter = new HotCaseAdapter(null, getActivity(), type, true, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView, 1);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1,
                R.color.orange2);
        refreshLayout.setProgressViewEndTarget(true,
                getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        refreshLayout.setOnRefreshListener(this);
        loadingView.setVisibility(View.VISIBLE);
    }

    public static HotCaseListFragment newInstance(int type, int status) {
        HotCaseListFragment fragment = new HotCaseListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("mPosition", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Makes the reply be appended rather than replace the list, and a failure will not show
        // the error view.
        refreshing = false;
        // Pull-to-refresh is disabled only for the length of this call.
        refreshLayout.setEnabled(false);
        // page 0 means showEmpty has run, so no request goes out and only adapter.loadMoreEnd(true) is
        // called.
        if (page > 0) {
            loadCases();
        } else if (page == 0) {
            adapter.loadMoreEnd(true);
        }
        refreshLayout.setEnabled(true);
    }

    private void showEmpty() {
        // On a refresh the list is cleared and the empty view shown. On load-more the items
        // already shown stay, and only the footer ends.
        if (refreshing) {
            adapter.getData().clear();
            adapter.setNewData(null);
            adapter.loadMoreEnd(false);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.loadMoreEnd(false);
        }
        // Page 0 stops further requests in onLoadMoreRequested until the next onRefresh sets it
        // back to 1.
        page = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built once here and reused by onCreateView.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_hot_case_bottom, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            status = bundle.getInt("mPosition");
        }
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view only if onCreate did not. A reused view is removed from its old parent
        // first, since a view may have only one parent.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_hot_case_bottom, null);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 返回顶部
     */
    public void scrollToTop() {
        if (recyclerView != null && layoutManager != null) {
            // Offset is the top of the first attached child, or 0 for an empty list. It is
            // negative only when that child is partly scrolled above the top edge, and only then
            // does the list scroll to item 0.
            int offset = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
            if (offset < 0) {
                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        // Raising requestSeq makes the callbacks ignore every reply to earlier requests.
        requestSeq++;
        page = 1;
        // Load-more is turned off while page 1 is fetched.
        adapter.setEnableLoadMore(false);
        loadCases();
    }

    private String filterType = "0";
    private String style = "0";
    private String datStyle = "0";
    private String areaSize = "0";
    private String costFee = "0";

    /**
     * The parameter named type is the first filter id and is stored in filterType, not in the
     * fragment's type field. Every call reloads from page 1.
     */
    public void updateFilter(String type, String style, String datStyle, String areaSize, String costFee) {
        filterType = type;
        this.style = style;
        this.datStyle = datStyle;
        this.areaSize = areaSize;
        this.costFee = costFee;
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload) {
            // The reload button in the error view retries as a refresh.
            onRefresh();
        }
    }

}
