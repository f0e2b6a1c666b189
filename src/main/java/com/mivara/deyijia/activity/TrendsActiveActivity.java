/*
 * Shows an activity page as a pull-to-refresh list of stream posts, with an inline comment box and
 * a join action. onCreate binds the views, creates the empty trends list and posts the activity
 * read request; later list loads go through loadStream with the sort order held by the adapter.
 * Results come back through callback objects that are handed this activity, and the non-private
 * methods here (appendTrends, mergeTrends, replaceTrend, stopRefreshing, finishComment,
 * restoreComment) are how they can change the list and the UI. replaceTrend treats trends and the
 * adapter's data list as sharing indices, while adapter rows are offset by
 * TrendsListAdapter.HEADER_COUNT. The sending flag keeps a second comment or sign-up from starting
 * while one is pending.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.ActiveTrendsAdapter;
import com.mivara.deyijia.adapter.TrendsListAdapter;
import com.mivara.deyijia.base.BaseFragmentActivity;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.GWDatas;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.DataCache;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PauseOnScrollListener;
import com.mivara.deyijia.widget.ResizeRelativeLayout;
import com.mivara.deyijia.widget.JoinGroupDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.http.RequestParams;

/**
 * Receives pull-to-refresh, clicks on the top bar, send and reload buttons, and the join dialog's
 * confirm and cancel events.
 */
public class TrendsActiveActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, JoinGroupDialog.JoinListener {

    private RecyclerView recyclerView;
    // RecyclerView布局管理器
    LinearLayoutManager layoutManager;
    // 下拉刷新视图
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Package-visible so the listener objects built with this activity in initViews can reach
     * them.
     */
    int firstVisible, lastVisible;
    /**
     * refreshing is raised when a pull starts and cleared in stopRefreshing; loadingMore, while
     * true, makes onRefresh refuse the pull.
     */
    boolean refreshing;
    boolean loadingMore;
    float scrollDistance;

    /**
     * Id of the post the next comment goes to; if it is null or empty, the send button does
     * nothing.
     */
    public String replyTargetId;
    private String replyUserId;
    private String replyUsername;
    /**
     * Index into the adapter's data list, not an adapter row; add TrendsListAdapter.HEADER_COUNT
     * before notifying or scrolling.
     */
    public int replyPosition;


    // 顶部栏
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton moreButton;
    Button joinButton;

    private Button errorReloadButton;

    LinearLayout loadLayout;
    private LinearLayout errorLayout;

    private ImageView headIcon;
    // 评论框
    private LinearLayout commentLayout;
    private ImageView faceIcon;
    private ImageView addIcon;
    private EditText commentEdit;
    private Button sendButton;
    private ResizeRelativeLayout topResizeLayout;

    private String groupId;

    private View rootView;

    LoadingDialog viewHelper;

    /**
     * Returns the package-level groupon field, which is null until something assigns it.
     */
    public GWDatas getGroupon() {
        return groupon;
    }

    /**
     * Looks the pager up on each call instead of keeping a reference.
     */
    public HackyViewPager getPager() {
        return (HackyViewPager) this.findViewById(R.id.pager);
    }

    // 流数据
    ArrayList<TrendData> trends;
    // adapter
    ActiveTrendsAdapter adapter;

    private static final int FLAG_COUNT = 6;

    boolean[] loadFlags = new boolean[FLAG_COUNT];

    CommentHandler commentHandler = new CommentHandler();

    private Type trendListType = new TrendListTypeToken(this).getType();

    // 分页数据
    private int pageSize = App.pageSize;
    private int page = 1;

    /**
     * Blocks duplicate submissions: raised before a comment or sign-up request goes out, and
     * onCancel is the only place in this class that clears it.
     */
    boolean sending = false;

