/*
 * Shows one expert-review detail page in a WebView inside a pull-to-refresh layout, with back,
 * share and retry buttons in the top bar. onCreate builds the views and then reads the intent,
 * which carries either a serialized VideosData or only an id. An id alone is turned into a video
 * by loadVideoList's POST request. Both paths record a view count first and load the detail page
 * in that callback. Each page load goes through loadUrl, and page scripts call back through the
 * bridge into onData, onPlayVideo and onResize. historyList and historyIndex track which review is
 * current, so share and back navigation use the right one.
 */
package com.mivara.deyijia.activity;

import android.content.Context;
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
import com.mivara.deyijia.data.VideosData;
import com.mivara.deyijia.frame.util.HttpUtilsEx;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.NetworkUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.share.AndroidWebBridge;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.widget.DyjWebView;
import com.mivara.deyijia.widget.SwipeRefreshLayoutEx;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 攻略模块 - 扒房子详情WebView
 * 达人评测webview
 */
public class StrategyWebViewActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AndroidWebBridge.BridgeCallback {


    /**
     * Inflated layout root set in onCreate before initViews runs; the refresh layout, content
     * layout and progress bar are found through it, while the top-bar views are found on the
     * activity.
     */
    private View rootView;

    private TextView titleView;
    private ImageButton backButton;
    private ImageButton shareButton;
    private SwipeRefreshLayoutEx refreshLayout;
    private LinearLayout contentLayout;
    private View placeholderView;

    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private Button retryButton;

    private String shareTitle;
    private String shareUrl;

    private ProgressBar progressBar;
    private DyjWebView webView;

    private String urlText;

    /**
     * Taken from the "video_data_id" extra and replaced by the serialized video's id when one was
     * passed; retry falls back to it while currentVideo is still null.
     */
    private String videoId;
    /**
     * Media URL of the current review, copied from currentVideo whenever that is set from intent
     * data or a list response.
     */
    private String videoUrl;

    /**
     * Review whose detail page is on screen; share, refresh, retry and the login result all read
     * its detail URL, so it stays null until intent data or a list response supplies it.
     */
    private VideosData currentVideo;
    /**
     * Reviews opened in this activity, in order; entries are appended by loadIntentData,
     * loadVideoList and onRefresh, and removed by back navigation only while commentId is
     * non-empty.
     */
    private ArrayList<VideosData> historyList = new ArrayList<>();
    /**
     * historyIndex points at the history entry for the page on screen. loadVideoList moves it to
     * the matching entry when it appends that entry in its response handler.
     */
    private int historyIndex = 0;

    /**
     * Set by onData even when empty; whether it is non-empty decides if refresh appends and back
     * removes history entries.
     */
    private String commentId;//上次点击的达人评测id

    /**
     * Built with the WebView and this activity as callback, so page scripts reach onData,
     * onPlayVideo and onResize.
     */
    private AndroidWebBridge shareManager;
    /**
     * shareDialog and shareAction are created on the first share click and reused on later clicks.
     */
    private SharePopupWindow shareDialog;
    private ShareAction shareAction;
    /**
     * Returned to the caller as "isPraise" in finish; stays "-1" when no page ever reported a
     * state.
     */
    private String praiseState = "-1";  //一个字段，用来给评测内容中的点赞点踩赋值（是否点过赞）
    /**
     * Set when a video is opened and cleared in onResume, so repeated onPlayVideo calls before the
     * activity resumes open only one viewer.
     */
    private boolean reloadGuard;

