package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.o0;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.b.a.c_2;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CaseResultAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.CaseResultBottomData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.FilterLinearLayout;
import com.mivara.deyijia.widget.SwipeRefreshLayoutVertical;

import d.c.a.b0.a_2;
import d.c.a.f_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search result list for one tab type. V() restarts from page 1, E() appends the next page, and an
 * empty first page falls back to a placeholder row or, for type 1 with a keyword, to
 * recommendations.
 */
public class CaseResultFragment extends BaseFragment implements SwipeRefreshLayout.j_2, c_2.e_2 {
    /**
     * Starts true so that the first response replaces the list rather than appending to it.
     */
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
    public boolean needReload;
    private List<CaseResultBottomData> resultList;
    private boolean isSearch;
    public String keyword;
    /**
     * Next page to request. It is 0 before the first V() and after an empty response, and at 0 E()
     * requests nothing.
     */
    private int pageNum;


    /**
     * resultList must exist before the adapter is built, because the adapter is given that list.
     */
    private void initViews() {
        resultList = new ArrayList<>();
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        loadingView = rootView.findViewById(R.id.loading);
        errorView = rootView.findViewById(R.id.error);
        emptyView = rootView.findViewById(R.id.empty);
        filterView = rootView.findViewById(R.id.frame_filter_button);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V();
            }
        });

        refreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(s());
        recyclerView.setLayoutManager(layoutManager);
        resultAdapter = new CaseResultAdapter(resultList, type,s());
        recyclerView.setAdapter(resultAdapter);
        resultAdapter.J1(this, recyclerView, 1);
        // A keyword set before the views existed leaves needReload true, so the load it asked for
        // runs here.
        if (isSearch ||  (resultAdapter != null && needReload)) {
            V();
        }
    }

    public static CaseResultFragment newInstance(int type) {
        CaseResultFragment fragment = new CaseResultFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.d2(args);
        return fragment;
    }

    public static CaseResultFragment newSearchInstance(int type, String word, boolean search) {
        CaseResultFragment fragment = new CaseResultFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("word", word);
        args.putBoolean("search", search);
        fragment.d2(args);
        return fragment;
    }

    /**
     * Shown when a type 1 keyword search finds nothing on its first page. Row 0 is always a
     * CaseResultBottomData(0), followed by recommendations when any come back.
     */
    private void loadRecommendations(){
        d.e.a.i.c_2 params = new d.e.a.i.c_2();
        params.h("type","3");
        BaseApplication.httpUtils.I(s(), d.e.a.i.h.b_2.a_2.POST, "https://api.example/apiv1/new-search/youLike", params, new d.e.a.i.g.d_2<String>() {
            @Override
            public void e(d.e.a.h.c_2 httpResponse, String content) {
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                resultAdapter.Z0();
            }

            @Override
            public Object i(d.e.a.i.d_2<String> response) {
                // Returns null when parsing fails, and j() treats that like an empty list.
                ArrayList<CaseResultBottomData> list = null;
                try {
                    Type type = new a_2<CaseResultBottomData>() {
                    }.h();
                    CaseResultBottomData data = DataUtil.fromJson(response.b, type);
                    list = data.data;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            public void j(Object result) {
                // Clears needReload so loadData() does not start the same query again.
                needReload = false;

                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                resultAdapter.u0().clear();
                refreshLayout.setRefreshing(false);

                // 猜你喜欢
                if (result != null) {
                    ArrayList<CaseResultBottomData> list = (ArrayList<CaseResultBottomData>) result;
                    if (list != null && list.size() > 0) {
                        for (CaseResultBottomData datum : list) {
                            datum.mType = type;
                            datum.isShowRecommend = true;
                        }
                        // Puts the CaseResultBottomData(0) row ahead of the recommendations. When
                        // there are none, that row is shown alone.
                        list.add(0, new CaseResultBottomData(0));
                        resultAdapter.F1(list);
                        resultAdapter.W0();
                    } else {
                        List<CaseResultBottomData> listbottom = new ArrayList<>();
                        listbottom.add(new CaseResultBottomData(0));
                        resultAdapter.F1(listbottom);
                        resultAdapter.Y0(false);
                    }
                } else {
                    List<CaseResultBottomData> listbottomdata = new ArrayList<>();
                    listbottomdata.add(new CaseResultBottomData(0));
                    resultAdapter.F1(listbottomdata);
                    resultAdapter.Y0(false);
                }

            }
        });
    }

    /**
     * Loads page pageNum. searchOn picks the communityCase endpoint with community_name and page,
     * otherwise alGdSj with sh_title, sh_type and sh_pg. A refresh replaces the rows and a
     * load-more appends them.
     */
    private void loadCases(final boolean searchOn) {

        d.e.a.i.c_2 params = new d.e.a.i.c_2();
        if (searchOn) {
            params.h("community_name", keyword);
            params.h("page", pageNum + "");
        } else {
            params.h("sh_title", keyword);
            params.h("sh_type", type + "");
            params.h("sh_pg", pageNum + "");
        }
        String url = searchOn ? "https://api.example/apiv1/new-search/communityCase" : "https://api.example/apiv1/new-search/alGdSj";

        BaseApplication.httpUtils.I(s(), d.e.a.i.h.b_2.a_2.POST, url, params, new d.e.a.i.g.d_2<String>() {
            @Override
            public void e(d.e.a.h.c_2 httpResponse, String content) {
                // The error view appears only for a failed refresh while resultAdapter.p() is 0. A
                // failed load-more keeps the rows already shown.
                if (isRefreshing && resultAdapter.p() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                resultAdapter.Z0();//加载失败或网络异常
            }

            @Override
            public Object i(d.e.a.i.d_2<String> response) {
                CaseResultBottomData result = null;
                String json = response.b;
                f_2 parser = new f_2();
                try {
                    JSONObject object = new JSONObject(json);
                    String data = JsonUtils.getStringOrEmpty(object, "data");
                    // An empty or "[]" data field gives null, which is handled like an empty list.
                    if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
                        result = parser.n(data,CaseResultBottomData.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void j(Object result) {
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
                        if (isRefreshing) {
                            resultAdapter.u0().clear();
                            resultAdapter.F1(list);
                        } else {
                            resultAdapter.Y(list);
                        }
                        resultAdapter.W0();
                        // Example: V() sets pageNum to 1, page 1 returns items, and pageNum
                        // becomes 2, so the next E() asks for page 2.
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
     * Runs when a page came back empty or could not be parsed. Setting pageNum to 0 stops further
     * load-more requests.
     */
    private void handleEmptyResult() {
        if (isRefreshing) {
            // Only a type 1 tab with a non-empty keyword falls back to recommendations. Other tabs
            // show a single CaseResultBottomData(0) row.
            if (!TextUtils.isEmpty(keyword) && 1 == type) {
                loadRecommendations();
            } else {
                resultAdapter.u0().clear();
                List<CaseResultBottomData> list = new ArrayList<>();
                list.add(new CaseResultBottomData(0));
                resultAdapter.F1(list);
                resultAdapter.u1(false);
            }
        } else {
            // A load-more that returned nothing keeps the rows already shown.
            resultAdapter.Y0(false);
        }

        pageNum = 0;
        // 中间列表为空时的提示
        resultAdapter.setEmptyInfo(keyword, 1 == type);
    }

    @Override
    public void E() {
        isRefreshing = false;
        refreshLayout.setEnabled(false);
        // At pageNum 0 the last response was empty, or no refresh has run yet, so no request is
        // sent.
        if (pageNum > 0) {
            // 上拉加载更多
            loadCases(isSearch);
        } else if(pageNum == 0){
            resultAdapter.Y0(false);
        }
        refreshLayout.setEnabled(true);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Reloads only when a keyword change is pending and the views exist.
        if (resultAdapter != null && needReload) {
            V();
        }
    }

    @Override
    public void O0(@o0 Bundle savedInstanceState) {
        super.O0(savedInstanceState);
        Bundle bundle = y();
        if (bundle != null) {
            type = bundle.getInt("type"); // 1案例 2工地 3商家
            isSearch = bundle.getBoolean("search");
            // The keyword comes from the arguments only for search instances. Other instances
            // receive it through setKeyword.
            if (isSearch) {
                keyword = bundle.getString("word");
            }
        }
    }

    @Override
    public View S0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused whenever the view is created again.
        if (rootView == null) {
            rootView = LayoutInflater.from(s()).inflate(R.layout.fragment_search_case_resuit_bottom, null);
            initViews();
        }
        return rootView;
    }
    public void clearResults(){
        if(resultAdapter != null) {
            resultAdapter.u0().clear();
            resultAdapter.u();
        }
    }

    @Override
    public void V() {
        isRefreshing = true;
        // A refresh always restarts at page 1.
        pageNum = 1;
        loadCases(isSearch);
    }

    /**
     * Marks the keyword for reload. Type 1 reloads at once; other types wait for loadData() or
     * view creation.
     */
    public void setKeyword(String value) {
        keyword = value;
        needReload = true;
        if (1 == type) {
            V();
        }
    }
}
