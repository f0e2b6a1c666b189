/*
 * Keeps the push SDK's device tags and the server's device record in step with the user's role,
 * login and project progress, and offers helpers to cancel the notifications PushMessageReceiver
 * posts. A new device token enters at onPushMessage. That method either runs one retryBind round
 * first, when a patch is due and guarded by the static registering flag, or goes straight to
 * bindWithRetry. bindWithRetry stores the token and may ask the server when local progress is
 * empty and stale; it then either opens SelectProgressActivity on a first run or calls
 * registerDevice. registerDevice saves a comma-joined tag string locally, uploads device info, and
 * calls updateTags from the response callback to apply tags in the SDK.
 */
package com.mivara.deyijia.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivara.deyijia.App;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.SelectProgressActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.UserDeviceInfo;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.umeng.message.IUmengCallback;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

public class PushHelper {
    public final static String DEMO_TAG = "PushDemoActivity";

    protected final static String ACCESS_TOKEN_KEY = "access_token";

    public static final String METHOD_KEY = "method";

    public static final String CONTENT_KEY = "content";

    public static final String ERROR_CODE_KEY = "errcode";

    public static final String MESSAGE_KEY = "message";

    public static final String MESSAGE_ACTION = "com.baiud.pushdemo.action.MESSAGE";

    public static final String RESPONSE_ACTION = "bccsclient.action.RESPONSE";

    public static final String SHOW_MESSAGE_ACTION = "bccsclient.action.SHOW_MESSAGE";

    protected static final String LOGIN_ACTION = "com.baidu.pushdemo.action.LOGIN";

    public static String lastLogText = "";
    /**
     * Set only on the must-patch path of onPushMessage and cleared by either retryBind callback.
     * While it is true, further tokens are dropped rather than queued.
     */
    private static boolean registering;
    /**
     * Shared no-op callback for every tag add and delete, so tag results are never checked.
     */
    private static TagManager.TCallBack emptyTagCallback = new TagManager.TCallBack() {
        @Override
        public void onMessage(boolean b, ITagManager.Result result) {

        }
    };

