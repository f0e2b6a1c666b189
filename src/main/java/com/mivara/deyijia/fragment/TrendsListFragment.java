/*
 * Shows a paged list of trend cards loaded by POST, for one of several hosts: the home screen, tag
 * detail, a user's or topic's trends, a single trend, an answer page or search. A static factory
 * sets the host activity before the fragment is attached. That reference then decides the header
 * layout, the request URL and parameters, and the steps taken after a load. onCreate inflates and
 * binds the views, and initFilters starts the first load. requestTrends builds the parameters from
 * the filter fields. Its parseResponse turns the reply into card items and updates trendList, and
 * onResult pushes those items into the adapter and ends the load. Filter popups, search and the
 * home dropdown change the filter fields and then call requestTrends again. Comments are inserted
 * as a pending row while DeyiUtils.sendComment runs.
 */
package com.mivara.deyijia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AnswerHomeActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.IssueTopicActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.activity.SearchBuyActivity;
import com.mivara.deyijia.activity.SearchHotActivity;
import com.mivara.deyijia.activity.SingleTrendActivity;
import com.mivara.deyijia.activity.TagDetailActivity;
import com.mivara.deyijia.adapter.TrendsAdapter;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.data.TagData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.data.TrendsHotpoint;
import com.mivara.deyijia.data.out.DataIssue;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CheckBoxPopWindow;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeRelativeLayout;
import com.mivara.deyijia.widget.SwipeRefreshLayoutEx;
import com.mivara.deyijia.widget.TrendsPopWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 动态列表.
 * 集各种卡片于一体.
 */
public class TrendsListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CheckBoxPopWindow.OnItemSelectedListener, PopupWindow.OnDismissListener {
    /**
     * Card index passed to showCommentInput as its position argument, kept alongside
     * replyPosition, which holds the adapter position.
     */
    public int selectedPosition;
    /**
     * Blocks a second send while one is in flight: the send button sets it and resetReplyState
     * clears it from the comment callbacks.
     */
    boolean commentSending = false;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private TrendsAdapter adapter;
    private SwipeRefreshLayoutEx swipeRefreshLayout;
    private View errorView;
    private LinearLayout searchLayout;
    private RelativeLayout topSelectorLayout;
    private LinearLayout commentLayout;
    private EditText commentEdit;
    private View editContentView;
    private Button refreshButton;
    private TrendsPopWindow decoratePopup;
    private CheckBoxPopWindow houseTypePopup;// 角色选择PopupWindow
    private CheckBoxPopWindow stylePopup;// 进度选择PopupWindow
    private CheckBoxPopWindow spacePopup;// 标签选择PopupWindow
    private View homeTopView;
    private TextView houseTypeText;// 按角色
    private TextView styleText;// 按进度
    private TextView spaceText;// 按标签
    /**
     * Sent as the rpp parameter on every list request.
     */
    private int pageSize = App.pageSize;// 页尺寸
    /**
     * Page sent with each request. A refresh resets it to 1, and a paging request raises it before
     * sending.
     */
    private int pageNumber = 1;// 页号(从1开始)
    /**
     * Set by a finger-up near the end of the list and consumed when scrolling goes idle, so the
     * next page is requested only after the fling settles.
     */
    private boolean pendingLoadMore;
    /**
     * refreshing and loadingMore together form isLoading(). They also stop a pull-to-refresh and a
     * load-more from running over each other.
     */
    private boolean refreshing;
    private boolean loadingMore;
    private TextView decorateText;
    private View decorateDivider;
    private ImageView addView;
    private ImageView faceView;
    private ResizeRelativeLayout topLayout;
    private LayoutInflater inflater;
    private View rootView;
    private TextView editHintText;
    private Button sendButton;
    private int descriptionLines;
    private ImageButton leftButton;
    private ImageButton rightButton;
    /**
     * Receives keyboard resize events from onKeyboardResize so that layout changes run through the
     * main thread's message queue.
     */
    private ResizeHandler messageHandler = new ResizeHandler();
    /**
     * Starts at -99 so the last-item check in onRecyclerTouch cannot match until a scroll state
     * change has recorded a real position.
     */
    private int lastVisibleItem = -99;
    /**
     * Built card items kept in parallel with the adapter's items: paging merges into it, a refresh
     * replaces it, and comment sends patch it at the same indexes.
     */
    private ArrayList<TrendData> trendList;
    /**
     * Type used by loadCachedTrends to read the cached list object.
     */
    private Type listType = new TypeToken<TrendData>() {
    }.getType();
    /**
     * Which filter popup is open: 0 role, 1 progress, 2 tag. The initial 4 matches none, so
     * onDismiss and onItemSelected skip the per-popup work until a tab is tapped.
     */
    private int filterType = 4;
    /**
     * initFilters gives these role titles the ids 0, 2, 3, 4 and 5 in this order, skipping 1.
     */
    private String[] roleNames = new String[]{"全部", "设计师", "施工方", "用户", "业主"};
    private String[] designStages = new String[]{"全部", "设计定金", "初步设计", "设计终稿", "定稿"};
    private String[] constructionStages = new String[]{"全部", "施工定金", "水电工程", "泥工木工", "油漆安装", "毕业照"};
    /**
     * fillFilterData uses each title's index as its id, and onItemSelected maps indexes 6 to 9
     * back to design ids 1 to 4 by subtracting 5.
     */
    private String[] allStages = new String[]{"全部", "施工定金", "水电工程", "泥工木工", "油漆安装", "毕业照", "设计定金", "初步设计", "设计终稿", "定稿"};// 全部:0,施工:1-5,设计:6-9
    private SharePopupWindow shareHelper;
    private ArrayList<DefData> houseTypeList;// 角色列表
    private ArrayList<DefData> styleList;// 进度列表
    private ArrayList<DefData> spaceList;// 标签列表
    private int houseTypeIndex = 0;// 角色选中项
    private int styleIndex = 0;// 进度选中项
    private int spaceIndex = 0;// 标签选中项
    /**
     * Filter ids chosen in the popups, passed to filterTrends. "0" means no filter, except that
     * the tag list's first entry carries an empty id.
     */
    private String houseTypeId = "0";// 角色(类型)编号
    private String styleId = "0";// 进度(风格)编号
    private String spaceId = "0";// 标签(空间)编号
    /**
     * Passed to filterTrends as isHousing: true sends the progress id as design_order_progress_id,
     * and false sends it as deploy_order_progress_id.
     */
    private boolean stageFlag = false;
    /**
     * Remembered so the same progress can be found again when a role change rebuilds styleList
     * with a different stage set.
     */
    private String selectedStyleTitle = "全部";
    /**
     * Distance from the reply card's top to the list's visible bottom, measured in
     * showCommentInput and subtracted in onKeyboardResize so the card scrolls above the keyboard.
     */
    private int inputOffset = 0;
    private TagDetailActivity tagDetailActivity;
    /**
     * Adapter position of the card being replied to, or -1 when there is none. ResizeHandler
     * scrolls only while it is above 0.
     */
    private int replyPosition = -1;
    private TrendData replyTarget;// 需要评论的数据
    private String replyToUid;
    private String replyToUsername;
    private String replyToRoleId;
    private String replyUnionId;
    /**
     * Request filters: requestTrends sends each one only when it is non-empty, so both null and ""
     * mean no filter.
     */
    private String searchContent;
    private String actionFilter;
    private String designProgressId;
    private String deployProgressId;
    private String tagFilter;
    private SingleTrendActivity singleTrendActivity;
    /**
     * Set from a SingleTrendActivity host. A non-empty value switches the request to the read
     * endpoint with this id.
     */
    private String streamId;
    private String answerId;// 问答页的答题id
    private AnswerHomeActivity answerHomeActivity;// 动态回答页
    private boolean markReadFailed;
    private View tagHeaderView;
    private View tagHeaderDecor;
    private ImageView tagCoverImage;
    private TextView tagDescription;
    private TextView unfoldButton;
    private TextView commentNumText;
    private TextView viewNumText;
    private String notifyId;// 单条动态详情对应的消息id
    /**
     * Titles for the home dropdown. onFilterSelected matches the chosen title against them by
     * index, so their order sets the meaning of each choice.
     */
    private List<String> filterTitles = new ArrayList<String>();
    /**
     * 0 sends no extra flag. Any other value makes requestTrends add filterKey=true on the home
     * screen.
     */
    private int filterIndex = 0;
    private MyTrendsActivity myTrendsActivity;
    private SearchBuyActivity searchBuyActivity;
    private String pageTitle;
    private SearchHotActivity searchHotActivity;
    /**
     * True only for the search-hot factory. requestTrends then sends just the query and the common
     * parameters to the search endpoint.
     */
    private boolean searchMode;

