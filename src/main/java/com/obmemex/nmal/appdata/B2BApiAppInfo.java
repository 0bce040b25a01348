package com.obmemex.nmal.appdata;

/**
 * Fixed facts about the app for the B2B API pixel logs.
 */
public class B2BApiAppInfo {

    private static final String REGION = "HK";

    public static String getRegion() {
        return REGION;
    }
}
