// Stand-in for umeng push (com.umeng.message, not served by any registry). A push service: register
// gives this install a device token (kept in preferences) and answers it through the callback on
// the main thread. The umeng server is not there, so messages come in through deliverMessage: a test
// (or a run) hands it the message JSON, and it goes to the service the app set with
// setPushIntentServiceClass, as the "body" extra, while push is enabled.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;

	private final Context context;
	private final SharedPreferences prefs;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private TagManager tagManager;
	private Class<? extends UmengMessageService> serviceClass;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.prefs = this.context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void register(final IUmengRegisterCallback callback) {
		String token = prefs.getString("device_token", "");
		if (token.isEmpty()) {
			token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
			token = token.substring(0, Math.min(44, token.length()));
		}
		prefs.edit().putString("device_token", token).putBoolean("enabled", true).apply();
		final String deviceToken = token;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(deviceToken);
				}
			}
		});
	}

	/** The device token from register, or "" while this install is not registered. */
	public String getRegistrationId() {
		return prefs.getString("device_token", "");
	}

	public void onAppStart() {
	}

	public TagManager getTagManager() {
		if (tagManager == null) {
			tagManager = new TagManager(context);
		}
		return tagManager;
	}

	public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
		this.serviceClass = serviceClass;
	}

	public void disable(final IUmengCallback callback) {
		prefs.edit().putBoolean("enabled", false).apply();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/**
	 * Stand-in only (the umeng server's side): delivers one message JSON to the app's message
	 * service. Returns false when push is disabled or not registered, or the app set no service.
	 */
	public boolean deliverMessage(String messageJson) {
		if (serviceClass == null || getRegistrationId().isEmpty() || !prefs.getBoolean("enabled", true)) {
			return false;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(UmengMessageService.MESSAGE_BODY, messageJson);
		context.startService(intent);
		return true;
	}
}
