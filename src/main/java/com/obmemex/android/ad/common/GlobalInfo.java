package com.obmemex.android.ad.common;

/**
 * Debug switch of the ad library, set by the app at start.
 */
public class GlobalInfo {

    /**
     * When true the library logs its debug messages and timings.
     */
    public static boolean PRINTDEBUG = false;

    public static void setDebug(boolean debug) {
        PRINTDEBUG = debug;
    }
}