    /**
     * Order matters: views and adapter first, then the empty trends list, then the first request,
     * so nothing a response touches is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        trends = new ArrayList<TrendData>();

        // 集合为空，重新初始化集合数据
        loadActivity();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Binds every view once; all later methods assume these fields are set.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_trends_active, null);
        setContentView(rootView);

        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.back);
        moreButton = (ImageButton) findViewById(R.id.more);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        topResizeLayout = (ResizeRelativeLayout) findViewById(R.id.top_rll);
        commentEdit = (EditText) findViewById(R.id.edit_content);
        faceIcon = (ImageView) findViewById(R.id.face);
        addIcon = (ImageView) findViewById(R.id.add);
        sendButton = (Button) findViewById(R.id.btn_send);

        loadLayout = (LinearLayout) findViewById(R.id.load);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        errorReloadButton = (Button) findViewById(R.id.error_reload);
        joinButton = (Button) findViewById(R.id.join);
        recyclerView = (RecyclerView) findViewById(R.id.thred_recycler_view);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);

        adapter = new ActiveTrendsAdapter(TrendsActiveActivity.this);
        recyclerView.setAdapter(adapter);

        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.ic_share);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        errorReloadButton.setOnClickListener(this);
        titleView.setText("活动标题");

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, joinButton, commentEdit});

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);

        swipeRefresh.setOnRefreshListener(this);

        // Touch, scroll and keyboard-resize handling live in separate listener classes that
        // receive this activity; the scroll one is wrapped in PauseOnScrollListener along with the
        // shared ImageLoader instance.
        recyclerView.setOnTouchListener(new TrendsActiveTouchListener(this));

        recyclerView.addOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new TrendsActiveScrollListener(this)));

        topResizeLayout.setOnResizeListener(new TrendsActiveResizeListener(this));
    }


    /**
     * Only menu item id 0 is handled: it copies the text of the list item whose index was stored
     * as the menu item's order, so order 4 copies adapter.getItem(4).getDealContent(). Other ids
     * go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean show = false;
        switch (item.getItemId()) {
            case 0:
                // 将文本内容放到系统剪贴版里。
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("copy", getContentAt(item.getOrder())));

                new MessageToast(TrendsActiveActivity.this, "复制成功", Toast.LENGTH_SHORT);
                show = true;
                break;
            default:
                show = super.onContextItemSelected(item);
                break;
        }

        return show;
    }

    /**
     * p goes straight to adapter.getItem, so it must be a valid item index for that adapter.
     */
    public String getContentAt(int p) {
        return adapter.getItem(p).getDealContent();
    }


    /**
     * Builds one stream/list POST. orderBy 3 sorts by praise count and any other value by creation
     * time, and is_deleted 0 and rpp are always sent. A refresh sends page, which this class never
     * reassigns from 1; a load-more works out the next page from how many trends are held.
     */
    private void loadStream(int orderBy, boolean loadMore) {
        showLoading();
        RequestParams params = new RequestParams();
        if (orderBy == 3) {
            // 按点赞数
            params.addBodyParameter("orderby", "praise_num");
        } else {
            // 按时间
            params.addBodyParameter("orderby", "create_time");
        }
        params.addBodyParameter("is_deleted", "0");
        if (loadMore) {
            // Marks the adapter as loading more; stopRefreshing sets it back.
            this.adapter.setLoadingMore(true);

            if (this.trends != null && this.trends.size() > 0) {
                // Load-more page is ceil(size / pageSize) + 1, computed as a double and sent in
                // that text form. With 10 items and pageSize 10: 10 / 10 = 1.0, ceil gives 1.0,
                // plus 1 sends "2.0".
                params.addBodyParameter("page", String.valueOf(Math.ceil((float) this.trends.size() / pageSize) + 1.0));
            } else {
                // With no trends held yet, a load-more starts from page 1.
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", page + "");
        }
        params.addBodyParameter("rpp", pageSize + "");

        // The callback gets this activity and the loadMore flag.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/stream/list", params,
                new TrendsActiveStreamCallback(this, loadMore));
    }

    /**
     * Reuses the sort order currently chosen in the adapter.
     */
    public void loadPage(boolean loadMore) {
        loadStream(adapter.getOrderBy(), loadMore);
    }

