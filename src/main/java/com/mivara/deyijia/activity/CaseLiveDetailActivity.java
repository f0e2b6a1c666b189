/*
 * Shows one live renovation case: a header, stage tabs in a pager, a list of trend rows with
 * comments and praises, a reply box, and buttons to call, chat, join, book a visit or share.
 * onCreate builds the views, then readIntentExtras gets the case by id, from a passed object or by
 * order id. Each loaded case goes through loadCaseWithDialog, a view-count update and
 * bindCaseData, which makes a new adapter, resizes progressCounts, asks loadTrendPage for the
 * current stage and binds the pager. loadTrendPage splits each trend into a text row, one row per
 * image and a bottom row, all sharing one trendIndex, and keeps them in trendList as well as in
 * the adapter. trendList, progressCounts, totalTrendCount and currentProgressIndex are shared with
 * the delete helpers and with the scroll and pager listeners, which use skipPageSync to keep the
 * selected tab and the loaded stage in step.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CaseLiveAdapter2;
import com.mivara.deyijia.adapter.CasePagerAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.MerchatDetailData;
import com.mivara.deyijia.data.PraiseData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.data.out.DataIssue;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.data.out.DataUserInfoSubmit;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.HackyViewPager;
import com.mivara.deyijia.widget.JoinGroupDialog;
import com.mivara.deyijia.widget.JoinedDialog;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.PagerSlidingTabStripIcon;
import com.mivara.deyijia.widget.ResizeRelativeLayout;
import com.mivara.deyijia.widget.StateButton;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own pull-to-refresh listener and its own click listener for every button
 * that initViews wires up.
 */
