/*
 * Shows a paged video list for one category, posting page, page size and the category id to the
 * videos list endpoint and filling VideoListAdapter from the reply. A load starts from
 * onActivityCreated for the first item, from setUserVisibleHint when the list becomes visible
 * while empty, from a pull-to-refresh or from the retry button. A refresh replaces the rows and a
 * load-more appends them. Loading more needs both the scroll listener seeing the list settle on
 * its last row and the touch handler seeing an upward swipe, in either order, coordinated through
 * lastLoadPosition and loadMoreRequested. An optional StrategyFragment is asked to show its tab
 * bar when a load starts and to hide it when one finishes.
 */
package com.mivara.deyijia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.VideoListAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.BuyTitlesData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.VideosData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class VideoListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;
    /**
     * Makes only the first visibility-triggered load show the refresh spinner.
     */
    private boolean isFirstRefresh = true;

    private LoadDataView loadDataView;

    private LinearLayoutManager layoutManager;
    private VideoListAdapter adapter;

    /**
     * Set only by the newInstance overload that takes a StrategyFragment and otherwise null, so
     * every call on it is guarded.
     */
    private StrategyFragment listener;
    private StrategyFragment pendingListener;
    private boolean isFirstItem;
    private boolean isVisibleToUser;
    /**
     * Checked by onRefresh and cleared by finishRefresh.
     */
    private boolean isLoading;
    /**
     * App.pageSize is used as the page size. It is also sent as "rpp" and used to work out the
     * next page number.
     */
    private int pageSize = App.pageSize;
    /**
     * Page sent by a refresh; load-more works out its page from the item count instead.
     */
    private int pageNumber = 1;
    private LinearLayout errorLayout;
    private Button retryButton;
    private int lastVisiblePosition;
    private TextView emptyText;
    /**
     * -99 means the list has not been seen settled on its last row since the last swipe-started
     * load; any other value is the last visible position recorded at that moment.
     */
    private int lastLoadPosition = -99;
    /**
     * Y of the current touch's down event; 0 counts as unset.
     */
    private float touchStartY;
    /**
     * Set by an upward swipe made before the list settled at its end, so the scroll listener
     * starts the load once it does.
     */
    private boolean loadMoreRequested;
    private int tagPosition;
    /**
     * Category whose id is sent as "typeid"; it is null when the fragment is built without it, and
     * then no typeid is sent.
     */
    private BuyTitlesData titlesData;
    private TextView headerText, footerText;
    private TextView titleView;

    public static VideoListFragment newInstance(int tag, BuyTitlesData titlesData, ArrayList<String> upTitles, boolean currentPodFirstItem) {
        VideoListFragment f = new VideoListFragment();
        Bundle b = new Bundle();
        b.putBoolean("isFirstItem", currentPodFirstItem);
        b.putInt("tagPosition", tag);
        b.putSerializable("titlesData", titlesData);
        b.putSerializable("upTitles", upTitles);
        f.setArguments(b);
        return f;
    }

    /**
     * Builds a fragment with an empty argument bundle, so onCreate reads isFirstItem false,
     * tagPosition 0 and titlesData null.
     */
    public static VideoListFragment newInstance(StrategyFragment fragment) {
        Bundle b = new Bundle();
        VideoListFragment f = new VideoListFragment();
        f.setArguments(b);
        f.setListener(fragment);
        return f;
    }

    private void initView() {
        loadDataView = (LoadDataView) rootView.findViewById(R.id.load_no_data);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_child_srategey_lorry);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error);
        retryButton = (Button) rootView.findViewById(R.id.bt_retry);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        refreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        refreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        adapter = new VideoListAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener((v, event) -> onListTouch(v, event));
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // newState 0 is the idle state, so the check runs once scrolling stops; the last
                // visible row must be the adapter's last item and the adapter must report that
                // more can be loaded.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (newState == 0 && (lastVisiblePosition + 1) == adapter.getItemCount()
                        && adapter.canLoadMore()) {
                    // Recording the position lets a later upward swipe on the same end row start
                    // the load.
                    lastLoadPosition = lastVisiblePosition;
                    // A swipe made before the list settled starts the load now and is used up.
                    if (loadMoreRequested) {
                        loadMoreRequested = false;
                        adapter.setLoadState(VideoListAdapter.STATE_LOADING);
                        loadVideos(true);
                    }
                }
            }
        }));
        retryButton.setOnClickListener(this);
    }

    // Starts loading more on an upward swipe at the end of the list
    private boolean onListTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A start of 0 counts as unset, which happens after a load resets it; the first
                // move event then supplies the start point.
                if (touchStartY == 0) {
                    touchStartY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 在列表底部上滑才有效果
                float touchMoveY = touchStartY - event.getY();
                // A positive difference means the finger moved up; for example, down at 500 and up
                // at 480 gives 20, which passes the threshold of 10.
                if (touchMoveY > 10) {
                    // With no settled end position recorded yet, the swipe is only remembered for
                    // the scroll listener.
                    if (lastLoadPosition == -99) {
                        loadMoreRequested = true;
                    } else if (adapter.canLoadMore() && lastLoadPosition + 1 == adapter.getItemCount()) {
                        // The recorded end is still the last row, so the load starts here and both
                        // markers are reset; the next load then needs a new settle and a new
                        // swipe.
                        lastLoadPosition = -99;
                        loadMoreRequested = false;
                        touchStartY = 0;
                        adapter.setLoadState(VideoListAdapter.STATE_LOADING);
                        loadVideos(true);
                    }
                }
                break;
        }
        // Returning false leaves the event to the RecyclerView, so scrolling still works.
        return false;
    }

    /**
     * 初始化创建的时候会取到holder 口袋的position
     */
    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both newInstance overloads set an argument bundle, which these reads depend on.
        isFirstItem = getArguments().getBoolean("isFirstItem", false);
        tagPosition = getArguments().getInt("tagPosition");
        titlesData = (BuyTitlesData) getArguments().getSerializable("titlesData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept across view recreation; on reuse it is detached from its
        // old parent, because a view that has a parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_child_strategy, null);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the fragment created as the first item loads here, and only once; loadVideos(true)
        // on an empty adapter asks for page 1 and appends, which fills the list.
        if (isFirstItem) {
            isFirstItem = false;
            notifyListenerRefreshStart();
            loadVideos(true);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe during a load is dropped and its spinner stopped.
        if (!isLoading) {
            loadVideos(false);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public void notifyListenerRefreshDone() {
        if (listener != null)
            listener.hideTabBar();
    }

    public void notifyListenerRefreshStart() {
        if (listener != null)
            listener.showTabBar();
    }

    public void updatePraise(int vid, String state) {
        // Finds the video whose id equals vid; the id, view count and praise count must parse as
        // integers or Integer.valueOf throws. State "1" adds a praise, "0" removes one and any
        // other value leaves it, while the view count rises by one in every case. Example: praise
        // 5, views 10 and state "1" give praise 6 and views 11.
        int position = -1;
        List<VideosData> list = adapter.getItems();
        VideosData data;
        for (int i = 0; i < list.size(); i++) {
            data = list.get(i);
            if (Integer.valueOf(data.getId()).intValue() == vid) {
                int views = Integer.valueOf(data.getViews());
                int totalViews = Integer.valueOf(data.getPraise_num());
                int view = views + 1;
                if (state.equals("0")) {
                    data.setPraise_num(String.valueOf(totalViews - 1));
                } else if (state.equals("1")) {
                    data.setPraise_num(String.valueOf(totalViews + 1));
                }
                data.setViews(String.valueOf(view));
                position = adapter.getItems().indexOf(data);
                break;
            }
        }
        // If no row matches, nothing is redrawn.
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Ends a load: stops the spinner, asks the listener to hide its tab bar and clears isLoading.
     */
    private void finishRefresh() {
        refreshLayout.setRefreshing(false);
        notifyListenerRefreshDone();
        isLoading = false;
    }

    public void loadVideos(final boolean loadMore) {
        RequestParams params = new RequestParams();
        if (loadMore) {
            if (adapter != null && adapter.getItems().size() > 0) {
                // The next page is one past the pages already held: 20 items with a page size of
                // 10 give Math.ceil(2.0) + 1, the double 3.0, and 21 items give 4.0.
                params.addBodyParameter("page", String.valueOf(Math.ceil((float) adapter.getItems().size() / pageSize) + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            // A refresh asks for pageNumber.
            params.addBodyParameter("page", pageNumber + "");
        }
        params.addBodyParameter("rpp", pageSize + "");
        if (titlesData != null) {
            params.addBodyParameter("typeid", titlesData.getId());
        }
        BaseApplication.httpUtils.send(getActivity(),
                HttpRequest.HttpMethod.POST, "https://app.example/apiv1/videos/list", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException response, String tips) {
                        adapter.setLoadState(VideoListAdapter.STATE_NORMAL);
                        // The error layout appears only in place of an empty list; rows that are
                        // already shown stay, and the error is reported only by toast.
                        if (adapter.getItems().size() == 0) {
                            errorLayout.setVisibility(View.VISIBLE);
                        } else {
                            errorLayout.setVisibility(View.GONE);
                        }
                        finishRefresh();
                        // Show error message toast
                        if (tips == null || tips.contains("java.net.UnknownHostException")
                                || tips.contains("timed out")) {
                            // A null message, an unknown host or a timeout all get the generic
                            // connection-failed text, and the body is not parsed.
                            new MessageToast(getActivity(),
                                    getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                            return;
                        }

                        com.google.gson.Gson mJsonParser = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                        }.getType();
                        ErrorData errorData;

                        // Any other failure body is parsed as ErrorData and its message shown; a
                        // parse error or a missing error object lands in the catch, which shows
                        // the JSON-error text instead.
                        try {
                            errorData = mJsonParser.fromJson(response.getResult(), type);
                            new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new com.google.gson.reflect.TypeToken<VideosData>() {
                        }.getType();
                        VideosData data = null;
                        try {
                            // A body that fails to parse is logged and returns null, which
                            // onResult treats as no data.
                            data = DataUtil.fromJson(response.result, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }

                    @Override
                    public void onResult(Object result) {
                        errorLayout.setVisibility(View.GONE);
                        if (result != null) {
                            VideosData datas = (VideosData) result;
                            // With a positive total and a non-empty page, load-more appends the
                            // items and a refresh replaces the list.
                            if (datas.getTotal_nums() > 0) {
                                loadDataView.setVisibility(View.GONE);
                                ArrayList<VideosData> currentItems = datas.getData();
                                if (currentItems != null && currentItems.size() > 0) {
                                    if (loadMore) {
                                        adapter.appendItems(currentItems);
                                    } else {
                                        adapter.getItems().clear();
                                        adapter.addItems(currentItems);
                                    }
                                } else {
                                    if (loadMore) {
                                        // A load-more that returns a positive total but no rows
                                        // has reached the end; it returns before the state is
                                        // reset to normal below, so the no-more state stays.
                                        new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                        adapter.setLoadState(VideoListAdapter.STATE_NO_MORE);
                                        return;
                                    } else {
                                        adapter.clearItems();
                                    }
                                }
                            } else {
                                adapter.clearItems();  //数据为空的状态返回时要清空一下布局
                                // A total of 0 shows the no-data view.
                                loadDataView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //数据为空的状态的时候走这个方法空布局不显示
                            if (!loadMore) {
                                // A null result empties the list only on a refresh; a load-more
                                // keeps the rows already shown.
                                adapter.clearItems();
                            }
                        }
                        // Every path that gets here returns the footer to normal and ends the
                        // load.
                        adapter.setLoadState(VideoListAdapter.STATE_NORMAL);
                        finishRefresh();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_retry) {
            // Retry reloads as a refresh from pageNumber, asking the listener to show its tab bar
            // first.
            notifyListenerRefreshStart();
            loadVideos(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Loads only when the fragment is visible, no error is showing and the list is empty;
        // adapter is null before the view is built, so a hint that arrives earlier does nothing.
        if (this.isVisibleToUser && (errorLayout == null || !errorLayout.isShown())) {
            if (adapter != null && adapter.getItems().isEmpty()) {
                notifyListenerRefreshStart();
                if (isFirstRefresh) {
                    // The spinner is shown only for the first such load.
                    refreshLayout.setRefreshing(true);
                }
                isFirstRefresh = false;
                loadVideos(false);
            }
        }
    }

    private void setListener(StrategyFragment listener) {
        this.listener = listener;
    }

    public void clearPendingListener() {
        this.pendingListener = pendingListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page record while the fragment is resumed; onPause ends it under
        // the same name.
        MobclickAgent.onPageStart("达人评测");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("达人评测");
    }
}
