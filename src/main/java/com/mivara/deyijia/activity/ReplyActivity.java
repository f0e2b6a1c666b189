/*
 * Lets the user write a reply, optionally with one picked image, to a given comment and user.
 * createIntent packs the target ids into extras, and onCreate reads them back before initViews
 * sets the hint. Tapping submit shows a shared loading dialog. With an image, it uploads through
 * ImageCompressor, whose callback stores the returned URL and then calls submitComment; without
 * one, it calls submitComment directly with an empty URL. The image flag and path are set by
 * onActivityResult after a gallery pick that needs storage permission, and the delete button
 * clears the flag.
 */
package com.mivara.deyijia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.MessageToast;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

public class ReplyActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request code that onActivityResult matches to recognise the gallery pick started from
     * onClick.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private RelativeLayout imageLayout;
    private ImageView imageView;
    private EditText replyEdit;// 评论内容
    /**
     * Decides on submit whether to upload first. A pick sets it and the delete button clears it,
     * while imagePath itself is left as it is.
     */
    private boolean hasImage;// 是否选择图片
    private LoadingDialog loadingDialog;
    private String imagePath;// 图片文件路径
    /* 回复的用户和评论信息 */
    private String locId;
    private String replyId;// 评论 id
    private String replyName;
    private String replyUid;// 用户 id
    private String replyRoleid;// 用户 roleId


    /**
     * URL returned by the image upload. Only uploadListener.onResponse writes it, and onSuccess
     * passes whatever it holds to submitComment.
     */
    private String imageUrl;


    /**
     * The extra keys here must match the ones onCreate reads. A null or empty replyName gives the
     * generic hint instead of naming the user being answered.
     */
    public static Intent createIntent(Context context, String locId, String replyId, String replyName, String replyUid, String replyRoleid) {
        final Intent intent = new Intent(context, ReplyActivity.class);
        intent.putExtra("locId", locId);
        intent.putExtra("replyId", replyId);
        intent.putExtra("replyName", replyName);
        intent.putExtra("replyUid", replyUid);
        intent.putExtra("replyRoleid", replyRoleid);
        return intent;
    }

    /**
     * 初始化
     */
    private void initViews() {
        // 删除已选图片
        findViewById(R.id.detele).setOnClickListener(this);
        // 选择图片
        findViewById(R.id.img_audio).setOnClickListener(this);
        // 提交按钮
        findViewById(R.id.submit).setOnClickListener(this);

        replyEdit = findViewById(R.id.edit_text);
        imageLayout = findViewById(R.id.rl_img);//图片布局
        imageView = findViewById(R.id.img);//图片

        if (TextUtils.isEmpty(replyName)) {
            replyEdit.setHint(getString(R.string.reply_hint));
        } else {
            replyEdit.setHint("回复 " + replyName);
        }


    }

    /**
     * 提交评论
     */
    private void submitComment(String uploadImageUrl) {
        // This only relabels the dialog that onClick created and showed, so this method depends on
        // onClick having run first.
        loadingDialog.setState("正在上传…");
        RequestParams params = new RequestParams();
        params.addBodyParameter("uniform", "case");
        params.addBodyParameter("loc", locId);
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());
        params.addBodyParameter("id", replyId);
        // For a text-only reply, onClick passes an empty string here.
        params.addBodyParameter("img_url", uploadImageUrl);


        params.addBodyParameter("reply_to_uid", replyUid);
        params.addBodyParameter("reply_to_roleid", replyRoleid);
        params.addBodyParameter("content", replyEdit.getText().toString());

        final String url = "https://app.example/apiv1/new-search/createComment";
        BaseApplication.httpUtils.send(ReplyActivity.this, HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public Object parseResponse(ResponseInfo<String> response) {
                        // Reduces the body to one string: the code itself when it equals 200,
                        // otherwise the server's msg, or null when the body is not JSON. For
                        // example, a body with code 500 and msg "busy" yields "busy", which
                        // onResult then shows as a toast.
                        String respnseStr = response.result;
                        Gson parser = new Gson();

                        String resultCode;
                        try {
                            JSONObject jsonObject = new JSONObject(respnseStr);
                            String code = JsonUtils.getStringOrEmpty(jsonObject, "code");
                            if ("200".equals(code)) {
                                resultCode = code;
                            } else {
                                resultCode = JsonUtils.getStringOrEmpty(jsonObject, "msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resultCode = null;
                        }
                        return resultCode;
                    }

                    @Override
                    public void onResult(Object result) {
                        loadingDialog.dismiss();
                        // A null result, from an unparsable body, only closes the dialog and
                        // leaves the form open with no message.
                        if (null != result) {
                            String str = (String) result;
                            if ("200".equals(str)) {
                                new MessageToast(ReplyActivity.this, "评论成功",
                                        Toast.LENGTH_SHORT);
                                // The screen closes only on success, so after an error message the
                                // typed text and image stay in place for another try.
                                finish();
                            } else {
                                new MessageToast(ReplyActivity.this, str,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException response, String caughtExceptionInfo) {
                        loadingDialog.dismiss();
                        new MessageToast(ReplyActivity.this, getResources().getString(R.string.failed_service_connect),
                                Toast.LENGTH_SHORT);
                    }
                });

    }

    /**
     * 上传图片
     */
    private void uploadImage(String imagePath) {
        ImageCompressor.uploadImage(this, App.userManager.getUid(),
                App.userManager.getRoleId(), imagePath, uploadListener);
    }

    /**
     * Callback for ImageCompressor.uploadImage. The failure paths here dismiss the dialog opened
     * in onClick. The success path hands over to submitComment, whose callbacks dismiss it when
     * the comment request ends.
     */
    private ImageCompressor.UploadCallback uploadListener = new ImageCompressor.UploadCallback() {

        @Override
        public void onStart() {
            loadingDialog.setState("正在上传图片…");
        }

        @Override
        public void onProgress(long rate, long total, boolean isDone) {
        }

        @Override
        public void onSuccess() {
            // 上传完成-> 提交
            submitComment(imageUrl);
        }

        @Override
        public boolean onResponse(String json) {
            // Reads the url field from the upload reply. On a parse error it dismisses the dialog,
            // shows a toast and returns false to signal that the reply could not be used.
            try {
                JSONObject jsonObject = new JSONObject(json);
                imageUrl = jsonObject.getString("url");
                return true;
            } catch (JSONException e) {
                loadingDialog.dismiss();
                new MessageToast(ReplyActivity.this, getString(R.string.pars_data_error), Toast.LENGTH_SHORT);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onFailure() {
            loadingDialog.dismiss();
            new MessageToast(ReplyActivity.this, getString(R.string.upload_failed),
                    Toast.LENGTH_LONG);
        }
    };

    /**
     * Turns a picked image Uri into a file path. A Uri with no scheme or the file scheme gives its
     * path, and a content Uri is looked up for its MediaStore DATA column. A null Uri, any other
     * scheme, an empty cursor or a missing column gives null.
     */
    public String getPathFromUri(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
            data = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            final String[] proj = {MediaStore.Images.Media.DATA};
            final Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index > -1) data = cursor.getString(index);
                }
                // Closed whether or not a row was found, so the cursor is released on both paths.
                cursor.close();
            }
        }
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early and leaves any earlier image selection as it was.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (null != data) {
                    // The flag is set whenever data is present, whether or not getPathFromUri
                    // could resolve a path.
                    hasImage = true;
                    final Uri uri = data.getData();
                    imagePath = getPathFromUri(ReplyActivity.this, uri);
                    imageLayout.setVisibility(View.VISIBLE);
                    // 选择图片回来，显示图片
                    Glide.with(this).load(imagePath).into(imageView);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Created on the first submit and reused for later attempts in the same activity.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, R.style.Dialog);
                }
                loadingDialog.show();

                if (hasImage) {
                    uploadImage(imagePath);
                } else {
                    submitComment("");
                }
                break;
            case R.id.img_audio:
                RxPermissions rxPermissions = new RxPermissions(ReplyActivity.this);
                rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                // A denial with shouldShowRequestPermissionRationale false,
                                // meaning the user chose not to be asked again, opens the help
                                // dialog. A plain denial does nothing, so the next tap asks again.
                                if (permission.granted) {
                                    Intent getImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(getImageIntent, REQUEST_PICK_IMAGE);
                                } else if (!permission.shouldShowRequestPermissionRationale) {
                                    AppUtil.showHelpDialog(ReplyActivity.this);
                                }
                            }
                        });
                break;
            case R.id.detele:
                // Only the flag and the preview are reset; the old imagePath stays but is ignored,
                // because submit checks hasImage first.
                hasImage = false;
                imageLayout.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        // Full width, content height and bottom gravity turn the activity into a panel anchored to
        // the bottom of the screen, and a touch outside the panel closes it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        setFinishOnTouchOutside(true);

        // The extras are read before initViews because the hint depends on replyName.
        locId = getIntent().getStringExtra("locId");
        replyId = getIntent().getStringExtra("replyId");
        replyName = getIntent().getStringExtra("replyName");
        replyUid = getIntent().getStringExtra("replyUid");
        replyRoleid = getIntent().getStringExtra("replyRoleid");

        initViews();

    }
}
