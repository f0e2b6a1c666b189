/*
 * Adds a load-more trigger at the bottom of a RecyclerView, named by the recyclerViewId attribute,
 * to the pull-down refresh layout. On the first pre-draw pass the constructor's listener finds
 * that RecyclerView and keeps its LoadMoreAdapter and layout manager. If load-more is enabled, it
 * installs a touch listener and a scroll listener that together decide when the list has been
 * pushed past its end. Both start a bottom load through setRefreshingFromBottom, which goes into
 * the overridden setRefreshing. loadingState records whether a top refresh, a bottom load or
 * neither is running, and the caller ends either one with setRefreshing(false).
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.adapter.LoadMoreAdapter;

import java.util.Objects;

public class SwipeRefreshLayoutLoading extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stays 0 when the view is built from code without attributes, so no bottom loading is wired
     * in that case.
     */
    private int recyclerViewId;

    public SwipeRefreshLayoutLoading(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutLoading(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshLayoutLoading);
            // The RecyclerView id is -1 when unset, and only a positive id turns on bottom loading.
            recyclerViewId = typedArray.getResourceId(R.styleable.SwipeRefreshLayoutLoading_recyclerViewId, -1);
            typedArray.recycle();
        }
        if (recyclerViewId > 0) {
            /* 设置滑动监听 */
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The lookup runs only once, because the listener removes itself at the end of
                    // this first pass whether or not the view was found. The RecyclerView must
                    // therefore already be a descendant by the first draw, with a LoadMoreAdapter
                    // and a layout manager set.
                    if (recyclerView == null) {
                        recyclerView = findViewById(recyclerViewId);
                        if (recyclerView != null) {
                            adapter = (LoadMoreAdapter) recyclerView.getAdapter();
                            layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager instanceof LinearLayoutManager) {
                                linearLayoutManager = (LinearLayoutManager) layoutManager;
                            } else if (layoutManager instanceof GridLayoutManager) {
                                gridLayoutManager = (GridLayoutManager) layoutManager;
                            } else {
                                staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                            }
                            // loadMoreEnabled is read here at setup; if it is false now, no
                            // listeners are installed and this layout never starts a bottom load.
                            if (adapter.loadMoreEnabled) {
                                // Replaces any touch listener already on the RecyclerView; callers
                                // who need touch events register through
                                // setOnTouchListenerLoading, which onLoadingTouch forwards to.
                                recyclerView.setOnTouchListener((v, event) -> onLoadingTouch(v, event));
                                recyclerView.addOnScrollListener(
                                        new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                super.onScrollStateChanged(recyclerView, newState);
                                                // Same guard as onLoadingTouch: there is no data,
                                                // load-more is off, isRefreshing() is true, or a load is
                                                // already running (STATE_LOADING).
                                                if (adapter.getDataCount() == 0 || !adapter.loadMoreEnabled || isRefreshing() || adapter.loadState == LoadMoreAdapter.STATE_LOADING) {
                                                    return;
                                                }
                                                int lastVisibleItem = getLastVisibleItem();
                                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                    // The end counts as reached when the last visible
                                                    // position equals headers + data + footers, e.g. 1
                                                    // header, 20 data items and 0 footers gives 21, the
                                                    // position just after them.
                                                    if (lastVisibleItem == adapter.getHeaderCount() + adapter.getDataCount() + adapter.getFooterCount() && adapter.loadState != LoadMoreAdapter.STATE_LOADING) {
                                                        bottomTriggerPosition = lastVisibleItem;
                                                        // A qualifying release that came before the end was
                                                        // reached (see onLoadingTouch) is acted on here,
                                                        // once the list comes to rest at the end.
                                                        if (pendingBottomRefresh) {
                                                            pendingBottomRefresh = false;
                                                            /* 底部加载更多 */
                                                            adapter.setLoadState(LoadMoreAdapter.STATE_LOADING);
                                                            // Disabling the layout blocks a pull-down refresh
                                                            // while the bottom load runs; setRefreshing(false)
                                                            // in the bottom state re-enables it.
                                                            setEnabled(false);
                                                            setRefreshingFromBottom(true);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }

                // Returns what the optional loadingTouchListener returns, or false without one, so
                // the RecyclerView keeps scrolling normally unless that listener consumes the
                // event.
                private boolean onLoadingTouch(View v, MotionEvent event) {
                    if (adapter.getDataCount() == 0 || !adapter.loadMoreEnabled || isRefreshing() || adapter.loadState == LoadMoreAdapter.STATE_LOADING) {
                        return loadingTouchListener != null && loadingTouchListener.onTouch(v, event);
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // touchStartY uses 0 as "unset", so MOVE fills it in when no DOWN
                                // was recorded; a DOWN at exactly y = 0 is treated the same way.
                                touchStartY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (touchStartY == 0) {
                                    touchStartY = event.getY();
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                System.out.println("touchStartY=" + touchStartY + ",event.getY()=" + event.getY());
                                // A release more than 10 px above the start point means the
                                // content was pushed toward the list end, e.g. start 800 and
                                // release 750 gives 50 and qualifies, while release 805 gives -5
                                // and does not.
                                if (touchStartY - event.getY() > 10.0f) {
                                    // With the end not yet reached, only the intent is stored; the
                                    // scroll listener starts the load if the list then settles at
                                    // the end.
                                    if (bottomTriggerPosition == -99) {//尚未执行底部
                                        pendingBottomRefresh = true;
                                        return loadingTouchListener != null && loadingTouchListener.onTouch(v, event);
                                    } else if (adapter.loadState != LoadMoreAdapter.STATE_LOADING && bottomTriggerPosition == adapter.getHeaderCount() + adapter.getDataCount() + adapter.getFooterCount()) {//已经执行底部,且向上滑动再次向下时触发底部
                                        bottomTriggerPosition = -99;
                                        pendingBottomRefresh = false;
                                        touchStartY = 0;
                                        /* 底部加载更多 */
                                        adapter.setLoadState(LoadMoreAdapter.STATE_LOADING);
                                        setEnabled(false);
                                        setRefreshingFromBottom(true);
                                    }
                                }
                                break;
                        }
                        return loadingTouchListener != null && loadingTouchListener.onTouch(v, event);
                    }
                }
            });
        }
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array, otherwise the largest entry, e.g. {18, 21}
     * gives 21.
     */
    private int findMaxValue(int[] lastItemArray) {
        int max = Integer.MIN_VALUE;
        for (int value : lastItemArray) {
            max = Math.max(max, value);
        }
        return max;
    }

    private RecyclerView.LayoutManager layoutManager;//原始布局管理器
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager; //GridLayoutManager的父类为LinearLayoutManager
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;


    private OnRefreshLoadingListener refreshLoadingListener;
    private OnLoadingTouchListener loadingTouchListener;
    private LoadingState loadingState = LoadingState.INVLID;
    private float touchStartY;
    /**
     * -99 means the end has not been reached since the last reset; any other value is the end
     * position recorded by the scroll listener.
     */
    private int bottomTriggerPosition = -99;
    /**
     * Set by a qualifying release before the end is reached; consumed by the scroll listener and
     * cleared whenever a bottom load starts or ends.
     */
    private boolean pendingBottomRefresh;

    private void notifyLoadingState() {
        if (refreshLoadingListener != null) {
            switch (loadingState) {
                case PULL_FROM_TOP:
                    refreshLoadingListener.onTopRefresh();
                    break;
                case PULL_FROM_BOTTOM:
                    refreshLoadingListener.onBottomLoad();
                    break;
            }
        }
    }

    /**
     * Reads whichever typed manager the pre-draw pass stored; if none was stored, the staggered
     * branch throws NullPointerException with the given message.
     */
    private int getLastVisibleItem() {
        int lastVisibleItemPosition = -1;
        if (linearLayoutManager != null) {
            // 获取最后一个可见 view 的位置
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        } else if (gridLayoutManager != null) {
            // 获取最后一个可见 view 的位置
            lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        } else {
            Objects.requireNonNull(staggeredLayoutManager, "layoutManager is null");
            // 因为 StaggeredGridLayoutManager 的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组
            // 得到这个数组后再取到数组中position值最大的那个就是最后显示的position值了
            staggeredLayoutManager.invalidateSpanAssignments();
            int[] lastPositions = new int[staggeredLayoutManager.getSpanCount()];
            lastVisibleItemPosition = findMaxValue(
                    staggeredLayoutManager.findLastVisibleItemPositions(lastPositions));
        }
        return lastVisibleItemPosition;
    }

    /**
     * The parent class calls this on a pull-down gesture only after setOnRefreshLoadingListener
     * has registered this object; the state is set first so the callback sees isLoadingActive() as
     * true.
     */
    @Override
    public void onRefresh() {
        loadingState = LoadingState.PULL_FROM_TOP;
        notifyLoadingState();
    }

    public boolean isLoadingActive() {
        return loadingState != LoadingState.INVLID;
    }

    public boolean isPullingFromBottom() {
        return loadingState == LoadingState.PULL_FROM_BOTTOM;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Pull-down refresh reaches the listener only after this call, because it is what registers
     * this layout as its own OnRefreshListener.
     */
    public void setOnRefreshLoadingListener(OnRefreshLoadingListener l) {
        refreshLoadingListener = l;
        setOnRefreshListener(this);
    }

    public void setOnTouchListenerLoading(OnLoadingTouchListener listener) {
        loadingTouchListener = listener;
    }

    public interface OnRefreshLoadingListener {
        void onTopRefresh();

        void onBottomLoad();
    }

    public interface OnLoadingTouchListener extends View.OnTouchListener {
        @Override
        boolean onTouch(View v, MotionEvent event);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Routes by the current state; the bottom branch never calls the parent's setRefreshing,
        // so a bottom load never shows the top spinner.
        switch (loadingState) {
            case PULL_FROM_TOP:
                if (!refreshing) {
                    loadingState = LoadingState.INVLID;
                }
                super.setRefreshing(refreshing);
                break;
            // Both true and false clear the touch start, trigger position and pending flag, so the
            // next bottom load needs a fresh gesture; true reports onBottomLoad, and false returns
            // the adapter to idle and re-enables pull-down.
            case PULL_FROM_BOTTOM:
                touchStartY = 0;
                bottomTriggerPosition = -99;
                pendingBottomRefresh = false;
                if (refreshing) {
                    adapter.setLoadState(LoadMoreAdapter.STATE_LOADING);
                    notifyLoadingState();
                } else {
                    loadingState = LoadingState.INVLID;
                    adapter.setLoadState(LoadMoreAdapter.STATE_IDLE);
                    setEnabled(true);
                }
                break;
            default:
                /*
                 * 设置刷新状态
                 */
                if (refreshing) {
                    // From the idle state a programmatic true is recorded as a top refresh without
                    // calling onTopRefresh, so a later false clears it through the PULL_FROM_TOP
                    // branch.
                    loadingState = LoadingState.PULL_FROM_TOP;
                    super.setRefreshing(refreshing);
                } else {
                    loadingState = LoadingState.INVLID;
                    super.setRefreshing(refreshing);
                }
                break;
        }
    }

    /**
     * Forces the bottom state before delegating, so true starts a bottom load and false ends one
     * whatever state was current; it needs the adapter found during setup.
     */
    public void setRefreshingFromBottom(boolean refreshing) {
        loadingState = LoadingState.PULL_FROM_BOTTOM;
        setRefreshing(refreshing);
    }

    public enum LoadingState {
        INVLID, PULL_FROM_TOP, PULL_FROM_BOTTOM
    }

}
