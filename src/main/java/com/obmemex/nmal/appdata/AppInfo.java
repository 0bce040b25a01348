package com.obmemex.nmal.appdata;

/**
 * Fixed facts about the app, used in API keys and pixel-log page names.
 */
public class AppInfo {

    private static final String APP_ID = "AndroidEPG";
    private static final String REGION = "HK";

    public static String getAppId() {
        return APP_ID;
    }

    public static String getRegion() {
        return REGION;
    }
}
