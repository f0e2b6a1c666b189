/*
 * Shows a single topic as a web page inside a custom WebView, with buttons to favorite it, reply,
 * open its interaction list and share it. The topic arrives either as a serialized TopicData in
 * the launching intent or as a bare id. With only an id, loadTopicDetail fetches the topic by
 * POST, parses it and then calls loadWebPage with the topic's wap URL. topicData and topicId are
 * shared state read by the click handlers, refresh, favorite toggling and onNewIntent, and most
 * actions do nothing until topicData is set. The WebView client callbacks switch the error layout,
 * progress bar and pull-to-refresh spinner.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.TopicData;
import com.mivara.deyijia.data.out.DataIssue;
import com.mivara.deyijia.frame.util.HttpUtilsEx;
import com.mivara.deyijia.share.AndroidWebBridge;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.util.NetworkUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DyjWebView;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;
import com.mivara.deyijia.widget.SwipeRefreshLayoutEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;

/**
 * 话题详情
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, AndroidWebBridge.BridgeCallback {

    private StateButton replyButton;
    private Button favButton,interactButton,reloadButton;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton shareButton;
    private TextView titleView;
    private LinearLayout errorLayout;
    private SwipeRefreshLayoutEx swipeRefreshLayout;
    private LinearLayout loadingLayout;
    private View rootView;
    private DyjWebView webView;
    private LinearLayout webContainer;
    /**
     * Current topic. It is null until it comes from the intent or from loadTopicDetail, and the
     * share, favorite, interaction and refresh handlers skip their action while it is null.
     */
    private TopicData topicData;
    /**
     * Id string taken from the intent or from topicData. onResume parses it as an Integer, so it
     * has to hold a numeric id by then.
     */
    private String topicId;
    /**
     * Created on the first share click together with shareDialog, then reused for later shares.
     */
    private ShareAction shareAction;
    private SharePopupWindow shareDialog;

    /**
     * Bridge between the page and this activity; the page's calls come back through the
     * BridgeCallback methods at the end of this class.
     */
    private AndroidWebBridge webBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is kept because the refresh layout, web container and progress bar are looked
        // up through it, and the share popup is anchored to it.
        setContentView(rootView = LayoutInflater.from(this).inflate(R.layout.activity_topic_detail, null));

        // Views must exist before initData runs, because initData writes to the favorite and
        // interaction buttons and may start a page load.
        initViews();
        // 加载数据
        initData();
    }

    private void initViews(){
        swipeRefreshLayout = (SwipeRefreshLayoutEx) rootView.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange1,
                R.color.orange2,
                R.color.orange1,
                R.color.orange2);
        webContainer = (LinearLayout) rootView.findViewById(R.id.web_content);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        shareButton = (ImageButton) findViewById(R.id.share_btn);

        titleView = (TextView) findViewById(R.id.title);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText("\u8bdd\u9898\u8be6\u60c5");
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);

        loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) this.findViewById(R.id.error);
        reloadButton = (Button) this.findViewById(R.id.reload_btn);
        replyButton = (StateButton) findViewById(R.id.join);
        replyButton.setText("\u6211\u8981\u8bf4");
        replyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit, 0, 0, 0);
        replyButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.image_padding));
        favButton = (Button) this.findViewById(R.id.communication_btn);
        favButton.setText(R.string.add_enshrine);
        favButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_enshrine_nor, 0, 0);
        favButton.setVisibility(View.VISIBLE);
        interactButton = (Button) findViewById(R.id.call_btn);
        interactButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_topic_commend, 0, 0);
        // Placeholder count until a TopicData supplies getOpen_interact_num.
        interactButton.setText("0");

        favButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        interactButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, reloadButton, replyButton, favButton});
        interactButton.setTypeface(App.fallbackTypeface);

        // initWebview has to run after webContainer is found, because it adds the new WebView into
        // that container.
        initWebview();

        // 网页未滚动到顶部时不触发下拉刷新
        swipeRefreshLayout.setOnChildScrollUpListener(new SwipeRefreshLayoutEx.OnChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // The layout asks whether the child can still scroll up, which is true whenever
                // the page is not at its top.
                return !webView.isAtTop();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initWebview(){
        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_pb);
        progressBar.setMax(100);
        // enableSlowWholeDocumentDraw exists only from API 21 and must be called before any
        // WebView is created, so it comes before the constructor below.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
        // This static callback is cleared again in onDestroy.
        DyjWebView.setConfigCallback((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE));
        webView = new DyjWebView(this);
        // Width is fixed to App.screenWidth instead of matching the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webContainer.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired, so a normal load
        // can show older content.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUserAgentString(HttpUtilsEx.getUserAgent(webSettings));

        // The bridge receives this activity as its callback (see onData and the other bridge
        // methods below).
        webBridge = new AndroidWebBridge(getApplicationContext(), webView, this);
        webView.setWebChromeClient(new TopicChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Per-load flag. onPageStarted clears it, onReceivedError sets it, and onPageFinished
            // reads it so that a failed page keeps the error layout visible.
            private boolean loadFailed;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!loadFailed) {
                    errorLayout.setVisibility(View.GONE);
                }
                // A running spinner means the load came from onRefresh. The spinner is stopped
                // here and a short success toast is shown.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    new MessageToast(TopicDetailActivity.this, "\u66f4\u65b0\u6210\u529f\uff01", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
                errorLayout.setVisibility(View.VISIBLE);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    // When a refresh fails, the toast text ends with the current minute from
                    // DateUtils.currentMinuteString.
                    new MessageToast(TopicDetailActivity.this, "\u4e0a\u6b21\u5237\u65b0\u65f6\u95f4\uff1a" + DateUtils.currentMinuteString(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is cancelled on any SSL error, so a page with a certificate problem
                // fails instead of being displayed.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page goes through loadWebPage with isClick set to
                // true. Returning true stops the WebView from loading the URL by itself, so
                // loadWebPage decides between DeyiUtils.openUrl and loading the URL in this same
                // WebView.
                loadWebPage(url, true);
                return true;
            }
        });
    }

    /**
     * A serialized TopicData takes priority over a plain id. With neither, the activity closes at
     * once.
     */
    private void initData(){
        topicData = (TopicData) getIntent().getSerializableExtra(TopicData.DATA);
        // topicId first takes the raw id extra and is overwritten with the data's id when a
        // TopicData is present; the local id keeps the extra for the branch test.
        String id = topicId = getIntent().getStringExtra("id");
        if (topicData != null) {
            topicId = topicData.getId();
            updateFavButton();
            interactButton.setText(topicData.getOpen_interact_num());
            // The page is loaded from the onLoad callback given to DeyiUtils.checkBeforeLoad with
            // type "topics", not directly.
            DeyiUtils.checkBeforeLoad(this, "topics", topicData.getId(), new DeyiUtils.LoadCallback() {
                @Override
                public void onLoad() {
                    loadWebPage(topicData.getWap_url(), false);
                }
            });
        } else if (!TextUtils.isEmpty(id)) {
            DeyiUtils.checkBeforeLoad(this, "topics", topicId, new DeyiUtils.LoadCallback() {
                @Override
                public void onLoad() {
                    loadTopicDetail(topicId);
                }
            });
        } else {
            finish();
        }
    }

    /**
     * isClick is true only for links followed inside the page. If DeyiUtils.openUrl returns true,
     * the URL counts as handled there and no view here changes.
     */
    private void loadWebPage(String url, boolean isClick){
        if (DeyiUtils.openUrl(this, url, false, isClick)) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        // Guests are sent with uid "0".
        String uid = App.userManager.isLoggedIn() ? App.userManager.getUid() : "0";
        String loadUrl;
        // If buildWebUrl throws, the URL becomes empty and falls through to the error state below,
        // just like a null or blank result.
        try {
            loadUrl = DeyiUtils.buildWebUrl(url, uid);
        } catch (Exception e) {
            e.printStackTrace();
            loadUrl = "";
        }
        if (loadUrl != null && !loadUrl.trim().equals("")) {
            // A network type above zero counts as connected. Otherwise the error layout replaces
            // the WebView and no load is attempted.
            if (NetworkUtils.getNetworkType(this) > 0) {
                errorLayout.setVisibility(View.GONE);
                progressBar.setMax(100);
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(loadUrl);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }
            return;
        }
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Posts the id with a fixed roleid of "1" and the current uid. parseResponse builds a
     * TopicData from the body, and onResult applies it or shows the error layout.
     */
    private void loadTopicDetail(String id){
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("roleid", "1");
        params.addBodyParameter("uid", App.userManager.getUid());
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/topics/read", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException response, String e) {
                errorLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                // A null message, or one naming an unknown host or a timeout, gets the plain
                // connection-failure toast. Any other message makes it read the body as ErrorData
                // and show that message, or a JSON-error text if the parse throws.
                if (e != null && !e.contains("java.net.UnknownHostException") && !e.contains("timed out")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {}.getType();
                    try {
                        ErrorData errorData = gson.fromJson(response.getResult(), type);
                        new MessageToast(TopicDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new MessageToast(TopicDetailActivity.this,TopicDetailActivity.this.getResources().getString(R.string.failed_service_json_error),Toast.LENGTH_LONG);
                    }
                    return;
                }
                new MessageToast(TopicDetailActivity.this,TopicDetailActivity.this.getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);
            }

            @Override
            public Object parseResponse(ResponseInfo<String> responseInfo) {
                Type type = new TypeToken<TopicData>() {}.getType();
                TopicData data = null;
                try {
                    // Any exception here is swallowed and leaves data null, which onResult turns
                    // into the error layout.
                    data = (TopicData) DataUtil.fromJson(responseInfo.result, type);
                    if (data != null) {
                        String createTime = data.getCreate_time();
                        // create_time is reformatted to minute precision only when DateUtils
                        // accepts it; empty or invalid values stay as received.
                        if (!DateUtils.isEmptyOrInvalidDateTime(createTime)) {
                            data.setCreate_time(DateUtils.formatDateMinute(createTime));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onResult(Object result) {
                // On success, the interaction count and the favorite button are updated before the
                // wap URL is loaded.
                if (result != null) {
                    topicData = (TopicData) result;
                    interactButton.setText(topicData.getOpen_interact_num());
                    updateFavButton();
                    loadWebPage(topicData.getWap_url(), false);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only an is_fav of exactly "1" shows the highlighted, already-favorited state. Any other
     * non-empty value shows the default state, and an empty or null value leaves the button
     * unchanged.
     */
    private void updateFavButton(){
        if (!TextUtils.isEmpty(topicData.getIs_fav())) {
            if (topicData.getIs_fav().equals("1")) {
                favButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_enshrine_highlight, 0, 0);
                favButton.setText(R.string.yet_add_enshrine);
            } else {
                favButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_enshrine_nor, 0, 0);
                favButton.setText(R.string.add_enshrine);
            }
        }
    }

    /**
     * isFav true adds the favorite and false removes it; each uses its own endpoint. The loading
     * layout stays visible until one of the callbacks hides it.
     */
    private void toggleFavorite(final boolean isFav){
        loadingLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id",topicData.getId());
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        String url = isFav ? "https://app.example/apiv1/topics/addfav" : "https://app.example/apiv1/topics/delfav";
        BaseApplication.httpUtils.send(TopicDetailActivity.this, HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException  response, String e) {
                System.out.println(response.getResult());
                if(isFav){
                    new MessageToast(TopicDetailActivity.this,TopicDetailActivity.this.getResources().getString(R.string.add_diary_failed),Toast.LENGTH_LONG);
                }else {
                    new MessageToast(TopicDetailActivity.this,TopicDetailActivity.this.getResources().getString(R.string.del_diary_failed),Toast.LENGTH_LONG);
                }
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a body equal to "[1]" counts as success. Any other body resets is_fav to
                // the state before the request: "0" after a failed add, "1" after a failed remove.
                if (responseInfo.result.equals("[1]")) {
                    if(isFav){
                        topicData.setIs_fav("1");
                        new MessageToast(TopicDetailActivity.this,TopicDetailActivity.this.getResources().getString(R.string.add_diary_success),Toast.LENGTH_LONG);
                    }else {
                        topicData.setIs_fav("0");
                        new MessageToast(TopicDetailActivity.this,TopicDetailActivity.this.getResources().getString(R.string.del_diary_success),Toast.LENGTH_LONG);
                    }
                } else if (isFav) {
                    topicData.setIs_fav("0");
                    new MessageToast(TopicDetailActivity.this,TopicDetailActivity.this.getResources().getString(R.string.add_diary_failed),Toast.LENGTH_LONG);
                } else {
                    topicData.setIs_fav("1");
                    new MessageToast(TopicDetailActivity.this,TopicDetailActivity.this.getResources().getString(R.string.del_diary_failed),Toast.LENGTH_LONG);
                }
                // The button is redrawn from is_fav after every onSuccess outcome.
                updateFavButton();
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The topic now on screen is recorded in HomeActivity.currentDetailId each time this
        // screen resumes.
        HomeActivity.currentDetailId = Integer.valueOf(topicId);
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out animation runs on every finish, including the early one in initData.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        loadingLayout.setVisibility(View.GONE);
        DyjWebView view = webView;
        if(view != null){
            // The WebView is removed from its container before it is destroyed, and the reference
            // is cleared so nothing here uses it afterwards.
            webContainer.removeView(view);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            System.gc();
        }
        // Clears the static callback set in initWebview.
        DyjWebView.setConfigCallback(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 matches the IssueTopicActivity launch from the join button. After a
        // successful post, the topic is fetched again, which refreshes its count and favorite
        // state, and the interaction list opens.
        if (resultCode == RESULT_OK && requestCode == 8) {
            loadTopicDetail(topicData.getId());
            Intent intent = new Intent(this, MyTrendsActivity.class);
            intent.putExtra("topic_id", topicData.getId());
            intent.putExtra("topic_titile", topicData.getTitle());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final TopicData data = (TopicData) intent.getSerializableExtra(TopicData.DATA);
        String id = topicId = intent.getStringExtra("id");
        // Same choice as initData, but for an intent delivered to a running instance. A topic
        // equal to the current one, or one with an empty id, is skipped. topicData is not replaced
        // in this branch: only the page and the interaction count change.
        if (data != null) {
            topicId = data.getId();
            interactButton.setText(data.getOpen_interact_num());
            if (data.equals(topicData) || TextUtils.isEmpty(topicId)) {
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            DeyiUtils.checkBeforeLoad(this, "topics", topicId, new DeyiUtils.LoadCallback() {
                @Override
                public void onLoad() {
                    loadWebPage(data.getWap_url(), false);
                }
            });
        } else if (!TextUtils.isEmpty(id)) {
            // An id equal to the current topic's id returns without reloading. In this branch,
            // topicData is replaced later by loadTopicDetail.
            if (topicData != null && topicId.equals(topicData.getId())) {
                return;
            }
            loadingLayout.setVisibility(View.VISIBLE);
            DeyiUtils.checkBeforeLoad(this, "topics", topicId, new DeyiUtils.LoadCallback() {
                @Override
                public void onLoad() {
                    loadTopicDetail(topicId);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history and leaves the activity only when there is
        // nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh can only reload a known topic, and its spinner is stopped by the WebView
        // client. With no topic, the spinner is stopped here and the last-refresh toast is shown.
        if (topicData != null) {
            DeyiUtils.checkBeforeLoad(this, "topics", topicData.getId(), new DeyiUtils.LoadCallback() {
                @Override
                public void onLoad() {
                    loadWebPage(topicData.getWap_url(), false);
                }
            });
        } else if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
            new MessageToast(this, "\u4e0a\u6b21\u5237\u65b0\u65f6\u95f4\uff1a" + DateUtils.currentMinuteString(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                // The toolbar back button follows the same history-first rule as onBackPressed.
                if (webView.canGoBack()) {
                    webView.goBack();
                    break;
                }
                finish();
                break;
            case R.id.call_btn: {
                if (topicData == null) {
                    break;
                }
                Intent intent = new Intent(this, MyTrendsActivity.class);
                intent.putExtra("topic_id", topicData.getId());
                intent.putExtra("topic_titile", topicData.getTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            }
            case R.id.communication_btn:
                // Guests are sent to LoginActivity. Logged-in users remove the favorite when
                // is_fav is "1" and add it in any other case.
                if (App.userManager.isLoggedIn()) {
                    if (topicData == null) {
                        break;
                    }
                    if ("1".equals(topicData.getIs_fav())) {
                        toggleFavorite(false);
                        break;
                    }
                    toggleFavorite(true);
                    break;
                }
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.reload_btn: {
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // Without a topic yet, reload retries the detail request by topicId; otherwise it
                // reloads the page from the wap URL.
                TopicData data = topicData;
                if (data == null) {
                    loadTopicDetail(topicId);
                    break;
                }
                loadWebPage(data.getWap_url(), false);
                break;
            }
            case R.id.join:
                if (App.userManager.isLoggedIn()) {
                    // Nothing opens if an IssueTopicActivity is already on the ActivityStack. The
                    // result comes back to onActivityResult with code 8.
                    if (topicData != null && !ActivityStack.getInstance().containsActivity(IssueTopicActivity.class)) {
                        Intent intent = new Intent(this, IssueTopicActivity.class);
                        intent.putExtra("issue_type", DataIssue.newIssue("topic_type", topicData.getTitle(), topicData.getId()));
                        startActivityForResult(intent, 8);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                    break;
                }
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.share_btn:
                if (topicData == null) {
                    return;
                }
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                if (shareDialog == null) {
                    shareDialog = new SharePopupWindow(this, shareAction, rootView, true, false);
                }
                // The shared URL is the wap URL with "?toShare=1" appended as a plain string.
                shareDialog.setShareUrl(topicData.getWap_url() + "?toShare=1");
                shareDialog.show(rootView, topicData.getWap_url(), topicData.getCover_img(), null, null, null, topicData.getId(), null, topicData.getTitle(), 14);
                break;
            default:
                break;
        }

    }

    @Override
    public void onData(String data) {
        // Data sent from the page through the bridge is handed to AppUtil.handleAppScheme.
        AppUtil.handleAppScheme(this, data);
    }

    /**
     * The remaining bridge callbacks do nothing here, and getValue always answers 0.
     */
    @Override
    public void onShareClicked() {}

    @Override
    public int getValue() {
        return 0;
    }

    @Override
    public void onResize(String data) {}

    @Override
    public void onPlayVideo(String data) {}

    @Override
    public void onShareData(String data) {}

    final class TopicChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts are confirmed immediately and true is returned, so no dialog is shown.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // The bar hides at 100 percent; loadWebPage shows it again for the next load.
            progressBar.setProgress(progress);
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

}
