/*
 * Shows a paged, pull-to-refresh list of topics fetched by POST from a remote API, and can be
 * placed in a plain tab, a favourites list, a search screen, or pages backed by TrendsFragment,
 * StrategyFragment or StrategyActivity. A load normally begins with loadTopicTypes, which rebuilds
 * the category filter list and then calls loadTopics after either success or failure. loadTopics
 * builds its request from shared filter state (topicType, isSearch, searchKeyword, favoritesOnly)
 * and either replaces or appends the adapter's items. The loadingMore and refreshing flags keep
 * pull-to-refresh and scroll-to-bottom paging from overlapping, and finishLoading clears both on
 * success, failure and cancel. Host setters such as setFavoritesOnly and setSearch must run before
 * onCreate, because initViews reads them there.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.SearchHotActivity;
import com.mivara.deyijia.activity.StrategyActivity;
import com.mivara.deyijia.adapter.TopicListAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.TopicData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ValidationUtils;
import com.mivara.deyijia.widget.CheckBoxPopWindow;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.SwipeRefreshLayoutEx;
import com.umeng.analytics.MobclickAgent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Registers itself as the swipe refresh listener and as the click listener for the retry button,
 * the two tabs, the category button and the search bar, so onRefresh and onClick are the entry
 * points for user actions.
 */
