package com.selnelix.util;

import android.util.Log;

/**
 * Writes the app's debug and error messages to the system log under one tag.
 */
public final class AppLog {

    private static final String TAG = "nowtvapp";

    private AppLog() {
    }

    /**
     * Callers pass e.getMessage(), which may be null; Log rejects a null message, so it is logged
     * as the text "null".
     */
    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
