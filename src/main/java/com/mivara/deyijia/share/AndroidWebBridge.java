/*
 * Lets page script call into the app: the constructor registers this object on the WebView under
 * the name "androidWeb", and each @JavascriptInterface method forwards its arguments to the
 * BridgeCallback. Both androidJsCallBack and onGetData go to onData, and the two toShareByClient
 * overloads go to onShareData or onShareClicked. With a null callback every call does nothing, and
 * getValueFromApp returns 0.
 */
package com.mivara.deyijia.share;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Android和html通信
 * html通过addJavascriptInterface注册的"androidWeb"对象来和Android进行通信.
 */

public class AndroidWebBridge {

    private final String interfaceName = "androidWeb";

    private Context context;
    private BridgeCallback callback;

    public AndroidWebBridge(Context context, WebView webView, BridgeCallback callback) {
        this.context = context;
        this.callback = callback;
        // Registration happens in the constructor, so context and callback are already set when
        // page script first calls in.
        webView.addJavascriptInterface(this, interfaceName);
    }

    @JavascriptInterface
    public void androidJsCallBack(String data) {
        if (callback != null) {
            callback.onData(data);
        }
    }

    @JavascriptInterface
    public int getValueFromApp() {
        if (callback != null) {
            return callback.getValue();
        }
        return 0;
    }

    @JavascriptInterface
    public void onGetData(String data) {
        if (callback != null) {
            callback.onData(data);
        }
    }

    @JavascriptInterface
    public void playVideo(String id) {
        if (callback != null) {
            callback.onPlayVideo(id);
        }
    }

    @JavascriptInterface
    public void resize(String height) {
        if (callback != null) {
            callback.onResize(height);
        }
    }

    /**
     * The overload the page calls depends on whether it passes an argument: with a JSON string it
     * goes to onShareData.
     */
    @JavascriptInterface
    public void toShareByClient(String data) {
        if (callback != null) {
            callback.onShareData(data);
        }
    }

    /**
     * Called with no argument, this overload only reports that sharing was requested and carries
     * no payload.
     */
    @JavascriptInterface
    public void toShareByClient() {
        if (callback != null) {
            callback.onShareClicked();
        }
    }

    public interface BridgeCallback {
        void onData(String data);

        void onResize(String height);

        int getValue();

        void onPlayVideo(String id);

        void onShareData(String json);


        void onShareClicked();
    }
}