    /**
     * Applies tags to the SDK in this order: role/group tag, progress tags, per-user tag, then the
     * default tag from getUserTag(null, null). Any exception, such as a null pushAgent, is printed
     * and the tags after the failing call are skipped.
     */
    public static void updateTags() {
        try {
            TagManager tagManager = App.pushAgent.getTagManager();
            //先删除原有的标签
            tagManager.deleteTags(emptyTagCallback, ImageLoader2.getUserTag(App.userManager.getRoleId(), App.userManager.getUsergroupId()));
            tagManager.addTags(emptyTagCallback, ImageLoader2.getUserTag(App.userManager.getRoleId(), App.userManager.getUsergroupId()));

            String fullProgressTag = App.userManager.getOrderProgress();
            // Progress tags are skipped entirely once the order progress equals 交房阶段.
            // fullProgressTag must be non-null here because equals is called on it.
            if (!fullProgressTag.equals("交房阶段")) {
                String firstNode = AppUtil.getStageName(App.userManager.getDeployProgress());
                String secondNode = AppUtil.getStageName(App.userManager.getDesignProgress());

                if (!TextUtils.isEmpty(fullProgressTag)) {
                    tagManager.addTags(emptyTagCallback, fullProgressTag);
                }

                // A stage name is added only if it is non-empty, a full progress tag exists and
                // the name differs from that tag, so the same value is not added twice. Example:
                // full tag P with stage names A and P adds P and A only.
                if (!TextUtils.isEmpty(firstNode) && !TextUtils.isEmpty(fullProgressTag) && !fullProgressTag.equals(firstNode)) {
                    tagManager.addTags(emptyTagCallback, firstNode);
                }

                if (!TextUtils.isEmpty(secondNode) && !TextUtils.isEmpty(fullProgressTag) && !fullProgressTag.equals(secondNode)) {
                    tagManager.addTags(emptyTagCallback, secondNode);
                }
            }

            // Per-user tag: a logged-in uid 42 gives user_1_42, while every anonymous device
            // shares user_1_0.
            if (App.userManager.isLoggedIn()) {
                tagManager.addTags(emptyTagCallback, "user_1_" + App.userManager.getUid());
            } else {
                tagManager.addTags(emptyTagCallback, "user_1_0");
            }

            tagManager.addTags(emptyTagCallback, ImageLoader2.getUserTag(null, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty tokens are ignored. When the user manager says a patch is due, registering blocks
     * re-entry until retryBind's server call ends; the normal bindWithRetry path then runs with
     * the same token.
     */
    public static void onPushMessage(final Context context, final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        //正在与服务器交互时不重复处理
        if (registering) {
            return;
        }

        if (App.userManager.isMustPatch()) {
            registering = true;
            // Cleared before the request, so the patch round runs once even if the request fails.
            App.userManager.setMustPatch(false);
            retryBind(context, message);
        } else {
            bindWithRetry(context, message);
        }

    }

    /**
     * Each cancel helper removes a notification by a fixed ID that PushMessageReceiver posts with.
     * Cancelling an ID that is not showing has no effect.
     */
    public static void cancelBillNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PushMessageReceiver.BILL_NOTIFICATION_ID);
    }

    public static void cancelChatNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Chat notifications rotate through IDs 40 to 44, so all five are cancelled.
        notificationManager.cancel(PushMessageReceiver.CHAT_NOTIFICATION_ID_START);
        notificationManager.cancel(PushMessageReceiver.CHAT_NOTIFICATION_ID_2);
        notificationManager.cancel(PushMessageReceiver.CHAT_NOTIFICATION_ID_3);
        notificationManager.cancel(PushMessageReceiver.CHAT_NOTIFICATION_ID_4);
        notificationManager.cancel(PushMessageReceiver.CHAT_NOTIFICATION_ID_5);
    }

    public static void cancelUpgradeNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PushMessageReceiver.UPGRADE_NOTIFICATION_ID);
    }

    /**
     * Covers the bill, article and message IDs only. Chat, overtime and upgrade notifications are
     * left in place.
     */
    public static void cancelMainNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PushMessageReceiver.BILL_NOTIFICATION_ID);
        notificationManager.cancel(PushMessageReceiver.ARTICLE_NOTIFICATION_ID);
        notificationManager.cancel(PushMessageReceiver.MESSAGE_NOTIFICATION_ID);
    }


    /**
     * 取消系统通知栏的竣工推送消息
     */
    public static void cancelOvertimeNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PushMessageReceiver.OVERTIME_NOTIFICATION_ID);
    }

    /**
     * Builds the comma-joined tag list that registerDevice stores through setDeviceTags before
     * uploading. It mirrors updateTags, except that the default tag is added only when the text so
     * far lacks 用户. Example: role tag R, uid 42, progress P with stage names A and P, and no 用户 in
     * the buffer gives R,user_1_42,D,P,A, where D is the default tag.
     */
    public static void uploadUserTags() {
        StringBuffer tagBuffer = new StringBuffer();
        String userTag = ImageLoader2.getUserTag(App.userManager.getRoleId(), App.userManager.getUsergroupId());
        tagBuffer.append(userTag);

        if (App.userManager.isLoggedIn()) {
            userTag = "user_1_" + App.userManager.getUid();
            tagBuffer.append(",").append(userTag);
        } else {
            tagBuffer.append(",").append("user_1_0");
        }

        // The check scans the whole buffer, so 用户 inside the role tag or the user entry suppresses
        // the default tag.
        boolean hasUserTag = tagBuffer.indexOf("用户") >= 0;
        //tag中没有“用户”时，追加默认的tag
        if (!hasUserTag) {
            userTag = ImageLoader2.getUserTag(null, null);
            tagBuffer.append(",").append(userTag);

        }

        String fullProgressTag = App.userManager.getOrderProgress();
        // Unlike updateTags, the stage names are resolved before the 交房阶段 check, though they are
        // only used when the progress differs from it.
        String firstNode = AppUtil.getStageName(App.userManager.getDeployProgress());
        String secondNode = AppUtil.getStageName(App.userManager.getDesignProgress());
        if (!fullProgressTag.equals("交房阶段")) {

            if (!TextUtils.isEmpty(fullProgressTag)) {
                tagBuffer.append(",").append(fullProgressTag);
            }

            if (!TextUtils.isEmpty(firstNode) && !TextUtils.isEmpty(fullProgressTag) && !fullProgressTag.equals(firstNode)) {
                tagBuffer.append(",").append(firstNode);
            }

            if (!TextUtils.isEmpty(secondNode) && !TextUtils.isEmpty(fullProgressTag) && !fullProgressTag.equals(secondNode)) {
                tagBuffer.append(",").append(secondNode);
            }

        }

        App.userManager.setDeviceTags(tagBuffer.toString());

    }

    /**
     * When a token is stored, asks the server to drop this device by channel_id; the response is
     * only logged. Separately from that request, when the user has push turned off and the agent
     * exists, the SDK is disabled with a no-op callback.
     */
    public static void unbindDevice(Context context) {
        final String deviceId = App.userManager.getDeviceToken();
        if (deviceId != null) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("channel_id", deviceId);

            BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, "https://push.example/apiv1/pushservice/destroydevice", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    System.out.println("unbind onSuccess");
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println("unbind failure=" + error.getResult());
                }
            });
        }

        if (!App.userManager.isPush()) {
            if (App.pushAgent != null) {
                App.pushAgent.disable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            }
        }
    }

    public static String getLogText(Context context) {
        // Returns an empty string when setLogText has never saved a value.
        String logText = PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
        return logText;
    }

    /**
     * 根据应用的清单文件中的<meta-data>获取key的值
     */
    public static String getMetaDataString(Context context, String key) {
        String value = null;
        // Returns null for a null context or key, an unknown package, an application without
        // meta-data, an absent key, or a value that is not a string, since Bundle.getString
        // returns null on a type mismatch.
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (appInfo != null) {
                metaData = appInfo.metaData;
            }
            if (metaData != null) {
                value = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Splits on every comma and keeps empty pieces: a,b,c gives [a, b, c], a, gives a and an empty
     * string, and ,b gives an empty string and b. Null or empty input returns null rather than an
     * empty list. Whitespace is not trimmed.
     */
    public static List<String> splitTags(String tagValues) {
        if (tagValues == null || tagValues.equals("")) {
            return null;
        }
        List<String> tagList = new ArrayList<String>();
        int index = tagValues.indexOf(',');
        while (index != -1) {
            tagList.add(tagValues.substring(0, index));
            tagValues = tagValues.substring(index + 1);
            index = tagValues.indexOf(',');
        }
        tagList.add(tagValues);
        return tagList;
    }

    /**
     * True only when setBindFlag(true) stored ok. The comparison ignores case, and a missing value
     * counts as not bound.
     */
    public static boolean isBound(Context context) {
        String bind_status = PreferenceManager.getDefaultSharedPreferences(context).getString("bind_flag", "");
        return "ok".equalsIgnoreCase(bind_status);
    }

    //每隔20天要读取一次变量
    private static final long EXPIRY_MILLIS = (20 * 24 * 60 * 60 * 1000l);

    //日期无效或已超过20天时返回true
    private static boolean isWithinExpiry(String dateTime) {
        // An empty or unparsable date skips the check and returns true, the same result as an
        // expired date.
        if (!DateUtils.isEmptyOrInvalidDateTime(dateTime)) {
            // The record counts as fresh only when 0 ≤ distance < EXPIRY_MILLIS, which is 20 × 24
            // × 60 × 60 × 1000 = 1,728,000,000 ms. A negative result from DateUtils.logPushDelay
            // counts as expired.
            long distance = DateUtils.logPushDelay(System.currentTimeMillis(), dateTime);
            //未过期
            if (distance < EXPIRY_MILLIS && distance >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the token, then consults the server only when both deploy and design progress are
     * empty locally and the local progress-tag time is invalid or at least 20 days old. Paths that
     * do not stop early end in registerDevice, except a first run whose progress is still unknown,
     * which opens SelectProgressActivity instead.
     */
    private static void bindWithRetry(final Context context, final String message) {
        App.userManager.setDeviceToken(message);

        boolean flag = TextUtils.isEmpty(App.userManager.getDeployProgress()) && TextUtils.isEmpty(App.userManager.getDesignProgress()) && isWithinExpiry(App.userManager.getProgressTagUpdateTime());
        if (flag) {
            System.out.println("umPush, 大于20天");
            DeyiUtils.markPushRead(context, new DeyiUtils.UserDeviceCallback() {


                @Override
                public void onFailure(HttpException error, String msg) {
                    // A null message or a network failure (unknown host, timeout) ends here
                    // without registering or prompting.
                    if (msg == null
                            || msg.contains("java.net.UnknownHostException")
                            || msg.contains("timed out")) {
                        return;
                    }

                    // isFirst lets the progress prompt appear at most once. Later failures
                    // register the device with whatever progress is held locally.
                    if (App.userManager.isFirst()) {
                        App.userManager.setFirst(false);
                        System.out.println("umPush, 读取之后服务器数据为空");
                        //跳转流程设置页面
                        Intent selectProgressIntent = new Intent(HomeActivity.getInstance(), SelectProgressActivity.class);
                        // Started from the HomeActivity instance, not from the passed context, so
                        // a live HomeActivity is required.
                        HomeActivity.getInstance().startActivity(selectProgressIntent);
                    } else {
                        registerDevice(context, false);
                    }
                }

                @Override
                public void onRequestStart() {

                }

                @Override
                public void onData(Object _data) {
                    // A null result does nothing. Otherwise the server's progress-tag time decides
                    // the outcome. A stale time takes the same branch as a failure, and a fresh
                    // time clears the first-run flag and registers.
                    if (_data != null) {
                        UserDeviceInfo deviceInfo = (UserDeviceInfo) _data;

                        boolean flag = isWithinExpiry(deviceInfo.getProgress_tag_update_time());
                        if (flag) {
                            System.out.println("umPush, 读取之后大于20天");
                            if (App.userManager.isFirst()) {
                                App.userManager.setFirst(false);
                                System.out.println("umPush, 读取之后服务器数据为空");
                                //跳转流程设置页面
                                Intent selectProgressIntent = new Intent(HomeActivity.getInstance(), SelectProgressActivity.class);
                                HomeActivity.getInstance().startActivity(selectProgressIntent);
                            } else {
                                registerDevice(context, false);
                            }
                        } else {
                            System.out.println("umPush, 读取之后小于20天");
                            App.userManager.setFirst(false);
                            registerDevice(context, false);
                        }
                    }
                }

                @Override
                public Object extractData(ResponseInfo<String> response) {
                    return null;
                }
            });

        } else {
            System.out.println("umPush, 小于20天");
            // Local progress exists or was updated recently, so the first-run prompt is not
            // needed.
            App.userManager.setFirst(false);
            registerDevice(context, false);
        }
    }

    /**
     * Sends one markPushRead request; on either outcome it clears registering and continues with
     * bindWithRetry. The result data is ignored.
     */
    private static void retryBind(final Context context, final String message) {
        DeyiUtils.markPushRead(context, new DeyiUtils.UserDeviceCallback() {

            @Override
            public void onData(Object _data) {
                registering = false;
                bindWithRetry(context, message);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                registering = false;
                bindWithRetry(context, message);
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public Object extractData(ResponseInfo<String> response) {
                return null;
            }
        });
    }

    /**
     * Order matters: uploadUserTags writes the local tag string first, so the stored tags are
     * current when uploadDeviceInfo runs. updateTags is called from extractData, so SDK tags are
     * only updated when a response is extracted.
     */
    public static void registerDevice(final Context context, final boolean updateUserInfo) {
        //先保存本地的标签
        uploadUserTags();

        DeyiUtils.uploadDeviceInfo(context, null, new DeyiUtils.UserDeviceCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onData(Object _data) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public Object extractData(ResponseInfo<String> response) {
                updateTags();
                return null;
            }
        }, false, updateUserInfo);
    }

    /**
     * Stores ok or not under bind_flag. commit writes to disk before returning, and isBound reads
     * the value back.
     */
    public static void setBindFlag(Context context, boolean status) {
        String bindFlag = "";
        if (status) {
            bindFlag = "ok";
        } else {
            bindFlag = "not";
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("bind_flag", bindFlag);
        editor.commit();
    }

    /**
     * Stored under the same log_text key that getLogText reads.
     */
    public static void setLogText(Context context, String text) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("log_text", text);
        editor.commit();
    }

}
