/*
 * Shows a paged list of question-and-answer entries in a RecyclerView with pull-to-refresh,
 * fetched by POST either by tag, by followed items only, or in search mode by keyword.
 * onCreateView inflates the layout once and runs initViews, which wires the views and calls
 * loadTags; the tag response then triggers the first loadData. Loading more pages depends on a
 * touch listener and a scroll listener that share lastLoadPosition and loadMorePending. The tag
 * list and the selected tag id and index are shared by the tag popup, onResume and loadData, and
 * every finished request ends in finishRefresh.
 */
package com.mivara.deyijia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.SearchBuyActivity;
import com.mivara.deyijia.activity.SearchHotActivity;
import com.mivara.deyijia.adapter.AnswerAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.AnaswerData;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.CenterDrawableTextView;
import com.mivara.deyijia.widget.CheckBoxPopWindow;
import com.mivara.deyijia.widget.DividerItemDecoration;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Built by one of two factories: newInstanceForHost gives a tag- and attention-filtered list
 * inside a StrategyFragment, and newInstanceForSearch gives a keyword list inside the search
 * activity.
 */
public class AnswerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Set only by newInstanceForHost; when non-null, its tab bar is hidden after each finished
     * request and after a failed tag load.
     */
    private StrategyFragment host;
    private View rootView;
    private CenterDrawableTextView allTab;
    private TextView attentionTab;
    private ImageView searchIcon;
    private LoadDataView noDataView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private AnswerAdapter adapter;
    /**
     * Sent as "rpp" on every list request and used as the divisor when working out the next page
     * number for load-more.
     */
    private int pageSize = App.pageSize;
    /**
     * Page sent for non-load-more requests; nothing in this class changes it from 1, so refreshes
     * always request the first page.
     */
    private int pageIndex = 1;
    /**
     * The value -99 means the scroll listener has not recorded the bottom position since the last
     * load-more. The scroll listener sets it to the last visible index when scrolling settles at
     * the end, and a touch-triggered load puts it back to -99.
     */
    private int lastLoadPosition = -99;
    /**
     * Set when the user swipes up before the bottom position is known; the scroll listener
     * consumes it and starts the load once scrolling settles at the last item.
     */
    private boolean loadMorePending;
    /**
     * The value 0 means no start point is known, and the next ACTION_MOVE fills it in.
     */
    private float touchStartY;
    private LinearLayoutManager layoutManager;
    private int lastVisiblePosition;
    private View errorView;
    private Button retryButton;
    /**
     * One list object for the whole fragment lifetime: loadTags refills it in place and the tag
     * popup keeps a reference to it.
     */
    private List<DefData> tags = new ArrayList<>();
    private int selectedTagIndex = 0;
    /**
     * The tag id sent as "tags"; "0" is used whenever the list covers all tags, and
     * selectedTagIndex is its position in tags.
     */
    private String selectedTagId = "0";
    /**
     * When true, requests send "myfocus" instead of a tag id; choosing a tag from the popup sets
     * it back to false.
     */
    private boolean attentionOnly = false;
    private boolean requestPending;
    private CheckBoxPopWindow tagPopup;
    /**
     * Stored tag text equal to this label makes onResume select id "0" and index 0.
     */
    private String allTagLabel = "全部";

    private boolean searchMode;
    private String searchKeyword;
    private SearchHotActivity searchActivity;
    private View tabBar;

    /**
     * Must run exactly once, after rootView is inflated, because it creates the adapter and layout
     * manager that the rest of the class reads without null checks.
     */
    private void initViews() {
        allTab = (CenterDrawableTextView) rootView.findViewById(R.id.tv_all);
        attentionTab = (TextView) rootView.findViewById(R.id.tv_attention);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
        noDataView = (LoadDataView) rootView.findViewById(R.id.load_no_data);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        errorView = rootView.findViewById(R.id.error);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        tabBar = rootView.findViewById(R.id.clTab);

        swipeRefresh.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // Shifting left by one doubles the title bar height, so a 48px bar puts the refresh
        // spinner's resting point at 96px.
        swipeRefresh.setProgressViewEndTarget(true,
                getResources().getDimensionPixelOffset(R.dimen
                        .title_bar_height) << 1);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows are separated by a 10dp divider converted to pixels for the current screen density.
        final DividerItemDecoration itemDecoration = new
                DividerItemDecoration(1);
        itemDecoration.setSize(AppUtil.dipToPx(getActivity(), 10.0F));
        itemDecoration.setColor(ContextCompat.getColor(getActivity(), R.color.zygray36));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        // The adapter is given this fragment so its rows can call back into it, for example
        // inviteUser.
        adapter = new AnswerAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this);
        allTab.setOnClickListener(this);
        attentionTab.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // The first page is not requested here: loadTags starts the tag request, and that
        // request's onResult starts loadData(false, null).
        loadTags();

        // 手指上滑超过阈值时，若已滑到列表底部则加载更多
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Example: a finger put down at y=500 and lifted at y=480 gives an offset of
                    // 20, which counts as an upward swipe because it is above 10.
                    touchStartY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float offset = touchStartY - motionEvent.getY();
                    if (offset > 10.0F) {
                        // The bottom has not been recorded yet, so the load is only marked pending
                        // and the scroll listener starts it when the list settles.
                        if (lastLoadPosition == -99) {
                            loadMorePending = true;
                        } else if (adapter.hasMore() && lastLoadPosition + 1 == adapter.getItemCount()) {
                            lastLoadPosition = -99;
                            loadMorePending = false;
                            touchStartY = 0;
                            adapter.setLoadState(AnswerAdapter.STATE_LOADING);
                            loadData(true, null);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchStartY == 0)
                        touchStartY = motionEvent.getY();
                    break;
            }
            // Returning false leaves the event to the RecyclerView, so scrolling and item clicks
            // keep working.
            return false;
        });

        // The inner listener is handed to LoadMoreScrollListener along with the shared ImageLoader
        // instance and two flags, and it receives the scroll state changes used here.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader
                .getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(
                    RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastVisiblePosition = layoutManager
                        .findLastVisibleItemPosition
                                ();

                // Example: with 20 items and the last visible index 19, 19 + 1 == 20, so the end
                // of the list is reached once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) == adapter
                        .getItemCount() && adapter.hasMore()) {
                    lastLoadPosition = lastVisiblePosition;
                    // Handles a swipe that ended before the list settled at the bottom.
                    if (loadMorePending) {
                        loadMorePending = false;
                        adapter.setLoadState(AnswerAdapter.STATE_LOADING);
                        loadData(true, null);
                    }
                }
            }
        }));
        // Search requests ignore tag and attention filters, so their tab bar is hidden.
        if (searchMode)
            tabBar.setVisibility(View.GONE);
    }

    /**
     * Passed to the tag popup as a callback; it only clears the selected look of the all-tab.
     */
    private void clearAllSelection() {
        allTab.setSelected(false);
    }

    /**
     * Popup callback for a chosen tag. It is ignored while a refresh is running so that two
     * first-page loads do not overlap. It clears the attention filter, finds the tag's index by id
     * (the last match wins if ids repeat), shows the tag title on the all-tab and reloads page
     * one.
     */
    private void selectTag(DefData defData) {
        if (swipeRefresh.isRefreshing())
            return;
        selectedTagId = defData.getId();
        attentionOnly = false;
        attentionTab.setSelected(false);
        swipeRefresh.setRefreshing(true);
        for (int i = 0; i < tags.size(); i++) {
            DefData datas = tags.get(i);
            if (selectedTagId.equals(datas.getId())) selectedTagIndex = i;
        }
        allTab.setText(defData.getTitle());
        loadData(false, null);
    }

    /**
     * 搜索页面调用
     */
    public static AnswerFragment newInstanceForSearch(SearchHotActivity host) {

        Bundle args = new Bundle();

        AnswerFragment fragment = new AnswerFragment();
        fragment.setArguments(args);
        // The arguments bundle stays empty; the activity reference and search mode are set only on
        // this instance through setters.
        fragment.setSearchActivity(host);
        fragment.setSearchMode(true);
        return fragment;
    }

    /**
     * 攻略页面调用
     */
    public static AnswerFragment newInstanceForHost(StrategyFragment host) {

        Bundle args = new Bundle();

        AnswerFragment fragment = new AnswerFragment();
        fragment.setArguments(args);
        // Search mode stays false, so this instance shows the tab bar and uses the tag or
        // attention filters.
        fragment.setHost(host);
        return fragment;
    }

    /**
     * Stops the spinner, hides the host's tab bar and clears requestPending so onRefresh may start
     * a new load; the succeed argument is not read.
     */
    private void finishRefresh(boolean succeed) {
        swipeRefresh.setRefreshing(false);
        if (host != null)
            host.hideTabBar();
        requestPending = false;
    }

    /**
     * requestCode is not checked. Any result carrying data is treated as one edited row: the
     * "positoin" extra is parsed as the index, and the row there is replaced by the serialized
     * "anaswerData" entry and redrawn. The index must still be valid in the adapter, or the list
     * access throws. A result without data and with RESULT_OK reloads the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            int position = Integer.parseInt(data.getStringExtra("positoin"));
            AnaswerData.DataEntity old = adapter.getItems().get(position);
            AnaswerData.DataEntity dataEntity = (AnaswerData.DataEntity) data.getSerializableExtra("anaswerData");
            adapter.getItems().set(position, dataEntity);
            adapter.notifyItemChanged(position);
        } else {
            if (resultCode == Activity.RESULT_OK) {
                loadData(false, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation. When it is reused it is first
        // removed from its old parent, because Android throws IllegalStateException when a view
        // that already has a parent is added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_answer, null);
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
     * Starts a first-page load only while no request is marked pending; otherwise it just stops
     * the spinner the gesture started.
     */
    @Override
    public void onRefresh() {
        if (!requestPending)
            loadData(false, null);
        else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * position must still point at the same adapter row when the response arrives. Failures are
     * ignored.
     */
    public void inviteUser(String userids, ArrayList<DefData> list, final int position) {
        DeyiUtils.inviteToAnswer(getActivity(), userids, list, position, new DeyiUtils.PostCallback() {
            @Override
            public void onSuccess(String s) {
                // Only the exact response "[1]" counts as success; example: invite_num "3" becomes
                // "4", is_invite becomes 1, and the row is redrawn.
                if ("[1]".equals(s)) {
                    new MessageToast(getActivity(), "您已召唤成功", Toast.LENGTH_SHORT);
                    AnaswerData.DataEntity model = adapter.getItems().get(position);
                    model.invite_num = String.valueOf(Integer.parseInt(model.invite_num) + 1);
                    model.is_invite = 1;
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(HttpException response, String message) {

            }
        });
    }

    /**
     * Used in search mode: the keyword is kept for later reloads such as pull-to-refresh, and the
     * callback gets the request's lifecycle events.
     */
    public void searchAnswers(final String keyword, @Nullable RequestCallback callback) {
        searchKeyword = keyword;
        loadData(false, callback);
    }

    /**
     * Builds one POST request and routes its result into the adapter. loadMore true appends the
     * next page; false replaces the list with the first page.
     */
    public void loadData(final boolean loadMore, @Nullable final RequestCallback callback) {
        String url;

        RequestParams params = new RequestParams();
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        // Search requests send only the keyword besides the user identity; tag and attention state
        // are ignored.
        if (searchMode) {
            params.addBodyParameter("q", searchKeyword);
            url = "https://api.example/apiv1/ask-and-answer/searchforall";
        } else {
            if (attentionOnly) {
                params.addBodyParameter("myfocus", "true");
            } else {
                params.addBodyParameter("tags", selectedTagId);
                attentionOnly = false;
            }
            params.addBodyParameter("content", "");
            url = "https://api.example/apiv1/ask-and-answer/list";
        }
        // Next page = ceil(item count / pageSize) + 1; example: 20 items with pageSize 10 gives 2
        // + 1 = 3, and 25 items gives ceil(2.5) + 1 = 4, so a partly filled last page is counted
        // as a whole page.
        if (loadMore) {
            adapter.setLoadState(AnswerAdapter.STATE_LOADING);
            if (adapter != null && adapter.getItems().size() > 0) {
                double nextPage = Math.ceil((float)
                        adapter.getItems().size() / (float)
                        pageSize) + 1;
                params.addBodyParameter("page", String.valueOf(nextPage));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + pageIndex);
        }
        params.addBodyParameter("rpp", "" + pageSize);
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                // Returns null when deserialisation throws. onParsed is called only when parsing
                // did not throw, and the returned value is what onResult receives.
                AnaswerData anaswerData = null;
                Type aboutDataType = new TypeToken<AnaswerData>() {
                }.getType();
                try {
                    anaswerData = DataUtil.fromJson(responseInfo.result, aboutDataType);
                    if (callback != null) {
                        callback.onParsed(responseInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return anaswerData;
            }

            // Resets the footer and the spinner before telling the caller. A null message, or one
            // naming an unknown host or a timeout, gets the generic connection toast. Any other
            // message is read as an ErrorData body and its message is shown, and if that body
            // cannot be parsed, a JSON error toast is shown instead.
            @Override
            public void onFailure(HttpException error, String
                    msg) {
                adapter.setLoadState(AnswerAdapter.STATE_NORMAL);
                finishRefresh(false);
                if (callback != null)
                    callback.onFailure(error, msg);
                if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = jsonParser.fromJson(error.getResult(), type);
                        new MessageToast(getActivity(), data.error.getMessage(), Toast.LENGTH_SHORT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null)
                    callback.onStart();
            }

            @Override
            public void onResult(Object result) {
                // A null result means parsing failed. A first-page load then empties the list,
                // while a load-more keeps what is shown.
                if (result != null) {
                    AnaswerData data = (AnaswerData) result;
                    // total_nums is a numeric string for the whole query. A total of zero clears
                    // the list and shows the empty-state view.
                    if (Integer.parseInt(data.total_nums) > 0) {
                        noDataView.setVisibility(View.GONE);
                        final List<AnaswerData.DataEntity> list = data.data;

                        if (list != null && list.size() > 0) {
                            if (loadMore) {
                                adapter.appendItems(list);
                            } else {
                                adapter.getItems().clear();
                                adapter.addItems(list);
                            }
                        } else {
                            // An empty page during load-more returns early. The footer goes to
                            // STATE_NO_MORE, and finishRefresh and onSuccess2 are not called on this
                            // path.
                            if (loadMore) {
                                new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                                adapter.setLoadState(AnswerAdapter.STATE_NO_MORE);
                                return;
                            } else {
                                adapter.clearItems();
                            }
                        }

                    } else {
                        adapter.clearItems();
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!loadMore) {
                        adapter.clearItems();
                    }
                }
                // Every path except the empty load-more page ends here: the footer goes back to
                // normal, the spinner stops, and the caller gets the parsed result.
                adapter.setLoadState(AnswerAdapter.STATE_NORMAL);
                finishRefresh(true);
                if (callback != null)
                    callback.onSuccess2(result);
            }

        });

    }

    /**
     * Applies a tag title that other screens store in the user manager, then clears it so it is
     * applied only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        String tag = App.userManager.getTagAnswer();
        if (!TextUtils.isEmpty(tag)) {
            //判断是否为所有标签
            if (allTagLabel.equals(tag)) {
                selectedTagId = "0";
                selectedTagIndex = 0;
            } else {
                // Matching is by title. Example: tags A (id 5) and B (id 7) with stored "B": index
                // 0 does not match and resets to id "0", index 1 matches and sets id 7 and index
                // 1. If no title matches, id "0" and index 0 remain, but the all-tab still shows
                // the stored text.
                boolean isFound = false;
                for (int i = 0; i < tags.size(); i++) {
                    DefData model = tags.get(i);
                    if (tag.equals(model.getTitle())) {
                        isFound = true;
                        tag = model.getTitle();
                        selectedTagId = model.getId();
                        selectedTagIndex = i;
                    } else if (!isFound) {
                        selectedTagId = "0";
                        selectedTagIndex = 0;
                    }
                }
                allTab.setText(tag);
            }
            attentionTab.setSelected(false);
            // Keeps an already built popup in sync with the index chosen here.
            if (tagPopup != null)
                tagPopup.setSelectedPosition(selectedTagIndex);
            App.userManager.setTagAnswer("");
            swipeRefresh.setRefreshing(true);
            loadData(false, null);
        }

        // A separate one-shot flag in the user manager asks for a reload. It is cleared before
        // loading so the reload happens once.
        if (App.userManager.isAnswerNeedRefresh()) {
            App.userManager.setAnswerNeedRefresh(false);
            loadData(false, null);
        }
    }

    /**
     * Requests the tag list with no parameters. Whatever the tag outcome, a successful HTTP result
     * always goes on to load the first page.
     */
    public void loadTags() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://api.example/apiv1/ask-tags/listforapp", params, new RequestCallBack<String>() {

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                DefData about = null;
                Type aboutDataType = new TypeToken<DefData>() {
                }.getType();
                try {
                    about = DataUtil.fromJson(responseInfo.result, aboutDataType);
                    // tags is cleared only after parsing succeeded, so a bad response leaves the
                    // previous tags in place.
                    tags.clear();
                    // Fills the existing list object, so a popup built earlier sees the loaded tags.
                    tags.addAll(about.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return about;
            }

            @Override
            public void onFailure(HttpException error, String
                    msg) {
                // Shows the error view whose retry button hides it and calls loadTags again. The
                // toast choice matches loadData's failure handling.
                errorView.setVisibility(View.VISIBLE);
                if (host != null)
                    host.hideTabBar();
                if(!errorView.isShown()){
                    loadData(false,null);
                }
                if (msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
                    Gson jsonParser = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData data = jsonParser.fromJson(error.getResult(), type);
                        new MessageToast(getActivity(), data.error.getMessage(), Toast.LENGTH_SHORT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onResult(Object result) {
                loadData(false,null);
            }

        });

    }

    public void setHost(StrategyFragment host) {
        this.host = host;
    }

    public void setSearchActivity(SearchHotActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    /**
     * Must be set before onCreateView, because initViews reads it to hide the tab bar, and every
     * loadData call reads it to choose the request.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search: {
                // Opens search only when no SearchBuyActivity is in the app's activity stack.
                // Request code 40 brings the result back to onActivityResult, where RESULT_OK
                // without data reloads the list.
                if (!ActivityStack.getInstance().containsActivity(
                        SearchBuyActivity.class)) {
                    Intent search = new Intent(getActivity(), SearchHotActivity.class);
                    search.putExtra("is_trends_search", true);
                    search.putExtra("search_index", 2);
                    startActivityForResult(search, 40);
                    getActivity().overridePendingTransition(R.anim.no_ani,
                            R.anim.no_ani);
                }
                break;
            }
            case R.id.btn_retry:
                errorView.setVisibility(View.GONE);
                loadTags();
                break;
            case R.id.tv_all: {
                // Sets the empty-state text for tag lists before the popup is shown.
                noDataView.setTitle1Text(R.string.answer_nodata_string);
                // The popup is built once with the shared tags list, the current index and both
                // callbacks; later clicks reuse it and only reopen it at the current selection.
                if (tagPopup == null)
                    tagPopup = new CheckBoxPopWindow(getActivity(), allTab, this::clearAllSelection, this::selectTag, tags, selectedTagIndex, true);

                tagPopup.showAtSelection(allTab, selectedTagIndex);

                allTab.setSelected(true);
            }
            break;
            case R.id.tv_attention: {
                // A normal or third-party login is required. The filter and the tab's selected
                // state are set even while a refresh is running, but the load is then skipped.
                // Without a login the login screen opens instead. The empty-state text is changed
                // in both cases.
                if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
                    attentionOnly = true;
                    attentionTab.setSelected(true);
                    if (swipeRefresh.isRefreshing()) return;
                    swipeRefresh.setRefreshing(true);

                    loadData(false, null);
                } else {
                    Intent user = new Intent(getActivity(), LoginActivity.class);
                    startActivity(user);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                noDataView.setTitle1Text(R.string.answer_attention_nodata_string);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Passed to loadData or searchAnswers. onStart runs when the request begins, and onParsed runs
     * after a response parses without error. After that comes either onSuccess2, with the parsed
     * result or null, or onFailure.
     */
    public interface RequestCallback {
        void onStart();

        void onFinish();

        void onSuccess2(Object result);

        void onFailure(HttpException error, String msg);

        void onParsed(ResponseInfo<String> responseInfo);
    }
}
