/*
 * Shows a hot-case screen with up to five horizontal filter rows above a two-tab pager, where each
 * page lists cases for one status. The view is built once in onCreate. The filter options are then
 * fetched by POST, and their arrival starts the first list load on the visible page. Each filter
 * pick is stored in one of five id strings. A changed id marks both pages stale and refreshes the
 * visible one; the other page refreshes when its tab is next selected. The type argument from
 * newInstance picks the layout: type 0 shows the title bar with scan, search and notice buttons
 * and starts with three filter rows hidden.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.CaseHotActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MessageActivity;
import com.mivara.deyijia.activity.SearchCaseActivity;
import com.mivara.deyijia.adapter.FilterAdapter;
import com.mivara.deyijia.adapter.TabPagerAdapter2;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.CaseTopData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.NoScrollViewPager;
import com.mivara.deyijia.widget.tablayoutnum.SlidingTabLayout;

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
 * 热门案例Fragment
 */
public class HotCaseFragment extends BaseFragment implements View.OnClickListener,
        FilterAdapter.FilterSelectListener, ViewPager.OnPageChangeListener {

    /**
     * Read from the "type" argument in onCreate. It is sent to the filter endpoint, passed to both
     * list pages, and decides which header parts initViews shows.
     */
    private int type;

    private View rootView;
    private View loadingView;
    private View topBar;
    private View titleBar;
    private View moreButton;
    private ImageView messageIcon;
    private SlidingTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private boolean hasLoaded;

    private RecyclerView houseRecycler;
    private RecyclerView styleRecycler;
    private RecyclerView typeRecycler;
    private RecyclerView areaRecycler;
    private RecyclerView feeRecycler;

    private FilterAdapter houseAdapter;
    private FilterAdapter styleAdapter;
    private FilterAdapter typeAdapter;
    private FilterAdapter areaAdapter;
    private FilterAdapter feeAdapter;

    /**
     * The five selected ids sent to the list pages, each "0" until a pick changes it. In
     * updateFilter, index 0 writes typeId, 1 styleId, 2 datStyleId, 3 areaId and 4 feeId.
     */
    private String typeId = "0";
    private String styleId = "0";
    private String datStyleId = "0";
    private String areaId = "0";
    private String feeId = "0";

    /**
     * Each list keeps the options of one row after a successful filter load; for example, the
     * house options are added to houseList.
     */
    private ArrayList<CaseTopData> houseList = new ArrayList<>();
    private ArrayList<CaseTopData> styleList = new ArrayList<>();
    private ArrayList<CaseTopData> typeList = new ArrayList<>();
    private ArrayList<CaseTopData> areaList = new ArrayList<>();
    private ArrayList<CaseTopData> feeList = new ArrayList<>();

    /**
     * Records whether the last updateFilter call picked the id already selected.
     */
    private boolean sameFilter;

    /**
     * Posts the fragment's type to the typeSel endpoint and fills the filter rows from the reply.
     * loadingView is the error layout, so a failure shows it, and its reload button calls this
     * method again.
     */
    private void loadFilters() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("type", "" + type);
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://app.example/apiv1/new-search/typeSel",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException response, String content) {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        // The "data" field of the reply is parsed with Gson as a CaseTopData. A
                        // JSONException is printed and leaves the result null.
                        String response = httpResponse.result;
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        CaseTopData topData = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String data = JsonUtils.getStringOrEmpty(jsonObject, "data");
                            // Empty or "[]" data yields null, and onResult then only hides loadingView
                            // and triggers no list load.
                            if (!TextUtils.isEmpty(data) && !"[]".equals(data))
                                topData = gson.fromJson(data.toString(), CaseTopData.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return topData;
                    }

                    @Override
                    public void onResult(Object o) {
                        // Hidden whenever a reply arrives, even one with no usable data.
                        loadingView.setVisibility(View.GONE);
                        if (o != null) {
                            CaseTopData result = (CaseTopData) o;
                            // The option lists sit one level down, in the data field of the parsed
                            // object.
                            CaseTopData dataBean = result.data;
                            ArrayList<CaseTopData> data = dataBean.house;
                            if (data != null && !data.isEmpty()) {
                                // The first entry of each non-empty list is marked as the initial
                                // selection.
                                data.get(0).isSelected = true;
                                houseList.addAll(data);
                                houseAdapter.setData(data);
                            } else {
                                // A null or empty list hides its whole filter row.
                                houseRecycler.setVisibility(View.GONE);
                            }
                            // The type, style, area and fee rows follow the house row's pattern:
                            // select the first entry, add the entries to the field list, hand them
                            // to the adapter, or hide the row when there is nothing to show.
                            data = dataBean.type;
                            if (data != null && !data.isEmpty()) {
                                data.get(0).isSelected = true;
                                typeList.addAll(data);
                                typeAdapter.setData(data);
                            } else {
                                typeRecycler.setVisibility(View.GONE);
                            }
                            data = dataBean.style;
                            if (data != null && !data.isEmpty()) {
                                data.get(0).isSelected = true;
                                styleList.addAll(data);
                                styleAdapter.setData(data);
                            } else {
                                styleRecycler.setVisibility(View.GONE);
                            }
                            data = dataBean.area;
                            if (data != null && !data.isEmpty()) {
                                data.get(0).isSelected = true;
                                areaList.addAll(data);
                                areaAdapter.setData(data);
                            } else {
                                areaRecycler.setVisibility(View.GONE);
                            }
                            data = dataBean.fee;
                            if (data != null && !data.isEmpty()) {
                                data.get(0).isSelected = true;
                                feeList.addAll(data);
                                feeAdapter.setData(data);
                            } else {
                                feeRecycler.setVisibility(View.GONE);
                            }
                            // Starts the first list load for the visible page with the current
                            // ids, which are all "0" unless a pick came before the reply. The
                            // other page still has loaded false, so onPageSelected loads it on
                            // first selection.
                            caseFragments.get(viewPager.getCurrentItem()).updateFilter(typeId, styleId,
                                    datStyleId, areaId, feeId);
                        }
                    }
                });
    }

    /**
     * Holds two pages, status 0 at position 0 and status 1 at position 1. updateFilter,
     * onPageSelected and onClick index into it by the pager's current item.
     */
    private List<HotCaseListFragment> caseFragments = new ArrayList<>();

    /**
     * 初始化Fragment
     */
    private void setupPages() {
        // The second argument of newInstance becomes the page's status value, sent with each of
        // its list requests.
        caseFragments.add(HotCaseListFragment.newInstance(type, 0));
        caseFragments.add(HotCaseListFragment.newInstance(type, 1));

        // The pager adapter is attached only when both views were found in the layout; the two
        // pages are created either way.
        if ((viewPager != null) && (tabLayout != null)) {
            TabPagerAdapter2 pagerAdapter = new TabPagerAdapter2(getChildFragmentManager(), caseFragments);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // 更多筛选
        moreButton = rootView.findViewById(R.id.more_filter);
        // 筛选
        houseRecycler = rootView.findViewById(R.id.recy_1);
        styleRecycler = rootView.findViewById(R.id.recy_2);
        typeRecycler = rootView.findViewById(R.id.recy_3);
        areaRecycler = rootView.findViewById(R.id.recy_4);
        feeRecycler = rootView.findViewById(R.id.recy_5);
        moreButton.setOnClickListener(this);
        // title
        titleBar = rootView.findViewById(R.id.rl_top_title);
        // 筛选条件头部
        topBar = rootView.findViewById(R.id.ll_top);
        // 首页配置顶部标题
        if (type == 0) {
            // For type 0 the house, area and fee rows start hidden, leaving the style and type
            // rows until the more-filter button reveals area and fee.
            titleBar.setVisibility(View.VISIBLE);
            // 扫一扫
            rootView.findViewById(R.id.scanner).setOnClickListener(this);
            // 搜索
            rootView.findViewById(R.id.search).setOnClickListener(this);
            // 消息
            rootView.findViewById(R.id.image_notice).setOnClickListener(this);
            messageIcon = rootView.findViewById(R.id.message_icon);
            topBar.setVisibility(View.VISIBLE);
            houseRecycler.setVisibility(View.GONE);
            areaRecycler.setVisibility(View.GONE);
            feeRecycler.setVisibility(View.GONE);
        } else {
            // For other types the header holding the new-house, old-house and find-help entries is
            // hidden. The scroll-to-top button is wired but starts hidden.
            titleBar.setVisibility(View.GONE);
            ImageView openChooseIv = rootView.findViewById(R.id.img_open_choose);
            openChooseIv.setOnClickListener(this);
            openChooseIv.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        }
        // 出错反馈
        loadingView = rootView.findViewById(R.id.error);
        // 重新加载
        rootView.findViewById(R.id.reload).setOnClickListener(this);
        // viewPager
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.viewpager);
        // tabLayout
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        // 住进空白新房
        rootView.findViewById(R.id.case_balnk).setOnClickListener(this);
        // 住进老房改造
        rootView.findViewById(R.id.case_old).setOnClickListener(this);
        // 找TA帮我装
        rootView.findViewById(R.id.case_my_home).setOnClickListener(this);
        // Every filter row scrolls horizontally.
        houseRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        styleRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        typeRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        areaRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feeRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Each adapter gets its own int, from 0 for house to 4 for fee, the same numbering the
        // switch in updateFilter uses.
        houseAdapter = new FilterAdapter(getActivity(), 0);
        styleAdapter = new FilterAdapter(getActivity(), 1);
        typeAdapter = new FilterAdapter(getActivity(), 2);
        areaAdapter = new FilterAdapter(getActivity(), 3);
        feeAdapter = new FilterAdapter(getActivity(), 4);
        houseRecycler.setAdapter(houseAdapter);
        styleRecycler.setAdapter(styleAdapter);
        typeRecycler.setAdapter(typeAdapter);
        areaRecycler.setAdapter(areaAdapter);
        feeRecycler.setAdapter(feeAdapter);
        houseAdapter.setOnFilterSelectListener(this);
        styleAdapter.setOnFilterSelectListener(this);
        typeAdapter.setOnFilterSelectListener(this);
        areaAdapter.setOnFilterSelectListener(this);
        feeAdapter.setOnFilterSelectListener(this);
        // Registered before setupPages attaches the adapter, so page changes from then on reach
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);
        setupPages();
    }

    /**
     * Stores type in the arguments bundle, which onCreate reads back.
     */
    public static HotCaseFragment newInstance(int type) {
        HotCaseFragment fragment = new HotCaseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree is built here rather than in onCreateView, so it exists before the first
        // network reply and survives view recreation. Inflating with a null parent leaves it
        // unattached.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_hot_case, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        initViews();
        // The first list page loads only once the filters have arrived, from onResult in loadFilters.
        loadFilters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is normally already set by onCreate, so this branch builds it only if it is
        // missing. A reused view is first detached from its old parent, because Android does not
        // let a view be added to a second parent.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_hot_case, null);
            initViews();
            loadFilters();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the notice dot reflects notices that arrived while the
        // screen was away.
        refreshMessageIcon();
    }

    // 筛选条件选择
    @Override
    public void onFilterSelected(int index, String filterId) {
        // Forwards an adapter pick: the row number and chosen id go straight to updateFilter.
        updateFilter(index, filterId);
    }

    /**
     * 显示或隐藏消息图标
     */
    public void refreshMessageIcon() {
        // messageIcon is looked up only for type 0, so for other types, or before initViews, this
        // does nothing.
        if ((type == 0) && (messageIcon != null)) {
            boolean hasNotice = NoticeManager.getInstance().hasNotices();
            messageIcon.setVisibility(hasNotice ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新本地筛选条件选择
     */
    public void updateFilter(int index, String filterId) {
        // Example: with typeId "0", picking id "5" at index 0 leaves sameFilter false, sets typeId
        // to "5" and reloads. Picking "5" again sets sameFilter true, and nothing reloads. An
        // index outside 0 to 4 changes no id but still counts as a change.
        sameFilter = false;
        switch (index) {
            case 0:
                if (typeId.equals(filterId)) {
                    sameFilter = true;
                }
                typeId = filterId;
                break;
            case 1:
                if (styleId.equals(filterId)) {
                    sameFilter = true;
                }
                styleId = filterId;
                break;
            case 2:
                if (datStyleId.equals(filterId)) {
                    sameFilter = true;
                }
                datStyleId = filterId;
                break;
            case 3:
                if (areaId.equals(filterId)) {
                    sameFilter = true;
                }
                areaId = filterId;
                break;
            case 4:
                if (feeId.equals(filterId)) {
                    sameFilter = true;
                }
                feeId = filterId;
                break;
            default:
                break;
        }
        if (!sameFilter) {
            // Both pages are marked stale first, so the hidden page reloads when onPageSelected
            // finds loaded false. The visible page reloads right away.
            caseFragments.get(0).loaded = false;
            caseFragments.get(1).loaded = false;
            caseFragments.get(viewPager.getCurrentItem()).updateFilter(typeId, styleId, datStyleId,
                    areaId, feeId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reveals the area and fee rows and hides the button, which nothing shows again while
            // this view lives.
            case R.id.more_filter:
                moreButton.setVisibility(View.GONE);
                areaRecycler.setVisibility(View.VISIBLE);
                feeRecycler.setVisibility(View.VISIBLE);
                break;
            // Refetches the filter options after a failed load.
            case R.id.reload:
                loadFilters();
                break;
            case R.id.case_my_home:
                openFindMyHome();
                break;
            case R.id.case_balnk:
                // Opens the hot-case screen with 1 for the new-house entry and 2 for the old-house
                // entry.
                getActivity().startActivity(CaseHotActivity.newIntent(getActivity(), 1));
                break;
            case R.id.case_old:
                getActivity().startActivity(CaseHotActivity.newIntent(getActivity(), 2));
                break;
            case R.id.image_notice:
                // Either login state opens messages; otherwise the login screen opens. In both
                // branches the ActivityStack check skips starting a screen already on the stack.
                if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
                    if (!ActivityStack.getInstance().containsActivity(MessageActivity.class)) {
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                } else {
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
                break;
            case R.id.search:
                if (!ActivityStack.getInstance().containsActivity(SearchCaseActivity.class)) {
                    Intent intent = new Intent(getActivity(), SearchCaseActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
            case R.id.scanner:
                openScanner();
                break;
            // Scrolls the visible page's list back toward the start.
            case R.id.img_open_choose:
                caseFragments.get(viewPager.getCurrentItem()).scrollToTop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Loads only when this page has not loaded since the filters last changed.
        HotCaseListFragment currentFragment = caseFragments.get(viewPager.getCurrentItem());
        if (!currentFragment.loaded)
            currentFragment.updateFilter(typeId, styleId, datStyleId, areaId, feeId);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