    /**
     * Each factory attaches an empty Bundle and stores its host through a setter. Hosts must be
     * set before onCreate, because initFilters and loadInitialData read them there.
     */
    public static TrendsListFragment newAnswerInstance(AnswerHomeActivity activity) {
        Bundle args = new Bundle();
        TrendsListFragment fragment = new TrendsListFragment();
        fragment.setArguments(args);
        fragment.setAnswerHomeActivity(activity);
        return fragment;
    }

    public static TrendsListFragment newMyTrendsInstance(MyTrendsActivity activity) {
        Bundle args = new Bundle();
        TrendsListFragment fragment = new TrendsListFragment();
        fragment.setArguments(args);
        fragment.setMyTrendsActivity(activity);
        return fragment;
    }

    public static TrendsListFragment newSearchBuyInstance(SearchBuyActivity activity) {
        Bundle args = new Bundle();
        TrendsListFragment fragment = new TrendsListFragment();
        fragment.setArguments(args);
        fragment.setSearchBuyActivity(activity);
        return fragment;
    }

    /**
     * The only factory that turns on search mode, so requests from this host ignore the filter
     * fields and send the text as q.
     */
    public static TrendsListFragment newSearchHotInstance(SearchHotActivity activity) {
        Bundle args = new Bundle();
        TrendsListFragment fragment = new TrendsListFragment();
        fragment.setArguments(args);
        fragment.setSearchHotActivity(activity);
        fragment.setSearchMode(true);
        return fragment;
    }

    public static TrendsListFragment newSingleTrendInstance(SingleTrendActivity activity) {
        Bundle args = new Bundle();
        TrendsListFragment fragment = new TrendsListFragment();
        fragment.setArguments(args);
        fragment.setSingleTrendActivity(activity);
        return fragment;
    }

    public static TrendsListFragment newTagDetailInstance(TagDetailActivity activity) {
        Bundle args = new Bundle();
        TrendsListFragment fragment = new TrendsListFragment();
        fragment.setArguments(args);
        fragment.setTagDetailActivity(activity);
        return fragment;
    }

    // 重置回复信息
    private void resetReplyState() {
        // Runs before each new reply and after a send succeeds or fails. Clearing the edit text
        // here also throws away any draft.
        replyPosition = -1;
        replyToUsername = null;
        commentSending = false;
        replyTarget = null;
        replyToRoleId = null;
        replyToUid = null;
        commentEdit.setText("");
    }

    /**
     * 加载完毕
     *
     * @param success true 正确返回
     */
    private void onLoadFinished(boolean success) {
        // Resets both loading flags, the swipe spinner and the adapter footer, and calls
        // restoreHomeTop. On failure the error view is left alone, and the failure path shows it
        // right after this call.
        refreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        adapter.setLoadState(TrendsAdapter.STATE_NORMAL);
        loadingMore = false;
        restoreHomeTop();
        if (success) {
            errorView.setVisibility(View.GONE);// 初次加载成功就隐藏错误内容
        }
    }

