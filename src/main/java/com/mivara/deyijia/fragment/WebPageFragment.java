/*
 * Shows a web page in a DyjWebView built in code and placed inside a swipe-to-refresh layout. The
 * home page loads on the first onResume, and pull-to-refresh and refreshPage load it again. Link
 * clicks inside the page go through loadUrl2, which either lets DeyiUtils take the URL or appends
 * signed parameters for the current user and loads the result. Load finish and failure are
 * reported to an optional parent BuyDetailFragment, whose loading view stays up during a
 * refreshPage reload until the page ends. The view tree survives view re-creation: onStop detaches
 * the web view, onCreateView puts it back, and onDestroy destroys it.
 */
package com.mivara.deyijia.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.frame.util.HttpUtilsEx;
import com.mivara.deyijia.share.AndroidWebBridge;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.DyjWebView;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.SwipeRefreshLayoutEx;

import java.util.ArrayList;

public class WebPageFragment extends BaseFragment implements View.OnClickListener,
        AndroidWebBridge.BridgeCallback, DyjWebView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private DyjWebView webView;
    private WebSettings webSettings;

    private ProgressBar progressBar;

    /**
     * Receives the web view's scroll position; set together with parentCallback or on its own.
     */
    private WebPageFragment.ScrollListener scrollListener;
    // 父Fragment的回调
    private BuyDetailFragment parentCallback;

    private String tagPosition;
    private String homeUrl;

    private LayoutInflater inflater;

    /**
     * Set on the first onResume, so later resumes keep the current page instead of reloading the
     * home page.
     */
    private boolean urlLoaded;
    /**
     * True while a refreshPage reload runs. It stops loadUrl2 from hiding the parent's loading
     * view, and is cleared when the page finishes or fails while a parent is set.
     */
    private boolean reloading;

    private com.mivara.deyijia.widget.SwipeRefreshLayoutEx swipeRefresh;

    private android.widget.LinearLayout webContainer;

    /**
     * web初始化
     */
    private void initWebView() {

        swipeRefresh = (com.mivara.deyijia.widget.SwipeRefreshLayoutEx) rootView
                .findViewById(R.id.swipeToLoadLayout);

        swipeRefresh.setColorSchemeResources(R.color.orange1, R.color.orange2,
                R.color.orange1, R.color.orange2);

        // Shifting left by one doubles the title bar height, so for a 48px bar the refresh spinner
        // comes to rest 96px down.
        int height = getResources().getDimensionPixelOffset(
                R.dimen.title_bar_height) << 1;
        swipeRefresh.setProgressViewEndTarget(true, height);

        webContainer = (LinearLayout) rootView
                .findViewById(R.id.webview_content);
        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_pb);
        progressBar.setMax(100);

        // Given a window manager from the application context; onDestroy clears it again.
        DyjWebView.setConfigCallback((WindowManager) getActivity()
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        webView = new DyjWebView(getActivity());
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(flp);
        webView.setOnScrollListener(this);

        // This second setLayoutParams replaces the MATCH_PARENT params, so the web view is
        // App.screenWidth wide and as tall as its container.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                App.screenWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);

        // When BaseApplication.runningCount is -1, cached content is used whenever present;
        // otherwise normal cache rules apply. setUserVisibleHint repeats this choice.
        if (BaseApplication.runningCount == -1) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUserAgentString(HttpUtilsEx.getUserAgent(webSettings));
        webView.setWebChromeClient(new ProgressChromeClient());

        // Network images are held back until onPageFinished, so the page text arrives first.
        webSettings.setBlockNetworkImage(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                webSettings.setBlockNetworkImage(false);
                // When automatic image loading is off, it is turned on for KitKat and newer, while
                // older versions keep it off.
                if (!webSettings.getLoadsImagesAutomatically()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webSettings.setLoadsImagesAutomatically(true);
                    } else {
                        webSettings.setLoadsImagesAutomatically(false);
                    }
                }
                super.onPageFinished(view, url);

                // The page is done, so the parent's loading view goes away and any reload in
                // progress ends.
                if (parentCallback != null) {
                    parentCallback.hideLoading();
                    reloading = false;
                }

                // A finish during pull-to-refresh stops the spinner and confirms with a toast.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    new MessageToast(getActivity(), "更新成功！", Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view,errorCode, description, failingUrl);

                // A failure also shows the parent's error view, and during pull-to-refresh the
                // toast gives the current minute as the last refresh time.
                if (parentCallback != null) {
                    parentCallback.hideLoading();
                    parentCallback.showErrorView();
                    reloading = false;
                }

                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                    new MessageToast(getActivity(), "上次刷新时间："
                            + DateUtils.currentMinuteString(),
                            Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler,
                    SslError error) {
                // reject pages whose certificate cannot be verified
                handler.cancel();
                // Unlike onReceivedError, only the loading view is cleared here and no error view
                // is shown.
                if (parentCallback != null) {
                    parentCallback.hideLoading();
                    reloading = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating by itself, so every in-page
                // link goes through loadUrl2 with filterTag true, while home-page loads pass
                // false. An exception is printed and that click is dropped.
                try {
                    loadUrl2(url, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        homeUrl = "https://www.app.example/worthbuy/indexv3";

        swipeRefresh
                .setOnChildScrollUpListener(new com.mivara.deyijia.widget.SwipeRefreshLayoutEx.OnChildScrollUpListener() {
                    @Override
                    public boolean canChildScrollUp() {
                        // Pull-to-refresh can start only when the page is scrolled to its top.
                        if (webView.isAtTop()) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                });

        swipeRefresh.setOnRefreshListener(this);

        // On Lollipop and newer, HTTPS pages may also load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Loads url unless DeyiUtils.openUrl handles it and returns true. A logged-out user signs with
     * uid 0. If signing throws or yields a blank string, the web view and progress bar are hidden
     * instead of loading.
     */
    private void loadUrl2(String url, boolean filterTag) {
        // stop here when DeyiUtils has handled the URL
        if (DeyiUtils.openUrl(getActivity(), url, false, filterTag)) {
            return;
        }
        // During refreshPage the parent's loading view is kept; otherwise it is hidden as soon as
        // a load starts.
        if (parentCallback != null && !reloading) {
            parentCallback.hideLoading();
        }
        String uid = "0";
        if (App.userManager.isLoggedIn()) {
            uid = App.userManager.getUid();
        }
        String urlString = "";
        try {
            urlString = AppUtil.appendSignedParamsToUrl(url,uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (urlString == null || urlString.trim().equals("")) {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            // The bar is shown again for every load, and ProgressChromeClient hides it when
            // progress reaches 100.
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(urlString);
        }
    }

    /**
     * tagPosition is read back from these arguments in onActivityCreated.
     */
    public static WebPageFragment newInstance(String tagPosition,
            ArrayList<String> datas) {
        WebPageFragment f = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("tagPosition", tagPosition);
        args.putSerializable("datas", datas);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // this called after onCreate
    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tagPosition = getArguments().getString("tagPosition");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        // Built once; later calls reuse the tree after detaching it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_up_new, null);
            initWebView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // onStop detaches the web view, so it is added back here when it is not already a child of
        // webContainer.
        if (webView != null) {
            boolean needAdd = true;
            for (int i = 0; i < webContainer.getChildCount(); i++) {
                if (webContainer.getChildAt(i).equals(webView)) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd) {
                webContainer.addView(webView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the parent's loading view and the reload state so they do not outlive this
        // fragment.
        if (parentCallback != null) {
            parentCallback.hideLoading();
        }

        reloading = false;

        if (webView != null) {
            // Detached before destroy, then nulled so onCreateView and onStop skip it.
            webContainer.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Clears the config callback that initWebView set.
        DyjWebView.setConfigCallback(null);
        super.onDestroy();
    }

    final class ProgressChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            // Alerts are confirmed at once, so pages never show an alert dialog or wait on one.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100, against the max of 100 set on the bar.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    public void reloadPage() {
        webView.reloadPage();
    }

    @Override
    public void onPlayVideo(String url) {
    }

    @Override
    public void onResize(String link) {
    }

    @Override
    public void onData(final String data) {
    }

    @Override
    public void onShareData(final String data) {
    }

    @Override
    public void onShareClicked() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getValue() {
        return 0;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always goes back to the home page, not to the page currently shown.
        loadUrl2(homeUrl, false);
    }

    @Override
    public void onStop() {
        super.onStop();

        // When the web view is a child of webContainer, it is removed and the method returns right
        // there. The refresh spinner is stopped only on the other path.
        if (webView != null) {
            boolean needRemove = false;
            View viewParent;
            for (int i = 0; i < webContainer.getChildCount(); i++) {
                viewParent =  webContainer.getChildAt(i);
                if (viewParent.equals(webView)) {
                    needRemove = true;
                    break;
                }
            }
            if (needRemove) {
                webContainer.removeView(webView);
                return;
            }
        }
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    public void refreshPage() {
        // Set before loadUrl2 so that its check keeps the loading view shown just below.
        reloading = true;

        // 重新加载时，网络显示信息
        if (parentCallback != null) {
            parentCallback.showLoading();
        }
        loadUrl2(homeUrl, false);
    }

    public void setParentCallback(BuyDetailFragment callback) {
        this.parentCallback = callback;
        // The parent also serves as the scroll listener.
        setScrollListener(callback);
    }

    // total scroll listener
    public void setScrollListener(WebPageFragment.ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ScrollListener {
        void onScrolled(int dx, int dy);
    }

    @Override
    public void onScrolled(WebView view, int x, int y, int oldx, int oldy) {
        if (scrollListener != null) {
            // Passes the absolute scroll position x and y, not the change from oldx and oldy.
            scrollListener.onScrolled(x, y);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 页面加载
        if (homeUrl != null) {
            // homeUrl is null until initWebView runs.
            if (urlLoaded) {
                return;
            }
            urlLoaded = true;
            loadUrl2(homeUrl, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // webSettings is null until the view is built, so a hint given before then changes
        // nothing.
        if (isVisibleToUser && webSettings != null) {
            if (BaseApplication.runningCount == -1) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }
    }
}
