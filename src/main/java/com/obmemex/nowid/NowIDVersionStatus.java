package com.obmemex.nowid;

/**
 * Version of the NowID login system, as last reported by updateSession. Only "2" selects the
 * new id-form login pages; any other value selects the netpass pages.
 */
public class NowIDVersionStatus {

    private static String nowIdVersion = "";

    public static String getNowIdVersion() {
        return nowIdVersion;
    }

    public static void setNowIdVersion(String version) {
        nowIdVersion = version;
    }
}
