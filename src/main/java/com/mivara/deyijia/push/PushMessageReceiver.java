/*
 * Turns a push broadcast into one of two things: an in-place refresh of the screen already showing
 * that content, or a system notification that opens it. onReceive parses the pushMessage JSON into
 * PushData, picks or builds a PushExtra, and passes it with the isBackground extra to
 * routeNotification. Any failure sends a null extra, which leads to a plain notification that
 * opens HomeActivity. routeNotification chooses the title, notification ID and intent stack by
 * push type, and postNotification builds and posts the notification. Chat IDs rotate through the
 * static nextChatNotificationId, and each received message is also reported as a click to the push
 * SDK's tracker.
 */
package com.mivara.deyijia.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.ArticleActivity;
import com.mivara.deyijia.activity.ChatActivity;
import com.mivara.deyijia.activity.ChatMessageActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.MessageActivity;
import com.mivara.deyijia.activity.MyBillActivity;
import com.mivara.deyijia.activity.PushTransActivity;
import com.mivara.deyijia.data.Notice;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ValidationUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    //推送通知的ID
    public static final int BILL_NOTIFICATION_ID = 11;
    public static final int ARTICLE_NOTIFICATION_ID = 22;
    public static final int MESSAGE_NOTIFICATION_ID = 33;
    public static final int CHAT_NOTIFICATION_ID_START = 40;
    public static final int CHAT_NOTIFICATION_ID_2 = 41;
    public static final int CHAT_NOTIFICATION_ID_3 = 42;
    public static final int CHAT_NOTIFICATION_ID_4 = 43;
    public static final int CHAT_NOTIFICATION_ID_5 = 44;
    public static final int OVERTIME_NOTIFICATION_ID = 55;
    public static final int UPGRADE_NOTIFICATION_ID = 66;
    /**
     * Next chat notification ID, shared by all receiver instances in the process and cycling from
     * 40 to 44.
     */
    private static int nextChatNotificationId = CHAT_NOTIFICATION_ID_START;

    //推送消息的类型
    public static final int PUSH_TYPE_BILL = 1;
    public static final int PUSH_TYPE_ANNOUNCE = 2;
    public static final int PUSH_TYPE_MESSAGE = 3;
    public static final int PUSH_TYPE_CHAT = 4;
    public static final int PUSH_TYPE_5 = 5;
    public static final int PUSH_TYPE_6 = 6;
    public static final int PUSH_TYPE_OVERTIME = 7;

    private int ringtoneVolume = 110;
    private int vibrationLevel = 119;
    private Notification lastNotification;
    private Notification pendingNotification;

    private NotificationManager notificationManager;
    public static final int PUSH_TYPE_UPGRADE=8;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set by PushService together with isBackground, which PushService adds only when the app
        // is not in the foreground.
        String message = intent.getStringExtra("pushMessage");
        System.out.println("umPush message=" + message);
        try {
            PushData pushData = DataUtil.fromJson(message, new TypeToken<PushData>() {}.getType());
            // Custom extras are routed whenever the body has a custom part or the message carries
            // no top-level extra. Otherwise the top-level extra is checked for an upgrade link.
            PushData.PushBody pushBody = pushData.getBody();
            //本条消息内容对象不为空，因为要获取到消息类型
            if (pushBody.getCustom() != null || pushData.getExtra() == null) {
                PushData.PushExtra extras = pushBody.getCustom().getExtras();
                boolean isBackground = intent.getBooleanExtra("isBackground", false);

                routeNotification(context, extras, isBackground);
                return;
            }


            String downloadUrl = pushData.getExtra().getDownload_link();
            if (!TextUtils.isEmpty(downloadUrl)) {

                // A top-level download link becomes a synthetic upgrade extra of type 8, so
                // routing treats it like any other push type.
                PushData.PushExtra upgradeExtra = new PushData.PushExtra();
                upgradeExtra.setPushType(PushMessageReceiver.PUSH_TYPE_UPGRADE);
                upgradeExtra.setDownload_link(downloadUrl);
                boolean isBackground = intent.getBooleanExtra("isBackground", false);
                routeNotification(context, upgradeExtra, isBackground);

            } else {

                //取到的是空对象的情况
                routeNotification(context, null, false);

            }

        } catch (Exception e) {
            // A failure while parsing or routing still posts a generic notification that opens
            // HomeActivity, treated as a foreground push.
            e.printStackTrace();

            //解析出错
            routeNotification(context, null, false);
        } finally {
            //统计消息的点击
            try {
                // Runs on every path, failures included, and reports the raw message to the SDK as
                // a click. A message that is not valid JSON is only logged here.
                UMessage msg = new UMessage(new JSONObject(message));
                UTrack.getInstance(context).trackMsgClick(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据消息类型，路由到相应的类，并处理消息。
     */
    private void routeNotification(Context context, PushData.PushExtra customExtra, boolean isBackground) {
        //提示消息的标题
        String title = "你有一个新消息";
        // For each push type, the method either refreshes the matching visible screen and returns
        // without a notification (foreground only), or fills in intents, title and ID for
        // postNotification. extraContent stays null for a null extra, and then no body text is
        // set.
        PushData.PushContent extraContent = null;
        //推送通知的ID
        int notificationId = 0;

        //目标类的intent数组，因为有时候要在back stack显示多个Activity
        Intent[] targetClassIntent = null;

        //没有消息内容时，默认跳转到首页
        if (customExtra == null) {
            // A null extra keeps ID 0 and the default title.
            targetClassIntent = new Intent[]{new Intent(context, HomeActivity.class)};

        } else {
            extraContent = customExtra.getPushContent();
            ActivityStack stack = ActivityStack.getInstance();
            //获取此推送消息的类型
            int pushType = customExtra.getPushType();
            // Types 5 and 6 and any unknown value match no case. They leave the intents null and
            // the ID at 0, so postNotification falls back to HomeActivity with the default title.
            switch (pushType) {
                case PUSH_TYPE_BILL:
                    // In the foreground the unread count is refreshed first, and if the bill list
                    // is on top it reloads itself with no notification. In the background a
                    // notification is always posted.
                    if (!isBackground) {
                        HomeActivity.fetchNoticeCount(context, Notice.NOTICE_BILL_VALUE);
                        if (stack.isTopActivity(MyBillActivity.class)) {
                            MyBillActivity myBillActivity = (MyBillActivity) stack.getCurrentActivity();
                            myBillActivity.reloadBills();
                            return;
                        }
                    }
                    targetClassIntent = buildIntentsForClass(context, MyBillActivity.class);
                    title = "账单提醒";
                    notificationId = BILL_NOTIFICATION_ID;
                    break;
                case PUSH_TYPE_ANNOUNCE:
                    if (!isBackground) {
                        HomeActivity.fetchNoticeCount(context, Notice.NOTICE_ANNOUCE_VALUE);
                        if (stack.isTopActivity(ArticleActivity.class)) {
                            ArticleActivity articleActivity = (ArticleActivity) stack.getCurrentActivity();
                            // A foreground article screen jumps straight to the pushed
                            // announcement id instead of notifying.
                            articleActivity.showPushArticle(extraContent.getAnnounceid());
                            return;
                        }
                    }
                    targetClassIntent = buildIntentsWithData(context, ArticleActivity.class, extraContent.getAnnounceid());
                    title = "公告提醒";
                    notificationId = ARTICLE_NOTIFICATION_ID;
                    break;
                case PUSH_TYPE_MESSAGE:
                    if (!isBackground) {
                        HomeActivity.fetchNoticeCount(context, Notice.NOTICE_NOTIFY_VALUE);
                        if (stack.isTopActivity(MessageActivity.class)) {
                            MessageActivity msgActivity = (MessageActivity) stack.getCurrentActivity();
                            msgActivity.loadMessages(false);
                            return;
                        }
                    }
                    targetClassIntent = buildIntentsForClass(context, MessageActivity.class);
                    title = "动态提醒";
                    notificationId = MESSAGE_NOTIFICATION_ID;
                    break;
                case PUSH_TYPE_CHAT:
                    if (!isBackground) {
                        if (stack.isTopActivity(ChatMessageActivity.class)) {
                            String roleId = extraContent.getRoleid();
                            String uid = extraContent.getUid();
                            // Only a push for the exact conversation on screen, matching both role
                            // id and uid, is handled in place. A different conversation leaves the
                            // intents null, so its notification opens HomeActivity.
                            if (roleId.equals(ChatMessageActivity.currentChatRoleId) && uid.equals(ChatMessageActivity.currentChatUid)) {
                                ChatMessageActivity chatMessageActivity = (ChatMessageActivity) stack.getCurrentActivity();
                                chatMessageActivity.loadMessages(false);
                                return;
                            }
                        } else if (stack.isTopActivity(ChatActivity.class)) {
                            // The chat list refreshes in place and updates the chat count itself,
                            // returning before the shared count call below.
                            ChatActivity chatActivity = (ChatActivity) stack.getCurrentActivity();
                            chatActivity.refresh(false, false);
                            HomeActivity.fetchNoticeCount(context, Notice.NOTICE_CHAT_VALUE);
                            return;
                        } else {
                            targetClassIntent = new Intent[]{new Intent(context, ChatActivity.class)};
                        }
                        HomeActivity.fetchNoticeCount(context, Notice.NOTICE_CHAT_VALUE);
                    } else {
                        // In the background the chat list opens above a restarted HomeActivity. In
                        // the foreground only the chat list is started.
                        targetClassIntent = buildIntentsForClass(context, ChatActivity.class);
                    }
                    // Rotation over five IDs: after 44 the counter reaches 45 and wraps to 40, so
                    // a sixth chat push replaces the first notification if that one is still
                    // shown.
                    if (nextChatNotificationId > CHAT_NOTIFICATION_ID_5)	{
                        nextChatNotificationId = CHAT_NOTIFICATION_ID_START;
                    }
                    notificationId = nextChatNotificationId;
                    ++nextChatNotificationId;
                    title = "聊天提醒";
                    break;
                case PUSH_TYPE_OVERTIME:
                    // The notice opens the bill list with push_data set to refresh. Only a
                    // foreground bill list already on top is reloaded directly.
                    if (isBackground || !stack.isTopActivity(MyBillActivity.class)) {
                        targetClassIntent = buildIntentsWithData(context, MyBillActivity.class, "refresh");
                        title = "竣工提醒";
                        notificationId = OVERTIME_NOTIFICATION_ID;
                    } else {
                        MyBillActivity myBillActivity = (MyBillActivity) stack.getCurrentActivity();
                        myBillActivity.reloadBills();
                        return;
                    }
                    break;
                case PUSH_TYPE_UPGRADE:
                    // A single intent with no HomeActivity beneath it; the download link is passed
                    // under PushTransActivity.downloadUrlKey.
                    targetClassIntent = new Intent[]{new Intent(context, PushTransActivity.class)};
                    String downloadUrl = customExtra.getDownload_link();
                    targetClassIntent[0].putExtra(PushTransActivity.downloadUrlKey, downloadUrl);
                    title = "新版本升级提醒";
                    notificationId = UPGRADE_NOTIFICATION_ID;
                    break;
            }
        }

        postNotification(context, targetClassIntent, notificationId, title, extraContent);
    }

    private Intent[] buildIntentsForClass(Context context, Class<?> clazz) {
        return buildIntentsWithData(context, clazz, null);
    }

    /**
     * Returns two intents for PendingIntent.getActivities. The first restarts the task at
     * HomeActivity, since makeRestartActivityTask clears the existing task. The second opens the
     * target above it, so Back from the target lands on HomeActivity. Non-null data is attached to
     * the target as push_data.
     */
    private Intent[] buildIntentsWithData(Context context, Class<?> clazz, String data) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, HomeActivity.class));
        intents[1] = new Intent(context, clazz);
        if (data != null) {
            intents[1].putExtra("push_data", data);
        }
        return intents;
    }

    private void postNotification(Context context, Intent[] targetClassIntent, int notificationId, String title, PushData.PushContent extraContent) {

        // Missing intents default to HomeActivity, which covers null extras and unhandled push
        // types.
        if (targetClassIntent == null) {
            targetClassIntent = new Intent[]{
                    new Intent(context, HomeActivity.class)
            };
        }

        if (null != targetClassIntent) {

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            //API 26以上需要创建
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_HIGH;

                // The channel ID is derived from the notification ID, so ID 42 gives deyijia42 and
                // each ID has its own channel. Re-creating an existing channel does not change its
                // importance or light and vibration settings.
                String channelId = "deyijia" + notificationId;
                String name = "得意家1";
                NotificationChannel notificationChannel =
                        new NotificationChannel(channelId, name, importance);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                //最后在notificationmanager中创建该通知渠道
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The request code is the notification ID, and FLAG_CANCEL_CURRENT replaces any
            // earlier pending intent for that ID. An older notification with the same ID therefore
            // no longer opens its old target.
            PendingIntent pending = PendingIntent.getActivities(context, notificationId, targetClassIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    // 必须有
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(title)
                    .setTicker(title);

            if (extraContent != null) {
                String msgTitle = extraContent.getTitle();
                // Expects the title as name, colon, one more character, then content: A: hello
                // gives bodyTitle A: and bodyContent hello.
                String bodyTitle = msgTitle.substring(0, msgTitle.indexOf(":") + 1);
                String bodyContent = msgTitle.substring(msgTitle.indexOf(":") + 2, msgTitle.length());
                // A recognised link yields two parts. A non-empty first part marks a shared
                // location, labelled with the second comma-separated piece of the second part;
                // otherwise the second part is shown as a share. Image content shows [图片], and
                // anything else shows the full title.
                String[] extraParams = AppUtil.parseChatLinkParts(bodyContent, false);
                if (extraParams != null) {
                    String bodyShareAddress = extraParams[1];
                    if (!ValidationUtils.isEmpty(extraParams[0])) {
                        String shareAddrMap = AppUtil.splitComma(bodyShareAddress)[1];
                        builder.setContentText(bodyTitle + "[位置]" + shareAddrMap);
                    } else {
                        builder.setContentText(bodyTitle + "[分享]" + bodyShareAddress);
                    }
                } else if (ImageSaver.getSourceType(bodyContent) > 0) {
                    builder.setContentText(bodyTitle + "[图片]");
                } else {
                    builder.setContentText(msgTitle);
                }
            }

            // Must match the channel created above for the notification to show on API 26 and
            // later.
            builder.setChannelId("deyijia" + notificationId);

            //通知被点击后自动消失
            builder.setAutoCancel(true);
            //设置通知的点击事件
            builder.setContentIntent(pending);

            Notification notification = builder.build();

            // DEFAULT_ALL requests default sound, vibration and lights; on API 26 and later the
            // channel's settings apply instead. FLAG_NO_CLEAR keeps the notification through
            // clear-all, so it goes away only when tapped (auto-cancel) or through a PushHelper
            // cancel method.
            notification.defaults = Notification.DEFAULT_ALL;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // Posting with an ID that is already showing replaces that notification.
            notificationManager.notify(notificationId, notification);
        }
    }

}
