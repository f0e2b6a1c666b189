/*
 * Receives push payloads as the push SDK's message service and rebroadcasts each body to this
 * app's own receiver under the com.mivara.deyijia.push action. The broadcast is flagged
 * isBackground when no foreground process of this package is found.
 */
package com.mivara.deyijia.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.UmengMessageService;

import java.util.List;

public class PushService extends UmengMessageService {
    private static final String TAG = PushService.class.getName();

    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = this.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        // Only a process named exactly like the package counts, and only at IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo proc : procList) {

            String pkgName = proc.processName;
            int importance = proc.importance;

            if (packageName.equals(pkgName) && importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                System.out.println("pkgList[" + pkgName + "]=" + importance);
                return true;
            }
        }

        System.out.println("pkgList=null");
        return false;
    }

    @Override
    public void onMessage(Context context, Intent intent ) {
        try {
            //取得消息体
            String message = intent.getStringExtra("body");
            Intent broadcastIntent = new Intent("com.mivara.deyijia.push");
            // Explicit to this app, so that the receiver declared in the manifest gets it.
            broadcastIntent.setPackage(getPackageName());
            // isBackground is added only when true, and the receiver reads its absence as false.
            // Exceptions are logged and the message is dropped.
            boolean isBackground = !isAppInForeground(getApplicationContext());
            if (isBackground) {
                broadcastIntent.putExtra("isBackground", true);
            }
            broadcastIntent.putExtra("pushMessage", message);
            sendBroadcast(broadcastIntent);
        } catch (Exception e){
            Log.e(TAG,e.getMessage());
        }
    }

}