    // 更新筛选项显示数据
    private void updateFilterText(TextView view, DefData data, ArrayList<DefData> list, int index) {
        // Puts the chosen title on the filter tab. For the "all" entry, callers then overwrite it
        // with the tab's default label.
        view.setText(data.getTitle());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(data.getTitle())) {
                index = i;
                break;
            }
        }
    }

    private void setSearchHotActivity(SearchHotActivity searchHotActivity) {
        this.searchHotActivity = searchHotActivity;
    }

    // 根据阶段字符串数组平铺到筛选列表中(项的id等于索引)
    private void fillFilterData(ArrayList<DefData> list, String[] array) {
        // The id is the array index, so designStages yields ids "0" to "4" and allStages yields
        // "0" to "9".
        for (int i = 0; i < array.length; i++) {
            String id = String.valueOf(i);
            list.add(new DefData(array[i], id));
        }
    }

    /**
     * The first load depends on the host. Tag detail asks its activity to reload the tag and waits
     * for that. Single trend first bumps the view count and then loads. The home screen starts
     * through loadHotTags in initFilters instead, and the search hosts start nothing here.
     */
    private void loadInitialData() {
        trendList = new ArrayList<>();
        if (tagDetailActivity != null) {
            tagFilter = tagDetailActivity.getTagId();
            tagDetailActivity.reloadTag(true, false);
        } else if (myTrendsActivity != null) {// 加载用户动态
            requestTrends(false, null);
        } else if (singleTrendActivity != null) {
            prepareHomeTop();
            AppUtil.updateViewCount(getActivity(), "stream", streamId, () -> refreshTopics());
        } else if (answerHomeActivity != null) {
            requestTrends(false, null);
        }
    }

    // 类简介展开或者收起
    public void toggleDescription(boolean isExpand) {
        // Expanded shows every line counted in the pre-draw listener. Collapsed caps the text at 5
        // lines with an ellipsis. The "up"/"down" tag is read by the unfold click listener in
        // updateTagHeader.
        if (isExpand) {// up->down图标
            tagDescription.setMaxLines(descriptionLines);
            unfoldButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_up, 0);
            unfoldButton.setTag("up");
            tagDescription.setEllipsize(null);
        } else {// down->up图标
            tagDescription.setMaxLines(5);
            unfoldButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_down, 0);
            unfoldButton.setTag("down");
            tagDescription.setEllipsize(TextUtils.TruncateAt.END);
        }
        adapter.refresh();
    }

    // 显示输入评论布局
    public void showCommentInput(TrendData data, int position, int adapterPosition, String roleId, String userId, String textUnionId, String textUsername, int scrollHeight) {
        // The reply state is always cleared first. When the input is already visible, the call
        // only closes it and records nothing.
        resetReplyState();
        if (!commentLayout.isShown()) {
            replyPosition = adapterPosition;
            View view = gridLayoutManager.findViewByPosition(adapterPosition);
            // For example, a list 1600 px high, scrollHeight 200 and a card top at 900 give an
            // offset of 500, which onKeyboardResize later subtracts from the keyboard height.
            inputOffset = recyclerView.getHeight() - scrollHeight - view.getTop();
            replyTarget = data;
            selectedPosition = position;
            // A role id or union id means replying to a specific user, shown as an @ hint. Without
            // them the comment goes to the trend itself with no hint.
            if (roleId != null || textUnionId != null) {
                replyToRoleId = roleId;
                replyToUid = userId;
                replyUnionId = textUnionId;
                replyToUsername = textUsername;
                commentEdit.setHint("@" + textUsername);
            } else {
                commentEdit.setHint("");
            }
            commentLayout.setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Opens the soft keyboard for the focused field. The layout change that follows
            // reaches onKeyboardResize.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {// 如果已经显示了，就关闭评论输入布局
            hideKeyboard();
        }
    }

    public ArrayList<TrendData> getTrendList() {
        return trendList;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void clearAdapter() {
        adapter.refreshHeaderMode();
    }

    // 准备显示HomeTop
    public void prepareHomeTop() {
        // Paired with restoreHomeTop around loads: this shows the home top view on the home screen
        // and the host content on a single-trend host, and restoreHomeTop reverses both.
        if (getActivity() instanceof HomeActivity) {
            homeTopView.setVisibility(View.VISIBLE);
        }
        if (singleTrendActivity != null) {
            singleTrendActivity.showContent();
        }
    }

    // 恢复初始HomeTop
    public void restoreHomeTop() {
        if (singleTrendActivity != null) {
            singleTrendActivity.hideContent();
        }
        if (getActivity() instanceof HomeActivity) {
            homeTopView.setVisibility(View.GONE);
        }
    }

    // 调整顶部布局，单独看动态时不需要顶部筛选布局
    public void updateTopLayout() {
        // Search hosts, single trend, and my-trends without a topic show plain cards with no
        // padding. Outside the home screen they also hide the selector bar and the compose entry.
        if (searchHotActivity != null || searchBuyActivity != null || singleTrendActivity != null || (myTrendsActivity != null && TextUtils.isEmpty(myTrendsActivity.getTopicId()))) {
            adapter.setTopicHidden(false);// 隐藏Header
            recyclerView.setPadding(0, 0, 0, 0);
            if (!(getActivity() instanceof HomeActivity)) {
                topSelectorLayout.setVisibility(View.GONE);
                editContentView.setVisibility(View.GONE);
            }
        } else if (myTrendsActivity != null && !TextUtils.isEmpty(myTrendsActivity.getTopicId())) {
            adapter.refreshHeaderMode();
            adapter.setTopicHidden(true);
            editContentView.setVisibility(View.VISIBLE);
            topSelectorLayout.setVisibility(View.GONE);
            editHintText.setText("我要说");
        } else if (tagDetailActivity != null) {
            adapter.refreshHeaderMode();
            adapter.disableTags();
            editContentView.setVisibility(View.VISIBLE);
            topSelectorLayout.setVisibility(View.GONE);
            editHintText.setText("我要说");
            // 添加Header(后面可以通过这个获得标签相关简介，浏览量等信息)
            if (tagHeaderView == null) {
                tagHeaderView = LayoutInflater.from(tagDetailActivity).inflate(R.layout.item_tag_detail, null);
                tagHeaderDecor = tagHeaderView.findViewById(R.id.top_dec_rl);
                tagCoverImage = tagHeaderView.findViewById(R.id.top_image);
                tagDescription = tagHeaderView.findViewById(R.id.case_top_tv);
                unfoldButton = tagHeaderView.findViewById(R.id.unfold_btn);
                commentNumText = tagHeaderView.findViewById(R.id.comment_num_text);
                viewNumText = tagHeaderView.findViewById(R.id.view_num_text);
                ViewUtils.setSecondaryTypeface(new TextView[]{viewNumText, commentNumText, tagDescription, unfoldButton});
                // The line count is known only after layout, so it is read in the first pre-draw
                // pass. The listener then removes itself, so it runs just once.
                tagDescription.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {// 获得文本行数
                    @Override
                    public boolean onPreDraw() {
                        descriptionLines = tagDescription.getLineCount();
                        // Five lines or fewer need no unfold button. Longer text starts collapsed.
                        if (descriptionLines <= 5) {
                            unfoldButton.setVisibility(View.GONE);
                            tagDescription.getViewTreeObserver().removeOnPreDrawListener(this);
                        } else {// 默认折叠
                            tagDescription.getViewTreeObserver().removeOnPreDrawListener(this);
                            toggleDescription(false);
                        }
                        return true;
                    }
                });
                adapter.setHeaderView(tagHeaderView);
            }
        } else if (answerHomeActivity != null) {
            adapter.refreshHeaderMode();
            adapter.setTopicHidden(true);
            editContentView.setVisibility(View.GONE);
            topSelectorLayout.setVisibility(View.GONE);
        }
    }

    // 设置HeaderView显示或者隐藏
    public void setHeaderVisible(boolean visible) {
        // Forwards the flag unchanged to the adapter's setTopicHidden.
        adapter.setTopicHidden(visible);
    }

    public boolean isMarkReadFailed() {
        return markReadFailed;
    }

    // Activity返回接收
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a my-trends host reloads page one when a result comes back.
        super.onActivityResult(requestCode, resultCode, data);
        if (myTrendsActivity != null) {
            refreshTrends(false);
        }
    }

    // 是否正在加载
    public boolean isLoading() {
        // True while a pull-to-refresh or a page load is running.
        return refreshing || loadingMore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onCreateView, which returns this view (as TopicListFragment does).
        inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent so that onCreateView can return this same view. bindViews and
        // initFilters need it to exist first.
        rootView = inflater.inflate(R.layout.fragment_trends_list, null);
        // The order must match the checks in onFilterSelected, where index 0 means no extra
        // filter.
        filterTitles.add("全部");// 默认
        filterTitles.add("问答");
        filterTitles.add("话题");
        filterTitles.add("动态");
        filterTitles.add("闲聊");
        bindViews();
        initFilters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists it is detached from its old parent before being returned,
        // because Android does not allow a view with a parent to be added again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_trends_list, null);
            bindViews();
            initFilters();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        // A pull gesture made during a load-more only stops the spinner and starts no request.
        if (!loadingMore) {
            refreshing = true;
            if (tagDetailActivity != null) {
                tagDetailActivity.reloadTag(false, false);
            } else {
                requestTrends(false, null);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);// 如果正在加载更多，就不干扰
        }
    }

    // 加载并显示缓存热门标签
    public int loadCachedHotTags() {
        // Returns 2 when there is no cached tag list. It returns 1 when DateUtils.isOlderThanHours
        // reports the cache older than 12 hours, and 0 otherwise. Cached tags are appended to
        // spaceList with an "all" entry put first.
        Type type = new TypeToken<TrendsHotpoint>() {
        }.getType();
        TrendsHotpoint hotpoint = (TrendsHotpoint) App.userManager.getObject("https://jia.mivara.com/apiv1/topic-tags/listFree", type);
        if (!(hotpoint != null && hotpoint.getData() != null && hotpoint.getData().size() > 0)) {
            return 2;
        }
        for (TrendsHotpoint data : hotpoint.getData()) {
            spaceList.add(new DefData(data.getTitle(), String.valueOf(data.getId())));
        }
        spaceList.add(0, new DefData("全部", ""));
        boolean flag = DateUtils.isOlderThanHours(hotpoint.getTimeTag(), 12);
        return flag ? 1 : 0;
    }

    public void refreshFeed() {
        requestTrends(false, null);
    }

    // 设置筛选
    public void applyFilters(int action, int progress, boolean isHousing, int tag, TrendsCallback callback) {
        // 0 stands for no filter and becomes "". isHousing decides which progress field gets the
        // value and blanks the other. For example (2, 3, true, 0) sends action 2 and design
        // progress 3, with no deploy progress and no tags.
        searchContent = null;
        if (action == 0) {
            actionFilter = "";
        } else {
            actionFilter = String.valueOf(action);
        }
        if (isHousing) {
            deployProgressId = "";
            if (progress == 0) {
                designProgressId = "";
            } else {
                designProgressId = String.valueOf(progress);
            }
        } else {
            designProgressId = "";
            if (progress == 0) {
                deployProgressId = "";
            } else {
                deployProgressId = String.valueOf(progress);
            }
        }
        if (tag == 0) {
            tagFilter = "";
        } else {
            tagFilter = String.valueOf(tag);
        }
        requestTrends(false, callback);
    }

    // 搜索动态
    public void searchTrends(String searchText, TrendsCallback callback) {
        // Every filter is cleared, so the request carries only the search text, as content, or as
        // q in search mode.
        searchContent = searchText;
        tagFilter = null;
        deployProgressId = null;
        designProgressId = null;
        actionFilter = null;
        requestTrends(false, callback);
    }

    // 筛选动态
    public void filterTrends(String action, String progress, boolean isHousing, String tag, TrendsCallback callback) {
        // Same mapping as applyFilters, but with string ids: "0" becomes "" and any other value is
        // sent as given.
        searchContent = null;
        if (action.equals("0")) {
            actionFilter = "";
        } else {
            actionFilter = action;
        }
        if (isHousing) {
            deployProgressId = "";
            if (progress.equals("0")) {
                designProgressId = "";
            } else {
                designProgressId = String.valueOf(progress);
            }
        } else {
            designProgressId = "";
            if (progress.equals("0")) {
                deployProgressId = "";
            } else {
                deployProgressId = String.valueOf(progress);
            }
        }
        if (tag.equals("0")) {
            tagFilter = "";// 如果是全局就把选中项删掉
        } else {
            tagFilter = tag;
        }
        requestTrends(false, callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing for this screen, ended in onPause.
        MobclickAgent.onPageStart("动态");
        if (adapter != null) {
            adapter.onResume();
        }
        // On the home screen, a pending fresh flag triggers one reload. The flag is cleared first
        // so that later resumes do not reload again.
        if (App.userManager.isTrendsFresh() && getActivity() instanceof HomeActivity) {
            App.userManager.setTrendsFresh(false);
            requestTrends(false, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("动态");
    }

    // 查照图片
    public void openPhotoView(int position, int imagePosition) {
        // position indexes trendList. The viewer opens only after the view count call completes,
        // and restoreHomeTop undoes prepareHomeTop at that point.
        final TrendData trend = trendList.get(position);
        prepareHomeTop();
        AppUtil.updateViewCount(getActivity(), "stream", trend.getId(), new AppUtil.ResultCallback() {
            @Override
            public void onComplete() {
                restoreHomeTop();
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                DataPhotoView data = new DataPhotoView();
                data.setAvatar_url(trend.getAvatar_url());
                data.setId(trend.getId());
                data.setPosition(imagePosition);
                data.setOwner_role_id(trend.getRoleid());
                data.setOwner_uid(trend.getUid());
                data.setImageLists(trend.getImages());
                data.setIsShowBottom(true);
                final String orderId;
                // The design order id is used when present, otherwise the deploy order id.
                if (!TextUtils.isEmpty(trend.getDesign_order_id())) {
                    orderId = trend.getDesign_order_id();
                } else {
                    orderId = trend.getDeploy_order_id();
                }
                data.setUserUid(trend.getUser_uid());
                data.setOrderid(orderId);
                data.username = trend.username;
                data.content = trend.dealContent;
                intent.putExtra("DataPhotoViewDatas", data);
                startActivity(intent);
            }
        });
    }

    public void refreshTrends(boolean flag) {
        // Hides the error view before the new request. A failed request shows it again in
        // onFailure.
        prepareHomeTop();
        errorView.setVisibility(View.GONE);
        requestTrends(flag, null);
    }

    // 筛选按压
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send: {
                // The flag stays set until the comment callbacks call resetReplyState, so taps
                // during a send only show a toast.
                if (commentSending) {
                    new MessageToast(getActivity(), "评论戳慢点...", Toast.LENGTH_SHORT);
                    return;
                }
                final String textContent = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(textContent)) {
                    new MessageToast(getActivity(), getResources().getString(R.string.comment_is_null), Toast.LENGTH_SHORT);
                } else if (replyTarget != null) {
                    commentSending = true;
                    sendComment(textContent);
                    hideKeyboard();
                }
            }
            break;
            case R.id.trends_edit_content: {
                // Logged-out users are sent to login instead. The compose screen opens only if it
                // is not already on the activity stack.
                if (!App.userManager.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                } else {
                    if (!ActivityStack.getInstance().containsActivity(IssueTopicActivity.class)) {
                        Intent intent = new Intent(getActivity(), IssueTopicActivity.class);// 发表话题
                        // The issue type follows the host: a tag page passes its tag, a topic page
                        // its topic, and any other host a home-type issue.
                        if (tagDetailActivity != null) {
                            intent.putExtra("issue_type", DataIssue.newIssue("tag_type", tagDetailActivity.getTagTitle(), tagDetailActivity.getTagId()));
                        } else if (myTrendsActivity != null && myTrendsActivity.hasTopic()) {
                            intent.putExtra("issue_type", DataIssue.newIssue("topic_type", myTrendsActivity.getTopicTitle(), myTrendsActivity.getTopicId()));
                        } else {
                            intent.putExtra("issue_type", DataIssue.newIssue("homerec_type", myTrendsActivity != null ? myTrendsActivity.getTopicTitle() : null, myTrendsActivity != null ? myTrendsActivity.getTopicId() : null));
                        }
                        // Started on the host activity with request code 8, not on this fragment.
                        getActivity().startActivityForResult(intent, 8);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            }
            break;
            case R.id.search_layout: {// 全局搜索
                // Opens the search screen in trends mode, at index 0, unless a SearchBuyActivity
                // is already on the stack.
                if (!ActivityStack.getInstance().containsActivity(SearchBuyActivity.class)) {
                    Intent intent = new Intent(getActivity(), SearchHotActivity.class);
                    intent.putExtra("is_trends_search", true);
                    intent.putExtra("search_index", 0);
                    startActivityForResult(intent, 40);
                    getActivity().overridePendingTransition(R.anim.no_ani, R.anim.no_ani);
                }
            }
            break;
            case R.id.tvDecorate:
                // The dropdown is built once. Its dismiss callback does nothing, and a selection
                // goes to onFilterSelected.
                if (decoratePopup == null) {
                    decoratePopup = new TrendsPopWindow(getActivity(), decorateText, filterTitles, () -> {

                    }, s -> onFilterSelected(s));
                }
                decoratePopup.showDropDown(decorateText);
                break;
            case R.id.house_type:// 按角色筛选
                // Tabs with no entries ignore taps. filterType set here is read later by onDismiss
                // and onItemSelected.
                if (houseTypeList == null || houseTypeList.isEmpty()) {
                    return;
                }
                houseTypeText.setSelected(true);
                filterType = 0;
                showFilterPopup();
                break;
            case R.id.style:// 按进度筛选
                if (styleList == null || styleList.isEmpty()) {
                    return;
                }
                styleText.setSelected(true);
                filterType = 1;
                showFilterPopup();
                break;
            case R.id.space:// 按标签筛选
                if (spaceList == null || spaceList.isEmpty()) {
                    return;
                }
                spaceText.setSelected(true);
                filterType = 2;
                showFilterPopup();
                break;
            case R.id.btn_refresh:// 刷新
                refreshTrends(false);
                break;
        }
    }

    // 取消选中筛选项
    @Override
    public void onDismiss() {
        // Removes the highlight from whichever tab opened the popup being closed.
        switch (filterType) {
            case 0:// houseTypePopup
                houseTypeText.setSelected(false);
                break;
            case 1:// stylePopup
                styleText.setSelected(false);
                break;
            case 2:// spacePopup
                spaceText.setSelected(false);
                break;
            default:
                break;
        }
    }

    // 选中筛选项
    @Override
    public void onItemSelected(DefData select) {
        swipeRefreshLayout.setRefreshing(true);
        switch (filterType) {
            case 0:// houseTypePopup
                houseTypeId = select.getId();
                styleList.clear();
                // A role change rebuilds the progress list. Role ids 0, 4 and 5 get all ten
                // stages, 2 gets the design stages, and 3 gets the construction stages.
                if (houseTypeId.equals("0") || houseTypeId.equals(String.valueOf(4)) || houseTypeId.equals(String.valueOf(5))) {// 全部
                    stageFlag = true;
                    fillFilterData(styleList, allStages);
                } else if (houseTypeId.equals(String.valueOf(2))) {// 设计
                    stageFlag = true;
                    fillFilterData(styleList, designStages);
                } else if (houseTypeId.equals(String.valueOf(3))) {
                    stageFlag = false;
                    fillFilterData(styleList, constructionStages);
                }
                updateFilterText(houseTypeText, select, houseTypeList, houseTypeIndex);
                if (houseTypeId.equals("0")) {
                    houseTypeText.setText("按角色");
                }
                // Keeps the earlier progress choice if its title exists in the new list. Otherwise
                // it falls back to index 0 and the default label.
                for (int i = 0; i < styleList.size(); i++) {
                    if (selectedStyleTitle.equals(styleList.get(i).getTitle())) {
                        styleIndex = i;
                        styleId = String.valueOf(i);
                        if (styleIndex > 5) {
                            stageFlag = true;
                        } else {
                            stageFlag = false;
                        }
                        break;
                    } else if (i == styleList.size() - 1) {
                        styleIndex = 0;
                        styleId = String.valueOf(0);
                        styleText.setText("按进度");
                        selectedStyleTitle = "全部";
                    }
                }
                // The progress popup, once built, gets the new list and selection so its next
                // showing matches.
                if (stylePopup != null) {
                    stylePopup.setItems(styleList);
                    stylePopup.setSelectedPosition(styleIndex);
                }
                break;
            case 1:// stylePopup
                styleId = select.getId();// 进度id
                selectedStyleTitle = select.getTitle();// 进度名
                updateFilterText(styleText, select, styleList, styleIndex);
                if (styleId.equals("0")) {
                    styleText.setText("按进度");
                }
                break;
            case 2:// spacePopup
                spaceId = select.getId();
                updateFilterText(spaceText, select, spaceList, spaceIndex);
                if (spaceId.equals("")) {
                    spaceText.setText("按标签");
                }
                break;
            default:
                break;
        }
        // Ten entries means the combined list, where the id must be recomputed. For example "初步设计"
        // sits at index 7, which gives stageFlag true and styleId "2", the same id it has in
        // designStages.
        if (styleList.size() == 10) {
            boolean isFound = false;
            for (int i = 0; i < styleList.size(); i++) {
                if (selectedStyleTitle.equals(allStages[i])) {
                    isFound = true;
                    if (i > 5) {
                        stageFlag = true;
                        styleId = String.valueOf(i - 5);
                    } else {
                        stageFlag = false;
                        styleId = String.valueOf(i);
                    }
                }
                if (isFound == true) {
                    break;
                }
            }
        } else if (styleList.size() > 5) {
            stageFlag = false;
        } else {
            stageFlag = true;
        }
        // Role ids 4 and 5 are both sent as action 1. houseTypeId itself is overwritten, so "5"
        // for 业主 becomes "1" from here on.
        if (houseTypeId.equals(String.valueOf(4)) || houseTypeId.equals(String.valueOf(5))) {
            houseTypeId = "1";
        }
        filterTrends(houseTypeId, styleId, stageFlag, spaceId, null);
    }

    public void setAnswerHomeActivity(AnswerHomeActivity activity) {
        // The answer id is read when the host is set, so the activity must have it ready when the
        // factory runs.
        this.answerId = activity.getAnswerId();
        answerHomeActivity = activity;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setMyTrendsActivity(MyTrendsActivity myTrendsActivity) {
        this.myTrendsActivity = myTrendsActivity;
    }

    public void setSearchBuyActivity(SearchBuyActivity searchBuyActivity) {
        this.searchBuyActivity = searchBuyActivity;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Casts the host to HomeActivity, and becoming visible asks it to show its answer tab.
        if (isVisibleToUser && getActivity() != null) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.showAnswerTab();
        }
    }

    public void setSingleTrendActivity(SingleTrendActivity activity) {
        // The trend id and the notification id are both read from the host at this point.
        // requestTrends and markNotifyRead use them later.
        singleTrendActivity = activity;
        streamId = activity.getTrendId();
        notifyId = activity.getMarkReadId();
    }

    // 更新头数据
    public void updateTagHeader(TagData tagData) {
        // Does nothing until the tag header has been built, which happens only for tag-detail
        // hosts.
        if (tagData == null || tagHeaderView == null) {
            return;
        }
        final String caseDescription = tagData.getDescription();
        if (!TextUtils.isEmpty(caseDescription)) {
            tagHeaderDecor.setVisibility(View.VISIBLE);
            tagDescription.setText(caseDescription);
            unfoldButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag set by toggleDescription shows the current state: "down" means
                    // collapsed, so a tap expands.
                    if (unfoldButton.getTag().equals("down")) {
                        toggleDescription(true);
                    } else {
                        toggleDescription(false);
                    }
                    adapter.refresh();
                }
            });
        } else {
            tagHeaderDecor.setVisibility(View.GONE);
        }
        // Counts and cover image are refreshed on every tag load, even when there is no
        // description.
        commentNumText.setText(tagData.getInteract_num());
        viewNumText.setText(tagData.getViews());
        ImageLoader2.displayImage(tagCoverImage, tagData.getCover_img_large());
        adapter.refresh();
    }

    // 发送评论
    public void sendComment(final String content) {
        // Kind 3 marks a trend card, where the reply count is kept in the downloaded-size field.
        // Other kinds keep their own comment count.
        boolean isTrends = replyTarget.getDataKind() == 3;
        // The local comment id is a timestamp made before the request, so the pending row has an
        // id straight away.
        final String commentId = DeyiUtils.currentTimestamp();// 先生成评论id
        DeyiUtils.sendComment(getActivity(), replyTarget.getId(), replyToRoleId, replyToUid, replyUnionId, content, new DeyiUtils.ResultCallback<Boolean>() {
            // Optimistic row built in onFinish. onData and onError remove it once the real outcome
            // is known.
            TrendData pendingTrend = null;// 待定数据

            @Override
            public Object convert(Boolean data) {
                // A true result passes the reply target on to onData. false passes null, which
                // onData ignores.
                if (data) {
                    return replyTarget;
                }
                return null;
            }

            @Override
            public void onData(Object data) {
                if (data == null) {
                    return;
                }
                ArrayList<TrendData> dataLists = adapter.getItems();
                @SuppressWarnings("unchecked") ArrayList<TrendData> datasFinal = (ArrayList<TrendData>) data;
                // The first element is the parent card: it replaces the equal entry in place. The
                // rest are comment rows, inserted right after it once their duplicates are
                // removed.
                TrendData trend = datasFinal.remove(0);
                int parentIndex = dataLists.indexOf(trend);
                if (parentIndex >= 0) {
                    // Adding at the index and then removing the next entry swaps the item without
                    // moving the others. trendList is patched at the same index, so the two lists
                    // must stay aligned.
                    dataLists.add(parentIndex, trend);// 覆盖原来位置的数据
                    dataLists.remove(parentIndex + 1);// 删除后面多余的数据
                    trendList.add(parentIndex, trend);// 同样更新全局变量
                    trendList.remove(parentIndex + 1);// 删除后面多余的数据
                }
                dataLists.remove(pendingTrend);// 删除待定数据
                dataLists.removeAll(datasFinal);// 删除所有一样的数据
                trendList.removeAll(datasFinal);// 同样更新全局变量
                // When the parent is now the last row, the comments are appended. Otherwise they
                // are inserted right after it.
                if (parentIndex + 1 == dataLists.size()) {// 已是最后一条就直接追加
                    dataLists.addAll(datasFinal);// 直接增加一批
                    trendList.addAll(datasFinal);// 同样更新全局变量
                } else {
                    dataLists.addAll(parentIndex + 1, datasFinal);
                    trendList.addAll(parentIndex + 1, datasFinal);// 同样更新全局变量
                }
                adapter.notifyItemRangeChanged(parentIndex, adapter.getItemCount() - parentIndex);
                resetReplyState();
            }

            @Override
            public void onError(HttpException response, String message) {
                // Removes the pending row on error. For a non-trend target, it undoes the count
                // bump from 0 to 1 that onFinish made to show the row.
                int position = adapter.getItems().indexOf(pendingTrend);
                if (position >= 0) {// 刷新数据
                    adapter.getItems().remove(position);
                    if (!isTrends) {
                        if (replyTarget.getComment_num() == 1) {
                            replyTarget.setComment_num(0);
                        }
                    }
                    adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
                }
                resetReplyState();
            }

            @Override
            public void onFinish() {
                pendingTrend = new TrendData();
                pendingTrend.setDataKind(3);
                pendingTrend.setImageIndex(0);
                if (isTrends) {
                    // On a trend card, the pending row carries the reply count plus one. On other
                    // kinds, both fields come from the comment count.
                    int nums = replyTarget.getHasDownloadDataSize() + 1;// 动态时用来存回复数
                    pendingTrend.setHasDownloadDataSize(nums);
                    pendingTrend.setComment_num(replyTarget.getComment_num() + 1);
                } else {
                    pendingTrend.setHasDownloadDataSize(replyTarget.getComment_num() + 1);
                    pendingTrend.setComment_num(replyTarget.getComment_num() + 1);
                }
                pendingTrend.setId(replyTarget.getId());
                pendingTrend.setCommentId(commentId);
                pendingTrend.setReply_to_uid(replyToUid);
                pendingTrend.setReply_to_roleid(replyToRoleId);
                pendingTrend.reply_union_id = replyUnionId;
                pendingTrend.setUsername(App.userManager.getUsername());
                pendingTrend.setReply_to_username(replyToUsername);
                pendingTrend.setContent(content);
                pendingTrend.setRoleid(App.userManager.getRoleId());
                pendingTrend.setUid(App.userManager.getUid());
                ArrayList<TrendData> dataLists = adapter.getItems();
                int position;
                if (isTrends) {
                    // A trend card's rows sit in front of it, so the pending row goes imageIndex
                    // slots before the target. A target at 8 with imageIndex 2 puts it at 6.
                    position = dataLists.indexOf(replyTarget) - replyTarget.getImageIndex();
                    dataLists.add(position, pendingTrend);
                } else {
                    // For other kinds the row goes straight after the target, appended when the
                    // target is last.
                    position = dataLists.indexOf(replyTarget) + 1;
                    if (position == dataLists.size()) {
                        dataLists.add(pendingTrend);
                    } else {
                        dataLists.add(position, pendingTrend);
                    }
                    if (replyTarget.getComment_num() == 0) {// 给一个显示
                        replyTarget.setComment_num(1);
                    }
                }
                int count = adapter.getItemCount();
                adapter.notifyItemRangeChanged(position, count - position);
            }
        });
    }

    // 设置所属的TagDetailActivity
    public void setTagDetailActivity(TagDetailActivity tagDetailActivity) {
        this.tagDetailActivity = tagDetailActivity;
    }

    // 点击评论按钮显示评论输入
    public void showCommentInputAt(TrendData data, int position, int adapterPosition, int scrollY) {
        // Plain comment on the trend: with no role or union id, showCommentInput clears the @
        // hint.
        showCommentInput(data, position, adapterPosition, null, null, null, null, scrollY);
    }

    /**
     * Optional hooks for callers of requestTrends. onResponse is called in parseResponse before
     * the body is parsed, and onSuccess after the adapter has been updated.
     */
    public interface TrendsCallback {
        void onCancelled();

        void onSuccess(Object object);

        void onResponse(ResponseInfo<String> response);

        void onFailure(HttpException error, String message);

        void onStart();
    }

    // 软键盘高度变化处理
    @SuppressLint("HandlerLeak")
    private class ResizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int tag = msg.what;
            // arg1 1 means the keyboard closed: the input is hidden and the home tab bar comes
            // back. Any other value scrolls the reply card by arg2 pixels, but only while a reply
            // position above 0 is set.
            if (tag == 1) {
                if (msg.arg1 == 1) {
                    replyPosition = -1;
                    commentLayout.setVisibility(View.GONE);
                    commentEdit.setHint("");
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).showTabHost();
                    }
                } else if (replyPosition > 0) {
                    recyclerView.scrollBy(0, msg.arg2);
                }
            }
            super.handleMessage(msg);
        }
    }

    private void showFilterPopup() {
        // Each popup is built once, with its list and the initial index, and only shown again on
        // later taps. The progress popup gets new items from onItemSelected.
        switch (filterType) {
            case 0:// houseTypePopup
                if (houseTypePopup == null) {
                    houseTypePopup = new CheckBoxPopWindow(getActivity(), houseTypeText, this, this, houseTypeList, houseTypeIndex, true);
                }
                houseTypePopup.showAt(houseTypeText);
                break;
            case 1:// stylePopup
                if (stylePopup == null) {
                    stylePopup = new CheckBoxPopWindow(getActivity(), styleText, this, this, styleList, styleIndex, true);
                }
                stylePopup.showAt(styleText);
                break;
            case 2:// spacePopup
                if (spacePopup == null) {
                    spacePopup = new CheckBoxPopWindow(getActivity(), spaceText, this, this, spaceList, spaceIndex, true);
                }
                spacePopup.showAt(spaceText);
                break;
            default:
                break;
        }
    }

    private void initFilters() {
        houseTypeText.setText("按角色");
        styleText.setText("按进度");
        spaceText.setText("按标签");
        houseTypeList = new ArrayList<>();
        styleList = new ArrayList<>();
        spaceList = new ArrayList<>();
        int index = 0;
        // Maps role titles to ids: 全部 to 0, 设计师 to 2, 施工方 to 3, 用户 to 4, 业主 to 5.
        for (int type = 0; type < roleNames.length; type++) {
            if (type == 1) {
                index = 2;// 设计师为2
            } else if (type > 1) {
                index = type + 1;
            } else {
                index = 0;
            }
            houseTypeList.add(new DefData(roleNames[type], String.valueOf(index)));
        }
        fillFilterData(styleList, allStages);
        // Starts the host-specific first load. On the home screen, loadHotTags below starts the
        // list load once the tags have arrived or failed.
        loadInitialData();
        if (getActivity() instanceof HomeActivity) {
            homeTopView.setVisibility(View.VISIBLE);
            decorateText.setVisibility(View.VISIBLE);
            decorateDivider.setVisibility(View.VISIBLE);
            loadHotTags();
        } else {
            homeTopView.setVisibility(View.GONE);
            decorateText.setVisibility(View.GONE);
            decorateDivider.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        commentLayout = rootView.findViewById(R.id.comment_layout);
        commentEdit = rootView.findViewById(R.id.edit_content);
        topLayout = rootView.findViewById(R.id.topLayout);
        faceView = rootView.findViewById(R.id.face);
        addView = rootView.findViewById(R.id.add);
        sendButton = rootView.findViewById(R.id.btn_send);
        editContentView = rootView.findViewById(R.id.trends_edit_content);
        editHintText = rootView.findViewById(R.id.trends_edit);
        errorView = rootView.findViewById(R.id.error);
        searchLayout = rootView.findViewById(R.id.search_layout);
        topSelectorLayout = rootView.findViewById(R.id.top_selector_layout);
        refreshButton = rootView.findViewById(R.id.btn_refresh);
        homeTopView = rootView.findViewById(R.id.homeTopView);
        houseTypeText = rootView.findViewById(R.id.house_type);
        styleText = rootView.findViewById(R.id.style);
        spaceText = rootView.findViewById(R.id.space);
        decorateText = rootView.findViewById(R.id.tvDecorate);
        decorateDivider = rootView.findViewById(R.id.viewDecorate);
        // The adapter and the list view must exist before updateTopLayout, which sets their header
        // mode and padding.
        adapter = new TrendsAdapter(getActivity(), this);
        ViewUtils.setSecondaryTypeface(new TextView[]{commentEdit, editHintText, refreshButton, houseTypeText, styleText, spaceText, decorateText});
        recyclerView = rootView.findViewById(R.id.card_recycler_view);
        updateTopLayout();
        swipeRefreshLayout = rootView.findViewById(R.id.trend_swipe_refresh);
        // 由列表位置判断能否触发下拉刷新
        swipeRefreshLayout.setOnChildScrollUpListener(() -> canScrollUp());
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);
        // The spinner stops at twice the title bar height.
        swipeRefreshLayout.setProgressViewEndTarget(true, getResources().getDimensionPixelOffset(R.dimen.title_bar_height) << 1);
        // 设置布局管理器
        gridLayoutManager = new GridLayoutManager(getActivity(), TrendsAdapter.fullSpan, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The touch handler always returns false, so the list still scrolls normally while it
        // watches for load-more swipes.
        recyclerView.setOnTouchListener((view, motionEvent) -> onRecyclerTouch(view, motionEvent));
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // A load-more flagged by onRecyclerTouch starts only once scrolling is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (pendingLoadMore) {
                        pendingLoadMore = false;
                        loadingMore = true;
                        requestTrends(true, null);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (adapter.getDataCount() > 0) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                }
            }
        }));
        recyclerView.setAdapter(adapter);
        // Size changes of the top layout, such as the keyboard opening, go to onKeyboardResize.
        topLayout.setOnResizeListener((dx, dy, dw, dh) -> onKeyboardResize(dx, dy, dw, dh));
        swipeRefreshLayout.setOnRefreshListener(this);
        editContentView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        decorateText.setOnClickListener(this);
        houseTypeText.setOnClickListener(this);
        spaceText.setOnClickListener(this);
        styleText.setOnClickListener(this);
    }

    private void refreshTopics() {
        requestTrends(false, null);
    }

    // 是否向滑向上  不能SWIPE_REFRESH
    private boolean canScrollUp() {
        System.out.println("canChildScrollUp = " + gridLayoutManager.findFirstCompletelyVisibleItemPosition() + ",top" + gridLayoutManager.getChildAt(0).getTop());
        int position = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
        // && binds before ||. The list counts as scrolled up when the first fully visible item is
        // a real non-header position, or when none is fully visible and the first child is cut off
        // at the top.
        return position != TrendsAdapter.headerMode && position >= 0 || position <= 0 && gridLayoutManager.getChildAt(0).getTop() < 0;
    }

    // 显示、隐藏评论规则处理
    private boolean onRecyclerTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            // Records where a drag starts. A move while the comment input is open closes it.
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (commentLayout.isShown()) {
                    hideKeyboard();
                }
                if (touchStartY == 0) {
                    touchStartY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // For example, down at 800 and up at 750 gives 50, an upward swipe over 10 px. If
                // the last item is visible, no load is running and the adapter has more data, a
                // load-more is flagged for the next idle state.
                float distanceY = touchStartY - event.getY();
                if (distanceY > 10 && adapter.hasMoreData()) {
                    if (lastVisibleItem + 1 == adapter.getItemCount() && !loadingMore && !refreshing) {
                        touchStartY = 0;
                        pendingLoadMore = true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 0 means no start point has been recorded. A move re-records one after a load-more is
     * flagged.
     */
    private float touchStartY;// 触摸起始Y坐标

    // 软件盘弹起后所占高度阀值(大于200为弹出，小于-200为隐藏)
    private void onKeyboardResize(int dx, int dy, int dw, int dh) {
        // dh - dy above 200 sends 2, below -200 sends 1 (closed), and anything else sends 0. For
        // example, a change of 700, an offset of 500 and a 120 px input scroll the list by 320.
        int message = 0;
        if (dh - dy > 200) {
            message = 2;
        } else if (dh - dy < -200) {
            message = 1;
        }
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = message;
        msg.arg2 = dh - dy - inputOffset + commentLayout.getHeight();
        messageHandler.sendMessage(msg);
    }

    private void onFilterSelected(String title) {
        // The first title clears the extra filter. Each other title sets the flag key that
        // requestTrends sends as true on the home screen, for example "问答" gives must_ask.
        if (title.equals(filterTitles.get(0))) {
            filterIndex = 0;// 全部
        } else {
            filterIndex = 1;
            if (title.equals(filterTitles.get(1))) {
                filterKey = "must_ask";
            } else if (title.equals(filterTitles.get(2))) {
                filterKey = "must_topic";
            } else if (title.equals(filterTitles.get(3))) {
                filterKey = "must_order";
            } else if (title.equals(filterTitles.get(4))) {
                filterKey = "must_talk";
            }
        }
        swipeRefreshLayout.setRefreshing(true);
        requestTrends(false, null);
    }

    private String filterKey = "";

    // 请求服务 isPaging 是否分页的标识
    private void requestTrends(final boolean isPaging, final TrendsCallback callback) {
        RequestParams params = new RequestParams();
        String url;
        // Search mode skips every filter, host and URL branch below. It posts only q and the
        // common parameters.
        if (searchMode) {
            params.addBodyParameter("q", searchContent);
            url = "https://app.decor.example/apiv1/stream/search";
        } else {// 普通列表请求参数
            if (!TextUtils.isEmpty(searchContent)) {
                params.addBodyParameter("content", searchContent);
            }
            if (!TextUtils.isEmpty(actionFilter)) {
                params.addBodyParameter("action", actionFilter);
            }
            if (!TextUtils.isEmpty(designProgressId)) {
                params.addBodyParameter("design_order_progress_id", designProgressId);
            }
            if (!TextUtils.isEmpty(deployProgressId)) {
                params.addBodyParameter("deploy_order_progress_id", deployProgressId);
            }
            if (!TextUtils.isEmpty(tagFilter)) {
                params.addBodyParameter("tags", tagFilter);
            }
            // The host's full progress view is shown only for a first load, not for a
            // pull-to-refresh or a next page.
            if (tagDetailActivity != null && !refreshing && !loadingMore && !isPaging) {
                tagDetailActivity.showProgress();
            }
            if (myTrendsActivity != null) {
                if (!refreshing && !loadingMore && !isPaging) {
                    myTrendsActivity.showTrendsLayout();
                }
                // With a topic id the topic's trends are requested. Without one, the author's
                // trends are requested. The host's title adds one more flag when it contains one
                // of these phrases.
                if (!TextUtils.isEmpty(myTrendsActivity.getTopicId())) {
                    params.addBodyParameter("topic_id", myTrendsActivity.getTopicId());
                } else {// 加载用户动态
                    params.addBodyParameter("author_uid", myTrendsActivity.getUid());
                    params.addBodyParameter("author_unionid", myTrendsActivity.getUnionId());
                    params.addBodyParameter("author_roleid", myTrendsActivity.getRoleId());
                }
                if (!TextUtils.isEmpty(myTrendsActivity.getTrendTitle())) {
                    if (myTrendsActivity.getTrendTitle().contains("加入标签")) {
                        params.addBodyParameter("must_tags", "true");
                    } else if (myTrendsActivity.getTrendTitle().contains("参与话题")) {
                        params.addBodyParameter("must_topic", "true");
                    } else if (myTrendsActivity.getTrendTitle().contains("合同相关")) {
                        params.addBodyParameter("must_order", "true");
                    }
                }
            }
            if (getActivity() instanceof HomeActivity && filterIndex != 0) {// 在首页时，添加额外参数
                params.addBodyParameter(filterKey, "true");
            }
            // A single-trend host reads one trend by id. An answer id also switches to the read
            // endpoint and replaces the id when both are set.
            if (!TextUtils.isEmpty(streamId)) {// 如果是单独看动态的Activity
                params.addBodyParameter("id", streamId);
                url = "https://app.decor.example/apiv1/stream/read";
            } else {
                url = "https://app.decor.example/apiv1/stream/list";
            }
            if (!TextUtils.isEmpty(answerId)) {
                params.addBodyParameter("id", answerId);
                url = "https://app.decor.example/apiv1/stream/read";// 问答答案页面
            }
        }
        // Role and user ids are sent only for a logged-in or third-party session. The union id is
        // always sent.
        if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        params.addBodyParameter("union_id", App.userManager.getUnionId());// 当前登录用户的id
        params.addBodyParameter("is_deleted", "0");// 已删除状态为(0否,1是)
        params.addBodyParameter("orderby", "create_time");// 按创建时间排序
        // The page is advanced before the request. A failure or a parse failure below rolls it
        // back, but not below 1.
        if (isPaging) {// 加载下一页
            // For example, page 3 becomes 4 and the footer shows its loading state.
            pageNumber = pageNumber + 1;
            adapter.setLoadState(TrendsAdapter.STATE_LOADING);
        } else {
            pageNumber = 1;
        }
        params.addBodyParameter("page", "" + pageNumber);
        params.addBodyParameter("rpp", "" + pageSize);
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onCancelled() {
                // A cancelled request lowers the page number by one, whether or not it was paging.
                pageNumber = pageNumber - 1;
                if (callback != null) {
                    callback.onCancelled();
                }
            }

            @Override
            public void onFailure(HttpException httpResponse, String message) {
                // A failed next page goes back one page but never below 1. A failed refresh still
                // tries to load the pinned pictures.
                if (isPaging && pageNumber > 1) {
                    pageNumber = pageNumber - 1;
                }
                if (!isPaging) {
                    loadPinPics();// 加载置顶图片
                }
                if (singleTrendActivity == null) {
                    if (myTrendsActivity != null) {
                        myTrendsActivity.hideTrendsLayout();
                    } else if (tagDetailActivity != null) {
                        tagDetailActivity.hideProgress();
                    }
                }
                if (callback != null) {
                    callback.onFailure(httpResponse, message);
                }
                onLoadFinished(false);// 标记加载结束
                errorView.setVisibility(View.VISIBLE);// 显示加载失败图标
                // Connection-level failures get a generic toast. Otherwise the body is read as
                // ErrorData for a server message, and a generic JSON error toast is the fallback.
                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    final Gson gson = new Gson();
                    final Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = gson.fromJson(httpResponse.getResult(), type);
                        new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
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
                final Type type = new TypeToken<TrendData>() {
                }.getType();
                ArrayList<TrendData> datasBuilt = null;
                try {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                    TrendData data = DataUtil.fromJson(response.result, type);
                    // Single-trend and answer hosts receive one trend object, so it is wrapped as
                    // a one-item list with a total of 1 before the normal item building.
                    if (singleTrendActivity != null || answerHomeActivity != null) {// 单独看动态，替换为一个响应的数据处理
                        ArrayList<TrendData> lists = new ArrayList<>();
                        lists.add(data);
                        data.setData(lists);
                        data.setTotal_nums(1);
                        if (getActivity() instanceof AnswerHomeActivity) {
                            answerHomeActivity.setTitle("" + data.ask.title);
                            answerHomeActivity.setName("" + data.username);
                        }
                    }
                    if (data != null && data.getData() != null) {
                        ArrayList<TrendData> datasNew = data.getData();
                        // Turns each trend into the adapter's card rows, so one trend can become
                        // several items.
                        datasBuilt = DeyiUtils.buildTrendItems(getActivity(), datasNew, -1);// 根据不同状态转换为不同类型的数据
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    datasBuilt = null;
                } catch (Throwable e) {
                    // 解析出错时按失败处理
                    datasBuilt = null;
                }
                if (datasBuilt != null) {
                    // A next page is merged into trendList. A refresh clears it and refills it.
                    if (isPaging) {
                        DeyiUtils.mergeTrendList(trendList, datasBuilt);
                    } else {
                        trendList.clear();
                        DeyiUtils.addAllTrends(trendList, datasBuilt);
                    }
                    return datasBuilt;
                }
                // With nothing parsed, a refresh empties trendList, while a failed next page goes
                // back one page with a floor of 1.
                if (!isPaging) {
                    trendList.clear();
                } else {
                    pageNumber = pageNumber - 1;
                    if (pageNumber < 1) {
                        pageNumber = 1;
                    }
                }
                return null;
            }

            @Override
            public void onResult(Object object) {
                if (object != null) {
                    ArrayList<TrendData> datasNew = (ArrayList<TrendData>) object;
                    // An empty trendList clears the adapter first, which shows the no-data state.
                    if (trendList.size() == 0) {
                        adapter.clearItems();
                    }
                    // An empty page only shows a toast that everything is loaded. The adapter
                    // keeps its current rows.
                    if (datasNew.size() <= 0) {
                        new MessageToast(getActivity(), getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                    } else {
                        if (isPaging) {// 加载更多
                            adapter.appendItems(datasNew);
                        } else {
                            // A refresh replaces the adapter's rows and scrolls to the top. A next
                            // page appends.
                            if (adapter.getDataCount() > 0) {
                                adapter.getItems().clear();// 直接从适配器中清空数据
                            }
                            adapter.addItems(datasNew);
                            recyclerView.getLayoutManager().scrollToPosition(0);// 滚动到顶部
                        }
                        adapter.setLoadState(TrendsAdapter.STATE_NORMAL);
                    }
                } else if (!isPaging) {
                    adapter.clearItems();// 显示没有数据
                }
                // A single trend that needs marking ends its load in markNotifyRead. Other hosts
                // hide their progress and call onLoadFinished(true) here.
                if (singleTrendActivity != null && singleTrendActivity.isNeedMark()) {// 需要标记
                    markNotifyRead();
                } else if (myTrendsActivity != null) {
                    myTrendsActivity.hideTrendsLayout();
                    onLoadFinished(true);
                } else if (tagDetailActivity != null) {
                    updateTagHeader(tagDetailActivity.getTagData());
                    tagDetailActivity.hideProgress();
                    if (!isPaging) {
                        recyclerView.getLayoutManager().scrollToPosition(0);
                    }
                    onLoadFinished(true);
                } else {
                    onLoadFinished(true);
                }
                if (getActivity() instanceof AnswerHomeActivity) {
                    answerHomeActivity.setHomeTitle();
                }
                if (callback != null) {
                    callback.onSuccess(object);
                }
                // Pinned pictures are reloaded after each refresh, but not after a next page.
                if (!isPaging) {
                    loadPinPics();
                }
            }
        });
    }

    private int loadCachedTrends() {
        // Shows a cached list straight away. It returns 2 with no cache, 0 when the cache is older
        // than 12 hours and 1 when it is newer, the reverse of loadCachedHotTags' 0 and 1.
        TrendData data = (TrendData) App.userManager.getObject("https://jia.mivara.com/apiv1/stream/list_fragment", listType);
        if (data != null) {
            ArrayList<TrendData> dataList = data.getData();
            adapter.getItems().clear();
            adapter.addItems(dataList);
            boolean checked = DateUtils.isOlderThanHours(data.getTimeTag(), 12);
            return checked ? 0 : 1;
        }
        return 2;
    }

    private void loadPinPics() {
        // Pinned pictures exist only on the home screen.
        if (!(getActivity() instanceof HomeActivity)) {
            return;
        }
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.decor.example/apiv1/streampinpic/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String message) {
                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    final Gson gson = new Gson();
                    final Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = gson.fromJson(httpResponse.getResult(), type);
                        new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                final Type type = new TypeToken<FocusData>() {
                }.getType();
                FocusData data = null;
                try {
                    data = (FocusData) DataUtil.fromJson(response.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                // Only the first pinned item is shown when the total is above 0. A reply that
                // fails to parse clears the pinned view, while a request failure leaves it
                // unchanged.
                if (object != null) {
                    FocusData trend = (FocusData) object;
                    if (trend.getTotal_nums() > 0) {
                        ArrayList<FocusData> datas = trend.getData();
                        adapter.setFocusData(datas.get(0));
                    }
                } else {
                    adapter.setFocusData(null);
                }
            }
        });
    }

    private void loadHotTags() {
        RequestParams params = new RequestParams();
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.decor.example/apiv1/topic-tags/listFree", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String message) {
                // Falls back to cached tags and still loads the list, so the home screen never
                // waits on this request alone.
                loadCachedHotTags();// 加载缓存热门标签
                requestTrends(false, null);
                if (message == null || message.contains("java.net.UnknownHostException") || message.contains("timed out")) {
                    new MessageToast(getActivity(), getActivity().getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    final Gson gson = new Gson();
                    final Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = gson.fromJson(httpResponse.getResult(), type);
                        new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                final Type type = new TypeToken<TrendsHotpoint>() {
                }.getType();
                TrendsHotpoint data = null;
                try {
                    data = (TrendsHotpoint) DataUtil.fromJson(response.result, type);
                    if (data != null && data.getData() != null && data.getData().size() > 0) {
                        ArrayList<TrendsHotpoint> datas = data.getData();
                        // The tag list is cached with an elapsedRealtime timestamp, and the "all"
                        // entry with an empty id is put first in spaceList.
                        data.setTimeTag(SystemClock.elapsedRealtime());// 更新缓存时间
                        App.userManager.setObject("https://jia.mivara.com/apiv1/topic-tags/listFree", data, type);// 存储到本地
                        for (TrendsHotpoint item : datas) {
                            spaceList.add(new DefData(item.getTitle(), String.valueOf(item.getId())));
                        }
                        spaceList.add(0, new DefData("全部", "")); // 手动添加"全部"
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object object) {
                // The list loads after every tag reply is parsed, even when the reply was empty.
                requestTrends(false, null);
            }
        });
    }

    private void markNotifyRead() {
        RequestParams params = new RequestParams();
        // Marks the notification that opened this single trend as read, using the id taken from
        // the host.
        params.addBodyParameter("id", notifyId);// 将消息id传入
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://app.decor.example/apiv1/notify/markasread", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String message) {
                // Both outcomes end the load with onLoadFinished(true), so the trend stays shown
                // even when marking fails.
                markReadFailed = false;
                onLoadFinished(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                markReadFailed = true;
                onLoadFinished(true);
            }
        });
    }
}
