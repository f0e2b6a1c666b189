/*
 * Shows a pull-to-refresh list of construction teams loaded page by page from a server, narrowed
 * by a district and a style picked from two checkbox popups. When the activity is created, the
 * district list, the style list and an unfiltered team list are filled from cache. Each is fetched
 * again when its cache is missing or older than 12 hours. The list view's current pull mode
 * decides whether a request asks for page 1 and replaces the rows, or asks for nextPage and
 * appends. selectedFilter records which checkbox opened a popup, so the selection and dismiss
 * callbacks act on that checkbox, and the request callbacks update the shared loading, error and
 * empty views.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.adapter.ConstructionAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ConstructionData;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CheckBoxPopWindow;
import com.mivara.deyijia.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 找施工队
 */
public class ConstructionFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener, CheckBoxPopWindow.OnItemSelectedListener {

    /**
     * Covers the screen while a first load, a filter change or a reload runs; the list callbacks
     * hide it again, and loadCachedList hides it itself when the cache is fresh.
     */
    private LinearLayout loadingLayout;

    /**
     * Values of selectedFilter; MODE_NONE matches no case in onDismiss, onItemSelected or
     * showFilterPopup, so before any checkbox is tapped those do nothing.
     */
    private final static int MODE_LOCATE = 0;
    private final static int MODE_TYPE = 1;
    private final static int MODE_NONE = 2;

    /**
     * Inflated once and kept, so the views, listeners and adapter built by initViews survive when
     * the fragment's view is created again.
     */
    private View rootView;

    private PullToRefreshListView listView;

    private CheckBox locateCheckBox;
    private CheckBox typeCheckBox;

    private CheckBoxPopWindow districtPopup;
    private CheckBoxPopWindow stylePopup;

    private ConstructionAdapter adapter;

    /**
     * Set by onClick before a popup opens and left in place after it closes, so onItemSelected and
     * onDismiss know which filter the popup belonged to.
     */
    private int selectedFilter = MODE_NONE;

    /**
     * Sent as the rpp parameter of each list request.
     */
    private int pageSize = App.pageSize;
    /**
     * Page asked for by a load-more; a replacing load sets it to 2 and each non-empty appended
     * page adds 1, so after pages 1 and 2 are shown it is 3.
     */
    private int nextPage = 1;

    /**
     * Ids of the chosen style and district items; null until an item is chosen, and sent to the
     * server only when not blank.
     */
    private String styleId;
    private String districtId;
    /**
     * Title-only entries put at index 0 of the option lists by the cache and network code;
     * choosing one puts its title on the checkbox.
     */
    private DefData defaultStyle;
    private DefData defaultDistrict;

    /**
     * Option lists shown by the popups; the same objects are handed to the popups when they are
     * created, and they are cleared and refilled in place, never replaced.
     */
    private ArrayList<DefData> styleItems = new ArrayList<DefData>();
    private ArrayList<DefData> districtItems = new ArrayList<DefData>();

