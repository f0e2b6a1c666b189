/*
 * Lists the user's coupon records under three tabs (unused, used, expired) in a RecyclerView
 * backed by CouponAdapter4, with pull-to-refresh and load-more. onCreate wires the views in
 * initViews and loads tab 0. Tab clicks, swipe refresh, an upward swipe at the list end and an OK
 * result for request 37 all lead into loadCoupons. Its POST callback parses the body in
 * parseResponse, then onResult fills or clears the list and rewrites the tab counts. The
 * refreshing, loadingMore and tabSwitching flags are shared by these entry points and cleared in
 * resetLoadingState.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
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
import com.mivara.deyijia.adapter.CouponAdapter4;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.LoadMoreScrollListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的券包
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shown when the selected tab has a zero total or the response could not be parsed; its first
     * text view then gets coupon_null formatted with that tab's name.
     */
    private LoadDataView emptyView;

    /**
     * Selected tab, 0 to 2. It is sent as the "status" parameter, indexes tabNames and chooses
     * which total_numN becomes total_nums.
     */
    private int tabIndex = 0;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CouponAdapter4 adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout loadingLayout;
    /**
     * Sent as "rpp" and used as the divisor when working out the next page to append.
     */
    private int pageSize = App.pageSize;
    /**
     * Never reassigned in this class, so every replacing (non-append) load asks for page 1.
     */
    private int pageNumber = 1;

    // 记录处理上拉刷新的动作
    private float touchStartY;
    /**
     * lastVisiblePosition is set by the scroll listener when a drag starts with the last item
     * visible. The touch listener compares it with the item count and sets it to -99 once it
     * fires, so another drag at the end is needed before the next append.
     */
    private int firstVisiblePosition, lastVisiblePosition;
    // 是否正在刷新...
    private boolean refreshing;
    /**
     * True while an append request is in flight; it blocks further appends and makes onRefresh
     * decline.
     */
    private boolean loadingMore;

    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout errorLayout;
    private Button actionButton;

    //带数据头部

    private TextView leftTitle;
    private TextView centerTitle;
    private TextView rightTitle;

    /**
     * Set by a tab click so that the response that follows does not rewrite the three tab labels;
     * resetLoadingState clears it.
     */
    private boolean tabSwitching;
    /**
     * Last parsed response, written in parseResponse and read by onResult for the totals and tab
     * counts.
     */
    private CouponData couponData;
    /**
     * Set when request 37 returns RESULT_OK; finish then reports RESULT_OK to this activity's
     * caller.
     */
    private boolean couponUsed;
    /**
     * Labels for tab indexes 0, 1 and 2 (unused, used, expired), used in the tab texts and the
     * empty message.
     */
    private String []tabNames={"未使用","已使用","已过期"};




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        initViews();
        // First load: tab 0, replacing the list, with the full-screen loading layout shown because
        // refreshing is still false.
        loadCoupons(tabIndex, false);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_header_left);
        titleView = (TextView) findViewById(R.id.title);
        loadingLayout = findViewById(R.id.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error);

        actionButton = (Button) findViewById(R.id.action);
        leftTitle = (TextView) findViewById(R.id.left_title);
        centerTitle = (TextView) findViewById(R.id.center_title);
        rightTitle = (TextView) findViewById(R.id.right_title);
        emptyView = (LoadDataView) findViewById(R.id.coupon_null_tv);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.coupon_recycler_view);

        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new CouponAdapter4(this);
        recyclerView.setAdapter(adapter);


        titleView.setVisibility(View.VISIBLE);
        titleView.setText("我的券包");
        ViewUtils.setSecondaryTypeface(new TextView[]{leftTitle, centerTitle, rightTitle, titleView});
        backButton.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshListener(this);
        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        leftTitle.setOnClickListener(this);
        centerTitle.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        // Starts the left tab selected to match tabIndex 0; onClick uses isSelected to ignore taps
        // on the tab already shown.
        leftTitle.setSelected(true);

        // 处理加载更多 fix 垂直方向上只有一条数据的情况
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start point of the gesture; ACTION_UP measures the upward travel from
                        // here.
                        touchStartY = event.getY();
                        break;

                    // An append needs an upward travel of more than a fifth of App.screenHeight
                    // (for example more than 384 px on a 1920 px screen), the adapter must allow
                    // loading more, and the last item must have been visible when the drag began.
                    case MotionEvent.ACTION_UP:
                        // 向上滑动
                        if (touchStartY - event.getY() > App.screenHeight / 5) {
                            //判断是否启用自动加载更多模式
                            if (adapter.canLoadMore() && (lastVisiblePosition + 1 == adapter.getItemCount())) {
                                // Resets the sentinel and the start point so that one gesture can
                                // start at most one append.
                                lastVisiblePosition = -99;
                                touchStartY = 0;
                                // No append while one is running, while a swipe refresh is
                                // running, or when the adapter reports no footer.
                                if (!loadingMore && adapter.hasFooter() && !refreshing) {
                                    loadingMore = true;
                                    loadCoupons(tabIndex, true);
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A zero start point (after the reset above, or with no ACTION_DOWN seen)
                        // is re-anchored on the first move.
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                }
                // Returns false so the RecyclerView still scrolls normally.
                return false;
            }
        });

        // Wraps the inner listener in a LoadMoreScrollListener together with the shared
        // ImageLoader instance.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(
                com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Despite its name, this holds the last visible item position.
                firstVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. The position is only recorded
                // when a drag begins with the final item visible.
                if (newState == 1 && (firstVisiblePosition + 1 == adapter.getItemCount())) {
                    lastVisiblePosition = firstVisiblePosition;
                }
            }


        }));

    }

    /**
     * Posts user_uid (only when logged in), union_id, status=type, page and rpp. With append true
     * it asks for the page after what the adapter holds. Otherwise it asks for pageNumber and
     * shows the loading layout unless a swipe refresh spinner is already showing.
     */
    private void loadCoupons(int type, final boolean append) {
        RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("user_uid", App.userManager.getUid());
        }
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("status", type + "");
        if (append) {
            adapter.setRefreshing(true);
            // An empty adapter starts from page 1. Otherwise, for example, 20 items with pageSize
            // 10 gives 2.0, ceil 2.0, plus 1, and String.valueOf sends "3.0".
            if (adapter == null || adapter.getItems().size() <= 0) {
                // 如果所有列表项都没有（或者为空），那么则直接加载第一页
                params.addBodyParameter("page", "1");
            } else {
                // 否则计算可以加载第几页（ceil 向上取整）
                double pn = adapter.getItems().size() / (float) pageSize;
                // 这里ceil得到的是当前页数，加载下一页，所以要加1
                params.addBodyParameter("page", String.valueOf(Math.ceil(pn) + 1));
            }
        } else {
            params.addBodyParameter("page", pageNumber + "");
            // During a swipe refresh the SwipeRefreshLayout spinner already shows progress, so the
            // overlay is skipped.
            if (!refreshing)
                loadingLayout.setVisibility(View.VISIBLE);
        }
        params.addBodyParameter("rpp", pageSize + "");

        Type couponDataType = new TypeToken<CouponData>() {
        }.getType();
        // The callback captures the final type and append values, so each response knows which tab
        // and mode it belongs to.
        BaseApplication.httpUtils.send(MyCouponActivity.this, HttpRequest.HttpMethod.POST, "https://jia.mivara.com/apiv1/cash-coupon-records/myRecords", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException response, String ex) {
                resetLoadingState();
                // A null message or one naming an unknown host or a timeout gives the generic
                // connect message. Otherwise the body is parsed as ErrorData for its message,
                // falling back to the JSON error string if parsing throws.
                if (ex == null || ex.contains("java.net.UnknownHostException") || ex.contains("timed out")) {
                    new MessageToast(MyCouponActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    Gson parser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    ErrorData errorData = parser.fromJson(response.getResult(), type);
                    new MessageToast(MyCouponActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageToast(MyCouponActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                // Returns the record list, or null if the body did not parse. When couponData is
                // null, the switch throws, the exception is caught and null is returned. A
                // non-numeric count also throws after datas is set, so the list is still returned
                // but total_nums is not updated.
                ArrayList<CouponData> datas=null;
                try {
                    couponData = DataUtil.fromJson(responseInfo.result, couponDataType);
                    if(couponData!=null){
                        datas= couponData.getData();
                    }
                    switch (type){
                        case 0:couponData.setTotal_nums(Integer.valueOf(couponData.getTotal_num0())); break;
                        case 1:couponData.setTotal_nums(Integer.valueOf(couponData.getTotal_num1())); break;
                        case 2:couponData.setTotal_nums(Integer.valueOf(couponData.getTotal_num2())); break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return datas;
            }

            @Override
            public void onResult(Object obj) {
                // A response for a tab that is no longer selected is ignored.
                if (type != tabIndex) {
                    return;
                }
                ArrayList<CouponData> data = (ArrayList<CouponData>) obj;
                if (obj != null) {
                    // A positive total with an empty page means everything is loaded. The load_all
                    // message is shown and the list is left as it is.
                    if(couponData.getTotal_nums()>0){
                        if (data.size() <= 0) {
                            new MessageToast(MyCouponActivity.this, getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        } else {
                            // 还有数据，加载
                            if (!append) {
                                // 先清空旧数据
                                adapter.getItems().clear();
                            }
                            // Adds the page to the adapter, or replaces its contents after the
                            // clear above when append is false.
                            adapter.updateData(data, type, append);
                        }
                        emptyView.setVisibility(View.GONE);
                    }else{
                        // A zero total empties the list and shows the empty view with this tab's
                        // name.
                        adapter.clearItems();
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.getTextView1().setText(getString(R.string.coupon_null, tabNames[type]));
                    }

                } else {
                    // A null result means parseResponse could not read the body.
                    new MessageToast(MyCouponActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.getTextView1().setText(getString(R.string.coupon_null, tabNames[type]));
                }

                // Labels are rewritten only for replacing loads not started by a tab click (first
                // load, swipe refresh, return from request 37), in the form "未使用(3)"; with no
                // parsed data every count reads 0.
                if (!tabSwitching&&!append) {
                    if(couponData==null){
                        setTabText(leftTitle,"0", tabNames[0]);
                        setTabText(centerTitle,"0", tabNames[1]);
                        setTabText(rightTitle,"0", tabNames[2]);
                    }else{
                        setTabText(leftTitle,couponData.getTotal_num0(), tabNames[0]);
                        setTabText(centerTitle,couponData.getTotal_num1(), tabNames[1]);
                        setTabText(rightTitle,couponData.getTotal_num2(), tabNames[2]);
                    }
                }
                // Reached only for responses to the current tab; the early return above skips this
                // reset.
                resetLoadingState();

            }
        });
    }


    /**
     * Clears the three flags, stops both spinners and hides the overlay. It is called from
     * onFailure and at the end of onResult.
     */
    private void resetLoadingState() {
        tabSwitching=false;
        refreshing = false;
        refreshLayout.setRefreshing(false);
        adapter.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        loadingMore = false;
    }

    /**
     * Formats a tab label as label(total).
     */
    private void setTabText(TextView tview,String total,String lable){
        StringBuilder sb=new StringBuilder();
        sb.append(lable).append("(").append(total).append(")");
        tview.setText(sb.toString());
    }


    @Override
    public void onRefresh() {
        // A swipe refresh during an append is declined and its spinner stopped at once.
        if (!loadingMore) {
            refreshing = true;
            loadCoupons(tabIndex,false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void finish() {
        // Tells the caller a coupon was used, when request 37 came back OK during this visit.
        if(couponUsed){
            setResult(Activity.RESULT_OK);
        }
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 37 sets couponUsed and reloads the current tab.
        if(resultCode== Activity.RESULT_OK&&requestCode==37){
            couponUsed=true;
            loadCoupons(tabIndex,false);
        }
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_header_left:
                finish();
                break;
            // Each tab click ignores the tab already selected. Otherwise it sets tabSwitching,
            // moves the selection, updates tabIndex and loads that tab, replacing the list.
            case R.id.center_title:
                if (centerTitle.isSelected()) return;
                tabSwitching=true;
                centerTitle.setSelected(true);
                leftTitle.setSelected(false);
                rightTitle.setSelected(false);
                tabIndex = 1;
                loadCoupons(1,false);
                break;
            case R.id.left_title:
                if (leftTitle.isSelected()) return;
                tabSwitching=true;
                leftTitle.setSelected(true);
                centerTitle.setSelected(false);
                rightTitle.setSelected(false);
                tabIndex = 0;
                loadCoupons(0,false);
                break;
            case R.id.right_title:
                if (rightTitle.isSelected()) return;
                tabSwitching=true;
                rightTitle.setSelected(true);
                centerTitle.setSelected(false);
                leftTitle.setSelected(false);
                tabIndex = 2;
                loadCoupons(2,false);
                break;

            default: break;
        }
    }
}
