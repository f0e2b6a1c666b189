/*
 * Shows a two-tab pager of contractors and designers, with district and style filters whose
 * selections are kept separately for each tab. On creation it builds the views and the pager. It
 * then fills the district and style lists from the user cache and fetches from the network
 * whichever list is absent or stale, district first. Each loading chain ends in a refresh of the
 * visible tab's fragment or in the error layout. Picking an item in a filter popup stores that
 * tab's id and list index and refreshes the fragment, and settling on a tab restores that tab's
 * labels from its saved indexes.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.fragment.DesignerListFragment;
import com.mivara.deyijia.fragment.ContractorFragment;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.PagerSlidingTabStrip;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.CheckBoxPopWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/*
   施工方/设计师列表，可按地区和风格筛选
 */

public class DepAndDesActivity extends BaseActivity implements View.OnClickListener, CheckBoxPopWindow.OnItemSelectedListener, PopupWindow.OnDismissListener {
    /**
     * Intent extra naming the tab to open first. initViews reads it with a default of 0, the
     * contractor tab.
     */
    public static final String EXTRA_POSITION = "position";
    private View rootView;
    private ImageButton backIb;
    private HackyViewPager pager;
    private PagerSlidingTabStrip tabs;
    private DepAndDesPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private TextView typeTv, styleTv;
    private Button errorRetry;
    private LinearLayout listLayout;
    private LinearLayout errorLayout;
    private CheckBoxPopWindow typePopWindow;
    private CheckBoxPopWindow stylePopWindow;
    private View styleLl, typeLl;
    /**
     * Sentinel entries placed at index 0 of districtData and styleData each time those lists are
     * rebuilt. loadFilterData creates them with id 0.
     */
    private DefData allDistrict;
    private DefData allStyle;

    /**
     * Backing lists for the two filter popups. Each rebuild clears the list, adds the sentinel
     * first and then the cached or fetched entries, so after any rebuild index 0 means no filter.
     */
    private ArrayList<DefData> styleData = new ArrayList<DefData>();
    private ArrayList<DefData> districtData = new ArrayList<>();

    public static final int STYLE_MODE = 1;
    public static final int DISTRICT_MODE = 0;

