/*
 * Shows pictures from a POST to the album/falls endpoint in a two-column staggered grid, filtered
 * by up to three optional tags, with pull-to-refresh and paged loading at the end of the list. The
 * first load starts from setUserVisibleHint or onActivityCreated, a swipe refresh replaces the
 * items, and reaching the end appends the next page. To reach the end, the scroll listener and the
 * touch handler work together through loadTriggerPosition and shouldLoadMore. loadPictures builds
 * the request; parseResponse turns the JSON into PinterestData and onResult applies it to the
 * adapter. isLoading is set for each request, and the refresh and load-more triggers check it
 * before starting another.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.HandpickAndPinterestActivity;
import com.mivara.deyijia.adapter.PinterestAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.PinterestData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PinterestFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filter tags from setFilterTags, read by every loadPictures call here; set them before a load
     * for them to take effect.
     */
    private String structTag, styleTag, roomTag;
    private int cachedRowCount, cachedItemCount, cachedPageCount;
    private PinterestAdapter adapter;
    private RecyclerView recyclerView;
    private LoadDataView noDataView;
    /**
     * Latest visibility hint, kept so onActivityCreated can run the first load when
     * setUserVisibleHint came before the adapter existed.
     */
    private boolean isUserVisible;
    private LayoutInflater inflater;
    private View rootView;
    /**
     * isLoading is set at the start of loadPictures and cleared by finishLoading or by the
     * end-of-data branch in onResult.
     */
    private boolean isLoading, isRefreshing;
    /**
     * Refresh requests send nextPage, which starts at 1; pageSize is sent as rpp and also divides
     * the item count to find the next page.
     */
    private int nextPage = 1, pageSize = App.pageSize, columnCount = 4;
    private LinearLayout errorLayout;
    private Button retryButton;
    private Animation fadeAnimation;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * -99 means no idle scroll has yet stopped on the last item while more pages exist.
     */
    private int lastVisiblePosition, loadTriggerPosition = -99;
    /**
     * Set by an upward swipe that came before the list reached its end, so the next idle stop on
     * the last item loads at once.
     */
    private boolean shouldLoadMore;
    /**
     * Zero means no start point is recorded; it is reset to zero after the touch handler starts a
     * load.
     */
    private float touchStartY;
    private HandpickAndPinterestActivity activity;
    private TrendsFragment helper;


    /**
     * The activity is kept in a field, not in the arguments bundle, so code that uses it checks
     * for null.
     */
    public static PinterestFragment newInstance(HandpickAndPinterestActivity activity) {
        Bundle bundle = new Bundle();
        PinterestFragment fragment = new PinterestFragment();
        fragment.setArguments(bundle);
        fragment.setActivity(activity);
        return fragment;
    }

    /**
     * Takes the last visible position of each column, e.g. [7, 9] gives 9, the furthest item shown
     * in any column; an empty array gives Integer.MIN_VALUE.
     */
    private int findMax(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            max = Math.max(max, value);
        }
        return max;
    }

    private void initViews() {
        errorLayout = rootView.findViewById(R.id.error);
        retryButton = rootView.findViewById(R.id.btn_retry);
        noDataView = rootView.findViewById(R.id.load_no_data);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // The left shift doubles the title bar height, e.g. 48 px gives a spinner end point of 96
        // px.
        swipeRefreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The handler always returns false, so the RecyclerView still scrolls normally.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(v, event);
            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
                int[] into = new int[layoutManager.getSpanCount()];
                int[] lastPositions = layoutManager.findLastVisibleItemPositions(into);
                lastVisiblePosition = findMax(lastPositions);

                // Only an idle list whose furthest visible item is the last one, e.g. position 19
                // of 20 items, counts as reaching the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    if (adapter.hasMore()) {
                        // Recording the position lets a later upward swipe on the same item count
                        // start the load from handleTouch.
                        loadTriggerPosition = lastVisiblePosition;
                        // Clearing the flag first makes one upward swipe start at most one load.
                        if (shouldLoadMore && !isLoading) {
                            shouldLoadMore = false;
                            adapter.setLoadState(PinterestAdapter.STATE_LOADING);
                            loadPictures(true, structTag, styleTag, roomTag);
                        }
                    }
                }
            }
        }));
        adapter = new PinterestAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    // An upward swipe at the end of the list loads the next page
    private boolean handleTouch(View v, MotionEvent event) {
        // dy is positive when the finger moves up, as when pushing the list past its end.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // After a load resets touchStartY, the next move supplies a fresh start point.
                if (touchStartY == 0) {
                    touchStartY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                float dy = (touchStartY - event.getY());
                // Example: down at y=500 and up at y=480 gives dy=20, which is above the 10 px
                // threshold.
                if (dy > 10) {
                    // The swipe came before any idle stop at the end, so it only arms the scroll
                    // listener.
                    if (loadTriggerPosition == -99) {
                        shouldLoadMore = true;
                        return false;
                    }
                    // The item count must still equal the recorded end; if items were added or
                    // removed since, the swipe does nothing.
                    if (!isLoading && adapter.hasMore() && loadTriggerPosition + 1 == adapter.getItemCount()) {
                        loadTriggerPosition = -99;
                        shouldLoadMore = false;
                        touchStartY = 0;
                        adapter.setLoadState(PinterestAdapter.STATE_LOADING);
                        loadPictures(true, structTag, styleTag, roomTag);
                    }
                }
                break;
        }
        return false;
    }

    private void hideErrorView() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the fragment became visible before onCreate built the adapter;
        // with no items this load requests page 1.
        if (isUserVisible && (adapter != null) && (adapter.getItems().isEmpty())) {
            loadPictures(true, structTag, styleTag, roomTag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // The view tree is built in onCreate so the adapter and listeners exist before
        // onCreateView and before later visibility hints.
        rootView = inflater.inflate(R.layout.activity_picture, null);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // A cached root view is reused; it is detached from its old parent first, because a view
        // can have only one parent.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_picture, null);
            initViews();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Resets both loading flags, stops the refresh spinner and hides the host activity's loading
     * indicator if there is one.
     */
    private void finishLoading() {
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        if (activity != null) {
            activity.hideLoading();
        }
        isLoading = false;
    }

    @Override
    public void onRefresh() {
        // A refresh during a running load is refused and its spinner stopped, so two requests
        // never run at once from this path.
        if (!isLoading) {
            isRefreshing = true;
            loadPictures(false, structTag, styleTag, roomTag);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * isMore true appends the next page after the loaded items, false replaces the list with page
     * nextPage; each blank or whitespace-only tag is left out of the request.
     */
    public void loadPictures(final boolean isMore, String struct, String style, String room) {
        isLoading = true;
        RequestParams params = new RequestParams();
        if (isMore) {
            if (adapter != null && adapter.getItems().size() > 0) {
                // next page number derived from the number of loaded items
                double currentPage = Math.ceil(adapter.getItems().size() / (float) pageSize);
                // Example: pageSize 20 and 45 items gives ceil(2.25)=3, then 4; the value is sent
                // as the text of a double, e.g. "4.0".
                params.addBodyParameter("page", ++currentPage + "");
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + nextPage);
        }
        params.addBodyParameter("rpp", "" + pageSize);

        if (struct != null && !struct.trim().equals("")) {
            params.addBodyParameter("structag", struct);
        }
        if (style != null && !style.trim().equals("")) {
            params.addBodyParameter("styletag", style);
        }
        if (room != null && !room.trim().equals("")) {
            params.addBodyParameter("roomtag", room);
        }
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.homedecor.example/apiv1/album/falls", params,
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String msg) {
                finishLoading();
                // A null message, unknown host or timeout is treated as a connection failure; any
                // other failure is read as an error body from the server.
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    // The error view appears only when nothing is loaded; otherwise the items
                    // already shown stay visible.
                    if (activity != null && adapter.getItems().size() == 0) {
                        activity.showError();
                    } else if (activity != null) {
                        activity.hideError();
                    }
                } else {
                    Gson gson = new Gson();
                    Type dataType = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // If the body is not valid ErrorData, or the error field is missing, the
                        // exception leads to the JSON error toast.
                        ErrorData errorData = gson.fromJson(response.getResult(), dataType);
                        new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> resp) {
                Type dataType = new TypeToken<PinterestData>() {
                }.getType();
                PinterestData pinData = null;

                try {
                    pinData = DataUtil.fromJson(resp.result, dataType);
                    if (pinData != null) {
                        ArrayList<PinterestData.PinterestEntity> list = pinData.getData();
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                String cover = list.get(i).getCover();
                                // When a size is found, its first and second entries are stored as
                                // the cover width and height, parsed as integers.
                                String[] coverInfo = AppUtil.getImageSize(cover);
                                if (coverInfo != null) {
                                    list.get(i).setCovertWidth(Integer.valueOf(coverInfo[0]));
                                    list.get(i).setCovertHeight(Integer.valueOf(coverInfo[1]));
                                }
                            }

                            // only the unfiltered list is cached
                            if (TextUtils.isEmpty(struct) && TextUtils.isEmpty(style) && TextUtils.isEmpty
                                    (room)) {
                                // The stored copy is timestamped with elapsedRealtime and kept
                                // under the request URL as key.
                                pinData.setTimeTag(SystemClock.elapsedRealtime());
                                App.userManager.setObject("https://api.homedecor.example/apiv1/album/falls", pinData, dataType);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return pinData;
            }

            @Override
            public void onResult(Object resp) {
                // A null result leaves existing items on load-more but clears them on refresh.
                if (resp != null) {
                    PinterestData data = (PinterestData) resp;
                    // A total of zero or less clears the list and shows the empty view, even when
                    // loading more.
                    if (data.getTotal_nums() > 0) {
                        noDataView.setVisibility(View.GONE);
                        ArrayList<PinterestData.PinterestEntity> list = data.getData();
                        if (list != null && list.size() > 0) {
                            // Load-more appends the page; refresh clears the adapter's list and
                            // adds the new page in its place.
                            if (isMore) {
                                adapter.appendItems(list);
                            } else {
                                adapter.getItems().clear();
                                adapter.addItems(list);
                            }
                        } else {
                            // An empty page during load-more means the end was reached. It returns
                            // with load state 2, clearing isLoading but skipping setLoadState(0)
                            // and finishLoading().
                            if (isMore) {
                                new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                adapter.setLoadState(PinterestAdapter.STATE_NO_MORE);
                                isLoading = false;
                                return;
                            }
                            // A refresh whose page is empty clears the list without showing the
                            // empty view.
                            adapter.clearItems();
                        }
                    } else {
                        adapter.clearItems();
                        noDataView.setVisibility(View.VISIBLE);
                    }

                } else if (!isMore) {
                    adapter.clearItems();
                }
                // Every path here except the end-of-data return puts the footer back to normal and
                // ends loading.
                adapter.setLoadState(PinterestAdapter.STATE_NORMAL);
                finishLoading();
            }
        });
    }

    public void setActivity(HandpickAndPinterestActivity a) {
        activity = a;
    }

    /**
     * Only stores the tags; the next load, refresh or load-more uses them.
     */
    public void setFilterTags(String struct, String style, String room) {
        structTag = struct;
        styleTag = style;
        roomTag = room;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        // Each time the fragment becomes visible with no items it shows the activity's loading
        // indicator and requests page nextPage.
        if (isVisibleToUser && (adapter != null && adapter.getItems().isEmpty())) {
            if (activity != null) {
                activity.showLoading();
            }
            loadPictures(false, structTag, styleTag, roomTag);
        }
    }
}
