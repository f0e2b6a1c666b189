/*
 * Shows one merchant's detail page: a header with the merchant's data and a paged list of its
 * goods in a RecyclerView, with a cart badge, share, chat and back-to-top controls. When the
 * intent carries only an id, loadData(false, false) reports a view count and then POSTs the header
 * request. Its result goes to the adapter and chains loadData(true, false) for the goods, whose
 * result fills the list and calls loadCartCount; each of that method's callbacks ends in
 * finishLoading, which clears the isRefreshing and isLoadingMore flags that gate pull-to-refresh
 * and load-more. A touch listener and a scroll listener share loadMorePosition and touchStartY to
 * decide when to append the next page. The static openCartOnResume flag asks for the cart to open
 * once the user comes back from login.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.MerchantDetailAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Merchant detail page.
 * Pulls merchant info (ids + logo, intro, etc) plus a paged list of items sold
 * from `/mall-suppliers/read` and
 * `/mall-goods/wap-list`. The user can open the shopping cart, share
 * the merchant via ShareAction, start a chat conversation, and scroll with
 * pull-up load-more and pull-to-refresh behaviour.
 */
public class MerchantDetailActivity extends BaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, HomeActivity.Refreshable {

    private ImageButton backButton;
    private ImageButton shareButton;
    private TextView titleView;
    private TextView shopCountView; // shopping-cart badge count
    private View goTopButton; // “back to top” floating button (primary)
    private View goToTopIcon; // “back to top” icon shown when scrolling stops
    private View countContent; // “x / total” overlay shown while scrolling
    private TextView currentCountView; // “x” in overlay
    private TextView totalCountView; // “total” in overlay
    private TextView chatMessageView; // chat button
    private TextView blueDotView; // unread-notice dot
    /**
     * Moved up together with goTopButton in onScrolled and reset by scrollToTop.
     */
    private TextView topView;
    private View loadingView;
    private View errorView;
    private Button retryButton;
    private RecyclerView cardRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MerchantDetailAdapter2 adapter;
    /**
     * Inflated by hand in onCreate so it can also serve as the anchor view of the share popup.
     */
    private View rootView;

    // Remember the current scroll offset so overlays (badge, topView, etc.) animate continuously
    private float scrollOffset;
    /**
     * Set in initViews to 63dp in pixels; caps how far the overlays can be translated upward.
     */
    private float maxScrollOffset = 0;
    private float touchStartY; // Y position when the user first touches the list; used to detect pull-up for load more
    private int currentPosition = 0; // Which item is “currently visible” in the count overlay
    /**
     * Last visible adapter position, read on every scroll-state change.
     */
    private int lastItemPosition;
    /**
     * Holds findFirstVisibleItemPosition() in onScrolled, despite its name.
     */
    private int lastVisiblePosition;
    /**
     * Holds layoutManager.getChildCount() in onScrolled, the number of rows laid out, despite its
     * name.
     */
    private int firstVisiblePosition;
    /**
     * Set to -99 after a load-more fires, so (loadMorePosition + 1) cannot match the item count
     * until a new drag re-arms it.
     */
    private int loadMorePosition; // Stores index of position that triggered scroll load
    /**
     * The page size comes from App.pageSize and is also the divisor for the load-more page
     * number.
     */
    private int pageSize = App.pageSize; // Number of items per page
    /**
     * Sent as the page for every request that replaces the list; append requests compute their own
     * page.
     */
    private int pageNumber = 1;
    /**
     * Overwritten by each goods response before the list is shown, and set to 0 when the goods
     * result is null.
     */
    private int totalCount; // Number of products sold by the merchant (returned in `total_nums`)

