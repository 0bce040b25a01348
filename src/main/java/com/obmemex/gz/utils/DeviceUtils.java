package com.obmemex.gz.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * @return the app's versionName, or "" when it cannot be read (or context is null)
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static void hideKeyboard(View view) {
        KeyboardUtils.hideKeyboard(view);
    }

    /**
     * @return the device's model name, as shown to the set-top box
     */
    public static String getDeviceUserName() {
        return Build.MODEL != null ? Build.MODEL : "";
    }
}