    /**
     * Shown when a load fails and leaves the list without rows; refreshButton clears it through
     * reload.
     */
    private LinearLayout errorLayout;
    private Button refreshButton;
    private TextView emptyView;

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static ConstructionFragment newInstance() {
        Bundle bundle = new Bundle();

        ConstructionFragment fragment = new ConstructionFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and adapter are built only on the first call; later calls hand back the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.construction_fragment, null);
            initViews();
        }
        // A view can belong to only one parent, so the kept tree is detached from the container it
        // was last added to before it is returned to be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        locateCheckBox = (CheckBox) rootView.findViewById(R.id.locate);
        typeCheckBox = (CheckBox) rootView.findViewById(R.id.type);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        refreshButton = (Button) rootView.findViewById(R.id.refresh);
        emptyView = (TextView) rootView.findViewById(R.id.no_data);

        /**
         * 设置字体
         */
        TextView[] views = new TextView[]{locateCheckBox, typeCheckBox, refreshButton, emptyView};
        ViewUtils.setSecondaryTypeface(views);

        adapter = new ConstructionAdapter(getActivity());

        // BOTH lets a pull from the top reload page 1 and a pull from the bottom load the next
        // page; volleyRequestList reads the current mode to pick the page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header views, which the adapter does not hold; with
                // one header, the first row has position 1 and index 0.
                int index = position - listView.getListView().getHeaderViewsCount();
                Intent intent = new Intent(getActivity(), MerchantMainDetailActivity.class);
                intent.putExtra("uid", adapter.getItems().get(index).getUid());
                intent.putExtra("roleid", adapter.getItems().get(index).getRoleid());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });

        // Both pull directions come here; passing true means a failed refresh keeps the rows
        // already shown and does not bring up the error view.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadList(true);
            }
        });

        // Reaching the last row starts a load-more without a pull: the mode is set to
        // PULL_FROM_END before setRefreshing, so the refresh that follows requests nextPage and
        // appends.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
                listView.setAutoRefreshBottom(true);
                listView.setRefreshing(true);
                listView.setAutoRefreshBottom(false);
            }
        });
        // Image loading is paused while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));

        locateCheckBox.setOnClickListener(this);
        typeCheckBox.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The default entries are created before the cache reads, because loadCachedDistricts and
        // loadCachedStyles insert them at the head of the option lists.
        defaultDistrict = new DefData();
        defaultDistrict.setTitle("全武汉");

        defaultStyle = new DefData();
        defaultStyle.setTitle("所有风格");

        // A status of 1 (stale) or 2 (no cache) triggers a request; stale options stay in the
        // lists until the reply replaces them.
        if(loadCachedDistricts() != 0) volleyLoadDistricts();
        if(loadCachedStyles() != 0) volleyLoadStyles();

        // The team list is read from its own cache, apart from the option lists.
        loadCachedList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for page statistics.
        MobclickAgent.onPageStart("找施工队"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open filter popup is closed when the fragment pauses.
        if (districtPopup != null && districtPopup.isShowing()) {
            districtPopup.dismiss();
        }
        if (stylePopup != null && stylePopup.isShowing()) {
            stylePopup.dismiss();
        }
        MobclickAgent.onPageEnd("找施工队");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.locate:
                // Opening one filter unchecks the other checkbox; selectedFilter is set before
                // showFilterPopup because that method reads it.
                typeCheckBox.setChecked(false);
                selectedFilter = MODE_LOCATE;
                showFilterPopup();
                break;
            case R.id.type:
                locateCheckBox.setChecked(false);
                selectedFilter = MODE_TYPE;
                showFilterPopup();
                break;

            case R.id.refresh:
                // The refresh button goes through reload, which also fetches both option lists
                // again.
                reload();
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Only the checkbox whose popup was last opened is unchecked; selectedFilter keeps its
        // value afterwards.
        switch (selectedFilter) {
            case MODE_LOCATE:
                locateCheckBox.setChecked(false);
                break;
            case MODE_TYPE:
                typeCheckBox.setChecked(false);
                break;
        }
    }

    @Override
    public void onItemSelected(DefData item) {
        // The loading view stays up until the list callback hides it.
        loadingLayout.setVisibility(View.VISIBLE);

        // Only the chosen filter changes; the other keeps its id, so district and style narrow the
        // list together.
        switch (selectedFilter) {
            case MODE_LOCATE:
                locateCheckBox.setText(item.getTitle());
                districtId = item.getId();
                break;
            case MODE_TYPE:
                typeCheckBox.setText(item.getTitle());
                styleId = item.getId();
                break;
        }

        // A new filter starts again from page 1 and replaces the rows, even after a load-more.
        listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The filter ids go along as parameters, which the cache check in parseResponse reads;
        // true means a failure leaves the error view hidden.
        volleyRequestList(true, districtId, styleId);
    }

    private void loadList(boolean onlyCache) {

        // Passes the current filter fields, so pulls and load-mores keep the active filters.
        volleyRequestList(onlyCache, districtId, styleId);

    }


    private void volleyRequestList(final boolean onlyCache, final String districtId, final String styleId) {

        // Every list request is a POST carrying status 1, rpp set to pageSize, the page, and the
        // district and goodat_style ids when they are set.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("status", "1");
        requestParams.addBodyParameter("rpp", "" + pageSize);
        if (districtId != null && !districtId.trim().equals("")) {
            requestParams.addBodyParameter("district", districtId);
        }
        if (styleId != null && !styleId.trim().equals("")) {
            requestParams.addBodyParameter("goodat_style", styleId);
        }

        // A pull from the top asks for page 1; any other mode asks for nextPage, so a load-more
        // after two shown pages asks for page 3.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            requestParams.addBodyParameter("page", "" + 1);
        } else {
            requestParams.addBodyParameter("page", "" + nextPage);
        }

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.homedeco.example/apiv1/roledeployer/list", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException res, String bodyString) {

                // The error view appears only for a request made with onlyCache false that leaves
                // the list empty; requests from pulls, filter choices or a stale cached first
                // screen keep it hidden.
                loadingLayout.setVisibility(View.GONE);
                if (onlyCache) {
                    errorLayout.setVisibility(View.GONE);
                } else {
                    if (adapter.getItems().size() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                }

                // Ends the pull animation whichever way the request failed.
                listView.onRefreshComplete();

                // A missing body, or one naming an unknown host or a timeout, is treated as a
                // connection failure; any other body is read as a server error whose message is
                // shown.
                if (bodyString == null ||
                		bodyString.contains("java.net.UnknownHostException") || bodyString.contains("timed out")) {
                    new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {

                    com.google.gson.Gson parser = new com.google.gson.Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // If the result cannot be parsed or has no error object, the exception is
                        // caught and the generic JSON-error text is shown instead.
                        ErrorData errorData = parser.fromJson(res.getResult(), type);
                        new MessageToast(ConstructionFragment.this.getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                }

            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Parses the reply before onResult gets it; whatever was parsed is returned, and
                // null if parsing failed.
                Type type = new TypeToken<ConstructionData>() {
                }.getType();
                ConstructionData data = null;
                try {
                    data = (ConstructionData) DataUtil.fromJson(response.result, type);
                    // Only a non-empty result fetched without district or style filters is cached,
                    // and a later one replaces it. These districtId and styleId are the method
                    // parameters, which loadList and onItemSelected take from the fields.
                    if (data.getData() != null && data.getData().size() > 0 &&
                            districtId == null &&
                            styleId == null) {
                        // The tag is elapsed time since boot, which loadCachedList checks against
                        // 12 hours.
                        data.setTimeTag(SystemClock.elapsedRealtime());
                        // The cache key is the request address, which loadCachedList reads back
                        // with the same type.
                        App.userManager.setObject("https://api.homedeco.example/apiv1/roledeployer/list", data, type);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the cache write throws, the parsed data is still returned.
                return data;
            }

            @Override
            public void onResult(Object result) {
                // A null result skips the row updates but still hides the loading view, ends the
                // refresh and updates the empty view below.
                if (result != null) {
                    ConstructionData data = (ConstructionData) result;
                    // A positive total with an empty page only shows the all-loaded message; rows
                    // and nextPage stay unchanged. A total of 0 clears the rows unless it answers a
                    // load-more, and leaves the empty view to the check below.
                    if (data.getTotal_nums() > 0) {

                        if (data.getData() != null && data.getData().size() > 0) {

                            ArrayList<ConstructionData> list = data.getData();

                            // Load-more appends: with pages 1 and 2 shown, a reply for page 3 adds
                            // its rows and moves nextPage to 4.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                                if (list.size() != 0) {
                                    adapter.appendItems(list);
                                    nextPage++;
                                }
                            } else {
                                // Either way page 1 now fills the list, so the next load-more must
                                // ask for page 2.
                                if (adapter.getItems().size() == 0) {
                                    adapter.addItems(list);
                                    nextPage = 1 + 1;
                                } else {
                                    adapter.getItems().clear();
                                    adapter.addItems(list);

                                    // Restores both pull directions after a replacing load.
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                    nextPage = 1 + 1;
                                }

                            }
                        } else {//如果数据为0 时。提示全部加载
                            new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                    } else if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
                        adapter.clearItems();
                    }
                    // Only parsed replies update the last-refresh label.
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            "上次刷新时间：" + DateUtils.currentMinuteString());
                }

                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // The empty view follows the row count after every reply, so a filter with no
                // matches shows it.
                if (adapter != null && adapter.getItems().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    private void loadCachedList() {
        loadingLayout.setVisibility(View.VISIBLE);

        Type type = new TypeToken<ConstructionData>() {
        }.getType();
        boolean oldData = false;
        ConstructionData data = (ConstructionData) App.userManager.getObject("https://api.homedeco.example/apiv1/roledeployer/list", type);

        if (data != null)
            oldData = true;


        // Cached rows are shown at once; if the tag is less than 12 hours old the loading view is
        // hidden and no request is sent.
        if (oldData) {
            ArrayList<ConstructionData> list = data.getData();
            adapter.getItems().clear();
            adapter.addItems(list);
            if(!DateUtils.isOlderThanHours(data.getTimeTag(),12))
            {
                loadingLayout.setVisibility(View.GONE);
                return;
            }
        }
        // Reached with a stale cache or none; with stale rows shown, onlyCache is true, so a
        // failure keeps them without the error view, while with no cache a failure on the empty
        // list shows the error view.
        loadList(oldData);
    }

    /**
     * Fetches both option lists and the team list at once, the list with onlyCache false, so a
     * failed list load on an empty screen shows the error view again.
     */
    private void reload() {

        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        volleyLoadDistricts();
        volleyLoadStyles();
        loadList(false);
    }

    private void volleyLoadDistricts() {
        // The option lists are requested with no parameters.
        RequestParams requestParams = new RequestParams();
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.homedeco.example/apiv1/def-district/list", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException res, String bodyString) {

                // With no rows shown, the cache is read again, which also refills districtItems;
                // the error view appears only when no districts are cached.
                if (adapter.getItems().size() == 0) {
                    //如果缓存数据读取失败则显示错误界面，否则不显示
                    if (loadCachedDistricts() == 2)
                        errorLayout.setVisibility(View.VISIBLE);

                } else {
                    errorLayout.setVisibility(View.GONE);
                }
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();

                // Same failure message rules as the list request.
                if (bodyString == null ||
                		bodyString.contains("java.net.UnknownHostException") || bodyString.contains("timed out")) {
                    new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {

                    com.google.gson.Gson parser = new com.google.gson.Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();

                    try {
                        ErrorData errorData = parser.fromJson(res.getResult(), type);
                        new MessageToast(ConstructionFragment.this.getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }

            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {

                Type type = new TypeToken<DefData>() {
                }.getType();
                DefData data = null;
                try {
                    data = (DefData) DataUtil.fromJson(response.result, type);
                    // Only non-empty replies are cached, stamped with elapsed time for the 12-hour
                    // check in loadCachedDistricts.
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        data.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://api.homedeco.example/apiv1/def-district/list", data, type);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return data;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {

                    DefData data = (DefData) result;
                    if (data != null) {

                        if (data.getData() != null && data.getData().size() > 0) {
                            ArrayList<DefData> list = data.getData();

                            // The list is rebuilt in place with the default entry first; with 5
                            // districts in the reply it holds 6 items. A popup that already exists
                            // is given the list again, and one made later receives it when
                            // created.
                            districtItems.clear();
                            districtItems.add(0, defaultDistrict);
                            districtItems.addAll(list);
                            if (districtPopup != null) {
                                districtPopup.setItems(districtItems);
                            }

                        } else {//如果数据为0 时。提示全部加载
                            // An empty district reply keeps the current options and shows the
                            // all-loaded message.
                            new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });
    }

    //决定是否请求更新数据：0 缓存有效，1 缓存过期，2 无缓存
    private int loadCachedDistricts() {
        // Any non-empty cached reply refills districtItems, even a stale one, so the popup has
        // options while a refresh runs; for example, 5 cached districts older than 12 hours give a
        // 6-item list and status 1.
        Type type = new TypeToken<DefData>() {
        }.getType();
        boolean oldData = false;
        DefData data = (DefData) App.userManager.getObject("https://api.homedeco.example/apiv1/def-district/list", type);

        if (data != null && data.getData() != null && data.getData().size() > 0) {
            oldData = true;
        }


        if (oldData) {
            districtItems.clear();
            districtItems.add(0, defaultDistrict);
            districtItems.addAll(data.getData());
            if (DateUtils.isOlderThanHours(data.getTimeTag(), 12))
                return 1;
            return 0;
        }
        return 2;
    }

    private void volleyLoadStyles() {
        // The style requests mirror the district ones, with their own cache key and list.
        RequestParams requestParams = new RequestParams();
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.homedeco.example/apiv1/def-goodat-style/list", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException res, String bodyString) {

                // As for districts, the error view appears only when the list is empty and no
                // styles are cached.
                if (adapter.getItems().size() == 0) {
                    if (loadCachedStyles() == 2)
                        errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();

                if (bodyString == null || bodyString.contains("java.net.UnknownHostException") || bodyString.contains("timed out")) {
                    new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {

                    com.google.gson.Gson parser = new com.google.gson.Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();

                    try {
                        ErrorData errorData = parser.fromJson(res.getResult(), type);
                        new MessageToast(ConstructionFragment.this.getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }

            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<DefData>() {
                }.getType();
                DefData data = null;
                try {
                    data = (DefData) DataUtil.fromJson(response.result, type);
                    // Non-empty style replies are cached with the elapsed-time tag that
                    // loadCachedStyles checks.
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        data.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://api.homedeco.example/apiv1/def-goodat-style/list", data, type);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return data;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {

                    DefData data = (DefData) result;
                    if (data != null) {

                        if (data.getData() != null && data.getData().size() > 0) {
                            ArrayList<DefData> list = data.getData();
                            // Rebuilt in place with defaultStyle at index 0, then pushed to the
                            // style popup if it exists.
                            styleItems.clear();
                            styleItems.add(0, defaultStyle);
                            styleItems.addAll(list);
                            if (stylePopup != null) {
                                stylePopup.setItems(styleItems);
                            }

                        } else {//如果数据为0 时。提示全部加载
                            new MessageToast(ConstructionFragment.this.getActivity(), ConstructionFragment.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });
    }

    //0 缓存有效，1 缓存过期，2 无缓存
    private int loadCachedStyles() {
        // Same check as loadCachedDistricts: a non-empty cache refills styleItems whatever its
        // age, then the 12-hour test gives 0 or 1, and 2 means nothing usable is cached.
        Type type = new TypeToken<DefData>() {
        }.getType();
        boolean oldData = false;
        DefData data = (DefData) App.userManager.getObject("https://api.homedeco.example/apiv1/def-goodat-style/list", type);
        if (data != null && data.getData() != null && data.getData().size() > 0) {
            oldData = true;
        }

        if (oldData) {
            styleItems.clear();
            styleItems.add(0, defaultStyle);
            styleItems.addAll(data.getData());
            if (DateUtils.isOlderThanHours(data.getTimeTag(), 12))
                return 1;
            return 0;
        }
        return 2;
    }

    private void showFilterPopup() {
        // Each popup is made on first use with the live option list and anchored to its checkbox;
        // the fragment is passed twice because it implements both the dismiss and the selection
        // listener. Later taps reuse the same popup.
        switch (selectedFilter) {
            case MODE_LOCATE:
                if (districtPopup == null) {
                    districtPopup = new CheckBoxPopWindow(getActivity(), locateCheckBox, this, this, districtItems);
                }
                districtPopup.showAt(locateCheckBox);
                break;
            case MODE_TYPE:
                if (stylePopup == null) {
                    stylePopup = new CheckBoxPopWindow(getActivity(), typeCheckBox, this, this, styleItems);
                }
                stylePopup.showAt(typeCheckBox);
                break;
        }
    }

}
