/*
 * Shows a paged list of welfare items fetched by POST. The user can pull down to reload or swipe
 * up at the end of the list to append the next page. The first load runs once, through
 * loadIfReady(), after both onActivityCreated() and a visible hint have arrived.
 * loadWelfare(false) replaces the adapter's items, and loadWelfare(true) appends, working out the
 * page from how many items are already held. The touch and scroll listeners share pendingPosition
 * and pendingLoadMore to decide when a swipe at the list end starts a load, and finishLoading()
 * resets the indicators and flags on every completion path.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.MyWelfareActivity;
import com.mivara.deyijia.adapter.MyWelfareAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MyWelfareData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.SwipeRefreshLayoutEx;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MyWelfareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private LinearLayoutManager layoutManager;
    private MyWelfareAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayoutEx refreshLayout;
    /**
     * Last visible adapter position, read again on every scroll state change.
     */
    private int lastVisibleItem;
    private View rootView;
    /**
     * True while a pull-to-refresh request runs; while it is set, a swipe-up does not start a
     * load-more request.
     */
    private boolean refreshing;
    private boolean dataLoaded = false;
    private MyWelfareActivity welfareActivity;
    /**
     * Follows getUserVisibleHint() and, together with created and firstLoad, gates the single
     * initial load in loadIfReady().
     */
    private boolean visibleToUser3;
    private boolean created;
    private boolean firstLoad = true;
    /**
     * Adapter position at which the list last settled at its end, or -99 once the touch handler
     * has started a load-more; it starts at 0.
     */
    private int pendingPosition;
    /**
     * Set when the user swipes up while pendingPosition is -99, so the next idle scroll at the
     * list end starts the load.
     */
    private boolean pendingLoadMore;
    /**
     * Y at the start of the current gesture; it is reset to 0 after a load-more starts, so the
     * next ACTION_MOVE records a new start.
     */
    private float touchStartY;
    /**
     * pageSize is taken from App.pageSize and sent as "rpp".
     */
    private int pageSize = App.pageSize,page = 1;
    /**
     * Checked by onRefresh() to ignore a pull while a load runs, and cleared in finishLoading().
     */
    private boolean loadingInProgress;
    private boolean hasError;
    private String title;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // created is set before loadIfReady(), so the load can start here when the visible hint
        // arrived first; onCreateView() has already run initViews(), so welfareActivity is set.
        created = true;
        loadIfReady();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so the views and adapter are built once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_no_payment, null);
            initViews();
        }
        // A reused rootView can still be attached to its old container, and a View may have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onRefresh() {
        // While loadingInProgress is set, the pull is ignored and only the spinner is stopped.
        if(!loadingInProgress){
            refreshing = true;
            loadWelfare(false);
        }else{
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     *  福利列表
     */
    public void loadWelfare(final boolean refresh) {
        // With refresh true the next page is appended (load-more); with refresh false the page
        // field, initialized to 1, is requested and replaces the list. Every request also posts
        // rpp, roleid, uid and status.
        RequestParams requestParams = new RequestParams();
        if (refresh) {
            if(adapter != null && adapter.getItems().size() > 0) {
                // The next page follows from the item count: with 25 items and pageSize 10, 25/10
                // = 2.5, ceil gives 3 and adding 1 gives 4, sent in the float's string form "4.0".
                float pageNumber = Float.valueOf(adapter.getItems().size()).floatValue() / Float.valueOf(pageSize).floatValue();
                pageNumber = (float)Math.ceil((double)pageNumber) + 1.0F;
                requestParams.addBodyParameter("page", String.valueOf(pageNumber));
            }else{
                // With no items yet, a load-more asks for page 1.
                requestParams.addBodyParameter("page", "1");
            }
        }else{
            requestParams.addBodyParameter("page",  page + "");
        }

        requestParams.addBodyParameter("rpp", pageSize + "");
        requestParams.addBodyParameter("roleid",  App.userManager.getRoleId());
        requestParams.addBodyParameter("uid",  App.userManager.getUid());
        requestParams.addBodyParameter("status",  "1");
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST,
                "https://home.example/apiv1/benefit/listlivestreams", requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, final String msg) {
                        // On failure the footer returns to normal and the loading state is cleared
                        // before the error is reported.
                        adapter.setLoadState(MyWelfareAdapter.STATE_NORMAL);
                        finishLoading();
                        welfareActivity.showError();
                        // Connection problems (unknown host or timeout text in msg) get a generic
                        // connection message. Otherwise the error body is parsed as ErrorData and
                        // its message shown, and a JSON-error message is shown if that parsing
                        // fails.
                        if(msg != null && (msg.contains("java.net.UnknownHostException") || msg.contains("timed out"))){
                            new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }else{
                            Gson jsonParser = new Gson();
                            Type type = new TypeToken<ErrorData>() {}.getType();
                            try{
                                ErrorData errorData = jsonParser.fromJson(error.getResult(),type);
                                new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                            }catch (Exception e){
                                e.printStackTrace();
                                new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }


                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        // Runs before onResult(); a body that fails to parse gives null, which
                        // onResult() treats as no data.
                        String strContent = httpResponse.result;
                        Type type = new TypeToken<MyWelfareData>() {
                        }.getType();
                        MyWelfareData photoDownloadData = null;
                        try {
                            photoDownloadData = DataUtil.fromJson(strContent, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return photoDownloadData;
                    }
                    @Override
                    public void onResult(Object obj) {
                        if (obj != null) {
                            MyWelfareData photoDownloadData = (MyWelfareData) obj;
                            // A total_nums of 0 or less leaves the list as it is; only the load
                            // state and indicators are reset below.
                            if (photoDownloadData.getTotal_nums() > 0) {
                                ArrayList<MyWelfareData> datas = photoDownloadData.getData();
                                if (datas != null && datas.size() > 0) {
                                    // Load-more appends the page; a reload clears the existing
                                    // items first and then adds the new ones.
                                    if (refresh) {
                                        adapter.appendItems(datas);
                                    } else {
                                        adapter.getItems().clear();
                                        adapter.addItems(datas);
                                    }

                                } else {
                                    // An empty page during load-more means the end was reached.
                                    // The footer switches to STATE_NO_MORE and the method returns
                                    // early, so STATE_NORMAL below does not overwrite it.
                                    if (refresh) {
                                        new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                        adapter.setLoadState(MyWelfareAdapter.STATE_NO_MORE);
                                        finishLoading();
                                        return;
                                    } else {
                                        adapter.clearItems();
                                    }
                                }
                            }
                        } else {
                            // A null result empties the list only on a reload; during load-more
                            // the shown items stay.
                            if (!refresh) {
                                adapter.clearItems();
                            }
                        }
                        adapter.setLoadState(MyWelfareAdapter.STATE_NORMAL);
                        finishLoading();
                    }
                });
    }

    /**
     * Runs on every completion path so that the spinner, the activity's loading view and both
     * flags are reset together.
     */
    private void finishLoading() {
        refreshing = false;
        refreshLayout.setRefreshing(false);
        welfareActivity.hideLoading();
        loadingInProgress = false;
    }

    private void loadIfReady() {
        // firstLoad is cleared after the call, so later visibility changes do not load again;
        // after this, loads come only from a pull or a swipe-up.
        if(created && visibleToUser3 && firstLoad){
            welfareActivity.showLoading();
            loadWelfare(false);
            firstLoad = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // visibleToUser3 follows getUserVisibleHint() on every call, so the first load starts either here or from
        // I0, whichever comes last.
        if(getUserVisibleHint()) {
            visibleToUser3 = true;
            loadIfReady();
        }else{
            visibleToUser3 = false;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        recyclerView =  rootView.findViewById(R.id.recyclerview);
        refreshLayout =  rootView.findViewById(R.id.swipe_container);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new MyWelfareAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // The spinner's resting position is set to twice the title bar height (shifting left by
        // one doubles it).
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        refreshLayout.setOnChildScrollUpListener(new SwipeRefreshLayoutEx.OnChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // Reports the list as scrolled when the first fully visible item is past position
                // 0, or when that position is 0 or none and the top child sits partly above the
                // top edge. While this returns true, the pull-to-refresh gesture does not start.
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                if ((first != RecyclerView.NO_POSITION && first > 0)
                        || (first <= 0 && layoutManager.getChildAt(0).getTop() < 0)) {
                    return true;
                }
                return false;
            }
        });
        // Detects an upward swipe by comparing the Y at ACTION_DOWN with the Y at ACTION_UP;
        // returning false lets the RecyclerView still handle the scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float swipe = touchStartY - event.getY();
                        // A swipe counts when the finger moved more than 10 pixels upward; for
                        // example, going from y 500 to y 480 gives 20.
                        if (swipe > 10) {
                            // -99 means a load-more was already started here and the list has not
                            // settled at its end since, so the request is remembered for the
                            // scroll listener to replay.
                            if(pendingPosition == -99){
                                pendingLoadMore = true;
                                return false;
                            }
                            // A load starts only when the list last settled with its final item
                            // visible (pendingPosition + 1 equals the item count) and the adapter
                            // is not already loading.
                            if (adapter.isNotLoading()
                                    && pendingPosition + 1 == adapter.getItemCount()) {
                                pendingPosition = -99;
                                pendingLoadMore = false;
                                touchStartY = 0;
                                if (!refreshing) {
                                    adapter.setLoadState(MyWelfareAdapter.STATE_LOADING);
                                    loadWelfare(true);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Records a start point when ACTION_DOWN was missed or when touchStartY
                        // was reset to 0.
                        if(touchStartY == 0){
                            touchStartY = event.getY();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // When scrolling stops with the last position visible and no load running, that
                // position is stored for the touch handler, replacing the -99 marker. If a swipe
                // request is pending, the load starts here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()
                        && adapter.isNotLoading()) {
                    pendingPosition = lastVisibleItem;
                    if(pendingLoadMore){
                        pendingLoadMore = false;
                        if (!refreshing) {
                            adapter.setLoadState(MyWelfareAdapter.STATE_LOADING);
                            loadWelfare(true);
                        }
                    }
                }
            }
        });
        // The cast requires the host to be MyWelfareActivity; the callbacks and loadIfReady() use
        // it for the loading and error views.
        welfareActivity = (MyWelfareActivity) getActivity();
    }

    public static MyWelfareFragment newInstance() {
        // No arguments are stored; the empty Bundle only makes getArguments() non-null.
        MyWelfareFragment fragment = new MyWelfareFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
