/*
 * Runs a slide-in search screen in one of two modes chosen by an intent extra. In the trends mode
 * it hosts three list fragments, sends each query to the fragment for the current search type and
 * reacts through their callbacks. Otherwise it queries the community case endpoint itself and
 * pages the results into a two-column list with pull-to-refresh and load-more. Until results show,
 * a panel of hot-keyword tags from the server and stored history tags is drawn, and tapping a tag
 * runs the same search as typing. History is read at start, changed in memory by each search or
 * clear, and written back in finish(), which back press and the cancel button reach only after the
 * slide-out animation ends.
 */
package com.mivara.deyijia.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.adapter.CompanyLiveCaseAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AnaswerData;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.data.SearchHistoryData;
import com.mivara.deyijia.data.TopicData;
import com.mivara.deyijia.fragment.AnswerFragment;
import com.mivara.deyijia.fragment.TopicListFragment;
import com.mivara.deyijia.fragment.TrendsListFragment;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.WebPageUtils;
import com.mivara.deyijia.widget.LoadDataView;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.SearchPopWindow;
import com.mivara.deyijia.widget.SwipeRefreshLayoutVertical;
import com.mivara.deyijia.widget.TagListView;
import com.mivara.deyijia.widget.TrendsFilterPopup;

import com.mivara.deyijia.R;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Acts as the listener for its own buttons, the type popup's selection and dismissal, touches on
 * the two placeholder views, the trends filter confirmation and the pull-to-refresh gesture, so
 * each of these arrives at a method of this class.
 */
