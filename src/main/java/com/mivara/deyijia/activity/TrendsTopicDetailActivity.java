/*
 * Shows a topic's posts as a pull-to-refresh list with an inline comment box, without the join or
 * sign-up flow. onCreate binds views, creates the empty trends list and reads the activity record;
 * list pages then come from loadStream using the adapter's sort order. Callback objects receive
 * this activity and can use its non-private methods to add trends, replace one, stop the loading
 * indicators, or finish or undo a comment. replaceTrend treats trends and the adapter's data list
 * as sharing indices, with rows shifted by TrendsListAdapter.HEADER_COUNT. The sending flag keeps
 * a second comment from starting, and resetSendingFlag is the only method that releases it.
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
import com.mivara.deyijia.adapter.TopicDetailAdapter;
import com.mivara.deyijia.adapter.TrendsListAdapter;
import com.mivara.deyijia.base.BaseFragmentActivity;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.util.DataCache;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PauseOnScrollListener;
import com.mivara.deyijia.widget.ResizeRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.http.RequestParams;

/**
 * Receives pull-to-refresh and clicks on the back, share, send and reload buttons.
 */
public class TrendsTopicDetailActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private RecyclerView recyclerView;
    // RecyclerView布局管理器
    LinearLayoutManager layoutManager;
    // 下拉刷新视图
    private SwipeRefreshLayout swipeRefresh;

    int firstVisible, lastVisible;
    /**
     * refreshing marks a pull in progress; while loadingMore is true, onRefresh cancels the pull
     * instead of loading.
     */
    boolean refreshing;
    boolean loadingMore;
    float scrollDistance;

    /**
     * Target post id and its index in the adapter's data list (no header offset); an empty id
     * makes send do nothing.
     */
    public String replyTargetId;
    public int replyPosition;


    // 顶部栏
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton moreButton;

    private Button errorReloadButton;

    LinearLayout loadLayout;
    private LinearLayout errorLayout;

    // 评论框
    private LinearLayout commentLayout;
    private ImageView faceIcon;
    private ImageView addIcon;
    private EditText commentEdit;
    private Button sendButton;
    private ResizeRelativeLayout topResizeLayout;

    private View rootView;

    // 流数据
    ArrayList<TrendData> trends;
    // adapter
    TopicDetailAdapter adapter;

    private static final int FLAG_COUNT = 6;

    private boolean[] loadFlags = new boolean[FLAG_COUNT];

    CommentHandler commentHandler = new CommentHandler();

    // 分页数据
    private int pageSize = App.pageSize;
    private int page = 1;

    private String replyUserId;
    private String replyUsername;
    /**
     * Raised when a comment is sent; only resetSendingFlag lowers it.
     */
    boolean sending = false;

    /**
     * Views and adapter come first, then the empty trends list, then the first request, so no
     * response finds a null field.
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
        // Binds each view once; the rest of the class assumes these fields are set.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_trends_topic, null);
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

        recyclerView = (RecyclerView) findViewById(R.id.thred_recycler_view);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);

        adapter = new TopicDetailAdapter(TrendsTopicDetailActivity.this);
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

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, commentEdit});

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);

        swipeRefresh.setOnRefreshListener(this);

        // Touch, scroll and resize handling sit in listener classes that get this activity; the
        // scroll one is wrapped with the shared ImageLoader in PauseOnScrollListener.
        recyclerView.setOnTouchListener(new TrendsTopicTouchListener(this));

        recyclerView.addOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new TrendsTopicScrollListener(this)));

        topResizeLayout.setOnResizeListener(new TrendsTopicResizeListener(this));
    }


    /**
     * Handles menu id 0 by copying the text of the item at the menu item's order, e.g. order 3
     * copies adapter.getItem(3).getDealContent(); any other id goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean show = false;
        switch (item.getItemId()) {
            case 0:
                // 将文本内容放到系统剪贴版里。
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("copy", getContentAt(item.getOrder())));

                new MessageToast(TrendsTopicDetailActivity.this, "复制成功", Toast.LENGTH_SHORT);
                show = true;
                break;
            default:
                show = super.onContextItemSelected(item);
                break;
        }

        return show;
    }

    /**
     * p must be a valid item index for the adapter.
     */
    public String getContentAt(int p) {
        return adapter.getItem(p).getDealContent();
    }


    /**
     * Posts one stream/list request: order code 3 means praise count, anything else means creation
     * time. Refreshes send the private page field, which is only ever 1 here; load-more derives
     * its page from the count of trends held.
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
            // Marks the adapter as loading more; resetSending clears it.
            this.adapter.setLoadingMore(true);

            if (this.trends != null && this.trends.size() > 0) {
                // Load-more page is ceil(size / pageSize) + 1, sent as a double's text. With 20
                // items and pageSize 10: 20 / 10 = 2.0, plus 1 sends "3.0".
                params.addBodyParameter("page", String.valueOf(Math.ceil((float) this.trends.size() / pageSize) + 1.0));
            } else {
                // An empty list makes a load-more ask for page 1.
                params.addBodyParameter("page", "1");
            }
        } else {
            params.addBodyParameter("page", page + "");
        }
        params.addBodyParameter("rpp", pageSize + "");

        // The callback receives this activity and whether this was a load-more.
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/stream/list", params,
                new TrendsTopicStreamCallback(this, loadMore));
    }

    /**
     * Uses whichever sort order the adapter currently holds.
     */
    public void loadPage(boolean loadMore) {
        loadStream(adapter.getOrderBy(), loadMore);
    }

    /**
     * 停止刷新
     */
    final void resetSending() {
        // Clears both loadingMore and refreshing, and hides the spinner, the adapter's loading
        // state and the overlay. Despite its name it does not touch sending; resetSendingFlag does
        // that.
        loadingMore = false;
        swipeRefresh.setRefreshing(false);
        adapter.setLoadingMore(false);
        loadLayout.setVisibility(View.GONE);
        refreshing = false;
    }

    /**
     * 追加数据
     */
    public void appendTrends(List<TrendData> result) {
        // Adds result to the end with no overlap check; null or empty input is ignored, and the
        // adapter is not told.
        if (result == null || result.size() == 0) {
            return;
        }
        this.trends.addAll(result);
    }

    /**
     * 按索引合并到原有数据中
     */
    public void mergeTrends(List<TrendData> result) {
        // Adds only the part of result that comes after the last trend already held. Null or empty
        // input does nothing, and an empty held list takes result whole.
        if (result == null || result.size() == 0) {
            return;
        }

        if (this.trends.size() == 0) {
            this.trends.addAll(result);
        } else {
            // Position of the last held trend within result, by TrendData equality; -1 when it is
            // absent.
            int index = result.indexOf(this.trends.get(this.trends.size() - 1));

            // The only case skipped is result being that single last trend again (index 0 and size
            // 1).
            if (index != 0 || result.size() > 1) {
                if (index < 0) {
                    this.trends.addAll(result);
                } else {
                    // Drops index + 1 leading entries from the caller's list in place. Example:
                    // held ends with P and result is [P, Q]; index 0 and size 2, so P is removed
                    // and Q appended.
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
     * position indexes trends and p is passed through unchanged. The overlay shows while DataCache
     * loads the "stream" entry for this trend's id.
     */
    public void praiseItem(int position, int p) {
        TrendData data = this.trends.get(position);
        showLoading();
        DataCache.load(this, "stream", data.getId(), new TrendsTopicPraiseCallback(this, data, p));
    }

    public void showLoading() {
        loadLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * Aims the box at a plain comment and clears the hint; any reply user set earlier stays until
     * finishComment.
     */
    public void showCommentBox(String trendId, int position) {
        this.replyTargetId = trendId;
        this.replyPosition = position;

        commentEdit.setHint("");
        // Opening only happens when the box is hidden; otherwise only the target is updated.
        if (!commentLayout.isShown()) {
            commentLayout.setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            // 显示输入法
            InputMethodManager inputManager = (InputMethodManager) commentEdit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard, so this opens it only if it was closed.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reply variant: shows "@" plus hint and keeps fid and replyUserName for sendComment.
     */
    public void showReplyBox(String targetId, int position, String fid,
                             String replyUserName, String hint) {
        commentEdit.setHint("@" + hint);
        this.replyTargetId = targetId;
        this.replyPosition = position;
        this.replyUserId = fid;
        this.replyUsername = replyUserName;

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
     * Puts a "-1" placeholder carrying the typed text at the top of the target post's comments;
     * restoreComment looks for that id.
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
        // Index 0 puts the placeholder first. The row at replyPosition + HEADER_COUNT is redrawn
        // and scrolled to.
        data.getComments().add(0, comment);
        data.setExpand(1);
        adapter.notifyItemChanged(this.replyPosition + TrendsListAdapter.HEADER_COUNT);
        recyclerView.getLayoutManager().scrollToPosition(this.replyPosition + TrendsListAdapter.HEADER_COUNT);
    }

    /**
     * Called once a comment succeeds: clears the box, swaps data into both lists at position,
     * keeps the post expanded and visible, and drops reply-to-user mode. sending is left for
     * resetSendingFlag.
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
        // Undoes addPendingComment: removes the "-1" entry from the post at replyPosition and
        // returns its text to the box. This needs replyPosition unchanged since the send.
        TrendData data = this.adapter.getDatas().get(this.replyPosition);
        CommentData comment = new CommentData();
        comment.setId("-1");
        // Matches the placeholder through CommentData.equals, which compares the id. Nothing
        // happens when it is absent.
        int index = data.getComments().indexOf(comment);
        if (index >= 0) {
            CommentData pendingComment = data.getComments().get(index);
            data.getComments().remove(index);
            this.commentEdit.setText(pendingComment.getCreate_time());
            adapter.notifyItemChanged(this.replyPosition + TrendsListAdapter.HEADER_COUNT);
        }
    }

    /**
     * 替换
     */
    public void replaceTrend(TrendData data, int position, boolean isUpdateAdapter) {
        // position must be valid in both trends and the adapter's list. When isUpdateAdapter is
        // false only trends changes; otherwise row position + HEADER_COUNT is redrawn.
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

                    // A missing target ignores the tap and leaves sending false; otherwise sending
                    // goes up before the placeholder and the request.
                    if (!TextUtils.isEmpty(replyTargetId)) {

                        sending = true;  //评论的时候只允许一个评论,不允许多次提交

                        // 显示正在发送评论
                        addPendingComment();

                        DeyiUtils.sendComment(this, this.replyTargetId, this.replyPosition,
                                replyUserId, replyUsername, comment,
                                new TrendsTopicCommentCallback(this));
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
        // A pull while loadingMore is set just stops the spinner and requests nothing.
        if (!loadingMore) {
            refreshing = true;
            // An empty adapter triggers a fresh activity read; otherwise page one of the stream is
            // reloaded with the current sort.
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


    /**
     * Reads the activity record with a fixed id of "1".
     */
    private void loadActivity() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", "1");

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/activity/read", params,
                new TrendsTopicReadCallback(this));
    }

    /**
     * The only place the send guard is lowered, so further comments stay blocked until it is
     * called.
     */
    public void resetSendingFlag() {
        sending = false;
    }

    /**
     * Handles what 1: when arg1 is 1, it hides the comment box and clears its hint; other messages
     * only reach the base Handler.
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
     * Acts only for refPosition 0, redrawing commentPosition exactly as given.
     */
    public void onCommentRemoved(int refPosition, int commentPosition) {
        if (refPosition == 0) {
            adapter.notifyItemChanged(commentPosition);
        }
    }

    /**
     * Passes its argument to loadStream as the order code (3 for praise count, anything else for
     * time) and always refreshes.
     */
    public void reloadAt(int position) {
        this.loadStream(position, false);
    }

    /**
     * Enables or disables the list view; before initViews it is a no-op.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (recyclerView != null) {
            recyclerView.setEnabled(enabled);
        }
    }
}
