/*
 * Shows the user's saved cases as a paged list grouped under year headers, fetched by POST to the
 * caseFav endpoint with the user id, role id and page number. onRefresh resets to page 1 and
 * replaces the list, while onLoadMoreRequested appends the next page. Both go through
 * loadCollectCases, and the shared fields page and isRefreshing tell its callback which of the two
 * it is answering. flattenCases turns each nested response into adapter rows. showEmptyOrLoadMore
 * handles a page with no rows by showing the empty view or ending the footer. A delete button on a
 * row posts to the fav endpoint and removes that row when the reply code is "200".
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.MyCollectCaseAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.MyCollectCaseData;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyCollectCaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Next page to request: 1 after a refresh, raised by one after each page that has rows, and 0
     * once a page comes back empty, which stops further requests.
     */
    private int page;
    /**
     * True while the pending request came from onRefresh, so its rows replace the list; false for
     * load-more requests, whose rows are appended.
     */
    private boolean isRefreshing;
    /**
     * Set by the first successful response; loadData only starts a refresh while this is still
     * false.
     */
    private boolean isLoaded;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MyCollectCaseAdapter caseAdapter;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private View loadingView, errorView, emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_my_comment, null);
        initView();
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.top_title).setVisibility(View.GONE);
        refreshLayout = rootView.findViewById(R.id.swipe);
        recyclerView = rootView.findViewById(R.id.case_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // Puts the refresh spinner's resting point at twice the title bar height; the left shift
        // doubles the pixel offset.
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no rows; they arrive through setNewData or addData in the request callback.
        caseAdapter = new MyCollectCaseAdapter(null);
        recyclerView.setAdapter(caseAdapter);
        loadingView = rootView.findViewById(R.id.loading_layout);
        errorView = rootView.findViewById(R.id.error);
        emptyView = rootView.findViewById(R.id.empty);
        rootView.findViewById(R.id.bt_retry).setOnClickListener(this);
        caseAdapter.setOnLoadMoreListener(this, recyclerView, 1);
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                if (view.getId() == R.id.bt_delete) {
                    // The tapped row's case_id goes to the server, and its adapter position is
                    // kept so the same row can be removed once the server confirms.
                    deleteCollect(caseAdapter.getItem(position).case_id, position);
                }
            }
        });
        // Requests the first page as soon as the views exist.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        page = 1;
        loadCollectCases();
    }

    private void loadCollectCases() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("page", page + "");
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.example/apiv1/new-search/caseFav", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String message) {
                // The error view is shown only for a refresh that has nothing to fall back on;
                // when rows are already listed they stay visible and only the footer is marked
                // failed.
                if (isRefreshing && caseAdapter.getItemCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                caseAdapter.loadMoreFail();
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                String result = response.result;
                com.google.gson.Gson parser = new com.google.gson.Gson();
                MyCollectCaseData caseData = null;
                try {
                    // The "data" value is read as a string of JSON and mapped onto
                    // MyCollectCaseData by Gson; a body that is not JSON is logged and yields
                    // null.
                    JSONObject jsonObject = new JSONObject(result);
                    String dataStr = JsonUtils.getStringOrEmpty(jsonObject, "data");
                    // An empty "data" or a literal "[]" is not parsed. caseData stays null, and
                    // onResult() treats that like an empty page.
                    if (!TextUtils.isEmpty(dataStr) && !"[]".equals(dataStr)) {
                        caseData = parser.fromJson(dataStr, MyCollectCaseData.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return caseData;
            }

            @Override
            public void onResult(Object result) {
                isLoaded = true;
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (result != null) {
                    MyCollectCaseData data = (MyCollectCaseData) result;
                    // A response whose data list is missing or empty counts as the end of the
                    // list, the same as a null result.
                    if (data.data != null && data.data.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        if (isRefreshing) {
                            // Old rows must be cleared before setNewData, or a refresh would stack new
                            // rows on top of stale ones.
                            caseAdapter.getData().clear();
                            caseAdapter.setNewData(flattenCases(data.data));
                        } else {
                            caseAdapter.addData(flattenCases(data.data));
                        }
                        caseAdapter.loadMoreComplete();
                        // Only a page with rows advances the counter; a failure leaves it
                        // unchanged, so the next load-more asks for the same page again.
                        page++;
                    } else {
                        showEmptyOrLoadMore();
                    }
                } else {
                    showEmptyOrLoadMore();
                }
            }
        });
    }

    // Turns the year/month groups into a flat list: a year header followed by its cases
    public List<MyCollectCaseData> flattenCases(List<MyCollectCaseData> source) {
        // Source entries are year groups, each holding groups of cases. For example, a year with
        // groups of two cases and one case yields a year header followed by three case rows, with
        // show_month set on the first and third.
        List<MyCollectCaseData> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            MyCollectCaseData _case = source.get(i);
            List<MyCollectCaseData> cases = _case.data;
            // A year group with no sub-groups adds nothing, not even a header.
            if (cases == null || cases.size() <= 0) continue;
            // The header is a new object carrying only the year and TYPE_TOP; it is added even
            // when every sub-group below it turns out empty.
            result.add(new MyCollectCaseData(_case.year, MyCollectCaseAdapter.TYPE_TOP));
            for (int j = 0; j < cases.size(); j++) {
                List<MyCollectCaseData> dateDatas = cases.get(j).data;
                if (dateDatas != null && dateDatas.size() > 0) {
                    for (int k = 0; k < dateDatas.size(); k++) {
                        MyCollectCaseData caseData = dateDatas.get(k);
                        // Only the first case of each group gets show_month, so the month label
                        // appears once per group; the case objects from the response are changed
                        // in place.
                        if (k == 0) {
                            caseData.show_month = true;
                        }
                        caseData.mType = MyCollectCaseAdapter.TYPE_ITEM;
                        result.add(caseData);
                    }
                }
            }
        }
        return result;
    }

    private void showEmptyOrLoadMore() {
        // On a refresh an empty result means there are no saved cases, so the old rows are cleared
        // and the empty view is shown; on load-more it only marks the footer as at the end.
        if (isRefreshing) {
            caseAdapter.getData().clear();
            caseAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            caseAdapter.loadMoreEnd(false);
        }
        // Page 0 marks that no more pages are expected. onLoadMoreRequested() then only updates the footer instead
        // of requesting again.
        page = 0;
    }

    @Override
    public void onLoadMoreRequested() {
        isRefreshing = false;
        // Swipe-to-refresh is off only while the request is sent; loadCollectCases just starts an
        // asynchronous call, so it is turned back on right away.
        refreshLayout.setEnabled(false);
        if (page > 0) {
            loadCollectCases();
        } else if (page == 0) {
            // Page 0 means the previous page came back empty, so the footer is ended without a
            // network call.
            caseAdapter.loadMoreEnd(false);
        }
        refreshLayout.setEnabled(true);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // caseAdapter is null until initView has built the list, and initView does its own first
        // refresh; this only retries while no response has succeeded yet.
        if (caseAdapter != null && !isLoaded) {
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_retry) {
            // Retry reuses the full refresh path; the error view stays up until a response hides
            // it.
            onRefresh();
        }
    }

    private void deleteCollect(final String id, final int position) {
        // The loading view stays visible until the delete request succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("typeid", "1");
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.example/apiv1/new-search/fav", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String message) {
                loadingView.setVisibility(View.GONE);
                new MessageToast(getActivity(), message, Toast.LENGTH_LONG);
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                String result = response.result;
                com.google.gson.Gson parser = new com.google.gson.Gson();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = JsonUtils.getStringOrEmpty(jsonObject, "code");
                    // Returns "200" on success and otherwise the server's "msg" text, so onResult
                    // tells them apart by comparing with "200"; a body that is not JSON gives
                    // null, and then onResult only hides the loading view.
                    if ("200".equals(code)) {
                        return code;
                    } else {
                        return JsonUtils.getStringOrEmpty(jsonObject, "msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResult(Object result) {
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    String code = (String) result;
                    if ("200".equals(code)) {
                        // Removes the row at the position captured when the button was tapped.
                        caseAdapter.getData().remove(position);
                        caseAdapter.notifyDataSetChanged();
                    } else {
                        new MessageToast(getActivity(), code, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }
}
