/*
 * Shows a web page in a DyjWebView built in code, under a title bar with a progress bar and either
 * a share button or an overflow menu. Intent extras supply the URL, title, user id and flags;
 * initViews reads them on create, reloadFromIntent on a new intent, and both pass the URL to
 * loadPage. loadPage may hand the URL to DeyiUtils.openUrl, signs it, and loads it only when a
 * network is present. Web view callbacks update the title, progress and back/forward icons.
 * AndroidWebBridge callbacks feed share data, share requests and image downloads back here, and
 * every share path ends in openShareActivity.
 */
package com.mivara.deyijia.activity;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.frame.util.HttpUtilsEx;
import com.mivara.deyijia.share.AndroidWebBridge;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.CacheDirs;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.MediaFiles;
import com.mivara.deyijia.util.NetworkUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DyjWebView;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.MorePopupWindow;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.socialize.ShareAction;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 浏览器界面
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, MorePopupWindow.OnItemSelectListener ,AndroidWebBridge.BridgeCallback{
    public static final String URL_KEY = "url"; // 浏览地址
    public static final String TITLE_KEY = "title"; // 标题
    public static final String UID_KEY = "uid";
    public static final String TOKEN_KEY = "token";
    public static final String IMRI_KEY = "imri";
    public static final String KIND_KEY = "kind";
    /**
     * When true, the toolbar shows a share button instead of the overflow menu, the menu list
     * stays empty, and the system back key walks web history before leaving.
     */
    public static final String IS_ONLY_SHARE_KEY = "is_only_share";
    /**
     * Read again on every checked loadPage call and passed to DeyiUtils.openUrl.
     */
    public static final String JUMP_AND_FINISH_KEY = "jump_and_finish"; // 跳转之后销毁
    /**
     * Passed to HttpUtilsEx.getUserAgent, so the user agent can differ when the page is opened
     * from the chat list.
     */
    public static final String IS_FROM_CHAT_LIST_KEY = "is_from_chat_list";

    /**
     * Set when the intent gives a title or kind "login"; cleared when a link is followed, so later
     * page titles can replace it.
     */
    private boolean hasFixedTitle; // 是否有固定的标题

    private View contentView;
    private LinearLayout contentLayout;
    private ImageButton backButton;
    private TextView titleView;
    private TextView contentTextView;
    private ImageButton menuButton;

    private MorePopupWindow menuPopup;
    /**
     * Menu labels matched by position in onItemSelected: index 0 refreshes, 1 opens a browser, 2
     * copies the link, and any other label shares.
     */
    private ArrayList<String> menuItems = new ArrayList<String>();

    private DyjWebView webView;
    private ProgressBar progressBar;
    private View noDataView;

    private ShareAction shareAction;
    private SharePopupWindow sharePopup;
    /**
     * Title handed to the share screen; it comes from the intent title or, while the title is not
     * fixed, from each received page title.
     */
    private String pageTitle;
    /**
     * Unsigned URL of the last page that passed loadPage's checks; share requests may overwrite
     * it, and share does nothing while it is empty.
     */
    private String currentUrl;
    private String uid;
    private String token;
    private String imri;
    private String url; // 浏览地址
    private boolean onlyShare;
    private ImageButton shareIconButton;

    /**
     * Parsed from the bridge's onData JSON; its image and URL, when they look like web URLs,
     * override the share icon and link.
     */
    private DefData shareData;
    private AndroidWebBridge shareManager;
    /**
     * Keeps the external browser from being started twice before the activity pauses; onPause
     * resets it.
     */
    private boolean browserOpened = false;

    private ImageView backImageView;
    private ImageView forwardButton;
    private ImageView miscImageView;

    /**
     * Sets the back and forward icons to highlighted or disabled drawables from the web view's
     * history and hides the progress bar; runs at setup and after each page finish or error.
     */
    private void updateNavButtons() {
        progressBar.setVisibility(View.GONE);
        if (backImageView == null || webView == null || forwardButton == null || progressBar == null) {
            return;
        }
        if (webView.canGoBack()) {
            backImageView.setImageResource(R.drawable.btn_back_red_highlight);
        } else {
            backImageView.setImageResource(R.drawable.btn_back_gray_disabled);
        }
        if (webView.canGoForward()) {
            forwardButton.setImageResource(R.drawable.btn_next_red_highlight);
        } else {
            forwardButton.setImageResource(R.drawable.btn_next_gray_disabled);
        }
    }

    /**
     * Makes sure the photo directory exists, then downloads the image to a file named by the
     * current time in milliseconds plus ".png".
     */
    private void saveImage(String url, String fileName) {
        File file = new File(App.photoDir);
        if (!file.exists()) {
            file.mkdir();
        }
        String path = App.photoDir + System.currentTimeMillis() + ".png";
        downloadFile(url, path);
    }

    /**
     * Builds the screen from the intent: it picks the share button or the menu, sets the title,
     * creates and configures the web view and its clients, then loads the URL. It must run before
     * anything else touches these fields.
     */
    private void initViews() {
        url = getIntent().getStringExtra(URL_KEY);
        // A missing extra becomes empty, so the contains checks below cannot throw.
        if (url == null) {
            url = "";
        }

        contentLayout = (LinearLayout) findViewById(R.id.webview_content);

        backButton = (ImageButton) findViewById(R.id.back);
        onlyShare = getIntent().getBooleanExtra(IS_ONLY_SHARE_KEY, false);
        if (onlyShare) {
            shareIconButton = (ImageButton) findViewById(R.id.edit);
            // The coupon list page gets no share button; every other URL shows one wired to
            // onClick.
            if (url.contains("https://jia.mivara.com/coupon/list2?uid=")) {
                shareIconButton.setVisibility(View.GONE);
            } else {
                shareIconButton.setVisibility(View.VISIBLE);
                shareIconButton.setImageResource(R.drawable.ic_share);
                shareIconButton.setOnClickListener(this);
            }
        } else {
            menuButton = (ImageButton) findViewById(R.id.more_ib);
            if (url.contains("https://jia.mivara.com/coupon/list2?uid=")) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(this);
            }
        }

        titleView = (TextView) findViewById(R.id.title);
        titleView.setVisibility(View.VISIBLE);

        contentTextView = (TextView) findViewById(R.id.web_content_tv);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, contentTextView});

        // Kind "login" fixes the title so page titles won't replace it; "modify" sets a title that
        // a later page title can still overwrite.
        String kind = getIntent().getStringExtra(KIND_KEY);
        if (kind != null) {
            if (kind.equals("login")) {
                titleView.setText(R.string.login_str);
                hasFixedTitle = true;
            } else if (kind.equals("modify")) {
                titleView.setText(R.string.password_modify);
            }
        }

        // A non-empty title extra wins over kind, fixes the title and becomes the share title;
        // otherwise a placeholder label stays until a page title arrives.
        String title = getIntent().getStringExtra(TITLE_KEY);
        if (!TextUtils.isEmpty(title)) {
            hasFixedTitle = true;
            titleView.setText(title);
            pageTitle = title;
        } else {
            titleView.setText("链接");
        }

        progressBar = (ProgressBar) findViewById(R.id.webview_pb);
        progressBar.setMax(100);
        noDataView = findViewById(R.id.no_data);

        // The config callback gets the window manager before the web view exists; onDestroy clears
        // it again.
        DyjWebView.setConfigCallback(
                (WindowManager) getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE));
        // The web view is added to the content layout here and is removed and destroyed in
        // onDestroy.
        webView = new DyjWebView(this);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webView, params);

        updateNavButtons();


        backButton.setVisibility(View.VISIBLE);

        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        // Use cached copies of pages when present and go to the network only on a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAppCacheEnabled(true);

        boolean isFromChatList = getIntent().getBooleanExtra(IS_FROM_CHAT_LIST_KEY, false);
        settings.setUserAgentString(HttpUtilsEx.getUserAgent(settings, isFromChatList));
        // Network images stay blocked until onPageFinished lifts the block, so text can render
        // before images load.
        settings.setBlockNetworkImage(true);
        webView.setWebChromeClient(new WebViewChromeClient());

        // The bridge is bound to this web view, and this activity receives its BridgeCallback
        // calls.
        shareManager = new AndroidWebBridge(getApplicationContext(), webView, this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When the page is done, unblock images and switch automatic image loading on.
                settings.setBlockNetworkImage(false);
                if (settings.getLoadsImagesAutomatically() == false) {
                    settings.setLoadsImagesAutomatically(true);
                }
                super.onPageFinished(view, url);
                // Runs the page's deyihome_communicate() script through loadPage without checks,
                // so it goes straight to loadUrl when a network is present.
                loadPage("javascript:deyihome_communicate()", false);
                updateNavButtons();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                updateNavButtons();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(" url = [" + url + "]");
                try {
                    if (url.startsWith("tel:")) {
                        callPhone(url);
                    } else if (url.contains("deyijiaapp://activityLogin")) {
                        Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        loadPage(url, true);
                        hasFixedTitle = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // From Lollipop on, the web view uses compatibility handling for HTTP content inside HTTPS
        // pages.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        uid = getIntent().getStringExtra(UID_KEY);
        token = getIntent().getStringExtra(TOKEN_KEY);
        imri = getIntent().getStringExtra(IMRI_KEY);

        if (ImageSaver.isWebUrl(url)) {
            if (!url.startsWith("http")) {
                StringBuffer sb = new StringBuffer(url);
                sb.insert(0, "https://"); // 强制改成https
                url = sb.toString();
            }
        }
        loadPage(url, true);
        backButton.setOnClickListener(this);
    }

    /**
     * With shouldCheckUrl set, the URL is first offered to DeyiUtils.openUrl, and a true result
     * ends here. Otherwise signed params with uid and union id are appended. A null or blank
     * result shows the no-data view, a result that is not a web URL is shown as plain text, and
     * only then is currentUrl set to the unsigned URL. Without the check, the URL goes straight to
     * the network step.
     */
    private void loadPage(String url, boolean shouldCheckUrl) {
        if (shouldCheckUrl) {
            boolean jumpAndFinish = getIntent().getBooleanExtra(JUMP_AND_FINISH_KEY, false);
            if (DeyiUtils.openUrl(this, url, jumpAndFinish, false)) {
                return;
            }
            String signedUrl = null;
            try {
                // A union id of "0" is sent as empty rather than as "0".
                if ("0".equals(App.userManager.getUnionId())) {
                    signedUrl = AppUtil.appendSignedParamsWithUnionId(url, uid, "");
                } else {
                    signedUrl = AppUtil.appendSignedParamsWithUnionId(url, uid, App.userManager.getUnionId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A blank result, including one left null by an exception above, hides the web view
            // behind the no-data view.
            if (signedUrl == null || signedUrl.trim().equals("")) {
                noDataView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                return;
            }
            currentUrl = url;
            if (!ImageSaver.isWebUrl(signedUrl)) {
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(signedUrl);
                return;
            }
            url = signedUrl;
        }
        // A network type above 0 counts as connected; otherwise the no-data view replaces the web
        // view and nothing loads.
        if (NetworkUtils.getNetworkType(this) > 0) {
            noDataView.setVisibility(View.GONE);
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats initViews' intent handling on the existing views, then loads the new URL. It reuses
     * the button found at create time, so the new intent's only-share flag must match the one the
     * activity was created with, or the other button field is still null.
     */
    private void reloadFromIntent() {
        url = getIntent().getStringExtra(URL_KEY);
        if (url == null) {
            url = "";
        }

        onlyShare = getIntent().getBooleanExtra(IS_ONLY_SHARE_KEY, false);
        if (onlyShare) {
            if (url.contains("https://jia.mivara.com/coupon/list2?uid=")) {
                shareIconButton.setVisibility(View.GONE);
            } else {
                shareIconButton.setVisibility(View.VISIBLE);
                shareIconButton.setImageResource(R.drawable.ic_share);
                shareIconButton.setOnClickListener(this);
            }
        } else {
            if (url.contains("https://jia.mivara.com/coupon/list2?uid=")) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setOnClickListener(this);
            }
        }

        String kind = getIntent().getStringExtra(KIND_KEY);
        // Here an empty kind is skipped as well as a null one.
        if (!TextUtils.isEmpty(kind)) {
            if (kind.equals("login")) {
                titleView.setText(R.string.login_str);
                hasFixedTitle = true;
            } else if (kind.equals("modify")) {
                titleView.setText(R.string.password_modify);
            }
        }

        String title = getIntent().getStringExtra(TITLE_KEY);
        if (!TextUtils.isEmpty(title)) {
            hasFixedTitle = true;
            titleView.setText(title);
            pageTitle = title;
        } else {
            titleView.setText("链接");
        }

        updateNavButtons();

        uid = getIntent().getStringExtra(UID_KEY);
        token = getIntent().getStringExtra(TOKEN_KEY);
        imri = getIntent().getStringExtra(IMRI_KEY);
        loadPage(url, true);
    }

    private void share() {
        openShareActivity(null);
    }

    /**
     * A non-empty shareUrl replaces currentUrl, and with no URL at all nothing opens. Share data
     * from the bridge then supplies the icon and, if it holds a web URL, replaces currentUrl
     * again, so it wins over both.
     */
    private void openShareActivity(String shareUrl) {
        if (!TextUtils.isEmpty(shareUrl)) {
            currentUrl = shareUrl;
        }
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        Intent intent = new Intent(this, WebViewShareActivity.class);
        intent.putExtra(WebViewShareActivity.TITLE_KEY, pageTitle);
        if (shareData != null) {
            String iconUrl = shareData.getImg();
            if (ImageSaver.isWebUrl(iconUrl)) {
                intent.putExtra(WebViewShareActivity.ICON_KEY, iconUrl);
            }
            String shareDataUrl = shareData.getUrl();
            if (ImageSaver.isWebUrl(shareDataUrl)) {
                currentUrl = shareDataUrl;
            }
        }
        intent.putExtra(WebViewShareActivity.URL_KEY, currentUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.no_ani, R.anim.no_ani); // 去除加载页面动画
    }

    @Override
    public void onShareClicked() {
        share();
    }

    @Override
    public void onItemSelected(String item) {
        // Actions depend on the label order set in onCreate. Opening a browser views a web URL
        // directly and otherwise runs a web search for the text, at most once until the next
        // pause.
        if (item.equals(menuItems.get(0))) {
            webView.reload();
        } else if (item.equals(menuItems.get(1))) {
            if (browserOpened) return;
            browserOpened = true;
            Intent intent = new Intent();
            if (ImageSaver.isWebUrl(url)) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
            } else {
                intent.setAction(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, url);
            }
            startActivity(intent);
        } else if (item.equals(menuItems.get(2))) {
            ClipboardManager clipboardManager =
                    (ClipboardManager) this
                            .getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the intent URL, not the page currently shown.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("url", url));
            new MessageToast(this, "复制到了剪贴板", Toast.LENGTH_SHORT);
        } else {
            share();
        }
    }

    @Override
    public void onPlayVideo(String url) {
        finish();
    }

    @Override
    public void onResize(String url) {
        saveImage(url, CacheDirs.getCacheFile("download").getPath());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onData(String data) {
        Type type = new com.google.gson.reflect.TypeToken<DefData>() {
        }.getType();
        try {
            shareData = DataUtil.fromJson(data, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareData(String data) {
        openShareActivity(data);
    }

    @Override
    public void onBackPressed() {
        if (onlyShare && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                share();
                break;

            case R.id.more_ib:
                if (menuPopup == null) {
                    menuPopup = new MorePopupWindow(this, menuButton, menuItems,
                            this, this);
                }
                menuPopup.showBelow(menuButton);
                break;

            case R.id.back: {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentView = LayoutInflater.from(this).inflate(
                R.layout.webview_activity, null);
        setContentView(contentView);

        initViews();

        if (!onlyShare) {
            menuItems.add("刷新");
            menuItems.add("浏览器查看");
            menuItems.add("复制链接");
            menuItems.add("分享");
        }

        FileDownloader.setup(this);
    }


    @Override
    protected void onDestroy() {
        if (webView != null) {
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        DyjWebView.setConfigCallback(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before reloadFromIntent, which reads every value from getIntent().
        setIntent(intent);
        reloadFromIntent();

        if (!onlyShare) {
            menuItems.add("浏览器查看");
            menuItems.add("复制链接");
            menuItems.add("分享");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Dismiss an open menu popup when leaving the screen.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }

        // 允许再次用浏览器打开
        browserOpened = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 已登录时调用优惠券页面的 name() 方法
        if (webView != null && !TextUtils.isEmpty(url) && url.contains("coupon/list2") && !TextUtils.isEmpty(App.userManager.getUid()) && !"0".equals(App.userManager.getUid())) {
            webView.loadUrl("javascript:name()");
            webView.requestFocus();
        }
    }


    @Override
    public void onDismiss() {

    }

    /**
     * Confirms JS alerts without showing them, leaves confirms to the default handling, drives the
     * progress bar and copies page titles into the toolbar.
     */
    final class WebViewChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            System.out.println("WebViewActivity111," + message);
            // Confirming the result and returning true suppresses the dialog and lets the page's
            // script continue.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            System.out.println("WebViewActivity111," + (":" + message));
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            // At 100 the bar hides; loadPage shows it again on the next load.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, progress);

        }

        //获取webview中的标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Page titles replace the toolbar text and the share title only while no title is
            // fixed. A repeat limit of -1 asks for an endless marquee, and the view is made
            // focusable and selected because a TextView marquee runs only while selected.
            if (!hasFixedTitle) {
                pageTitle = title;
                titleView.setText(title);
                titleView.setMarqueeRepeatLimit(-1);
                titleView.setHorizontallyScrolling(true);
                titleView.setFocusableInTouchMode(true);
                titleView.setSelected(true);
            }
        }
    }

    @Override
    public int getValue() {
        return 0;
    }

    /**
     * Downloads target to dest with FileDownloader and forces a fresh download even if the file
     * exists. On completion the file goes to MediaFiles.insertImage, whose result picks the
     * success or failure toast. A download error also reports failure, and the other callbacks do
     * nothing.
     */
    public void downloadFile(String target, final String dest) {
        FileDownloader
                .getImpl()
                .create(target)
                .setPath(dest).setForceReDownload(true).setListener(new FileDownloadListener() {
            @Override
            protected void warn(BaseDownloadTask task) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }


            @Override
            protected void completed(BaseDownloadTask task) {
                if (MediaFiles.insertImage(WebViewActivity.this, dest)) {
                    new MessageToast(WebViewActivity.this, "下载成功", Toast.LENGTH_LONG);
                } else {
                    new MessageToast(WebViewActivity.this, "下载失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                new MessageToast(WebViewActivity.this, "下载失败", Toast.LENGTH_LONG);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }
        }).start();
    }
}