    private boolean hasPendingAction = false;
    /**
     * Cleared by each cart-count callback.
     */
    private boolean shouldUpdateCount = true;
    /**
     * Set by the touch listener just before an append load and cleared in finishLoading; while
     * true, onRefresh cancels the swipe.
     */
    private boolean isLoadingMore;
    /**
     * Set by onRefresh and cleared in finishLoading; while true, loadData skips the full-screen
     * loader and the touch listener will not start a load-more.
     */
    private boolean isRefreshing;
    /**
     * True while updateCartBadge runs; onResume and refresh skip the badge update while it is set.
     */
    private boolean updatingBadge;
    /**
     * Set when the cart badge is tapped so the next onResume reloads the cart count.
     */
    private boolean shopCountClicked;

    /**
     * Comes either from the "goodsMerchant_id" extra or from the merchant object's id; sent as
     * supplier_id for goods and as id for the header.
     */
    private String supplierId;
    /**
     * Filled from the intent or from the header response; sharing is refused while it is null.
     */
    private GoodsMerchantDetailData merchantData;
    /**
     * Created lazily on the first share tap and reused after that.
     */
    private SharePopupWindow shareHelper;
    private ShareAction shareAction;

    /**
     * Static, so it outlives this instance and is shared by all of them; set when the cart is
     * tapped while logged out or through the setter, and consumed in onResume.
     */
    private static boolean openCartOnResume;

    /**
     * Jumps the list back to the first item and puts the overlays in their resting state; does
     * nothing while the adapter is empty.
     */
    private void scrollToTop() {
        if (adapter.getItemCount() > 0) { // There is data in the adapter
            countContent.setVisibility(View.VISIBLE);
            goToTopIcon.setVisibility(View.GONE);
            cardRecyclerView.scrollToPosition(0);
            goTopButton.setTranslationY(0);
            topView.setTranslationY(0);
            // The jump does not feed a real dy into onScrolled, so the accumulator must be zeroed
            // here or the overlays would start from the old offset.
            scrollOffset = 0;
        }
    }