    private int filterType = 4;   //1 风格  3 行政区域  4 未选择
    /**
     * Ids and indexes are tracked separately for each tab, so switching tabs can restore each
     * tab's own filter. Ids start as "0" and indexes as 0, the sentinel position.
     */
    private String selectedContractorDistrictId = "0";       //已选择的施工方地区id
    private String selectedContractorStyleId = "0";         //已选择的施工方风格id
    private String selectedDesignerDistrictId = "0";        //已选择的设计师地区id
    private String selectedDesignerStyleId = "0";           //已选择的设计师风格id
    private int currentPage = 0;                      //当前选择的页面   0施工方  1 设计师
    private int selectedContractorStyleIndex;               //施工方已选风格索引
    private int selectedContractorDistrictIndex;            //施工方已选地区索引
    private int selectedDesignerStyleIndex;                 //设计师已选风格索引
    private int selectedDesignerDistrictIndex;              //设计师已选地区索引


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept because initViews looks up the list and error layouts through it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_dep_des, null);
        setContentView(rootView);
        // Views and the pager adapter must exist before loadFilterData runs, since its cache and
        // network paths touch the labels and layouts and call refreshCurrentFragment, which
        // returns early without an adapter.
        initViews();
        loadFilterData();

    }

    /**
     * Reapplies a tab's saved style and district choices to the labels and id fields without
     * refreshing. It sets filterType before each call so selectItem takes each branch in turn, and
     * it leaves filterType at 3 afterwards. An empty list is skipped and its label keeps its
     * current text. Example: saved indexes 2 and 0 select styleData[2] and then districtData[0],
     * the sentinel.
     */
    private void restoreSelectedItem(int selectedStyleIndex, int selectedDistrictIndex) {
        filterType = 1;
        if (styleData != null && styleData.size() > 0) {
            selectItem(styleData.get(selectedStyleIndex), false);
        }

        filterType = 3;
        if (districtData != null && districtData.size() > 0) {
            selectItem(districtData.get(selectedDistrictIndex), false);
        }
    }

    /**
     * Writes the entry's title to the matching label and its id to the current tab's field. It
     * then finds the index by comparing titles, so the first entry with an equal title wins, and
     * with no match the previously saved index stays. filterType picks the list: 1 for style, 3
     * for district, and any other value changes nothing. With refresh set, the visible fragment
     * reloads with the new filter.
     */
    private void selectItem(DefData data, boolean refresh) {
        int index = 0;
        if (filterType == 1) {
            styleTv.setText(data.getTitle());
            if (currentPage == 0) {
                selectedContractorStyleId = data.getId();
            } else {
                selectedDesignerStyleId = data.getId();
            }
            for (index = 0; index < styleData.size(); index++) {
                if (styleData.get(index).getTitle().equals(data.getTitle())) {
                    if (currentPage == 0) {
                        selectedContractorStyleIndex = index;
                    } else {
                        selectedDesignerStyleIndex = index;
                    }
                    break;
                }
            }
        } else if (filterType == 3) {
            typeTv.setText(data.getTitle());
            if (currentPage == 0) {
                selectedContractorDistrictId = data.getId();
            } else {
                selectedDesignerDistrictId = data.getId();
            }
            for (index = 0; index < districtData.size(); index++) {
                if (districtData.get(index).getTitle().equals(data.getTitle())) {
                    if (currentPage == 0) {
                        selectedContractorDistrictIndex = index;
                    } else {
                        selectedDesignerDistrictIndex = index;
                    }
                    break;
                }
            }
        }
        if (refresh) {
            refreshCurrentFragment();
        }
    }

    /**
     * checkDistrictCache returns 0 when fresh, 1 when stale and 2 when empty. Any nonzero value
     * starts the district request, whose completion checks the style cache itself. The fragment is
     * refreshed at once only when both caches are fresh. Both checks also rebuild the popup lists
     * from the cache, so a stale cache still fills them while the request runs.
     */
    private void loadFilterData() {
        // The sentinels must exist before the cache checks, because every list rebuild inserts
        // them.
        allDistrict = new DefData();
        allDistrict.setTitle("全武汉");
        allDistrict.setId(0);
        allStyle = new DefData();
        allStyle.setTitle("所有风格");
        allStyle.setId(0);
        if (checkDistrictCache() != 0) {
            loadDistrictList();
        } else if (checkStyleCache() != 0) {
            loadStyleList();
        } else {
            refreshCurrentFragment();
        }

    }

    private void initViews() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        backIb = (ImageButton) findViewById(R.id.back_button);
        pager = (HackyViewPager) findViewById(R.id.pager);
        // currentPage comes from the intent before the adapter is built. It decides which tab's
        // fields selectItem writes to until a settled scroll updates it.
        currentPage = getIntent().getIntExtra(EXTRA_POSITION, 0);
        tabs.setVisibility(View.VISIBLE);
        backIb.setVisibility(View.VISIBLE);
        backIb.setOnClickListener(this);
        //错误提示布局
        listLayout = (LinearLayout) rootView.findViewById(R.id.list);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        errorRetry = (Button) rootView.findViewById(R.id.retry);

        typeTv = (TextView) findViewById(R.id.dirict_type);
        styleTv = findViewById(R.id.style);
        styleLl = findViewById(R.id.style_ll);
        typeLl = findViewById(R.id.dirict_ll);
        ViewUtils.setSecondaryTypeface(new TextView[]{typeTv, styleTv, errorRetry});


        fragmentManager = getSupportFragmentManager();
        // The adapter records each fragment it creates or reattaches, so refreshCurrentFragment
        // and the scroll listener can reach them.
        pagerAdapter = new DepAndDesPagerAdapter(fragmentManager, currentPage);
        pager.setAdapter(pagerAdapter);
        tabs.setTypeface(App.fallbackTypeface, Typeface.NORMAL);
        tabs.setViewPager(pager);
        pager.setCurrentItem(currentPage);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Work is done only when scrolling settles, so currentPage is read from the tab
                // actually left on screen.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int styleIndex = 0;
                    int districtIndex = 0;
                    boolean isEmpty = false;
                    currentPage = pager.getCurrentItem();
                    // If the newly shown tab's list is empty, it is made visible and refreshed
                    // after that tab's saved filters are restored, so the request uses that tab's
                    // own ids.
                    Fragment[] fragments = pagerAdapter.getFragments();
                    if (fragments != null) {
                        if (currentPage == 0) {
                            // These casts rely on the adapter keeping ContractorFragment in slot 0
                            // and DesignerListFragment in slot 1.
                            ContractorFragment fragment = (ContractorFragment) fragments[0];
                            if (fragment != null) {
                                isEmpty = fragment.isListEmpty();
                            }
                            styleIndex = selectedContractorStyleIndex;
                            districtIndex = selectedContractorDistrictIndex;
                        } else {
                            DesignerListFragment fragment = (DesignerListFragment) fragments[1];
                            if (fragment != null) {
                                isEmpty = fragment.isAdapterEmpty();
                            }
                            styleIndex = selectedDesignerStyleIndex;
                            districtIndex = selectedDesignerDistrictIndex;
                        }
                    }
                    restoreSelectedItem(styleIndex, districtIndex);
                    if (isEmpty) {
                        showList();
                        refreshCurrentFragment();
                    }
                }
            }
        });
        styleLl.setOnClickListener(this);
        typeLl.setOnClickListener(this);
        errorRetry.setOnClickListener(this);
    }

    private void loadStyleList() {
        String url = "https://home.example/apiv1/def-goodat-style/list";
        RequestParams requestParams = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        //请求失败
                        if (checkStyleCache() == 2) {
                            //提示错误  无缓存
                            errorLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                        } else {
                            //显示缓存
                            errorLayout.setVisibility(View.GONE);
                            refreshCurrentFragment();
                        }
                        // A null message, or one mentioning an unknown host or a timeout, counts
                        // as a connection problem. Anything else is parsed as a server error body.
                        // A body that fails to parse, or parses to null, throws inside the try and
                        // falls back to the generic JSON error toast.
                        if (errorMsg == null || errorMsg.contains("java.net.UnknownHostException") || errorMsg.contains("timed out")) {
                            //网络问题
                            new MessageToast(DepAndDesActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {
                            //解析服务器返回的错误信息
                            Gson parser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = (ErrorData) parser
                                        .fromJson(exception.getResult(), type);
                                new MessageToast(DepAndDesActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(DepAndDesActivity.this,
                                        getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }

                    // Parses the body into DefData. The result is cached under the URL, stamped
                    // with SystemClock.elapsedRealtime, only when it holds at least one entry, so
                    // an empty reply never replaces a good cache. A parse failure is logged and
                    // null is returned.
                    @Override
                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        Type type = new TypeToken<DefData>() {
                        }.getType();
                        DefData data = null;
                        try {
                            data = (DefData) DataUtil.fromJson(responseInfo.result, type);
                            if (data != null && data.getData() != null && data.getData().size() > 0) {
                                data.setTimeTag(SystemClock.elapsedRealtime());
                                App.userManager.setObject(url, data, type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    // A non-empty result rebuilds styleData with the sentinel first and pushes it
                    // to the popup if that exists. An empty result shows a toast, and a null
                    // result does neither. The fragment is refreshed in every case.
                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            DefData data = (DefData) result;
                            if (data != null && data.getData() != null && data.getData().size() > 0) {
                                styleData.clear();
                                styleData.add(0, allStyle);
                                styleData.addAll(data.getData());
                                if (stylePopWindow != null) {
                                    stylePopWindow.setItems(styleData);
                                }
                            } else {
                                new MessageToast(DepAndDesActivity.this,
                                        getResources().getString(R.string.load_all),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                        refreshCurrentFragment();
                    }
                });
    }

    /**
     * Returns 0 when cached styles exist and DateUtils.isOlderThanHours does not report the tag as
     * older than 12 hours, 1 when it does, and 2 when the data is null or empty. For 0 and 1 it
     * also rebuilds styleData, and for 2 it leaves styleData untouched. Example: a cache of three
     * styles yields a four-entry styleData with the sentinel at index 0.
     */
    private int checkStyleCache() {
        String key = "https://home.example/apiv1/def-goodat-style/list";
        Type type = new TypeToken<DefData>() {
        }.getType();
        DefData data = (DefData) App.userManager.getObject(
                key, type);
        boolean isIveCache = false;
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            isIveCache = true;
        } else {
            isIveCache = false;
        }
        if (isIveCache) {
            styleData.clear();
            styleData.add(0, allStyle);
            styleData.addAll(data.getData());
            if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }

    }

    /**
     * Does nothing until the adapter holds its two-slot fragment array. The contractor tab reloads
     * with refreshList, while the designer tab is asked for loadNextPage.
     */
    private void refreshCurrentFragment() {
        if (pagerAdapter == null || pagerAdapter.getFragments() == null || pagerAdapter.getFragments().length != 2) {
            return;
        }
        if (currentPage == 0 && pagerAdapter.getFragments()[0] != null) {
            ((ContractorFragment) pagerAdapter.getFragments()[0]).refreshList();
        } else if (pagerAdapter.getFragments()[1] != null) {
            ((DesignerListFragment) pagerAdapter.getFragments()[1]).loadNextPage();
        }

    }

    /**
     * Fetches districts the same way as loadStyleList, cached under its own URL, and then
     * continues the chain. After a success or a cache-backed failure it fetches styles unless
     * their cache is fresh, and otherwise it refreshes the fragment. With no district cache, a
     * failure stops at the error layout and styles are not requested.
     */
    private void loadDistrictList() {
        String url = "https://home.example/apiv1/def-district/list";
        RequestParams requestParams = new RequestParams();
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    // checkDistrictCache refills districtData from a stale cache before the branch
                    // is chosen.
                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        //请求失败
                        if (checkDistrictCache() == 2) {
                            //提示错误  无缓存
                            errorLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                        } else {
                            //显示缓存
                            errorLayout.setVisibility(View.GONE);
                            if (checkStyleCache() != 0) {
                                loadStyleList();
                            } else {
                                refreshCurrentFragment();
                            }
                        }
                        // Error messages are sorted into connection and server errors the same way
                        // as in loadStyleList.
                        if (errorMsg == null || errorMsg.contains("java.net.UnknownHostException") || errorMsg.contains("timed out")) {
                            //网络问题
                            new MessageToast(DepAndDesActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {
                            //解析服务器返回的错误信息
                            Gson parser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = (ErrorData) parser
                                        .fromJson(exception.getResult(), type);
                                new MessageToast(DepAndDesActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(DepAndDesActivity.this,
                                        getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }

                    // Only non-empty district replies replace the cache, matching the style
                    // handler.
                    @Override
                    public Object parseResponse(ResponseInfo<String> responseInfo) {
                        Type type = new TypeToken<DefData>() {
                        }.getType();
                        DefData data = null;
                        try {
                            data = (DefData) DataUtil.fromJson(responseInfo.result, type);
                            if (data != null && data.getData() != null && data.getData().size() > 0) {
                                data.setTimeTag(SystemClock.elapsedRealtime());
                                App.userManager.setObject(url, data, type);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    // A non-empty reply becomes districtData with the sentinel at index 0. The
                    // style check after it runs whatever the reply held, so styles still load
                    // after an empty or null district result.
                    @Override
                    public void onResult(Object result) {
                        if (result != null) {
                            DefData data = (DefData) result;
                            if (data != null && data.getData() != null && data.getData().size() > 0) {
                                districtData.clear();
                                districtData.add(0, allDistrict);
                                districtData.addAll(data.getData());
                                if (typePopWindow != null) {
                                    typePopWindow.setItems(districtData);
                                }
                            } else {
                                new MessageToast(DepAndDesActivity.this,
                                        getResources().getString(R.string.load_all),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                        if (checkStyleCache() != 0) {
                            loadStyleList();
                        } else {
                            refreshCurrentFragment();
                        }
                    }
                });
    }

    private int checkDistrictCache() {
        String key = "https://home.example/apiv1/def-district/list";
        Type type = new TypeToken<DefData>() {
        }.getType();
        DefData data = (DefData) App.userManager.getObject(
                key, type);
        boolean isIveCache = false;
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            isIveCache = true;
        } else {
            isIveCache = false;
        }
        if (isIveCache) {
            districtData.clear();
            districtData.add(0, allDistrict);
            districtData.addAll(data.getData());
            if (DateUtils.isOlderThanHours(data.getTimeTag(), 12)) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }


    /**
     * Opens the popup chosen by filterType. The first open creates it with the current list and
     * the visible tab's saved index, and later opens only move the selection, so each tab's own
     * choice is highlighted. The activity, which implements both listener interfaces, is passed in
     * twice. Any filterType other than 1 or 3 opens nothing.
     */
    private void showFilterPopup() {

        switch (filterType) {
            case 1:
                int styleIndex = currentPage == 0 ? selectedContractorStyleIndex : selectedDesignerStyleIndex;
                if (stylePopWindow == null) {
                    stylePopWindow = new CheckBoxPopWindow(DepAndDesActivity.this, styleTv, this, DepAndDesActivity.this, styleData, styleIndex, true);
                    stylePopWindow.setMaxVisibleItems(4.6f);
                } else {
                    stylePopWindow.setSelectedPosition(styleIndex);
                }
                stylePopWindow.showAt(styleTv);
                break;
            case 3:
                int districtIndex = currentPage == 0 ? selectedContractorDistrictIndex : selectedDesignerDistrictIndex;
                if (typePopWindow == null) {
                    typePopWindow = new CheckBoxPopWindow(DepAndDesActivity.this, typeTv, this, DepAndDesActivity.this, districtData, districtIndex, true);
                    typePopWindow.setMaxVisibleItems(4.6f);
                } else {
                    typePopWindow.setSelectedPosition(districtIndex);
                }
                typePopWindow.showAt(typeTv);
                break;
        }
    }

    /**
     * Reads the tab from the pager itself rather than from currentPage, so it follows the visible
     * item even before a scroll settles.
     */
    public String getDistrictId() {
        if (pager.getCurrentItem() == 0) {
            return selectedContractorDistrictId;
        } else {
            return selectedDesignerDistrictId;
        }
    }

    /**
     * Uses the same per-tab choice for the style id.
     */
    public String getStyleId() {
        if (pager.getCurrentItem() == 0) {
            return selectedContractorStyleId;
        } else {
            return selectedDesignerStyleId;
        }
    }

    /**
     * Public toggles for the list container. showList is also used when a settled swipe finds an
     * empty list.
     */
    public void hideList() {
        listLayout.setVisibility(View.GONE);
    }

    /**
     * The district list is fetched first when its cache is not fresh, otherwise the style list.
     * Both chains end with a refresh of the current fragment.
     */
    public void retryLoad(boolean showList) {
        // The error layout is always hidden first. The list is shown again only when asked, as the
        // retry button and the request code 37 result do.
        errorLayout.setVisibility(View.GONE);
        if (showList) {
            listLayout.setVisibility(View.VISIBLE);
        }
        // A fresh district cache goes straight to loadStyleList without checking the style cache,
        // so in that case styles are refetched even when their cache is fresh.
        if (checkDistrictCache() != 0) {
            loadDistrictList();
        } else {
            loadStyleList();
        }
    }

    public void showList() {
        listLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each filter row marks its label selected and sets filterType to pick the list before
        // opening the popup. onDismiss clears the mark using the same filterType.
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.style_ll:           //风格筛选
                styleTv.setSelected(true);
                filterType = 1;
                showFilterPopup();
                break;
            case R.id.dirict_ll:         //地区筛选
                typeTv.setSelected(true);
                filterType = 3;
                showFilterPopup();
                break;
            case R.id.retry:           //错误重试
                retryLoad(true);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDismiss() {
        // Relies on filterType still holding the value set when the popup opened, to know which
        // label to unmark.
        switch (filterType) {
            case 1:
                styleTv.setSelected(false);
                break;
            case 3:
                typeTv.setSelected(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 37 reloads the filters and shows the list, whatever the
        // resultCode or data.
        if (requestCode == 37) {
            retryLoad(true);
        }
    }

    @Override
    public void onItemSelected(DefData data) {
        // A popup pick stores the choice for the visible tab and refreshes its fragment.
        selectItem(data, true);
    }


    /**
     * Supplies the two tabs in a fixed order, contractor at 0 and designer at 1. It keeps a
     * two-slot array of their live fragments, which the activity's casts depend on.
     */
    public class DepAndDesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private int initialPage = 0;
        private final String[] pageTitles = {"施工方", "设计师"};
        private Fragment[] fragments = new Fragment[2];

        public DepAndDesPagerAdapter(FragmentManager fm, int initialPage) {
            super(fm);
            this.initialPage = initialPage;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Position 0 yields a contractor fragment and any other position a designer fragment.
            // Each new instance is recorded in its slot.
            if (arg0 == 0) {
                ContractorFragment contractorFragment = new ContractorFragment();
                fragments[0] = contractorFragment;
                return contractorFragment;

            } else {
                DesignerListFragment designerListFragment = new DesignerListFragment();
                fragments[1] = designerListFragment;
                return designerListFragment;
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can return a fragment the FragmentManager already holds without
            // calling getItem, for example after the activity is recreated. The slot is
            // overwritten here so it points at the instance actually in use.
            Object item = super.instantiateItem(container, position);
            fragments[position] = (Fragment) item;
            return item;
        }

        /**
         * Returns the array itself, so slots stay null for tabs not yet instantiated.
         */
        public Fragment[] getFragments() {
            return fragments;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish so it replaces the default transition
        // when this screen closes.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

}
