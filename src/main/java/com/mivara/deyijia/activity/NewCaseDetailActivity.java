/*
 * Shows one design case as a single scrolling list. loadCaseDetail fetches the case by id, and
 * buildDetailItems flattens it into typed adapter rows: top picture, info block, section titles,
 * images and subjects. The same pass builds the catalog entries for the section dialog and the
 * photo list for the full-screen viewer. After a detail response is handled, loadRecommendList
 * appends a "you may like" header and cards, so a refresh reloads both parts. A scroll listener
 * fades the top bar over the header height and finishes two-step catalog jumps; favorite toggling
 * keeps a local counter in step with the server reply.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CaseDetailAdapter2;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CaseResultBottomData;
import com.mivara.deyijia.data.NewCaseDetailData;
import com.mivara.deyijia.data.NewCaseDetailRightData;
import com.mivara.deyijia.data.PhotoViewData;
import com.mivara.deyijia.dialog.NewCaseRightDialog;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ShapeTextView;
import com.mivara.deyijia.widget.SwipeRefreshLayoutVertical;
import com.umeng.socialize.ShareAction;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NewCaseDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, NewCaseRightDialog.OnCaseSelectedListener {
    private RelativeLayout topLayout;
    private ImageView collectIcon;
    private ShapeTextView collectCountView;
    private ShapeTextView commentCountView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayoutVertical refreshLayout;
    private RecyclerView recyclerView;
    private CaseDetailAdapter2 adapter;
    private ImageView backButton;
    private ImageView moreButton;
    private TextView titleView;
    private View loadingView, errorView, emptyView;
    /**
     * Height of the header area used for the top-bar fade, set in initViews to screen width /
     * 1.78; a 1080 px wide screen gives 606.
     */
    private int headerHeight;
    /**
     * Vertical offset built up from onScrolled deltas and clamped at 0; it is the only source for
     * the top-bar fade.
     */
    private int scrollY;
    private String caseId;
    private NewCaseRightDialog catalogDialog;
    private String designerUid, roleId, topPicUrl, username, shareLink;
    private ShareAction shareAction;
    private SharePopupWindow shareHelper;
    /**
     * Catalog entries of section title plus adapter position, rebuilt by buildDetailItems and
     * handed to the catalog dialog.
     */
    private List<NewCaseDetailRightData> rightList = new ArrayList<>();
    /**
     * True on the first catalog open and after a refresh; it is passed to updateCases and then
     * cleared in onClick.
     */
    private boolean catalogExpanded = true;
    /**
     * itemIndex equals the adapter index of the last row added by buildDetailItems; picIndex is
     * the photoList index of the last image row.
     */
    private int itemIndex, picIndex;
    private List<PhotoViewData> photoList;
    /**
     * Target and flag for the second step of a catalog jump to a row below the visible range,
     * consumed when scrolling goes idle.
     */
    private int pendingPosition;
    private boolean pendingScroll;
    /**
     * Local mirror of the favorite count, adjusted by toggleFavorite instead of reloading the
     * case.
     */
    private int collectTotal;
    private View askButton;

    /**
     * Posts the case id with the current user's uid and role; parseResponse turns the body into a
     * NewCaseDetailData, and onResult receives its return value.
     */
    private void loadCaseDetail() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", caseId);
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("typeid", "1");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/new-search/readCase", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String errorMsg) {
                // On a network failure the error view, whose reload button calls onRefresh,
                // replaces loading and empty states, and no recommendations are requested.
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                adapter.loadMoreFail();
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // The case sits two levels deep in data.data; an empty value or "[]" at either
                // level, or a JSON error, returns null, which onResult shows as the empty view.
                // {"data":{"data":{...}}} parses, while {"data":[]} does not.
                String json = response.result;
                Gson gson = new Gson();
                NewCaseDetailData caseDetailData = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String responseStr = JsonUtils.getStringOrEmpty(jsonObject, "data");
                    if (!TextUtils.isEmpty(responseStr) && !"[]".equals(responseStr)) {
                        JSONObject dataJsonObject = new JSONObject(responseStr);
                        String dataStr = JsonUtils.getStringOrEmpty(dataJsonObject, "data");
                        if (!TextUtils.isEmpty(dataStr) && !"[]".equals(dataStr)) {
                            caseDetailData = gson.fromJson(dataStr, NewCaseDetailData.class);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return caseDetailData;
            }

            @Override
            public void onResult(Object data) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                if (data != null) {
                    emptyView.setVisibility(View.GONE);
                    NewCaseDetailData caseDetailData = (NewCaseDetailData) data;
                    //是否收藏
                    collectIcon.setSelected("1".equals(caseDetailData.is_fav));
                    // An empty or "0" favorite count hides the badge; collectTotal is only
                    // assigned from a non-zero count.
                    if (!TextUtils.isEmpty(caseDetailData.collect) && !"0".equals(caseDetailData.collect)) {
                        collectTotal = Integer.parseInt(caseDetailData.collect);
                        collectCountView.setVisibility(View.VISIBLE);
                        collectCountView.setText(caseDetailData.collect);
                    } else {
                        collectCountView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(caseDetailData.commentnums) && !"0".equals(caseDetailData.commentnums)) {
                        commentCountView.setVisibility(View.VISIBLE);
                        commentCountView.setText(caseDetailData.commentnums);
                    } else {
                        commentCountView.setVisibility(View.GONE);
                    }
                    // These fields must be set before buildDetailItems, because the PhotoViewData
                    // entries it creates copy designerUid and roleId; share, ask and the photo
                    // rows read them later.
                    designerUid = caseDetailData.designer_uid;
                    topPicUrl = caseDetailData.top_pic;
                    username = caseDetailData.mUsername;
                    roleId = caseDetailData.roleid;
                    shareLink = caseDetailData.shareWebLink;
                    titleView.setText(caseDetailData.title);
                    if (caseDetailData != null) {
                        buildDetailItems(caseDetailData);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.loadMoreComplete();
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.loadMoreComplete();
                }
                // Recommendations are requested whether or not a case was found, so their rows
                // come after the detail rows that setNewData has just placed.
                loadRecommendList();
            }
        });
    }

    /**
     * isCollect is the icon's current selected state; the same endpoint is used both to add and to
     * remove the favorite.
     */
    private void toggleFavorite(final boolean isCollect) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", caseId);
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("typeid", "1");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/new-search/fav", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                // On failure only a toast appears; the icon and the counter stay as they were.
                new MessageToast(NewCaseDetailActivity.this, errorMsg, Toast.LENGTH_LONG);

            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Returns "200" on success, the server's msg text on any other code, and null when
                // the body isn't JSON.
                String jsonString = response.result;
                Gson gson = new Gson();
                String code = null;
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    code = JsonUtils.getStringOrEmpty(jsonObject, "code");
                    if (!"200".equals(code)) {
                        return JsonUtils.getStringOrEmpty(jsonObject, "msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                return code;
            }

            @Override
            public void onResult(Object data) {
                // A null result, from a JSON error, changes nothing. On "200" the icon flips and
                // the count moves by one: 3 while selected drops to 2, and 1 drops to 0, which
                // hides the badge. Any other string is the server message and is shown as a toast.
                if (data != null) {
                    String msg = (String) data;
                    if ("200".equals(msg)) {
                        if (isCollect) {
                            collectIcon.setSelected(false);
                            collectTotal--;
                            if (collectTotal == 0) {
                                collectCountView.setVisibility(View.GONE);
                            }
                        } else {
                            collectIcon.setSelected(true);
                            collectTotal++;
                            if (collectTotal > 0) {
                                collectCountView.setVisibility(View.VISIBLE);
                            }
                        }
                        collectCountView.setText(collectTotal + "");
                    } else {
                        new MessageToast(NewCaseDetailActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Requests recommendation cards with type 2, independent of the case id.
     */
    private void loadRecommendList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "2");
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.example/apiv1/new-search/youLike", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                // The error view is hidden rather than shown here, so detail content that has
                // already loaded stays visible when only recommendations fail.
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loadingView.setVisibility(View.GONE);
                adapter.loadMoreFail();
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // Parses the whole body into CaseResultBottomData and returns its data list; any
                // exception, including a null parse result, yields null.
                String jsonString = response.result;
                Type type = new TypeToken<CaseResultBottomData>() {
                }.getType();
                ArrayList<CaseResultBottomData> resultList;
                try {
                    resultList = ((CaseResultBottomData) DataUtil.fromJson(jsonString, type)).data;
                } catch (Exception e) {
                    e.printStackTrace();
                    resultList = null;
                }
                return resultList;
            }

            @Override
            public void onResult(Object data) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // A non-empty list becomes one TYPE_LIKE_HEADER row followed by one TYPE_CARD row
                // per item. company_name goes into mUsername and mLogo into logo. addData appends
                // these rows after the detail rows, and loadMoreEnd marks the list as finished.
                if (data != null) {
                    ArrayList<CaseResultBottomData> list = (ArrayList<CaseResultBottomData>) data;
                    if (list != null && list.size() > 0) {
                        List<NewCaseDetailData> listLike = new ArrayList<>();
                        NewCaseDetailData likeData = new NewCaseDetailData(CaseDetailAdapter2.TYPE_LIKE_HEADER);
                        listLike.add(0, likeData);
                        for (CaseResultBottomData bottomData : list) {
                            NewCaseDetailData recommendData = new NewCaseDetailData(CaseDetailAdapter2.TYPE_CARD);
                            recommendData.community_name = bottomData.community_name;
                            recommendData.mUsername = bottomData.company_name;
                            recommendData.mHouseTypeText = bottomData.mHouseTypeText;
                            recommendData.mCoverImg = bottomData.mCoverImg;
                            recommendData.logo = bottomData.mLogo;
                            recommendData.mHouseStyleText = bottomData.mHouseStyleText;
                            recommendData.area_size = bottomData.area_size;
                            recommendData.title = bottomData.title;
                            recommendData.is_recommend = bottomData.is_recommend;
                            recommendData.is_certified = bottomData.is_certified;
                            recommendData.create_time = bottomData.create_time;
                            recommendData.collect = bottomData.collect;
                            recommendData.id = bottomData.id;
                            recommendData.designer_uid = bottomData.designer_uid;
                            recommendData.roleid = bottomData.roleid;
                            recommendData.is_margin = bottomData.is_margin;
                            listLike.add(recommendData);
                        }
                        adapter.addData(listLike);
                        adapter.loadMoreEnd(false);
                    }
                } else {
                    adapter.loadMoreEnd(false);
                }
            }
        });
    }

    private void initViews() {
        // A 1.78 width-to-height ratio for the header; the fade in CaseScrollListener divides
        // scrollY by this value.
        headerHeight = (int) (App.screenWidth / 1.78);
        topLayout = (RelativeLayout) findViewById(R.id.ll_top);
        backButton = (ImageView) findViewById(R.id.back);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        titleView = (TextView) findViewById(R.id.tv_title);
        refreshLayout = (SwipeRefreshLayoutVertical) findViewById(R.id.lv_case_detail);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        emptyView = findViewById(R.id.empty);

        //点击刷新
        findViewById(R.id.tv_reload).setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        askButton = findViewById(R.id.img_ask);
        askButton.setOnClickListener(this);
        //目录
        findViewById(R.id.img_root).setOnClickListener(this);
        //说两句话
        findViewById(R.id.tv_comment).setOnClickListener(this);
        findViewById(R.id.rl_share).setOnClickListener(this);
        findViewById(R.id.rl_collect).setOnClickListener(this);
        findViewById(R.id.rl_comment).setOnClickListener(this);
        collectIcon = (ImageView)findViewById(R.id.img_collect);
        collectCountView = (ShapeTextView)findViewById(R.id.shape_tv_collect);
        commentCountView = (ShapeTextView)findViewById(R.id.shape_tv_comment);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no data; rows arrive through setNewData in buildDetailItems and
        // addData in loadRecommendList.
        adapter = new CaseDetailAdapter2(this, null);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new CaseScrollListener());
        // Only the image child view reacts. It opens the photo viewer at the row's mPosition,
        // which is the picIndex given when the row was built, so it indexes photoList directly.
        // Request code 37 is handled in onActivityResult.
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                switch (view.getId()) {
                    case R.id.img:
                        NewCaseDetailData caseDetailData = NewCaseDetailActivity.this.adapter.getItem(position);
                        Intent bigImageIntent = PhotoViewActivity.createIntent(NewCaseDetailActivity.this, 3, photoList, caseDetailData.mPosition);
                        startActivityForResult(bigImageIntent, 37);
                        break;
                }
            }
        });
        // Called last because the response callbacks touch the views and the adapter assigned
        // above.
        loadCaseDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_case_detail);
        // The case id comes from the "id" extra that newIntent puts in.
        caseId = getIntent().getStringExtra("id");
        // Created before initViews because buildDetailItems clears and refills this list.
        photoList = new ArrayList<>();
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The more button and the share row share one path. The preview URL is built from
            // caseId. The popup is created once, anchored to whichever view opened it first, and
            // reused with the latest case fields.
            case R.id.iv_more:
            case R.id.rl_share:
                String shareUrl = "https://api.example/new-case-local-live/previewCase/" + caseId + ".html?preview=1";
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                if (shareHelper == null) {
                    shareHelper = new SharePopupWindow(this, shareAction,view,true,true);
                }
                shareHelper.setPhotoShareUrl(shareUrl);
                shareHelper.showShareWithLocalUrl(view,shareLink,topPicUrl,designerUid,roleId,null,caseId,null,username,25);
                break;
            case R.id.tv_reload:
                onRefresh();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.img_root:
                // The dialog is created on the first tap with rightList. Later taps pass the
                // current list and catalogExpanded. The flag is then cleared, so it stays false
                // until onRefresh sets it again.
                if (catalogDialog == null) {
                    catalogDialog = new NewCaseRightDialog(this, rightList);
                    catalogDialog.setListener(this);
                } else {
                    catalogDialog.updateCases(rightList, catalogExpanded);
                }
                catalogDialog.show();
                catalogExpanded = false;
                break;
            // Writing a comment and toggling a favorite require login; otherwise the login screen
            // opens and nothing else happens.
            case R.id.tv_comment:
                //说两句话
                if (App.userManager.isLoggedIn()) {
                    startActivity(ReplyActivity.createIntent(this,caseId,"0","","0","0"));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.rl_comment:
                startActivity(CommentActivity.createIntent(this,caseId));
                break;
            case R.id.rl_collect:
                if (App.userManager.isLoggedIn()) {
                    toggleFavorite(collectIcon.isSelected());
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.img_ask:
                // Designer uid and role are known only after a case has loaded, so the ask button
                // does nothing before then.
                if (!TextUtils.isEmpty(designerUid) && !TextUtils.isEmpty(roleId)) {
                    startActivity(CollectUserActivity.createIntent(this, "0", designerUid, roleId, caseId));
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Resets the catalog flag so the next dialog open passes true, then reloads the detail.
        // Its onResult in turn reloads the recommendations.
        catalogExpanded = true;
        loadCaseDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the photo viewer (request 37) is handled.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 37:
                        // When the viewer reports isCollect, its returned list replaces photoList,
                        // with null turned into an empty list, so the next viewer launch gets that
                        // list.
                        if (data != null) {
                            boolean isCollect = data.getBooleanExtra("isCollect", false);
                            if (isCollect) {
                                photoList = (List<PhotoViewData>) data.getSerializableExtra("list");
                                if (photoList == null) {
                                    photoList = new ArrayList<>();
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Positions at or beyond the adapter's item count are ignored; otherwise the target is the row
     * just before the given position.
     */
    @Override
    public void onCaseSelected(int position) {
        if (position < adapter.getItemCount()) {
            scrollToPosition(recyclerView, position - 1);
        }
    }

    private class CaseScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Second step of a jump to a row that was below the screen: once the first smooth
            // scroll stops, scrollToPosition runs again and now finds the row visible.
            if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                pendingScroll = false;
                scrollToPosition(NewCaseDetailActivity.this.recyclerView, pendingPosition);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollY += dy;
            if (scrollY <= 0) scrollY = 0;
            // alpha is the fraction of the header scrolled past. With headerHeight 606 and scrollY
            // 303, alpha is 0.5, giving background alpha 127 and button alpha 0.5. Button alpha
            // never drops below 0.2.
            float alpha = (float) scrollY / headerHeight;
            if (scrollY <= headerHeight) {
                titleView.setVisibility(View.GONE);
                topLayout.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255));
                backButton.setImageDrawable(ContextCompat.getDrawable(NewCaseDetailActivity.this, R.drawable.back_black));
                moreButton.setImageDrawable(ContextCompat.getDrawable(NewCaseDetailActivity.this, R.drawable.more_black));
                float fraction = 1 - alpha;
                moreButton.setAlpha(fraction <= 0.2f ? 0.2f : fraction);
                backButton.setAlpha(fraction <= 0.2f ? 0.2f : fraction);
                // At scrollY 0 the bar switches to the transparent color resource instead of a
                // zero-alpha white.
                if (255 * alpha <= 0) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(NewCaseDetailActivity.this, R.color.trance));
                    backButton.setImageDrawable(ContextCompat.getDrawable(NewCaseDetailActivity.this, R.drawable.back_black));
                    moreButton.setImageDrawable(ContextCompat.getDrawable(NewCaseDetailActivity.this, R.drawable.more_black));
                }
            } else {
                topLayout.setBackgroundColor(ContextCompat.getColor(NewCaseDetailActivity.this, R.color.white));
                titleView.setVisibility(View.VISIBLE);
                backButton.setImageDrawable(ContextCompat.getDrawable(NewCaseDetailActivity.this, R.drawable.case_oldhouse_back_icon));
                moreButton.setImageDrawable(ContextCompat.getDrawable(NewCaseDetailActivity.this, R.drawable.more_btn));
                // Past the header the bar is opaque with the title shown. fraction stays at or
                // below 1 up to scrollY = 2 × headerHeight (1212 for 606), where buttons are fully
                // opaque; beyond that they drop to 0.8.
                float fraction = alpha - 1;
                backButton.setAlpha(fraction <= 1 ? 1.0f : 0.8f);
                moreButton.setAlpha(fraction <= 1 ? 1.0f : 0.8f);
            }
        }
    }

    /**
     * Compares the target with the layout positions of the first and last attached children to
     * pick how to scroll.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));

        // A target above the screen is brought in by smoothScrollToPosition, which aligns it to
        // the top edge.
        if (position < firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // A visible target is scrolled by its child's top offset, so that row lands at the top
            // of the list.
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 中间还差很多,先移动到能显示的地方,然后在滚动才有效果
            recyclerView.smoothScrollToPosition(position);
            pendingPosition = position;
            pendingScroll = true;
        }
    }

    /**
     * Rebuilds every detail row, the catalog and the photo list from one case. The counters and
     * lists are reset first so a refresh does not append to old data.
     */
    public void buildDetailItems(NewCaseDetailData caseDetailData) {
        itemIndex = 0;
        // Starts at -1 so the first image gets index 0, matching its position in photoList.
        picIndex = -1;
        photoList.clear();
        List<NewCaseDetailData> listArray = new ArrayList<>();
        rightList.clear();

        NewCaseDetailData newCaseDetailData = new NewCaseDetailData(CaseDetailAdapter2.TYPE_TOP_PIC, "", caseDetailData.top_pic);
        listArray.add(newCaseDetailData);

        NewCaseDetailData baseData = new NewCaseDetailData(CaseDetailAdapter2.TYPE_INFO, caseDetailData.title, caseDetailData.logo);
        baseData.mUsername = caseDetailData.mUsername;
        baseData.create_time = caseDetailData.create_time;
        baseData.community_name = caseDetailData.community_name;
        // The area is shown with a square-metre suffix added here.
        baseData.area_size = caseDetailData.area_size + "m²";
        baseData.mHouseTypeText = caseDetailData.mHouseTypeText;
        baseData.mHouseStyleText = caseDetailData.mHouseStyleText;
        baseData.cost_fee = caseDetailData.cost_fee;
        baseData.is_certified = caseDetailData.is_certified;
        baseData.is_margin = caseDetailData.is_margin;
        baseData.designer_uid = caseDetailData.designer_uid;
        baseData.roleid = caseDetailData.roleid;
        listArray.add(baseData);
        // After the top picture (index 0) and info row (index 1), itemIndex is 1. Each later add
        // increments it, so it always equals listArray.size() - 1.
        itemIndex++;

        ArrayList<NewCaseDetailData.RoomData> roomDataList = caseDetailData.block_data;
        if (roomDataList != null) {
            for (int i = 0; i < roomDataList.size(); i++) {
                NewCaseDetailData.RoomData roomData = roomDataList.get(i);
                ArrayList<NewCaseDetailData.RoomData.RoomTextPicData> textPicDataList = roomData.block_content;
                NewCaseDetailData titleData = new NewCaseDetailData(CaseDetailAdapter2.TYPE_TEXT, roomData.block_title);
                listArray.add(titleData);
                itemIndex++;
                // The catalog entry stores the adapter index of this section's title row; the
                // first section's title is at index 2.
                NewCaseDetailRightData rightData = new NewCaseDetailRightData(roomData.block_title, itemIndex);
                rightList.add(rightData);
                if (textPicDataList != null) {
                    for (int j = 0; j < textPicDataList.size(); j++) {
                        NewCaseDetailData.RoomData.RoomTextPicData textPicData = textPicDataList.get(j);
                        // Each content item may add an image row, a subject row, both (image
                        // first) or nothing. Only image rows add a photoList entry, which takes
                        // the water_image and favorite state.
                        if (!TextUtils.isEmpty(textPicData.image)) {
                            picIndex++;
                            NewCaseDetailData imgData = new NewCaseDetailData(CaseDetailAdapter2.TYPE_ARTICLE, picIndex, textPicData.image, textPicData.image_xy, textPicData.imageinfo, caseDetailData.mUsername);
                            listArray.add(imgData);
                            PhotoViewData photoData = new PhotoViewData("", textPicData.water_image, textPicData.is_fav, designerUid, roleId);
                            photoList.add(photoData);
                            itemIndex++;
                        }
                        if (!TextUtils.isEmpty(textPicData.subject)) {
                            NewCaseDetailData detailsData = new NewCaseDetailData(CaseDetailAdapter2.TYPE_TITLE, textPicData.subject);
                            listArray.add(detailsData);
                            itemIndex++;
                        }
                    }
                }
            }
        }
        // Old rows, including any recommendation rows, are cleared before the new list is set, and
        // recommendations are appended again afterwards.
        adapter.getData().clear();
        adapter.setNewData(listArray);
        adapter.loadMoreComplete();
    }

    /**
     * Builds the launch intent with the "id" extra that onCreate reads.
     */
    public static Intent newIntent(Context context, String id) {
        Intent intent = new Intent(context, NewCaseDetailActivity.class);
        intent.putExtra("id", id);
        return intent;
    }
}
