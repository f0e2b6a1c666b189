/*
 * Shows a web page given by the "photoShareUrl" extra and turns it into an image to save or share.
 * On a tap with no image yet, onClick captures the whole WebView into a timestamped PNG under
 * App.photoDir, adds it to the media store, has it scanned and posts a notification that opens it;
 * later taps reuse that file. The imageSaved flag gates the share dispatch: onClick clears it
 * before each share, and the share helpers and the save branch set it again. Shares go through the
 * Umeng ShareAction with CustomShareListener as the callback, while shareToComponent sends an
 * ACTION_SEND intent through a chooser. onCreate enables whole-document drawing before inflating
 * the layout so the capture can cover the full page.
 */
package com.mivara.deyijia.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.BitmapUtils2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.MediaFiles;
import com.mivara.deyijia.manager.FileIntentHelper;
import com.mivara.deyijia.share.CustomShareListener;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class PhotoShareActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private View loadingView;
    private Button closeButton;
    private String shareUrl;

    /**
     * Each icon has a matching label below, and onClick sends the icon and its label to the same
     * target.
     */
    private ImageView wxMomentsButton, wxFriendButton, qqFriendButton, qzoneButton, saveButton;

    private TextView wxMomentsLabel, wxFriendLabel, qqLabel, qzoneLabel, saveLabel;

    private CustomShareListener shareListener;
    private String imagePath;//缓存图片地址
    /**
     * Also gates the share dispatch in onClick: cleared before each share and set back by the
     * share helpers and the save branch.
     */
    private boolean imageSaved;//是否渲染成图片
    /**
     * False only while onClick runs; onCloseClick finishes the screen only when it is true.
     */
    private boolean clickable = true;

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        closeButton = (Button) findViewById(R.id.btn_close);

        loadingView = findViewById(R.id.progressbar_lyt);

        wxMomentsButton = (ImageView) findViewById(R.id.iv_wx_pyq);
        wxFriendButton = (ImageView) findViewById(R.id.iv_wx_hy);
        qqFriendButton = (ImageView) findViewById(R.id.iv_qq_hy);
        qzoneButton = (ImageView) findViewById(R.id.iv_qq_kj);
        saveButton = (ImageView) findViewById(R.id.iv_save);

        wxMomentsLabel = (TextView) findViewById(R.id.wx_circle);
        wxFriendLabel = (TextView) findViewById(R.id.wx_friend);
        qqLabel = (TextView) findViewById(R.id.qq);
        qzoneLabel = (TextView) findViewById(R.id.qzone);
        saveLabel = (TextView) findViewById(R.id.save);
        wxFriendLabel.setOnClickListener(this);
        wxMomentsButton.setOnClickListener(this);
        wxFriendButton.setOnClickListener(this);
        qqFriendButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        wxMomentsLabel.setOnClickListener(this);
        wxFriendLabel.setOnClickListener(this);
        qqLabel.setOnClickListener(this);
        qzoneLabel.setOnClickListener(this);
        saveLabel.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        // The URL is loaded at the end of this method, after the WebView clients are in place.
        shareUrl = getIntent().getStringExtra("photoShareUrl");

        // Shown until onPageFinished hides it.
        loadingView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);//支持放大缩小
        //将图片调整到适合webView的大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //h5中 是否支持js参与
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//加载缓存
        webSettings.setAppCacheEnabled(true);

        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Loads every navigated URL inside this WebView and returns true to mark it handled;
            // the request overload above keeps the default, which hands the URL string to this
            // method, so both paths end here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        // 允许加载混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up, lets a secure page load insecure sub-resources in compatibility
            // mode.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.loadUrl(shareUrl);
        // Replaces the listener set on closeButton above, so close taps go to onCloseClick and not
        // onClick.
        closeButton.setOnClickListener(view -> {
            onCloseClick(view);
        });


        TextView[] textViews = {qqLabel, qzoneLabel, saveLabel, wxMomentsLabel, wxFriendLabel};
        ViewUtils.setSecondaryTypeface(textViews);
    }

    private void onCloseClick(View view) {
        if (clickable) {
            finish();
        }
    }

    final class WebChromeClientImpl extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        /**
         * Every script alert is confirmed at once and true is returned, so no dialog appears and
         * the page script continues.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    /**
     * Sends the saved image as EXTRA_STREAM to the named component, wrapped in a chooser;
     * imagePath must already point to a saved file, and imageSaved is set again so the next tap
     * can dispatch without another capture.
     */
    private void shareToComponent(String pack, String activityName) {
        Uri iconUri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pack, activityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, iconUri);
        intent.setType("image/*");// 纯文本则text/plain
        startActivity(Intent.createChooser(intent, "分享图片"));
        imageSaved = true;
    }

    /**
     * Created on first share and reused for later ones.
     */
    private ShareAction shareAction;

    /**
     * Wraps the saved file as a PNG image with quality-style compression and shares it to the
     * given platform; imageSaved is set back to true so later taps reuse the image.
     */
    private void shareWithUmeng(SHARE_MEDIA media) {
        UMImage image = new UMImage(this, new File(imagePath));
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        image.compressFormat = Bitmap.CompressFormat.PNG;
        if (shareAction == null)
            shareAction = new ShareAction(this);
        shareAction.withMedia(image).setPlatform(media).setCallback(shareListener).share();
        imageSaved = true;
    }

    /**
     * The tap opens the image through a FileProvider URI with a read grant, so the viewer app can
     * read it; notification id 0 and request code 0 are the same on every call, so a later
     * notification and its intent replace the earlier ones.
     */
    private void showSaveNotification(Context context, String title, String imageFile) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(imageFile)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
        builder.setDefaults(2);
        builder.setPriority(0);
        Uri uri = FileIntentHelper.getFileProviderUri(this, new File(imageFile));
        Intent notifyIntent = new Intent();
        notifyIntent.setAction(Intent.ACTION_VIEW);
        notifyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        notifyIntent.setDataAndType(uri, "image/*");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * onPreExecute shows the loading view unless the screen is finishing, onPostExecute hides it,
     * and doInBackground returns null at once.
     */
    SaveImageTask saveTask;


    @Override
    public void onClick(View view) {
        // Runs only while no image exists: on the first tap, or after a failed capture reset
        // imagePath to empty.
        if (TextUtils.isEmpty(imagePath)) {
            clickable = false;
            String mPhotoPath = App.photoDir;
            File file = new File(mPhotoPath);
            if (!file.exists())
                file.mkdir();
            // App.photoDir is joined directly to the file name, e.g. photoDir + "<millis>.png", so
            // it must end with a path separator.
            imagePath = mPhotoPath + System.currentTimeMillis() + ".png";
            saveTask = new SaveImageTask();
            saveTask.execute();
            // The capture runs on the main thread; the bitmap is written to the file, and only
            // then inserted into the media store, and a failure at either step shows the failure
            // toast and clears imagePath so the next tap tries again.
            Bitmap bitmap = BitmapUtils2.captureWebView(webView);
            imageSaved = BitmapUtils2.saveBitmapToFile(bitmap, imagePath);
            if (imageSaved) {
                imageSaved = MediaFiles.insertImage(this, imagePath);
            }
            if (!imageSaved) {
                new MessageToast(this, "文章过长,图片生成失败", Toast.LENGTH_SHORT);
                imagePath = "";
            } else {
                MediaScannerConnection.scanFile(this, new String[]{new File(imagePath).getPath()}, null, null);
                showSaveNotification(this, "查看图片", imagePath);
                new MessageToast(this, "图片已经保存在相册", Toast.LENGTH_SHORT);

            }
        }
        // True here after a successful capture in this same tap or after an earlier share restored
        // it; it is cleared first and each branch sets it back.
        if (imageSaved) {
            imageSaved = false;
            switch (view.getId()) {
                case R.id.iv_qq_hy:// qq分享
                case R.id.qq:
                    shareWithUmeng(SHARE_MEDIA.QQ);
                    break;
                case R.id.iv_qq_kj:// qq空间
                case R.id.qzone:
                    shareWithUmeng(SHARE_MEDIA.QZONE);
                    break;
                // The image is already in the gallery from the capture, so saving only notifies
                // again; the flag is restored here because no share helper runs.
                case R.id.iv_save:
                case R.id.save:
                    if (!TextUtils.isEmpty(imagePath)) {
                        showSaveNotification(this, "查看图片", imagePath);
                        new MessageToast(this, "图片已经保存在相册", Toast.LENGTH_SHORT);
                    }
                    imageSaved = true;
                    break;
                case R.id.iv_wx_hy:
                case R.id.wx_friend:
                    shareWithUmeng(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.iv_wx_pyq:
                case R.id.wx_circle:
                    shareWithUmeng(SHARE_MEDIA.WEIXIN_CIRCLE);

                    break;
            }
        }
        // Reset on every path, so close works again once the tap is handled.
        clickable = true;
    }

    class SaveImageTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            return null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw must be called before any WebView is created, hence before
        // setContentView inflates the layout; it lets the capture draw parts of the page outside
        // the visible area.
        if (Build.VERSION.SDK_INT >= 21) {

            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_webview_share1);
        initViews();
        // Created after initViews; it is read only when a share starts, so nothing uses it before
        // this line.
        shareListener = new CustomShareListener(this);//创建监听器
    }
}
