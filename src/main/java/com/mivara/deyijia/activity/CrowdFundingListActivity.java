/*
 * Lists crowdfunding projects in pages from the deal-list endpoint, sorted by one of three tabs:
 * start time, most support or end time. loadList either replaces the list with the current page or
 * appends the next one, working out the next page number from how many items the adapter holds.
 * The refreshing and loadingMore flags keep pull-to-refresh and load-more from starting together,
 * and resetLoadState clears both when a request ends. Load-more needs a touch listener and a
 * scroll listener together: the scroll listener notes when a drag begins with the last item
 * visible, and a long enough upward swipe released at that point starts the next page.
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
import com.mivara.deyijia.adapter.CrowdFundingAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.CrowdFundingData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CrowdFundingListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as order_by. Only the three tab clicks change it; refresh, retry and load-more reuse
     * it.
     */
    private String orderBy = "start_time";
    private ImageButton backButton;
    private TextView titleView;
    private TextView readingButton;
    private TextView subtitleView;


    private LinearLayout loadingView;
    private LinearLayout errorView;
    private Button retryButton;
    private TextView leftTitle;
    private TextView centerTitle;
    private TextView rightTitle;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView footerView;
    private CrowdFundingAdapter2 adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Sent as rpp, and used to turn the number of loaded items into the next page number.
     */
    private int pageSize = App.pageSize;
    /**
     * Nothing in this class changes it, so a load that does not append always asks for page 1.
     */
    private int currentPage = 1;
    /**
     * refreshing is true during a pull-to-refresh and loadingMore during an append. Each of
     * onRefresh and the load-more path checks the other flag, so these two requests do not start
     * together.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Y position where the gesture started. 0 means unset, so a move event fills it in when the
     * down event was missed or after a triggered load reset it.
     */
    private float touchStartY;
    /**
     * Adapter position recorded when a drag starts with the last item visible; the touch-up check
     * needs it to be the last index.
     */
    private int loadTriggerPosition;
    private int lastVisiblePosition;


    /**
     * With moreData true, the next page is appended behind a footer spinner. With false, page
     * currentPage replaces the list, and the full-screen loading view shows unless the refresh
     * spinner is already visible.
     */
    private void loadList(final String orderBy, boolean moreData) {
        errorView.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_by", orderBy);
        if (moreData) {
            adapter.setFooterLoading(true);
            // 根据已加载条数计算下一页
            if (adapter != null && adapter.getItems().size() > 0) {
                // Math.ceil returns a double, so the page is sent in decimal text. With 25 loaded
                // items and a page size of 10, ceil(2.5) + 1 gives "4.0".
                params.addBodyParameter("page", String.valueOf(Math.ceil
                        (Float.valueOf(adapter.getItems().size()).floatValue() / Float.valueOf(pageSize).floatValue()) + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + currentPage);
            if (!refreshing) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        params.addBodyParameter("rpp", "" + pageSize);
        // DeyiUtils decides which callback runs. onNotLoggedIn only stops the refresh spinner and
        // the loading view; it leaves the footer spinner and loadingMore as they were.
        DeyiUtils.fetchCrowdFunding(this, "https://api.mall.example/apiv1/mall-deal/list", params, new DeyiUtils.RequestCallback() {
            @Override
            public void onNotLoggedIn() {
                refreshing = false;
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                resetLoadState();
            }

            @Override
            public void onData(Object object) {
                if (object!=null) {
                    CrowdFundingData boxListData = (CrowdFundingData) object;
                    ArrayList<CrowdFundingData> list = boxListData.getData();
                    // total_nums is parsed as an int. A positive total with an empty page means
                    // every page has been read, so only the load-all toast shows. A zero total
                    // empties the adapter.
                    if (Integer.parseInt(boxListData.getTotal_nums()) > 0) {
                        if (list.size() <= 0) {
                            new MessageToast(CrowdFundingListActivity.this,
                                    CrowdFundingListActivity.this.getResources().getString(R.string.load_all),
                                    Toast.LENGTH_SHORT);
                        } else {
                            // An append keeps the existing items. A fresh load empties the list
                            // before adding, so after a tab change or refresh only the new page
                            // shows.
                            if (moreData) {
                                adapter.appendItems(list);
                            } else {
                                adapter.getItems().clear();
                                adapter.addItems(list);
                            }
                        }
                    } else {
                        adapter.clearItems();
                    }
                } else {
                    new MessageToast(CrowdFundingListActivity.this,
                            CrowdFundingListActivity.this.getResources().getString(R.string.failed_service_json_error),
                            Toast.LENGTH_SHORT);
                }
                // resetLoadState also runs from onFinish; it only sets flags to false and hides
                // views, so a second run changes nothing.
                resetLoadState();
            }
        });
    }

    /**
     * Returns every loading indicator and both guard flags to idle; onData and onFinish both call
     * it when a request ends.
     */
    private void resetLoadState() {
        refreshing = false;
        refreshLayout.setRefreshing(false);
        adapter.setFooterLoading(false);
        loadingView.setVisibility(View.GONE);
        loadingMore = false;
    }


    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        readingButton = (TextView) findViewById(R.id.reading);
        loadingView = (LinearLayout) findViewById(R.id.loading);
        errorView = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);
        leftTitle = (TextView) findViewById(R.id.left_title);
        centerTitle = (TextView) findViewById(R.id.center_title);
        rightTitle = (TextView) findViewById(R.id.right_title);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout.setColorSchemeResources(R.color.orange1,
                R.color.orange2,
                R.color.orange1,
                R.color.orange2);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);


        adapter = new CrowdFundingAdapter2(this);
        recyclerView.setAdapter(adapter);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText("乐享众筹");
        readingButton.setText("我的众筹");
        ViewUtils.setSecondaryTypeface(new TextView[]{readingButton, leftTitle, centerTitle, rightTitle, titleView});


        backButton.setVisibility(View.VISIBLE);
        readingButton.setVisibility(View.VISIBLE);


        refreshLayout.setOnRefreshListener(this);
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        readingButton.setOnClickListener(this);
        leftTitle.setOnClickListener(this);
        centerTitle.setOnClickListener(this);
        rightTitle.setOnClickListener(this);

        // The start-time tab starts out selected to match the initial orderBy.
        leftTitle.setSelected(true);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On a 1920 px screen the upward swipe must exceed 384 px, for example
                        // from y 1500 to y 1000, a distance of 500 px. The drag must also have
                        // started with the last item visible.
                        float mTouchY = event.getY();
                        // 上滑距离超过屏幕高度的 1/5 且已到底部时，加载更多
                        if (touchStartY - mTouchY > App.screenHeight / 5
                                && adapter.canLoadMore() &&
                                loadTriggerPosition + 1 == adapter.getItemCount()) {
                            // -99 plus 1 can never equal an item count, so the trigger stays used
                            // up until the scroll listener records the last position again;
                            // touchStartY also goes back to unset.
                            loadTriggerPosition = -99;
                            touchStartY = 0;
                            // A second check blocks a new append while one is pending, while a
                            // refresh is running, or when the adapter reports no footer text.
                            if (!loadingMore && adapter.hasFooterText() && !refreshing) {
                                loadingMore = true;
                                loadList(orderBy, true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false passes the event on to the RecyclerView, so scrolling still
                // works.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true,
                true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Only a drag that begins with the last adapter item visible arms load-more; the
                // touch listener decides when the finger is lifted.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    loadTriggerPosition = lastVisiblePosition;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        }));
    }


    @Override
    public void onRefresh() {
        // While an append is pending, the refresh is refused and its spinner is stopped at once,
        // so the two requests cannot both change the list.
        if (!loadingMore) {
            refreshing = true;
            loadList(orderBy, false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.reading:
                // With either a normal or a third-party login, this opens ProcurementBillActivity
                // with its crowd extra set to true; otherwise it opens the login screen. Both
                // paths check ActivityStack so a second copy of that screen is not pushed.
                if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
                    if(!ActivityStack.getInstance().containsActivity(ProcurementBillActivity.class)){
                        Intent intent = new Intent(this, ProcurementBillActivity.class);
                        intent.putExtra(ProcurementBillActivity.crowdExtraKey, true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }

                } else {
                    if(!ActivityStack.getInstance().containsActivity(LoginActivity.class)){
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
                break;
            case R.id.retry:
                // Retry reloads the current sort from page 1 and does not check loadingMore.
                loadList(orderBy, false);
                break;
            case R.id.left_title:
                // Tapping the tab that is already selected returns without a reload. A newly
                // chosen tab moves the selection, sets its sort key and reloads from page 1; the
                // other two tabs work the same way.
                if(leftTitle.isSelected()){
                    return;
                }
                leftTitle.setSelected(true);
                centerTitle.setSelected(false);
                rightTitle.setSelected(false);
                orderBy = "start_time";
                loadList(orderBy, false);
                break;
            case R.id.center_title:
                if(centerTitle.isSelected()){
                    return;
                }
                centerTitle.setSelected(true);
                leftTitle.setSelected(false);
                rightTitle.setSelected(false);
                orderBy = "most_support";
                loadList(orderBy, false);
                break;
            case R.id.right_title:
                if(rightTitle.isSelected()){
                    return;
                }
                rightTitle.setSelected(true);
                centerTitle.setSelected(false);
                leftTitle.setSelected(false);
                orderBy = "end_time";
                loadList(orderBy, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowd_funding_list);
        initViews();
        // initViews must run before this, because loadList uses the adapter and the loading views;
        // the first load uses the start_time order.
        loadList(orderBy, false);
    }
}
