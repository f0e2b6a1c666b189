/*
 * Shows the user's cash-back records in a paged list that is fetched from the server over POST.
 * onCreate builds the views and requests the first page, and onResume, a swipe refresh and an
 * upward swipe at the list bottom also call loadRecords, which either replaces the list or appends
 * a page. A touch listener and a scroll listener share touchStartY, lastLoadPosition and
 * pendingLoadMore to decide when to fetch more, and -99 in lastLoadPosition marks a fetch already
 * started. Every finished request ends in onLoadFinished, except a load-more that returns no rows.
 */
package com.mivara.deyijia.activity;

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
import com.mivara.deyijia.adapter.ReturnRecordAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.ReturnRecordData;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.LoadMoreScrollListener;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Registers itself as the refresh listener, so a pull-down gesture calls onRefresh.
 */
public class ReturnRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout errorLayout, loadingLayout;
    private Button retryButton;
    private RecyclerView recyclerView;
    private ReturnRecordAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    /**
     * 最后一个可见item position
     */
    private int lastVisiblePosition;
    /**
     * 最后一个item已显示时上次触摸的y坐标
     */
    private float touchStartY;
    /**
     * 最后加载的item position
     */
    private int lastLoadPosition;
    /**
     * 是否挂起一次加载更多
     */
    private boolean pendingLoadMore;
    /**
     * 页面大小
     */
    private int pageSize = App.pageSize;
    /**
     * 当前页码
     */
    private int currentPage = 1;
    /**
     * Set true when a swipe refresh starts, and cleared in onLoadFinished.
     */
    private boolean refreshing;
    /**
     * 是否加载中
     */
    private boolean loading;
    private LoadDataView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_record);
        initViews();
        loadRecords(false);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        retryButton = (Button) findViewById(R.id.retry);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        noDataView=(LoadDataView)findViewById(R.id.nodata_account_tv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // The shift doubles the title bar height, so a 48px bar lets the spinner travel down to
        // 96px.
        swipeRefreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new ReturnRecordAdapter(this);
        recyclerView.setAdapter(adapter);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("返现记录");
        backButton.setOnClickListener(by -> onBackClick(by));
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView});
        // Detects an upward swipe on the list, which the scroll listener alone would not report
        // once the last item is already fully shown and the list cannot scroll further.
        recyclerView.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    //已显示最后一个item向上滑动的长度
                    float overlap = touchStartY - event.getY();
                    // A finger moving up gives a positive value, e.g. down at 800 and up at 780
                    // gives 20, which passes; 10px or less counts as a tap or jitter.
                    if (overlap > 10) {   // 上滑至屏幕底部
                        //已加载，不在继续加载
                        if (lastLoadPosition == -99) {
                            pendingLoadMore = true; //挂起上次未完成的加载更多
                            break;
                        }
                        //非滑动加载中...
                        if (adapter.isNotLoading()&&lastLoadPosition + 1 == adapter.getItemCount()) {
                            // The -99 sentinel makes later swipes only queue a pending load
                            // instead of sending duplicate requests until the scroll listener
                            // stores a real position again.
                            lastLoadPosition = -99;
                            pendingLoadMore = false;
                            touchStartY = 0;
                            adapter.setLoadState(ReturnRecordAdapter.STATE_LOADING);
                            loadRecords(true);
                        }
                    }
                    break;
                // After touchStartY is reset to 0, the first move event of a gesture supplies a
                // new start point.
                case MotionEvent.ACTION_MOVE:
                    if (touchStartY == 0) {  //记录上次触摸y坐标
                        touchStartY = event.getY();
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the event to the RecyclerView, so normal scrolling still
            // works.
            return false;
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Recomputed on every state change, so when scrolling stops it holds the
                        // true last visible row.
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // For example, with 11 items and row 10 visible at rest, 10 + 1 equals
                            // 11, so the list is at its end.
                            if (lastVisiblePosition + 1 == adapter.getItemCount()&&adapter.isNotLoading()) {
                                // Overwriting the -99 sentinel here re-enables the touch trigger
                                // for the next swipe.
                                lastLoadPosition = lastVisiblePosition;
                                if (pendingLoadMore) {  //加载挂起的更多
                                    pendingLoadMore = false;
                                    adapter.setLoadState(ReturnRecordAdapter.STATE_LOADING);
                                    loadRecords(true);
                                }
                            }
                        }
                    }
                }));
        // Stays visible until the first request ends in onLoadFinished.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 返回处理方法
     *
     * @param view
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 载入记录
     */
    private void loadRecords(final boolean isLoadMore) {
        // The user and role ids are sent with every request, whatever the page.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        if (isLoadMore) {
            // With 20 loaded items and pageSize 10, the page is ceil(2.0) + 1 = 3.0. It is sent as
            // "3.0" because Math.ceil returns a double. With 25 items it is ceil(2.5) + 1 = 4.0.
            if (adapter != null && adapter.getItems().size() > 0) {
                // 按已加载条数计算下一页
                params.addBodyParameter("page", String.valueOf(Math.ceil((float) adapter.getItems().size() / pageSize) + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            // currentPage is only set to 1 in this class, so a refresh or first load always asks
            // for the first page.
            params.addBodyParameter("page", currentPage + "");
        }
        // rpp sends the page size, so the server pages match the division used for load-more.
        params.addBodyParameter("rpp", pageSize + "");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/fyt-refund-record/list", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException response, String message) {
                // Resets the footer before anything else, so a failed load-more can be retried by
                // another swipe.
                adapter.setLoadState(ReturnRecordAdapter.STATE_NORMAL);
                onLoadFinished();
                // A null message, an unknown host or a timeout counts as a connection failure. Any
                // other message means the server answered, and its body is parsed for an error
                // text.
                if (message != null && !message.contains("java.net.UnknownHostException") && !message.contains("timed out")) {
                    Gson json = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // A body that is not valid JSON, or one without an error object, throws
                        // and falls through to the generic parse-error toast.
                        ErrorData errorData = json.fromJson(response.getResult(), type);
                        new MessageToast(ReturnRecordActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(ReturnRecordActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                } else {
                    new MessageToast(ReturnRecordActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onResult(Object object) {
                if (object != null) {
                    final ReturnRecordData result = (ReturnRecordData) object;
                    // total_nums arrives as a string. It controls the empty-state view from the
                    // server total, not from the size of this page.
                    if (Integer.parseInt(result.total_nums) > 0) {
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    // The adapter gets the URL from each response, whether or not rows came back.
                    adapter.setUrl(result.prize_url);
                    final List<ReturnRecordData> records = result.data;
                    if (records != null && records.size() > 0) {
                        if (isLoadMore) {
                            adapter.appendItems(records);
                        } else {
                            // A refresh replaces the whole list, so rows from earlier pages are
                            // dropped.
                            adapter.getItems().clear();
                            adapter.addItems(records);
                        }
                    } else {
                        // An empty load-more means every page is loaded. It returns early with the
                        // footer in the no-more state, so onLoadFinished is not called on this
                        // path.
                        if (isLoadMore) {
                            new MessageToast(ReturnRecordActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                            adapter.setLoadState(ReturnRecordAdapter.STATE_NO_MORE);
                            return;
                        }
                        adapter.clearItems();
                    }
                } else {
                    // A null result comes from a failed parse in parseResponse. It empties the list
                    // only on a refresh, and a load-more keeps what is shown.
                    if (!isLoadMore) {
                        adapter.clearItems();
                    }
                }
                // Reached by every path except the early return, and clears both the footer and
                // the page-level loading indicators.
                adapter.setLoadState(ReturnRecordAdapter.STATE_NORMAL);
                onLoadFinished();
            }

            @Override
            public ReturnRecordData parseResponse(ResponseInfo<String> result) {
                Type type = new com.google.gson.reflect.TypeToken<ReturnRecordData>() {
                }.getType();
                ReturnRecordData res = null;
                try {
                    // Parse errors are swallowed here, and the null result is handled in onResult.
                    res = DataUtil.fromJson(result.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return res;
            }
        });
    }

    /**
     * 加载完成
     */
    private void onLoadFinished() {
        // Called on success and on failure, so the refresh spinner and the full-screen loading
        // view never stay on after a request ends.
        refreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        loading = false;

    }

    @Override
    public void onRefresh() {
        // While the loading flag is set, the pull is cancelled by stopping the spinner and no
        // request is sent.
        if (!loading) {
            refreshing = true;
            loadRecords(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the activity slides out to the right on every exit path,
        // including the back button.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page each time the activity comes to the foreground, in addition to
        // the request made in onCreate.
        loadRecords(false);
    }
}
