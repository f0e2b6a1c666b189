/*
 * Presents a rules page in a WebView inside a centered dialog that covers 80% of each screen
 * dimension and must be answered with ok or cancel. The constructor blocks back presses and
 * outside touches. The buttons only forward to the OnRuleActionListener and do not dismiss, so
 * closing is left to the code behind the listener. onCreate sizes the window, configures the
 * WebView, starts the page load and attaches a WebViewClient that logs page events.
 */
package com.mivara.deyijia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;

/**
 * 显示规则的webview
 */
public class RuleWebDialog extends Dialog implements View.OnClickListener {

    private RuleWebDialog.OnRuleActionListener listener;
    private Context context;
    private WebView webView;

    public RuleWebDialog(Context context) {
        super(context, R.style.Theme_Dialog_ShowFillWidth_Color);
        this.context = context;
        // Neither outside taps nor the back key can close the dialog; it stays until code calls
        // dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setListener(OnRuleActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Neither branch calls dismiss, and with no listener set the buttons have no effect.
        int id = v.getId();
        if (id == R.id.cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.ok) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_service);
        webView = (WebView) findViewById(R.id.webView);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        //===========布局===========
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A 1920 x 1080 px screen yields a dialog 1536 px tall by 864 px wide.
        params.height = (int) (App.screenHeight * 0.8);
        params.width = (int) (App.screenWidth * 0.8);
        getWindow().setAttributes(params);//===========布局===========

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.loadUrl("http://static.example/app/rule.html");
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("test", "onPageStarted" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("test", "onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("test", "onReceivedError");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding with it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("test", "shouldOverrideUrlLoading" + url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("test1", "shouldOverrideUrlLoading" + request);
                return super.shouldOverrideUrlLoading(view, request);

            }

        };
        webView.setWebViewClient(client);
    }

    public interface OnRuleActionListener {
        void onConfirm();

        void onCancel();
    }

}
