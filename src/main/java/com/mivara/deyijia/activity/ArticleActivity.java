/*
 * Shows one announcement or merchant help article and, when opened from a list, lets the reader
 * page through its siblings. A non-empty push_data extra selects single-article mode: onCreate
 * asks AppUtil to update the view count, then loadArticle posts the id, parses an AnnouceData
 * reply and hands it to showArticleData and bindArticle. Otherwise initFromIntent reads a
 * serialized AnnouceData whose data list holds the articles, plus a start page. goPrevious and
 * goNext then move pageIndex, refresh the buttons with updateNavButtons and redraw through
 * bindList. Every displayed article goes through markAsRead, and whether articleId is empty
 * decides which id it sends.
 */
package com.mivara.deyijia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.AnnouceData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ArticleActivity extends BaseActivity implements View.OnClickListener {
    public String className = getClass().getSimpleName();
    private TextView articleTitleView;
    private TextView articleTimeView;
    private TextView articleContentView;
    /**
     * Position in announces of the article on screen. It starts from the page extra and stays
     * between 0 and announces.size() - 1 because the prev and next buttons are disabled at the
     * ends.
     */
    private int pageIndex;
    /**
     * Article list from the intent's AnnouceData in list mode; null in push mode, where only one
     * article is loaded.
     */
    private ArrayList<AnnouceData> announces;
    private TextView prevButton;
    private TextView nextButton;
    private ImageView backIcon;
    private TextView titleView;
    /**
     * Id from the push_data extra or showPushArticle. When non-empty, markAsRead sends it instead
     * of a list entry's id, and the retry button reloads it.
     */
    private String articleId;
    private LinearLayout contentLayout;
    private LinearLayout errorLayout;
    private Button retryButton;
    private ImageView coverImage;
    /**
     * Destinations for the details button and cover image; onClick uses jumpUrl when it is set and
     * falls back to link.
     */
    private String link;
    private Button detailsButton;
    private String jumpUrl;
    private View bottomBar;
    /**
     * List indexes already reported as read in this activity, so paging back and forth sends
     * markasread once per page. The int index autoboxes to Integer for contains and add.
     */
    private ArrayList<Integer> markedPages = new ArrayList<Integer>();
    /**
     * True when the intent's isHelp extra marks the article as merchant help. It picks the header
     * title and makes markAsRead skip caching the list.
     */
    private boolean isHelp = false;
    /**
     * The AnnouceData container from the intent's data extra, kept so markAsRead can cache it.
     */
    private AnnouceData announce;
    private int counter;

    /**
     * Steps one page back. The isClickable check repeats the rule updateNavButtons set, so a click
     * at page 0 does nothing. Buttons are refreshed before bindList so their state matches the new
     * index.
     */
    private void goPrevious() {
        if (prevButton.isClickable()) {
            pageIndex--;
            updateNavButtons();
            bindList(announces);
            markAsRead(pageIndex);
        }
    }

    /**
     * Enables next only when a later article exists and prev only when pageIndex is at least 1,
     * switching colour and arrow drawable together with the clickable flag. Example: with 3
     * articles and pageIndex 2, the test 3 - 1 > 2 fails so next is greyed out, while 2 - 1 >= 0
     * holds so prev stays orange.
     */
    private void updateNavButtons() {
        if (announces.size() - 1 > pageIndex) {
            nextButton.setClickable(true);
            nextButton.setTextColor(getResources().getColor(R.color.orange3));
            nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_next_red_highlight, 0);
        } else {
            nextButton.setClickable(false);
            nextButton.setTextColor(getResources().getColor(R.color.gray16));
            nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_next_gray_disabled, 0);
        }

        if (pageIndex - 1 >= 0) {
            prevButton.setClickable(true);
            prevButton.setTextColor(getResources().getColor(R.color.orange3));
            prevButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_red_highlight, 0, 0, 0);
        } else {
            prevButton.setClickable(false);
            prevButton.setTextColor(getResources().getColor(R.color.gray16));

            prevButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_gray_disabled, 0, 0, 0);
        }
    }

    /**
     * Draws announces[pageIndex] in list mode and requires a non-empty list. It ends with
     * updateNavButtons so the buttons reflect the starting page.
     */
    private void showCurrentArticle() {
        articleTitleView.setText(announces.get(pageIndex).getTitle());
        // Chooses the start time, or the creation time when the start time is null or blank.
        if (announces.get(pageIndex).getStart_time() != null && !announces.get(pageIndex).getStart_time().trim().equals("")) {
            articleTimeView.setText("发表时间：" + announces.get(pageIndex).getStart_time());
        } else
            articleTimeView.setText("发表时间：" + announces.get(pageIndex).getCreate_time());
        bindList(announces);
        articleContentView.setText(announces.get(pageIndex).getContent());

        updateNavButtons();
    }

    /**
     * Looks up the views and routes their clicks to onClick; pushData is only tested for null.
     * Push mode hides the bottom bar and shows the content at once, while list mode starts with
     * the content layout hidden.
     */
    private void initViews(String pushData) {
        backIcon = (ImageView) findViewById(R.id.ac_back);
        titleView = (TextView) findViewById(R.id.title);
        articleTitleView = (TextView) findViewById(R.id.article_title);
        articleTimeView = (TextView) findViewById(R.id.article_time);
        articleContentView = (TextView) findViewById(R.id.article_content);

        prevButton = (TextView) findViewById(R.id.article_back);
        nextButton = (TextView) findViewById(R.id.article_next);
        detailsButton = (Button) findViewById(R.id.see_details_btn);
        coverImage = (ImageView) findViewById(R.id.imageview);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, articleTitleView, articleTimeView, articleContentView, prevButton, nextButton});

        backIcon.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry);

        if (pushData != null) {
            bottomBar = findViewById(R.id.acticle_bottom);
            bottomBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        // setOnClickListener makes each view clickable, so this has to run before
        // updateNavButtons, which may switch prev or next off again.
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
    }

    /**
     * Fetches one article by id. The content stays hidden until a reply parses, and afterwards
     * either the content or the error layout is shown.
     */
    private void loadArticle(final String id) {
        contentLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);

        // The response is handled in three callbacks. onFailure runs on failure, parseResponse turns the raw body into
        // an object, and onResult receives what parseResponse returned.
        BaseApplication.httpUtils.send(ArticleActivity.this, HttpRequest.HttpMethod.POST, "https://portal.example/apiv1/announce/read", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String strMsg) {
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // Unknown-host and timeout messages count as connection failures. Any other
                // failure is expected to carry an ErrorData JSON body, and its message is toasted.
                if (strMsg != null && !strMsg.contains("java.net.UnknownHostException") && !strMsg.contains("timed out")) {
                    Gson parser = new Gson();
                    Type t = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData result = parser.fromJson(httpResponse.getResult(), t);
                        new MessageToast(ArticleActivity.this, result.error.getMessage(), Toast.LENGTH_LONG);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(ArticleActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                } else {
                    new MessageToast(ArticleActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> httpResponse) {
                Type t = new TypeToken<AnnouceData>() {
                }.getType();
                // Any parse failure returns null, which onResult reports as an error instead of crashing.
                try {
                    try {
                        return DataUtil.fromJson(httpResponse.result, t);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (Throwable e) {
                }
                return null;
            }

            @Override
            public void onResult(Object o) {
                // Both layouts are hidden first so that exactly one is made visible below.
                contentLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                if (o != null) {
                    AnnouceData request = (AnnouceData) o;
                    contentLayout.setVisibility(View.VISIBLE);
                    showArticleData(request);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    new MessageToast(ArticleActivity.this, getResources().getString(R.string.success_service_json_error), Toast.LENGTH_LONG);
                }

            }
        });
    }

    /**
     * Sets up list mode from the intent: isHelp picks the header title, the data extra supplies
     * the list, and page gives the first index (default 0). The data extra must be present because
     * announce.data is read without a null check. An empty or null list leaves the screen
     * unfilled.
     */
    private void initFromIntent() {
        isHelp = getIntent().getBooleanExtra("isHelp", false);
        if (isHelp) {
            titleView.setText(R.string.merchant_help_detail);
        } else {
            titleView.setText(R.string.annouce_title_detail);
        }
        announce = (AnnouceData) getIntent().getSerializableExtra("data");
        pageIndex = getIntent().getIntExtra("page", 0);
        announces = announce.data;
        if (announces != null && announces.size() > 0) {
            // Marks the first page before drawing it. markAsRead records the index, so revisiting
            // this page later sends nothing.
            markAsRead(pageIndex);
            showCurrentArticle();
        }
    }

    /**
     * Displays the article returned by loadArticle. In push mode articleId is set, so markAsRead
     * sends that id and pageIndex plays no part in choosing it.
     */
    private void showArticleData(AnnouceData announce) {
        isHelp = getIntent().getBooleanExtra("isHelp", false);
        if (isHelp) {
            titleView.setText(R.string.merchant_help_detail);
        } else {
            titleView.setText(R.string.annouce_title_detail);
        }
        markAsRead(pageIndex);
        articleTitleView.setText(announce.getTitle());

        if (announce.getStart_time() != null && !announce.getStart_time().trim().equals(""))
            articleTimeView.setText("发表时间：" + announce.getStart_time());
        else
            articleTimeView.setText("发表时间：" + announce.getCreate_time());

        bindArticle(announce);
        articleContentView.setText(announce.getContent());
    }

    /**
     * Reports the current article as read and always asks userManager to refresh message state,
     * even when the request is skipped. In list mode (articleId empty) each index is sent once,
     * with the id taken from announces at pageIndex; callers always pass pageIndex as index. In
     * push mode the id is articleId and nothing is deduplicated. The role id and user id are sent
     * with it.
     */
    private void markAsRead(int index) { // 标记为已读
        RequestParams params = new RequestParams();
        App.userManager.markMesgRefresh();
        if (TextUtils.isEmpty(articleId)) {
            if (markedPages.contains(index)) {
                return;
            } else {
                markedPages.add(index);
            }
            params.addBodyParameter("id", announces.get(pageIndex).getId());
        } else {
            params.addBodyParameter("id", articleId);
        }
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        // Outside help mode, the whole AnnouceData is stored through userManager.setObject, keyed
        // by the list endpoint's address.
        if (!isHelp) {
            App.userManager.setObject("https://jia.mivara.com/apiv1/announce/list", announce, new TypeToken<AnnouceData>() {
            }.getType());
        }
        // The callback ignores failures, so a failed mark leaves the screen unchanged.
        BaseApplication.httpUtils.send(ArticleActivity.this, HttpRequest.HttpMethod.POST, "https://portal.example/apiv1/announce/markasread", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String strMsg) {
            }
        });
    }

    /**
     * Steps one page forward. The button's clickable state keeps pageIndex at most size - 1 before
     * bindList reads it, and the new page is then marked read once.
     */
    private void goNext() {
        if (nextButton.isClickable()) {
            pageIndex++;
            updateNavButtons();
            if (announces != null && announces.size() >= pageIndex) {
                bindList(announces);
                markAsRead(pageIndex);
            }
        }
    }

    /**
     * Fills the views from a single article. The cover is hidden when no image URL is set and
     * otherwise loaded at screen width. The details button appears only if link or jumpUrl is
     * non-empty: for example, an empty link with a jumpUrl set shows the button, and a click opens
     * jumpUrl.
     */
    private void bindArticle(AnnouceData currentAdvice) {
        articleTitleView.setText(currentAdvice.getTitle());
        articleTimeView.setText("发表时间：" + currentAdvice.getStart_time());
        articleContentView.setText(currentAdvice.getContent());
        if (TextUtils.isEmpty(currentAdvice.getCover_img())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(coverImage,currentAdvice.getCover_img(),App.screenWidth);
        }
        link = currentAdvice.getLink();
        jumpUrl = currentAdvice.getJump_url();
        if (TextUtils.isEmpty(link) && TextUtils.isEmpty(jumpUrl)) {
            detailsButton.setVisibility(View.GONE);
        } else {
            detailsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same binding as bindArticle but for the entry of declarations at pageIndex, so callers
     * update pageIndex first.
     */
    private void bindList(ArrayList<AnnouceData> declarations) {
        articleTitleView.setText(declarations.get(pageIndex).getTitle());
        articleTimeView.setText("发表时间：" + declarations.get(pageIndex).getStart_time());
        articleContentView.setText(declarations.get(pageIndex).getContent());
        if (TextUtils.isEmpty(declarations.get(pageIndex).getCover_img())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(coverImage,declarations.get(pageIndex).getCover_img(),App.screenWidth);
        }
        link = declarations.get(pageIndex).getLink();
        jumpUrl = declarations.get(pageIndex).getJump_url();
        if (TextUtils.isEmpty(link) && TextUtils.isEmpty(jumpUrl)) {
            detailsButton.setVisibility(View.GONE);
        } else {
            detailsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays the slide-out-to-right exit on every close, including the one from the back icon.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_back:
                finish();
                break;
            case R.id.article_back:
                goPrevious();
                break;
            case R.id.article_next:
                goNext();
                break;
            // The details button and cover image share one action: jumpUrl if set, else link,
            // handed to AppUtil.handleAppScheme and followed by a slide-in animation.
            case R.id.see_details_btn:
            case R.id.imageview:
                if (!TextUtils.isEmpty(jumpUrl)) {
                    AppUtil.handleAppScheme(ArticleActivity.this, jumpUrl);
                } else {
                    AppUtil.handleAppScheme(ArticleActivity.this, link);
                }

                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            // Retry reloads articleId, which is set only in push mode.
            case R.id.retry:
                loadArticle(articleId);
                break;
            default:
                break;
        }
    }

    /**
     * A non-empty push_data extra is an article id: the view count is updated first, and the
     * article loads only when that call completes. Without it the intent's list drives the screen,
     * and initViews must run before initFromIntent because the latter writes to the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        articleId = getIntent().getStringExtra("push_data");
        if (!TextUtils.isEmpty(articleId)) {
            initViews(articleId);
            AppUtil.updateViewCount( this,"announces",articleId, new AppUtil.ResultCallback() {
                @Override
                public void onComplete() {
                    loadArticle(articleId);
                }
            });

        } else {
            initViews(null);
            initFromIntent();
        }
    }

    /**
     * Switches this already created activity to a single pushed article. Setting articleId makes
     * markAsRead and retry use it, the bottom bar is hidden, and the article loads after the view
     * count update completes. initViews must already have run, since contentLayout is used here.
     */
    public void showPushArticle(final String id) {
        articleId = id;
        bottomBar = findViewById(R.id.acticle_bottom);
        bottomBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        AppUtil.updateViewCount(this,"announces",id, new AppUtil.ResultCallback() {
            @Override
            public void onComplete() {
                loadArticle(id);
            }
        });
    }
}
