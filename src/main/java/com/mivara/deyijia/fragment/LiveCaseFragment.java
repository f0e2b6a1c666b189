/*
 * Shows the home feed, a RecyclerView whose adapter is filled section by section from a chain of
 * POST requests whose parseResponse callbacks cache the parsed data in App.userManager with an
 * elapsedRealtime time tag. onCreate builds the views once and starts the chain at
 * requestFocusCases. On success the chain runs focus banners, then home recommendations, then
 * benefits. A server-side failure of the recommendations step instead goes on through community
 * cases, hot points and filtered local cases. The branches of the chain end in finishRefresh,
 * which resets the isRefreshing and isRequesting flags, the loading overlay and the swipe spinner
 * shared by all steps, while the loadCached* methods put stored sections into the adapter and
 * report whether that cache is missing, fresh or older than 12 hours.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MessageActivity;
import com.mivara.deyijia.adapter.LocalityCaseAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.LocalityCaseData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CouponPopupWindow;
import com.mivara.deyijia.widget.DraggableFrameLayout;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.SwipeRefreshLayoutVertical;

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
 * Acts as its own click, pull-to-refresh and coupon-popup listener, so onClick, onRefresh,
 * onDetail and onCancel are entered from the views and the popup rather than called inside this
 * class.
 */
public class LiveCaseFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CouponPopupWindow.CouponListener {

    /**
     * Assigned at the end of onCreate, so getInstance returns null until a fragment has been
     * created and afterwards returns the most recently created one.
     */
    private static LiveCaseFragment instance;

    private View rootView;
    private TextView titleView;
    private ImageButton welfareButton;
    private ImageButton scanButton;
    private View titleLine;
    private RelativeLayout titleUpLayout;
    private DraggableFrameLayout flowLayout;

    /**
     * True from onRefresh until finishRefresh. While true, requestFocusCases hides the loading
     * overlay because the swipe spinner is already showing, and community cases reach the adapter
     * with this flag.
     */
    private boolean isRefreshing;

    /**
     * When true, onRefresh cancels the pull instead of restarting the chain; finishRefresh and the
     * retry button clear it.
     */
    private boolean isRequesting;

    private SwipeRefreshLayoutVertical refreshLayout;

    private RecyclerView recyclerView;

    /**
     * requestLiveCases caches the local live-case response only while this is 1.
     */
    private int pageNumber =1;

    /**
     * Reset to 1 by onRefresh and raised by one each time requestCommunityLiveCases delivers a
     * non-empty list.
     */
    private int nextPage =1;

    private LocalityCaseAdapter adapter;


    /**
     * Shown when the focus, recommendation or benefit request fails and hidden again when any of
     * them succeeds; it holds the retry button.
     */
    private View errorView;

    private int screenWidth = App.screenHeight;


    /**
     * Recorded by setLoading; onResume hides the loading overlay only when this is true.
     */
    private boolean isLoadingPinned;

    /**
     * Latest list of local live cases from requestLiveCases, replaced on each successful response.
     */
    public ArrayList<LocalityCaseData> caseList;
    /**
     * For each filter the id is sent as the parameter name and the title as its value; a title
     * containing the default text is treated as no filter and not sent.
     */
    private DefData regionFilter = new DefData("全部","0");
    private DefData styleFilter = new DefData("全部","0");
    private DefData priceFilter = new DefData("全部","0");
    private LinearLayout loadingLayout;
    private int searchHeight;
    /**
     * Despite its name this is the screen height minus two title bars, computed in initViews.
     */
    private int contentWidth;

    /**
     * Number of rows requested per page, derived in initViews from the screen height.
     */
    private int pageSize;

    public static LiveCaseFragment getInstance() {
        return instance;
    }

    private LinearLayoutManager layoutManager;


    /**
     * Total count reported with the community live cases, taken from the network response or
     * restored from its cached copy.
     */
    private int totalNums;

