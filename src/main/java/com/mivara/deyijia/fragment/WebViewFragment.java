/*
 * Hosts a WebView that loads signed app URLs, shows progress and a no-data view, and turns certain
 * URLs into native actions. initWebView creates the WebView in code and installs two clients: the
 * page client routes every navigation through loadUrl or a back/share action, and starts a native
 * screen when a starting page URL maps to an Intent. share builds the share-page URL from the host
 * activity, loads it and keeps it in shareUrl for showShareDialog. The host activity is set
 * through newInstance or taken from getActivity in onCreateView, and onDestroy tears the WebView
 * down and clears the static config callback.
 */
package com.mivara.deyijia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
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

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountBookActivity;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.frame.util.HttpUtilsEx;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.NetworkUtils;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.widget.DyjWebView;
import com.umeng.socialize.ShareAction;

public class WebViewFragment extends BaseFragment {
    private View rootView;
    private LayoutInflater layoutInflater;
    private DyjWebView webView;
    private ProgressBar progressBar;
    private AccountBookActivity activity;
    private LinearLayout webContentLayout;
    private View noDataView;
    private ShareAction shareAction;
    private SharePopupWindow shareDialog;
    private String shareUrl;

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Resolves the Intent's target class by name and checks the activity stack; an Intent without
     * a component or with an unknown class counts as not open.
     */
    private boolean isActivityOpen(Intent intent) {
        if (intent.getComponent() == null) {
            return false;
        }
        try {
            return ActivityStack.getInstance().containsActivity(Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Called once per cached root view; the WebView is added to the content layout in code so
     * onDestroy can remove and destroy it explicitly.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        webContentLayout = (LinearLayout) rootView.findViewById(R.id.webview_content);
        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_pb);
        progressBar.setMax(100);
        noDataView = rootView.findViewById(R.id.no_data);

        WindowManager wm = (WindowManager) getActivity().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // Installs a static callback on the WebView class with the application's window manager;
        // onDestroy resets it to null.
        DyjWebView.setConfigCallback(wm);

        webView = new DyjWebView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webContentLayout.addView(webView, params);
        hideProgress();

        WebSettings setting = webView.getSettings();
        setting.setSupportZoom(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        setting.setAppCacheEnabled(true);// 开启 Application Caches 功能
        String userAgent = HttpUtilsEx.getUserAgent(setting);
        setting.setUserAgentString(userAgent);

        webView.setWebChromeClient(new ProgressChromeClient());

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start is checked against the app's form routes; a matching Intent
                // opens the native screen unless that screen is already on the stack.
                Intent intent = AppUtil.buildFormIntent(getActivity(), url);
                if(intent != null && !isActivityOpen(intent)){
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgress();
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so such pages never finish and rely on
                // onReceivedError or progress to clear the bar.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Two URL patterns become native actions (reset the activity's page, open the
                    // share dialog); every other URL goes through loadUrl, and returning true
                    // keeps the WebView from navigating by itself.
                    if(url.contains("/books/share/back")){
                        activity.resetPage();
                    }else if(url.contains("/books/share/shareplatform")){
                        showShareDialog();
                    }else {
                        loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * App-scheme URLs are handed to native handling; other URLs get signed parameters with the
     * user's uid, or "0" when logged out, before loading.
     */
    private void loadUrl(String url) {
        if (AppUtil.isAppScheme(url)) {
            AppUtil.handleAppScheme(getActivity(), url);

        } else {
            String uid = App.userManager.isLoggedIn()
                    ? App.userManager.getUid() : "0";
            String newUrl = null;
            try {
                newUrl = AppUtil.appendSignedParamsToUrl(url, uid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed or blank signing result shows the no-data view instead of a page.
            if (newUrl == null || newUrl.trim().equals("")) {
                noDataView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                return;
            }

            // A signed URL that is not a web URL is dropped without changing any view.
            if (!ImageSaver.isWebUrl(newUrl)) {
                return;
            }

            // A positive network type means a connection is available; otherwise the no-data view
            // replaces the WebView.
            if (NetworkUtils.getNetworkType(getActivity()) > 0) {
                noDataView.setVisibility(View.GONE);
                progressBar.setMax(100);
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(newUrl);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public static WebViewFragment newInstance(AccountBookActivity activity){
        WebViewFragment fragment = new WebViewFragment();
        fragment.activity = activity;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the hosting activity when the fragment was not built through newInstance,
        // so later calls to activity work after recreation.
        if (activity == null && getActivity() instanceof AccountBookActivity) {
            activity = (AccountBookActivity) getActivity();
        }
        if (rootView == null){
            this.layoutInflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_webview, null);
            initWebView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * shareUrl is stored here and later passed to the share dialog, so showShareDialog needs share
     * to have run first to carry a URL.
     */
    public void share() {
        String bookId = activity.getFragmentText();
        shareUrl = "http://app.homeledger.example/books/share/" + bookId + ".html";
        loadUrl(shareUrl);
    }

    final class ProgressChromeClient extends WebChromeClient {

        /**
         * Alerts are logged and confirmed at once without showing a dialog, so page scripts
         * continue immediately.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            System.out.println("WebViewActivity111," + message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            System.out.println("WebViewActivity111,:" + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar is hidden at 100 percent; onPageFinished and onReceivedError also hide it.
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

    @Override
    public void onDestroy() {
        // The WebView is detached from its layout and stripped of child views before destroy, then
        // the reference is cleared so the guard skips it on a second call.
        if(webView != null){
            webContentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        DyjWebView.setConfigCallback(null);

        super.onDestroy();
    }

    /**
     * The share action and popup are created on first use and reused afterwards; the title and
     * summary come from the host activity at each call.
     */
    public void showShareDialog() {
        if(shareAction == null){
            shareAction = new ShareAction(getActivity());
        }
        if (shareDialog == null) {
            shareDialog = new SharePopupWindow(getActivity(), shareAction, rootView);
        }
        shareDialog.showShareWithLocalUrl(rootView,
                shareUrl,null, null, null,
                null, activity.getFragmentText(), null,
                activity.getFragmentSummary(), 17);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes toggle the activity's top title: hidden while this page is shown,
        // shown again when it is left; nothing happens before the activity is known.
        if(activity != null){
            if(isVisibleToUser){
                activity.hideTitleTop();
            }else{
                activity.showTitleTop();
            }
        }
    }
}
