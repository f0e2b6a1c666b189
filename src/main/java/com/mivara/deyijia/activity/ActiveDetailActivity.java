/*
 * Shows one groupon activity: a list of its goods, a live countdown to its end, a cart-count badge
 * and an unread-message dot, with pull-to-refresh, sharing and a jump-to-top control. Data comes
 * either as a serialized GWDatas extra, which is bound directly, or as an id, which is fetched by
 * POST; both paths first go through AppUtil.updateViewCount and then through bindDetailData and
 * loadShopCount. The loading overlay stays up until the cart count request answers, because
 * finishLoading is called from there. The countdown is a self-rescheduling Handler loop that
 * shares remainingSeconds, isCountdownRunning, isVisible and isFinished with the lifecycle
 * methods.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.mivara.deyijia.adapter.SeckillAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ActiveDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, HomeActivity.Refreshable {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView titleView, shopCountView, chatMessageView, blueDotView;
    private ImageButton backButton, shareButton;

    private LinearLayoutManager layoutManager;

    private View rootView;
    /**
     * Filled in by the scroll listener. firstVisiblePosition actually holds the layout manager's
     * child count, and lastVisiblePosition holds the first visible adapter position; the page
     * number is computed from the two.
     */
    private int firstVisiblePosition, lastCompletePosition, lastCompleteBottomPosition, lastVisiblePosition, itemCount;
    private boolean isLoading;
    private boolean isPullRefreshing;
    private TextView currentPageView, totalPageView;
    private View goTopButton;
    /**
     * scrollY is the running sum of scroll deltas since the last jump to top. scrollThreshold caps
     * how far the top view and go-top button slide up, and initViews sets it to 63dp in pixels.
     */
    private float scrollOffset, scrollThreshold = 0, scrollY;
    private View goToTopIcon, countContent;
    private TextView topView;

    private SeckillAdapter adapter;

    private LinearLayout loadingLayout, errorLayout;
    private Button retryButton;

    private int currentPageIndex = 0;
    private String grouponId;
    private GWDatas grouponData;
    private SharePopupWindow shareHelper;
    private ShareAction shareAction;
    private boolean isFinished;
    /**
     * Guards against starting a second tick loop, which would make the countdown run twice as
     * fast.
     */
    private boolean isCountdownRunning;
    private boolean reloadOnResume;
    /**
     * Seconds left until the activity ends. bindDetailData sets it from the server value and each
     * handler tick takes one off.
     */
    private long remainingSeconds;
    private Type gwDatasType = new TypeToken<GWDatas>() {
    }.getType();
    private boolean isUpdatingBadge;
    private boolean shopCountPending = true;
    private boolean isVisible = true;
    /**
     * One message per second drives the countdown. Each tick decrements remainingSeconds and posts
     * the next tick itself, so only one message should be pending at a time.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // finish() sets isFinished, so the loop stops at its next tick instead of posting
            // another.
            if (isFinished) {
                isCountdownRunning = false;
                return true;
            }

            long now = System.currentTimeMillis();
            remainingSeconds--;
            if (remainingSeconds > 0) {
                // While paused the count keeps going down but the text is not redrawn; onResume
                // and onNewIntent set isVisible back to true.
                if (isVisible) {
                    String timeText = DateUtils.formatCountdown(String.valueOf(remainingSeconds), ActiveDetailActivity.this);
                    adapter.setTopTimeText(timeText);
                }
                // The delay subtracts the time spent in this tick so ticks stay close to one
                // second apart. For example, if formatting took 15 ms, the next tick fires after
                // 985 ms.
                countdownHandler.sendEmptyMessageDelayed(
                        0,
                        1000 - (System.currentTimeMillis() - now)
                );
            } else {
                // Clamped so the value never goes negative, then the fixed end label replaces the
                // countdown and the loop is marked stopped.
                remainingSeconds = 0;
                adapter.setTopTimeText("已结束");
                isCountdownRunning = false;
            }
            return true;
        }
    });

    /**
     * Pushes grouponData into the adapter header, the page counter and the countdown. grouponData
     * must be non-null here.
     */
    private void bindDetailData() {
        adapter.setHeaderData(grouponData);

        if (grouponData.getGoods_info() != null && grouponData.getGoods_info().size() > 0) {

            goTopButton.setVisibility(View.VISIBLE);

            totalPageView.setText("" + grouponData.getGoods_info().size());
        } else {
            goTopButton.setVisibility(View.GONE);
        }

        // getOver must hold a decimal seconds count, since Long.valueOf throws on anything else.
        // An empty value means the activity is over.
        String timeText = grouponData.getOver();
        if (!TextUtils.isEmpty(timeText)) {
            remainingSeconds = Long.valueOf(timeText);
            // If a loop is already running, only remainingSeconds is reset and the existing loop
            // picks up the new value.
            if (!isCountdownRunning) {
                isCountdownRunning = true;
                countdownHandler.sendEmptyMessage(0);
            }
        } else {
            adapter.setTopTimeText("已结束");
        }

        // The total page count is the adapter item count minus 2. For example, 7 items show "6",
        // and 2 or fewer show "0". Any text set in the else branch is replaced by the final
        // setText.
        if (adapter.getItemCount() - 2 <= 0) {
            itemCount = 0;
            totalPageView.setText("0");
        } else {
            itemCount = adapter.getItemCount();
            if (itemCount <= 2) {
                totalPageView.setText("1");
            }
            totalPageView.setText(String.valueOf(itemCount - 2));
        }
    }

    /**
     * fetch=true goes to the network through fetchDetail(fromPull); fetch=false binds the
     * grouponData already held and only loads the cart count. Either way the view count is
     * reported first, and the next step waits for its onComplete.
     */
    private void loadData(final boolean fetch, final boolean fromPull) {
        // The full-screen loading overlay is skipped while the swipe indicator is already showing
        // progress.
        if (!isPullRefreshing && !isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        AppUtil.updateViewCount(this, "groupon", grouponId, new AppUtil.ResultCallback() {
            @Override
            public void onComplete() {
                if (fetch) {
                    fetchDetail(fromPull);
                } else {
                    bindDetailData();
                    loadShopCount();
                }
            }
        });
    }

    /**
     * Besides scrolling, this resets scrollY and both translations, because onScrolled only
     * accumulates deltas and would otherwise keep the old offset. It does nothing on an empty
     * adapter.
     */
    private void scrollToTop() {
        if (adapter.getItemCount() > 0) {
            countContent.setVisibility(View.VISIBLE);
            goToTopIcon.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
            goTopButton.setTranslationY(0);
            topView.setTranslationY(0);
            scrollY = 0;
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        shareButton = (ImageButton) findViewById(R.id.btn_share);
        shopCountView = (TextView) findViewById(R.id.shop_count);
        chatMessageView = (TextView) findViewById(R.id.chat_message);
        blueDotView = (TextView) findViewById(R.id.blue_dot_bg);

        goTopButton = findViewById(R.id.go_top_btn);
        goToTopIcon = findViewById(R.id.go_to_top_ic);
        countContent = findViewById(R.id.count_content);
        currentPageView = (TextView) findViewById(R.id.to_top_current);
        totalPageView = (TextView) findViewById(R.id.to_top_total);
        topView = (TextView) findViewById(R.id.view_top);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_to_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.reload_btn);

        // set color scheme
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // The spinner's resting position is twice the title bar height; for example, a 48px bar
        // gives 96px.
        swipeRefreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SeckillAdapter(this);
        recyclerView.setAdapter(adapter);

        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);

        retryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shopCountView.setOnClickListener(this);
        chatMessageView.setOnClickListener(this);

        goTopButton.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        titleView.setText("活动详情");
        titleView.setTypeface(App.fallbackTypeface);
        retryButton.setTypeface(App.fallbackTypeface);

        scrollThreshold = AppUtil.dipToPx(this, 63);
        scrollY = 0;

        recyclerView.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Recorded only when a drag starts with the last item already visible.
                lastCompletePosition = layoutManager.findLastVisibleItemPosition();

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        && lastCompletePosition + 1 == adapter.getItemCount()) {
                    lastCompleteBottomPosition = lastCompletePosition;
                }

                // Once scrolling settles on page 1 or later, the page counter is swapped for the
                // up-arrow icon. onScrolled swaps it back as soon as the list moves again. The
                // text is always numeric here because only onScrolled and the XML fill it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    String text = currentPageView.getText().toString();
                    if (!TextUtils.isEmpty(text) && Integer.valueOf(text) >= 1) {
                        countContent.setVisibility(View.GONE);
                        goToTopIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top view and go-top button follow the content up by at most scrollThreshold.
                // For example, with a 189px threshold, scrollY 100 gives -100 and scrollY 250
                // gives -189.
                scrollY += dy;
                if (scrollY <= 0) {
                    scrollY = 0;
                    goTopButton.setTranslationY(0);
                    topView.setTranslationY(0);
                } else if (scrollY >= scrollThreshold) {
                    goTopButton.setTranslationY(-scrollThreshold);
                    topView.setTranslationY(-scrollThreshold);
                } else {
                    goTopButton.setTranslationY(-scrollY);
                    topView.setTranslationY(-scrollY);
                }

                firstVisiblePosition = layoutManager.getChildCount();
                lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if (goToTopIcon.isShown()) {
                    goToTopIcon.setVisibility(View.GONE);
                    countContent.setVisibility(View.VISIBLE);
                }

                // The page number is the first visible position plus the child count, minus 2. For
                // example, first visible 3 and 4 children give page 5. Values of 0 or less show
                // "1", or "0" when the total is "0".
                currentPageIndex = lastVisiblePosition + firstVisiblePosition - 2;
                if (currentPageIndex <= 0) {
                    if (totalPageView.getText().equals("0")) {
                        currentPageView.setText("0");
                    } else {
                        currentPageView.setText("1");
                    }
                } else {
                    currentPageView.setText(String.valueOf(lastVisiblePosition + firstVisiblePosition - 2));
                }
            }
        }));
    }

    /**
     * Posts the activity id (and roleid/uid only for a logged-in user) with version "2". On
     * success it replaces the adapter contents and rebinds.
     */
    private void fetchDetail(final boolean isPullRefresh) {

        if (!isPullRefresh && !isPullRefreshing) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (isPullRefresh) {
            adapter.setRefreshing(isPullRefresh);
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("id", grouponId);
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        params.addBodyParameter("version", "2");

        BaseApplication.httpUtils.send(
                ActiveDetailActivity.this,
                HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/groupon/read",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException response, String content) {
                        // A failed non-pull fetch shows the error layout with its reload button,
                        // while a failed pull refresh only stops the spinner.
                        finishLoading(!isPullRefresh);

                        // A null body, an unknown host or a timeout counts as a connection
                        // problem. Anything else is read as an ErrorData JSON, and if that parse
                        // fails (including a null error field), the generic JSON-error message is
                        // shown instead.
                        if (content == null
                                || content.toString().contains("java.net.UnknownHostException")
                                || content.toString().contains("timed out")) {

                            new MessageToast(ActiveDetailActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        } else {
                            // show the server's error message
                            Gson parser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = parser.fromJson(response.getResult(), type);
                                new MessageToast(ActiveDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(ActiveDetailActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new TypeToken<GWDatas>() {
                        }.getType();

                        GWDatas data = null;
                        try {
                            // A parse failure gives back null, and onResult handles null by closing the
                            // screen.
                            data = (GWDatas) DataUtil.fromJson(response.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    @Override
                    public void onResult(Object data) {
                        if (data != null) {
                            grouponData = (GWDatas) data;
                            // Old rows are cleared before bindDetailData so the new header and
                            // goods are not appended to the previous ones.
                            adapter.clearItems();
                            bindDetailData();
                            loadShopCount();
                        } else {
                            // A response that could not be parsed closes the screen rather than
                            // leaving it empty.
                            finish();
                            new MessageToast(ActiveDetailActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * The single place that ends every loading state: the overlay, both refresh indicators and the
     * two loading flags. The argument only decides whether the error layout is shown or hidden.
     */
    private void finishLoading(boolean showReloadBtn) {
        loadingLayout.setVisibility(View.GONE);
        isPullRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        adapter.setRefreshing(false);
        isLoading = false;
        if (showReloadBtn) {
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe during a load is refused and the spinner is hidden at once. Otherwise it sets
        // isPullRefreshing, which keeps the overlay hidden, and refetches.
        if (!isLoading) {
            isPullRefreshing = true;
            loadData(true, false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each of the three outcomes clears shopCountPending and calls finishLoading(false), so any
     * loading started by loadData ends here and the error layout is hidden.
     */
    public void loadShopCount() {
        DeyiUtils.fetchCartTotal(
                this,
                new DeyiUtils.RequestCallback() {
                    @Override
                    public void onNotLoggedIn() {
                        shopCountPending = false;
                        // The count is blanked only for a logged-out user; for a logged-in user
                        // the previous count is kept when no data arrives.
                        if (!App.userManager.isLoggedIn()) {
                            shopCountView.setText("");
                        }
                        finishLoading(false);
                    }

                    @Override
                    public void onFinish() {
                        shopCountPending = false;
                        if (!App.userManager.isLoggedIn()) {
                            shopCountView.setText("");
                        }
                        finishLoading(false);
                    }

                    @Override
                    public void onData(Object obj) {
                        shopCountPending = false;
                        if (obj != null) {
                            // The callback delivers the count as a String, which is shown
                            // unchanged.
                            String count = (String) obj;
                            shopCountView.setText(count);
                        }
                        finishLoading(false);
                    }
                }
        );
    }

    /**
     * The dot is visible only when NoticeManager holds notices and findIndex(3) finds one.
     * isUpdatingBadge is set at the start so that onResume and refresh skip a second call while
     * this one runs.
     */
    public void updateUnreadBadge() {
        isUpdatingBadge = true;
        if (blueDotView == null) {
            return;
        }

        NoticeManager manager = NoticeManager.getInstance();
        if (manager == null) {
            return;
        }

        if (!manager.hasNotices()) {
            blueDotView.setVisibility(View.GONE);
        } else if (manager.findIndex(3) != -1) {
            blueDotView.setVisibility(View.VISIBLE);
        } else {
            blueDotView.setVisibility(View.GONE);
        }

        isUpdatingBadge = false;
    }

    /**
     * When set, the next onResume reloads the cart count once and clears the flag.
     */
    public void setReloadOnResume(boolean reloadOnResume) {
        this.reloadOnResume = reloadOnResume;
    }

    @Override
    public void finish() {
        // Removes the listener that onResume registers, then sets isFinished so the countdown loop
        // stops at its next tick.
        HomeActivity.getInstance().removeListener(this);
        super.finish();
        isFinished = true;
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.chat_message:
                if (App.userManager.isLoggedIn()) {
                    startActivity(new Intent(this, ChatActivity.class));
                } else if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;

            case R.id.reload_btn:
                loadData(true, false);
                break;

            case R.id.go_top_btn:
                scrollToTop();
                break;

            case R.id.btn_share:
                // Sharing needs loaded data; without it the user gets a connection-failure toast.
                if (grouponData == null) {
                    new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
                    return;
                }
                // The ShareAction and popup are created on the first share and reused afterwards,
                // anchored on rootView.
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, shareAction, rootView);
                }

                shareHelper.showShare(rootView,
                        grouponData.getCover_img(),
                        null, null, null,
                        grouponData.getId(),
                        null, grouponData.getTitle(), 5
                );
                break;

            case R.id.shop_count:
                // Set before leaving so the cart count is reloaded in onResume after the cart or
                // login screen closes.
                reloadOnResume = true;
                if (App.userManager.isLoggedIn()) {
                    startActivityForResult(new Intent(ActiveDetailActivity.this, ShoppingCartActivity.class), 39);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                } else if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                    startActivity(new Intent(ActiveDetailActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        // rootView is kept because the share popup uses it as its anchor.
        rootView = inflater.inflate(R.layout.activity_seckill_active_detail, null);
        setContentView(rootView);

        initViews();
        // A full GWDatas extra is bound without a request, while an id-only extra triggers a
        // fetch.
        grouponData = (GWDatas) getIntent().getSerializableExtra(GWDatas.GWDatas_tag);
        if (grouponData != null) {
            grouponId = grouponData.getId();
            loadData(false, false);
        } else {
            grouponId = getIntent().getStringExtra(GWDatas.GWDatas_id);
            loadData(true, false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isVisible = true;
        GWDatas data = (GWDatas) intent.getSerializableExtra(GWDatas.GWDatas_tag);
        if (data != null) {
            // Nothing is reloaded when the same activity arrives again: the same data by equals,
            // or an empty or unchanged id.
            if (!data.equals(grouponData)) {
                grouponData = data;
                grouponId = data.getId();
                adapter.clearItems();
                loadData(false, false);
            }
        } else {
            String id = intent.getStringExtra(GWDatas.GWDatas_id);
            if (!TextUtils.isEmpty(id) && !id.equals(grouponId)) {
                grouponId = id;
                loadData(true, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        HomeActivity.markBackground();
        // Stops countdown text updates while hidden; the count itself keeps running.
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the countdown handler posts nothing after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        isCountdownRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume so that HomeActivity can call refresh() on this screen;
        // finish() removes it.
        HomeActivity.getInstance().addListener(this);
        HomeActivity.markForeground();

        if (App.userManager.isLoggedIn() && !isUpdatingBadge) {
            updateUnreadBadge();
        }
        isVisible = true;

        if (reloadOnResume) {
            reloadOnResume = false;
            loadShopCount();
        }
    }

    @Override
    public void refresh() {
        if (App.userManager.isLoggedIn() && !isUpdatingBadge) {
            updateUnreadBadge();
        }
    }
}
