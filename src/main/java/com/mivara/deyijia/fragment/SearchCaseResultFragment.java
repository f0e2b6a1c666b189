/*
 * Shows search results for one result type, chosen by the "position" argument, in a paged list
 * with pull-to-refresh and load-more. onRefresh() restarts at page 1, and loadPage() posts either
 * the keyword or the current user to a type-specific endpoint, then replaces or appends the
 * adapter's data depending on refreshing. An empty or unreadable page goes to resetList(). For a
 * refresh, that shows the empty view, a recommendation list from loadRecommendations(), or a list
 * holding one MerchantShopDatas(2) entry, and it sets pageIndex to 0 so load-more stops. The
 * loaded flag keeps loadData() and initViews() from starting another search once one has run or a
 * keyword was set.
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
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.adapter.MerchantShopAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.MerchantShopDatas;
import com.mivara.deyijia.data.PhotoViewData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.FilterLinearLayout;
import com.mivara.deyijia.widget.SwipeRefreshLayoutVertical;
import com.mivara.deyijia.widget.database.PhotoViewCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

public class SearchCaseResultFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private MerchantShopAdapter adapter;
    private FilterLinearLayout errorView;
    private FilterLinearLayout loadingView;
    private View emptyView;
    private View retryButton;
    private SwipeRefreshLayoutVertical refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Taken from the arguments in onCreate() and sent with every page request; for searchType 3 it
     * is also stored with each cached photo.
     */
    private String roleId;
    private String uid;
    private View rootView;
    /**
     * True for a reload from page 1 and false for load-more, which decides whether results replace
     * or extend the list; it starts true, so the first load counts as a refresh.
     */
    private boolean refreshing = true;
    /**
     * Next page to request: 1 after onRefresh(), increased after each accepted page, and 0 once
     * resetList() has ended the list.
     */
    private int pageIndex;
    /**
     * Picks the endpoint and parameters in loadPage(): 0 and 1 each have their own, and any other
     * value uses the third; 3 also sets mType 1 and fills PhotoViewCache.
     */
    private int searchType;
    private boolean loading;
    /**
     * Set once a keyword is given or a page arrives; while it is set, loadData() and initViews()
     * do not start a refresh.
     */
    public boolean loaded;
    public String keyword;

    /**
     * type is stored under "position" and read back as searchType in onCreate().
     */
    public static SearchCaseResultFragment newInstance(int type, String roleId, String uid) {
        SearchCaseResultFragment fragment = new SearchCaseResultFragment();
        Bundle args = new Bundle();
        args.putInt("position", type);
        args.putString("roleid", roleId);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 重新加载
     */
    @Override
    public void onRefresh() {
        // refreshing is set before loadPage() so the result replaces the list instead of extending
        // it.
        refreshing = true;
        pageIndex = 1;
        loadPage();
    }

    public void setKeyword(String key) {
        // loaded is set first so the lazy-load paths do not send a second request for the same
        // keyword.
        loaded = true;
        this.keyword = key;
        onRefresh();
    }

    @Override
    public void onLoadMoreRequested() {
        // refreshing is cleared so the result is appended; the swipe layout is disabled during the
        // call and enabled again before returning.
        refreshing = false;
        refreshLayout.setEnabled(false);
        // A positive pageIndex requests that page; 0, set by resetList(), tells the adapter there
        // is nothing more to load.
        if (pageIndex > 0) {
            loadPage();
        } else if (pageIndex == 0) {
            adapter.loadMoreEnd(false);
        }
        refreshLayout.setEnabled(true);
    }
    @Override
    protected void loadData() {
        // Starts the first search only when the views exist and nothing has loaded yet.
        super.loadData();
        if (adapter != null && !loaded) {
            onRefresh();
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayoutVertical) rootView.findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        loadingView = (FilterLinearLayout) rootView.findViewById(R.id.loading);
        errorView = (FilterLinearLayout) rootView.findViewById(R.id.error);
        emptyView = rootView.findViewById(R.id.empty);
        retryButton = rootView.findViewById(R.id.button_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        // The adapter starts with null data and is given searchType.
        adapter = new MerchantShopAdapter(null, getActivity(), searchType);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView, 1);
        // Starts the first search as soon as the views exist, unless setKeyword() has already run.
        if (adapter != null && !loaded) {
            onRefresh();
        }
    }

    private void resetList() {
        // On a refresh with a keyword, searchType 0 falls back to recommendations, and other types
        // show one MerchantShopDatas(2) entry with load-more off; an empty keyword shows
        // emptyView. During load-more the adapter is only told that the list has ended.
        if (refreshing) {
            if (!TextUtils.isEmpty(keyword)) {
                if (searchType == 0) {
                    loadRecommendations();
                } else {
                    List<MerchantShopDatas> list = new ArrayList<>();
                    list.add(new MerchantShopDatas(2));
                    adapter.getData().clear();
                    adapter.setNewData(list);
                    adapter.setEnableLoadMore(false);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.loadMoreEnd(false);
        }
        // A pageIndex of 0 marks the list as finished, because onLoadMoreRequested() only requests another page
        // while pageIndex is positive.
        pageIndex = 0;
        // The keyword, and whether this is type 0, are passed to the adapter after every reset.
        adapter.setKeyword(keyword, searchType == 0);
    }

    private void loadRecommendations() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "3");
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://home.example/apiv1/new-search/youLike", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        errorView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadingView.setVisibility(View.GONE);
                        adapter.loadMoreFail();
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {

                        Type type = new TypeToken<MerchantShopDatas>() {
                        }.getType();
                        ArrayList<MerchantShopDatas> merchantShopDatas = null;
                        try {
                            // The whole body is parsed and its data list taken; any exception,
                            // including one from a null parse result, is caught and null is
                            // returned.
                            merchantShopDatas = ((MerchantShopDatas) DataUtil.fromJson(httpResponse.result, type)).data;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return merchantShopDatas;
                    }

                    @Override
                    public void onResult(Object o) {
                        // loaded is reset so a later loadData() call runs the search again.
                        loaded = false;
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // The existing rows are cleared before any branch sets new data.
                        adapter.getData().clear();

                        if (o != null) {
                            List<MerchantShopDatas> items = (ArrayList<MerchantShopDatas>) o;
                            if (items != null && items.size() > 0) {
                                // Each recommended item is flagged isShowRecommend, and a
                                // MerchantShopDatas(2) entry is inserted at index 0 ahead of them.
                                for (MerchantShopDatas data : (ArrayList<MerchantShopDatas>) o) {
                                    data.mType = (searchType == 3) ? 1 : 0;
                                    data.isCase = searchType == 0;
                                    data.isShowRecommend = true;
                                }
                                ((ArrayList<MerchantShopDatas>) o).add(0, new MerchantShopDatas(2));
                                adapter.setNewData((ArrayList<MerchantShopDatas>) o);

                                adapter.loadMoreComplete();
                            } else {
                                // With no recommendations the list holds only the
                                // MerchantShopDatas(2) entry, and load-more is ended.
                                List<MerchantShopDatas> merchantShopDatas = new ArrayList<>();
                                merchantShopDatas.add(new MerchantShopDatas(2));
                                adapter.setNewData(merchantShopDatas);
                                adapter.loadMoreEnd(false);
                            }
                        } else {
                            List<MerchantShopDatas> merchantShopDatas = new ArrayList<>();
                            merchantShopDatas.add(new MerchantShopDatas(2));
                            adapter.setNewData(merchantShopDatas);
                            adapter.loadMoreEnd(false);
                        }
                    }
                });
    }

    /**
     * 加载数据
     */
    private void loadPage() {
        RequestParams params = new RequestParams();
        // searchType 0 and 1 send the keyword as "title"; any other type sends the current user's
        // uid and roleid instead.
        String url = searchType == 0 ? "https://home.example/apiv1/new-search/newAlbumCase" :
                (searchType == 1 ? "https://home.example/apiv1/new-search/selGongDi"
                        : "https://home.example/apiv1/new-search/albumsPic");
        params.addBodyParameter("roleid", roleId);
        params.addBodyParameter("uid", uid);
        if (searchType == 0 || searchType == 1) {
            params.addBodyParameter("title", keyword);
        } else {
            params.addBodyParameter("user_uid", App.userManager.getUid());
            params.addBodyParameter("user_roleid", App.userManager.getRoleId());
        }
        // Sends the page held in pageIndex; only the success path in onResult() advances it.
        params.addBodyParameter("page", pageIndex + "");

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure marks load-more as failed and hides the loading and empty views.
                        adapter.loadMoreFail();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // errorView is shown only for a failed refresh while adapter.getItemCount() is 0. A
                        // failed later page keeps the current list visible.
                        if (refreshing && adapter.getItemCount() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {

                        Gson parser = new Gson();
                        MerchantShopDatas merchantShopDatas = null;
                        String content = httpResponse.result;
                        try {
                            // Only the "data" field is parsed into MerchantShopDatas; a malformed
                            // body is caught as JSONException and gives null.
                            JSONObject jsonObject = new JSONObject(content);
                            String jsonString = JsonUtils.getStringOrEmpty(jsonObject, "data");
                            // A "data" value of exactly "[]" leaves the result null, and onResult() then
                            // calls resetList() as it does for an empty list.
                            if (!"[]".equals(jsonString)) {
                                merchantShopDatas = parser.fromJson(jsonString, MerchantShopDatas.class);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return merchantShopDatas;
                    }

                    @Override
                    public void onResult(Object o) {
                        errorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // loaded is set on every result, including one that ends in resetList().
                        loaded = true;
                        if (o != null) {
                            MerchantShopDatas merchantShopDatas = (MerchantShopDatas) o;
                            ((MerchantMainDetailActivity) getActivity()).updateCount(searchType, "" + merchantShopDatas.total_nums);
                            ArrayList<MerchantShopDatas> merchantShopData = merchantShopDatas.getData();
                            if (merchantShopData != null && merchantShopData.size() != 0) {
                                emptyView.setVisibility(View.GONE);
                                // If every item of the page is already in the adapter, the page is
                                // skipped but pageIndex still advances, so the next load-more asks
                                // for the following page; loadMoreComplete() is not called on this
                                // path.
                                if (adapter.getData().containsAll(merchantShopData)) {
                                    pageIndex++;
                                    return;
                                }
                                // A refresh clears PhotoViewCache before the type-3 items of the
                                // new page are added to it.
                                if (refreshing) {
                                    PhotoViewCache.getInstance().clearAll();
                                }
                                for (int i = 0; i < merchantShopData.size(); i++) {
                                    MerchantShopDatas data = merchantShopData.get(i);
                                    // Type-3 items get mType 1 and the rest 0; isCase is true only
                                    // for type 0.
                                    data.mType = (searchType == 3) ? 1 : 0;
                                    data.isCase = searchType == 0;
                                    if (searchType == 3) {
                                        PhotoViewCache.getInstance().add(new PhotoViewData(data.id, data.mCover, data.is_fav, uid, roleId));
                                    }
                                }
                                // A refresh replaces the rows; load-more appends them.
                                if (refreshing) {
                                    adapter.getData().clear();
                                    adapter.setNewData(merchantShopData);
                                } else {
                                    adapter.addData(merchantShopData);
                                }
                                // Moves on to the next page; for example, after the first page
                                // pageIndex goes from 1 to 2.
                                pageIndex++;
                                adapter.loadMoreComplete();
                            } else {
                                resetList();
                            }
                        } else {
                            resetList();
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the type and identity arguments; without arguments, searchType stays 0 and roleId
        // and uid stay null.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            searchType = args.getInt("position");
            roleId = args.getString("roleid");
            uid = args.getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are built once and reused when onCreateView() runs again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_case_resuit_bottom, null);
            initViews();
        }
        return rootView;
    }
}
