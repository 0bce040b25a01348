package com.selnelix.util;

import android.content.Context;
import android.os.Build;

import com.obmemex.android.device.DeviceInfo;

import java.io.File;

/**
 * The app's global state: the application context, the package name, the device id and the
 * values screens hand to each other.
 */
public final class Constants {

    /**
     * The vimProgramId of the programme tapped in a day list, so the list can open it again after
     * a reload. Null when none is pending.
     */
    public static String ON_CLICK_PROGRAM_ID = null;

    /**
     * True until the recording list has been fetched once since launch or logout.
     */
    public static boolean FIRST_TIME_GET_RECORD = true;

    public static boolean FIRST_LOGIN_FINISH = false;

    private static Context application = null;
    private static String packageName = null;

    private Constants() {
    }

    public static void setApplication(Context context) {
        application = context;
    }

    /**
     * Null until setApplication has been called.
     */
    public static Context getApplication() {
        return application;
    }

    /**
     * Resets the screen state when the main screen goes away. The application context stays,
     * because background jobs still run after that.
     */
    public static void clearResources() {
        ON_CLICK_PROGRAM_ID = null;
        FIRST_TIME_GET_RECORD = true;
        FIRST_LOGIN_FINISH = false;
    }

    public static String getString(int resId) {
        return application.getString(resId);
    }

    /**
     * The app's private files folder, ending with a separator, e.g. ".../files/".
     */
    public static String getAppFilePath() {
        return application.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The device id sent to the servers: DeviceInfo's id, the same one the push library registers
     * as the device token, so the push settings sent with it match that registration.
     */
    public static String getDeviceId() {
        return DeviceInfo.getDeviceId(application);
    }

    /**
     * The id of this device, never null and the same on every start; DataEncDec derives its key
     * from it.
     */
    public static String getIdForAndroidDevice(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    /**
     * The device model, e.g. "Pixel 7".
     */
    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * Maker and model, e.g. "Google Pixel 7".
     */
    public static String getOSDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The Android release, e.g. "14".
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    /**
     * Falls back to the application's package name when no service has set it yet.
     */
    public static String getPackageName() {
        if (packageName == null && application != null)
            return application.getPackageName();
        return packageName;
    }
}