    /**
     * Runs once per inflated rootView, from onCreate or from onCreateView when rootView is still
     * null: binds and styles the title bar, wires listeners, creates the adapter and derives the
     * layout sizes.
     */
    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title);
        scanButton = (ImageButton) rootView.findViewById(R.id.scan);
        welfareButton = (ImageButton) rootView.findViewById(R.id.my_welfare);
        titleLine = rootView.findViewById(R.id.title_line);
        titleUpLayout = (RelativeLayout) rootView.findViewById(R.id.title_up);
        flowLayout = (DraggableFrameLayout) rootView.findViewById(R.id.flow_content);

        titleUpLayout.setBackgroundColor(getResources().getColor(R.color.zorange17));
        titleLine.setVisibility(View.GONE);

        scanButton.setImageResource(R.drawable.btn_scan_bg);
        scanButton.setVisibility(View.VISIBLE);
        welfareButton.setVisibility(View.VISIBLE);
        welfareButton.setImageResource(R.drawable.btn_message_nor_bg);
        titleView.setText(R.string.deyijia);
        titleView.setTextColor(Color.WHITE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setTypeface(App.arialTypeface);

        // Tapping the title scrolls the list back to the top, as handled in onClick.
        titleView.setOnClickListener(LiveCaseFragment.this);
        welfareButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        searchHeight = getResources().getDimensionPixelSize(R.dimen.live_case_search_height);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        errorView = (LinearLayout) rootView.findViewById(R.id.error);
        rootView.findViewById(R.id.retry).setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayoutVertical) rootView.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.case_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created once here; every request callback and cache loader writes its own
        // section into this instance.
        adapter = new LocalityCaseAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // The spinner comes to rest at twice the title bar height from the top.
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView});

        // The overlay starts hidden; requestFocusCases decides later whether to show it.
        loadingLayout.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(this);

        float size = getResources().getDimensionPixelSize(R.dimen.dp_length_294);
        float titleBarDimensionPixel = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        int height = App.screenHeight;
        float titleBarsHeight = titleBarDimensionPixel * 2.0F;
        // Both title bars are subtracted because the list area lies below them.
        contentWidth = (int) (height - titleBarsHeight);
        // Rows of the given size that fit in the remaining height, plus one, rounded up and
        // doubled. Example: height 1920, title bar 150 and size 882 give (1920 - 300) / 882 =
        // 1.84, plus 1 = 2.84, ceiling 3, shifted left once = 6.
        pageSize = (int) Math.ceil((height - titleBarsHeight) / size + 1.0F) << 1;

        // A tap on the draggable floating layout opens the coupon web page with the current uid,
        // or "0" when the uid is null or empty.
        flowLayout.setOnClickIntent(new DraggableFrameLayout.ClickIntentListener() {

            @Override
            public void onClick2() {
                DeyiUtils.openWebPage(getActivity(), "https://app.homeapp.example/coupon/list2?uid="+ (App.userManager.getUid()!=null &&!TextUtils.isEmpty(App.userManager.getUid())?App.userManager.getUid():"0"),"新人大礼包",false);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
        }));
        // Bag status 1 shows the floating layout and 0 hides it; any other value keeps the
        // visibility the layout already has.
        if(App.userManager.getBagStatus()==1){
            flowLayout.setVisibility(View.VISIBLE);
        }else if(App.userManager.getBagStatus()==0){
            flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Always asks for page 1 and adds one body parameter per active filter. The request goes out
     * with outDate false, so a first-page response can be cached.
     */
    private void loadFilteredCases(boolean forceRequest) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", "1");
        // The check uses contains rather than equals, so any title that includes the default text
        // is skipped.
        if (!regionFilter.getTitle().contains("全部")) {
            params.addBodyParameter(regionFilter.getId(), regionFilter.getTitle());
        }
        if (!styleFilter.getTitle().contains("全部")) {
            params.addBodyParameter(styleFilter.getId(), styleFilter.getTitle());
        }
        if (!priceFilter.getTitle().contains("全部")) {
            params.addBodyParameter(priceFilter.getId(), priceFilter.getTitle());
        }

        requestLiveCases(params, false,false);
    }

    /**
     * Appends the cached live-case list to the adapter if one exists. It returns 1 when that cache
     * is fresh, 0 when DateUtils.isOlderThanHours reports it older than 12 hours, and 2 when
     * nothing usable is stored.
     */
    private int loadCachedLiveCases() {
        Type type = new TypeToken<LocalityCaseData>() {
        }.getType();
        LocalityCaseData cachedAlbumList = (LocalityCaseData) App.userManager.getObject("https://app.homeapp.example/apiv1/local-livecase/list", type);
        boolean hasCache = false;
        // The null checks run before size, so a missing cache or a missing list falls through to
        // 2.
        if (cachedAlbumList != null && cachedAlbumList.data != null && cachedAlbumList.data.size() > 0) {
            hasCache = true;
            adapter.appendItems((ArrayList<LocalityCaseData>) cachedAlbumList.data);
        }
        boolean isCacheExpired = true;
        if (hasCache) {
            // timeTag was stamped with SystemClock.elapsedRealtime when the response was cached.
            isCacheExpired = DateUtils.isOlderThanHours(cachedAlbumList.timeTag, 12);
            return isCacheExpired ? 0 : 1;
        }
        return 2;
    }

    /**
     * Shows the loading overlay whatever the argument; the argument only decides whether the next
     * onResume hides it again.
     */
    public void setLoading(boolean load) {
        isLoadingPinned = load;
        loadingLayout.setVisibility(View.VISIBLE);
    }

    //加载本地城市分享案例
    private void requestLiveCases(final RequestParams params, final boolean outDate, boolean setByFragment) {
        // Tags the request as coming from the index page before posting the same params object to
        // the local live-case endpoint.
        params.addBodyParameter("from", "app_index");
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.homeapp.example/apiv1/local-livecase/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException errorResponse, String message) {
                // On failure the cached list is appended and the refresh state is cleared before
                // any toast, so the spinner stops even if building the message throws.
                loadCachedLiveCases();
                finishRefresh();
                // A null message, or one naming an unknown host or a timeout, counts as no
                // connection. Other failures try to read the server's ErrorData from the response
                // body, with a generic JSON-error toast when that body cannot be parsed. The other
                // request callbacks use the same split.
                if (message != null && ( !message.contains("java.net.UnknownHostException") && !message.contains("timed out"))) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData error = jsonParser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(LiveCaseFragment.this.getActivity(), error.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else {
                    //没有网络
                    new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<LocalityCaseData>() {
                }.getType();
                LocalityCaseData data = null;
                try {
                    // Any parse or cache failure leaves data null, and onResult skips a null result.
                    data = (LocalityCaseData) DataUtil.fromJson(response.result, type);
                    // Only a current (outDate false) first-page response is cached, stamped with
                    // elapsedRealtime so loadCachedLiveCases can judge its age.
                    if (!outDate) {
                        if (pageNumber == 1) {
                            data.timeTag = SystemClock.elapsedRealtime();
                            App.userManager.setObject("https://app.homeapp.example/apiv1/local-livecase/list", data, type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                if (object != null) {
                    // caseList keeps only this latest response, which the adapter receives through
                    // appendItems.
                    caseList = (ArrayList<LocalityCaseData>) ((LocalityCaseData) object).data;
                    adapter.appendItems(caseList);
                }
                // Last step of the hot-point branch, so it ends the refresh whether or not a list
                // arrived.
                finishRefresh();
            }
        });
    }

    //获取热点
    private void requestHotPoints() {
        // Posts with no parameters; on success or failure the chain continues to
        // loadFilteredCases.
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.homeapp.example/apiv1/hotpoint/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException errorResponse, String message) {
                // Falls back to cached hot points before reporting the error.
                loadCachedHotPoints();
                if (message != null && ( !message.contains("java.net.UnknownHostException") && !message.contains("timed out"))) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData error = jsonParser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(LiveCaseFragment.this.getActivity(), error.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }finally {
                        // Placed in finally so the filtered cases still load when the error body
                        // fails to parse.
                        loadFilteredCases(false);
                    }
                } else {
                    //没有网络
                    new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    loadFilteredCases(false);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<FocusData>() {
                }.getType();
                // Returns the inner list rather than the wrapper; onResult casts it back to
                // ArrayList<FocusData>.
                ArrayList<FocusData> data = null;
                try {
                    FocusData focusData = DataUtil.fromJson(response.result, type);
                    data = focusData.getData();
                    // The whole wrapper is cached with a time tag, and only when it carries a
                    // list.
                    if (data != null) {
                        focusData.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://app.homeapp.example/apiv1/hotpoint/list", focusData, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                if (object != null) {
                    ArrayList<FocusData> list = (ArrayList<FocusData>) object;
                    adapter.setEntries(list);
                }
                // Runs even for a null result, so a parse failure still moves on to the local
                // cases.
                loadFilteredCases(false);
            }
        });
    }

    /**
     * Same 0/1/2 return contract as loadCachedLiveCases, reading the hot-point cache and passing
     * it to adapter.setEntries.
     */
    private int loadCachedHotPoints() {
        Type type = new TypeToken<FocusData>() {
        }.getType();
        FocusData focusData = (FocusData) App.userManager.getObject("https://app.homeapp.example/apiv1/hotpoint/list", type);
        boolean hasCache = false;
        if (focusData != null && focusData.getData().size() > 0 && focusData.getData() != null) {
            hasCache = true;
            ArrayList<FocusData> hotPoints = focusData.getData();
            adapter.setEntries(hotPoints);
        }
        boolean isCacheExpired = true;
        if (hasCache) {
            isCacheExpired = DateUtils.isOlderThanHours(focusData.getTimeTag(), 12);
            return isCacheExpired ? 0 : 1;
        }
        return 2;
    }

    /**
     * Reads the community-case cache that requestCommunityLiveCases writes under the album
     * recommend key. It restores totalNums, passes the list to the adapter together with
     * isRefreshing, and returns 0, 1 or 2 like the other cache loaders.
     */
    private int loadCachedAlbums() {
        Type type = new TypeToken<MerchatDetailData.CompanyLiveCase>() {
        }.getType();
        MerchatDetailData.CompanyLiveCase clc = (MerchatDetailData.CompanyLiveCase) App.userManager.getObject("https://app.homeapp.example/apiv1/album/recommendList", type);
        boolean hasCache = false;
        if (clc != null && clc.getData().size() > 0 && clc.getData() != null) {
            hasCache = true;
            setTotalNums(clc.getTotal_nums());
            ArrayList<MerchatDetailData.CompanyLiveCase> caseList = clc.getData();
            adapter.setCompanyLiveCases(caseList, isRefreshing);
        }
        boolean isCacheExpired = true;
        if (hasCache) {
            isCacheExpired = DateUtils.isOlderThanHours(clc.getTimeTag(), 12);
            return isCacheExpired ? 0 : 1;
        }
        return 2;
    }

    //首页焦点
    private void requestFocusCases(final boolean hasCache) {
        // A pull refresh already shows the swipe spinner, so the full-screen overlay is used only
        // for a load with no cache and no refresh. Both callers in this class pass false, so
        // isRefreshing decides.
        if (hasCache || isRefreshing) {
            hideLoading();
        } else {
            startLoading();
        }
        RequestParams params = new RequestParams();
        // Head of the chain. Its failure shows errorView and ends the refresh, so no later step
        // runs.
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.homeapp.example/apiv1/focus/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException errorResponse, String message) {
                errorView.setVisibility(View.VISIBLE);
                finishRefresh();
                if (message != null && ( !message.contains("java.net.UnknownHostException") && !message.contains("timed out"))) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData error = jsonParser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(LiveCaseFragment.this.getActivity(), error.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else {
                    //没有网络
                    new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<FocusData>() {
                }.getType();
                ArrayList<FocusData> data = null;
                try {
                    FocusData focusData = DataUtil.fromJson(response.result, type);
                    data = focusData.getData();
                    if (data != null) {
                        focusData.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://app.homeapp.example/apiv1/focus/list", focusData, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                // Success hides an errorView left by an earlier failure, then continues to the
                // recommendations even when the parse returned null.
                errorView.setVisibility(View.GONE);
                if (object != null) {
                    ArrayList<FocusData> list = (ArrayList<FocusData>) object;
                    adapter.setBanners(list);
                }
                requestHomeRecommend();
            }
        });
    }

    /**
     * Puts cached banners into the adapter; returns 1 for a fresh cache, 0 for one older than 12
     * hours and 2 when none is stored.
     */
    private int loadCachedFocusCases() {
        Type type = new TypeToken<FocusData>() {
        }.getType();
        FocusData focusData = (FocusData) App.userManager.getObject("https://app.homeapp.example/apiv1/focus/list", type);
        boolean hasCache = false;
        if (focusData != null && focusData.getData() != null &&focusData.getData().size() > 0 ) {
            hasCache = true;
            ArrayList<FocusData> cacheList = focusData.getData();
            adapter.setBanners(cacheList);
        }
        boolean isCacheExpired = true;
        if (hasCache) {
            isCacheExpired = DateUtils.isOlderThanHours(focusData.getTimeTag(), 12);
            return isCacheExpired ? 0 : 1;
        }
        return 2;
    }

    private void requestHomeRecommend() {
        // Second step of the chain. Success continues to requestBenefits, a server-side failure
        // switches to the community-case branch, and a connection failure ends the refresh.
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.homeapp.example/apiv1/homerecommend2/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException errorResponse, String message) {
                errorView.setVisibility(View.VISIBLE);
                if (message != null && ( !message.contains("java.net.UnknownHostException") && !message.contains("timed out"))) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData error = jsonParser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(LiveCaseFragment.this.getActivity(), error.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }finally {
                        // The community branch starts with secondLoad false, so it continues to
                        // hot points and then to the filtered local cases.
                        requestCommunityLiveCases(false);
                    }
                } else {
                    //没有网络
                    new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    // Without a connection the remaining steps are skipped and only the refresh
                    // state is reset.
                    finishRefresh();
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<FocusData>() {
                }.getType();
                ArrayList<FocusData> data = null;
                try {
                    FocusData focusData = DataUtil.fromJson(response.result, type);
                    data = focusData.getData();
                    if (data != null) {
                        focusData.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://app.homeapp.example/apiv1/homerecommend2/list", focusData, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                // As in the focus step, success hides errorView and the chain advances even on a
                // null result.
                errorView.setVisibility(View.GONE);
                if (object != null) {
                    ArrayList<FocusData> list = (ArrayList<FocusData>) object;
                    adapter.setRecommends(list);
                }
                requestBenefits();
            }
        });
    }

    /**
     * Same return contract as the other cache loaders, feeding cached recommendations to
     * adapter.setRecommends.
     */
    private int loadCachedHomeRecommend() {
        Type type = new TypeToken<FocusData>() {
        }.getType();
        FocusData focusData = (FocusData) App.userManager.getObject("https://app.homeapp.example/apiv1/homerecommend2/list", type);
        boolean hasCache = false;
        if (focusData != null && focusData.getData().size() > 0 && focusData.getData() != null) {
            hasCache = true;
            ArrayList<FocusData> cacheList = focusData.getData();
            adapter.setRecommends(cacheList);
        }
        boolean isCacheExpired = true;
        if (hasCache) {
            isCacheExpired = DateUtils.isOlderThanHours(focusData.getTimeTag(), 12);
            return isCacheExpired ? 0 : 1;
        }
        return 2;
    }

    private void requestBenefits() {
        RequestParams params = new RequestParams();
        // User identity is sent only when logged in, so anonymous users get the benefit list
        // without roleid and uid.
        if(App.userManager.isLoggedIn()){
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.homeapp.example/apiv1/benefit/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException errorResponse, String message) {
                // Shows errorView and ends the refresh; this step has no follow-up request.
                errorView.setVisibility(View.VISIBLE);
                finishRefresh();
                if (message != null && ( !message.contains("java.net.UnknownHostException") && !message.contains("timed out")) ) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData error = jsonParser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(LiveCaseFragment.this.getActivity(), error.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else {
                    //没有网络
                    new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<GWDatas>() {
                }.getType();
                ArrayList<GWDatas> data = null;
                try {
                    GWDatas gwDatas = DataUtil.fromJson(response.result, type);
                    data = gwDatas.getData();
                    // As in the other steps, the wrapper is cached with its time tag only when it
                    // carries a list.
                    if (data != null) {
                        gwDatas.setTimeTag(SystemClock.elapsedRealtime());
                        App.userManager.setObject("https://app.homeapp.example/apiv1/benefit/list", gwDatas, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                errorView.setVisibility(View.GONE);
                if (object != null) {
                    ArrayList<GWDatas> list = (ArrayList<GWDatas>) object;
                    adapter.setWelfares(list);
                }
                // Last step of the main branch, so it ends the refresh.
                finishRefresh();
            }
        });
    }

    /**
     * Same 0/1/2 contract, reading the benefit cache and passing it to adapter.setWelfares.
     */
    private int loadCachedBenefits() {
        Type type = new TypeToken<GWDatas>() {
        }.getType();
        GWDatas gwDatas = (GWDatas) App.userManager.getObject("https://app.homeapp.example/apiv1/benefit/list", type);
        boolean hasCache = false;
        if (gwDatas != null && gwDatas.getData().size() > 0 && gwDatas.getData() != null) {
            hasCache = true;
            ArrayList<GWDatas> cacheList = gwDatas.getData();
            adapter.setWelfares(cacheList);
        }
        boolean isCacheExpired = true;
        if (hasCache) {
            isCacheExpired = DateUtils.isOlderThanHours(gwDatas.getTimeTag(), 12);
            return isCacheExpired ? 0 : 1;
        }
        return 2;
    }

    /**
     * Shared end of the request branches. It clears both flags so onRefresh accepts the next pull,
     * hides the overlay and stops the spinner.
     */
    private void finishRefresh() {
        isRefreshing = false;
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        isRequesting=false;
    }

    /**
     * Coupon-listener callback. It opens the same coupon page as the floating layout, with the uid
     * or "0", but passes true as the last argument where the floating layout passes false.
     */
    @Override
    public void onDetail() {
        DeyiUtils.openWebPage(getActivity(), "https://app.homeapp.example/coupon/list2?uid="+ (App.userManager.getUid()!=null &&!TextUtils.isEmpty(App.userManager.getUid())?App.userManager.getUid():"0") ,"新人大礼包",true);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Inflates and initialises the view before onCreateView runs, so the first request starts at
     * creation and onCreateView can reuse this rootView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.case_live_fragment, null);
        initViews();
        // Starts the chain with no cache assumed, so the loading overlay is shown unless a refresh
        // is in progress.
        requestFocusCases(false);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is null only when onCreate did not build it; otherwise the same view is handed
        // out again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.case_live_fragment, null);
            initViews();
        } else {
            // A reused view may still be attached to the container from an earlier onCreateView.
            // It must be detached first because a View can have only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    /**
     * Restarts the chain from the focus request unless isRequesting is set, in which case the
     * spinner is stopped at once.
     */
    @Override
    public void onRefresh() {
        if (!isRequesting) {
            isRefreshing = true;
            nextPage = 1; //下拉刷新需要重新加载首页
            requestFocusCases(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getTotalNums() {
        return totalNums;
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    public void resetWelfareIcon() {
        welfareButton.setImageResource(R.drawable.btn_message_nor_bg);
    }

    /**
     * View.isShown is true only when the layout and each of its ancestors are visible.
     */
    public boolean isLoadingShown() {
        return loadingLayout.isShown();
    }

    /**
     * Hides the overlay only when setLoading was last called with true; startLoading passes false,
     * so its overlay stays visible across a resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLoadingPinned) {
            hideLoading();
        }
    }

    /**
     * 加载社区案例，非二次加载时继续请求热点
     */
    public void requestCommunityLiveCases(final boolean secondLoad) {
        // With secondLoad true only the community cases load. With false, requestHotPoints follows
        // after success or failure.
        RequestParams params = new RequestParams();
        params.addBodyParameter("isComeFrom", "index");
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.homeapp.example/apiv1/community-livecase/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException errorResponse, String message) {
                // On failure the cached copy is restored, including totalNums.
                loadCachedAlbums();
                if (message != null && ( !message.contains("java.net.UnknownHostException") && !message.contains("timed out")) ) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData error = jsonParser.fromJson(errorResponse.getResult(), type);
                        new MessageToast(LiveCaseFragment.this.getActivity(), error.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    } finally {
                        if (!secondLoad)
                            requestHotPoints();
                    }
                } else {
                    //没有网络
                    new MessageToast(LiveCaseFragment.this.getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    if (!secondLoad)
                        requestHotPoints();
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new TypeToken<MerchatDetailData.CompanyLiveCase>() {
                }.getType();
                ArrayList<MerchatDetailData.CompanyLiveCase> data = null;
                try {
                    MerchatDetailData.CompanyLiveCase clc = DataUtil.fromJson(response.result, type);
                    // totalNums is updated before the list is checked, so a response without a
                    // list still updates the count.
                    setTotalNums(clc.getTotal_nums());
                    data = clc.getData();
                    if (data != null) {
                        clc.setTimeTag(SystemClock.elapsedRealtime());
                        // Cached under the album recommend key, which is the key loadCachedAlbums
                        // reads.
                        App.userManager.setObject("https://app.homeapp.example/apiv1/album/recommendList", clc, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                if (object != null) {
                    ArrayList<MerchatDetailData.CompanyLiveCase> list = (ArrayList<MerchatDetailData.CompanyLiveCase>) object;
                    // An empty list changes neither the adapter nor nextPage; for example,
                    // nextPage 1 becomes 2 only after a non-empty list.
                    if (list != null && list.size() > 0) {
                        adapter.setCompanyLiveCases(list, isRefreshing);
                        nextPage++;
                    }
                }
                if (!secondLoad)
                    requestHotPoints();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Clearing isRequesting first makes onRefresh restart the chain instead of
                // cancelling the pull.
                isRequesting = false;
                onRefresh();
                break;
            case R.id.my_welfare:
                // Either a login or a stored user id opens the message screen; otherwise the login
                // screen opens.
                if (App.userManager.isLoggedIn() || App.userManager.isUserIdSet()) {
                    // The ActivityStack check keeps repeated taps from starting a second copy of a
                    // screen that is already open.
                    if (!ActivityStack.getInstance().containsActivity(MessageActivity.class)) {
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                } else {
                    if(!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
                break;
            case R.id.title:
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            case R.id.scan:
                openScanner();
                break;
        }
    }

    public void setTotalNums(int mTotalNums) {
        this.totalNums = mTotalNums;
    }

    /**
     * Shows the overlay without marking it for onResume, so a resume leaves it visible.
     */
    public void startLoading() {
        setLoading(false);
    }

    /**
     * Swaps in the highlighted message icon; resetWelfareIcon restores the normal image that
     * initViews sets.
     */
    public void highlightWelfareIcon() {
        welfareButton.setImageResource(R.drawable.btn_message_hig_bg);
    }

}