    /**
     * 停止刷新
     */
    final void stopRefreshing() {
        // Resets all loading indicators in one place: the swipe spinner, the adapter's
        // loading-more state, the loading overlay, and both refreshing and loadingMore. It leaves
        // sending alone.
        refreshing = false;
        swipeRefresh.setRefreshing(false);
        adapter.setLoadingMore(false);
        loadLayout.setVisibility(View.GONE);
        loadingMore = false;
    }

    /**
     * 追加数据
     */
    public void appendTrends(List<TrendData> result) {
        // Appends result as given; null or empty input is ignored. There is no overlap check, and
        // the adapter is not notified.
        if (result == null || result.size() == 0) {
            return;
        }
        this.trends.addAll(result);
    }

    /**
     * 按索引合并到原有数据中
     */
    public void mergeTrends(List<TrendData> result) {
        // Appends result but drops any overlap with what is already held, using the last held
        // trend as the anchor. Null or empty input is ignored, and an empty list takes everything.
        if (result == null || result.size() == 0) {
            return;
        }

        if (this.trends.size() == 0) {
            this.trends.addAll(result);
        } else {
            // Finds the last held trend inside result by TrendData equality; -1 means no overlap.
            int index = result.indexOf(this.trends.get(this.trends.size() - 1));

            // Skipped only when result is just that last trend again (index 0, size 1), since
            // nothing is new.
            if (index != 0 || result.size() > 1) {
                if (index < 0) {
                    this.trends.addAll(result);
                } else {
                    // Removes the first index + 1 entries from result itself, up to and including
                    // the anchor. Example: the held list ends with X and result is [W, X, Y, Z];
                    // index is 1, W and X are removed, and Y and Z are appended.
                    for (int i = 0; i <= index;
                         i++) {
                        result.remove(0);
                    }
                    this.trends.addAll(result);
                }
            }

        }
    }

    /**
     * position indexes trends; p is passed to the praise callback untouched. The overlay is shown,
     * then DataCache is asked for the "stream" entry with this trend's id.
     */
    public void praiseItem(int position, int p) {
        TrendData data = this.trends.get(position);
        showLoading();
        DataCache.load(this, "stream", data.getId(), new TrendsActivePraiseCallback(this, data, p));
    }

