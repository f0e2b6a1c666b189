/*
 * Shows the signed-in user's diary entries in a pull-to-refresh list, adds further pages when the
 * user swipes up past the end, and lets entries be edited or deleted. Both refresh and load-more
 * go through loadDiaries, which posts to the diary list endpoint and then replaces or appends the
 * adapter's items; finishLoading then clears the busy flags and spinners. A scroll listener
 * records the end position when a drag shows the last row, and the touch listener starts a
 * load-more only on an ACTION_UP that follows such a drag. Deletion posts the entry id and removes
 * the row only when the server answers exactly "[1]"; edits from the dialog change the entry in
 * memory only.
 */
package com.mivara.deyijia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.DiaryAndArticleActivity;
import com.mivara.deyijia.adapter.DiaryAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.DiaryData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.AppLog;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.AddDiaryDialog;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 日志分页
 *
 */
public class DiaryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    //数据部分
    private DiaryAdapter adapter;
    /**
     * Total count from the last parsed list response, stored during the parse step and exposed
     * through getTotalNums.
     */
    private int totalNums;

    //UI部分
    private View rootView;
    private LinearLayout errorView;
    private Button retryButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;

    //标志位
    private boolean isLoadingMore;
    /**
     * Index of the last visible row, refreshed on every scroll state change.
     */
    private int lastVisiblePosition;
    /**
     * Y position where the gesture started; zero means it has not been captured yet, so the next
     * ACTION_MOVE records it.
     */
    private float touchStartY;
    /**
     * Set to the last row's index when a drag shows the list end; an ACTION_UP loads more only
     * while this plus one equals the item count, and it becomes -99 once a load starts, so another
     * drag to the end is needed.
     */
    private int loadTriggerPosition;
    /**
     * Checked before a swipe starts a load and cleared by finishLoading.
     */
    private boolean isRequestPending;
    /**
     * Gson type for parsing the list response body.
     */
    private Type diaryListType = new TypeToken<DiaryData>() {
    }.getType();
    private DiaryData diaryListData;

    private DiaryAndArticleActivity activity;

    private int pageSize = App.pageSize;
    /**
     * Page sent for refreshes; nothing in this class changes it from 1, so a refresh always
     * reloads the first page.
     */
    private int currentPage = 1;

    /**
     * Entry being edited, kept so the dialog callback can write the new content into it.
     */
    private DiaryData selectedDiary;

    private AddDiaryDialog editDialog;


    private void initViews() {
        errorView = (LinearLayout) rootView.findViewById(R.id.error);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
        adapter = new DiaryAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // Shifting by one doubles the title bar height, so the pull spinner settles at twice that
        // distance from the top.
        swipeRefreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Loads more only on an upward swipe longer than a fifth of the screen
                        // height (a 1920 px screen needs over 384 px), when the adapter allows
                        // more and a drag has already reached the last row.
                        if (touchStartY - event.getY() > App.screenHeight / 5 && adapter.canLoadMore() && loadTriggerPosition + 1 == adapter.getItemCount()) {

                            // -99 never matches an item count, so the next load needs a new drag
                            // to the end; zeroing touchStartY lets the next gesture capture its
                            // own start.
                            loadTriggerPosition = -99;
                            touchStartY = 0;
                            // No second load starts while one is running or when the adapter has
                            // no footer row.
                            if (!isLoadingMore && adapter.hasFooter() && !isRequestPending) {
                                isLoadingMore = true;
                                loadDiaries(true);
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so normal scrolling still
                // happens.
                return false;
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

                super.onScrollStateChanged(recyclerView, scrollState);

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // Only a drag that shows the final row arms the trigger; other scroll states leave
                // it unchanged.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING && lastVisiblePosition + 1 == adapter.getItemCount()) {
                    loadTriggerPosition = lastVisiblePosition;
                }
            }
        }));

        // The host must be a DiaryAndArticleActivity, or this cast throws ClassCastException.
        activity = (DiaryAndArticleActivity) getActivity();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry reloads currentPage and replaces the list.
                loadDiaries(false);
            }
        });


    }


    /**
     * Ends a request: clears both busy flags, stops the pull spinner and the footer's loading
     * state, and hides the activity's loading indicator. loading is true only after a response is
     * received, and then the error view is also hidden.
     */
    private void finishLoading(boolean loading) {

        //改变请求标志位状态
        isRequestPending = false;
        swipeRefreshLayout.setRefreshing(false);
        isLoadingMore = false;
        adapter.setLoadingState(false);
        activity.hideLoading();
        if (loading) {
            errorView.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept when the view is re-created, so the list and its data survive,
        // and initViews and the first load run only once.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_diary, null);

            initViews();
            // Shows the spinner during the first load; finishLoading stops it.
            swipeRefreshLayout.setRefreshing(true);
            loadDiaries(false);
        }

        // A kept view may still be attached to its old parent, and Android will not add a view
        // that already has one, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onRefresh() {

        loadDiaries(false);
    }


    /**
     * selectedItemIndex must be a valid index into the adapter's items. The dialog gets the
     * entry's content, id, location and index; on collect only the in-memory content changes and
     * the list is redrawn, and editType is not read.
     */
    public void showEditDialog(int selectedItemIndex) {
        selectedDiary = adapter.getItems().get(selectedItemIndex);
        AddDiaryDialog dialog = new AddDiaryDialog(getActivity(), R.style.Dialog, true);
        dialog.setListener(new AddDiaryDialog.CollectListener() {
            @Override
            public void onCollected(int editType, String message) {
                selectedDiary.setContent(message);
                adapter.notifyDataSetChanged();
                hideKeyboard();
            }
        });


        dialog.setInitialRemark(selectedDiary.getContent());
        dialog.setId(selectedDiary.getId());
        dialog.setUniformLoc(selectedDiary.getUniform_loc());
        dialog.setDiaryIndex(selectedItemIndex);
        dialog.show();
    }

    /**
     * Posts the entry id; any body other than exactly "[1]", or a network failure, shows the
     * failure toast and keeps the row.
     */
    public void deleteDiary(final int selectedItemIndex) {
        activity.showLoading();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", adapter.getItems().get(selectedItemIndex).getId());
        params.addBodyParameter("is_deleted", "0");

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://home.example/apiv1/diary/delete", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                activity.hideLoading();
                if (response.result.equals("[1]")) {
                    adapter.removeItem(selectedItemIndex);
                    // When one row or fewer remain, the whole list is redrawn and the background
                    // turns gray, the reverse of the white set when data loads.
                    if (adapter.getItemCount() <= 1) {
                        adapter.notifyDataSetChanged();
                        recyclerView.setBackgroundColor(getResources().getColor(R.color.gray8));
                    }
                    new MessageToast(getActivity(), getResources().getString(R.string.del_diary_success), Toast.LENGTH_LONG);
                } else {
                    new MessageToast(getActivity(), getResources().getString(R.string.del_diary_failed), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                activity.hideLoading();
                AppLog.info(error.getResult());
                new MessageToast(getActivity(), getResources().getString(R.string.del_diary_failed), Toast.LENGTH_LONG);
            }

        });


    }

    public int getTotalNums() {
        return totalNums;
    }

    public boolean isEmpty() {
        // True when the adapter holds no entries.
        return adapter.getItems().size() == 0 ? true : false;
    }

    /**
     * flipAndLoading true fetches the page after those already held and appends it; false reloads
     * currentPage and replaces the items.
     */
    public void loadDiaries(boolean flipAndLoading) {

        RequestParams params = new RequestParams();
        if (flipAndLoading) {
            adapter.setLoadingState(true);
            if (adapter != null && adapter.getItems().size() > 0) {
                // Next page is the number of pages already held, rounded up, plus one: 25 items
                // with a page size of 10 give ceil(2.5) + 1 = 4. The value is a double, so it is
                // sent as text such as "4.0".
                params.addBodyParameter("page", String.valueOf((Math.ceil((float) adapter.getItems().size() / pageSize) + 1)));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + currentPage);
        }
        params.addBodyParameter("rpp", "" + pageSize);
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("is_deleted", "0");
        params.addBodyParameter("union_id", App.userManager.getUnionId());

        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://home.example/apiv1/diary/list", params, new RequestCallBack<String>() {

            // Runs before onResult. Any exception, including one from a null parse result, leaves
            // null, which onResult reports as a JSON error.
            @Override
            public Object parseResponse(ResponseInfo<String> response) {

                DiaryData diaryListData = null;
                try {
                    diaryListData = DataUtil.fromJson(response.result, diaryListType);
                    setTotalNums(diaryListData.getTotal_nums());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return diaryListData;
            }

            @Override
            public void onResult(Object result) {

                if (result != null) {
                    diaryListData = (DiaryData) result;

                    // A zero total changes nothing, so the existing rows stay.
                    if (diaryListData.getTotal_nums() > 0) { //有数据

                        if (diaryListData.getData() != null && diaryListData.getData().size() > 0) {
                            recyclerView.setBackgroundColor(Color.WHITE);

                            if (flipAndLoading) {
                                adapter.appendItems(diaryListData.getData());
                            } else {
                                // A refresh replaces the old rows rather than adding to them.
                                if (adapter.getItems().size() > 0) {
                                    adapter.getItems().clear();
                                }

                                adapter.addItems(diaryListData.getData());
                            }

                        } else if (flipAndLoading) {//全部加载完毕
                            // An empty page while paging means every entry is loaded; on refresh
                            // an empty page keeps the old rows.
                            new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }

                    }

                } else {
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                }
                // Runs after every response, even one that failed to parse, so the spinners always
                // stop.
                finishLoading(true);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Flags are reset before any message so a failed request does not block later
                // loads; the error view keeps its current visibility.
                finishLoading(false);
                // A missing message, an unknown host or a timeout is reported as a connection
                // failure.
                if (msg == null || msg.contains("java.net.UnknownHostException") || msg.contains("timed out")) {
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    com.google.gson.Gson parse = new com.google.gson.Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // Other failures carry a JSON error body whose message is shown; if it
                        // cannot be parsed, the generic JSON error toast is shown instead.
                        ErrorData errorData = parse.fromJson(error.getResult(), type);
                        new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

        });

    }

    /**
     * Called from the parse step of loadDiaries with the server's total.
     */
    public void setTotalNums(int totalNums) {
        this.totalNums = totalNums;
    }

}
