/*
 * Shows one tab of paged search results. The tab type and optional keyword come from the fragment
 * arguments read in onCreate(). initViews() builds the list and adapter once per cached root view
 * and may start the first load. onRefresh() and onLoadMoreRequested() both call loadCases(), whose
 * callback replaces or appends rows and advances pageNum. An empty or unparseable response goes to
 * handleEmptyResult(), which may chain into loadRecommendations(). The isRefreshing flag set by
 * the caller decides in each callback whether rows are replaced or appended, and needReload, set
 * by setKeyword(), is cleared by either onResult() callback.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CaseResultAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.CaseResultBottomData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.FilterLinearLayout;
import com.mivara.deyijia.widget.SwipeRefreshLayoutVertical;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Search result list for one tab type. onRefresh() restarts from page 1, onLoadMoreRequested() appends the next page, and an
 * empty first page falls back to a placeholder row or, for type 1 with a keyword, to
 * recommendations.
 */
public class CaseResultFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private boolean isRefreshing = true;
    private View rootView;
    private View filterView;

    private FilterLinearLayout loadingView;
    private FilterLinearLayout errorView;
    private View emptyView;

    private SwipeRefreshLayoutVertical refreshLayout;
    private RecyclerView recyclerView;
    private CaseResultAdapter resultAdapter;

    private int type;
    /**
     * Set by setKeyword() and cleared in both onResult() callbacks; while it is true, initViews()
     * and loadData() start a refresh.
     */
    public boolean needReload;
    private List<CaseResultBottomData> resultList;
    /**
     * Chooses the community endpoint and its parameter names in loadCases(); it is set only from
     * the "search" argument.
     */
    private boolean isSearch;
    /**
     * Sent as the search term; it stays null for instances from newInstance() until setKeyword()
     * is called.
     */
    public String keyword;
    /**
     * Next page to request. It is 0 before the first onRefresh() and after an empty response, and at 0 onLoadMoreRequested()
     * requests nothing.
     */
    private int pageNum;


    private void initViews() {
        resultList = new ArrayList<>();
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        loadingView = rootView.findViewById(R.id.loading);
        errorView = rootView.findViewById(R.id.error);
        emptyView = rootView.findViewById(R.id.empty);
        filterView = rootView.findViewById(R.id.frame_filter_button);
        // The filter button reloads from page 1 with the current keyword and type.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        refreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        resultAdapter = new CaseResultAdapter(resultList, type,getActivity());
        recyclerView.setAdapter(resultAdapter);
        // Registers this fragment so that reaching the end of the list calls
        // onLoadMoreRequested().
        resultAdapter.setOnLoadMoreListener(this, recyclerView, 1);
        // Starts the first load for a search instance, or when setKeyword() ran before the view
        // existed and left needReload true.
        if (isSearch ||  (resultAdapter != null && needReload)) {
            onRefresh();
        }
    }

    /**
     * Builds a tab-only instance with no search flag and no keyword, so loadCases() uses the sh_*
     * parameters and sends no keyword until setKeyword() sets one.
     */
    public static CaseResultFragment newInstance(int type) {
        CaseResultFragment fragment = new CaseResultFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With search true, onCreate() also reads word as the keyword and loadCases() queries the
     * community endpoint; with search false the word argument is ignored.
     */
    public static CaseResultFragment newSearchInstance(int type, String word, boolean search) {
        CaseResultFragment fragment = new CaseResultFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("word", word);
        args.putBoolean("search", search);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches a recommendation list with a fixed type "3" in the body, independent of this tab's
     * type, and replaces all rows with a placeholder row followed by the recommendations.
     */
    private void loadRecommendations(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("type","3");
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.example/apiv1/new-search/youLike", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String content) {
                // On failure the spinner and loading view are cleared and load-more is marked
                // failed, while the error view is kept hidden.
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                resultAdapter.loadMoreFail();
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Returns null when parsing fails, and onResult() treats that like an empty list.
                ArrayList<CaseResultBottomData> list = null;
                try {
                    Type type = new TypeToken<CaseResultBottomData>() {
                    }.getType();
                    // Any exception while parsing or reading data.data, including a null parse
                    // result, is caught and leaves list null.
                    CaseResultBottomData data = DataUtil.fromJson(response.result, type);
                    list = data.data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            public void onResult(Object result) {
                needReload = false;

                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // Rows are cleared first because recommendations always replace the whole list.
                resultAdapter.getData().clear();
                refreshLayout.setRefreshing(false);

                // 猜你喜欢
                if (result != null) {
                    ArrayList<CaseResultBottomData> list = (ArrayList<CaseResultBottomData>) result;
                    if (list != null && list.size() > 0) {
                        for (CaseResultBottomData datum : list) {
                            // Each row is tagged with this tab's int type field (not the local
                            // Type in parseResponse) and marked as a recommendation.
                            datum.mType = type;
                            datum.isShowRecommend = true;
                        }
                        // The CaseResultBottomData(0) row goes at index 0 above the
                        // recommendations, so 5 recommendations give the adapter 6 rows.
                        list.add(0, new CaseResultBottomData(0));
                        resultAdapter.setNewData(list);
                        resultAdapter.loadMoreComplete();
                    } else {
                        List<CaseResultBottomData> listbottom = new ArrayList<>();
                        listbottom.add(new CaseResultBottomData(0));
                        resultAdapter.setNewData(listbottom);
                        resultAdapter.loadMoreEnd(false);
                    }
                } else {
                    List<CaseResultBottomData> listbottomdata = new ArrayList<>();
                    listbottomdata.add(new CaseResultBottomData(0));
                    resultAdapter.setNewData(listbottomdata);
                    resultAdapter.loadMoreEnd(false);
                }

            }
        });
    }

    /**
     * searchOn selects between two endpoints with different parameter names; both send pageNum,
     * which is 1 on a refresh and the next page on a load-more.
     */
    private void loadCases(final boolean searchOn) {

        RequestParams params = new RequestParams();
        if (searchOn) {
            params.addBodyParameter("community_name", keyword);
            params.addBodyParameter("page", pageNum + "");
        } else {
            params.addBodyParameter("sh_title", keyword);
            params.addBodyParameter("sh_type", type + "");
            params.addBodyParameter("sh_pg", pageNum + "");
        }
        String url = searchOn ? "https://api.example/apiv1/new-search/communityCase" : "https://api.example/apiv1/new-search/alGdSj";

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String content) {
                // The error view appears only for a failed refresh while resultAdapter.getItemCount() is 0. A
                // failed load-more keeps the rows already shown.
                if (isRefreshing && resultAdapter.getItemCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                resultAdapter.loadMoreFail();//加载失败或网络异常
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Yields null when data is missing, empty or the literal "[]", and onResult() then
                // routes to handleEmptyResult().
                CaseResultBottomData result = null;
                String json = response.result;
                Gson parser = new Gson();
                try {
                    JSONObject object = new JSONObject(json);
                    String data = JsonUtils.getStringOrEmpty(object, "data");
                    if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                        // The data string is parsed again as a CaseResultBottomData wrapper whose
                        // own data field carries the rows.
                        result = parser.fromJson(data,CaseResultBottomData.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onResult(Object result) {
                needReload = false;

                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);

                if (result != null) {
                    ArrayList<CaseResultBottomData> list = ((CaseResultBottomData)result).data;
                    if (list != null && list.size() > 0) {
                        for (CaseResultBottomData datum : list) {
                            datum.mType = type;
                        }
                        // isRefreshing was set by whichever of onRefresh() or
                        // onLoadMoreRequested() started this request.
                        if (isRefreshing) {
                            resultAdapter.getData().clear();
                            resultAdapter.setNewData(list);
                        } else {
                            resultAdapter.addData(list);
                        }
                        resultAdapter.loadMoreComplete();
                        // Example: onRefresh() sets pageNum to 1, page 1 returns items, and pageNum
                        // becomes 2, so the next onLoadMoreRequested() asks for page 2.
                        pageNum++;
                    } else {
                        // 设置空列表数据
                        handleEmptyResult();
                    }
                } else {
                    handleEmptyResult();
                }
            }
        });

    }

    /**
     * Called when a response has no rows. A refresh of type 1 with a keyword hands off to
     * loadRecommendations(). Any other refresh shows a single placeholder row and turns load-more
     * off, and an empty load-more just ends paging.
     */
    private void handleEmptyResult() {
        if (isRefreshing) {
            if (!TextUtils.isEmpty(keyword) && 1 == type) {
                loadRecommendations();
            } else {
                resultAdapter.getData().clear();
                List<CaseResultBottomData> list = new ArrayList<>();
                list.add(new CaseResultBottomData(0));
                resultAdapter.setNewData(list);
                resultAdapter.setEnableLoadMore(false);
            }
        } else {
            resultAdapter.loadMoreEnd(false);
        }

        // Resetting to 0 makes later onLoadMoreRequested() calls end at once until onRefresh()
        // sets it back to 1.
        pageNum = 0;
        // 中间列表为空时的提示
        resultAdapter.setEmptyInfo(keyword, 1 == type);
    }

    @Override
    public void onLoadMoreRequested() {
        // Marks the coming callback as an append, so onResult() adds rows instead of replacing
        // them.
        isRefreshing = false;
        // Swipe refresh is disabled while the request is issued; loadCases() returns before its
        // response, so it is enabled again right after.
        refreshLayout.setEnabled(false);
        if (pageNum > 0) {
            // 上拉加载更多
            loadCases(isSearch);
        } else if(pageNum == 0){
            // pageNum is 0 after an empty response, so there is nothing more to request.
            resultAdapter.loadMoreEnd(false);
        }
        refreshLayout.setEnabled(true);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Reloads only when a keyword change is pending and the view, and with it the adapter, has
        // been built.
        if (resultAdapter != null && needReload) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type"); // 1案例 2工地 3商家
            isSearch = bundle.getBoolean("search");
            // The word argument is read only for search instances.
            if (isSearch) {
                keyword = bundle.getString("word");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and its adapter are built once and reused whenever the view is requested
        // again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_case_resuit_bottom, null);
            initViews();
        }
        return rootView;
    }
    /**
     * Empties the shown rows without touching pageNum, needReload or keyword.
     */
    public void clearResults(){
        if(resultAdapter != null) {
            resultAdapter.getData().clear();
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Example: after two loaded pages pageNum is 3; a refresh sets it to 1, and page 1 then
        // replaces all rows.
        isRefreshing = true;
        pageNum = 1;
        loadCases(isSearch);
    }

    /**
     * Records the keyword and flags a reload. Only type 1 refreshes at once, which needs its views
     * already built because the response callbacks use them. Other types refresh later through
     * loadData() or initViews() while needReload stays true.
     */
    public void setKeyword(String value) {
        keyword = value;
        needReload = true;
        if (1 == type) {
            onRefresh();
        }
    }
}
