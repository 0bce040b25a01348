package com.obmemex.android.ad.util;

import android.util.Log;

import com.obmemex.android.ad.common.GlobalInfo;

/**
 * Debug log of the ad library; quiet unless GlobalInfo.PRINTDEBUG is on.
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (GlobalInfo.PRINTDEBUG)
            Log.d(tag, msg);
    }
}