    public void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * Targets a plain comment on a post: it records the target and clears the hint. replyUserId
     * and replyUsername are left as they are until finishComment clears them.
     */
    public void showCommentBox(String trendId, int position) {
        this.replyTargetId = trendId;
        this.replyPosition = position;

        commentEdit.setHint("");
        // The box and keyboard open only when the box is not on screen; if it already is, only the
        // target changes.
        if (!commentLayout.isShown()) {
            commentLayout.setVisibility(View.VISIBLE);

            commentEdit.requestFocus();

            // 显示输入法
            InputMethodManager inputManager = (InputMethodManager) commentEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so it opens the keyboard only if it was
            // hidden at this point.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Like showCommentBox but for replying to a user: the hint becomes "@" plus hint, and fid and
     * replyUsername are kept for sendComment.
     */
    public void showReplyBox(String targetId, int position, String fid,
                             String replyUsername, String hint) {
        commentEdit.setHint("@" + hint);
        this.replyTargetId = targetId;
        this.replyPosition = position;
        this.replyUserId = fid;
        this.replyUsername = replyUsername;

        if (!commentLayout.isShown()) {
            commentLayout.setVisibility(View.VISIBLE);

            commentEdit.requestFocus();
            // 显示输入法
            InputMethodManager inputManager = (InputMethodManager) commentEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Puts a placeholder comment at the top of the target post so the send shows at once. Its id
     * "-1" is what restoreComment searches for to undo it.
     */
    private void addPendingComment() {
        // 隐藏输入法
        hideKeyboard();
        // 临时把发表的评论添加到评论列表
        TrendData data = this.adapter.getDatas().get(this.replyPosition);
        CommentData comment = new CommentData();
        comment.setId("-1");
        comment.setUsername(App.userManager.getUsername());
        comment.setContent("正在发送...");
        // The typed text rides on the placeholder so restoreComment can put it back.
        comment.create_time = commentEdit.getText().toString();
        data.getComments().add(0, comment);
        data.setExpand(1);
        // Example: replyPosition 2 redraws and scrolls to adapter row 2 + HEADER_COUNT, and
        // setExpand(1) keeps the comments open.
        adapter.notifyItemChanged(this.replyPosition + TrendsListAdapter.HEADER_COUNT);
        recyclerView.getLayoutManager().scrollToPosition(this.replyPosition + TrendsListAdapter.HEADER_COUNT);
    }

    /**
     * Success path after a comment: empties the box, swaps data in at position in both lists,
     * keeps the post expanded and in view, and ends reply-to-user mode. sending is not cleared
     * here.
     */
    final void finishComment(TrendData data, int position) {
        commentEdit.setText("");
        data.setExpand(1);
        replaceTrend(data, position, true);
        recyclerView.getLayoutManager().scrollToPosition(TrendsListAdapter.HEADER_COUNT + position);

        // 重置回复状态
        this.replyUserId = null;
        this.replyUsername = null;
    }

    /**
     * 还原评论框内容
     */
    final void restoreComment() {
        // Failure path: takes the "-1" placeholder off the post at replyPosition and puts its
        // saved text back in the box. This needs replyPosition to still point at the post
        // addPendingComment used.
        TrendData data = this.adapter.getDatas().get(this.replyPosition);
        CommentData comment = new CommentData();
        comment.setId("-1");
        // indexOf uses CommentData.equals, which matches on the id. With no placeholder present,
        // nothing changes.
        int index = data.getComments().indexOf(comment);
        if (index >= 0) {
            CommentData pendingComment = data.getComments().get(index);
            data.getComments().remove(index);
            commentEdit.setText(pendingComment.getCreate_time());
            adapter.notifyItemChanged(this.replyPosition + TrendsListAdapter.HEADER_COUNT);
        }
    }

    /**
     * 替换
     */
    public void replaceTrend(TrendData data, int position, boolean isUpdateAdapter) {
        // position is a data index shared by trends and the adapter's list and must be valid in
        // both. Only the row offset by HEADER_COUNT is redrawn; with isUpdateAdapter false, only
        // the local list changes.
        this.trends.remove(position);
        this.trends.add(position, data);
        if (isUpdateAdapter) {
            this.adapter.getDatas().remove(position);
            this.adapter.getDatas().add(position, data);
            this.adapter.notifyItemChanged(TrendsListAdapter.HEADER_COUNT + position);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_send:
                // 评论
                if (!sending) {
                    String comment = commentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(comment)) {
                        new MessageToast(this, getResources().getString(R.string.comment_is_null), Toast.LENGTH_LONG);
                        return;
                    }
                    // Without a target post the tap is ignored and sending stays false. Otherwise
                    // sending is raised before the placeholder and request, so a second tap cannot
                    // post twice.
                    if (!TextUtils.isEmpty(replyTargetId)) {

                        sending = true;  //评论的时候只允许一个评论,不允许多次提交

                        // 显示正在发送评论
                        addPendingComment();

                        // replyUserId and replyUsername carry what showReplyBox set, or null if
                        // nothing has been set since the last finishComment.
                        DeyiUtils.sendComment(this, this.replyTargetId, this.replyPosition,
                                replyUserId, replyUsername, comment,
                                new TrendsActiveCommentCallback(this));
                    }
                }

                break;
            case R.id.error_reload:
                loadPage(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull during a load-more is refused: the spinner stops at once and nothing is
        // requested.
        if (!loadingMore) {
            refreshing = true;
            // With no data in the adapter the activity itself is read again; otherwise only the
            // first stream page is fetched with the current sort.
            if (adapter.getDataCount() == 0) {
                // 集合为空，重新初始化集合数据
                loadActivity();
            } else {
                //初始化列表数据
                loadStream(adapter.getOrderBy(), false);
            }
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }


    private void loadActivity() {
        RequestParams params = new RequestParams();
        // The activity id sent is a fixed value, not taken from any field.
        params.addBodyParameter("id", "1");

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/activity/read", params,
                new TrendsActiveReadCallback(this));
    }

    /**
     * Not assigned in this class; getGroupon, signUp and getInfoFlags read it, and the last two
     * need it to be non-null.
     */
    GWDatas groupon;

    /**
     * Asks DataCache for the "groupon" entry keyed by groupId and hands the result to the groupon
     * callback.
     */
    final void loadGroupon() {
        DataCache.load(this, "groupon", groupId, new TrendsActiveGrouponCallback(this));
    }

    /**
     * Raises sending first. uid and roleid are sent only when logged in, and the six info fields
     * only when the dialog passed a Bundle; a missing key reaches addBodyParameter as the null
     * that Bundle.getString returns.
     */
    private void signUp(Bundle b) {
        sending = true;
        RequestParams params = new RequestParams();
        params.addBodyParameter("groupon_id", groupon.getId());
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
        }
        if (b != null) {
            params.addBodyParameter("info_username", b.getString("name"));
            params.addBodyParameter("info_mobile", b.getString("phone"));
            params.addBodyParameter("info_address", b.getString("address"));
            params.addBodyParameter("info_area", b.getString("area"));
            params.addBodyParameter("info_plantime", b.getString("time"));
            params.addBodyParameter("info_station", b.getString("dir"));
        }

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/activity/sign-up", params,
                new TrendsActiveSignUpCallback(this));
    }

    /**
     * 获取信息标示
     */
    final boolean[] getInfoFlags() {
        // Each entry is true only when the matching groupon field equals "1", in the order
        // username, mobile, address, area, plan time, station, which matches the Bundle keys
        // signUp reads. equals is called on each value, so none may be null.
        boolean[] rs = new boolean[6];
        rs[0] = groupon.getInfo_username().equals("1");
        rs[1] = groupon.getInfo_mobile().equals("1");
        rs[2] = groupon.getInfo_address().equals("1");
        rs[3] = groupon.getInfo_area().equals("1");
        rs[4] = groupon.getInfo_plantime().equals("1");
        rs[5] = groupon.getInfo_station().equals("1");
        return rs;
    }

    // 对话框监听
    @Override
    public void onJoin(Bundle b) {
        // Confirmed join: shows the overlay, then sends the sign-up with the entered values.
        loadLayout.setVisibility(View.VISIBLE);
        signUp(b);
    }

    /**
     * Dialog dismissed without joining: releases the sending guard.
     */
    @Override
    public void onCancel() {
        sending = false;
    }

    /**
     * Only message what 1 does anything: with arg1 1 it hides the comment box and clears its hint.
     * It is created with the activity, so it runs on the thread that built it.
     */
    @SuppressLint("HandlerLeak")
    class CommentHandler extends Handler {

        private CommentHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        commentLayout.setVisibility(View.GONE);
                        commentEdit.setHint("");
                    }
                    break;
            }

            super.handleMessage(msg);
        }

    }

    /**
     * Reacts only when refPosition is 0, and redraws commentPosition as given, with no header
     * offset added.
     */
    public void onCommentRemoved(int refPosition, int commentPosition) {
        if (refPosition == 0) {
            adapter.notifyItemChanged(commentPosition);
        }
    }

    /**
     * The argument goes to loadStream as the order code, so 3 sorts by praise count and anything
     * else by time; this always refreshes rather than loading more.
     */
    public void reloadAt(int position) {
        this.loadStream(position, false);
    }

    /**
     * Toggles the list view's enabled state; a call before initViews has bound it does nothing.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (recyclerView != null) {
            recyclerView.setEnabled(enabled);
        }
    }
}