    /**
     * 根据视频id重新加载该视频数据
     *
     * @param id
     */
    private void loadVideoList(String id) {
        // The id goes in the form body; the request runs through the shared application http utils
        // with this activity as context.
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/videos/list", params, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> httpResponse) {
                VideosData videoData = null;
                Type videosDataType = new com.google.gson.reflect.TypeToken<VideosData>() {
                }.getType();
                try {
                    videoData = DataUtil.fromJson(httpResponse.result, videosDataType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return videoData;
            }

            @Override
            public void onResult(Object o) {
                VideosData videoData = (VideosData) o;
                if (o != null) {
                    // A positive total means at least one match, and only the first element of the
                    // data list is used; with total_nums 3, item 0 is loaded and the other two are
                    // ignored.
                    if (videoData.getTotal_nums() > 0) {
                        currentVideo = videoData.getData().get(0);
                        videoUrl = currentVideo.getUrl();

                        loadUrl(currentVideo.getDetail_url());
                        historyList.add(currentVideo);
                        // The index follows the new last entry, e.g. a list of 2 grows to 3 and
                        // historyIndex becomes 2.
                        historyIndex = historyList.size() - 1;
                    } else {
                        // No match: the spinner is swapped for the error layout and a toast names
                        // the requested id.
                        loadingLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        new MessageToast(StrategyWebViewActivity.this, "找不到达人评测(id=" + id + ")", Toast.LENGTH_SHORT);
                    }
                } else {
                    // A null parse result shows the error layout but leaves the loading layout as
                    // it was.
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException response, String errorMsg) {
                errorLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                String err_msg;
                // A null message, or one mentioning an unknown host or a timeout, gets the generic
                // connection toast; any other failure is expected to carry a JSON error body.
                if (errorMsg != null && !errorMsg.contains("java.net.UnknownHostException") && !errorMsg.contains("timed out")) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type errorDataType = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        // Any exception here, including a body without an error object, falls back
                        // to the JSON-error toast.
                        ErrorData errorData = gson.fromJson(response.getResult(), errorDataType);
                        err_msg = errorData.error.getMessage();
                        new MessageToast(StrategyWebViewActivity.this, err_msg, Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(StrategyWebViewActivity.this, getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
                    }
                } else {
                    new MessageToast(StrategyWebViewActivity.this, getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 获取传过来的数据
     */
    private void loadIntentData() {
        //获取达人评测参数
        currentVideo = (VideosData) getIntent().getSerializableExtra("video_data");
        // Read first, then overwritten by the serialized video's id when a video object was
        // passed.
        videoId = getIntent().getStringExtra("video_data_id");
        if (currentVideo != null) {
            videoId = currentVideo.getId();
            videoUrl = currentVideo.getUrl();
            // The view-count update comes first and the page loads only in its onComplete; the
            // first history entry lands at index 0 while historyIndex is still 0.
            AppUtil.updateViewCount(this, "video", currentVideo.getId(), new AppUtil.ResultCallback() {
                @Override
                public void onComplete() {
                    loadUrl(currentVideo.getDetail_url());
                    historyList.add(currentVideo);
                }
            });
        } else {
            // With an id but no video object, the video is fetched by id once the view count is
            // recorded.
            if (!TextUtils.isEmpty(videoId)) {
                AppUtil.updateViewCount(this, "video", videoId, new AppUtil.ResultCallback() {
                    @Override
                    public void onComplete() {
                        loadVideoList(videoId);
                    }
                });
            } else {
                // Neither a video nor an id: the activity closes, although the step below still
                // runs.
                finish();
            }
        }
        try {
            // A null or non-numeric id throws NumberFormatException, which is printed and leaves
            // HomeActivity.previousNetworkState unchanged.
            HomeActivity.previousNetworkState = Integer.valueOf(videoId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayoutEx) rootView.findViewById(R.id.swipe_refresh_layout);
        // The four colours alternate for the refresh spinner animation.
        refreshLayout.setColorSchemeResources(R.color.orange1, R.color.orange2, R.color.orange1, R.color.orange2);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.webview_content);
        backButton = (ImageButton) findViewById(R.id.top_bar_left_button);
        shareButton = (ImageButton) findViewById(R.id.top_bar_right_button);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("达人评测详情");

        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);

        loadingLayout = (LinearLayout) findViewById(R.id.progress_bar_form);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.retry_button);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, retryButton});

        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_pb);
        // Matches the 0–100 values delivered by onProgressChanged.
        progressBar.setMax(100);// 1 - 100

        // 设置 WebView 参数
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Given the window manager before the WebView is created; onDestroy clears it again with
        // null.
        DyjWebView.setConfigCallback(windowManager);
        webView = new DyjWebView(this);
        // Width is fixed to App.screenWidth rather than matching the parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setOverScrollMode(DyjWebView.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        contentLayout.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        // Cached resources are used when present even if expired, and the network only when
        // nothing is cached, so a refresh can show cached content.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);

        String userAgent = HttpUtilsEx.getUserAgent(webSettings);
        webSettings.setUserAgentString(userAgent);

        // 分享管理类
        shareManager = new AndroidWebBridge(this.getApplicationContext(), webView, this);

        webView.setWebChromeClient(new WebChromeCallback());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // A finished page clears the error layout; the success toast appears only when the
                // load was started by a pull.
                errorLayout.setVisibility(View.GONE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    new MessageToast(StrategyWebViewActivity.this, "更新成功！", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // A load error shows the error layout and ends a pull with a toast giving the
                // current minute as the last refresh time.
                errorLayout.setVisibility(View.VISIBLE);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                    new MessageToast(StrategyWebViewActivity.this, "上次刷新时间：" + com.mivara.deyijia.util.DateUtils.currentMinuteString(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels that load, so such pages are not shown.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Link taps go through loadUrl so internal URLs are intercepted and others signed;
                // returning true stops the WebView from loading the raw URL itself.
                loadUrl(url);
                return true;
            }

        });
        // Mixed content mode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(webSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The refresh layout asks canScrollUp before starting a pull.
        refreshLayout.setOnChildScrollUpListener(this::canScrollUp);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 检测 WebView 是否滑动至顶部，以便 SwipeRefreshLayout 判断是否拦截事件
     */
    private boolean canScrollUp() {
        // A pull only starts while the page is scrolled to its top.
        return !webView.isAtTop();
    }

    /**
     * 处理 WebView 各种url加载逻辑
     *
     * @param url
     */
    private void loadUrl(String url) {
        //第一步，首先识别服务端加载的内部网址
        if (DeyiUtils.openUrl(this, url, false, false)) {
            /*如果返回true，代表已处理
            返回false代表还有其它情况
            */
        } else {

            // Reached only when openUrl declined the URL; the loading layout is hidden before any
            // result is known.
            loadingLayout.setVisibility(View.GONE);
            // Both ids stay empty for a logged-out user; only userId is passed to the signing
            // step.
            String userId = "";
            String roleId = "";
            if (App.userManager.isLoggedIn()) {
                userId = App.userManager.getUid();
            }
            if (App.userManager.hasRoleId()) {
                roleId = App.userManager.getRoleId();
            }
            try {
                // A signing failure is turned into an empty URL, so it ends in the error branch
                // below.
                url = AppUtil.appendSignedParamsToUrl(url, userId);
            } catch (Exception e) {
                e.printStackTrace();
                url = "";
            }
            if (url == null || url.trim().equals("")) {
                //异常
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                return;
            } else {
                //一切正常
                int networkType = NetworkUtils.getNetworkType(this);
                // A network type of zero or less counts as offline: the error layout shows and no
                // load is tried.
                if (networkType <= 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                    progressBar.setMax(100);
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                }
            }

        }
    }

    @Override
    public void onRefresh() {
        // Without a current video there is nothing to reload, so the spinner stops with the
        // last-refresh toast.
        if (currentVideo != null) {
            AppUtil.updateViewCount(this, "video", currentVideo.getId(), new AppUtil.ResultCallback() {//刷新达人评测
                @Override
                public void onComplete() {
                    if (!TextUtils.isEmpty(commentId) && commentId != null) {
                        // While commentId is set, a refresh pushes the current video again, e.g.
                        // one entry at index 0 becomes two entries with historyIndex 1.
                        historyIndex++;
                        historyList.add(currentVideo);
                    }
                    loadUrl(currentVideo.getDetail_url());
                }
            });
        } else if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            new MessageToast(StrategyWebViewActivity.this, "上次刷新时间：" + com.mivara.deyijia.util.DateUtils.currentMinuteString(), Toast.LENGTH_SHORT);
        }


    }

    @Override
    public void onShareData(String time) {

    }

    @Override
    public int getValue() {
        return 0;
    }

    @Override
    public void onShareClicked() {

    }

    @Override
    public void onPlayVideo(String videoUrl) {
        // Ignores further calls until onResume clears the flag.
        if (reloadGuard) return;
        reloadGuard = true;
        DeyiUtils.openFileWithViewer(this, videoUrl);
    }

    @Override
    public void onResize(String isPraise) {
        // The praise state is stored first, so it is returned by finish whether or not login
        // follows.
        praiseState = isPraise;
        // Opens the login screen with request code 32 when the user has neither a login nor a role
        // id, unless a LoginActivity is already on the activity stack.
        if (!App.userManager.isLoggedIn() && !App.userManager.hasRoleId())
            if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                Intent intent = new Intent(this, LoginActivity.class);//跳转到登录页
                intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
                startActivityForResult(intent, 32);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            }
    }

    /**
     * WebView 属性回调：支持运行修改 WebView 的属性
     */
    final class WebChromeCallback extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Prints the message and confirms at once, so no dialog appears; returning true marks
            // the alert as handled.
            System.out.println("WebViewActivity111," + message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            System.out.println("WebViewActivity111,:" + message);
            // Confirm dialogs keep the default WebChromeClient handling.
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * 页面进度回调
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);// 进度指示
            // Hidden at 100; loadUrl makes it visible again for the next page.
            if (newProgress == 100)
                progressBar.setVisibility(View.GONE);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 页面标题回调
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * 返回上一个Activity前回传携带值
     */
    @Override
    public void finish() {
        // Every close path, including back with no page history, returns the praise state with
        // result code 49 and plays the slide-out animation.
        Intent data = new Intent();
        data.putExtra("isPraise", praiseState);
        setResult(49, data);
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * 达人评测详情
     * 跳转页面用的数据
     */
    @Override
    public void onData(String data) {
        if (!TextUtils.isEmpty(data) && data != null) {
            //如果不等于null 则刷新进来内容
            loadVideoList(data);
        }
        commentId = data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login from request 32, the detail page is reloaded so the URL is
        // signed with the new user id.
        if (resultCode == RESULT_OK) {
            if (requestCode == 32) {
                //如果登录成功，刷新界面
                loadUrl(currentVideo.getDetail_url());

            }
        }
    }

    /**
     * 点击返回上一页面而不是退出浏览器
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // With commentId set and historyIndex above 0, the current entry is dropped and the
            // index steps back, e.g. [A, B] at index 1 becomes [A] at index 0 and currentVideo
            // becomes A.
            if (historyIndex > 0) {
                if (!TextUtils.isEmpty(commentId) && commentId != null) {
                    historyList.remove(historyIndex);
                    historyIndex--;
                }
                currentVideo = historyList.get(historyIndex);
            }
            webView.goBack();
        } else {
            // No page history left: default back handling closes the activity through finish.
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        // Until the first history entry is added, currentVideo is left as it is.
        if (!historyList.isEmpty()) {
            // Each click first re-reads currentVideo from historyIndex, so share and retry use the
            // tracked entry.
            currentVideo = historyList.get(historyIndex);
        }
        switch (v.getId()) {
            //点击左上角的返回键
            //这里要处理是否回到上一页，还是直接关闭当前页面
            case R.id.top_bar_left_button:
                //返回键逻辑如下：
                //1，首先判断webView是否还能往后退
                if (webView.canGoBack()) {
                    // Same trimming as onBackPressed, but currentVideo keeps the value read before
                    // the switch.
                    if (historyIndex > 0) {
                        if (!TextUtils.isEmpty(commentId) && commentId != null) {
                            historyList.remove(historyIndex);
                            historyIndex--;
                        }
                    }
                    webView.goBack();
                } else {
                    finish();
                }

                break;

            //点击分享按钮
            case R.id.top_bar_right_button:
                // Nothing to share until a video is known.
                if (null == currentVideo) {
                    return;
                }

                //实例化一个分享Action（分享行为）
                if (shareAction == null) {
                    shareAction = new ShareAction(this);
                }
                //实例化分享对话框
                if (shareDialog == null) {
                    shareDialog = new SharePopupWindow(this, shareAction, rootView);
                }
                //调用分享方法
                shareDialog.showShareWithLocalUrl(rootView, currentVideo.getDetail_url(), currentVideo.getCover(), null, null, null, currentVideo.getId(), null, currentVideo.getSubject(), 20);


                break;

            //重新加载
            case R.id.retry_button:
                errorLayout.setVisibility(View.GONE);
                // The loading layout is shown again; loadUrl hides it unless DeyiUtils.openUrl
                // handles the URL.
                loadingLayout.setVisibility(View.VISIBLE);
                if (currentVideo == null) {
                    // With no video yet, the video is fetched again by the intent id.
                    loadVideoList(videoId);
                } else {
                    loadUrl(currentVideo.getDetail_url());
                }
                break;
        }
    }

    /**
     * Activity onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and then set as the content view; initViews must run before
        // loadIntentData because loading uses those views.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_stategy_webview, null);
        setContentView(rootView);

        // 初始化视图
        initViews();
        // 获取加载数据
        loadIntentData();
    }

    /**
     * Activity onDestroy
     */
    @Override
    protected void onDestroy() {
        if (null != webView) {
            // The WebView is detached from its layout before it is destroyed, and the field is
            // nulled so this block runs once.
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Clears the static callback set in initViews.
        DyjWebView.setConfigCallback(null);
        super.onDestroy();
    }

    /**
     * Activity onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Lets the next onPlayVideo open a viewer again.
        reloadGuard = false;
    }
}
