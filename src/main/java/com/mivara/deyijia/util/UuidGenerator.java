package com.mivara.deyijia.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Makes the device id that DeviceId stores: a UUID derived from the device's ANDROID_ID, or a
 * random one where the device has none.
 */
public class UuidGenerator {

	public static final UuidGenerator INSTANCE = new UuidGenerator();

	private UuidGenerator() {
	}

	public String generateDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
		}
		return UUID.randomUUID().toString();
	}
}
