/*
 * Shows a paged benefit list in a RecyclerView, fetched by POST with page, rpp and, when logged
 * in, roleid and uid. Pull-to-refresh and retry reload pageIndex and replace the items, and the
 * activity also loads that first page on create. Load-more works through two listeners: the scroll
 * listener records loadMorePosition when scrolling stops on the adapter's last item while more
 * data exists. The touch listener, on an upward drag, either loads at once from that recorded
 * position or sets loadOnBottom so the next stop at the bottom triggers the load. onResult
 * appends, replaces or clears the adapter's items and sets its footer state.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.WelfareAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 福利君主页
 */

public class WelfareJunActivity extends BaseActivity implements
         SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView tvTip;
    private WelfareAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ImageButton btnMyWelfare;//我的福利
    private ImageButton btnBack;//返回
    private TextView tvTitle;//标题
    private TextView tvBlank;
    private Button btnRetry;//错误信息的重试按钮
    private LinearLayout layoutNoWifi;
    private LinearLayout layoutError;//加载错误信息的布局
    private TextView tvMore;
    private TextView tvLabel;
    private TextView tvDesc;
    /**
     * The page size comes from App.pageSize. It is sent as rpp and also divides the item count
     * to derive the next page.
     */
    private int pageSize = App.pageSize;
    /**
     * Sent by every non-append request; it is only assigned here, so refresh and retry always ask
     * for page 1.
     */
    private int pageIndex = 1;//页数
    private int lastVisiblePosition;//最后一个可见item
    /**
     * -99 means no bottom position has been recorded; it is reset to -99 whenever the touch
     * listener starts a load, so one swipe cannot start a second load before new data arrives.
     */
    private int loadMorePosition = -99;//上一个可见item
    /**
     * Set when an upward drag happens before any bottom position was recorded, so the scroll
     * listener loads once it settles at the bottom.
     */
    private boolean loadOnBottom;//到底部时刷新
    /**
     * 0 means the drag start is unknown, so the next ACTION_MOVE records it; it is reset to 0
     * after a load starts.
     */
    private float touchY;//触屏的坐标
    /**
     * Checked by onRefresh and cleared by finishRefresh.
     */
    private boolean isRefreshing;//是否正在刷新
    private boolean firstRefresh;//第一次刷新

    private LoadDataView noDataView;//无数据提示


    private void loadFirstPage() {
        requestList(false);
    }

    private void initViews() {
        btnMyWelfare = (ImageButton) findViewById(R.id.my_welfare);
        btnBack = (ImageButton) findViewById(R.id.img_back);
        tvTitle = (TextView) findViewById(R.id.title);
        layoutNoWifi = (LinearLayout) findViewById(R.id.no_wifi);
        layoutError = (LinearLayout) findViewById(R.id.error);
        btnRetry = (Button) findViewById(R.id.again_do);
        noDataView = (LoadDataView) findViewById(R.id.load_no_data);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.topic_swipelayout);
        recyclerView = (RecyclerView) findViewById(R.id.return_cash_list);
        //初始化顶部
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        btnMyWelfare.setVisibility(View.VISIBLE);
        tvTitle.setText("福利君");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2,
                R.color.orange1, R.color.orange2);
        // Pulling down stops the spinner at twice the title bar height.
        swipeRefreshLayout.setProgressViewEndTarget(true, getResources()
                .getDimensionPixelOffset(R.dimen.title_bar_height) * 2);
        swipeRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);

        adapter = new WelfareAdapter(this);
        recyclerView.setAdapter(adapter);
        //滑到底部加载更多
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchY == 0) {
                            touchY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: a drag starting at y 500 and lifting at y 480 gives 20, which
                        // is over 10, so it counts as an upward swipe.
                        if (touchY - event.getY() > 10) {// 向上滑动的时候加载更多
                            if (loadMorePosition == -99) {//第一页是不会触发加载更多的
                                loadOnBottom = true;
                                return false;
                            }
                            int lastItemPostion = loadMorePosition;
                            // 如果数据进行刷新的时候不再重新刷新
                            if (adapter.hasMore()
                                    && lastItemPostion + 1 == adapter.getItemCount()) {
                                loadMorePosition = -99;
                                loadOnBottom = false;
                                touchY = 0;
                                adapter.setLoadState(WelfareAdapter.STATE_LOADING);//正在加载状态
                                requestList(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        //设置列表项的滑动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                //滑到最后一个自动加载更多
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount()
                        && adapter.hasMore()) {
                    //处理滑到底部时加载更多数据
                    loadMorePosition = lastVisiblePosition;
                    // Only an upward drag arms loadOnBottom, so simply scrolling to the end
                    // records the position without loading.
                    if (loadOnBottom) {
                        loadOnBottom = false;//loadOnBottom改为false控制只有向上滑动的时候才加载更多
                        adapter.setLoadState(WelfareAdapter.STATE_LOADING);
                        requestList(true);
                    }
                }
            }
        });
        // 重试
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reloads the first page and replaces the items rather than appending.
                requestList(false);
            }
        });
        btnMyWelfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                //如果登录了直接进入我的福利页面
                if (App.userManager.isLoggedIn()) {
                    // MyWelfareActivity receives index 0; without login the same button opens
                    // LoginActivity instead.
                    intent=new Intent(WelfareJunActivity.this,MyWelfareActivity.class);
                    intent.putExtra("index",0);
                }
                //否则提示登录
                else {
                    intent = new Intent(WelfareJunActivity.this,LoginActivity.class);
                }
                startActivity(intent);
                //从右侧进入
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        });
    }

    /**
     * With isAppend true it derives the next page from the current item count and appends the
     * results; with false it requests pageIndex and replaces the items. The error layout is hidden
     * first so that a retry clears an earlier failure.
     */
    private void requestList(final boolean isAppend) {

        layoutError.setVisibility(View.GONE);
        RequestParams params =   new RequestParams();
        if (isAppend) {
            if (adapter != null && adapter.getItems().size() > 0) {
                //获取页码
                Double p = Math.ceil(Float.valueOf(adapter.getItems().size()).floatValue()
                            / Float.valueOf(pageSize).floatValue());
                String page = String.valueOf(p + 1);
                params.addBodyParameter("page", page);
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + pageIndex);
        }
        //每页加载的数量
        params.addBodyParameter("rpp",""+ pageSize);
        //登录时加载用户身份和id
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        //请求接口
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/benefit/list",params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException t, String errormsg) {
                // Resets the footer, stops the refresh spinner and shows the error layout before
                // choosing a toast.
                adapter.setLoadState(WelfareAdapter.STATE_NORMAL);
                finishRefresh();
                layoutError.setVisibility(View.VISIBLE);
                // An unknown-host or timeout message, or a null message, shows the connect-failure
                // string. Any other message has the response body parsed as ErrorData to show its
                // message, and a parse failure or missing field falls back to the JSON-error
                // string.
                if (errormsg != null
                        && (!errormsg
                        .contains("java.net.UnknownHostException"))
                        && !errormsg.contains("timed out")) {
                    Gson gson = new Gson();
                    Type resultType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    ErrorData error = null;
                    try {
                        error = gson.fromJson(t.getResult(),
                                resultType);
                        new MessageToast(WelfareJunActivity.this,
                                error.error.getMessage(),
                                Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(
                                WelfareJunActivity.this,
                                getResources()
                                        .getString(
                                                R.string.failed_service_json_error),
                                Toast.LENGTH_LONG);
                    }
                } else {
                    new MessageToast(
                            WelfareJunActivity.this,
                            getResources()
                                    .getString(
                                            R.string.failed_service_connect),
                            Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type resultType = new com.google.gson.reflect.TypeToken<GWDatas>() {
                }.getType();
                GWDatas datas = null;
                try {
                    datas = DataUtil.fromJson(response.result,resultType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }

            @Override
            public void onResult(Object o) {
                // A null result clears the list only on a non-append request, so a failed page-2
                // parse keeps the items already loaded.
                if (o != null) {
                    GWDatas result = (GWDatas) o;
                    int total_nums = result.getTotal_nums();
                    // A total of zero or less clears the list and shows the empty view even during
                    // an append.
                    if (total_nums > 0) {
                        // 显示数据
                        noDataView.setVisibility(View.GONE);
                        // 获得数据
                        ArrayList<GWDatas> data = result
                                .getData();
                        if (data != null && data.size() > 0) {
                            // 添加一页数据
                            if (isAppend) {
                                adapter.appendItems(data);
                            } else {
                                // 刷新第一页
                                // 清除原来数据
                                adapter.getItems().clear();
                                adapter.addItems(
                                        data);
                            }
                        } else {
                            // A positive total with an empty page means paging ran past the end on
                            // an append, but on a refresh it simply clears the list.
                            if (isAppend) {
                                // 全部加载完毕
                                new MessageToast(WelfareJunActivity.this,
                                        WelfareJunActivity.this.getResources()
                                                .getString(
                                                        R.string.load_all),
                                        Toast.LENGTH_SHORT);
                                adapter.setLoadState(WelfareAdapter.STATE_NO_MORE);
                                // Returning here keeps the NO_MORE footer instead of the
                                // STATE_NORMAL reset below, and skips finishRefresh.
                                return;

                            } else {
                                adapter.clearItems();
                            }
                        }

                    } else {
                        // 提示无数据
                        adapter.clearItems();
                        noDataView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // 提示无数据
                    if (!isAppend) {
                        adapter.clearItems();
                    }
                }
                // Every other path returns the footer to normal and stops refreshing.
                adapter.setLoadState(WelfareAdapter.STATE_NORMAL);
                finishRefresh();
            }
        });
    }


    // 数据加载完成后关闭没有网络提示
    private void finishRefresh() {
        // Also hides the no-network layout and clears firstRefresh, so any completed load, success
        // or failure, ends the refresh state.
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        layoutNoWifi.setVisibility(View.GONE);
        firstRefresh = false;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // When isRefreshing is already true the gesture is ignored and only the spinner is
        // stopped.
        if (!isRefreshing) {
            firstRefresh = true;
            requestList(false);

        } else {
            // 关闭刷新时的状态
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare);
        initViews();
        // Must run after initViews, since requestList uses adapter, layoutError and the refresh
        // views bound there.
        loadFirstPage();

    }
}