public class CaseLiveDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Length of the default shareOptions array; initViews replaces that array with the six flags
     * from createShareOptions.
     */
    private static final int TAB_COUNT = 6;
    private SharePopupWindow shareHelper;
    /**
     * The case on screen. Each successful case read replaces it, and most handlers dereference it
     * without a null check, so they must not run before a case is set.
     */
    private MerchatDetailData.CompanyLiveCase liveCase;

    private ImageButton backButton;
    private View rootView;
    private ImageButton shareButton;
    private MerchatDetailData.CompanyInfo companyInfo;
    private TextView titleView;
    /**
     * Trend id the reply box posts to; the send button does nothing unless this is non-empty.
     */
    public String replyTargetId;
    /**
     * Holds findFirstVisibleItemPosition() minus one, taken on each scroll state change;
     * onScrolled uses it as an index into trendList to pick the stage tab.
     */
    private int lastVisibleIndex;
    /**
     * Index into the adapter's item list (without header rows) of the row that gets the pending
     * comment; insertPendingComment and removeReplyComment add HEADER_COUNT when they notify the
     * adapter.
     */
    public int replyPosition;
    /**
     * replyCommentId, replyRoleId and replyUid name the comment being answered; they are null for
     * a plain reply to a trend and are cleared again after a reply is posted.
     */
    private String replyCommentId;
    private String replyRoleId;
    private String replyUid;
    private StateButton subscribeButton;
    /**
     * Per-stage count of trends loaded so far, indexed by 0-based stage. bindCaseData sizes it 5
     * for role 3 and 4 otherwise; loadTrendPage, the delete callback and onPagerScrollStateChanged
     * rewrite it.
     */
    int[] progressCounts;
    private StateButton joinButton;
    /**
     * Total_nums from the latest stream-list response, 0 when the body has no data; the delete
     * callback lowers it by one on a successful delete.
     */
    int totalTrendCount;
    private JoinedDialog joinDialog;

    /**
     * bindCaseData makes a fresh adapter on every case load, including pull-to-refresh, so rows
     * held by an earlier adapter are dropped.
     */
    CaseLiveAdapter2 trendAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private SwipeRefreshLayout refreshLayout;

    private LinearLayout commentLayout;
    private ImageView faceButton, addButton;
    private EditText commentEdit;
    private Button sendButton, communicationButton, callButton;
    private ResizeRelativeLayout resizeLayout;

    private HackyViewPager pager;
    private PagerSlidingTabStripIcon tabStrip;
    private CasePagerAdapter pagerAdapter;
    private View fakeTitleView;
    private View titleContainer;
    /**
     * Holds findLastVisibleItemPosition(); when it equals the item count minus one the list has
     * reached its last row and a next page may load.
     */
    private int firstVisibleIndex;
    /**
     * Set when the bottom of the list starts a next-page load and cleared by finishLoading; while
     * set, pull-to-refresh is cancelled at once.
     */
    private boolean loadingMore;
    /**
     * Set by onRefresh and cleared by finishLoading or a failed case read; while set, no loading
     * overlay is shown, the floating title stays hidden and no next page loads.
     */
    private boolean isRefreshing;

    private LinearLayout loadingView;
    /**
     * Set when the intent is read; the first restoreScrollPosition call only clears it and does
     * not scroll.
     */
    private boolean pendingInitialScroll;
    private ShareAction shareAction;
    /**
     * When false, the next idle state of the pager scrolls the adapter to the current stage
     * instead of reloading it; code that moves the pager itself clears it first, and the idle
     * handler sets it back to true.
     */
    private boolean skipPageSync = true;
    /**
     * Adapter position of the row being replied to, or -1; ScrollHandler scrolls the list after
     * the keyboard opens only when this is above 0.
     */
    private int replyItemPosition = -1;
    /**
     * Distance from the touch point to the bottom of the list, measured when the reply box opens;
     * onResize subtracts it from the keyboard height change to get the scroll distance.
     */
    private int replyOffset = 0;
    private boolean joinSubmitted = false;
    /**
     * Flattened rows of the current stage in display order, mirroring the adapter's items; its
     * indices match adapter item indices without the header rows.
     */
    ArrayList<TrendData> trendList = new ArrayList<>();
    /**
     * 0-based index of the stage whose trends are loaded; -1 until bindCaseData sets it from the
     * case's order_progress_id.
     */
    private int currentProgressIndex = -1;
    private boolean isOwner = false;
    private int pageSize = App.pageSize;
    /**
     * Page requested by full reloads; next-page loads work out their own page from progressCounts.
     */
    private int pageNumber = 1;
    /**
     * Ranks row layout ids in list order (top header 0, tab row 1, then item top, image and item
     * bottom rows) for compareTabPosition.
     */
    private final Map<Integer, Integer> viewIdOrder = new HashMap<>();
    /**
     * Flags handed to JoinGroupDialog when booking a visit.
     */
    private boolean[] shareOptions = new boolean[TAB_COUNT];
    /**
     * Blocks a second comment send or visit booking until the current request or dialog ends.
     */
    boolean isSubmitting = false;
    /**
     * Set to the nextPage flag at the start of each loadTrendPage call and cleared when a page
     * comes back empty; restoreScrollPosition does nothing while it is true.
     */
    private boolean isFetchingTrends = false;

    /**
     * Removes the rows of one deleted trend from the adapter when DeleteTrendListener confirms a
     * delete; msg.arg1 and msg.arg2 are the first and last adapter positions, both inclusive.
     */
    Handler removeItemHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The message positions include the header rows; subtracting HEADER_COUNT turns them
            // into indices into getItems(). Example: with HEADER_COUNT 1, arg1 4 and arg2 6 remove
            // item indices 5, 4 and 3.
            int startPosition = msg.arg1 - CaseLiveAdapter2.HEADER_COUNT;
            int endPosition = msg.arg2 - CaseLiveAdapter2.HEADER_COUNT;

            ArrayList rows = trendAdapter.getItems();
            // Removing from the highest index down keeps the lower indices valid; going upward
            // would shift the rows still to be removed.
            for (int i = endPosition; i >= startPosition; i--) {
                rows.remove(i);
            }
            // The rows now at startPosition and after belong to later trends, so each trendIndex
            // drops by one and the numbering keeps no gap.
            for (int i = startPosition; i < rows.size(); i++) {
                TrendData trendData = (TrendData) rows.get(i);
                trendData.setTrendIndex(trendData.getTrendIndex() - 1);
            }
            // With nothing left a full refresh is needed; otherwise only the removed range, end
            // minus start plus one rows, is notified, at positions shifted back by HEADER_COUNT.
            if (rows.size() == 0) {
                trendAdapter.notifyDataSetChanged();
            } else {
                trendAdapter.notifyItemRangeRemoved(startPosition + CaseLiveAdapter2.HEADER_COUNT,
                        endPosition - startPosition + 1);
            }

            return true;
        }
    });


    /**
     * Refills the adapter from trendList once a delete request has finished; the message arguments
     * are not read.
     */
    Handler clearTrendsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            trendAdapter.getItems().clear();
            trendAdapter.addItems(trendList);
            return true;
        }
    });
    /**
     * Receives the keyboard open and close messages that the resize listener posts.
     */
    private ScrollHandler scrollHandler = new ScrollHandler();
    /**
     * Screen y of the title bar's bottom edge and height of the floating tab bar; both stay 0
     * until handleScrollDy first measures them.
     */
    private int titleBottomY = 0;
    private int titleHeight = 0;
    /**
     * titleShowing and titleHiding are true while the floating tab bar's slide-in or slide-out
     * animation runs, so a second call does not start the same animation again.
     */
    boolean titleShowing = false;
    private boolean titleHiding = false;

    /**
     * Dragging the list while the reply box is open closes the keyboard; returning false lets the
     * RecyclerView still handle the touch.
     */
    private boolean onRecyclerTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (commentLayout.isShown()) {
                hideKeyboard();
            }
        }
        return false;
    }

    /** 转到照片墙 */
    private void openPhotoView(TrendData bean, int index) {
        // openStreamPhoto showed the overlay before the view count update, so it is hidden here
        // just before the photo screen opens.
        loadingView.setVisibility(View.GONE);
        Intent intent = new Intent(this, PhotoViewActivity.class);

        DataPhotoView photoViews = new DataPhotoView();
        photoViews.setAvatar_url(bean.getAvatar_url());
        photoViews.setId(bean.getId());
        photoViews.setPosition(index);
        photoViews.setOwner_role_id(bean.getRoleid());
        photoViews.setOwner_uid(bean.getUid());
        photoViews.setImageLists(bean.getImages());
        photoViews.setIsShowBottom(true);
        // The photo screen gets the design order id, or the deploy order id when the design one is
        // empty.
        String orderID = bean.getDesign_order_id();
        orderID = TextUtils.isEmpty(orderID) ? bean.getDeploy_order_id() : orderID;
        photoViews.setUserUid(bean.getUser_uid());
        photoViews.setOrderid(orderID);
        photoViews.username = bean.username;
        photoViews.content = bean.dealContent;

        intent.putExtra("DataPhotoViewDatas", photoViews);
        startActivity(intent);
    }

    /** 加载装修日记详细信息，idUd: true 用当前案例的id, false 用传入的id */
    private void loadCaseById(boolean idUd, String order) {
        RequestParams params = new RequestParams();
        if (idUd) {
            params.addBodyParameter("id", liveCase.getId());
        } else {
            // With idUd false and an empty order, the request goes out with no id parameter.
            if (!TextUtils.isEmpty(order)) params.addBodyParameter("id", order);
        }
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/livecase/read", params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        // Parsing happens in parseResponse; onResult gets the parsed case, and
                        // onCaseLoaded ignores a null one.
                        return parseCaseLive(httpResponse);
                    }

                    @Override
                    public void onResult(Object parseData) {
                        onCaseLoaded(parseData, false);
                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        // A failed read stops the pull-to-refresh spinner and clears isRefreshing,
                        // so scrolling and next-page loads work again.
                        refreshLayout.setRefreshing(false);
                        isRefreshing = false;
                        // A message that is present and is neither an unknown host nor a timeout
                        // means the server answered; its body is read as ErrorData and the
                        // server's message is shown. A body that cannot be read, or has no error
                        // part, throws into the catch and shows a generic load failure. Connection
                        // failures get the connect-failed text.
                        if (arg1 != null && !arg1.contains("java.net.UnknownHostException") && !arg1.contains("timed out")) {
                            Gson mJson = new Gson();
                            Type jsonType = new TypeToken<ErrorData>() {
                            }.getType();
                            ErrorData mErrorData = null;
                            try {
                                mErrorData = mJson.fromJson(error.getResult(), jsonType);
                                new MessageToast(CaseLiveDetailActivity.this, mErrorData.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(CaseLiveDetailActivity.this, "加载失败", Toast.LENGTH_LONG);
                            }
                            return;
                        }
                        new MessageToast(CaseLiveDetailActivity.this,
                                CaseLiveDetailActivity.this.getResources().getString(R.string.failed_service_connect),
                                Toast.LENGTH_LONG);
                    }

                });

    }

    /** 按订单号加载装修日记详细信息 */
    private void loadCaseByOrderUniq(String orderUniqid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_uniqid", orderUniqid);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/livecase/readorderuniq", params, new RequestCallBack<String>() {

                    @Override
                    public Object parseResponse(ResponseInfo<String> httpResponse) {
                        return parseCaseLive(httpResponse);
                    }

                    @Override
                    public void onResult(Object parseData) {
                        onCaseLoaded(parseData, false);
                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        if (arg1 != null && !arg1.contains("java.net.UnknownHostException") && !arg1.contains("timed out")) {
                            Gson mJson = new Gson();
                            Type jsonType = new TypeToken<ErrorData>() {
                            }.getType();
                            ErrorData mErrorData = null;
                            try {
                                mErrorData = mJson.fromJson(error.getResult(), jsonType);
                                new MessageToast(CaseLiveDetailActivity.this, mErrorData.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(CaseLiveDetailActivity.this, "加载失败", Toast.LENGTH_LONG);
                            }
                            return;
                        }
                        new MessageToast(CaseLiveDetailActivity.this,
                                CaseLiveDetailActivity.this.getResources().getString(R.string.failed_service_connect),
                                Toast.LENGTH_LONG);
                    }

                });

    }

    /**
     * callType 0 places a call, 1 opens a chat and 2 opens the information form. Type 2 is allowed
     * without a login; the others send a logged-out user to the login screen.
     */
    private void requireLoginThenContact(final int callType) {
        if (App.userManager.isLoggedIn() || callType == 2) {
            // 已有的公司信息不属于该案例时重新获取
            if (companyInfo == null || !companyInfo.getUid().equals(liveCase.getSuid())
                    || !companyInfo.getRoleid().equals(liveCase.getSroleid())) {
                // Company details are fetched only when none are cached or the cached ones belong
                // to another uid or role than the case's service party; otherwise the action runs
                // at once.
                loadingView.setVisibility(View.VISIBLE);

                String url;
                // Role id 3 reads the deployer record; any other role reads the designer record.
                if (liveCase.getSroleid().equals(String.valueOf(3))) {
                    url = "https://api.example/apiv1/roledeployer/read";
                } else {
                    url = "https://api.example/apiv1/roledesigner/read";
                }

                RequestParams params = new RequestParams();
                params.addBodyParameter("uid", liveCase.getSuid());
                BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {

                            @Override
                            public Object parseResponse(ResponseInfo<String> httpResponse) {
                                Type type = new TypeToken<MerchatDetailData.CompanyInfo>() {
                                }.getType();
                                try {
                                    // The parsed record is stored straight into companyInfo; on a
                                    // parse error the field keeps its previous value.
                                    companyInfo = DataUtil.fromJson(httpResponse.result, type);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return companyInfo;
                            }

                            @Override
                            public void onResult(Object parseData) {
                                loadingView.setVisibility(View.GONE);
                                performContactAction(callType);
                            }

                            @Override
                            public void onFailure(HttpException error, String arg1) {
                                loadingView.setVisibility(View.GONE);
                                error.printStackTrace();
                                new MessageToast(CaseLiveDetailActivity.this,
                                        getResources().getString(R.string.network_error), Toast.LENGTH_LONG);
                            }
                        });
            } else {
                performContactAction(callType);
            }
        } else {
            // The login screen is not started a second time when one is already on the activity
            // stack.
            if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
        }
    }

    /**
     * Loads one page of trends for a stage; progressId is the 1-based stage id as text. With
     * nextPage true, rows are added to what is shown and the load may move on to the next stage.
     * With false, the list is replaced by page pageNumber of that stage. The nextPage branch reads
     * pager, so it must not run before bindTabsAndPager.
     */
    private void loadTrendPage(boolean nextPage, String progressId) {
        // restoreScrollPosition reads this flag to leave the scroll position alone while a
        // next-page load is the latest request.
        isFetchingTrends = nextPage;
        RequestParams params = new RequestParams();
        // Logged-in users send their role and uid with showall set to 1; anonymous requests carry
        // only the case filters.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("roleid", App.userManager.getRoleId());
            params.addBodyParameter("uid", App.userManager.getUid());
            params.addBodyParameter("showall", "1");
        }
        params.addBodyParameter("is_deleted", "0");
        params.addBodyParameter("orderby", "create_time");
        params.addBodyParameter("order_id", liveCase.getOrder_uniqid());
        if (nextPage) {
            // 当前阶段已全部加载时转到下一阶段
            int progressIndex = Integer.valueOf(progressId) - 1;
            if (totalTrendCount != 0 && progressCounts[progressIndex] >= totalTrendCount
                    && progressIndex < pager.getLockedPosition()) {
                progressId = String.valueOf(progressIndex + 1 + 1);
                currentProgressIndex = progressIndex + 1;
            }
        }
        params.addBodyParameter("order_progress_id", progressId);
        // The 0-based stage actually requested, after any move to the next stage; the callbacks
        // below use it to index progressCounts.
        final int progressIndex = Integer.valueOf(progressId) - 1;
        if (nextPage) {
            trendAdapter.showRefresh(true);
            // The next page follows the pages already loaded for this stage. Example: 20 loaded
            // trends with pageSize 10 give 1 + ceil(2.0), sent as the text "3.0" because the sum
            // is a double.
            if (progressCounts[progressIndex] > 0) {
                params.addBodyParameter("page", String.valueOf(1 + Math.ceil(Float.valueOf(progressCounts[progressIndex])
                        / Float.valueOf(pageSize))));
            } else {
                params.addBodyParameter("page", "1");
            }
        } else {
            // A full reload asks for page pageNumber of the stage.
            params.addBodyParameter("page", pageNumber + "");
        }
        params.addBodyParameter("rpp", pageSize + "");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/stream/list", params, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> httpResponse) {
                // The body parses as one TrendData wrapper whose getData() holds the page's trends
                // and whose Total_nums holds the server total.
                Type type = new TypeToken<TrendData>() {
                }.getType();
                // Stays null when the body or its data list is missing; if the loop throws part
                // way, it keeps the rows built until then.
                ArrayList<TrendData> trends = null;
                // On a next-page load, the first trend of this page continues numbering from the
                // last held row's trendIndex + 1, so indices stay consecutive across pages. A full
                // reload starts from 0.
                int trendPosition = nextPage ? trendList.size() : 0;
                try {
                    TrendData data = DataUtil.fromJson(httpResponse.result, type);
                    // A response with no data sets the total to 0, which later stops the per-stage
                    // count from being recomputed.
                    if (data == null || data.getData() == null) {
                        totalTrendCount = 0;
                    } else {
                        totalTrendCount = data.getTotal_nums();
                        trends = new ArrayList<>();
                        ArrayList<TrendData> pageTrends = data.getData();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        // One buffer reused for the praise names and then for the display text; it
                        // is emptied before and after each use.
                        StringBuffer support = new StringBuffer();
                        int trendIndex = 0;
                        if (trendPosition > 0) {
                            trendIndex = trendList.get(trendPosition - 1).getTrendIndex() + 1;
                        }
                        // The number of trends in this page, stamped on every row built from it.
                        int dataSize = pageTrends.size();
                        for (TrendData trendData : pageTrends) {
                            // Praising users are joined with "、" and the trailing separator is
                            // removed. Example: users A and B give "A、B".
                            if (trendData.getSupports_num() > 0) {
                                List<PraiseData> praises = trendData.getPraises();
                                for (PraiseData praise : praises) {
                                    support.append(praise.getUsername()).append("、");
                                }
                                trendData.setSupportsString(
                                        support.deleteCharAt(support.length() - 1).toString());
                            }
                            if (support.length() > 0) {
                                support.delete(0, support.length());
                            }
                            // 内容前加上施工或设计的阶段
                            if (Integer.valueOf(trendData.getRoleid()) == 3) {
                                support.append(trendData.getDeploy_order_progress());
                            } else {
                                support.append(trendData.getDesign_order_progress());
                            }

                            // dealContent is the stage name followed by the trend text; the text
                            // row, the image rows and the photo screen all show it.
                            support.append(trendData.getContent());
                            trendData.setDealContent(support.toString());
                            // create_time must match yyyy-MM-dd HH:mm:ss; a parse error ends the
                            // loop through the catch below.
                            trendData.setDealCreateTime(
                                    DateUtils.getRelativeTimeFromDate(dateFormat.parse(trendData.getCreate_time()),
                                            CaseLiveDetailActivity.this));

                            // 把文字内容作为某一条的数据加入集合
                            TrendData fakeData = new TrendData(trendData);
                            // The text row (dataKind 0) is a copy with comments, praises and
                            // images removed, so only the bottom row carries the comment and
                            // praise lists.
                            fakeData.setComments(null);
                            fakeData.setPraises(null);
                            fakeData.setImages(null);
                            fakeData.setTrendIndex(trendIndex);
                            fakeData.setDataKind(0);
                            fakeData.setDeploy_order_progress_id(trendData.getDeploy_order_progress_id());
                            fakeData.setDesign_order_progress_id(trendData.getDesign_order_progress_id());

                            fakeData.setHasDownloadDataSize(dataSize);
                            trends.add(fakeData);

                            ArrayList<String> images = trendData.getImages();

                            // 图片要拆解开来，每张图片一条
                            if (images != null) {
                                // Each image gets its own row (dataKind 1) with imageIndex 0, 1, 2
                                // and the full image list, so a tap can open the photo screen at
                                // that picture.
                                int imageIndex = 0;
                                for (String img : images) {
                                    TrendData imgData = new TrendData(img, trendIndex);
                                    imgData.setId(trendData.getId());
                                    imgData.setAvatar_url(trendData.getAvatar_url());
                                    imgData.setRoleid(trendData.getRoleid());
                                    imgData.setUid(trendData.getUid());
                                    imgData.setTrendIndex(trendIndex);
                                    imgData.setDesign_order_id(trendData.getDesign_order_id());
                                    imgData.setDeploy_order_id(trendData.getDeploy_order_id());
                                    imgData.setDeploy_order_progress_id(trendData.getDeploy_order_progress_id());
                                    imgData.setDesign_order_progress_id(trendData.getDesign_order_progress_id());
                                    imgData.setUser_uid(trendData.getUser_uid());
                                    imgData.setImageIndex(imageIndex);
                                    imgData.dealContent = trendData.dealContent;
                                    imgData.username = trendData.username;
                                    imgData.setImages(trendData.getImages());
                                    imgData.setDataKind(1);
                                    imgData.setHasDownloadDataSize(dataSize);
                                    trends.add(imgData);
                                    imageIndex++;
                                }
                            }

                            // The original object becomes the bottom row (dataKind 2) with its
                            // comments and praises but no images. Example: a trend with 3 images
                            // yields 5 rows, all with the same trendIndex.
                            trendData.setDataKind(2);
                            trendData.setTrendIndex(trendIndex);
                            trendData.setImages(null);
                            trendData.setHasDownloadDataSize(dataSize);
                            trends.add(trendData);

                            // The next trend in this page gets the next number.
                            trendIndex += 1;

                            if (support.length() > 0) {
                                support.delete(0, support.length());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (trends != null) {
                    // With nextPage, the rows go through prependTrends, which drops rows already
                    // held; otherwise they replace what trendList held. A missing body on a full
                    // reload empties trendList.
                    if (nextPage) {
                        prependTrends(progressIndex, trends);
                    } else {
                        trendList.clear();
                        appendTrends(progressIndex, trends);
                    }
                } else {
                    if (!nextPage) {
                        trendList.clear();
                    }
                }

                // 修正当前阶段已加载的动态数
                if (totalTrendCount > 0) {
                    // The stage count is the number of trends up to the last held row, minus the
                    // previous stage's count. Example: last trendIndex 14 and progressCounts[0] 5
                    // give progressCounts[1] = 15 - 5 = 10; a negative result becomes 0, stage 0
                    // takes lastTrendIndex + 1, and an empty trendList gives 0.
                    int size = trendList.size();
                    if (size > 0) {
                        TrendData lastTrend = trendList.get(size - 1);
                        if (lastTrend != null) {
                            if (progressIndex - 1 >= 0) {
                                int lastTrendIndex = lastTrend.getTrendIndex();
                                progressCounts[progressIndex] = (lastTrendIndex + 1
                                        - progressCounts[progressIndex - 1]);
                                if (progressCounts[progressIndex] < 0) progressCounts[progressIndex] = 0;
                            } else {
                                progressCounts[progressIndex] = lastTrend.getTrendIndex() + 1;
                            }
                        }
                    } else {
                        progressCounts[progressIndex] = 0;
                    }
                }
                // On a next-page load this is the list prependTrends trimmed, so the adapter gets
                // the same rows trendList gained.
                return trends;
            }

            @Override
            public void onResult(Object httpResponse) {
                // The stage is recorded even when the page was empty or unreadable.
                currentProgressIndex = progressIndex;
                if (httpResponse != null) {
                    ArrayList<TrendData> trends = (ArrayList<TrendData>) httpResponse;
                    // A trendList left empty by this response gets a full adapter refresh.
                    if (trendList.size() == 0) {
                        trendAdapter.notifyDataSetChanged();
                    }
                    // An empty page shows the all-loaded message and leaves the adapter's rows as
                    // they are.
                    if (trends.size() <= 0) {
                        new MessageToast(CaseLiveDetailActivity.this,
                                CaseLiveDetailActivity.this.getResources().getString(R.string.load_all),
                                Toast.LENGTH_SHORT);
                    } else {
                        if (nextPage) {
                            trendAdapter.appendItems(trends);
                        } else {
                            // A full reload drops whatever the adapter held, adds the new rows and
                            // scrolls to position 1.
                            if (trendAdapter.getTrendCount() > 0) {
                                trendAdapter.getItems().clear();
                            }
                            trendAdapter.addItems(trends);
                            layoutManager.scrollToPosition(1);
                        }
                    }
                } else {
                    // With no parsed rows a full reload still refreshes the adapter, since
                    // trendList was cleared above, and the next-page flag is dropped.
                    if (!nextPage) {
                        trendAdapter.notifyDataSetChanged();
                    }
                    isFetchingTrends = false;
                }
                // Every outcome, success, empty or failed, ends by clearing the spinners and the
                // loading flags.
                finishLoading();
            }

            @Override
            public void onFailure(HttpException error, String arg1) {
                // The spinners stop before the error is reported so the list is usable again on
                // every failure path.
                finishLoading();
                if (trendList.size() == 0) {
                    trendAdapter.notifyDataSetChanged();
                }
                if (arg1 != null && !arg1.contains("java.net.UnknownHostException") && !arg1.contains("timed out")) {
                    Gson mJson = new Gson();
                    Type jsonType = new TypeToken<ErrorData>() {
                    }.getType();
                    ErrorData mErrorData = null;
                    try {
                        mErrorData = mJson.fromJson(error.getResult(), jsonType);
                        new MessageToast(CaseLiveDetailActivity.this, mErrorData.error.getMessage(),
                                Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(CaseLiveDetailActivity.this,
                                getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                    return;
                }
                new MessageToast(CaseLiveDetailActivity.this,
                        getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
            }

        });

    }

    /**
     * Six flags for the booking dialog, with the first three set.
     */
    private boolean[] createShareOptions() {
        return new boolean[] { true, true, true, false, false, false };
    }

    /**
     * Only a floating bar that is shown can be mid-hide; clearing the flag and the animation keeps
     * hideFakeTitle's end handler from making it invisible.
     */
    private void cancelTitleHide() {
        if (fakeTitleView.isShown()) {
            titleHiding = false;
            fakeTitleView.clearAnimation();
        }
    }

    /**
     * Resets every loading indicator and both loading flags; loadTrendPage calls it on each
     * outcome and onRefresh calls it when there is no case.
     */
    private void finishLoading() {
        isRefreshing = false;
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        trendAdapter.showRefresh(false);
        loadingMore = false;
    }

    /**
     * Counterpart of cancelTitleHide: stops a slide-in that has not yet made the bar visible and
     * clears its flag.
     */
    private void cancelTitleShow() {
        if (!fakeTitleView.isShown()) {
            titleShowing = false;
            fakeTitleView.clearAnimation();
        }
    }

    private void setTitleBottomY(int positionY) {
        titleBottomY = positionY;
    }

    private void setTitleHeight(int height) {
        titleHeight = height;
    }

    /**
     * Opens the comment box for a plain reply to trend id. replyOffset is the list height minus
     * rawY minus the top of the view found for trendPosition. Example: height 1600, rawY 900 and
     * top 300 give 400. If the box is already open, only the keyboard is hidden. replyCommentId,
     * replyUid and replyRoleId are cleared, since this reply targets no comment.
     */
    public void showReplyBox(String id, int position, int trendPosition, int rawY) {
        // While the reply box is closed a tap opens it; a tap while it is open only closes the
        // keyboard.
        if (!commentLayout.isShown()) {
            // 记住需要滚动的偏移，键盘弹起后据此滚动列表
            replyItemPosition = trendPosition;
            View itemView = layoutManager.findViewByPosition(trendPosition);
            replyOffset = recyclerView.getHeight() - rawY -
                    itemView.getTop();

            replyTargetId = id;
            replyPosition = position;
            replyCommentId = null;
            replyUid = null;
            replyRoleId = null;
            commentEdit.setHint("");
            commentLayout.setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            // 弹起软键盘
            InputMethodManager inputManager = (InputMethodManager) commentEdit.getContext().getSystemService(
                    CaseLiveDetailActivity.this.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            hideKeyboard();
        }
    }

    /**
     * 回复某条评论，需要提供更多的数据
     */
    public void showReplyBoxFor(String id, int position, String commentID, String uid, String roleid, String username,
                                int trendPosition, int rawY) {
        // Same flow as showReplyBox, but the reply targets one comment: its id, uid and role are
        // kept for the send, and the hint shows "@" and the author's name.
        if (!commentLayout.isShown()) {
            replyItemPosition = trendPosition;
            View itemView = layoutManager.findViewByPosition(trendPosition);
            replyOffset = recyclerView.getHeight() - rawY -
                    itemView.getTop();
            commentEdit.setHint("@" + username);
            replyTargetId = id;
            replyPosition = position;
            replyCommentId = commentID;
            replyRoleId = roleid;
            replyUid = uid;
            commentLayout.setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            // 弹起软键盘
            InputMethodManager inputManager = (InputMethodManager) commentEdit.getContext().getSystemService(
                    CaseLiveDetailActivity.this.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            hideKeyboard();
        }
    }

    /**
     * Messages come from the resize listener with what 1; arg1 is 1 when the keyboard closed, 2
     * when it opened and 0 for a smaller height change, and arg2 is the scroll distance.
     */
    @SuppressLint("HandlerLeak")
    private class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A closed keyboard also closes the reply box and clears its hint; both other
                // actions scroll the list by arg2.
                if (msg.arg1 == 1) {
                    commentLayout.setVisibility(View.GONE);
                    commentEdit.setHint("");
                } else {
                    // 只在回复某条时滚动
                    if (replyItemPosition > 0)
                        recyclerView.scrollBy(0, msg.arg2);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Slides the floating tab bar in below titleBottomY; a call while the slide-in runs does
     * nothing.
     */
    private void showFakeTitle(float titleBottomY) {
        if (titleShowing) {
            return;
        }
        DeyiUtils.slideUpIn(fakeTitleView, titleBottomY, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                if (titleShowing) {
                    fakeTitleView.clearAnimation();
                    titleShowing = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {
                // Showing the bar moves its pager to the loaded stage with skipPageSync cleared,
                // so the pager's idle callback only scrolls the adapter instead of reloading the
                // stage.
                titleShowing = true;
                fakeTitleView.setVisibility(View.VISIBLE);
                if (currentProgressIndex != pager.getCurrentItem()) {
                    skipPageSync = false;
                    pager.setCurrentItem(currentProgressIndex);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Without a case there is nothing to reload, so the screen closes.
        if (liveCase == null) {
            finishLoading();
            finish();
        } else {
            // A next-page load in progress cancels the pull; otherwise the case is read again and
            // the whole chain down to a new adapter runs.
            if (!loadingMore) {
                isRefreshing = true;
                loadCaseById(true, null);
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * position is an index into trendList and into the adapter's items, without header rows; with
     * refresh the adapter's items get the same swap.
     */
    public void insertTrend(TrendData trend, int position, boolean refresh) {
        // 用新数据替换原位置的数据，保留原来的trendIndex
        trendList.add(position, trend);
        // Adding at position pushes the old row to position + 1, which is then removed, so one row
        // is swapped in place. Example: position 4 puts the new trend at 4 and drops the old one
        // that moved to 5.
        TrendData toDie = trendList.remove(position + 1);
        trend.setTrendIndex(toDie.getTrendIndex());
        trend.setHasDownloadDataSize(toDie.getHasDownloadDataSize());
        if (refresh) {
            trendAdapter.getItems().add(position, trend);
            trendAdapter.getItems().remove(position + 1);

            trendAdapter.notifyItemChanged(position + CaseLiveAdapter2.HEADER_COUNT,
                    trendAdapter.getItemCount() - position - CaseLiveAdapter2.HEADER_COUNT);
        }
    }

    /**
     * 删除数据源中临时插入的评论
     */
    private void removeReplyComment() {
        // The placeholder is found with indexOf, which uses CommentData.equals against a comment
        // whose id is -1; nothing happens when it is not found.
        TrendData fakeData = trendAdapter.getItems().get(replyPosition);
        CommentData fakeToDie = new CommentData();
        fakeToDie.setId("-1");
        int index = fakeData.getComments().indexOf(fakeToDie);
        if (index >=
                0) {
            Object removed = fakeData.getComments().get(index);
            fakeData.getComments().remove(index);
            CommentData deleteFake = (CommentData) removed;
            // The text the user typed was kept in the placeholder's create_time, so it goes back
            // into the edit box for another try.
            commentEdit.setText(deleteFake.getCreate_time());
            trendAdapter.notifyItemChanged(replyPosition + CaseLiveAdapter2.HEADER_COUNT);
        }
    }

    /**
     * Clears the box, marks the trend expanded, swaps the server's trend in at position and
     * scrolls to it; position is an item index, so HEADER_COUNT is added for the scroll.
     */
    private void onReplyPosted(TrendData trend, int position) {
        commentEdit.setText("");
        trend.setExpand(1);
        insertTrend(trend, position, true);
        // 定位回去，看这个评论
        recyclerView.getLayoutManager().scrollToPosition(position + CaseLiveAdapter2.HEADER_COUNT);
        // The comment target fields are cleared so the next send is a plain reply unless
        // showReplyBoxFor sets them again.
        replyCommentId = null;
        replyUid = null;
        replyRoleId = null;
    }

    /**
     * 发送时先插入一条临时评论
     */
    private void insertPendingComment() {
        // The placeholder has id -1 and a sending text and goes first in the comment list of the
        // row at replyPosition; removeReplyComment finds it by that id.
        hideKeyboard();
        TrendData targetData = trendAdapter.getItems().get(replyPosition);
        CommentData addComment = new CommentData();
        addComment.setId("-1");
        addComment.setUsername(App.userManager.getUsername());

        addComment.setContent("正在发送...");
        // The typed text rides on the placeholder so removeReplyComment can put it back.
        addComment.create_time = commentEdit.getText().toString();
        targetData.getComments().add(0, addComment);
        // The row is expanded and scrolled into view so the placeholder is seen at once.
        targetData.setExpand(1);
        trendAdapter.notifyItemChanged(replyPosition + CaseLiveAdapter2.HEADER_COUNT);
        recyclerView.getLayoutManager().scrollToPosition(replyPosition + CaseLiveAdapter2.HEADER_COUNT);
    }

    /**
     * With no company info, a call goes to App.servicePhone, and types 1 and 2 do nothing.
     */
    private void performContactAction(int contactType) {
        switch (contactType) {
            case 0: // 打电话
                String phoneNum;
                if (companyInfo == null) {
                    phoneNum = App.servicePhone;
                } else {
                    phoneNum = companyInfo.getTelePhone();
                }
                callPhone(phoneNum);
                break;
            case 1: // 对话
                if (companyInfo == null) return;
                // Open chat screens are finished first, so only the new one stays on the stack.
                ActivityStack.getInstance().finishActivitiesByClass(ChatMessageActivity.class);
                Intent intent_jpush_chat = new Intent(this, ChatMessageActivity.class);
                intent_jpush_chat.putExtra("roleid", companyInfo.getRoleid());
                intent_jpush_chat.putExtra("uid", companyInfo.getUid());
                intent_jpush_chat.putExtra("data", companyInfo);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                startActivity(intent_jpush_chat);
                break;
            case 2:
                if (companyInfo == null) return;
                // Type 2 opens the information form already filled with this case's order id and
                // the company's role and uid.
                Intent intent = new Intent(this, InformationActivity.class);
                DataUserInfoSubmit data = new DataUserInfoSubmit();
                data.setIsSubmit(true);
                data.setComeFrom(1);
                data.setOrderID(liveCase.getOrder_uniqid());
                data.setSroleid(companyInfo.getRoleid());
                data.setSuid(companyInfo.getUid());
                intent.putExtra("DataUserInfoSubmit_data", data);
                intent.putExtra("title_text", getString(R.string.call_service_con));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                startActivity(intent);
                break;
        }
    }

    /**
     * A null result leaves the screen as it was; a case replaces liveCase and starts the
     * view-count and bind steps.
     */
    private void onCaseLoaded(Object parseData, boolean nextPage) {
        if (parseData != null) {
            liveCase = (MerchatDetailData.CompanyLiveCase) parseData;
            loadCaseWithDialog(nextPage);
        }
    }

    /**
     * Parses a case and sets its long title to title, dash, address, or to the title alone when
     * there is no address; example: title A and address B give "A-B". Returns null when the body
     * is missing or cannot be parsed.
     */
    private Object parseCaseLive(ResponseInfo<String> httpResponse) {
        MerchatDetailData.CompanyLiveCase liveCase = null;
        Type type = new TypeToken<MerchatDetailData.CompanyLiveCase>() {
        }.getType();
        try {
            liveCase = DataUtil.fromJson(httpResponse.result, type);
            if (liveCase != null) {
                String address = liveCase.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    StringBuffer bf = new StringBuffer();
                    bf.append(liveCase.getTitle()).append("-").append(address);
                    liveCase.setLongTitle(bf.toString());
                } else {
                    liveCase.setLongTitle(liveCase.getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return liveCase;
    }

    /**
     * Shows or hides the floating tab bar from the scroll delta dY; a negative dY means the
     * content moves down, toward the top of the list.
     */
    private void handleScrollDy(int dY) {
        if (isRefreshing) {
            fakeTitleView.setVisibility(View.INVISIBLE);
            return;
        }
        // Both sizes are measured once; a 0 means not yet measured, so the title bottom is
        // measured again until the title container reports a non-zero bottom.
        if (titleHeight == 0) {
            setTitleHeight(
                    getResources().getDimensionPixelSize(R.dimen.case_live_tab_height));
        }
        if (titleBottomY == 0) {
            setTitleBottomY(getTitleBottomY());
        }
        System.out.println("topBottomY=" + recyclerView.getChildAt(0).getBottom() + ",maintitleBottomY" + titleBottomY
                + ",titleHeight=" + titleHeight + ",dy=" + dY);
        if (dY < 0) {
            // 向上滚动时显示悬浮标题
            if (isTopVisible()) {
                if (recyclerView.getChildAt(0).getBottom() >= titleHeight) {
                    titleShowing = false;
                    fakeTitleView.clearAnimation();
                    fakeTitleView.setVisibility(View.INVISIBLE);
                }
            } else if (isTabFakeVisible()) {
                if (recyclerView.getChildAt(0).getBottom() >= titleHeight || !fakeTitleView.isShown()) {
                    titleShowing = false;
                    fakeTitleView.clearAnimation();
                    fakeTitleView.setVisibility(View.INVISIBLE);
                }
            } else if (isItemVisible()) {
                if (dY < -60) {
                    cancelTitleShow();
                    showFakeTitle(titleHeight);
                }
            } else {
                cancelTitleShow();
                showFakeTitle(titleHeight);
            }
        } else {
            // dy>0, we hide the fake title bar
            if (fakeTitleView.isShown() && dY > 30) {
                cancelTitleHide();
                hideFakeTitle(titleHeight);
            }
        }
    }

    /**
     * Slides the floating bar out toward toY; a call while the slide-out runs does nothing.
     */
    private void hideFakeTitle(float toY) {
        if (titleHiding) {
            return;
        }
        DeyiUtils.slideOutUp(fakeTitleView, toY, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                titleHiding = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The bar is made invisible only if the slide-out was not cancelled;
                // cancelTitleHide clears titleHiding to keep it shown.
                if (titleHiding) {
                    fakeTitleView.setVisibility(View.INVISIBLE);
                }
                fakeTitleView.clearAnimation();
                titleHiding = false;
            }
        });
    }

    /**
     * Picks the source of the case: a case id first, then a passed case object, then an order
     * unique id; with none of them the screen closes.
     */
    private void readIntentExtras() {
        liveCase = (MerchatDetailData.CompanyLiveCase) getIntent().getSerializableExtra("CompanyLiveCase_data");
        String caseId = getIntent().getStringExtra("CompanyLiveCase_id");
        String order_uniqid = getIntent().getStringExtra("CompanyLiveCase_order_id");
        // The first restoreScrollPosition call after opening is skipped.
        pendingInitialScroll = true;
        viewIdOrder.put(R.id.case_live_top_ll, 0);
        viewIdOrder.put(R.id.flow_id_tv, 1);
        viewIdOrder
        .put(R.id.case_live_item_top_ll, 2);
        viewIdOrder.put(R.id.case_live_item_top_ll, 3);
        viewIdOrder.put(R.id.image_content, 4);
        viewIdOrder.put(R.id.case_live_item_bottom_ll, 5);
        if (!TextUtils.isEmpty(caseId)) {
            loadCaseById(false, caseId);
        } else if (liveCase != null) { // 直接收到CompanyLiveCase
            loadCaseWithDialog(false);
        } else if (!TextUtils.isEmpty(order_uniqid)) {
            loadCaseByOrderUniq(order_uniqid);
        } else {
            finish();
        }
    }

    private void bindTabsAndPager() {
        // The pager and its tabs are made once; later case loads, including refreshes, only update
        // the stages and the selected page.
        if (pager == null) {
            fakeTitleView = findViewById(R.id.fake_title);
            pager = (HackyViewPager) findViewById(R.id.flow_pager);
            tabStrip = (PagerSlidingTabStripIcon) findViewById(R.id.tabs_flow);
            pagerAdapter = new CasePagerAdapter(getSupportFragmentManager(), pager,
                    tabStrip);
            pager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(pager);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int scrollState) {
                    onPagerScrollStateChanged(scrollState, pager.getCurrentItem());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        }

        String roleId = liveCase.getSroleid();
        // Role 2 sets up the stages with mode 1 and role 3 with mode 0, both up to the case's
        // order_progress_id; any other role leaves the stages as they were.
        if (roleId.equals(String.valueOf(2))) {
            pagerAdapter.updateStages(1, Integer.valueOf(liveCase.getOrder_progress_id()));
        } else if (roleId.equals(String.valueOf(3))) {
            pagerAdapter.updateStages(0, Integer.valueOf(liveCase.getOrder_progress_id()));
        }

        // Selects the loaded stage; the pager callback that follows does not reload it, since its
        // position equals currentProgressIndex.
        pager.setCurrentItem(currentProgressIndex);
    }

    private void loadCaseWithDialog(boolean nextPage) {
        // A pull-to-refresh already shows its own spinner, so the full overlay is skipped then.
        if (!isRefreshing)
            loadingView.setVisibility(View.VISIBLE);
        // The case's view count is updated first, and the case is bound in that call's callback.
        AppUtil.updateViewCount(this, "livecase", liveCase.getId(), () -> bindCaseData(nextPage));
    }

    private void bindCaseData(boolean append) {
        // The stage is taken from the case only on the first load; refreshes keep whatever stage
        // the user chose. Example: order_progress_id "3" gives index 2, and an empty id gives 0.
        if (currentProgressIndex < 0) { // 尚未初始化
            String idString = liveCase.getOrder_progress_id();
            if (!TextUtils.isEmpty(idString)) {
                currentProgressIndex = Integer.valueOf(idString) - 1;
            } else {
                currentProgressIndex = 0;
            }
        }

        // The logged-in owner of the case gets a publish button instead of the join action, and
        // isOwner sends later join clicks to the publish screen.
        if (App.userManager.isLoggedIn()) {
            // 所属人可以发布
            if (liveCase.getUser_uid().equals(App.userManager.getUid())) {
                joinButton.setText("发布装修日记");
                joinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit, 0, 0, 0);
                joinButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.image_padding));
                isOwner = true;
            }
        }
        // The case carries the 1-based stage id, one more than currentProgressIndex.
        liveCase.setCurrentProgressId(currentProgressIndex + 1);
        trendAdapter = new CaseLiveAdapter2(this);
        recyclerView.setAdapter(trendAdapter);
        trendAdapter.setLiveCase(liveCase);
        // Role 3 has five stages and every other role four; a new array also resets all stage
        // counts.
        if (liveCase.getSroleid().equals(String.valueOf(3))) {
            progressCounts = new int[5];
        } else {
            progressCounts = new int[4];
        }
        if (liveCase.getIs_deleted().equals("1")) {
            titleView.setText("合同详情");
        } else {
            titleView.setText(liveCase.getTitle());
        }
        titleView.setVisibility(View.VISIBLE);
        // The trends request goes out before the pager is bound, but it returns later; a next-page
        // request would read pager, so bindCaseData must only be called with append true once
        // bindTabsAndPager has run.
        loadTrendPage(append, String.valueOf(currentProgressIndex + 1));
        bindTabsAndPager();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Inflates the layout, finds and sets up every view and registers all listeners; it must
        // run before readIntentExtras, whose loads use these views.
        rootView = LayoutInflater.from(this).inflate(
                R.layout.activity_caselive_detail, null);
        setContentView(rootView);
        backButton = (ImageButton) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        shareButton = (ImageButton) findViewById(R.id.edit);

        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);

        // A repeat limit of -1 scrolls a long title forever; the marquee only runs while the view
        // is selected.
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setHorizontallyScrolling(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setSelected(true);

        titleContainer = findViewById(R.id.caselive_title);

        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        commentEdit = (EditText) findViewById(R.id.edit_content);
        resizeLayout = (ResizeRelativeLayout) findViewById(R.id.topLayout);
        faceButton = (ImageView) findViewById(R.id.face);
        addButton = (ImageView) findViewById(R.id.add);
        sendButton = (Button) findViewById(R.id.btn_send);
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        joinButton = (StateButton) findViewById(R.id.join);
        subscribeButton = (StateButton) findViewById(R.id.stb_subscribe_visit);
        subscribeButton.setVisibility(View.VISIBLE);
        communicationButton = (Button) findViewById(R.id.communication_btn);
        callButton = (Button) findViewById(R.id.call_btn);

        ViewUtils.setSecondaryTypeface(new TextView[] { titleView, commentEdit, joinButton,
                communicationButton, callButton });

        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnTouchListener(this::onRecyclerTouch);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Next-page trigger: the list is idle, its last visible row is the adapter's final
                // item, no load or refresh is running and the adapter has not reported that
                // nothing more exists. Example: 30 items with position 29 visible start a load.
                firstVisibleIndex = layoutManager.findLastVisibleItemPosition();
                lastVisibleIndex = layoutManager.findFirstVisibleItemPosition() - 1;
                // 滚到底部时加载下一页
                if (trendAdapter != null && newState == RecyclerView.SCROLL_STATE_IDLE
                        && firstVisibleIndex + 1 == trendAdapter.getItemCount() && !loadingMore
                        && trendAdapter.getLoadState() != CaseLiveAdapter2.STATE_NO_MORE
                        && !isRefreshing) {
                    loadingMore = true;
                    loadTrendPage(true, String.valueOf(currentProgressIndex + 1));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Nothing happens until the adapter holds trends; then the floating bar follows
                // the scroll.
                if (trendAdapter.getTrendCount() > 0) {
                    handleScrollDy(dy);
                    // Only while scrolling toward the top, the tab follows the deploy stage id of
                    // the row just above the first visible one.
                    if (dy < 0 && lastVisibleIndex > 0) { // 只处理向上滚动的
                        // 根据可见的数据同步阶段标签
                        if (trendList.size() > 0) {
                            TrendData trendData = trendList.get(lastVisibleIndex);
                            String progressId = trendData.getDeploy_order_progress_id();
                            if (!TextUtils.isEmpty(progressId)) {
                                if (progressCounts.length > 4) {
                                    if (lastVisibleIndex >= trendList.size()) {
                                        return;
                                    }
                                    int progressIndex = Integer.valueOf(progressId) - 1;
                                    // The tab moves only to a stage below the pager's locked
                                    // position and different from the current one; skipPageSync is
                                    // cleared so the pager's idle callback scrolls the adapter
                                    // instead of reloading.
                                    if (progressIndex < pager.getLockedPosition() && progressIndex
                                            != currentProgressIndex) {
                                        skipPageSync = false;
                                        currentProgressIndex = progressIndex;
                                        pager.setCurrentItem(currentProgressIndex, true);
                                    }
                                } else {
                                    int progressIndex = Integer.valueOf(progressId) - 1;
                                    if (progressIndex < pager.getLockedPosition() && progressIndex
                                            != currentProgressIndex) {
                                        skipPageSync = false;
                                        currentProgressIndex = progressIndex;
                                        pager.setCurrentItem(currentProgressIndex, true);
                                    }
                                }
                            }

                        }
                    }
                }
            }

        }));
        resizeLayout.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A height change of more than 200 pixels is read as the keyboard: shrinking means
                // it opened (action 2), growing means it closed (action 1), anything smaller is
                // action 0.
                int change = oldh - h;
                int showAction = 0;
                if (change > 200) {
                    showAction = 2;
                } else if (change < -200) {
                    showAction = 1;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = showAction;
                // 键盘弹起后需要滚动的距离
                msg.arg2 = change - replyOffset + commentLayout.getHeight();
                // The scroll is posted to a handler instead of being done inside the resize
                // callback.
                scrollHandler.sendMessage(msg);
            }
        });
        refreshLayout.setOnRefreshListener(this);

        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        callButton.setOnClickListener(this);
        communicationButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        shareOptions = createShareOptions();
    }

    /** 预约参观 */
    private void submitSubscribe(Bundle params) {
        isSubmitting = true;
        RequestParams subscribParams = new RequestParams();

        // The booking uses the case's id as order_id, not its order unique id.
        subscribParams.addBodyParameter("order_id", liveCase.getId());
        if (App.userManager.isLoggedIn()) {
            subscribParams.addBodyParameter("roleid", App.userManager.getRoleId());
            subscribParams.addBodyParameter("uid", App.userManager.getUid());
        }

        // Without dialog fields only the case, the user and the visited community are sent.
        if (params != null) {
            subscribParams.addBodyParameter("real_name", params.getString("name"));
            subscribParams.addBodyParameter("mobile", params.getString("phone"));
            subscribParams.addBodyParameter("community", params.getString("address"));
        }
        subscribParams.addBodyParameter("visit_community", liveCase.getCommunity());

        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,
                "https://api.example/apiv1/new-inquires/kan-gongdi-create", subscribParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> httpResponse) {
                        loadingView.setVisibility(View.GONE);
                        isSubmitting = false;
                        // 服务器返回的id大于0表示预约成功
                        Type jsonType = new TypeToken<Integer>() {
                        }.getType();
                        JsonParser parser = new JsonParser();
                        // The reply is a JSON object whose id field is the new booking's id; an id
                        // above 0 means the booking was made.
                        JsonElement base = parser.parse(httpResponse.result);
                        Gson mJson = new Gson();
                        JsonElement data = base.getAsJsonObject().get("id");
                        int id = (Integer) mJson.fromJson(data, jsonType);
                        if (id > 0) {
                            // The confirmation dialog is made once and shown again on later
                            // bookings.
                            if (joinDialog == null)
                                joinDialog =
                                        new JoinedDialog(CaseLiveDetailActivity.this, R.style.Dialog);
                            joinDialog.show();
                            joinSubmitted = true;
                        } else {
                            new MessageToast(CaseLiveDetailActivity.this,
                                    getResources().getString(R.string.join_failed),
                                    Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loadingView.setVisibility(View.GONE);
                        isSubmitting = false;
                        // Same server error handling as the case reads, with the JSON-error text
                        // when the body cannot be read.
                        if (arg1 != null && !arg1.contains("java.net.UnknownHostException") && !arg1.contains("timed out")) {
                            Gson mJson = new Gson();
                            Type jsonType = new TypeToken<ErrorData>() {
                            }.getType();
                            ErrorData mErrorData = null;
                            try {
                                mErrorData = mJson.fromJson(arg0.getResult(), jsonType);
                                new MessageToast(CaseLiveDetailActivity.this, mErrorData.error.getMessage(),
                                        Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new MessageToast(CaseLiveDetailActivity.this,
                                        getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                            }
                            return;
                        }
                        new MessageToast(CaseLiveDetailActivity.this,
                                getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                    }
                });

    }

    /**
     * Acts only when the pager becomes idle, after either a user swipe or a move made in code.
     */
    public synchronized void onPagerScrollStateChanged(int state, int position) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            trendAdapter.showRefresh(false);
            // A move made in code only scrolls the adapter to the current stage and re-arms the
            // flag; nothing is reloaded.
            if (!skipPageSync) {
                trendAdapter.scrollToPage(currentProgressIndex);
                skipPageSync = true;
                return;
            }
            // For a user move the pager is set to the reported position and the floating bar is
            // hidden.
            if (position != pager.getCurrentItem()) {
                pager.setCurrentItem(position);
            }
            fakeTitleView.setVisibility(View.INVISIBLE);
            // Choosing another stage empties trendList, every stage count and the adapter, then
            // reloads from that stage's first page. Example: tapping tab 2 while stage 0 is loaded
            // requests stage id "3"; currentProgressIndex changes only when the response comes
            // back.
            if (liveCase != null && currentProgressIndex != position) {
                position = position + 1;
                liveCase.setCurrentProgressId(position);
                trendList.clear();
                for (int i = 0; i < progressCounts.length; i++) {
                    progressCounts[i] = 0;
                }
                trendAdapter.getItems().clear();
                loadingView.setVisibility(View.VISIBLE);
                loadTrendPage(false, String.valueOf(position));
            }
        }
    }

    public interface TrendActionListener {
        void onCommentSent(TrendData trend, int position);
    }

    /**
     * Shows the overlay, updates the trend's view count and opens the photo screen from that
     * call's callback, where the overlay is hidden.
     */
    public void openStreamPhoto(TrendData bean, int index) {
        loadingView.setVisibility(View.VISIBLE);
        AppUtil.updateViewCount(this, "stream", bean.getId(), () -> {
            openPhotoView(bean, index);
        });
    }

    /**
     * Adds list to the end of trendList; a null or empty list changes nothing.
     */
    public void appendTrends(int progressIndex, List<TrendData> list) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        trendList.addAll(list);
    }

    /**
     * Despite the name, this adds to the end of trendList. Overlap is found by locating the
     * current last row in the new page using TrendData.equals, and everything up to and including
     * it is dropped. If the page holds only that row, trendList is left unchanged and the
     * list is not trimmed. The loop below trims the passed list in place, and loadTrendPage hands
     * that same list to the adapter afterwards.
     */
    public void prependTrends(int progressIndex, List<TrendData> list) {
        if (list == null) {
            return;
        }
        if (list.size() == 0) {
            return;
        }
        if (trendList.size() == 0) {
            trendList.addAll(list);
        } else {
            // 去掉新数据中与已有数据重复的部分
            int indexOfLast = list.indexOf(trendList.get(trendList.size() - 1));
            if (indexOfLast == 0 && list.size() == 1) {
                return;
            } else if (indexOfLast < 0) {
                trendList.addAll(list);
            } else {
                // Example: trendList ends with row X and the page is [X, Y, Z], so indexOfLast is
                // 0, one row is removed and only Y and Z are added.
                for (int i = 0; i <= indexOfLast; i++) {
                    list.remove(0);
                }
                trendList.addAll(list);
            }
        }
    }

    /**
     * The stage index is captured now, so the delete callback recomputes the count of the stage
     * that was loaded when the dialog opened.
     */
    public void confirmDelete(String streamID, int startPosition, int endPosition) {
        new ConfirmDialog(this, R.style.Dialog,
                new DeleteTrendListener(this, startPosition, endPosition, streamID, currentProgressIndex),
                R.string.delete_sure).show();
    }

    /**
     * Views are built before the intent is read, because every load path uses the loading view and
     * the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        readIntentExtras();
    }

    /**
     * Looks up the view with id pager on each call; the pager field holds the flow_pager view.
     */
    public HackyViewPager getPager() {
        return (HackyViewPager) findViewById(R.id.pager);
    }

    /**
     * Id of the first attached child of the list, which is the topmost row laid out.
     */
    public int getFirstChildId() {
        return recyclerView.getChildAt(0).getId();
    }

    /**
     * Screen y of the title container's bottom edge, or 0 without a container; handleScrollDy
     * caches the value.
     */
    public int getTitleBottomY() {
        if (titleContainer != null) {
            Rect rect = new Rect();
            titleContainer.getGlobalVisibleRect(rect);
            System.out.println("title.bottom=" + rect.bottom);
            return rect.bottom;
        }
        return 0;
    }

    /**
     * Skipped once right after opening and while a next-page load is flagged; otherwise scrolls to
     * position 1 when trends exist, or to the last visible position when the list has none.
     */
    public void restoreScrollPosition() {
        if (pendingInitialScroll) {
            pendingInitialScroll = false;
        } else if (!isFetchingTrends) {
            if (trendAdapter.getTrendCount() > 0) {
                layoutManager.scrollToPosition(1);
            } else {
                layoutManager.scrollToPosition(layoutManager.findLastVisibleItemPosition());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the publish screen opened from the join button; a successful publish
        // reloads the current stage's first page.
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) { // 发布日记
                loadTrendPage(false, String.valueOf(currentProgressIndex + 1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // A send is refused while one is pending; empty or blank text shows a message, and
                // with no reply target nothing happens.
                if (isSubmitting) return;
                String commentText = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(commentText)) {
                    new MessageToast(this, getResources().getString(R.string.comment_is_null),
                            Toast.LENGTH_LONG);
                } else {
                    if (!TextUtils.isEmpty(replyTargetId)) {
                        // The placeholder comment goes in before the request; onDone takes it out
                        // and puts the text back, and onTrendUpdated puts in the server's trend.
                        isSubmitting = true;
                        insertPendingComment();
                        DeyiUtils.sendComment(this,
                                replyTargetId, replyPosition, replyCommentId, replyUid, replyRoleId, commentText,
                                new DeyiUtils.TrendActionListener() {
                                    @Override
                                    public void onDone() {
                                        isSubmitting = false;
                                        removeReplyComment();
                                    }

                                    @Override
                                    public void onTrendUpdated(TrendData trend, int position) {
                                        isSubmitting = false;
                                        trend.setExpand(1);
                                        onReplyPosted(trend, position);
                                    }
                                });
                    }
                }
                break;
            case R.id.call_btn: // 打电话
                requireLoginThenContact(0);
                break;
            case R.id.communication_btn: // 对话
                requireLoginThenContact(1);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.join:
                // The owner goes to the publish screen, opened for a result so onActivityResult
                // can reload; a logged-out owner goes to login instead, and anyone else takes
                // contact action 2.
                if (isOwner) {
                    if (App.userManager.isLoggedIn()) {
                        if (!ActivityStack.getInstance().containsActivity(IssueTopicActivity.class)) {
                            Intent intent = new Intent(CaseLiveDetailActivity.this, IssueTopicActivity.class);
                            DataIssue issueData = DataIssue.newBill(
                                    "case_live_type", liveCase.getOrder_uniqid(),
                                    liveCase.getOrder_progress(), liveCase.getOrder_progress_id(),
                                    liveCase.getSroleid());
                            intent.putExtra("issue_type", issueData);
                            startActivityForResult(intent, 8);
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else { // 去登陆页
                        startActivity(new Intent(this, LoginActivity.class));
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                } else {
                    requireLoginThenContact(2);
                }
                break;
            case R.id.stb_subscribe_visit: // 预约参观
                // The flag is cleared again when the dialog is cancelled or when the booking
                // request ends.
                if (isSubmitting) return;

                new JoinGroupDialog(this, true, new JoinGroupDialog.JoinListener() {

                    @Override
                    public void onJoin(Bundle params) {
                        submitSubscribe(params);
                    }

                    @Override
                    public void onCancel() {
                        isSubmitting = false;
                    }
                }, "预约参观", "", shareOptions).show();
                break;
            case R.id.edit:
                // Sharing needs a loaded case; the share action and popup are made once and
                // reused.
                if (liveCase == null) {
                    new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
                    return;
                }
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }

                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, shareAction, rootView);
                }

                shareHelper.showShare(rootView, liveCase.getCover_img(), null,
                        null, null, liveCase.getId(),
                        liveCase.getDisplay_price(), liveCase.getLongTitle(), 11);
                break;
        }
    }

    /**
     * True when the first attached row is none of the header, tab or trend rows that the three
     * checks below know.
     */
    public boolean isInItemTab() {
        return !(isTopVisible() || isTabFakeVisible() || isItemVisible());
    }

    /**
     * These checks classify the first attached child by its layout id; the list must have at least
     * one child.
     */
    public boolean isTabFakeVisible() {
        return recyclerView.getChildAt(0).getId() == R.id.flow_id_tv;
    }

    public boolean isTopVisible() {
        return recyclerView.getChildAt(0).getId() == R.id.case_live_top_ll;
    }

    public boolean isItemVisible() {
        return recyclerView.getChildAt(0).getId() == R.id.case_live_item_top_ll
                || recyclerView.getChildAt(0).getId() == R.id.image_content
                || recyclerView.getChildAt(0).getId() == R.id.case_live_item_bottom_ll;
    }

    /**
     * Returns 1 when the row with this id comes after the first attached row, 0 for the same rank
     * and -1 before it. Both ids must be keys of viewIdOrder; otherwise unboxing the null result
     * throws a NullPointerException.
     */
    public int compareTabPosition(int id) {
        int thisOrder = viewIdOrder.get(id);
        int currentOrder = viewIdOrder.get(recyclerView.getChildAt(0).getId());
        if (thisOrder > currentOrder) {
            return 1;
        } else if (thisOrder == currentOrder) {
            return 0;
        } else {
            return -1;
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
