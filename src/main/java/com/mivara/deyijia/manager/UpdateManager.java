/*
 * Checks a server for a newer app build, offers it in a dialog and downloads the APK through the
 * system DownloadManager. checkUpdateWithCallback starts a POST request, and the parsed reply is
 * stored in the shared static updateData. All results are posted as messages to one UpdateHandler,
 * which shows the dialog or reports a MSG_ code to the optional callback. The static flag checking
 * stays true from the request until the outcome is reported or the user acts on the dialog, so
 * concurrent calls reuse the stored result.
 */
package com.mivara.deyijia.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.JumpActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.PushTransActivity;
import com.mivara.deyijia.activity.SelectProgressActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CheckUpdateData;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.UpdateDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class UpdateManager {
    /**
     * Set lazily in checkUpdateWithCallback, so that method must run before requestUpdateInfo or
     * any message is posted.
     */
    private static UpdateHandler handler;
    private final static int MSG_SHOW_UPDATE = 1;
    public final static int MSG_DONE = 0;
    public final static int MSG_NETWORK_ERROR = -2;
    public final static int MSG_NO_UPDATE = -3;
    public final static int MSG_BUSY = -4;

    /**
     * Held weakly so a pending request does not keep the caller alive; each use re-reads get(),
     * which can return null.
     */
    private static WeakReference<Context> contextRef;
    private static boolean checking;
    private static boolean updating;
    private static CheckUpdateData updateData;
    private static UpdateDialog updateDialog;

    private static void requestUpdateInfo(final UpdateCallback callback) {
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("user_version", App.userManager.getVersionName());
        rp.addBodyParameter("user_build", App.userManager.getVersionCode());
        rp.addBodyParameter("user_os", "android");
        rp.addBodyParameter("bundle_id", contextRef.get().getPackageName());
        // Sends version, build, platform and package name; a null callback marks a background
        // check, which alone honours ignored versions.
        BaseApplication.httpUtils.send(contextRef.get(), HttpRequest.HttpMethod.POST, "https://api.example/apiv1/appversion/checkupdate", rp, new RequestCallBack<String>() {
            @Override
            public Object parseResponse(ResponseInfo<String> httpResponse) {
                com.google.gson.reflect.TypeToken<CheckUpdateData> typeToken = new com.google.gson.reflect.TypeToken<CheckUpdateData>() {
                };
                Type type = typeToken.getType();
                try {
                    // Any parse error, including a non-numeric build in Integer.valueOf, is caught
                    // and leaves updateData as it was, possibly null.
                    updateData = DataUtil.fromJson(httpResponse.result, type);
                    if (callback == null) { //后台自动检查时才检查是否已忽略
                        // If the user ignored this build, the check ends here, but onResult still
                        // posts MSG_SHOW_UPDATE, which then finds null data and reports
                        // MSG_NO_UPDATE.
                        boolean ignored = App.userManager.isIgnoredVersion(Integer.valueOf(updateData.getNew_build()));
                        if (ignored) { //已忽略，停止更新
                            updateData = null;
                            contextRef.clear();
                            checking = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return updateData;
            }

            @Override
            public void onResult(Object o) {
                if (contextRef.get() != null)//数据处理可能耗时较长，Context 可能已被回收，需要判断
                {
                    // The handler, not this callback, decides between showing the dialog and
                    // reporting no update.
                    Message message = handler.obtainMessage(MSG_SHOW_UPDATE);
                    message.obj = callback;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(HttpException error, String s) {
                // A null message, an unknown host or a timeout counts as a network error; any
                // other failure is reported as no update.
                if (s != null && !s.contains("java.net.UnknownHostException") && !s.contains("timed out")) {
                    Message message = handler.obtainMessage(MSG_NO_UPDATE);
                    message.obj = callback;
                    handler.sendMessage(message);
                } else {//网络有问题
                    Message message = handler.obtainMessage(MSG_NETWORK_ERROR);
                    message.obj = callback;
                    handler.sendMessage(message);
                }
            }
        });
    }

    public static void downloadApk(Context ctx, String url, String fileName) {
        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setVisibleInDownloadsUi(true);
        //设置文件保存的路径和名称  
        request.setDestinationInExternalFilesDir(ctx, "apphome/Update", fileName);
        request.setTitle(ctx.getResources().getString(R.string.app_name));

        // 设置下载文件的类型MimeType
        request.setMimeType("application/vnd.android.package-archive");
        //设置为可被媒体扫描器找到  
        request.allowScanningByMediaScanner();
        //设置为可见和可管理  
        request.setVisibleInDownloadsUi(true);

        // enqueue returns the id the system uses for this download; it is stored so later code can
        // match the finished download.
        final long downloadId = downloadManager.enqueue(request);
        //保存下载id
        new Thread(new Runnable() {
            @Override
            public void run() {
                App.userManager.setDownloadReference(downloadId);
            }
        }).start();
    }

    /**
     * Consulted by checkUpdateWithCallback to refuse a new check while a download is flagged as
     * running.
     */
    public static boolean getUpdating() {
        return updating;
    }

    public static void setUpdating(boolean value) {
        updating = value;
    }


    private static void showUpdateDialog(final CheckUpdateData data) {
        // Returns silently without a dialog; the caller has already queued MSG_DONE, so checking
        // stays true.
        if (data.getRequire_level().equals("0") && Integer.parseInt(data.getUpdate()) <= 0) {
            return;
        }
        if (TextUtils.isEmpty(data.getUpdate_path()))
            return;

        if (contextRef.get() == null)
            return;
        updateDialog = new UpdateDialog(contextRef.get(), R.style.Dialog, new UpdateDialog.OnUpdateActionListener() {
            @Override
            public void onIgnore() {
                checking = false;
            }

            @Override
            public void onUpdate(final String url) {
                // For version 2.1.0 and build 35 this gives "/app2.1.0_35.apk", resolved as a
                // child of App.updatePath.
                StringBuffer sb = new StringBuffer("/app");
                sb.append(data.getNew_version())
                        .append("_")
                        .append(data.getNew_build())
                        .append(".apk");
                final String fileName = sb.toString();
                final File file = new File(App.updatePath, fileName);
                if (file.exists()) {
                    ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Object data) {
                            // Confirming discards the old file and downloads again; cancelling
                            // installs the file already on disk.
                            file.delete();
                            downloadApk(contextRef.get(), url, fileName);
                        }

                        @Override
                        public void onCancel() {
                            FileIntentHelper.installApk(contextRef.get(), file, App.updatePath);
                        }
                    };
                    ConfirmDialog redownloadDialog = new ConfirmDialog(contextRef.get(), R.style.Dialog, listener, "apk已下载，需要重新下载么？");
                    redownloadDialog.setCancelable(false);
                    redownloadDialog.show();
                } else
                    downloadApk(contextRef.get(), url, fileName);
                // Reset as soon as the choice is made, even while the redownload dialog is still
                // waiting for an answer.
                checking = false;
            }
        }, data);

        updateDialog.setCancelable(false);
        // The dialog is built in any case but shown only when none of these four activities is on
        // the stack; checking then stays true.
        if (!ActivityStack.getInstance().containsActivity(SelectProgressActivity.class)
                && !ActivityStack.getInstance().containsActivity(LoginActivity.class)
                && !ActivityStack.getInstance().containsActivity(JumpActivity.class)
                && !ActivityStack.getInstance().containsActivity(PushTransActivity.class)
                ) {
            updateDialog.show();
        }

    }

    public static void checkUpdate(Context context) {
        checkUpdateWithCallback(context, null);
    }

    public static void checkUpdateWithCallback(Context context, UpdateCallback callback) {
        if (handler == null)
            handler = UpdateHandler.instance;
        // While updating is true and runningCount is not 1, the check is refused with MSG_BUSY,
        // which also clears checking and updateData.
        if (updating && BaseApplication.runningCount != 1) {
            Message message = handler.obtainMessage(MSG_BUSY);
            message.obj = callback;
            handler.sendMessage(message);
            return;
        }

        if (contextRef == null)
            contextRef = new WeakReference<>(context);
        else if (!context.equals(contextRef.get())) {
            contextRef = new WeakReference<>(context);
        }
        // While a check is in progress with stored data, the dialog path is rerun; with no data
        // yet, nothing is posted and this callback is not called.
        if (checking) {
            if (updateData != null) {
                Message message = handler.obtainMessage(MSG_SHOW_UPDATE);
                message.obj = callback;
                handler.sendMessage(message);
            }
        } else {
            checking = true;
            requestUpdateInfo(callback);
        }
    }

    public interface UpdateCallback {
        /**
         * Receives one of MSG_DONE, MSG_NETWORK_ERROR, MSG_NO_UPDATE or MSG_BUSY.
         */
        public void onResult(int state);
    }

    private static class UpdateHandler extends Handler {
        /**
         * Created with the no-argument Handler constructor during class initialization, so it runs
         * on the looper of the thread that first loads this class.
         */
        private static UpdateHandler instance = new UpdateHandler();

        @Override
        public void handleMessage(Message msg) {
            UpdateCallback callback = null;
            if (msg.obj != null)
                callback = (UpdateCallback) msg.obj;
            switch (msg.what) {
                case MSG_SHOW_UPDATE:
                    // Only an update value of exactly "1" with no visible dialog leads to
                    // showUpdateDialog; every other case falls through to MSG_NO_UPDATE.
                    if (updateData != null && !TextUtils.isEmpty(updateData.getUpdate()) && updateData.getUpdate().equals("1")) {
                        if (updateDialog == null || !updateDialog.isShowing()) {
                            showUpdateDialog(updateData);
                            // MSG_DONE keeps checking true, so later calls reuse updateData until
                            // the dialog's ignore or update action resets the flag.
                            sendMessage(obtainMessage(MSG_DONE, callback));
                            break;
                        }
                    }
                    updateData = null;
                    sendMessage(obtainMessage(MSG_NO_UPDATE, callback));
                    break;
                case MSG_NETWORK_ERROR:
                    if (callback != null)
                        callback.onResult(MSG_NETWORK_ERROR);
                    updateData = null;
                    checking = false;
                    break;
                case MSG_NO_UPDATE:
                    if (callback != null)
                        callback.onResult(MSG_NO_UPDATE);
                    updateData = null;
                    checking = false;
                    break;
                case MSG_DONE:
                    if (callback != null)
                        callback.onResult(MSG_DONE);
                    break;
                // Clears the shared state like the other failure cases, so the next call starts a
                // fresh request.
                case MSG_BUSY:
                    if (callback != null)
                        callback.onResult(MSG_BUSY);
                    updateData = null;
                    checking = false;
                    break;
            }
        }
    }
}
