package com.obmemex.android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's id, one value for the whole app: the push registration (deviceToken), the app's
 * own requests and the media library all use getDeviceId(Context). It is the ANDROID_ID, as the
 * app reads elsewhere; a device without one gets a random id kept in the preferences.
 */
public class DeviceInfo {

    private static final String PREFERENCES = "com.obmemex.android.device";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static String deviceId;

    private boolean inited;

    /**
     * The same value on every call and every start of the app.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                id = prefs.getString(KEY_DEVICE_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_DEVICE_ID, id).commit();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    public void autoDetectInit(Context context) {
        getDeviceId(context);
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Null until autoDetectInit has run in this process.
     */
    public String getDeviceId() {
        return deviceId;
    }
}
