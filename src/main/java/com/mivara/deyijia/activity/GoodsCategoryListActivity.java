/*
 * Shows one merchant's goods in a paged RecyclerView with pull-to-refresh and swipe-up loading,
 * optionally narrowed to a category. onCreate reads the category and merchant extras and calls
 * loadGoods, which posts to the goods list endpoint. Its result either replaces or appends adapter
 * items and then calls refreshCartCount, whose callbacks call showLoadResult to end the loading
 * state. Scroll and touch listeners share lastVisibleIndex, loadingMore and pendingRefresh to
 * decide when another page is fetched, and keep a position counter and a go-to-top button in step
 * with the scroll. The screen also registers with HomeActivity to refresh its message dot, and
 * sends cart and chat taps through login when needed.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.DiscountGoodsAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class GoodsCategoryListActivity extends BaseActivity implements View.OnClickListener,HomeActivity.Refreshable,SwipeRefreshLayout.OnRefreshListener {

    private ImageButton backButton;
    private TextView titleView;
    private TextView shopCountView;
    private View goToTopIcon,countContent,goTopButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DiscountGoodsAdapter2 adapter;
    private LoadDataView noDataView;
    private TextView toTopCurrent,toTopTotal,chatMessageView,blueDotView;
    private View loadingView,errorView;
    private Button retryButton;
    private SwipeRefreshLayout refreshLayout;
    private TextView viewTop;
    private String merchantId;
    private String categoryId;

    private int totalNums;//全部的商品列表的总数
    private int pageSize = App.pageSize;//商品列表每页显示的条数
    /**
     * Never reassigned in this class, so every non-append load asks for page 1.
     */
    private int page = 1;//当前页
    private int visibleCount=0;//总的显示条数
    /**
     * firstPosition holds the layout manager's child count and lastPosition the first visible
     * adapter position; onScrolled combines them into the counter.
     */
    private int firstPosition, lastPosition;
    /**
     * Sum of dy since the top or since scrollToTop; it is not clamped, only the translation
     * derived from it is.
     */
    private float scrollOffset;//滚动偏移
    /**
     * Maximum upward shift of the go-top button and the top view, set to 63dp in pixels by
     * initViews.
     */
    private float goTopOffsetLimit = 0f;
    /**
     * Y where the current upward swipe began; 0 means not captured yet.
     */
    private float touchStartY;
    /**
     * Set while refreshMessageDot runs; onResume and refresh skip the call while it is true.
     */
    private boolean updatingMessageDot;
    /**
     * Set when a swipe starts an append load and cleared by showLoadResult; it blocks
     * pull-to-refresh and further appends.
     */
    private boolean loadingMore;
    /**
     * Set by onRefresh for a pull-to-refresh load and cleared by showLoadResult; it blocks
     * swipe-triggered appends meanwhile.
     */
    private boolean pendingRefresh;
    /**
     * Set when the cart badge is tapped, so onResume refreshes the cart count after the user
     * returns.
     */
    private boolean pendingCartRefresh;
    private boolean cartPending = true;
    /**
     * Holds the last visible adapter position, read whenever the scroll state changes.
     */
    private int firstVisibleItem;
    /**
     * Copied from that position when a drag starts with the last item on screen; the touch
     * listener loads more only while it matches the last index, then sets it to -99 so one drag
     * triggers at most one load.
     */
    private int lastVisibleIndex;
    private boolean resumed = false;
    /**
     * Category passed in the intent; null means all goods, with no category parameter sent.
     */
    private BuyTitlesData buyTitles;
    /**
     * Jumps to the first item and restores the count label, the resting translations and a zero
     * offset, so the next onScrolled measures from the top; an empty list is left alone.
     */
    private void scrollToTop() {
        if (adapter.getItemCount() > 0) {
            countContent.setVisibility(View.VISIBLE);
            goToTopIcon.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
            goTopButton.setTranslationY(0);
            viewTop.setTranslationY(0);
            scrollOffset = 0l;
        }
    }
    /**
     * Binds views, wires the click and refresh listeners, and installs the touch and scroll
     * listeners that drive paging, the position counter and the go-top button; it must run before
     * loadGoods uses the adapter.
     */
    private void initViews(){
        backButton=(ImageButton)findViewById(R.id.back);
        titleView=(TextView)findViewById(R.id.title);
        shopCountView=(TextView)findViewById(R.id.shop_count);
        goTopButton=findViewById(R.id.go_top_btn);
        chatMessageView=(TextView)findViewById(R.id.chat_message);
        blueDotView=(TextView)findViewById(R.id.blue_dot_bg);
        goToTopIcon=findViewById(R.id.go_to_top_ic);
        countContent=findViewById(R.id.count_content);
        toTopCurrent=(TextView)findViewById(R.id.to_top_current);
        toTopTotal=(TextView)findViewById(R.id.to_top_total);
        viewTop=(TextView)findViewById(R.id.view_top);
        noDataView = (LoadDataView)findViewById(R.id.tv_nodata);
        loadingView = findViewById(R.id.loading_data);
        errorView = findViewById(R.id.error);
        retryButton = (Button)findViewById(R.id.try_refresh);
        recyclerView =(RecyclerView) findViewById(R.id.goods_list);
        refreshLayout=(SwipeRefreshLayout) findViewById(R.id.refresh_goods_list);

        refreshLayout.setOnRefreshListener(this);
        // 设置下拉刷新的按钮的颜色
        refreshLayout.setColorSchemeResources(R.color.orange1,
                R.color.orange2,R.color.orange1,R.color.orange2);

        // The adapter and layout manager must exist before the listeners below, which read them on
        // every event.
        adapter = new DiscountGoodsAdapter2(this);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        shopCountView.setOnClickListener(this);
        chatMessageView.setOnClickListener(this);
        goTopButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // Load-more is triggered by a swipe, not by scroll position alone: on release, the finger
        // must have moved up by more than a fifth of the screen height while the adapter is idle
        // and the last item was visible when the drag began.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A zero start means ACTION_DOWN was not seen or a previous load reset it,
                        // so the first move point becomes the start.
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Example: with screenHeight 1920 the threshold is 384px, so a release at
                        // y=1000 after starting at y=1500 (500px) qualifies.
                        if (touchStartY - event.getY() > App.screenHeight / 5 && adapter.isIdle() && lastVisibleIndex + 1 == adapter.getItemCount()) {
                            // Resetting both values means the next load needs a fresh drag that
                            // reaches the last item again.
                            lastVisibleIndex = -99;
                            touchStartY = 0;
                            // Skipped while an append or a pull-to-refresh is already running, or
                            // when the adapter shows no load-more row.
                            if (!loadingMore && adapter.hasLoadMoreView() && !pendingRefresh) {
                                loadingMore = true;
                                loadGoods(true);
                            }
                        }
                        break;
                }
                // Returning false leaves the events to the RecyclerView, so scrolling still works.
                return false;
            }
        });

        // At density 3.0 this is 189px.
        goTopOffsetLimit = AppUtil.dipToPx(this, 63);

        // 滚动偏移
        scrollOffset = 0;
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // This is the last visible position, used to detect that the end of the list is on
                // screen.
                firstVisibleItem = layoutManager.findLastVisibleItemPosition();

                // The end position is recorded only at drag start, so the touch listener can tell
                // that the swipe began at the end of the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && (firstVisibleItem + 1) == adapter.getItemCount()) {
                    lastVisibleIndex = firstVisibleItem;
                }

                // When scrolling stops past the first item, the count label gives way to the
                // go-to-top icon; onScrolled swaps them back while moving.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    String topCurrentText = toTopCurrent.getText().toString();
                    if (!TextUtils.isEmpty(topCurrentText) && Integer.valueOf(topCurrentText)>=1) {
                        countContent.setVisibility(View.GONE);
                        goToTopIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Lists of three or fewer items leave the button, the offset and the counter
                // unchanged.
                if (adapter.getItems().size() <= 3) {
                    return;
                }

                // The translation is clamped to the range 0 to -goTopOffsetLimit. With a 189px
                // limit, an offset of 100 moves the views up 100px, and any offset of 189 or more
                // moves them up 189px.
                scrollOffset += dy;
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                    goTopButton.setTranslationY(0);
                    viewTop.setTranslationY(0);
                } else if (scrollOffset >= goTopOffsetLimit) {
                    goTopButton.setTranslationY(-goTopOffsetLimit);
                    viewTop.setTranslationY(-goTopOffsetLimit);
                } else {
                    goTopButton.setTranslationY(-scrollOffset);
                    viewTop.setTranslationY(-scrollOffset);
                }

                firstPosition = layoutManager.getChildCount();
                lastPosition = layoutManager.findFirstVisibleItemPosition();
                if (goToTopIcon.isShown()) {
                    goToTopIcon.setVisibility(View.GONE);
                    countContent.setVisibility(View.VISIBLE);
                }

                // Counts the items reached as the first visible position plus the attached
                // children, minus 2; for example, first visible 10 with 6 children shows 14.
                visibleCount = lastPosition + firstPosition - 2;
                // A non-positive count is shown as 0 or 1, chosen by comparing the total label
                // with "0".
                if (visibleCount <= 0) {
                    if (toTopTotal.getText().equals("0")) {
                        toTopCurrent.setText("0");
                    } else {
                        toTopCurrent.setText("1");
                    }
                } else {
                    toTopCurrent.setText(String.valueOf(lastPosition + firstPosition - 2));
                }
            }
        }));

    }

    /**
     * Posts the list request. An append asks for the page after those already loaded; otherwise
     * the list is replaced with the result for page. Results reach the adapter in onResult, and
     * the loading state ends only after the cart count request that follows reports back.
     */
    private void loadGoods(final boolean append) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("supplier_id", merchantId);
        params.addBodyParameter("version", "2");
        // A category with children is sent as pid and a leaf category as cate_id; without
        // buyTitles neither is sent.
        if(buyTitles!=null){
            if(buyTitles.getChild().size()>0){
                params.addBodyParameter("pid", categoryId);
            }else{
                params.addBodyParameter("cate_id", categoryId);
            }
        }
        // Example: 25 loaded items with pageSize 10 gives ceil(2.5)+1; Math.ceil returns a double,
        // so the parameter text is "4.0".
        if (append) {
            adapter.setLoadingState(true);
            if (adapter != null && adapter.getItems().size() > 0) {
                params.addBodyParameter("page", String.valueOf(Math.ceil(Float.valueOf(adapter.getItems().size()) / Float.valueOf(pageSize).floatValue()) + 1));
            }else{
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + page);
        }

        params.addBodyParameter("rpp", "" + pageSize);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://mall.example/apiv1/mall-goods/wap-list", params, new RequestCallBack<String>() {

            // Also stores totalNums as a side effect. A null return stands for an unparsable body,
            // a null result or a zero total, and onResult treats all three alike.
            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new com.google.gson.reflect.TypeToken<DiscountGoods>() {
                }.getType();
                ArrayList<DiscountGoods> goodsList = null;
                try {
                    DiscountGoods objResult = DataUtil.fromJson(response.result, type);
                    if (objResult != null) {
                        totalNums = objResult.getTotal_nums();
                        if (totalNums > 0) {
                            goodsList = objResult.getData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return goodsList;
            }

            @Override
            public void onResult(Object obj) {
                // Both non-null branches fetch the cart count, whose callbacks end the loading
                // state through showLoadResult.
                if (obj != null) {
                    ArrayList<DiscountGoods> goodsList = (ArrayList<DiscountGoods>) obj;
                    // An empty page means everything has been loaded; the adapter keeps its items.
                    if (goodsList.size() <= 0) {
                        new MessageToast(GoodsCategoryListActivity.this, GoodsCategoryListActivity.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    } else {
                        // 刷新列表
                        if (append) {
                            adapter.appendItems(goodsList);
                        } else {
                            adapter.clearItems();
                            adapter.addItems(goodsList);
                        }

                        toTopTotal.setText(String.valueOf(totalNums));
                    }
                    refreshCartCount();
                } else {

                    // Null result: the list is emptied and the total reset, then the empty view or
                    // the go-top button is shown depending on whether items remain.
                    adapter.clearItems();
                    totalNums = 0;
                    toTopTotal.setText("0");
                    refreshCartCount();

                    if(adapter.getItems().size() == 0){
                        goTopButton.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }else{
                        noDataView.setVisibility(View.GONE);
                        goTopButton.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Ends loading with the error view shown; the cart count is not refreshed on this
                // path.
                showLoadResult(true);
                // A null or connection-level message gets a generic connection toast; other
                // failures try to show the server's own error message.
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                    new MessageToast(GoodsCategoryListActivity.this, GoodsCategoryListActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                } else {
                    Gson gson = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // A body that fails to parse, or that lacks the error object, falls into
                        // the catch and shows the JSON error toast.
                        ErrorData errorData = gson.fromJson(error.getResult(), type);
                        new MessageToast(GoodsCategoryListActivity.this, errorData.error.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(GoodsCategoryListActivity.this, GoodsCategoryListActivity.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

    }
    /**
     * 结束加载状态
     * <p/>
     * 隐藏加载视图，列表有数据或出错时隐藏空视图，并按参数显示或隐藏错误视图
     *
     * @param showError 是否显示错误视图
     */
    private void showLoadResult(boolean showError) {
        // Clearing both flags lets pull-to-refresh and swipe load-more start again.
        pendingRefresh = false;
        refreshLayout.setRefreshing(false);
        adapter.setLoadingState(false);
        loadingView.setVisibility(View.GONE);
        // The empty view is hidden on error or when items exist; otherwise it keeps the state
        // onResult gave it.
        if (showError || adapter.getItems().size() > 0) {
            noDataView.setVisibility(View.GONE);
        }
        loadingMore = false;
        if (showError) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }
    /**
     * 刷新购物车数量
     */
    public void refreshCartCount() {
        // Each callback clears cartPending and calls showLoadResult, so this request also finishes
        // the list load that loadGoods started.
        DeyiUtils.fetchCartTotal(this, new DeyiUtils.RequestCallback() {

            @Override
            public void onNotLoggedIn() {
                // Not logged in: the badge is cleared and the load ends without the error view.
                cartPending = false;
                if (!App.userManager.isLoggedIn()) {
                    shopCountView.setText("");
                }

                showLoadResult(false);
            }

            @Override
            public void onFinish() {
                // This path ends the load with the error view shown, unlike the other two
                // callbacks.
                cartPending = false;

                if (!App.userManager.isLoggedIn()) {
                    shopCountView.setText("");
                }
                showLoadResult(true);
            }

            @Override
            public void onData(Object obj) {
                cartPending = false;
                // A null payload leaves the previous badge text in place.
                if (obj != null) {
                    String shopCount = (String) obj;
                    shopCountView.setText(shopCount);
                }

                showLoadResult(false);
            }
        });
    }
    /**
     * 刷新消息提示点
     */
    public void refreshMessageDot() {
        updatingMessageDot = true;

        if (blueDotView == null) {
            return;
        }

        NoticeManager noticeManager = NoticeManager.getInstance();
        if (noticeManager == null) {
            return;
        }

        if (!noticeManager.hasNotices()) {
            blueDotView.setVisibility(View.GONE);
        } else {
            // The dot is shown only when findIndex(3) finds an entry; -1 means none was found.
            int noticeItemIndex = noticeManager.findIndex(3);
            if (noticeItemIndex != -1) {
                blueDotView.setVisibility(View.VISIBLE);
            } else {
                blueDotView.setVisibility(View.GONE);
            }
        }

        updatingMessageDot = false;
    }
    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A pull-to-refresh during an append load is dropped and its spinner stopped; otherwise
        // pendingRefresh blocks swipe appends until showLoadResult runs.
        if (!loadingMore) {
            pendingRefresh = true;
            loadGoods(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finish() {
        // Removes the listener that onResume registered with HomeActivity, before the activity
        // finishes.
        HomeActivity.getInstance().removeListener(this);
        super.finish();
        // Set after finish so the slide-out animation replaces the default exit.
        this.overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the login screen, started with request 32, is handled: it
        // continues to the cart with request 39.
        switch (resultCode) {

            case Activity.RESULT_OK:
                switch (requestCode) {

                    case 32:
                        Intent intent = new Intent(GoodsCategoryListActivity.this, ShoppingCartActivity.class);
                        startActivityForResult(intent, 39);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        break;
                }
                break;

            default:

                break;


        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.shop_count:
                // onResume uses this flag to refresh the badge when the user comes back.
                pendingCartRefresh = true;
                if (!App.userManager.isLoggedIn() && !App.userManager.isThirdLogin()) {
                    // The stack check avoids opening a second login screen while one is already
                    // open.
                    if(!ActivityStack.getInstance().containsActivity(LoginActivity.class)){
                        Intent intent = new Intent(GoodsCategoryListActivity.this, LoginActivity.class);
                        intent.putExtra(WeChatLoginManager.thirdLoginAction,true);
                        startActivityForResult(intent, 32);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                } else {
                    startActivityForResult(new Intent(GoodsCategoryListActivity.this, ShoppingCartActivity.class), 39);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;

            case R.id.chat_message:
                if (App.userManager.isLoggedIn()) {
                    startActivity(new Intent(GoodsCategoryListActivity.this, ChatActivity.class));
                } else {
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                }
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;

            case R.id.try_refresh:
                // Retry reloads page 1 and replaces the list.
                loadGoods(false);
                break;

            case R.id.go_top_btn:
                scrollToTop();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_category_list);

        initViews();
        // Extras are read after initViews but before the first load, which needs buyTitles and
        // categoryId.
        buyTitles=(BuyTitlesData) getIntent().getSerializableExtra("buy_titles_data");
        merchantId=getIntent().getStringExtra("goodsMerchant_id");
        if(buyTitles!=null){
            categoryId=buyTitles.getId();
            titleView.setText(buyTitles.getTitle());
        }
        else{
            titleView.setText("全部商品");
        }
        loadGoods(false);
    }



    @Override
    protected void onPause() {
        super.onPause();
        HomeActivity.markBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume; finish removes it.
        HomeActivity.getInstance().addListener(this);
        HomeActivity.markForeground();

        if (App.userManager.isLoggedIn() && !updatingMessageDot) {
            refreshMessageDot();
        }

        // A pending merchant-detail refresh reloads the list, and that load refreshes the cart
        // count itself on success; otherwise only a cart refresh requested by a tap runs.
        if (App.userManager.consumeMerchantDetailRefresh()) {
            loadGoods(false);
        } else {
            if (pendingCartRefresh) {
                pendingCartRefresh = false;
                refreshCartCount();
            }
        }
    }

    /**
     * Called through HomeActivity.Refreshable; it only rechecks the message dot for a logged-in
     * user.
     */
    @Override
    public void refresh() {
        if (App.userManager.isLoggedIn() && !updatingMessageDot) {
            refreshMessageDot();
        }
    }
}
