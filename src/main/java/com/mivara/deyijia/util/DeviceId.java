/*
 * Resolves one device identifier per process and keeps it in a static field that every instance
 * shares. The first construction reuses the stored UUID or generates and stores one, then
 * publishes it to App.deviceToken.
 */
package com.mivara.deyijia.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivara.deyijia.App;

import java.util.UUID;

public class DeviceId {
    protected static String deviceId;

    protected static final String KEY = "device_id";
    protected static final String FILE_NAME = "device_id.xml";

    public DeviceId(final Context context) {

        if (deviceId == null) {
            synchronized (DeviceId.class) {
                if (deviceId == null) {
                    String id = App.userManager.getUuid();
                    if (!TextUtils.isEmpty(id)) {
                        // UUID.fromString throws IllegalArgumentException for text not in UUID
                        // form; otherwise the id is returned in canonical form.
                        deviceId = UUID.fromString(id).toString();
                    } else {
                        deviceId = UuidGenerator.INSTANCE.generateDeviceId(context);
                        App.userManager.setUuid(deviceId);
                    }
                    App.deviceToken = deviceId;
                }
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }
}
