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

import d.c.a.f_2;
import d.c.a.b0.a_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCaseResultFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, c_2.e_2 {
    private MerchantShopAdapter adapter;
    private FilterLinearLayout errorView;
    private FilterLinearLayout loadingView;
    private View emptyView;
    private View retryButton;
    private SwipeRefreshLayoutVertical refreshLayout;
    private RecyclerView recyclerView;
    private String roleId;
    private String uid;
    private View rootView;
    private boolean refreshing = true;
    private int pageIndex;
    private int searchType;
    private boolean loading;
    public boolean loaded;
    public String keyword;

    public static SearchCaseResultFragment newInstance(int type, String roleId, String uid) {
        SearchCaseResultFragment fragment = new SearchCaseResultFragment();
        Bundle args = new Bundle();
        // The type is stored under "position" and read back as searchType in O0. All three keys
        // must match the ones read there.
        args.putInt("position", type);
        args.putString("roleid", roleId);
        args.putString("uid", uid);
        fragment.d2(args);
        return fragment;
    }

    /**
     * 重新加载
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        // A refresh always restarts at page 1. pageIndex then counts up by one for each page that
        // returns data.
        pageIndex = 1;
        loadPage();
    }

    public void setKeyword(String key) {
        // loaded is set before the refresh so that loadData() does not start a second request for
        // the same keyword.
        loaded = true;
        this.keyword = key;
        onRefresh();
    }

    @Override
    public void E() {
        // With refreshing false, a successful page is appended rather than replacing the list, and
        // a failed one never shows errorView.
        refreshing = false;
        refreshLayout.setEnabled(false);
        // pageIndex is 1 or more while further pages may follow, and 0 after resetList(). A
        // negative value does nothing here.
        if (pageIndex > 0) {
            loadPage();
        } else if (pageIndex == 0) {
            adapter.Y0(false);
        }
        refreshLayout.setEnabled(true);
    }
    @Override
    protected void loadData() {
        super.loadData();
        // adapter is null until the view exists. loaded keeps a later loadData() from reloading a
        // list that already has results.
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
        LinearLayoutManager lm = new LinearLayoutManager(s());
        recyclerView.setLayoutManager(lm);
        // The adapter is built with searchType, so O0 must have read the arguments before the view
        // is created.
        adapter = new MerchantShopAdapter(null, s(), searchType);
        recyclerView.setAdapter(adapter);
        adapter.J1(this, recyclerView, 1);
        // adapter was just assigned, so only loaded decides whether the first load starts as soon
        // as the view exists.
        if (adapter != null && !loaded) {
            onRefresh();
        }
    }

    private void resetList() {
        if (refreshing) {
            if (!TextUtils.isEmpty(keyword)) {
                // On a refresh with a keyword, type 0 falls back to recommendations, while other
                // types show only the MerchantShopDatas(2) item.
                if (searchType == 0) {
                    loadRecommendations();
                } else {
                    List<MerchantShopDatas> list = new ArrayList<>();
                    list.add(new MerchantShopDatas(2));
                    adapter.getItems().clear();
                    adapter.F1(list);
                    adapter.u1(false);
                }
            } else {
                // Without a keyword the empty view is shown and the list is left as it was.
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.Y0(false);
        }
        // A pageIndex of 0 marks the list as finished, because E() only requests another page
        // while pageIndex is positive.
        pageIndex = 0;
        // The second argument is true only for searchType 0.
        adapter.setSearchKeyword(keyword, searchType == 0);
    }

    private void loadRecommendations() {
        d.e.a.i.c_2 params = new d.e.a.i.c_2();
        params.h("type", "3");
        BaseApplication.httpUtils.request(s(), d.e.a.i.h.b_2.a_2.POST,
                "https://home.example/apiv1/new-search/youLike", params, new d.e.a.i.g.d_2<String>() {
                    @Override
                    public void e(d.e.a.h.c_2 error, String msg) {
                        errorView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadingView.setVisibility(View.GONE);
                        adapter.Z0();
                    }

                    @Override
                    public Object i(d.e.a.i.d_2<String> httpResponse) {

                        Type type = new a_2<MerchantShopDatas>() {
                        }.h();
                        ArrayList<MerchantShopDatas> merchantShopDatas = null;
                        try {
                            // Any parse exception leaves the list null, which is handled the same
                            // as an empty result.
                            merchantShopDatas = ((MerchantShopDatas) DataUtil.fromJson(httpResponse.b, type)).data;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return merchantShopDatas;
                    }

                    @Override
                    public void j(Object o) {
                        // Clearing loaded lets the next loadData() call refresh again, since only
                        // recommendations are showing.
                        loaded = false;
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        adapter.getItems().clear();

                        if (o != null) {
                            List<MerchantShopDatas> items = (ArrayList<MerchantShopDatas>) o;
                            if (items != null && items.size() > 0) {
                                for (MerchantShopDatas data : (ArrayList<MerchantShopDatas>) o) {
                                    // This method is only reached with searchType 0, so every item
                                    // gets mType 0 and isCase true.
                                    data.mType = (searchType == 3) ? 1 : 0;
                                    data.isCase = searchType == 0;
                                    data.isShowRecommend = true;
                                }
                                ((ArrayList<MerchantShopDatas>) o).add(0, new MerchantShopDatas(2));
                                adapter.F1((ArrayList<MerchantShopDatas>) o);

                                adapter.W0();
                            } else {
                                List<MerchantShopDatas> merchantShopDatas = new ArrayList<>();
                                merchantShopDatas.add(new MerchantShopDatas(2));
                                adapter.F1(merchantShopDatas);
                                adapter.Y0(false);
                            }
                        } else {
                            List<MerchantShopDatas> merchantShopDatas = new ArrayList<>();
                            merchantShopDatas.add(new MerchantShopDatas(2));
                            adapter.F1(merchantShopDatas);
                            adapter.Y0(false);
                        }
                    }
                });
    }

    /**
     * 加载数据
     */
    private void loadPage() {
        d.e.a.i.c_2 params = new d.e.a.i.c_2();
        // searchType 0 and 1 each pick their own endpoint, and every other value uses the third.
        String url = searchType == 0 ? "https://home.example/apiv1/new-search/newAlbumCase" :
                (searchType == 1 ? "https://home.example/apiv1/new-search/selGongDi"
                        : "https://home.example/apiv1/new-search/albumsPic");
        params.h("roleid", roleId);
        params.h("uid", uid);
        // Types 0 and 1 search by keyword through "title". Any other type sends the signed-in
        // user's uid and roleid instead and never sends the keyword.
        if (searchType == 0 || searchType == 1) {
            params.h("title", keyword);
        } else {
            params.h("user_uid", App.userManager.getUid());
            params.h("user_roleid", App.userManager.getRoleId());
        }
        params.h("page", pageIndex + "");

        BaseApplication.httpUtils.request(s(), d.e.a.i.h.b_2.a_2.POST,
                url, params, new d.e.a.i.g.d_2<String>() {
                    @Override
                    public void e(d.e.a.h.c_2 error, String msg) {
                        adapter.Z0();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // errorView is shown only for a failed refresh while adapter.p() is 0. A
                        // failed later page keeps the current list visible.
                        if (refreshing && adapter.p() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public Object i(d.e.a.i.d_2<String> httpResponse) {

                        f_2 parser = new f_2();
                        MerchantShopDatas merchantShopDatas = null;
                        String content = httpResponse.b;
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String jsonString = JsonUtils.getStringOrEmpty(jsonObject, "data");
                            // A "data" value of exactly "[]" leaves the result null, and j() then
                            // calls resetList() as it does for an empty list.
                            if (!"[]".equals(jsonString)) {
                                merchantShopDatas = parser.n(jsonString, MerchantShopDatas.class);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return merchantShopDatas;
                    }

                    @Override
                    public void j(Object o) {
                        errorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loaded = true;
                        if (o != null) {
                            MerchantShopDatas merchantShopDatas = (MerchantShopDatas) o;
                            ((MerchantMainDetailActivity) s()).updateCount(searchType, "" + merchantShopDatas.total_nums);
                            ArrayList<MerchantShopDatas> merchantShopData = merchantShopDatas.getData();
                            if (merchantShopData != null && merchantShopData.size() != 0) {
                                emptyView.setVisibility(View.GONE);
                                // When every returned item is already in the list, judged by
                                // MerchantShopDatas equality, nothing is added. pageIndex still
                                // advances, so the next request asks for the following page.
                                if (adapter.getItems().containsAll(merchantShopData)) {
                                    pageIndex++;
                                    return;
                                }
                                if (refreshing) {
                                    // On a refresh the photo cache is emptied before the loop
                                    // refills it, so for type 3 it starts with the first page's
                                    // photos in list order. Later pages add to it.
                                    PhotoViewCache.getInstance().clearAll();
                                }
                                for (int i = 0; i < merchantShopData.size(); i++) {
                                    MerchantShopDatas data = merchantShopData.get(i);
                                    data.mType = (searchType == 3) ? 1 : 0;
                                    data.isCase = searchType == 0;
                                    if (searchType == 3) {
                                        PhotoViewCache.getInstance().add(new PhotoViewData(data.id, data.mCover, data.is_fav, uid, roleId));
                                    }
                                }
                                if (refreshing) {
                                    adapter.getItems().clear();
                                    adapter.F1((ArrayList<MerchantShopDatas>) merchantShopData);
                                } else {
                                    adapter.Y((ArrayList<MerchantShopDatas>) merchantShopData);
                                }
                                pageIndex++;
                                adapter.W0();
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
    public void O0(@o0 Bundle savedInstanceState) {
        super.O0(savedInstanceState);
        Bundle args = y();
        if (args != null) {
            // Without arguments, searchType stays 0 and roleId and uid stay null.
            searchType = args.getInt("position");
            roleId = args.getString("roleid");
            uid = args.getString("uid");
        }
    }

    @Override
    public View S0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so initViews() runs only once per fragment
        // instance.
        if (rootView == null) {
            rootView = LayoutInflater.from(s()).inflate(R.layout.fragment_search_case_resuit_bottom, null);
            initViews();
        }
        return rootView;
    }
}
