/*
 * Shows a list of merchants for in-store face-to-face payment, lets the user search merchants by
 * title, and starts checkout for the chosen one. The activity runs in one of two modes: list mode
 * loads a recent-business list, and search mode loads keyword results. Both modes feed the same
 * adapter and share the paging, loading and empty-state helpers. A further page loads when a
 * scroll comes to rest on the last row and an upward swipe is released, in either order. Pressing
 * next fetches the chosen merchant's details, turns them into a purchase object and opens the bill
 * screen.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.F2fMerchantAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.data.out.DataBuy;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LinearLayoutManagerEx;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.MessageToast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 店内当面付
 *
 */
public class F2FMerchanantListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode values decide which endpoint paging calls, which empty view is shown and which id field
     * identifies the chosen merchant; the activity starts in list mode.
     */
    private final static int MODE_LIST = 0;
    private final static int MODE_SEARCH = 1;
    private int mode = MODE_LIST;

    private TextView titleView;
    private ImageButton backButton;
    private TextView searchTagView, searchInfoView;
    private View clearButtonLayout, loadingView;
    private EditText searchEdit;
    private Button nextButton;
    private Button searchButton;
    private LinearLayout nullResultLayout;
    private View rightLayout;
    private LoadDataView loadDataView;
    private RecyclerView recyclerView;
    private LinearLayoutManagerEx layoutManager;
    private F2fMerchantAdapter adapter;
    /**
     * Y position where the current gesture began; it is reset to 0 after a touch-triggered load,
     * and the next ACTION_MOVE then records a new start.
     */
    private float touchStartY;
    /**
     * Last visible adapter position, refreshed on every scroll state change.
     */
    private int lastVisiblePosition;
    /**
     * Holds -99 until a scroll has come to rest on the last row while more pages exist; it then
     * holds that row's position until a swipe-up consumes it.
     */
    private int pendingLoadPosition = -99;
    /**
     * Set when an upward swipe is released before any idle-at-bottom position was recorded, so the
     * scroll listener can start the load once the list comes to rest.
     */
    private boolean loadMoreOnRelease;
    private Animation shakeAnimation;
    /**
     * Copy of the list-mode rows taken after each list load, used by changeMode to restore the
     * list when search mode ends.
     */
    private ArrayList<GoodsMerchantDetailData> merchants;
    /**
     * Set on pause only in list mode, so onResume reloads the list; search results are kept across
     * pause and resume.
     */
    private boolean needRefresh;

    /**
     * In this class page is only ever 1, so the first-page requests always ask for page 1; later
     * pages are computed from the adapter size instead.
     */
    private int pageSize = App.pageSize;
    private int page = 1;


    /**
     * Switches modes only when the mode actually changes: it resets the page, empties the adapter
     * and, when leaving search, refills it from the cached list rows. Going from list to search
     * leaves the adapter empty for searchMerchants to fill.
     */
    private void changeMode(int newMode) {
        if (mode != newMode) {
            page = 1;
            adapter.clearItems();

            // Tested before mode is reassigned, so this is the mode being left, not the one being
            // entered.
            if (mode == MODE_SEARCH) {
                adapter.addItems(merchants);
            }

            mode = newMode;

            updateEmptyState();
        }
    }

    /**
     * Chooses the empty view to match the mode; each show method also hides or shows the
     * RecyclerView, so exactly one of the list and the empty layout is visible.
     */
    private void updateEmptyState() {
        if (mode == MODE_LIST) {
            if (adapter.getItems().size() == 0) {
                showNoDealState(true);
            } else {
                showNoDealState(false);
            }
        } else {
            if (adapter.getItems().size() == 0) {
                showSearchResultState(true);
            } else {
                showSearchResultState(false);
            }
        }
    }

    /**
     * The adapter is still empty here, so the no-deal view shows until the first list response
     * arrives.
     */
    private void loadInitialData() {
        updateEmptyState();
        loadMerchants(false);
    }

    /**
     * Binds the views, attaches the text watcher, click listeners and paging listeners, and must
     * run before any loading because every load method uses the adapter and the loading view.
     */
    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.title);
        loadingView = findViewById(R.id.main_loading);
        searchTagView = (TextView) findViewById(R.id.search_tag);
        clearButtonLayout = findViewById(R.id.layout_clear_btn);
        nullResultLayout = (LinearLayout) findViewById(R.id.search_null_result);

        searchEdit = (EditText) findViewById(R.id.search_content);
        rightLayout = findViewById(R.id.right_relativelayout);
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        searchButton = (Button) findViewById(R.id.search_btn);
        nextButton = (Button) findViewById(R.id.next);
        searchInfoView = (TextView) findViewById(R.id.search_info);
        // Stays disabled until updateNextButton receives a non-negative selection position.
        nextButton.setEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.search_recyclerview);
        layoutManager = new LinearLayoutManagerEx(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new F2fMerchantAdapter(this);
        recyclerView.setAdapter(adapter);

        // The touch half of the paging handshake: a release at least 10 pixels above the press
        // counts as a swipe up. If the scroll listener has already recorded the last row, the next
        // page loads now; otherwise loadMoreOnRelease defers the load to the scroll listener.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (touchStartY - event.getY() > 10) {
                            // No idle-at-bottom position was recorded yet, so only the request is
                            // remembered here.
                            if (pendingLoadPosition == -99) {
                                loadMoreOnRelease = true;
                                break;
                            }

                            // The recorded position must still be the last row; for example, with
                            // 20 rows it must be 19. If rows were replaced since it was recorded,
                            // nothing loads.
                            if (adapter.hasMore() && pendingLoadPosition + 1 == adapter.getItemCount()) {
                                // Clears both halves of the handshake first, so a second swipe
                                // cannot start a duplicate request.
                                pendingLoadPosition = -99;
                                loadMoreOnRelease = false;
                                touchStartY = 0;

                                adapter.setLoadState(F2fMerchantAdapter.STATE_LOADING);

                                if (mode == MODE_SEARCH) {
                                    searchMerchants(searchEdit.getText().toString(), true);
                                } else {
                                    loadMerchants(true);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so scrolling still works.
                return false;
            }
        });

        // The scroll half of the handshake: when scrolling stops with the last row visible and
        // more pages exist, it records that row. If a swipe-up release is already pending, it
        // loads at once and resets both flags.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == adapter.getItemCount() && adapter.hasMore()) {
                    pendingLoadPosition = lastVisiblePosition;

                    if (loadMoreOnRelease) {
                        loadMoreOnRelease = false;
                        pendingLoadPosition = -99;
                        adapter.setLoadState(F2fMerchantAdapter.STATE_LOADING);
                        if (mode == MODE_SEARCH) {
                            searchMerchants(searchEdit.getText().toString(), true);
                        } else {
                            loadMerchants(true);
                        }
                    }
                }
            }
        });

        // 无数据初始化
        loadDataView = (LoadDataView) findViewById(R.id.search_load_null);
        loadDataView.setTopsetImageResource(R.drawable.ic_no_data_deal);

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, searchEdit, searchTagView, searchButton, searchInfoView, nextButton});

        titleView.setText(R.string.pay_money);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        clearButtonLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Requests one page of recent merchants; loadmore appends to the adapter and uses the footer
     * state, while a first load replaces the rows and shows the full-screen loading view.
     */
    private void loadMerchants(final boolean loadmore) {
        if (!loadmore) {
            loadingView.setVisibility(View.VISIBLE);
        }

        RequestParams params = new RequestParams();
        // The user id is sent only when logged in, and the union id only when it is non-empty, so
        // anonymous requests carry neither.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        String unionid = App.userManager.getUnionId();
        if (!TextUtils.isEmpty(unionid)) {
            params.addBodyParameter("union_id", unionid);
        }

        if (loadmore) {
            ArrayList<GoodsMerchantDetailData> datas = adapter.getItems();
            if (datas != null && datas.size() > 0) {
                // Integer division happens before Math.ceil, and String.valueOf of a double keeps
                // a fraction; with 25 rows and a page size of 10, 25 / 10 gives 2, the count
                // becomes 3.0 and the text "3.0" is sent.
                double count = Math.ceil(datas.size() / pageSize) + 1;
                params.addBodyParameter("page", String.valueOf(count));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", page + "");
        }
        params.addBodyParameter("rpp", pageSize + "");

        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, "https://api.example/apiv1/mall-suppliers/recent-business",
                params,
                new RequestCallBack<String>() {

                    // Network failures whose text names an unknown host or a timeout, and failures
                    // with null content, show the generic connect message. Any other failure body
                    // is parsed as ErrorData to show the server's own message, and a parse error
                    // falls back to the JSON error message.
                    public void onFailure(HttpException error, String content) {
                        hideLoading();
                        updateEmptyState();
                        if (content != null
                                && !content.contains("java.net.UnknownHostException")
                                && !content.contains("timed out")) {
                            com.google.gson.Gson parser = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();

                            try {
                                ErrorData result = parser.fromJson(error.getResult(), type);
                                new MessageToast(F2FMerchanantListActivity.this,
                                        result.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        F2FMerchanantListActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }

                        } else {
                            new MessageToast(
                                    F2FMerchanantListActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    // Any parse exception is swallowed and yields null, which onResult handles the
                    // same way as a missing response.
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<ArrayList<GoodsMerchantDetailData>>() {
                        }.getType();
                        ArrayList<GoodsMerchantDetailData> data = null;
                        try {

                            data = (ArrayList<GoodsMerchantDetailData>) DataUtil.fromJson(
                                    response.result, type);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    @SuppressWarnings("unchecked")
                    public void onResult(Object t) {
                        if (t != null) {
                            ArrayList<GoodsMerchantDetailData> data = (ArrayList<GoodsMerchantDetailData>) t;

                            if (data.size() > 0) {

                                if (loadmore) {
                                    adapter.appendItems(data);
                                } else {
                                    if (adapter.getItems().size() > 0) {
                                        adapter.getItems().clear();//清空当前适配器buy唯一有效数据部分
                                    }
                                    adapter.addItems(data);
                                    recyclerView.getLayoutManager().scrollToPosition(0);
                                }

                            } else {
                                if (loadmore) {
                                    new MessageToast(
                                            F2FMerchanantListActivity.this,
                                            getResources().getString(
                                                    R.string.load_all), Toast.LENGTH_SHORT);
                                    adapter.setLoadState(F2fMerchantAdapter.STATE_NO_MORE);
                                    return;
                                } else {
                                    adapter.clearItems();
                                }

                            }
                        } else {
                            if (!loadmore) {
                                adapter.clearItems();
                            }
                        }

                        // Copied into a new list so later adapter changes in search mode leave the
                        // cached list rows untouched.
                        merchants = new ArrayList<>(adapter.getItems());

                        hideLoading();
                        updateEmptyState();
                    }
                });
    }

    /**
     * Does nothing until the adapter reports a selection; a negative value means none.
     */
    private void loadDetailAndBuy() {
        int detailPosition = adapter.getSelectedId();
        if (detailPosition < 0) {
            return;
        }

        RequestParams params = new RequestParams();
        // The request id comes from getUid for search rows and from getId for list rows, because
        // the two endpoints fill different fields.
        if (mode == MODE_SEARCH) {
            params.addBodyParameter("id",
                    adapter.getItems().get(detailPosition).getUid());
        } else {
            params.addBodyParameter("id",
                    adapter.getItems().get(detailPosition).getId());
        }

        loadingView.setVisibility(View.VISIBLE);

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/mall-suppliers/read",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String content) {
                        loadingView.setVisibility(View.GONE);
                        if (content != null
                                && !content.contains("java.net.UnknownHostException")
                                && !content.contains("timed out")) {
                            com.google.gson.Gson parser = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();

                            try {
                                ErrorData result = parser.fromJson(error.getResult(), type);
                                new MessageToast(F2FMerchanantListActivity.this,
                                        result.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        F2FMerchanantListActivity.this,
                                        getResources()
                                                .getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            new MessageToast(
                                    F2FMerchanantListActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public Object parseResponse(
                            ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<GoodsMerchantDetailData>() {
                        }.getType();

                        try {
                            GoodsMerchantDetailData detail = DataUtil.fromJson(
                                    response.result, type);
                            // With a discount category the purchase carries the discount's title,
                            // type, amounts and ratio, and its supplier id is used for both
                            // supplier and groupon. Without one, the merchant's own id is used and
                            // the discount type is "0". Both paths buy a count of 1 with order
                            // type "4".
                            if (detail != null) {
                                DataBuy data = new DataBuy();
                                DiscountGoods discount = detail.getDiscount();
                                data.setSupplier_name(detail.getSupplier_name());
                                if (!TextUtils.isEmpty(discount.getCate_id())) {// 有优惠
                                    data.setSupplier_id(discount
                                            .getSupplier_id());
                                    data.setBuy_count(1);
                                    data.setDiscount_name(discount.getTitle());
                                    data.setDiscount_type(discount.getCate_id());
                                    data.setFull_amount(discount.getFull_amount());
                                    data.setDiscount_ratio(discount
                                            .getDiscount_ratio());
                                    data.setFull_cut(discount.getFull_cut());
                                    data.setGroupon_id(discount
                                            .getSupplier_id());
                                } else {// 无优惠
                                    data.setSupplier_id(detail.getId());
                                    data.setDiscount_type("0");
                                    data.setBuy_count(1);
                                }

                                data.setOrder_type("4");
                                return data;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onResult(Object o) {
                        loadingView.setVisibility(View.GONE);
                        if (o != null) {
                            DataBuy data = (DataBuy) o;


                            // Opens the bill screen only when one is not already on the activity
                            // stack, so repeated taps or late responses do not stack copies of it.
                            if (!ActivityStack.getInstance().containsActivity(SceneBillActivity.class)) {
                                Intent intent = new Intent(
                                        F2FMerchanantListActivity.this,
                                        SceneBillActivity.class);
                                intent.putExtra("datas", data);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                            }


                        } else {
                            new MessageToast(
                                    F2FMerchanantListActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Also returns the adapter footer to its normal state, ending any load-more spinner.
     */
    private void hideLoading() {
        if (loadingView.isShown()) {
            loadingView.setVisibility(View.GONE);
        }
        adapter.setLoadState(F2fMerchantAdapter.STATE_NORMAL);
    }

    /**
     * Same paging and replace-or-append rules as loadMerchants, but filtered by title; its results
     * never update the cached list rows.
     */
    private void searchMerchants(final String keyword, final boolean loadmore) {
        if (!loadmore) {
            loadingView.setVisibility(View.VISIBLE);
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("title", keyword);

        if (loadmore) {
            ArrayList<GoodsMerchantDetailData> datas = adapter.getItems();
            if (datas != null && datas.size() > 0) {
                double count = Math.ceil(datas.size() / pageSize) + 1;
                params.addBodyParameter("page", String.valueOf(count));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", page + "");
        }
        params.addBodyParameter("rpp", pageSize + "");

        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, "https://api.example/apiv1/mall-suppliers/app-list",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String content) {

                        hideLoading();
                        updateEmptyState();

                        if (content != null
                                && !content.contains("java.net.UnknownHostException")
                                && !content.contains("timed out")) {
                            com.google.gson.Gson parser = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                            }.getType();

                            try {
                                ErrorData result = parser.fromJson(error.getResult(), type);


                                new MessageToast(F2FMerchanantListActivity.this,
                                        result.error.getMessage(), Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(
                                        F2FMerchanantListActivity.this,
                                        getResources()
                                                .getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            new MessageToast(
                                    F2FMerchanantListActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        }
                    }


                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // The search response is a wrapper holding a total count and a list; when
                        // the total is zero or less, null is returned and onResult treats it like
                        // an empty or failed first page.
                        Type type = new com.google.gson.reflect.TypeToken<GoodsMerchantDetailData>() {
                        }.getType();

                        try {
                            GoodsMerchantDetailData datas = (GoodsMerchantDetailData) DataUtil
                                    .fromJson(response.result, type);

                            if (datas != null) {
                                int total = datas.getTotal_nums();
                                if (total > 0) {
                                    return datas.getData();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(Object o) {
                        if (o != null) {
                            ArrayList<GoodsMerchantDetailData> data = (ArrayList<GoodsMerchantDetailData>) o;

                            if (data.size() > 0) {
                                if (loadmore) {
                                    adapter.appendItems(data);
                                } else {
                                    if (adapter.getItems().size() > 0) {
                                        adapter.getItems().clear();//清空当前适配器buy唯一有效数据部分
                                    }
                                    adapter.addItems(data);
                                    recyclerView.getLayoutManager().scrollToPosition(0);
                                }

                            } else {
                                // Unlike the list path, this early return also refreshes the empty
                                // state, but it still skips hideLoading, so the footer keeps the
                                // no-more state.
                                if (loadmore) {
                                    new MessageToast(
                                            F2FMerchanantListActivity.this,
                                            getResources().getString(
                                                    R.string.load_all), Toast.LENGTH_SHORT);
                                    adapter.setLoadState(F2fMerchantAdapter.STATE_NO_MORE);
                                    updateEmptyState();
                                    return;
                                } else {
                                    adapter.clearItems();
                                }
                            }
                        } else {
                            if (!loadmore) {
                                adapter.clearItems();
                            }
                        }

                        hideLoading();
                        updateEmptyState();
                    }
                });
    }

    /**
     * Shows the no-deal view when the list is empty; the info text is set in both branches so it
     * always matches list mode.
     */
    private void showNoDealState(boolean isnull) {
        if (isnull) {
            recyclerView.setVisibility(View.GONE);
            nullResultLayout.setVisibility(View.VISIBLE);
            loadDataView.setMode(0);
            loadDataView.setTopsetImageResource(R.drawable.ic_no_data_deal);
            loadDataView.setTitle1Text(R.string.no_deal_str);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nullResultLayout.setVisibility(View.GONE);
        }
        searchInfoView.setText(R.string.search_deal_info);
    }

    /**
     * Search counterpart of showNoDealState, with its own image, two title lines and loadDataView
     * mode 1 instead of 0.
     */
    private void showSearchResultState(boolean isnull) {
        if (isnull) {
            recyclerView.setVisibility(View.GONE);
            nullResultLayout.setVisibility(View.VISIBLE);
            loadDataView.setMode(1);
            loadDataView.setTopsetImageResource(R.drawable.ic_no_data_8);
            loadDataView.setTitle1Text(R.string.no_search_result);
            loadDataView.setTitle2Text(R.string.retry_else_search);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nullResultLayout.setVisibility(View.GONE);
        }
        searchInfoView.setText(R.string.search_result_info);
    }

    /**
     * Public so the selection state can be pushed in from outside the activity. A non-negative
     * position enables next with white text; otherwise it is disabled and drawn in red.
     */
    public void updateNextButton(int position) {
        if (position >= 0) {
            nextButton.setEnabled(true);
            nextButton.setTextColor(Color.WHITE);
        } else {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.red6));
        }
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence cs, int arg1,
                                      int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void afterTextChanged(Editable edit) {
            // Emptying the field, whether typed away or cleared by the clear button, ends search
            // mode and restores the cached list rows.
            if (TextUtils.isEmpty(edit)) {
                clearButtonLayout.setVisibility(View.GONE);
                changeMode(MODE_LIST);
            } else {
                clearButtonLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every exit, including the back button, slides out to the
        // right.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                hideKeyboard();
                finish();
                break;
            case R.id.layout_clear_btn:
                // Clearing the text fires the watcher, which is what switches back to list mode.
                searchEdit.setText("");
                break;
            case R.id.next:
                hideKeyboard();
                loadDetailAndBuy();
                break;
            case R.id.search_btn:
                String keyword = searchEdit.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    // An empty keyword only shakes the search box and sends no request.
                    rightLayout.startAnimation(shakeAnimation);
                } else {
                    hideKeyboard();
                    // The mode is switched first so the adapter is emptied before the first search
                    // page arrives.
                    changeMode(MODE_SEARCH);
                    searchMerchants(keyword, false);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f2f_merchant);
        // Views must be bound before the first load, which uses the adapter and the loading view.
        initViews();
        loadInitialData();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mode == MODE_LIST) {
            needRefresh = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is false on first launch, so this path only runs after a pause in list mode,
        // where it reloads page one from scratch.
        if (needRefresh) {
            needRefresh = false;
            adapter.clearItems();
            loadMerchants(false);
        }
    }

}