    @SuppressWarnings("ClickableViewAccessibility")
    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_right_btn);
        titleView = findViewById(R.id.title);
        shopCountView = findViewById(R.id.shop_count); // The field displaying the shopping cart item count
        goTopButton = findViewById(R.id.go_top_btn);
        chatMessageView = findViewById(R.id.chat_message);
        blueDotView = findViewById(R.id.blue_dot_bg);
        goToTopIcon = findViewById(R.id.go_to_top_ic);
        countContent = findViewById(R.id.count_content);
        currentCountView = findViewById(R.id.to_top_current);
        totalCountView = findViewById(R.id.to_top_total);
        topView = findViewById(R.id.view_top);
        loadingView = findViewById(R.id.progress_bar_container);
        errorView = findViewById(R.id.error);
        retryButton = findViewById(R.id.retry_btn);
        cardRecyclerView = findViewById(R.id.card_recycler_view);
        refreshLayout = findViewById(R.id.swipe_container);
        // A swipe calls onRefresh, which reloads from the header request.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1,
                R.color.orange2);

        // Set fonts
        ViewUtils.setSecondaryTypeface(titleView);

        // Configure the header elements – titles, button text, and image resources
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        titleView.setText("商家详情");
        shareButton.setImageResource(R.drawable.ic_share);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shopCountView.setOnClickListener(this);
        chatMessageView.setOnClickListener(this);
        goTopButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        cardRecyclerView.setLayoutManager(layoutManager);
        cardRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that item changes do not alter its own size.
        cardRecyclerView.setHasFixedSize(true);

        // Listen for pull-up gesture when the user reaches the bottom
        cardRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A load-more fires on lift when the finger moved upward by more than a fifth of
                // the screen height. For example, with a 1920 px screen the threshold is 384, so
                // going down at y=1500 and lifting at y=1000 (500 px) qualifies. It also needs the
                // adapter to be idle and the last item to have been armed by the scroll listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A zero start means no DOWN was recorded, or it was reset after a
                        // previous trigger, so the first move position is used as the start.
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (touchStartY - event.getY() > (App.screenHeight / 5)
                                && adapter.isIdle()
                                && ((loadMorePosition + 1) == adapter.getItemCount())) {
                            // When the user touches and drags up, reset loadMorePosition
                            loadMorePosition = -99;
                            touchStartY = 0;
                            // Starts only when no other load or refresh is in flight and the
                            // adapter reports footer text.
                            if (!isLoadingMore && adapter.hasFooterText() && !isRefreshing) {
                                // Load more
                                isLoadingMore = true;
                                loadData(true, true);
                            }
                        }
                        break;

                }
                // Returning false leaves the event to the RecyclerView, so normal scrolling still
                // works.
                return false;
            }
        });

        maxScrollOffset = AppUtil.dipToPx(this, 63.0F);
        scrollOffset = 0;

        cardRecyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(),
                true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Mark position for the item that triggered the load-more
                lastItemPosition = layoutManager.findLastVisibleItemPosition();

                // A drag that starts with the last item visible records that item, for example
                // last visible 20 with 21 items (20 + 1 == 21). The touch listener then compares
                // it on lift.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        && (lastItemPosition + 1) == adapter.getItemCount()) {
                    loadMorePosition = lastItemPosition;
                }

                // When scrolling stops with the counter at 1 or more, the position counter is
                // swapped for the back-to-top icon.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    String currentPos = currentCountView.getText().toString();
                    if (!TextUtils.isEmpty(currentPos) && Integer.valueOf(currentPos) >= 1) {
                        countContent.setVisibility(View.GONE);
                        goToTopIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx,
                                   int dy) {
                // With at most one item there is nothing to track, so the offset and counter are
                // left as they are.
                if (adapter.getItems().size() <= 1) {
                    return;
                }
                // Animate overlays by moving them according to the vertical scroll offsets
                scrollOffset += dy;
                // The translation is clamped to the range from -maxScrollOffset to 0. With a cap
                // of 189, an offset of 100 moves the overlays up by 100 and an offset of 250 stops
                // at 189; the accumulator keeps 250, so scrolling back 50 still leaves them at the
                // cap.
                if (scrollOffset <= 0) {
                    scrollOffset = 0;
                    goTopButton.setTranslationY(0);
                    topView.setTranslationY(0);
                } else if (scrollOffset >= maxScrollOffset) {
                    goTopButton.setTranslationY(-maxScrollOffset);
                    topView.setTranslationY(-maxScrollOffset);
                } else {
                    goTopButton.setTranslationY(-scrollOffset);
                    topView.setTranslationY(-scrollOffset);
                }

                // Determine the visible range to know which item is in view
                firstVisiblePosition = layoutManager.getChildCount();
                lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Once scrolling resumes, the icon shown at rest gives way to the live counter
                // again.
                if (goToTopIcon.isShown()) { // show count overlay
                    goToTopIcon.setVisibility(View.GONE);
                    countContent.setVisibility(View.VISIBLE);
                }
                // For example, first visible position 10 with 6 children laid out gives 10 + 6 - 2
                // = 14.
                currentPosition = lastVisiblePosition + firstVisiblePosition - 2;
                // At or below zero the counter shows 1, or 0 when the total counter already reads
                // "0".
                if (currentPosition <= 0) {
                    if (totalCountView.getText().equals("0")) {
                        currentCountView.setText("0");
                    } else {
                        currentCountView.setText("1");
                    }
                } else {
                    // Recomputes the same value as currentPosition for display.
                    currentCountView.setText(String.valueOf(
                            lastVisiblePosition + firstVisiblePosition
                                    - 2));
                }
            }
        }));

        // Create the adapter with an empty product list; data will be appended later
        adapter = new MerchantDetailAdapter2(this);
        // Attached once here; later loads only change the adapter's contents.
        cardRecyclerView.setAdapter(adapter);
    }

    /**
     * Performs a POST request depending on what data we want (used for initial load and “load more”):
     * - If the first argument is true: load the merchant catalog (`/mall-goods/wap-list`);
     * - If false: load shop header data (`/mall-suppliers/read`).
     * The last flag decides whether to append (true) or replace (false) the current list.
     */
    private void requestMerchantData(final boolean isGoodsList, RequestParams params,
                                     String url, final boolean loadMore) {

        // Both requests are POSTs with form body parameters built in loadData.
        HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;

        // onResult casts its argument to the types that parseResponse returns: the goods data for
        // the catalog, or GoodsMerchantDetailData for the header.
        BaseApplication.httpUtils.send(this, method,
                url, params, new RequestCallBack<String>() {
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // Goods branch: parsing errors are caught and printed and null is
                        // returned, so a malformed body ends up the same as a zero total.
                        if (isGoodsList) {
                            Type dataType = new com.google.gson.reflect.TypeToken<DiscountGoods>() {
                            }.getType();
                            DiscountGoods discountGoods = null;
                            try {
                                discountGoods = DataUtil.fromJson(response.result,
                                        dataType);
                                if (discountGoods != null) {
                                    // totalCount takes the server value even when it is 0 or less.
                                    // In that case null is returned, and the goods branch in onResult
                                    // then clears the list.
                                    totalCount = discountGoods.getTotal_nums();
                                    if (discountGoods.getTotal_nums() > 0) {
                                        return discountGoods.getData();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        } else {
                            // Header branch: a parse failure returns null, and onResult then
                            // closes the page.
                            Type dataType = new com.google.gson.reflect.TypeToken<GoodsMerchantDetailData>() {
                            }.getType();
                            GoodsMerchantDetailData data = null;
                            try {
                                data = (GoodsMerchantDetailData) DataUtil.fromJson(response.result, dataType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return data;
                        }
                    }

                    @Override
                    public void onResult(Object obj) {
                        // A header result is stored and passed to the adapter, then the goods are
                        // requested as a replacing load, so the header always arrives before its
                        // list.
                        if (obj != null) {
                            if (!isGoodsList) {
                                merchantData = (GoodsMerchantDetailData) obj;
                                adapter.setMerchantDetail(merchantData);
                                loadData(true, false); // Load items once the header is loaded
                            } else {
                                ArrayList goodsList = (ArrayList) obj;
                                // A list that comes back empty shows the "load all" toast and
                                // leaves the current items untouched.
                                if (goodsList.size() <= 0) {
                                    new MessageToast(
                                            MerchantDetailActivity.this,
                                            getResources()
                                                    .getString(R.string.load_all),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    // Appends after a load-more and replaces on every other load,
                                    // then updates the total shown in the counter overlay.
                                    if (loadMore) {
                                        adapter.appendItems(goodsList);
                                    } else {
                                        adapter.clearItems();
                                        adapter.addItems(goodsList);
                                    }
                                    totalCountView.setText(String.valueOf(totalCount));
                                }

                                loadingView.setVisibility(View.GONE);
                                // The cart-count callbacks end in finishLoading(false), which is
                                // what stops the spinners and clears the in-flight flags on this
                                // path.
                                loadCartCount(); // Keep the shopping cart count up-to-date
                            }
                        } else {
                            // Without a header the page cannot show anything, so it closes with a
                            // data-error toast.
                            if (!isGoodsList) {
                                finish();
                                new MessageToast(MerchantDetailActivity.this,
                                        getResources()
                                                .getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            } else {
                                // A null goods result, from a zero total or a parse failure,
                                // empties the list and resets the total to 0.
                                adapter.clearItems();
                                totalCount = 0;
                                totalCountView.setText("0");
                                loadingView.setVisibility(View.GONE);
                                loadCartCount(); // Keep the shopping cart count up-to-date
                            }
                        }

                        // The back-to-top button is shown only when the list has items.
                        if (adapter.getItems().size() == 0) {
                            // No matching products?
                            goTopButton.setVisibility(View.GONE);
                        } else {
                            goTopButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException response,
                                  String msg) {
                        // A failed replacing load shows the error view with its retry button; a
                        // failed load-more only resets the flags and keeps the current list.
                        finishLoading(!loadMore);
                        // Unknown-host and timeout failures get the connection toast. For others
                        // the body is parsed as ErrorData for the server's message, and any
                        // exception there falls back to the data-error toast.
                        if (msg != null && !msg.contains("java.net.UnknownHostException")
                                && !msg.contains("timed out")) {
                            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }
                                    .getType();
                            try {
                                ErrorData data = jsonParser.fromJson(response
                                        .getResult(), type);
                                new MessageToast(MerchantDetailActivity.this,
                                        data.error.getMessage(), Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        MerchantDetailActivity.this,
                                        getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        } else {
                            new MessageToast(MerchantDetailActivity.this,
                                    getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * Builds the shop data request:
     * - When logged in, attach user id/role;
     * - For the product catalog, send the supplier id, `page` and `rpp`;
     * - For header data, pass the supplier id and issue the call from the `AppUtil.updateViewCount` callback.
     */
    private void loadData(final boolean isGoodsList, final boolean loadMore) {
        // The full-screen loader is shown only for first or replacing loads that were not started
        // by a swipe, which has its own spinner.
        if (!isRefreshing && !loadMore) {
            loadingView.setVisibility(View.VISIBLE);
        }

        final RequestParams params = new RequestParams();
        if (App.userManager.isLoggedIn()) {
            // Identify the logged-in user
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }

        if (isGoodsList) { // Load list of merchant products

            params.addBodyParameter("supplier_id", supplierId);
            params.addBodyParameter("version", "2");
            if (loadMore) {
                // Marks the adapter as loading; finishLoading clears this.
                adapter.setRefreshing(true);

                if (adapter != null && adapter.getItems().size() > 0) {
                    // Next page is ceil(items / pageSize) + 1, sent as a double's string: with 20
                    // items and a page size of 10 this gives ceil(2.0) + 1 and sends "3.0".
                    params.addBodyParameter(
                            "page",
                            String.valueOf(Math.ceil(Float.valueOf(adapter
                                    .getItems().size()).floatValue()
                                    / Float.valueOf(pageSize).floatValue()) + 1.0));
                } else {
                    params.addBodyParameter("page", "1");
                }
            } else {
                // Replacing loads always request pageNumber.
                params.addBodyParameter("page", "" + pageNumber);
            }
            // rpp asks for pageSize rows per page.
            params.addBodyParameter("rpp", "" + pageSize);
            requestMerchantData(isGoodsList, params, "https://shop.example/apiv1/mall-goods/wap-list", loadMore);
        } else { // Load merchant header + basic info
            // The header POST is sent only from updateViewCount's onComplete, so it waits for the
            // view-count call; params is final so the callback can use it.
            params.addBodyParameter("id", supplierId);
            // Request the merchant data from the callback
            AppUtil.updateViewCount(this, "mall_suppliers", supplierId,
                    new AppUtil.ResultCallback() {
                        @Override
                        public void onComplete() {
                            requestMerchantData(isGoodsList, params, "https://shop.example/apiv1/mall-suppliers/read", false);
                        }
                    });
        }
    }

    /**
     * Clean up loading indicators and error states after a fetch finishes.
     */
    private void finishLoading(boolean isError) {
        // Clears both in-flight flags so a new refresh or load-more can start; isError decides
        // whether the error view with its retry button is shown.
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
        adapter.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        isLoadingMore = false;
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so other screens can ask for the cart to open on the next resume without an
     * instance.
     */
    public static void setOpenCartOnResume(boolean openCartOnResume) {
        MerchantDetailActivity.openCartOnResume = openCartOnResume;
    }

    @Override
    public void onRefresh() {
        if (!isLoadingMore) {
            isRefreshing = true;
            loadData(false, false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches the shopping cart count into the cart view, then ends the loading state.
     */
    public void loadCartCount() {
        DeyiUtils.fetchCartTotal(this, new DeyiUtils.RequestCallback() {
            @Override
            public void onNotLoggedIn() {
                shouldUpdateCount = false;
                // Logged-out users get an empty badge; logged-in users keep the previous text when
                // no data arrives.
                if (!App.userManager.isLoggedIn()) {
                    shopCountView.setText("");
                }
                finishLoading(false);
            }

            @Override
            public void onFinish() {
                shouldUpdateCount = false;
                if (!App.userManager.isLoggedIn()) {
                    shopCountView.setText("");
                }
                finishLoading(false);
            }

            @Override
            public void onData(Object obj) {
                shouldUpdateCount = false;
                if (obj != null) {
                    // The count arrives as a String and is shown as is; a null result leaves the
                    // badge unchanged.
                    shopCountView.setText((String) obj);
                }
                finishLoading(false);
            }
        });
    }

    /**
     * Shows the unread dot when the notice manager holds a notice of type 3. */
    public void updateCartBadge() {
        // Set first so that calls from onResume or refresh during this method are skipped.
        updatingBadge = true;
        if (blueDotView == null) {
            return;
        }
        NoticeManager noticeManager = NoticeManager
                .getInstance();
        if (noticeManager == null) {
            return;
        }
        if (!noticeManager.hasNotices()) {
            blueDotView.setVisibility(View.GONE);
        } else {
            if (noticeManager.findIndex(3) != -1) {
                blueDotView.setVisibility(View.VISIBLE);
            } else {
                blueDotView.setVisibility(View.GONE);
            }
        }
        updatingBadge = false;
    }

    @Override
    public void finish() {
        HomeActivity.getInstance().removeListener(this);
        super.finish();
        overridePendingTransition(R.anim.no_ani,
                R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right_btn:
                // Sharing needs the merchant's logo, id and name, so without merchantData only a
                // connection toast is shown.
                if (merchantData == null) {
                    new MessageToast(this, "无法连接服务器",
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(
                            this, shareAction, rootView);
                }
                // Passes the logo, id and supplier name, with the other arguments left null.
                shareHelper.showShare(rootView,
                        merchantData.getLogo(), null, null, null,
                        merchantData.getId(), null, merchantData.getSupplier_name(),
                        8);
                break;
            case R.id.shop_count:
                // Lets the next onResume reload the cart count after returning from the cart or
                // login.
                shopCountClicked = true;
                // A normal or third-party login opens the cart directly; otherwise login is opened
                // and openCartOnResume makes onResume open the cart on return.
                if (App.userManager.isLoggedIn()
                        || App.userManager.isThirdLogin()) {
                    Intent intent = new Intent(MerchantDetailActivity.this,
                            ShoppingCartActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.no_ani);
                } else {
                    openCartOnResume = true;
                    // Prevent multiple login activities from being stacked
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        Intent intent = new Intent(MerchantDetailActivity.this,
                                LoginActivity.class);
                        // Mark that we came from the shopping-cart shortcut
                        intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
                        startActivity(intent);
                        overridePendingTransition(
                                R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
                break;
            case R.id.go_top_btn:
                scrollToTop();
                break;
            case R.id.chat_message:
                Intent intent;
                // Chat checks only a normal login, unlike the cart, which also accepts a
                // third-party login.
                if (App.userManager.isLoggedIn()) {
                    intent = new Intent(this, ChatActivity.class);
                    startActivity(intent);
                } else {
                    // Prevent multiple login activities from being stacked
                    if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                        intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;

            case R.id.retry_btn:
                // Retry starts again from the header request, like a swipe.
                loadData(false, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is inflated by hand so that rootView is kept for the share popup.
            rootView = LayoutInflater.from(this).inflate(
                    R.layout.activity_merchant_detail, null);
        } catch (Exception e) {
            finish();
        }
        setContentView(rootView);
        initViews();

        // Two ways in: a full merchant object, or only an id. With neither, the page closes.
        merchantData = (GoodsMerchantDetailData) getIntent()
                .getSerializableExtra("goodsMerchant_data");
        adapter.setBillHidden(getIntent().getBooleanExtra("goodsMerchant_hide_buy", false));
        if (merchantData == null) {
            supplierId = getIntent().getStringExtra(
                    "goodsMerchant_id");
            if (TextUtils.isEmpty(supplierId)) {
                finish();
            } else {
                // Only an id was given: the header must be fetched first, and its result then
                // loads the goods.
                loadData(false, false);
            }
        } else {
            // The merchant object is already present, so no header is fetched; the view count is
            // reported and the goods are then loaded from its callback.
            supplierId = merchantData.getId();
            loadingView.setVisibility(View.VISIBLE);
            AppUtil.updateViewCount(this, "mall_suppliers", supplierId,
                    new AppUtil.ResultCallback() {
                        @Override
                        public void onComplete() {
                            adapter.setMerchantDetail(merchantData);
                            loadData(true, false);
                        }
                    });
        }

        // onCreate already starts its own load, so a pending refresh flag is reset here rather
        // than acted on; onResume checks the same flag.
        if (App.userManager.consumeMerchantDetailRefresh()) {
            App.userManager.setMerchantDetailRefresh(false);
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        final GoodsMerchantDetailData newMerchantData = (GoodsMerchantDetailData) newIntent
                .getSerializableExtra("goodsMerchant_data");
        String newSupplierId = newIntent.getStringExtra("goodsMerchant_id");
        adapter.setBillHidden(newIntent.getBooleanExtra("goodsMerchant_hide_buy", false));
        if (!TextUtils.isEmpty(newSupplierId)) { // Another shop id was passed
            if (!newSupplierId.equals(supplierId)) {
                supplierId = newSupplierId;
                // A new id needs its header first, which then chains the goods load.
                loadData(false, false);
            }
        } else {
            if (newMerchantData != null) {
                String newMerchantId = newMerchantData.getId();
                if (!supplierId.equals(newMerchantId)) {
                    supplierId = newMerchantId;
                    // Load the goods list from the callback
                    AppUtil.updateViewCount(this, "mall_suppliers", newMerchantId,
                            new AppUtil.ResultCallback() {
                                @Override
                                public void onComplete() {
                                    // The object replaces the header without a request; the goods
                                    // load then replaces the list.
                                    adapter.setMerchantDetail(newMerchantData);
                                    loadData(true, false);
                                }
                            });
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells HomeActivity that the app went to the background.
        HomeActivity.markBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HomeActivity.getInstance().addListener(this);
        HomeActivity.markForeground();
        if (App.userManager.isLoggedIn()
                && !updatingBadge) { // Update the badge while the user is logged in
            updateCartBadge();
        }
        // A pending refresh flag reloads and replaces the goods; otherwise, after a cart tap only
        // the cart count is reloaded.
        if (App.userManager.consumeMerchantDetailRefresh()) {
            loadData(true, false);
        } else {
            if (shopCountClicked) {
                shopCountClicked = false;
                // The count reload ends in finishLoading, so no full-screen loader is needed.
                loadingView.setVisibility(View.GONE);
                loadCartCount();
            }
        }
        if (openCartOnResume) {
            // Cleared before the check, so the cart opens at most once per request, and only if
            // the user is now logged in.
            openCartOnResume = false;
            if (App.userManager.isLoggedIn()
                    || App.userManager.isThirdLogin()) {
                Intent intent = new Intent(this,
                        ShoppingCartActivity.class);
                startActivity(intent);
                overridePendingTransition(
                        R.anim.slide_in_from_right,
                        R.anim.no_ani);
            }
        }
    }

    @Override
    public void refresh() {
        if (App.userManager.isLoggedIn()
                && !updatingBadge) { // Update the badge while the user is logged in
            updateCartBadge();
        }
    }
}
