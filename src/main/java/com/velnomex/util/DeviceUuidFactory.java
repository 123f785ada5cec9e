package com.velnomex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This device's id for requests when the telephony id can't be read: made once at random and kept
 * in the app's preferences, so every later request names the same device.
 */
public class DeviceUuidFactory {
    private static final String PREFS_NAME = "device_uuid";
    private final UUID deviceUuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_NAME, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_NAME, id).apply();
        }
        deviceUuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
