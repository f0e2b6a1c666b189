/*
 * Lets the user crop an image given by its path and saves the crop as their avatar. Confirming
 * writes the crop to a timestamped file in the avatar cache folder and asks the media scanner to
 * index it, with ClipImageScanListener notified when the scan completes. saveAvatar uploads a file
 * through uploadCallback, and access$2600 exposes it to other classes in the package.
 * uploadAvatarUrl posts the current avatarUrl to the user edit endpoint. Work still pending on the
 * handler is dropped in onDestroy.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.CacheDirs;
import com.mivara.deyijia.util.FileUtils;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ClipImageLayout;
import com.mivara.deyijia.widget.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪用户头像图片
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * uploadAvatarUrl sends whatever this holds, so it must be set before that call.
     */
    String avatarUrl;
    private ImageView backButton;
    private TextView titleView, confirmButton;
    private ClipImageLayout clipLayout;
    LoadingDialog progressDialog;
    /**
     * Kept in a field after cropping, so the crop stays reachable beyond the click handler.
     */
    Bitmap clippedBitmap;

    @SuppressLint("HandlerLeak")
    final Handler handler = new ClipImageHandler(this);

    static void access$2600(ClipImageActivity activity, String path) {
        activity.saveAvatar(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_image_activity);

        initViews();
        loadSourceImage();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so none is delivered to a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        confirmButton = (TextView) findViewById(R.id.confirm);
        clipLayout = (ClipImageLayout) findViewById(R.id.clip_image);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleView, confirmButton});

        titleView.setText(R.string.clip_image);
        titleView.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void loadSourceImage() {
        String path = getIntent().getStringExtra("path");
        // The path comes from the "path" extra, and the image is decoded through ImageCompressor's
        // sampled decode before it is shown for cropping.
        Bitmap bitmap = ImageCompressor.decodeSampledBitmap(path);
        clipLayout.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                // 保存本地头像
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(this, R.style.Dialog);
                }
                progressDialog.show();
                progressDialog.setState("\u4fdd\u5b58\u672c\u5730\u5934\u50cf\u2026");

                clippedBitmap = clipLayout.getClippedBitmap();
                File avatarFile = null;
                try {
                    // The name is the current time in milliseconds followed by "avatar.png", so
                    // repeated saves do not overwrite one another.
                    avatarFile = new File(CacheDirs.getCacheFile("image/avatar/").getPath() + "/" + System.currentTimeMillis() + "avatar.png");
                    FileOutputStream stream = new FileOutputStream(avatarFile);
                    // Written as JPEG at quality 90.
                    clippedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any write failure the dialog is closed and the method returns, so no scan
                    // or upload starts.
                    progressDialog.dismiss();
                    return;
                }
                // Runs once the file is written; the scan callback continues the flow with the
                // file's path.
                scanAvatarFile(avatarFile);
                break;
            default:
                break;
        }
    }

    private void scanAvatarFile(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, new ClipImageScanListener(this));
    }

    private void saveAvatar(String path) {
        ImageCompressor.uploadImage(this, App.userManager.getUid(), App.userManager.getRoleId(), path, uploadCallback);
    }

    /**
     * Created when the activity is constructed, so it already exists before any upload is started.
     */
    private ImageCompressor.UploadCallback uploadCallback = new ClipImageUploadCallback(this);

    /**
     * 更新用户头像数据
     */
    final void uploadAvatarUrl() {
        // Only uid and avatar_url are sent. The response goes to ClipImageEditCallback.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("avatar_url", avatarUrl);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/roleuser/edit", params,
                new ClipImageEditCallback(this));
    }
}