public class TopicListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private LinearLayout errorView;
    private Button retryButton;

    private LayoutInflater inflater;
    private View rootView;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StrategyActivity strategyActivity;
    private SwipeRefreshLayoutEx swipeRefresh;
    private TopicListAdapter topicAdapter;
    private HomeActivity homeActivity;
    /**
     * Updated only when the scroll state changes, and compared with the adapter's item count to
     * detect that the last row is on screen.
     */
    private int lastVisiblePosition;

    /**
     * True from the moment a next-page request is issued until finishLoading runs; while it is
     * set, onRefresh will not start a refresh and the scroll listener will not request another
     * page.
     */
    private boolean loadingMore;
    /**
     * Set by onRefresh for a pull-to-refresh load; while true, loadTopics skips showLoadingState
     * and the scroll listener does not start paging.
     */
    private boolean refreshing;

    private int pageSize = App.pageSize;
    /**
     * Never reassigned in this class, so every non-paging load (refresh, tab change, category
     * choice, search) asks for page 1.
     */
    private int page = 1;

    /**
     * Item titles are cut to this many characters by ValidationUtils.truncate into the deal title
     * field while the response is parsed.
     */
    private int titleMaxLength = 13;
    /**
     * Read by initViews when the adapter is built and the selector visibility is chosen, so it
     * must be set before onCreate; it also switches loadTopics to the favourites endpoint.
     */
    public boolean favoritesOnly = false; // 是否只显示收藏
    private CheckBoxPopWindow sortPopup;
    /**
     * After a successful parse, index 0 is 全部 with id "0", followed by the server's types with ids
     * "1", "2", ... assigned by their order in the response rather than taken from the server.
     */
    private ArrayList<DefData> categories = new ArrayList<DefData>(); // 分类数据

    /**
     * Encodes the active filter: 0 means newest with no filter, -1 (the digest tab) sends
     * is_digest=1, and a positive value is a category id from categories, sent as topic_type.
     */
    private int topicType = 0;
    private TextView orderButton;
    private TextView digestTextView;
    private TextView newTextView;
    /**
     * topicListListener, searchListener and strategyActivity are checked in that order by
     * showLoadingState and finishLoading, and only the first non-null one is told to show or hide
     * its bars.
     */
    private TrendsFragment topicListListener;
    private LinearLayout topSelector;

    private SearchHotActivity searchActivity;

    private boolean isSearch;
    private String searchKeyword;

    private StrategyFragment searchListener;
    private LinearLayout searchLayout;

    /**
     * Last value passed to setUserVisibleHint; onActivityCreated uses it to start the first load
     * when the hint arrived before the adapter existed.
     */
    private boolean visibleToUser2;
    /**
     * Taken from the "type" argument. Only newInstance stores that key; the other factories leave
     * it 0, because Bundle.getInt returns 0 for a missing key. A nonzero value makes initViews
     * start loading at once.
     */
    private int listType;

    public static TopicListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        TopicListFragment fragment = new TopicListFragment();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The TrendsFragment host has its search bar shown while a request runs and hidden afterwards,
     * through showSearchBar and hideSearchBar.
     */
    public static TopicListFragment newInstanceWithTopicListener(
            TrendsFragment listener) {
        Bundle bundle = new Bundle();
        TopicListFragment fragment = new TopicListFragment();
        fragment.setTopicListListener(listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setTopicListListener(TrendsFragment listener) {
        this.topicListListener = listener;
    }

    /**
     * The StrategyFragment host gets tab bar show and hide calls, and is also the receiver of
     * openSearch when the search layout is clicked.
     */
    public static TopicListFragment newInstanceWithListener(
            StrategyFragment listener) {
        Bundle bundle = new Bundle();
        TopicListFragment fragment = new TopicListFragment();
        fragment.setSearchListener(listener);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSearchListener(StrategyFragment listener) {
        this.searchListener = listener;
    }

    /**
     * Marks the instance as a search list before it is created, so the selector row is hidden and
     * loads go to the search endpoint with the q parameter set by searchTopics.
     */
    public static TopicListFragment newSearchInstance(
            SearchHotActivity activity) {
        Bundle bundle = new Bundle();
        TopicListFragment fragment = new TopicListFragment();
        fragment.setSearchActivity(activity);
        fragment.setSearch(true);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSearchActivity(SearchHotActivity activity) {
        this.searchActivity = activity;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setStrategyActivity(StrategyActivity activity) {
        this.strategyActivity = activity;
    }

    /**
     * Runs from onCreate, or from onCreateView when no root view exists yet; it reads
     * favoritesOnly, isSearch and listType, which must already hold their final values.
     */
    private void initViews() {
        errorView = (LinearLayout) rootView.findViewById(R.id.error);
        topSelector = (LinearLayout) rootView.findViewById(R.id.top_selector);
        searchLayout = (LinearLayout) rootView
                .findViewById(R.id.search_layout);
        retryButton = (Button) rootView.findViewById(R.id.retry);

        digestTextView = (TextView) rootView.findViewById(R.id.digest_tv);// 精华
        newTextView = (TextView) rootView.findViewById(R.id.new_tv);// 最新
        orderButton = (TextView) rootView
                .findViewById(R.id.decorate_order_number_cb);

        // The adapter receives favoritesOnly as a primitive at construction, so a later
        // setFavoritesOnly call does not reach it.
        topicAdapter = new TopicListAdapter(getActivity(), favoritesOnly);
        ViewUtils.setSecondaryTypeface(new TextView[]{retryButton,
                orderButton});
        recyclerView = (RecyclerView) rootView.findViewById(R.id.card_recycler_view);
        swipeRefresh = (SwipeRefreshLayoutEx) rootView
                .findViewById(R.id.content_view);

        // 只有列表处于顶部时才允许下拉刷新
        swipeRefresh
                .setOnChildScrollUpListener(new SwipeRefreshLayoutEx.OnChildScrollUpListener() {
                    @Override
                    public boolean canChildScrollUp() {
                        // Returning true stops the swipe layout from starting a refresh, so a pull
                        // is accepted only when the first fully visible position equals
                        // TopicListAdapter.emptyState.
                        return layoutManager.findFirstCompletelyVisibleItemPosition() != TopicListAdapter.emptyState;
                    }
                });
        swipeRefresh.setColorSchemeResources(R.color.orange1, R.color.orange2,
                R.color.orange1, R.color.orange2);
        // The spinner's end position is twice the title bar height, since shifting left by one
        // doubles the value.
        swipeRefresh.setProgressViewEndTarget(true,
                getResources().getDimensionPixelOffset(
                        R.dimen.title_bar_height) << 1);

        layoutManager = new LinearLayoutManager(
                getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new LoadMoreScrollListener(
                com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true,
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        // 停止滑动且已滑到底部时加载下一页
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                                && lastVisiblePosition + 1 == topicAdapter
                                .getItemCount()
                                && loadingMore == false
                                && topicAdapter.hasFooter() && !refreshing) {
                            // The request completes later through callbacks, so loadingMore is
                            // already set before any result arrives. The hasFooter and refreshing
                            // checks above keep paging from starting during a refresh or when the
                            // adapter shows no footer.
                            loadTopics(true, favoritesOnly, null);
                            loadingMore = true;
                        }
                    }
                }));
        recyclerView.setAdapter(topicAdapter);
        swipeRefresh.setOnRefreshListener(this);

        retryButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        digestTextView.setOnClickListener(this);
        newTextView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        // The newest tab starts selected, which matches the initial topicType of 0.
        newTextView.setSelected(true);
        // In favourites mode the spinner is shown straight away and the selector hidden; search
        // mode only hides the selector.
        if (favoritesOnly) {
            swipeRefresh.setRefreshing(true);
            topSelector.setVisibility(View.GONE);
        } else if (isSearch) {
            topSelector.setVisibility(View.GONE);
        } else {
            topSelector.setVisibility(View.VISIBLE);
        }
        if (listType != 0) {
            loadTopicTypes();
        }
    }

    /**
     * Shared end of every load outcome: it resets both paging flags, stops the spinner and the
     * adapter's loading state, and hides the host's bar. The error view is hidden only on success,
     * so failure callbacks set its visibility themselves before calling this.
     */
    private void finishLoading(boolean success) {
        refreshing = false;
        swipeRefresh.setRefreshing(false);
        loadingMore = false;
        topicAdapter.finishLoading();
        if (topicListListener != null) {
            topicListListener.hideSearchBar();
        } else if (searchListener != null) {
            searchListener.hideTabBar();
        } else if (strategyActivity != null) {
            strategyActivity.hideBottomLayout();
        }
        if (success) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the host's search bar, tab bar or bottom layout while a request runs. It is called by
     * loadTopicTypes and by non-paging loads that are not pull-to-refreshes.
     */
    private void showLoadingState() {
        if (topicListListener != null) {
            topicListListener.showSearchBar();
        } else if (searchListener != null) {
            searchListener.showTabBar();
        } else if (strategyActivity != null) {
            strategyActivity.showBottomLayout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the fragment became visible before the adapter existed, so
        // setUserVisibleHint could not load; it loads only if the list is still empty.
        if (visibleToUser2) {
            if (topicAdapter != null && topicAdapter.getItems().isEmpty()) {
                loadTopicTypes();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated here without a parent rather than in onCreateView, so the same
        // view and its list survive the fragment's view being destroyed and recreated.
        inflater = LayoutInflater.from(getActivity());
        rootView = inflater
                .inflate(R.layout.fragment_topic_list, null);
        listType = getArguments().getInt("type");
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            this.inflater = inflater;
            rootView = inflater.inflate(
                    R.layout.fragment_topic_list, null);
            initViews();
        } else {
            // A view can have only one parent, so the cached root is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        // A refresh is refused while a next page is loading, and the spinner is simply stopped, so
        // a replacing load and an appending load never run at the same time.
        if (!loadingMore) {
            refreshing = true;
            loadTopics(false, favoritesOnly, null);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    public void clearTopics() {
        topicAdapter.clearItems();
    }

    // 浏览数加一
    public void incrementViews(int topicId) {
        // Finds the topic by numeric id, raises its string view count by one, and redraws that
        // row. Ids and counts go through Integer.valueOf, which throws NumberFormatException on
        // non-numeric text.
        int position = -1;
        for (TopicData data : topicAdapter.getItems()) {

            if (Integer.valueOf(data.getId()) == topicId) {
                data.setViews(String.valueOf(Integer.valueOf(data
                        .getViews()) + 1));
                position = topicAdapter.getItems().indexOf(data);
                break;
            }
        }

        if (position >= 0) {
            // The row is notified at list index plus one, so the adapter position is taken to be
            // one past the list index; for example, the topic at index 0 is redrawn at position 1.
            topicAdapter.notifyItemChanged(position + 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so analytics record time on this page under the
        // same label.
        MobclickAgent.onPageEnd("话题");
    }

    public boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    public boolean isListEmpty() {
        return (topicAdapter.getItems().size() == 0);
    }

    public void reload() {
        // Reloads page 1 with the current filter but, unlike retry, does not refresh the category
        // list first.
        loadTopics(false, favoritesOnly, null);
    }

    public void refreshTopics() {
        topicAdapter.notifyDataSetChanged();
    }

    public void searchTopics(String keyword, final TopicCallback callback) {
        // The keyword is stored for loadTopics, which sends it only when isSearch is set; the
        // favourites endpoint is never used from here.
        searchKeyword = keyword;
        loadTopics(false, false, callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("话题");
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
    }

    /**
     * Calls arrive in this order: onStart when the request begins, onResponse with the raw reply
     * before parsing, then onResult after the adapter is updated. A failed or cancelled request
     * gets onError or onCancel instead.
     */
    public static interface TopicCallback {
        void onStart();

        void onResult(Object object);

        void onResponse(ResponseInfo<String> response);

        void onError(HttpException error, String errorMsg);

        void onCancel();
    }

    /**
     * 设置用户对主页可见或不可见时触发此函数
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for onActivityCreated, which may run after this hint.
        visibleToUser2 = isVisibleToUser;

        // Pages that are not favourites lists hide the home screen's edit button while visible;
        // getActivity is checked first so a detached fragment makes no HomeActivity call.
        if (!favoritesOnly && isVisibleToUser) {
            if (getActivity() != null) {
                HomeActivity.getInstance().hideEditButton();
            }
        }
        if (isVisibleToUser) {
            // 如果进来为加载状况，则加载;如果已经是加载后或加载失败，则不重新刷新
            if (errorView == null || (errorView != null && !errorView.isShown())) {
                // An empty list with no error shown triggers the category load, which then loads
                // topics; a list that already has items is not fetched again on each tab switch.
                if (topicAdapter != null && topicAdapter.getItems().isEmpty()) {
                    loadTopicTypes();
                }
            }
        }
    }

    /**
     * Builds and sends one list request. more is true for the next page, favorites picks the
     * favourites endpoint, and callback may be null. The adapter itself is changed only in
     * onResult.
     */
    public void loadTopics(boolean more, boolean favorites,
                           final TopicCallback callback) {
        String url;
        RequestParams params = new RequestParams();
        if (isSearch) {
            params.addBodyParameter("q", searchKeyword);
        }
        if (more) {
            topicAdapter.startLoading();
            // Worked example with a page size of 10: 25 loaded items give ceil(2.5) + 1 = 4.0, and
            // 20 items give ceil(2.0) + 1 = 3.0. The result is a double, so it is sent as text
            // such as "3.0".
            if (topicAdapter != null && topicAdapter.getItems().size() > 0) {
                // 按已加载条数计算下一页页码
                params.addBodyParameter("page", String
                        .valueOf(Math
                                .ceil((float) topicAdapter
                                        .getItems().size()
                                        / pageSize) + 1));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            // Pull-to-refresh already shows the swipe spinner, so the host bars are shown only for
            // loads started by code or by the tabs.
            if (!refreshing) {
                showLoadingState();
            }
            params.addBodyParameter("page", page + "");
        }
        params.addBodyParameter("rpp", pageSize + "");
        params.addBodyParameter("is_deleted", "0");
        params.addBodyParameter("roleid", "1");
        // uid and union_id are added only when the user manager reports them as available, so
        // anonymous requests omit them.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        if (App.userManager.isUserIdSet()) {
            params.addBodyParameter("union_id",App.userManager.getUnionId());
        }
        // The favourites endpoint is chosen first and gets no topic_type or is_digest; search also
        // skips those filters, so topicType affects only the plain list.
        if (favorites) {
            url = "https://api.example/apiv1/topics/listfav";
        } else {
            if (isSearch) {
                url = "https://api.example/apiv1/topics/search";
            } else {
                if (topicType > 0) {
                    params.addBodyParameter("topic_type", topicType + "");
                } else if (topicType < 0) {
                    params.addBodyParameter("is_digest", "1");
                }
                url = "https://api.example/apiv1/topics/list";
            }
        }
        BaseApplication.httpUtils.send(getActivity(),
                HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onCancelled() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                        finishLoading(false);
                    }

                    @Override
                    public void onFailure(HttpException response, String errorMsg) {
                        // The full-screen error view appears only when there is nothing to show;
                        // with items loaded, the list stays visible and only a toast reports the
                        // failure.
                        if (topicAdapter.getItems().size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            errorView.setVisibility(View.GONE);
                        }
                        if (callback != null) {
                            callback.onError(response, errorMsg);
                        }
                        finishLoading(false);
                        // A null message, or one naming an unknown host or a timeout, gets the
                        // connection toast. Anything else is treated as a server reply whose body
                        // is parsed as ErrorData for its message, and the JSON-error toast is used
                        // if that parse fails.
                        if (errorMsg != null
                                && !errorMsg
                                .contains("java.net.UnknownHostException")
                                && !errorMsg.contains("timed out")) {
                            Gson parser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData error = (ErrorData) parser
                                        .fromJson(response.getResult(), type);
                                new MessageToast(getActivity(),
                                        error.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(getActivity(), getResources()
                                        .getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }

                        } else {
                            new MessageToast(getActivity(), getResources().getString(
                                    R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new TypeToken<TopicData>() {
                        }.getType();
                        TopicData topicData = null;
                        // Any exception here is caught and the method returns whatever was parsed,
                        // possibly null, which onResult reports with the JSON-error toast.
                        try {
                            // The callback sees the raw reply before parsing, even if parsing then
                            // fails.
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                            topicData = DataUtil.fromJson(response.result,
                                    type);
                            if (topicData != null
                                    && topicData.getData() != null) {
                                for (TopicData deal : topicData.getData()) {
                                    String createTime = deal.getCreate_time();
                                    // Valid creation times are reformatted in place; empty or
                                    // invalid ones are left as received.
                                    if (!DateUtils.isEmptyOrInvalidDateTime(createTime)) {
                                        deal.setCreate_time(DateUtils
                                                .formatDateMinute(createTime));
                                    }
                                    // The shortened title goes into the deal title field, and the
                                    // full title stays unchanged.
                                    deal.setDeal_title(ValidationUtils
                                            .truncate(deal.getTitle(),
                                                    titleMaxLength));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return topicData;
                    }

                    @Override
                    public void onResult(Object object) {
                        if (object != null) {
                            TopicData ad = (TopicData) object;
                            // A total of zero or less leaves the list untouched, even on a
                            // refresh, and still ends with finishLoading(true).
                            if (ad.getTotal_nums() > 0) {
                                // A positive total with no rows means paging ran past the end. A
                                // refresh in that case clears the list, and either way the
                                // load_all toast is shown.
                                if (ad.getData().size() <= 0) {
                                    // 刷新时清空现在所有的数据
                                    if (!more
                                            && topicAdapter.getItems()
                                            .size() > 0) {
                                        topicAdapter.clearItems();
                                    }
                                    new MessageToast(getActivity(), getResources().getString(
                                            R.string.load_all),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    if (more) {
                                        topicAdapter.appendItems(ad.getData());
                                    } else {// 刷新时清空现在所有的数据
                                        // A refresh replaces the contents: old items are cleared
                                        // directly on the adapter's list, and the new page is
                                        // added in one call.
                                        if (topicAdapter.getItems()
                                                .size() > 0) {
                                            topicAdapter.getItems()
                                                    .clear();
                                        }
                                        topicAdapter.addItems(ad
                                                .getData());
                                    }
                                }
                            }
                        } else {
                            new MessageToast(getActivity(),
                                    getResources().getString(
                                            R.string.failed_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }
                        // finishLoading runs before the callback, so the callback sees the flags
                        // reset and the error view hidden.
                        finishLoading(true);
                        if (callback != null) {
                            callback.onResult(object);
                        }
                    }
                });
    }

    /**
     * 加载晒家分类
     */
    public void loadTopicTypes() {
        // Refreshes the category list and then loads page 1, from onResult on success or from
        // onFailure. onCancelled is not overridden here, so a cancelled request starts no topic
        // load.
        showLoadingState();
        String url;
        RequestParams params = new RequestParams();
        // uid and roleid are sent without the login checks that loadTopics applies.
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        url = "https://api.example/apiv1/topics/get-topic-type-mobile";
        BaseApplication.httpUtils.send(getActivity(),
                HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException response, String errorMsg) {
                        // The topic load starts before the error toast, so the list can still fill
                        // even when the categories fail.
                        loadTopics(false, favoritesOnly, null);
                        if (errorMsg != null
                                && !errorMsg
                                .contains("java.net.UnknownHostException")
                                && !errorMsg.contains("timed out")) {
                            Gson parser = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData error = (ErrorData) parser
                                        .fromJson(response.getResult(), type);
                                new MessageToast(getActivity(),
                                        error.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(getActivity(), getResources()
                                        .getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            new MessageToast(getActivity(), getResources().getString(
                                    R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        Type type = new TypeToken<ArrayList<DefData>>() {
                        }.getType();
                        ArrayList<DefData> types = null;
                        try {
                            types = (ArrayList<DefData>) DataUtil
                                    .fromJson(response.result, type);
                            // categories is cleared before types.size() is read, so a null or
                            // unparsable reply leaves it empty; the category button then does
                            // nothing, because onClick requires a non-empty list.
                            categories.clear();
                            for (int i = 0; i < types.size(); i++) {
                                // Example: types named A and B become 全部/"0", A/"1", B/"2" once 全部
                                // is inserted at index 0.
                                categories.add(new DefData(types.get(i)
                                        .getName(),
                                        String.valueOf(i + 1)));
                            }
                            categories.add(0, new DefData("全部", "0")); // 首项为全部
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return types;
                    }

                    @Override
                    public void onResult(Object object) {
                        loadTopics(false, favoritesOnly, null);
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout:
                // App.NO_VALUE is set to 1 before openSearch is called; this branch needs
                // searchListener, supplied by newInstanceWithListener or setSearchListener.
                App.NO_VALUE = 1;
                searchListener.openSearch();
                break;
            case R.id.retry: // 重试
                retry(false);
                break;
            case R.id.digest_tv: // 精华
                // Tapping the tab that is already selected does nothing; switching to it clears
                // any category choice and reloads page 1 with topicType -1.
                if (!digestTextView.isSelected()) {
                    newTextView.setSelected(false);
                    digestTextView.setSelected(true);
                    orderButton.setSelected(false);
                    orderButton.setText("全部分类");
                    topicType = -1;
                    loadTopics(false, favoritesOnly, null);
                }
                break;
            case R.id.new_tv: // 最新
                // Switching back to newest drops both the digest and category filters by setting
                // topicType to 0.
                if (!newTextView.isSelected()) {
                    newTextView.setSelected(true);
                    digestTextView.setSelected(false);
                    orderButton.setSelected(false);
                    orderButton.setText("全部分类");
                    topicType = 0;
                    loadTopics(false, favoritesOnly, null);
                }
                break;
            case R.id.decorate_order_number_cb: // 分类

                if (categories != null && !categories.isEmpty()) {
                    // The tab selection is captured so that closing the popup without choosing a
                    // category can restore it.
                    final boolean wasNewSelected = newTextView.isSelected();
                    final boolean wasDigestSelected = digestTextView
                            .isSelected();
                    newTextView.setSelected(false);
                    digestTextView.setSelected(false);
                    orderButton.setSelected(true);
                    // The popup is built once, with categories and the current topicType as its
                    // starting choice, and is then reused; on the first click it is shown through
                    // showAt below.
                    if (sortPopup == null) {
                        sortPopup = new CheckBoxPopWindow(getActivity(),
                                orderButton, new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                orderButton.setSelected(false);
                                // Tabs are restored only when no specific category is active:
                                // topicType is 0 after choosing 全部, or -1 or 0 from the tabs.
                                if (topicType <= 0) {
                                    newTextView
                                            .setSelected(wasNewSelected);
                                    digestTextView
                                            .setSelected(wasDigestSelected);
                                }
                            }

                        },
                                new CheckBoxPopWindow.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(DefData data) {
                                        // Choosing 全部 sets topicType to 0 and shows the
                                        // all-categories label; any other entry shows its own
                                        // title and uses its position-based id as topic_type.
                                        if (data.getTitle().equals("全部")) {
                                            orderButton.setText("全部分类");
                                        } else {
                                            orderButton.setText(data
                                                    .getTitle());
                                        }
                                        topicType = Integer.parseInt(data
                                                .getId());
                                        loadTopics(false, favoritesOnly,
                                                null);
                                    }
                                }, categories, topicType, true);
                    } else {
                        // When no category is active, the popup opens with entry 0 (全部)
                        // preselected and the method returns; otherwise control falls through to
                        // showAt.
                        if (topicType <= 0) {
                            sortPopup.showAtSelection(orderButton,
                                    0);
                            return;
                        }
                    }

                    sortPopup.showAt(orderButton);

                }

                break;
        }
    }

    public void removeTopic(int topicId, int position) {
        topicAdapter.getItems().remove(topicId);
        // An emptied list needs a full refresh. Otherwise the removed row is animated out and the
        // rows from position onward are rebound, the count being the number of items left at or
        // after that position.
        if (topicAdapter.getItems().isEmpty()) {
            topicAdapter.notifyDataSetChanged();
        } else {
            topicAdapter.notifyItemRemoved(position);
            topicAdapter
                    .notifyItemRangeChanged(position, topicAdapter.getItems().size() - position);
        }
    }

    public void retry(boolean refresh) {
        // Restarts the whole chain, categories first and then topics; this is what the retry
        // button runs.
        loadTopicTypes();
    }

}
