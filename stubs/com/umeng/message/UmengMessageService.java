// Stand-in for umeng push (com.umeng.message, not served by any registry): the service that the app
// names with PushAgent.setPushIntentServiceClass. Each message that PushAgent.deliverMessage hands
// on arrives here as an Intent whose "body" extra is the message JSON.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {
	public static final String MESSAGE_BODY = "body";

	public abstract void onMessage(Context context, Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			onMessage(this, intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
