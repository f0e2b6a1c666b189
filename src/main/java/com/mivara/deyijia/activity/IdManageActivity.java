/*
 * Shows the signed-in user's account details and lets them replace their avatar. initData draws a
 * cached UserData at once and calls loadUserInfo when there is no cache or it is over 12 hours
 * old; a successful fetch copies user fields into App.userManager, caches the object and redraws.
 * An avatar change is a chain of steps: onActivityResult takes the chosen photo (13) to a crop
 * into avatarFile (14), then opens the loading dialog and starts a media scan. The scan hands the
 * path to the handler, which uploads the file; uploadListener stores the returned url and calls
 * updateUserInfo, which saves it and reloads. loadingDialog is created only in the crop-result
 * branch, and the upload and update callbacks depend on it existing.
 */
package com.mivara.deyijia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.UserData;
import com.mivara.deyijia.manager.FileIntentHelper;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ImageCompressor;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.CacheDirs;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.LoadingDialog;
import com.mivara.deyijia.widget.SharePopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 个人账号管理
 *
 */
public class IdManageActivity extends BaseActivity implements View.OnClickListener,
        SharePopupWindow.ShareListener, PopupWindow.OnDismissListener {
    /** 标题栏返回按钮 */
    private ImageButton backButton;
    /** 标题栏标题 */
    private TextView titleText;
    /** 账号注销 */
    private TextView closeText;
    /** 加载状态提示文字 */
    private TextView hintText;
    /** 用户名 */
    private TextView nameText;
    /** 联系电话标题 */
    private TextView phoneText;
    /** 联系电话 */
    private TextView phoneNoticeText;
    /** 微信昵称标题 */
    private TextView wxNicknameText;
    /** 微信昵称 */
    private TextView wxNoticeText;
    /** 修改按钮 */
    private TextView modifyText;
    /** 加载状态提示框 */
    private View loadingView;
    /** 用户头像 */
    private ImageView headImage;
    /** 照片选择弹窗 */
    private SharePopupWindow photoPopup;
    /** 加载状态窗口 */
    private LoadingDialog loadingDialog;
    /** 用户数据 */
    private UserData user;
    /** View根视图 */
    private View rootView;
    /**
     * Avatar address taken from the upload reply in onResponse and sent as avatar_url by
     * updateUserInfo, so it has to be set before onSuccess runs.
     */
    private String avatarUrl;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The path placed in msg.obj by scanMediaFile; the message's what code is not checked.
            String path = (String) msg.obj;
            uploadAvatar(path);
        }
    };

    private void uploadAvatar(String path) {
        // The upload is tied to the current uid and role id, and each stage is reported to
        // uploadListener.
        ImageCompressor.uploadImage(IdManageActivity.this, App.userManager.getUid(), App.userManager.getRoleId(), path, uploadListener);
    }

    private ImageCompressor.UploadCallback uploadListener = new ImageCompressor.UploadCallback() {
        @Override
        public void onStart() {
            // loadingDialog is non-null here only because the crop-result branch of
            // onActivityResult creates it before starting the scan that leads to this upload.
            loadingDialog.setState("上传用户头像…");
        }

        @Override
        public void onFailure() {
            loadingDialog.dismiss();
            new MessageToast(IdManageActivity.this, getString(R.string.upload_user_failed), Toast.LENGTH_LONG);
        }

        @Override
        public boolean onResponse(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getString throws JSONException when "url" is missing, so a reply without it
                // takes the same path as malformed JSON: the dialog closes and false is returned.
                avatarUrl = jsonObject.getString("url");
                return true;
            } catch (JSONException e) {
                loadingDialog.dismiss();
                new MessageToast(IdManageActivity.this, getString(R.string.pars_data_error), Toast.LENGTH_LONG);
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onSuccess() {
            loadingDialog.setState("修改用户信息…");
            // The dialog stays open through the profile update; updateUserInfo's callbacks are
            // what dismiss it.
            updateUserInfo();
        }

        @Override
        public void onProgress(long current, long total, boolean isUploading) {
        }
    };

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        // 加载头像
        ImageLoader2.displayAvatar(headImage, user.getAvatar_url(), String.valueOf(1));
        // 用户名
        nameText.setText(user.getUsername());
        // 联系电话
        phoneNoticeText.setText(user.getMobile());
        // 微信号码
        if (TextUtils.isEmpty(user.getUnion_id())
                || user.getUnion_id().equals("0")
                ) {
            // A union id that is empty or exactly "0" counts as not bound. Only a real id shows
            // the WeChat nickname.
            wxNoticeText.setText("未绑定");
        } else {
            wxNoticeText.setText(user.getWeixin_nickname());
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 标题栏返回按钮
        backButton = (ImageButton) findViewById(R.id.back);
        // 账号注销
        closeText = (TextView) findViewById(R.id.close);
        closeText.setText("账号注销");
        // 标题
        titleText = (TextView) findViewById(R.id.title);
        // 加载状态
        loadingView = findViewById(R.id.loading_view);
        hintText = (TextView) findViewById(R.id.hint_state);
        // 用户名
        nameText = (TextView) findViewById(R.id.name_notice);
        // 联系电话
        phoneText = (TextView) findViewById(R.id.phone_num);
        phoneNoticeText = (TextView) findViewById(R.id.phone_num_notice);
        // 关于微信
        wxNicknameText = (TextView) findViewById(R.id.wx_nickname);
        wxNoticeText = (TextView) findViewById(R.id.wx_notice);
        // 修改按钮
        modifyText = (TextView) findViewById(R.id.modify);
        // 头像
        headImage = (ImageView) findViewById(R.id.head_image);

        // 设置字体库
        ViewUtils.setSecondaryTypeface(new TextView[]{titleText, hintText, nameText, phoneText,
                phoneNoticeText, wxNoticeText, wxNicknameText, modifyText});
        // 标题栏
        titleText.setText(R.string.id_manager);
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        closeText.setOnClickListener(this);
        // 修改
        headImage.setOnClickListener(this);
        modifyText.setOnClickListener(this);

        // The deregistration link is hidden until here, so it appears only after its listener is
        // attached.
        closeText.setVisibility(View.VISIBLE);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Both callbacks below hide the loading view again, whether the request succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST,
                "https://app.example/apiv1/roleuser/read", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException errorInfo, String msg) {
                        loadingView.setVisibility(View.GONE);
                        // A null message, an unknown host or a timeout is treated as a connection
                        // failure. Any other failure has its body parsed as ErrorData so the
                        // server's own message can be shown.
                        if (msg == null || msg.contains("java.net.UnknownHostException") ||
                                msg.contains("timed out")) {
                            new MessageToast(IdManageActivity.this,
                                    getResources().getString(R.string.failed_service_connect),
                                    Toast.LENGTH_LONG);
                            return;
                        }
                        Gson parser = new Gson();
                        Type type = new TypeToken<ErrorData>() {
                        }.getType();
                        try {
                            // A body that does not fit ErrorData, or has no error object, throws
                            // here and falls through to the generic parse-error toast.
                            ErrorData resultmsg = parser.fromJson(errorInfo.getResult(), type);
                            new MessageToast(IdManageActivity.this, resultmsg.error.getMessage(),
                                    Toast.LENGTH_LONG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("login err--" + errorInfo.getResult());
                            new MessageToast(IdManageActivity.this,
                                    getResources().getString(R.string.failed_service_json_error),
                                    Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingView.setVisibility(View.GONE);
                        Type type = new TypeToken<UserData>() {
                        }.getType();
                        try {
                            // If the result parses to null, the screen and cache stay as they were
                            // and no message is shown.
                            user = DataUtil.fromJson(responseInfo.result, type);
                            if (user != null) {
                                // 保存联合ID
                                App.userManager.setUnionId(user.getUnion_id());
                                //保存用户信息
                                App.userManager.setObject("https://app.example/apiv1/roleuser/read", user, type);
                                // 保存用户名
                                App.userManager.setUsername(user.getUsername());

                                // 订单进度
                                String order_progress = App.userManager.getOrderProgress();
                                // The order stage is written only when the stored value is empty.
                                // For example, a stored "" is replaced by AppUtil.getStageName of
                                // the server value, while any non-empty stored value is kept.
                                if (TextUtils.isEmpty(order_progress) && (!order_progress.equals("已竣工"))) {
                                    App.userManager.setOrderProgress(AppUtil.getStageName(user.getOrder_progress()));
                                }

                                String deploy_progress = App.userManager.getDeployProgress();
                                // Same rule as the order stage: the deploy progress from the
                                // server is stored only when nothing is stored yet.
                                if (TextUtils.isEmpty(deploy_progress) && (!deploy_progress.equals("已竣工"))) {
                                    App.userManager.setDeployProgress(user.getDeploy_progress());
                                }

                                String design_progress = user.getDesign_progress_id();
                                // A design progress id that is empty, "0" or "4" clears the stored
                                // design progress. Any other id stores the server's design
                                // progress text.
                                if (TextUtils.isEmpty(design_progress)
                                        || design_progress.equals("0")
                                        || design_progress.equals("4")
                                ) {
                                    App.userManager.setDesignProgress("");
                                } else {
                                    App.userManager.setDesignProgress(user.getDesign_progress());
                                }

                                // This time tag is what initData later passes to
                                // DateUtils.isOlderThanHours to decide whether to refetch.
                                user.setTimeTag(SystemClock.elapsedRealtime());
                                App.userManager.setUsergroupId(user.getUsergroup_id());
                                // 显示用户信息
                                showUserInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(IdManageActivity.this,
                                    getResources().getString(R.string.pars_data_error),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Type type = new TypeToken<UserData>() {
        }.getType();
        // The cached user is shown immediately. It is refetched only when
        // DateUtils.isOlderThanHours(time, 12) says so; with no cache, the data is always fetched.
        user = (UserData) App.userManager.getObject("https://app.example/apiv1/roleuser/read", type);
        boolean hasData = user != null;
        if (hasData) {
            // 显示用户信息
            showUserInfo();
            long time = user.getTimeTag();
            // When the cache is fresh, no request is made, so the loading view has to be hidden
            // here; loadUserInfo's callbacks would otherwise do it.
            if (DateUtils.isOlderThanHours(time, 12)) {
                loadUserInfo();
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            // 加载用户信息
            loadUserInfo();
        }
    }

    /**
     * 通知媒体库更新文件夹
     *
     * @param file 保存的文件
     */
    private void scanMediaFile(File file) {
        // After the scan, the completion path is forwarded to the handler, which starts the
        // upload. The scan therefore has to complete before any upload happens.
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Message msg = handler.obtainMessage(0);
                        msg.obj = path;
                        handler.sendMessage(msg);
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // 设置界面切换效果
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * Target file for the crop. It is set in the photo-chooser branch and read in the crop-result
     * branch, so both results must reach the same activity instance.
     */
    private File avatarFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo-chooser result is read from the "imgList" extra without checking resultCode.
        // Only the first selected image is used, and an empty or missing list does nothing.
        if (requestCode == 13) {
            if (data != null) {
                ArrayList<PhotoChooseData> dataList = (ArrayList<PhotoChooseData>) data
                        .getSerializableExtra("imgList");
                if (dataList != null && dataList.size() > 0) {
                    PhotoChooseData imgData = dataList.get(0);
                    String imgPath = imgData.getFilePath();
                    //裁剪图片 新建文件
                    File file = CacheDirs.getCacheFile("image/avatar/");
                    // The millisecond timestamp prefix gives each crop its own file name inside
                    // the avatar cache folder.
                    avatarFile = new File(file.getPath() + "/" + System.currentTimeMillis() + "avatar.png");
                    // The crop reports back with request code 14. Its size argument is the screen
                    // width minus AppUtil.dipToPx(this, 36).
                    FileIntentHelper.cropImage(this, new File(imgPath), avatarFile,
                            14,
                            App.screenWidth - AppUtil.dipToPx(this, 36));
                    // 设置界面切换效果
                    overridePendingTransition(R.anim.slide_in_from_right,
                            R.anim.no_ani);
                }
            }
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            // The dialog is created on the first crop result and reused after that. It must exist
            // before scanMediaFile, because every later upload and update callback calls it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(IdManageActivity.this, R.style.Dialog);
            }
            loadingDialog.show();
            loadingDialog.setState("保存本地头像…");
            // 通知媒体库更新文件夹
            scanMediaFile(avatarFile);
        } else if (requestCode == 11) {
            // Only an OK result from request 11 opens the chooser, asking for one photo with
            // result code 13.
            if (resultCode == Activity.RESULT_OK) {
                choosePhotos(1, 13);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.close:
                // 跳转账号注销界面
                intent = new Intent(this, JumpActivity.class);
                // JumpActivity chooses its screen from the "data" extra: this button sends 6, and
                // the modify button below sends 4.
                intent.putExtra("data", 6);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;
            case R.id.head_image:
                // 跳转照片选择一级菜单
                RxPermissions rxPermissions = new RxPermissions(this);
                // The permissions are answered together. A grant of all shows the popup; a
                // denial without rationale opens the help dialog; a denial with rationale does
                // nothing.
                rxPermissions
                        .requestEachCombined(Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                if (permission.granted) {
                                    showPhotoPopup();
                                } else if (!permission.shouldShowRequestPermissionRationale) {
                                    AppUtil.showHelpDialog(IdManageActivity.this);
                                }
                            }
                        });
                break;
            case R.id.modify:
                // 跳转修改用户资料
                intent = new Intent(this, JumpActivity.class);
                intent.putExtra("data", 4);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because showPhotoPopup uses it as the popup's parent and
        // anchor. initViews must run before initData, since showUserInfo and the loading view need
        // the bound views.
        rootView = LayoutInflater.from(this).inflate(R.layout.id_manage_activity, null);
        // 设置界面View
        setContentView(rootView);
        // 初始化view
        initViews();
        // 初始化数据
        initData();
    }

    private void showPhotoPopup() {
        // The popup is built once and reused on later avatar taps.
        if (photoPopup == null) {
            photoPopup = new SharePopupWindow(this, rootView, this, this);
        }
        photoPopup.showWithAnimation(rootView);
    }

    @Override
    public void onShare(String imageUrl) {
        // A returned image address is only displayed in the avatar view; it is not uploaded or
        // saved.
        ImageLoader2.displayAvatar(headImage, imageUrl, String.valueOf(1));
    }

    /**
     * 修改用户信息
     */
    private void updateUserInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", App.userManager.getUid());
        // Sends the address stored by the last successful upload reply.
        params.addBodyParameter("avatar_url", avatarUrl);
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://app.example/apiv1/roleuser/edit", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException errorInfo, String msg) {
                loadingDialog.dismiss();
                new MessageToast(IdManageActivity.this, getString(R.string.update_user_failed), Toast.LENGTH_LONG);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.setState("修改用户信息…");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a body of exactly "[1]" counts as success; any other body shows the failure
                // toast. On success the profile is reloaded, which also refreshes the cache.
                if (responseInfo.result.equals("[1]")) {
                    loadingDialog.dismiss();
                    // 刷新用户信息
                    loadUserInfo();
                    new MessageToast(IdManageActivity.this, getString(R.string.update_user_success), Toast.LENGTH_LONG);
                } else {
                    loadingDialog.dismiss();
                    new MessageToast(IdManageActivity.this, getString(R.string.update_user_failed), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onDismiss() {

    }
}