public class SearchHotActivity extends BaseActivity implements View.OnClickListener, SearchPopWindow.OnStringItemSelectedListener, PopupWindow.OnDismissListener, View.OnTouchListener, TrendsFilterPopup.FilterConfirmListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys: the boolean picks the mode in initViews and the int gives the starting
     * searchType in onCreate, defaulting to false and 0.
     */
    public static final String EXTRA_IS_TRENDS_SEARCH = "is_trends_search";
    public static final String EXTRA_SEARCH_INDEX = "search_index";
    /**
     * Search type values; each is an index into searchHistories and, in the trends mode, chooses
     * which fragment and container handle a query.
     */
    public static final int SEARCH_TYPE_TRENDS = 0;
    public static final int SEARCH_TYPE_TOPIC = 1;
    public static final int SEARCH_TYPE_ANSWER = 2;
    /**
     * Holds two labels, at positions 0 and 1, matching SEARCH_TYPE_TRENDS and SEARCH_TYPE_TOPIC;
     * onItemSelected turns the chosen label back into searchType by its position, so the order
     * here must follow the constants.
     */
    public static final ArrayList<String> SEARCH_TYPE_NAMES = new ArrayList();

    static {
        SEARCH_TYPE_NAMES.add("动态圈");
        SEARCH_TYPE_NAMES.add("话题");
    }

    private View rootView;
    private EditText searchEditText;
    private View clearImageLayout;
    private Button cancelButton;
    private RelativeLayout titleSearchLayout;
    private FrameLayout trendsContainer;
    private FrameLayout topicContainer;
    private FrameLayout answerContainer;
    private View searchContentLayout;
    /**
     * Starts from the intent extra and changes only in onItemSelected; every history read or write
     * uses it as the array index.
     */
    private int searchType = 0;
    /**
     * Set in initViews. The three fragments are created only when true, while swipeRefreshLayout,
     * caseRecyclerView, caseAdapter and loadDataView are created only when false, so code that
     * touches one group must run in the matching mode.
     */
    private boolean isTrendsSearch = false;
    private LoadDataView loadDataView;
    private TextView searchTypeView;
    private TextView historyTagTitle;
    private TextView topTagTitle;
    private Button clearHistoryButton;
    private TrendsListFragment trendsFragment;
    private TopicListFragment topicFragment;
    private AnswerFragment answerFragment;
    private FragmentManager fragmentManager;
    private LinearLayout nullResultLayout;

    private RelativeLayout rightRelativeLayout;

    private SwipeRefreshLayoutVertical swipeRefreshLayout;

    private RecyclerView caseRecyclerView;
    private CompanyLiveCaseAdapter caseAdapter;

    /**
     * True while either slide animation runs; both animate methods return at once while it is set,
     * so a double tap on cancel cannot start a second animation or a second finish().
     */
    private boolean isAnimating;
    /**
     * pageSize is sent as rpp and divides the item count when the next page number is computed;
     * pageNumber is only read, so a new search or a refresh asks for page 1.
     */
    private int pageSize = App.pageSize;
    private int pageNumber = 1;
    /**
     * Query text used by searchRemote; new searches set it first, while load-more and
     * pull-to-refresh reuse the last value.
     */
    private String currentKeyword;

    private int lastVisiblePosition;

    private GridLayoutManager gridLayoutManager;
    private View loadingView;
    /**
     * Indexed by searchType (0 to 2). History is first read in initViews, and the whole array is
     * replaced each time history is reread from storage.
     */
    private SearchHistoryData[] searchHistories;
    @SuppressWarnings("unchecked")
    private ArrayList<String>[] historyLists = new ArrayList[3];
    private TagListView hotTagList;
    private ArrayList<DefData> hotTags = new ArrayList();
    private TagListView historyTagList;
    /**
     * Background thread from reloadHistoryAsync, kept so that a newer reload can interrupt the
     * previous one.
     */
    private Thread loadThread;
    private String[] searchUrls = new String[]{"https://home.example/apiv1/stream/search", "https://home.example/apiv1/topics/search"};
    private SearchPopWindow typePopup;
    private boolean isPopupVisible = false;
    private ScrollView nullScrollView;
    private String TAG_TRENDS_FRAGMENT = "search_trends";
    private String TAG_TOPIC_FRAGMENT = "search_topic";
    private String TAG_ANSWER_FRAGMENT = "search_answer";
    /**
     * -99 means no end-of-list position is recorded. The scroll listener stores the last visible
     * position when the list stops at its final item, and onListTouch resets it to -99 when it
     * starts a load.
     */
    private int pendingLoadPosition = -99;
    /**
     * Y of the last ACTION_DOWN; 0 means no start point, in which case the next ACTION_MOVE
     * supplies it.
     */
    private float touchStartY;
    /**
     * Set when an upward drag ends before the list has recorded its end position; the scroll
     * listener then starts the load as soon as the list stops at the final item.
     */
    private boolean loadMorePending;
    /**
     * onRefresh sends a request only while isRefreshing is false; resetLoading clears both flags
     * when a community search reply or failure arrives.
     */
    private boolean refreshPending;
    private boolean isRefreshing;

    /**
     * The search type must be read before initViews, which sets the hint for that type, and
     * initViews must run before loadHotKeywords, which shows the loadingView that initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.activity_search_hot, null);
        setContentView(rootView);
        searchType = getIntent().getIntExtra(EXTRA_SEARCH_INDEX, 0);
        initViews();
        animateSearchBarIn();
        loadHotKeywords(searchType);
    }

    /**
     * Keeps the clear icon and the cancel button's label in step with the text: empty text shows
     * "取消" and any text shows "搜索". onClick reads that label back to decide between closing the
     * screen and searching.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                clearImageLayout.setVisibility(View.GONE);
                cancelButton.setText("取消");
            } else {
                clearImageLayout.setVisibility(View.VISIBLE);
                cancelButton.setText("搜索");
            }
            // While either placeholder view is on screen, any edit redraws the tag panel; while
            // results are showing, only clearing the field brings the tag panel back.
            if (nullResultLayout.isShown() || nullScrollView.isShown()) {
                showTags(hotTags);
            } else if (TextUtils.isEmpty(s)) {
                showTags(hotTags);
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * Reads the mode extra before anything depends on it, loads history under the mode's storage
     * key, builds the mode's views, then wires the listeners shared by both modes. Later methods
     * assume the fields set here are non-null for their mode.
     */
    private void initViews() {
        searchEditText = (EditText) findViewById(R.id.search_content);

        titleSearchLayout = (RelativeLayout) findViewById(R.id.title_search);
        //搜索动态圈
        trendsContainer = (FrameLayout) findViewById(R.id.search_content_view_trend);
        //搜索话题
        topicContainer = (FrameLayout) findViewById(R.id.search_content_view_topic);
        //搜索问答
        answerContainer = (FrameLayout) findViewById(R.id.search_content_view_answer);

        isTrendsSearch = getIntent().getBooleanExtra(EXTRA_IS_TRENDS_SEARCH, false);
        hotTagList = (TagListView) findViewById(R.id.tags_hot_text);
        historyTagList = (TagListView) findViewById(R.id.tags_history_text);
        loadingView = findViewById(R.id.loadingView);

        //搜索主内容区域
        searchContentLayout = findViewById(R.id.search_content_rl);

        rightRelativeLayout = (RelativeLayout) findViewById(R.id.right_relativelayout);
        //搜索为空
        nullScrollView = (ScrollView) findViewById(R.id.search_null);
        //搜索无结果
        nullResultLayout = (LinearLayout) findViewById(R.id.search_null_result);
        searchTypeView = (TextView) findViewById(R.id.search_type);
        searchEditText.setCompoundDrawables(null, null, null, null);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The storage key chosen here is the same one used by loadHistory, by parseResponse in
        // loadHotKeywords and by finish(), so history written in one mode is never read by the
        // other.
        searchHistories = App.userManager.getSearchHistory(isTrendsSearch ? "tendsKind" : "neighbor");
        // All three fragments go into one transaction, each in its own container with its own tag
        // and back stack entry, and the transaction is committed once; which fragment is seen
        // depends only on container visibility in showResults and showEmptyState.
        if (isTrendsSearch) {
            trendsFragment = TrendsListFragment.newSearchHotInstance(this);
            transaction.add(R.id.search_content_view_trend, trendsFragment, TAG_TRENDS_FRAGMENT);
            transaction.addToBackStack(TAG_TRENDS_FRAGMENT);

            topicFragment = TopicListFragment.newSearchInstance(this);
            transaction.add(R.id.search_content_view_topic, topicFragment, TAG_TOPIC_FRAGMENT);
            transaction.addToBackStack(TAG_TOPIC_FRAGMENT);

            answerFragment = AnswerFragment.newInstanceForSearch(this);
            transaction.add(R.id.search_content_view_answer, answerFragment, TAG_ANSWER_FRAGMENT);
            transaction.addToBackStack(TAG_ANSWER_FRAGMENT);
            transaction.commit();

            searchTypeView.setVisibility(View.GONE);
            // The type label is hidden in this mode, so the hint is chosen once from the type
            // passed in the intent.
            if (searchType == SEARCH_TYPE_TRENDS) {
                searchEditText.setHint("搜索装修圈");
            } else if (searchType == SEARCH_TYPE_TOPIC) {
                searchEditText.setHint("搜索话题");
            } else if (searchType == SEARCH_TYPE_ANSWER) {
                searchEditText.setHint("搜索问答");
            }
        } else {
            //初始化下拉刷新布局
            swipeRefreshLayout = (SwipeRefreshLayoutVertical) rootView.findViewById(R.id.body_layout);
            //初始化小区RecyclerView
            caseRecyclerView = (RecyclerView) rootView.findViewById(R.id.case_recycler_view);


            loadDataView = (LoadDataView) findViewById(R.id.search_load_null);
            //初始化布局管理器
            gridLayoutManager = new GridLayoutManager(this, 2);
            // Two columns per row; findLastVisibleItemPosition on this manager feeds the load-more
            // check in the scroll listener below.
            caseRecyclerView.setLayoutManager(gridLayoutManager);
            caseAdapter = new CompanyLiveCaseAdapter(this, caseRecyclerView);
            caseRecyclerView.setAdapter(caseAdapter);
            searchEditText.setHint("搜索小区名称");
            swipeRefreshLayout.setOnRefreshListener(this);
            // 设置下拉进度的颜色
            swipeRefreshLayout.setColorSchemeResources(R.color.orange1,
                    R.color.orange2, R.color.orange1, R.color.orange2);
            //caseRecyclerView添加监听
            caseRecyclerView.setOnTouchListener((v, event) -> onListTouch(v, event));
            // The inner listener is wrapped by LoadMoreScrollListener, which is given the image
            // loader instance; the inner callbacks below do the end-of-list bookkeeping.
            caseRecyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    hideKeyboard();
                    lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
                    // A load starts only when the list has come to rest with lastVisiblePosition +
                    // 1 equal to caseAdapter.getItemCount() and the adapter still allows more. The position
                    // is stored first so that a later upward drag in onListTouch can start the
                    // load. If that drag already happened (loadMorePending), the load starts here
                    // and the flag is cleared, so one gesture sends only one request.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 == caseAdapter.getItemCount() && caseAdapter.isNotLoading()) {
                        // The stored position lets onListTouch check later that the adapter has
                        // not grown since, because it requires pendingLoadPosition + 1 to equal
                        // the current item count.
                        pendingLoadPosition = lastVisiblePosition;
                        if (loadMorePending) {
                            loadMorePending = false;
                            //加载更多
                            caseAdapter.setLoadState(CompanyLiveCaseAdapter.STATE_LOADING);
                            // A load-more request: searchRemote computes the next page from the
                            // current item count and appends the results.
                            searchRemote(true, false);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            }));


            searchTypeView.setVisibility(View.GONE);
            // Sets up the no-result view for the community search with its two text lines, an
            // image and a button that opens the service booking page.
            loadDataView.setMode(2);
            loadDataView.setTitle1Text(R.string.zan_shi_xiaoqu1);
            loadDataView.setTitle2Text(R.string.zan_shi_xiaoqu2);
            loadDataView.setTopsetImageResource(R.drawable.icon_noresults_bg);
            loadDataView.getButton().setOnClickListener(v -> onServiceBannerClick(v));
        }
        clearImageLayout = findViewById(R.id.layout_image_btn);

        cancelButton = (Button) findViewById(R.id.search_cancel_btn);
        cancelButton.setVisibility(View.VISIBLE);

        historyTagTitle = (TextView) findViewById(R.id.history_tag_tv);
        topTagTitle = (TextView) findViewById(R.id.top_tag_tv);
        clearHistoryButton = (Button) findViewById(R.id.clear_history_btn);
        clearHistoryButton.setOnClickListener(this);

        // Both placeholder views route touches to onTouch, which only hides the keyboard, so
        // touching the tag panel or the empty view dismisses the input.
        nullScrollView.setOnTouchListener(this);
        nullResultLayout.setOnTouchListener(this);

        ViewUtils.setSecondaryTypeface(new TextView[]{searchTypeView, searchEditText, cancelButton, clearHistoryButton, topTagTitle, historyTagTitle});

        searchTypeView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearImageLayout.setOnClickListener(this);
        // The watcher and the editor action are attached after all views exist, since
        // afterTextChanged touches nullResultLayout and nullScrollView and the editor action may
        // call searchRemote.
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        searchEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

    }

    /**
     * History tags, checked hot tags and unchecked hot tags behave the same: the tapped name is
     * searched through searchKeyword and the isAdded flag is ignored.
     */
    private void onHistoryTagClick(View view, String name, boolean isAdded) {
        searchKeyword(name);
    }

    private void onCheckedTagClick(View v, String name, boolean isAdded) {
        searchKeyword(name);
    }

    private void onUncheckedTagClick(View v, String name, boolean isAdded) {
        searchKeyword(name);
    }

    /**
     * Runs on the thread started by reloadHistoryAsync. It replaces the whole searchHistories
     * array with a fresh read for the current mode, then posts what 0 to the handler so the redraw
     * happens on the handler's thread.
     */
    private void loadHistory(Handler h) {
        if (isTrendsSearch) {
            searchHistories = App.userManager.getSearchHistory("tendsKind");
        } else {
            searchHistories = App.userManager.getSearchHistory("neighbor");
        }
        h.sendEmptyMessage(0);
    }

    /**
     * Handler callback after a background history reload: it redraws the hot and history tags and
     * hides the loading view; returning true marks the message as handled.
     */
    private boolean onHistoryLoaded(Message msg) {
        showTags(hotTags);
        loadingView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Switches the screen to the tag panel. All result containers and the swipe layout are hidden,
     * and the history tags for the current type and the given hot tags are redrawn from scratch. A
     * null or empty tag list hides the hot tag list and its title instead.
     */
    private void showTags(ArrayList<DefData> tags) {
        trendsContainer.setVisibility(View.GONE);
        topicContainer.setVisibility(View.GONE);
        answerContainer.setVisibility(View.GONE);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.GONE);
        }
        // searchHistories must already be loaded and searchType must lie within its length; a null
        // entry for the type is drawn as no history.
        SearchHistoryData searchHistoryData = searchHistories[searchType];
        LinkedList historyDataList = null;
        if (searchHistoryData != null) {
            historyDataList = searchHistories[searchType].getDatas();
        }
        // The history entries are copied into a new ArrayList before they go to the tag list, and
        // an empty copy takes the same branch as no history at all.
        ArrayList historyDatas = historyDataList != null ? new ArrayList(historyDataList) : null;
        if (historyDatas != null && historyDatas.size() > 0) {
            // Old tag views are removed first because showTags runs on every return to the panel;
            // without this, tags would pile up on each redraw.
            historyTagList.removeAllViews();
            historyTagList.setVisibility(View.VISIBLE);
            historyTagTitle.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.VISIBLE);
            historyTagList.addTagsFromList(historyDatas,
                    false, -1,
                    (view, name, isAdded) -> onHistoryTagClick(view, name, isAdded), R.layout.item_tag_account, true);
        } else {
            historyTagTitle.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.GONE);
            historyTagList.setVisibility(View.GONE);
        }
        if (tags != null && tags.size() > 0) {
            hotTagList.setVisibility(View.VISIBLE);
            hotTagList.removeAllViews();
            for (int i = 0; i < tags.size(); i++) {
                DefData dt = tags.get(i);
                // A tag whose ischecked value is "1" is drawn in the checked state and any other
                // value draws it unchecked; both use the same layout and the same search
                // behaviour.
                if (dt.getIschecked().equals("1")) {
                    hotTagList.addTagInternal(dt.getName(),
                            true, false,
                            (view, name, isAdded) -> onCheckedTagClick(view, name, isAdded),
                            R.layout.item_tag_search,
                            -1,
                            -1, true);
                } else {
                    hotTagList.addTagInternal(dt.getName(),
                            false, false,
                            (view, name, isAdded) -> onUncheckedTagClick(view, name, isAdded),
                            R.layout.item_tag_search,
                            -1,
                            -1, true);
                }
            }
        } else {
            hotTagList.setVisibility(View.GONE);
            topTagTitle.setVisibility(View.GONE);
        }
        // Ends with nullScrollView shown and the no-result layout hidden; showEmptyState sets the
        // pair the other way round.
        nullResultLayout.setVisibility(View.GONE);
        nullScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears only the current type's history, in memory, and redraws; the change reaches storage
     * only when finish() saves the array.
     */
    public void clearHistory() {
        searchHistories[searchType].clearDatas();
        showTags(hotTags);
    }

    /**
     * Chooses the hot-keyword endpoint by mode and, in the trends mode, by type; the community
     * mode uses one endpoint whatever the index. Each call sends roleid 1 and, when a user is
     * logged in, the uid.
     */
    private void loadHotKeywords(int searchTypeIndex) {
        String url = null;
        RequestParams params = new RequestParams();
        if (isTrendsSearch) {
            if (searchTypeIndex == SEARCH_TYPE_TRENDS) {
                // Only the trends type shows the loading view here. onResult() hides it, and the failure
                // path hides it through onHistoryLoaded.
                loadingView.setVisibility(View.VISIBLE);
                url = "https://home.example/apiv1/stream/get-hot-keywords-v2";
            } else if (searchTypeIndex == SEARCH_TYPE_TOPIC) {
                url = "https://home.example/apiv1/topics/get-hot-keywords-v2";
            } else if (searchTypeIndex == SEARCH_TYPE_ANSWER) {
                url = "https://home.example/apiv1/ask-and-answer/get-hotkeywords";
            }
        } else {
            url = "https://home.example/apiv1/community-livecase/get-hot-keywords";
        }
        params.addBodyParameter("roleid", String.valueOf(1));
        if (App.userManager.isLoggedIn()) {
            String uid = App.userManager.getUid();
            params.addBodyParameter("uid", uid);
        }
        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onResult(Object result) {
                        // A failed parse hands over null, which keeps the previous hotTags; the
                        // panel is still redrawn and the loading view hidden, so onResult always
                        // clears the spinner.
                        if (result != null) {
                            DefData defData = (DefData) result;
                            hotTags = defData.getData();

                        }
                        showTags(hotTags);
                        loadingView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(HttpException e, String ex) {
                        // The history reread starts before the error is reported; its handler then
                        // redraws the tag panel with the old hotTags and hides the loading view.
                        reloadHistoryAsync();
                        // A null message, an unknown host or a timeout count as no connection and
                        // get the connection toast. Any other failure body is parsed as ErrorData
                        // and its message is only printed; a toast appears only when that parse
                        // throws.
                        if (ex == null || ex.contains("java.net.UnknownHostException") || ex.contains("timed out")) {
                            new MessageToast(SearchHotActivity.this, getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        } else {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = gson.fromJson(e.getResult(),
                                        type);
                                System.out
                                        .println("SearchHotActivity,getHotText=" + errorData.error.getMessage());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                new MessageToast(SearchHotActivity.this, getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }

                    }

                    @Override
                    public Object parseResponse(ResponseInfo<String> ss) {
                        // Parsing and the history reread share one try block, so a parse exception
                        // also skips the reread, and null is returned.
                        Type type = new TypeToken<DefData>() {
                        }.getType();
                        DefData defData = null;
                        try {
                            defData = DataUtil.fromJson(
                                    ss.result, type);
                            // Search history is reread from storage together with the parse, so
                            // the tags drawn in onResult() include the stored history.
                            if (isTrendsSearch) {
                                searchHistories = App.userManager.getSearchHistory("tendsKind");
                            } else {
                                searchHistories = App.userManager.getSearchHistory("neighbor");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return defData;
                    }

                });
    }

    /**
     * Interrupts any earlier reload thread, then starts a new one. The handler is built here on
     * the calling thread's looper, so onHistoryLoaded runs on the calling thread rather than on
     * the worker.
     */
    private void reloadHistoryAsync() {
        if (loadThread != null) {
            loadThread.interrupt();
        }
        Handler handler = new Handler(this::onHistoryLoaded);
        loadThread = new Thread(() -> loadHistory(handler));
        loadThread.start();
    }

    /**
     * Handles every editor action the same way: it hides the keyboard if the input method is
     * active, sends the field's text to the fragment for the current type or to searchRemote, adds
     * the text to history and returns true to consume the action. Empty text is searched like any
     * other.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
        if (isTrendsSearch) {
            if (searchType == SEARCH_TYPE_TRENDS) {
                trendsFragment.searchTrends(searchEditText.getText().toString(), trendsCallback);
            } else if (searchType == SEARCH_TYPE_TOPIC) {
                topicFragment.searchTopics(searchEditText.getText().toString(), topicCallback);
            } else {
                answerFragment.searchAnswers(searchEditText.getText().toString(), answerCallback);
            }
        } else {
            currentKeyword = searchEditText.getText().toString();
            searchRemote(false, true);
        }
        // In the community mode searchRemote has already added currentKeyword to history, so the
        // same text reaches addData twice; how repeats are kept is left to SearchHistoryData.
        searchHistories[searchType].addData(searchEditText.getText().toString());
        return true;
    }


    /**
     * Opened by the button of the no-result view in the community mode.
     */
    private void onServiceBannerClick(View v) {
        WebPageUtils.openWebPage(this,
                "https://home.example/tool/zxzt",
                "四大装修服务极速预约", true);
    }

    /**
     * Detects an upward drag on the list to trigger load-more. For example, down at y 800 and up
     * at y 760 gives a diff of 40, above the 10 pixel threshold, so it counts as a pull for more;
     * a diff of 10 or less is ignored. It returns false in every case so the RecyclerView still
     * scrolls.
     */
    private boolean onListTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float diff = touchStartY - event.getY();
                if (diff > 10.0F) {
                    //上滑拉取
                    if (pendingLoadPosition == -99) {
                        // The list has not yet stopped at its end, so the request is deferred; the
                        // scroll listener starts it once it records the end position.
                        loadMorePending = true;
                        return false;
                    }

                    // The load starts only when no load is running and the item count still equals
                    // the recorded position plus one. All three markers are reset first, so the
                    // same gesture cannot request twice.
                    if (caseAdapter.isNotLoading() && pendingLoadPosition + 1 == caseAdapter.getItemCount()) {
                        pendingLoadPosition = -99;
                        loadMorePending = false;
                        touchStartY = 0;
                        //加载更多
                        caseAdapter.setLoadState(CompanyLiveCaseAdapter.STATE_LOADING);
                        searchRemote(true, false);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A zero start means ACTION_DOWN was not seen or a load just reset it, so the
                // first move supplies a start point.
                if (touchStartY == 0) {
                    touchStartY = event.getY();
                }
                break;
            default:
                break;
        }

        return false;
    }


    /**
     * Sends one page request to the case search and fills caseAdapter from the reply. With
     * isLoadMore the next page is computed from the items held and appended; otherwise page
     * pageNumber is requested and the list is replaced.
     */
    private void searchRemote(boolean isLoadMore, boolean isNewKeyword) {
        String url;
        RequestParams params = new RequestParams();

        // Every call, including load-more and refresh, adds currentKeyword to the current type's
        // history.
        searchHistories[searchType].addData(currentKeyword);

        params.addBodyParameter("q", currentKeyword);
        params.addBodyParameter("roleid", String.valueOf(1));
        // The load-more page is the number of pages already held, rounded up, plus one. With
        // pageSize 10, 25 items give ceil(2.5) + 1 = 4 and 20 items give 2 + 1 = 3. The value is a
        // double passed through String.valueOf, so it is sent with a decimal part, such as "4.0".
        // With no items, page 1 is requested.
        if (isLoadMore) {
            if (caseAdapter != null && caseAdapter.getItems().size() > 0) {
                //分页向上取整
                params.addBodyParameter("page", String.valueOf(Math.ceil((float) caseAdapter.getItems().size() / pageSize) + 1.0));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", "" + pageNumber);
        }
        params.addBodyParameter("rpp", "" + pageSize);

        if (App.userManager.isLoggedIn()) {
            String uid = App.userManager.getUid();
            params.addBodyParameter("uid", uid);
        }
        //点击搜索才清空
        if (isNewKeyword) {
            // Only a typed or tapped search empties the list here, before the reply; load-more and
            // refresh leave it alone until onResult.
            caseAdapter.getItems().clear();
        }
        if (isTrendsSearch) {
            url = "https://home.example/apiv1/livecase/search";
        } else {
            url = "https://home.example/apiv1/community-livecase/search";
        }

        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {


                    @Override
                    public Object parseResponse(ResponseInfo<String> ss) {
                        // Parses the raw body. Each case gets a long title made of its title and
                        // address joined by "-", so "A" and "B" give "A-B"; it gets just the title
                        // when the address is empty. A parse exception is printed and null is
                        // returned.
                        MerchatDetailData.CompanyLiveCase merchant = null;
                        Type type = new TypeToken<MerchatDetailData.CompanyLiveCase>() {
                        }.getType();
                        try {
                            merchant = DataUtil.fromJson(ss.result, type);
                            if (merchant != null && merchant.getData() != null && merchant.getData().size() > 0) {
                                for (int i = 0; i < merchant.getData().size(); i++) {
                                    MerchatDetailData.CompanyLiveCase companyLiveCase = merchant.getData().get(i);

                                    String subTitle = companyLiveCase.getAddress();
                                    if (!TextUtils.isEmpty(subTitle)) {
                                        companyLiveCase.setLongTitle(new StringBuffer().append(companyLiveCase.getTitle()).append("-").append(subTitle).toString());
                                    } else {
                                        companyLiveCase.setLongTitle(companyLiveCase.getTitle());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return merchant;
                    }


                    // Any failure ends the spinner and the refresh state, returns the screen to
                    // the tag panel and sets the adapter back to its normal load state before the
                    // error toast. Unlike loadHotKeywords, a parsable server error shows its own
                    // message as a long toast.
                    @Override
                    public void onFailure(HttpException response, String ex) {
                        resetLoading();
                        showTags(hotTags);
                        caseAdapter.setLoadState(CompanyLiveCaseAdapter.STATE_NORMAL);
                        if (ex == null || ex.contains("java.net.UnknownHostException") || ex.contains("timed out")) {
                            new MessageToast(SearchHotActivity.this, getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                        } else {
                            Gson gson = new Gson();
                            Type json = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                ErrorData errorData = gson.fromJson(response.getResult(),
                                        json);
                                new MessageToast(SearchHotActivity.this, errorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                new MessageToast(SearchHotActivity.this, getResources().getString(R.string.failed_service_json_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onResult(Object result) {
                        resetLoading();
                        if (result != null) {
                            MerchatDetailData.CompanyLiveCase merchant = (MerchatDetailData.CompanyLiveCase) result;
                            if (merchant.getTotal_nums() > 0) {
                                ArrayList<MerchatDetailData.CompanyLiveCase> merchantDetailDatas = merchant.getData();

                                if (merchantDetailDatas != null && merchantDetailDatas.size() > 0) {
                                    if (isLoadMore) {
                                        caseAdapter.addItems(merchantDetailDatas);
                                    } else {
                                        caseAdapter.getItems().clear();
                                        caseAdapter.addItems(merchantDetailDatas);
                                    }
                                } else {
                                    if (isLoadMore) {
                                        new MessageToast(SearchHotActivity.this, getResources().getString(R.string.load_all),
                                                Toast.LENGTH_SHORT);
                                        //加载全部
                                        caseAdapter.setLoadState(CompanyLiveCaseAdapter.STATE_NO_MORE);
                                        return;
                                    } else {
                                        //没有搜索到小区
                                        caseAdapter.clearItems();
                                    }
                                }
                            }
                        }
                        // The view follows the adapter's size after the update: no items shows the
                        // no-result layout, any items shows the list, and the load state returns
                        // to normal in both cases.
                        if (caseAdapter.getItems().size() == 0) {
                            showEmptyState();
                        } else {
                            showResults();
                        }
                        caseAdapter.setLoadState(CompanyLiveCaseAdapter.STATE_NORMAL);
                    }

                });
    }


    /**
     * Shared reset for the end of a community request and for the clear icon. It hides the
     * spinner, clears both refresh flags and stops the pull indicator when the swipe layout
     * exists, which is only in the community mode.
     */
    private void resetLoading() {
        loadingView.setVisibility(View.GONE);
        isRefreshing = false;
        refreshPending = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hides both placeholder views and shows the trends, topic or answer container for the current
     * type, or the swipe layout in the community mode.
     */
    private void showResults() {
        nullResultLayout.setVisibility(View.GONE);
        nullScrollView.setVisibility(View.GONE);
        if (isTrendsSearch) {
            if (searchType == SEARCH_TYPE_TRENDS) {
                trendsContainer.setVisibility(View.VISIBLE);
            } else if (searchType == SEARCH_TYPE_TOPIC) {
                topicContainer.setVisibility(View.VISIBLE);
            } else {
                answerContainer.setVisibility(View.VISIBLE);
            }
        } else {

            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the no-result layout and hides nullScrollView. In the trends mode the trends type
     * hides its container, while the topic and answer types set theirs visible; the community mode
     * hides the swipe layout.
     */
    private void showEmptyState() {
        if (isTrendsSearch) {
            if (searchType == SEARCH_TYPE_TRENDS) {
                trendsContainer.setVisibility(View.GONE);
            } else if (searchType == SEARCH_TYPE_TOPIC) {
                topicContainer.setVisibility(View.VISIBLE);
            } else {
                answerContainer.setVisibility(View.VISIBLE);
            }
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
        }
        nullResultLayout.setVisibility(View.VISIBLE);
        nullScrollView.setVisibility(View.GONE);
    }


    /**
     * Slides the search content into place from above over 500 ms, only if it is not already shown
     * and no animation is running. The start offset is the title bar height minus the screen
     * height: a screen height of 1920 and a title bar of 144 start the panel at -1776. On end it
     * marks the layout visible and calls showHomeMain on HomeActivity.
     */
    private void animateSearchBarIn() {
        if (isAnimating) {
            return;
        }
        if (!searchContentLayout.isShown()) {
            isAnimating = true;
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY",
                    -App.screenHeight + getResources().getDimensionPixelSize(R.dimen.title_bar_height), 0);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                    searchContentLayout, holder);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                    searchContentLayout.setVisibility(View.VISIBLE);
                    HomeActivity.getInstance().showHomeMain();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.setDuration(500).start();
        }
    }

    /**
     * The reverse slide, from 0 to the same offset, also over 500 ms. It begins by hiding the
     * keyboard and the home main view, and on end hides the layout and calls finish(). Back press
     * and cancel therefore close the screen only when the animation ends, and a request made while
     * an animation runs is dropped.
     */
    private void animateSearchBarOut() {
        if (isAnimating) {
            return;
        }
        if (searchContentLayout.isShown()) {
            isAnimating = true;
            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", 0,
                    -App.screenHeight + getResources().getDimensionPixelSize(R.dimen.title_bar_height));
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                    searchContentLayout, holder);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideKeyboard();
                    HomeActivity.getInstance().hideHomeMain();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    searchContentLayout.setVisibility(View.GONE);
                    isAnimating = false;
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.setDuration(500).start();
        }
    }

    //刷新数据：点击搜索
    public void searchKeyword(String keyword) {
        // Entry point for tag taps. Setting the text fires the watcher, which switches the button
        // to "搜索". The keyword is added to history and sent to the fragment for the current type
        // or, in the community mode, to searchRemote as a new keyword.
        hideKeyboard();
        searchEditText.setText(keyword);
        searchHistories[searchType].addData(keyword);
        if (isTrendsSearch) {
            if (searchType == SEARCH_TYPE_TRENDS) {
                trendsFragment.searchTrends(keyword, trendsCallback);
            } else if (searchType == SEARCH_TYPE_TOPIC) {
                // The topic branch reads the field, which holds the keyword just set, so it
                // searches the same text as the other branches.
                topicFragment.searchTopics(searchEditText.getText().toString(), topicCallback);
            } else {
                answerFragment.searchAnswers(keyword, answerCallback);
            }
        } else {
            currentKeyword = keyword;
            searchRemote(false, true);
        }
    }

    private void showContentView() {
        if (!swipeRefreshLayout.isShown()) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);

        }
        if (nullScrollView.isShown()) {
            nullScrollView.setVisibility(View.GONE);
        }
        if (nullResultLayout.isShown()) {
            nullResultLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Saves the in-memory history under the mode's key before the activity closes; in the shown
     * code this is the only place history is written. The trends mode also returns RESULT_OK. The
     * transition override follows super.finish() so the fade-out applies to this closing.
     */
    @Override
    public void finish() {
        if (HomeActivity.getInstance().isHomeMainShown()) {
            HomeActivity.getInstance().hideHomeMain();
        }
        if (isTrendsSearch) {
            App.userManager.saveSearchHistory(searchHistories, "tendsKind");
            setResult(RESULT_OK);
        } else {
            App.userManager.saveSearchHistory(searchHistories, "neighbor");
        }

        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.quickly_fade_out);

    }

    /**
     * Callback given to the trends fragment for each search. It shows the spinner on start and
     * hides it on success, cancel or failure. It shows results or the no-result layout depending
     * on whether the returned list is non-empty, and a failure returns to the tag panel.
     */
    private TrendsListFragment.TrendsCallback trendsCallback = new TrendsListFragment.TrendsCallback() {

        @Override
        public void onSuccess(Object result) {
            loadingView.setVisibility(View.GONE);
            ArrayList datas = (ArrayList) result;
            if (datas != null && datas.size() != 0) {
                showResults();
            } else {
                showEmptyState();
            }
        }

        @Override
        public void onCancelled() {
            loadingView.setVisibility(View.GONE);

        }

        @Override
        public void onStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(ResponseInfo<String> body) {

        }

        @Override
        public void onFailure(HttpException e, String ex) {
            showTags(hotTags);
            loadingView.setVisibility(View.GONE);
        }
    };
    /**
     * Follows the same pattern for topic searches; the result may arrive as a TopicData wrapper or
     * as a bare list, and both are reduced to a list before the empty check.
     */
    private TopicListFragment.TopicCallback topicCallback = new TopicListFragment.TopicCallback() {

        @Override
        public void onResult(Object result) {
            loadingView.setVisibility(View.GONE);
            ArrayList datas;
            if (result instanceof TopicData) {
                datas = ((TopicData) result).getData();
            } else {
                datas = (ArrayList) result;
            }
            if (datas != null && datas.size() != 0) {
                showResults();
            } else {
                showEmptyState();
            }
        }

        @Override
        public void onCancel() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(ResponseInfo<String> body) {

        }

        @Override
        public void onError(HttpException e, String ex) {
            showTags(hotTags);

            loadingView.setVisibility(View.GONE);
        }
    };


    /**
     * Follows the same pattern for answer searches; an AnaswerData result is unwrapped through its
     * data field, anything else is cast to a list, and onFinish hides the spinner.
     */
    private AnswerFragment.RequestCallback answerCallback = new AnswerFragment.RequestCallback() {
        @Override
        public void onFinish() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
            loadingView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onFailure(HttpException e, String ex) {
            showTags(hotTags);

            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess2(Object result) {
            loadingView.setVisibility(View.GONE);
            ArrayList datas;
            if (result instanceof AnaswerData) {
                AnaswerData anaswerData = (AnaswerData) result;
                datas = (ArrayList) anaswerData.data;
            } else {
                datas = (ArrayList) result;
            }
            if (datas != null && datas.size() != 0) {
                showResults();
            } else {
                showEmptyState();
            }

        }

        @Override
        public void onParsed(ResponseInfo<String> body) {

        }
    };

    /**
     * Dispatches by view id for the clear icon, the search or cancel button, the type label and
     * the clear-history button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_image_btn:
                // Clearing the text fires the watcher, which hides the icon, sets the cancel label
                // and redraws the tags. Pending requests tied to this activity are cancelled, and
                // in the community mode the loading state is reset too.
                searchEditText.setText("");
                BaseApplication.httpUtils.cancelRequests(this);
                if (!isTrendsSearch) {
                    resetLoading();
                }
                break;
            case R.id.search_cancel_btn:
                String query = searchEditText.getText().toString();
                String searchText = cancelButton.getText().toString();
                // The label set by the watcher decides the action: with "搜索" the field's text is
                // searched for the current type, and with "取消" the screen slides out and closes.
                if ("搜索".equals(searchText)) {
                    hideKeyboard();
                    nullResultLayout.setVisibility(View.GONE);
                    nullScrollView.setVisibility(View.GONE);
                    if (isTrendsSearch) {
                        if (searchType == SEARCH_TYPE_TRENDS) {
                            trendsFragment.searchTrends(query, trendsCallback);
                        } else if (searchType == SEARCH_TYPE_TOPIC) {
                            topicFragment.searchTopics(query, topicCallback);
                        } else {
                            answerFragment.searchAnswers(query, answerCallback);
                        }
                    } else {
                        currentKeyword = query;
                        searchRemote(false, true);
                    }
                    // As in onEditorAction, the community mode has already added the same query
                    // inside searchRemote, so history receives it twice on this path.
                    searchHistories[searchType].addData(query);
                } else { //取消
                    animateSearchBarOut();
                }
                break;
            case R.id.search_type:
                // The popup is built on first use and then reused; this activity is passed as both
                // the selection and the dismiss listener, and onDismiss clears the selected state
                // set below.
                if (typePopup == null) {
                    typePopup = new SearchPopWindow(this, searchTypeView, SEARCH_TYPE_NAMES, this, this);
                }
                typePopup.showBelow(searchTypeView);

                searchTypeView.setSelected(true);
                break;
            case R.id.clear_history_btn:
                clearHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Back runs the same slide-out as the cancel label, so the screen closes through finish() when
     * the animation ends.
     */
    @Override
    public void onBackPressed() {
        animateSearchBarOut();
    }

    @Override
    public void onDismiss() {
        searchTypeView.setSelected(false);
    }

    /**
     * Looks up the chosen label in SEARCH_TYPE_NAMES and uses its position as the new searchType.
     * Choosing the current type again changes only the label, while a different type redraws the
     * tag panel with that type's history.
     */
    @Override
    public void onItemSelected(String text) {
        searchTypeView.setText(text);
        int index = SEARCH_TYPE_NAMES.indexOf(text);
        if (searchType != index) {
            searchType = index;
            showTags(hotTags);
        }
    }

    /**
     * Dismisses an open type popup whenever the activity pauses and resets isPopupVisible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
        isPopupVisible = false;
    }

    /**
     * Hides the keyboard on any touch of the placeholder views and returns false, so the touch
     * still reaches the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    /**
     * Passes the filter choice to the trends fragment with its own callback, which differs from
     * trendsCallback only in treating a null result as empty.
     */
    @Override
    public void onConfirm(int filterLevel1, int filterLevel2, boolean sortSeq, int priceLevel) {
        trendsFragment.applyFilters(filterLevel1, filterLevel2, sortSeq, priceLevel, new TrendsListFragment.TrendsCallback() {
            @Override
            public void onSuccess(Object result) {
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    ArrayList trendsCircleDatas = (ArrayList) result;
                    if (trendsCircleDatas.size() != 0) {
                        showResults();
                    } else {
                        showEmptyState();
                    }

                } else {
                    showEmptyState();
                }
            }

            @Override
            public void onCancelled() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(ResponseInfo<String> body) {

            }

            @Override
            public void onFailure(HttpException e, String ex) {
                showTags(hotTags);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A pull starts a refresh of the current keyword only while no refresh is running:
     * searchRemote without load-more requests page pageNumber and replaces the list. Otherwise the
     * indicator is stopped at once.
     */
    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            refreshPending = true;
            //刷新数据：下拉刷新
            searchRemote(false, false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
